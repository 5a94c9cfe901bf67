/*
 * Shows a user's family members and lets one of them be made the default patient through a
 * checkbox on each row. getView fills a row, and a tap on an unchecked box calls
 * httpSetDefaultPerson, which posts that member's id on Volley's request queue. On a success reply
 * the id is saved in preferences, only that row keeps the default flag, and the list is redrawn.
 * The act string given at construction then decides between returning the id to the calling screen
 * and showing a toast.
 */
package com.zenlevio.patient.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenlevio.patient.R;
import com.zenlevio.patient.act.my.MyFamilyAct;
import com.zenlevio.patient.common.ViewHolder;
import com.zenlevio.patient.entity.JDataEntity;
import com.zenlevio.patient.entity.JEntity;
import com.zenlevio.patient.entity.data.UserEntity;
import com.zenlevio.patient.utils.Lg;
import com.zenlevio.patient.utils.MyPreferences;
import com.zenlevio.patient.utils.Submit;
import com.zenlevio.patient.utils.TextUtil;
import com.zenlevio.patient.utils.gson.GsonUtils;
import com.zenlevio.patient.utils.http.JsonObjectPostRequest;
import com.zenlevio.patient.utils.http.RequestManager;
import com.zenlevio.patient.utils.sys.ToastUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * 我的家人列表适配器
 * 
 */
public class FamilyListAdapter extends BaseAdapter {
	protected GsonUtils mGsonUtils = GsonUtils.getInstance();
	private final LayoutInflater inflater;
	private final String act;
	private final MyFamilyAct myFamilyAct;
	private List<JDataEntity> listInfo;
	/**
	 * Reused across rows, so it holds whichever row was bound last; the click handler reads its
	 * own row through position instead.
	 */
	private JDataEntity jDataEntity;
	private final UserEntity user;

	public FamilyListAdapter(MyFamilyAct pMyFamilyAct,
			List<JDataEntity> pjData, UserEntity puser, String pact) {
		inflater = LayoutInflater.from(pMyFamilyAct);
		listInfo = pjData;
		user = puser;
		act = pact;
		myFamilyAct = pMyFamilyAct;
	}

