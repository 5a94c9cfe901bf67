/*
 * Searches for doctors and lists them, and tapping a row opens AddContactAct with that doctor in
 * the "friend_data" extra. There are two ways in. A non-empty "result" extra makes httpGetDoctorId
 * look up the account's id; on code 888 it passes the first returned id to httpSearchDoctor with
 * findType "1". searchContact sends the typed name with findType "2". httpSearchDoctor posts
 * through Volley and replaces the adapter rows with the response list. The screen also shows the
 * unread count of the "item_new_friends" contact entry, refreshed in every onResume, and opens
 * NewFriendsMsgActivity when that row is tapped.
 */
package com.zenlevio.patient.chat.chatui.act;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.easemob.chat.EMChatManager;
import com.zenlevio.patient.R;
import com.zenlevio.patient.chat.applib.controller.HXSDKHelper;
import com.zenlevio.patient.chat.chatui.ChatHXSDKHelper;
import com.zenlevio.patient.chat.chatui.adapter.AddContactAdp;
import com.zenlevio.patient.chat.chatui.domain.User;
import com.zenlevio.patient.common.BaseAct;
import com.zenlevio.patient.entity.JDataEntity;
import com.zenlevio.patient.entity.JEntity;
import com.zenlevio.patient.utils.Lg;
import com.zenlevio.patient.utils.Submit;
import com.zenlevio.patient.utils.TextUtil;
import com.zenlevio.patient.utils.http.RequestManager;
import com.zenlevio.patient.utils.http.requests.HttpCallBack;
import com.zenlevio.patient.utils.sys.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 按用户名查找朋友
 *
 */
