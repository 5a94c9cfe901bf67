/*
 * Shows the medical-record list for one family member chosen in a spinner. initView requests the
 * member list. Its response fills the spinner names and a map from spinner position to member id,
 * then selects the member whose id matches preferences.getDefualtId(). The selection callback
 * calls httpFamilyCaseList for that member, whose response sets the sex and age header from the
 * first record and swaps the adapter's data. Pull-to-refresh, or coming back from FamilyCaseAddAct
 * with FAMILYCASEADDRESULT, requests the list again for the current personId.
 */
package com.zenlevio.patient.act.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zenlevio.patient.R;
import com.zenlevio.patient.act.my.myson.FamilyCaseAddAct;
import com.zenlevio.patient.act.my.myson.FamilyCaseDetailsAct;
import com.zenlevio.patient.adapter.FamilyCaseAdapter;
import com.zenlevio.patient.common.BaseAct;
import com.zenlevio.patient.entity.JDataEntity;
import com.zenlevio.patient.entity.JEntity;
import com.zenlevio.patient.ui.listView.XListView;
import com.zenlevio.patient.utils.Lg;
import com.zenlevio.patient.utils.Submit;
import com.zenlevio.patient.utils.TextUtil;
import com.zenlevio.patient.utils.http.JsonObjectPostRequest;
import com.zenlevio.patient.utils.http.RequestManager;
import com.zenlevio.patient.utils.sys.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 家庭档案列表
 */