	public void setData(List<JDataEntity> data) {
		// Empties the previously held list in place, then takes the new list by reference.
		listInfo.clear();
		listInfo = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return listInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return listInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.act_my_myson_familyitem, null);
		}
		TextView age = ViewHolder.get(convertView, R.id.tv_age);// 年龄
		TextView name = ViewHolder.get(convertView, R.id.tv_name);// 姓名
		ImageView sex = ViewHolder.get(convertView, R.id.iv_sex);// 性别
		TextView isdefault = ViewHolder.get(convertView, R.id.tv_isdefault);// 是否默认
		TextView cardId = ViewHolder.get(convertView, R.id.tv_idcard);// 身份证号
		CheckBox isdefaultBox = ViewHolder.get(convertView,
				R.id.cb_isdefault);// 是否默认
		TextView mobile = ViewHolder.get(convertView, R.id.tv_mobile);// 手机号
		jDataEntity = listInfo.get(position);
		if (jDataEntity != null) {
			// Age is shown only when it is neither "0" nor "250"; for those two values the text
			// view is not written.
			if (!jDataEntity.getAge().equals("0")
					&& !jDataEntity.getAge().equals("250")) {
				age.setText(jDataEntity.getAge());
			}
			mobile.setText(jDataEntity.getMobile());
			cardId.setText(jDataEntity.getCardId());
			// A default row locks its checkbox checked and disabled, so only non-default rows can
			// start the request. A value of "0" unlocks it again for recycled rows.
			if (jDataEntity.getIsDefault().equals("1")) {
				Lg.d("FamilyListAdapter", "是默认人");
				isdefault.setText("默认");
				isdefaultBox.setChecked(true);
				isdefaultBox.setClickable(false);
				isdefaultBox.setEnabled(false);
			} else if (jDataEntity.getIsDefault().equals("0")) {
				Lg.d("FamilyListAdapter", "不是默认人");
				isdefault.setText("");
				isdefaultBox.setChecked(false);
				isdefaultBox.setClickable(true);
				isdefaultBox.setEnabled(true);
			}
			name.setText(jDataEntity.getPatientName());
			if (jDataEntity.getSex().equals("0")) {
				sex.setImageResource(R.mipmap.sex_0);
			} else if (jDataEntity.getSex().equals("1")) {
				sex.setImageResource(R.mipmap.sex_1);
			}

			// 此处设置默认人
			isdefaultBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Lg.d("FamilyListAdapter111111", "选择默认人"
							+ jDataEntity.getIsDefault());
					// Decides from listInfo.get(position), the row this listener was created for,
					// and sends the request only when that row is not yet the default.
					if (listInfo.get(position).getIsDefault().equals("0")) {
						Lg.d("FamilyListAdapter2222222", "选择默认人 "
								+ listInfo.get(position).getIsDefault());
						Lg.d("FamilyListAdapter2222222", "选择默认人 "
								+ listInfo.get(position).getPatientName());
						String id = listInfo.get(position).getId();
						httpSetDefaultPerson(id,position);
					}
				}
			});
		}
		return convertView;
	}

	// 设置默认病人接口
	private void httpSetDefaultPerson(final String id,final int position) {
		String url = "https://203.0.113.10/DOnline/mobile/patient/family/members/default";
		// The request body is built by Submit.postSubmit from the user and this one-field JSON
		// object, not sent as the bare id.
		JSONObject d_params = new JSONObject();
		try {
			d_params.put("id", id);
			String content = Submit.postSubmit(user, d_params);
			JsonObjectPostRequest request = new JsonObjectPostRequest(url,
					content, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jsonObject) {
							JEntity jEntity = mGsonUtils.jsonToObject(
									jsonObject.toString(), JEntity.class);
							JEntity.JInfoEntity jInfo = jEntity.getJInfo();
							// Only info code 888 counts as success; any other code leaves
							// preferences and the list unchanged.
							if (jInfo.getInfoCode().equals("888")) {
								MyPreferences preferences = new MyPreferences(myFamilyAct);
								preferences.setDefualtId(id);
								if (listInfo != null && listInfo.size() > 0) {
									// Every row is cleared first and the tapped row is set
									// afterwards, so one default remains. For example, flags 1,0,0
									// with the third row tapped become 0,0,1.
									for (int i = 0; i < listInfo.size(); i++) {
										if(listInfo.get(i).getIsDefault().equals("1")){
											listInfo.get(i).setIsDefault("0");
										}
									}
								}
								if(listInfo.get(position) != null && !listInfo.get(position).getIsDefault().equals("1")){
									listInfo.get(position).setIsDefault("1");
								}
								Lg.d("FamilyListAdapter_httpGetFamilyPersonInfo", "是否是默认人"+listInfo.get(position).getIsDefault());
								notifyDataSetChanged();

								// With act equal to HealthRecordAct, the id goes back to the
								// calling screen with result code 0 and the activity closes. With
								// no act, a toast confirms the change, and any other act value
								// ends here with neither.
								if (!TextUtil.isNull(act)) {
									if (act.equals("HealthRecordAct")) {
										Intent intent = new Intent();
										intent.putExtra("id", id);
										Lg.d("defualt_id", id
												+ "444444444444444");
										myFamilyAct.setResult(0, intent);
										myFamilyAct.finish();
									}
								} else {
									Lg.d("defualt_id", id + "444444444444444");
									ToastUtils.showToast(myFamilyAct,
											"更改成功");
								}
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
						}
					});
			// Sets a 20 second timeout, with Volley's default retry count and backoff multiplier.
			request.setRetryPolicy(new DefaultRetryPolicy(20 * 1000,
					DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			RequestManager.getRequestQueue().add(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