public class SearchContactAct extends BaseAct {
	private EditText editText;
	private LinearLayout searchedUserLayout;
	private TextView unreadAddressLabel;
	private Button searchBtn;
	private ImageView avatar;
	private InputMethodManager inputMethodManager;
	private String toAddUsername;
	private ListView list_doctor_search;
	/**
	 * Starts as the list handed to AddContactAdp; each search response reassigns it to the parsed
	 * result list, which may be null.
	 */
	private List<JDataEntity> jData;
	private AddContactAdp addContactAdp;
	private RelativeLayout rl_application_and_notify;

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.act_search_contact);
		unreadAddressLabel = (TextView) findViewById(R.id.unread_address_number);
		editText = (EditText) findViewById(R.id.edit_note);
		String strAddContact = getResources().getString(R.string.user_name);
		editText.setHint(strAddContact);
		searchedUserLayout = (LinearLayout) findViewById(R.id.ll_user);
		list_doctor_search = (ListView) findViewById(R.id.list_doctor_search);

		// 申请与通知
		rl_application_and_notify = (RelativeLayout) findViewById(R.id.rl_application_and_notify);

		// The adapter is attached before any request is sent, so a response can always call
		// replaceAll on it.
		jData = new ArrayList<JDataEntity>();
		addContactAdp = new AddContactAdp(this, jData);
		list_doctor_search.setAdapter(addContactAdp);

		searchBtn = (Button) findViewById(R.id.search);
		avatar = (ImageView) findViewById(R.id.avatar);

		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			String result = bundle.getString("result");
			// The id lookup runs only for a non-empty "result" extra; otherwise the page waits for
			// a typed search.
			if (!TextUtil.isNull(result) && result != null) {
				// 需要先取医生ID
				httpGetDoctorId(result);
			}
		}

		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// 申请与通知
		rl_application_and_notify.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Zeroing the entry's unread count before leaving means the onResume refresh hides
				// the badge on return, unless new requests have arrived.
				User user = ((ChatHXSDKHelper) HXSDKHelper.getInstance()).getContactList()
						.get("item_new_friends");
				if (user != null) {
					user.setUnreadMsgCount(0);
				}
				Intent intent = new Intent(mAct, NewFriendsMsgActivity.class);
				startActivity(intent);
			}
		});

		// 点击item跳转到添加好友页.
		list_doctor_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,
											View view, int position, long id) {
						Intent intent = new Intent(mAct,
								AddContactAct.class);
						// The row item is passed as Serializable because AddContactAct reads
						// "friend_data" with getSerializableExtra.
						intent.putExtra("friend_data", (Serializable) addContactAdp.getItem(position));
						startActivity(intent);
					}
				});

	}

	/**
	 * 获取医生的ID
	 */
	private void httpGetDoctorId(String result) {
		final String url = "https://203.0.113.10/DOnline/mobile/common/account/id";
		JSONObject d_params = new JSONObject();
		try {
			// The body carries accountType "2" and a one-element accounts array, e.g.
			// {"accountType":"2","accounts":[{"account":"<result>"}]}, which Submit.postSubmit
			// wraps with the current user.
			d_params.put("accountType","2");

			JSONArray jsonArray = new JSONArray();
			JSONObject json = new JSONObject();
			json.put("account", result);
			jsonArray.put(json);
			d_params.put("accounts", jsonArray);
			String content = Submit.postSubmit(user, d_params);
			Lg.d("httpGetDoctorId content", "" + content);

			Http(url, content, dialogMsg, new HttpCallBack() {
				@Override
				public void success(JSONObject json) {
					JEntity jEntity = mGsonUtils.jsonToObject(
							json.toString(), JEntity.class);
					JEntity.JInfoEntity jInfo = jEntity.getJInfo();
					String strReturnCode = jInfo.getInfoCode();
					List<JDataEntity> jData = jEntity.getJData();
					// Only info codes 888 and 108 are handled, and any other code is ignored. On
					// 888 with data, the first entry's id drives the id search. On 108 a toast is
					// shown, and if the user is logged in the preferences are cleared and the app
					// is marked logged out.
					switch (strReturnCode) {
						case "888":
							if (jData != null && jData.size() > 0) {
								JDataEntity jDataEntity = jData.get(0);
								String id = jDataEntity.getId();
								Lg.d("httpGetDoctorId 医生ID", "" + id);
								if (!TextUtil.isNull(id) && id != null) {
									//调用查询接口.
									httpSearchDoctor("1","", id);
								}
							}
							break;
						case "108":
							ToastUtils.showToast(mAct, "账号或密码错误");
							if (app.IsLogin) {
								preferences.clear();
								app.IsLogin=false;

							}
							break;
					}
				}

				@Override
				public void failed(String result) {
					ToastUtils.showToast(mAct, "服务器连接异常");
				}
			},true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateUnreadAddressLabel() {
		runOnUiThread(new Runnable() {
			public void run() {
				// The count is read inside the Runnable, so the label reflects the value at update
				// time; posting through runOnUiThread lets any thread call this method.
				int count = getUnreadAddressCountTotal();
				if (count > 0) {
					unreadAddressLabel.setText(String.valueOf(count));
					unreadAddressLabel.setVisibility(View.VISIBLE);
				} else {
					// INVISIBLE rather than GONE keeps the badge's space in the layout.
					unreadAddressLabel.setVisibility(View.INVISIBLE);
				}
			}
		});

	}


	@Override
	protected void onResume() {
		super.onResume();
		updateUnreadAddressLabel();
		EMChatManager.getInstance().activityResumed();
	}

	/**
	 * 获取好友申请和通知数
	 *
	 * @return
	 */
	public int getUnreadAddressCountTotal() {
		int unreadAddressCountTotal = 0;
		// Returns 0 when the contact list has no "item_new_friends" entry.
		if (((ChatHXSDKHelper) HXSDKHelper.getInstance()).getContactList().get("item_new_friends") != null)
			unreadAddressCountTotal = ((ChatHXSDKHelper) HXSDKHelper.getInstance()).getContactList().get(
					"item_new_friends").getUnreadMsgCount();
		return unreadAddressCountTotal;
	}

	@Override
	public void initData() {
	}

	/**
	 * 查找contact
	 *
	 * @param v
	 */
	public void searchContact(View v) {
		final String name = editText.getText().toString().trim();
		String saveText = searchBtn.getText().toString().trim();

		// A search runs only while the button text equals the search string resource; any other
		// label makes a tap do nothing.
		if (getString(R.string.button_search).equals(saveText)) {
			toAddUsername = name;
			// An empty name after trimming shows an alert and sends no request.
			if (TextUtils.isEmpty(name)) {
				String strUserName = getResources().getString(R.string.Please_enter_a_username);
				startActivity(new Intent(this, AlertDialog.class).putExtra("msg", strUserName));
				return;
			}
			//搜索医生,返回值要在httpSearchDoctor中接.
			httpSearchDoctor("2", name, "");
		}
	}

	/**
	 * 搜索该医生
	 */
	private void httpSearchDoctor(String findType,String doctorName, String doctorId) {
		final String url = "https://203.0.113.10/DOnline/mobile/patient/friends/doctor/list";
		JSONObject d_params = new JSONObject();
		try {
			// A new dialog is shown on each call and dismissed in both the success and the error
			// listener.
			progressDialog = new ProgressDialog(this);
			String waitingMsg = getResources().getString(R.string.dl_waiting);
			progressDialog.setMessage(waitingMsg);
			progressDialog.show();
			Lg.d(className + "AddFriend++", url + "--"+ doctorName);
			//1-id  2-doctorName
			d_params.put("findType", findType);
			//每一次搜寻医生都要清空list
			if (jData != null && jData.size() > 0) {
				jData.clear();
			}
			//获取搜寻的姓名.
			d_params.put("doctorName",doctorName);
			// The ids array always holds one entry. A name search sends an empty id, e.g.
			// {"findType":"2","doctorName":"abc","ids":[{"id":""}]}, while an id search sends an
			// empty doctorName.
			JSONArray jsonArray = new JSONArray();
			JSONObject json = new JSONObject();
			json.put("id", doctorId);
			jsonArray.put(json);
			d_params.put("ids", jsonArray);
			String content = Submit.postSubmit(user, d_params);
			Lg.d(className + "AddFriend_content++", "" + content);
			// Volley posts the JSON body and, by default, delivers both listeners on the main
			// thread, so they can touch views directly.
			JsonObjectRequest jsonObjectRequest =
					new JsonObjectRequest(url, new JSONObject(content),
							new Response.Listener<JSONObject>() {
								@Override
								public void onResponse(JSONObject jsonObject) {
									Lg.i(className + "AddFriend_return", jsonObject.toString());
									JEntity jEntity = mGsonUtils.jsonToObject(
											jsonObject.toString(), JEntity.class);
									JEntity.JInfoEntity jInfo = jEntity.getJInfo();
									String strReturnCode = jInfo.getInfoCode();
									jData = jEntity.getJData();
									progressDialog.dismiss();
									switch (strReturnCode) {
										case "888":
											//将搜索到的数据传给AddContactAdp
											if (jData != null && jData.size() > 0) {
												for (int i = 0; i < jData.size(); i++) {
													addContactAdp.replaceAll(jData);
												}
											}else{
												addContactAdp.replaceAll(new ArrayList<JDataEntity>());
												ToastUtils.showToast(mAct, "没有这个医生");
											}
											break;
										default:
											break;
									}
									if (jData != null) {
									}
								}
							},
							new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError volleyError) {
									progressDialog.dismiss();
									ToastUtils.showToast(mAct, "服务器连接异常");
								}
							});
			// 超时20秒，重试1次
			jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1.0f));
			//将创建的JsonObjectRequest添加到RequestQueue中
			RequestManager.getRequestQueue().add(jsonObjectRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void back(View v) {
		finish();
	}

}