public class FamilyCaseAct extends BaseAct implements View.OnClickListener,
		XListView.IXListViewListener {

	/**
	 * onActivityResult compares the result code against this value. At 1 it equals
	 * Activity.RESULT_FIRST_USER, so it cannot clash with RESULT_OK (-1) or RESULT_CANCELED (0).
	 */
	public static final int FAMILYCASEADDRESULT = 1;
	private static final int FAMILYCASEADDREQUEST = 2;
	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.title_liv)
	ImageView title_liv;
	@ViewInject(R.id.title_rtext)
	TextView title_rtext;

	@ViewInject(R.id.rl_name)
	RelativeLayout rl_name;
	@ViewInject(R.id.sp_name)
	Spinner sp_name;// 请选择成员
	@ViewInject(R.id.tv_sex)
	TextView tv_sex;// 性别
	@ViewInject(R.id.tv_age)
	TextView tv_age;// 年龄/月龄
	@ViewInject(R.id.tv_more)
	TextView tv_more;
	@ViewInject(R.id.lv_caselist)
	XListView lv_caselist;

	private ArrayAdapter spAdapter;

	/**
	 * Stays 0, the placeholder row, when no member id matches the stored default id.
	 */
	private int defualtPosition;
	private String defualtPatientName;

	private List<JDataEntity> jData;
	/**
	 * Index 0 of the names is the placeholder. Member names fill indexes 1..n, and the id map uses
	 * those same spinner positions as keys.
	 */
	private List<String> FamilyPersonName = new ArrayList<String>();
	private Map<Integer, String> FamilyPersonId = new HashMap<Integer, String>();
	/**
	 * Null until a member is selected, and "" after the placeholder is chosen. Requests and the
	 * add screen send it as it is.
	 */
	private String personId;
	private FamilyCaseAdapter caseAdapter;
	/**
	 * The same list object the adapter receives through replaceAll. Item clicks index into it, and
	 * choosing the placeholder clears it in place.
	 */
	private List<JDataEntity> caseJData;// 病历列表

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.act_my_familycase);
		ViewUtils.inject(this);
		overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
		httpGetPersonInfo();

	}

	@Override
	public void initData() {
		title.setText("病例档案");
		title_liv.setVisibility(View.VISIBLE);
		title_rtext.setText("添加");
		title_rtext.setOnClickListener(this);
		title_liv.setOnClickListener(this);
		rl_name.setOnClickListener(this);
		lv_caselist.setOnItemClickListener(new FamilyCaseItemListener());
		lv_caselist.setXListViewListener(this);
		lv_caselist.setXlistViewOn(lv_caselist);
	}

	@Override
	public void onRefresh() {
		// The request is sent 3000 ms after the pull. Its response or error then calls onLoad,
		// which ends the refresh.
		lv_caselist.postDelayed(new Runnable() {
			@Override
			public void run() {
				httpFamilyCaseList(personId);
			}
		}, 3000);
	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_liv:
			finish();
			break;

		case R.id.title_rtext: // 添加病历档案
			Intent intent = new Intent(this, FamilyCaseAddAct.class);
			// The add screen gets the current personId, which may be null or "" if no member is
			// selected.
			intent.putExtra("membersId", personId);
			startActivityForResult(intent, FAMILYCASEADDREQUEST);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the add request returning FAMILYCASEADDRESULT reloads the list. A cancelled add,
		// with RESULT_CANCELED, leaves the list as it is.
		if (requestCode == FAMILYCASEADDREQUEST) {
			switch (resultCode) {
			case FAMILYCASEADDRESULT:
				httpFamilyCaseList(personId);
				break;
			}
		}
	}

	private void httpFamilyCaseList(String personId) {
		String url = "https://203.0.113.10/DOnline/mobile/patient/family/history/list";
		JSONObject d_params = new JSONObject();
		try {
			Lg.d(className + "httpFamilyCaseList++", personId + "");
			d_params.put("membersId", personId);
			String content = Submit.postSubmit(user, d_params);
			Lg.d(className + "httpFamilyCaseList_content++", content + "");
			JsonObjectPostRequest request = new JsonObjectPostRequest(url,
					content, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jsonObject) {
							JEntity jEntity = mGsonUtils.jsonToObject(
									jsonObject.toString(), JEntity.class);
							JEntity.JInfoEntity jInfo = jEntity.getJInfo();
							String infoCode = jInfo.getInfoCode();// 获取的状态值
							// caseJData is replaced before the code is examined. So any code, not
							// only a success, sends the new (possibly null) list to the adapter
							// below.
							caseJData = jEntity.getJData();// 病历列表
							switch (infoCode) {
							case "888":
								Lg.d(className + "httpFamilyCaseList++",
										"jsonObject++" + jsonObject);
								// The header is filled from the first record only. An empty or
								// null list shows tv_more instead and leaves the sex and age text
								// unchanged.
								if (caseJData != null && caseJData.size() > 0) {
									tv_more.setVisibility(View.GONE);
									JDataEntity jDataEntity = caseJData.get(0);
									// An age that is null or exactly "250" clears the age text.
									// Any other value is shown as it is.
									if (!TextUtil.isNull(jDataEntity.getAge())
											&& !jDataEntity.getAge().equals(
													"250")) {// 年龄
										tv_age.setText(jDataEntity.getAge());
									} else {
										tv_age.setText("");
									}
									if (!TextUtil.isNull(jDataEntity.getSex())) {
										// A sex of "0" shows 女 (female) and "1" shows 男 (male).
										// Any other non-null value leaves the previous text in
										// place.
										if (jDataEntity.getSex().equals("0")) {
											tv_sex.setText("女");
										} else if (jDataEntity.getSex().equals(
												"1")) {
											tv_sex.setText("男");
										}
									} else {
										tv_sex.setText("");
									}
									for (int i = 0; i < caseJData.size(); i++) {
										Lg.d(className
												+ "httpFamilyCaseList++", ""
												+ caseJData.get(i).toString());
									}
								} else {
									tv_more.setVisibility(View.VISIBLE);
								}
								break;
							case "100": // 账号密码为空

								break;
							case "205":
								ToastUtils.showToast(mAct, "没有这个成员");
								break;
							case "107":

								break;
							default:
								break;
							}

							// The adapter is created on the first response, and later responses
							// only swap its data. This runs for every response code.
							if (caseAdapter != null) {
								caseAdapter.replaceAll(caseJData);
							} else {
								caseAdapter = new FamilyCaseAdapter(
										FamilyCaseAct.this, caseJData);
								lv_caselist.setAdapter(caseAdapter);
							}

							// onLoad runs on both the success and error paths, so the list never
							// stays in its refreshing state.
							lv_caselist.onLoad(lv_caselist);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							ToastUtils.showToast(mAct, "服务器连接异常");
							lv_caselist.onLoad(lv_caselist);
						}
					});
			request.setRetryPolicy(new DefaultRetryPolicy(20000,
					DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			RequestManager.getRequestQueue().add(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * No retry policy is set here, unlike the case-list request, so Volley's default timeout and
	 * retries apply.
	 */
	private void httpGetPersonInfo() {
		String url = "https://203.0.113.10/DOnline/mobile/patient/family/members/list";
		JSONObject d_params = new JSONObject();
		try {
			String content = Submit.postSubmit(user, d_params);
			JsonObjectPostRequest request = new JsonObjectPostRequest(url,
					content, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jsonObject) {
							JEntity jEntity = mGsonUtils.jsonToObject(
									jsonObject.toString(), JEntity.class);
							JEntity.JInfoEntity jInfo = jEntity.getJInfo();
							String infoCode = jInfo.getInfoCode();
							jData = jEntity.getJData();
							// The spinner is only filled when the code is "888" and at least one
							// member comes back. Otherwise it keeps no adapter and no case list is
							// ever requested.
							if (infoCode.equals("888")) {
								if (jData != null && jData.size() > 0) {
									// Example: members A (id "7") and B (id "9") give the names
									// ["请选择成员", "A", "B"] and the map {1: "7", 2: "9"}. A default
									// id of "9" makes defualtPosition 2.
									FamilyPersonName.add(0, "请选择成员");// 添加默认是请选择成员
									for (int i = 0; i < jData.size(); i++) {
										Lg.d(className + "httpGetPersonInfo++",
												jData.get(i).toString() + "");
										FamilyPersonName.add(i + 1, jData
												.get(i).getPatientName());
										FamilyPersonId.put(i + 1, jData.get(i)
												.getId());
										if (jData.get(i)
												.getId()
												.equals(preferences
														.getDefualtId())) {// 获取defualtId在list中的位移position
											defualtPosition = i + 1;// 默认显示选中的本人身份，同时将相对应的家庭成员的信息也显示出来
										}
									}
									spAdapter = new ArrayAdapter(mAct,
											R.layout.simple_item_text_1,
											FamilyPersonName);
									sp_name.setAdapter(spAdapter);
									sp_name.setOnItemSelectedListener(new FamilyPersonList());
									// Setting the selection leads to onItemSelected, which loads
									// the cases for the preselected member. With position 0 it
									// clears the view instead.
									sp_name.setSelection(defualtPosition);// 设置默认值
								}
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							ToastUtils.showToast(mAct, "服务器连接异常");
						}
					});
			RequestManager.getRequestQueue().add(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 成员列表点击监听接口
	 */
	private class FamilyPersonList implements
			android.widget.AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Position 0 is the placeholder inserted at index 0, so every other position is a key
			// in FamilyPersonId.
			if (position != 0) { // 选择了成员
				if (FamilyPersonId != null && FamilyPersonId.size() > 0) {
					personId = FamilyPersonId.get(position);
				}
				httpFamilyCaseList(personId);
			} else {// 选择了请选择成员
				// The shared list is emptied in place and pushed to the adapter, and the header
				// texts are cleared. After this, refresh and add send an empty membersId.
				personId = "";

				if (caseJData != null && caseJData.size() > 0) {
					if (caseAdapter != null) {
						caseJData.clear();
						caseAdapter.replaceAll(caseJData);
					}
				}
				tv_sex.setText("");
				tv_age.setText("");
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

	}

	/**
	 * 病例列表点击监听接口
	 */
	private class FamilyCaseItemListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Clicks are ignored while there are no records. The index mapping on the next line
			// relies on this list matching what the adapter shows.
			if (caseJData != null && caseJData.size() > 0) {
				JDataEntity jDataEntity = caseJData.get(position - 1); // 因为添加了一个头添加：list的数量会增加一个，所以
																		// 点击的position要减 一
				Intent intent = new Intent(FamilyCaseAct.this,
						FamilyCaseDetailsAct.class);
				// The whole record goes as the FamilyCaseJData extra, and its member id goes
				// separately as membersId for the details screen.
				intent.putExtra("FamilyCaseJData", jDataEntity);
				intent.putExtra("membersId", jDataEntity.getMembersId());
				startActivity(intent);
			}
		}

	}

}
