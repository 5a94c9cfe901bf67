/*
 * Lists the user's family members and lets the user add one or open one in AddPersonAct. It also
 * makes sure one member is marked as the default. httpGetPersonInfo loads the list into jData. If
 * no entry has isDefault "1", it calls httpSetDefaultPerson for the first member, whose success
 * callback marks that member and then builds or refreshes the adapter; otherwise the adapter is
 * filled at once. Each successful load also stores the member count in preferences, and
 * pull-to-refresh reloads after a delay.
 */
package com.zenlevio.patient.act.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zenlevio.patient.R;
import com.zenlevio.patient.act.my.myson.AddPersonAct;
import com.zenlevio.patient.adapter.FamilyListAdapter;
import com.zenlevio.patient.common.BaseAct;
import com.zenlevio.patient.entity.JDataEntity;
import com.zenlevio.patient.entity.JEntity;
import com.zenlevio.patient.ui.listView.XListView;
import com.zenlevio.patient.utils.Lg;
import com.zenlevio.patient.utils.Submit;
import com.zenlevio.patient.utils.http.JsonObjectPostRequest;
import com.zenlevio.patient.utils.http.RequestManager;
import com.zenlevio.patient.utils.sys.ToastUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * 
 * 我的----家庭成员
 * 
 */

public class MyFamilyAct extends BaseAct implements View.OnClickListener,
		XListView.IXListViewListener {

	@ViewInject(R.id.title)
	TextView title;

	@ViewInject(R.id.title_liv)
	ImageView title_liv;

	@ViewInject(R.id.title_rtext)
	TextView title_rtext;

	@ViewInject(R.id.lv_family)
	XListView lv_family;

	/**
	 * 从哪个页面跳转到该界面的标识
	 */
	private String act;


	/**
	 * The row last tapped, sent to AddPersonAct under the "JDataEntity" extra.
	 */
	private JDataEntity selectedMember;

	private List<JDataEntity> jData;

	private JDataEntity jDataEntity;
	/**
	 * Created on the first display; later loads call setData on it instead of replacing it.
	 */
	public FamilyListAdapter familyListAdapter;
	/**
	 * Result of the last isContainsDefault check; it decides whether the list is shown directly or
	 * after the default is set.
	 */
	private boolean containsDefault;

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.act_my_myfamily);
		ViewUtils.inject(this);
		// 上浮动画
		overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);

		// 获取act
		act = getIntent().getStringExtra("Act");

	}

	@Override
	public void initData() {
		title.setText("家庭成员");
		title_liv.setVisibility(View.VISIBLE);
		title_rtext.setText("添加");
		title_rtext.setOnClickListener(this);
		title_liv.setOnClickListener(this);

		lv_family.setOnItemClickListener(new FamilyListItemListener());
		lv_family.setXListViewListener(this);
		lv_family.setXlistViewOn(lv_family);

		// Loads the members as soon as the screen is set up; the pull-down listener is already
		// attached, so onLoad in the callbacks can end a refresh.
		httpGetPersonInfo();
	}



	@Override
	public void onRefresh() {
		// Waits 3000 ms, then reloads the whole list from the server.
		lv_family.postDelayed(new Runnable() {

			@Override
			public void run() {
				httpGetPersonInfo();
			}
		}, 3000);
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_rtext:
			// Opens AddPersonAct without the "JDataEntity" extra that row taps send.
			Intent intent = new Intent(this, AddPersonAct.class);
			startActivity(intent);
			break;
		case R.id.title_liv:
			finish();
			break;
		}
	}


	/**
	 * 设置默认的联系人
	 * 
	 * @param defualt_id
	 * @param position
	 */
	private void httpSetDefaultPerson(final String defualt_id,
			final int position) {
		String url = "https://203.0.113.10/DOnline/mobile/patient/family/members/default";// 请求路径
		JSONObject d_params = new JSONObject();
		try {
			// Sends the chosen member's id as the only parameter.
			d_params.put("id", defualt_id);// 参数
			String content = Submit.postSubmit(user, d_params);
			JsonObjectPostRequest setDefaultRequest = new JsonObjectPostRequest(
					url, content, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jsonObject) {
							JEntity jentity = mGsonUtils.jsonToObject(
									jsonObject.toString(), JEntity.class);
							JEntity.JInfoEntity jInfo = jentity.getJInfo();
							String infoCode = jInfo.getInfoCode();

							switch (infoCode) {
							case "888":
								// On success, the id is saved in preferences and the row at
								// position is marked "1" in the local copy, with no reload;
								// position must still index the current jData.
								preferences.setDefualtId(defualt_id);
								Lg.d("MyFamilyAct_httpGetFamilyPersonInfo", "是否是默认人"
										+ jData.get(position).getIsDefault());
								jData.get(position).setIsDefault("1");

								// 改变状态的是通过该方式
								if (familyListAdapter != null) {
									familyListAdapter.setData(jData);
								} else {
									familyListAdapter = new FamilyListAdapter(
											MyFamilyAct.this, jData, user, act);
									lv_family.setAdapter(familyListAdapter);
								}
								Lg.d("defualt_id", defualt_id + "777777777777777");
								Lg.d("MyFamilyAct_httpGetFamilyPersonInfo_设置默认人",
										"更改成功");
								break;

							// Code "108" shows a login-error toast, sets app.IsLogin to false and
							// clears preferences; any other code is ignored.
							case "108":
								ToastUtils.showToast(mAct, "账号或密码错误，请重新登录");
								app.IsLogin = false;
								preferences.clear();
								break;
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError volleyError) {

							// Only a toast; this request does not call onLoad, because the list
							// request that started it already did.
							ToastUtils.showToast(mAct, "服务器连接异常");

						}
					});

			// 20000 ms timeout and one retry at the same length (multiplier 1.0), so the retry is
			// allowed 40000 ms.
			setDefaultRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
			RequestManager.getRequestQueue().add(setDefaultRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	/**
	 * 
	 * 获取个人及家庭成员
	 * 
	 */
	private void httpGetPersonInfo() {
		String url = "https://203.0.113.10/DOnline/mobile/patient/family/members/list";// 请求路径
		final JSONObject d_params = new JSONObject();
		try {
			// An empty params object: the server identifies whose members to return only from what
			// postSubmit adds for user.
			String content = Submit.postSubmit(user, d_params);
			JsonObjectPostRequest memberListRequest = new JsonObjectPostRequest(
					url, content, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jsonObject) {

							JEntity fentity = mGsonUtils.jsonToObject(
									jsonObject.toString(), JEntity.class);
							JEntity.JInfoEntity jInfo = fentity.getJInfo();
							String infoCode = jInfo.getInfoCode();

							switch (infoCode) {
							case "888":
								jData = fentity.getJData();

								if (jData != null && jData.size() > 0) {

									containsDefault = isContainsDefault(jData);

									// Example: three members, none marked "1", so the id of
									// jData.get(0) is sent with position 0, and the list is drawn
									// only when that call succeeds.
									if (!containsDefault) {// 如果没有默认人,则设置一个默认人;
										String defualt_id = jData.get(0)
												.getId();
										Lg.d("isContainsDefault", "没有默认人,设置默认人");
										httpSetDefaultPerson(defualt_id, 0);
									}

									for (int i = 0; i < jData.size(); i++) {
										Lg.d(className
												+ "httpGetPersonInfo_getIsDefault++++",
												i + " "
														+ jData.get(i)
																.getIsDefault());
									}

									// When the default had to be set, this is skipped and the
									// adapter is filled by the callback of httpSetDefaultPerson
									// instead.
									if (containsDefault) {// 已有默认联系人时直接显示列表
										Lg.d("isContainsDefault", "有默认人");
										if (familyListAdapter != null) {
											familyListAdapter.setData(jData);
										} else {
											familyListAdapter = new FamilyListAdapter(
													MyFamilyAct.this, jData,
													user, act);
											lv_family.setAdapter(familyListAdapter);
										}

									}

								}
								// A null list counts as zero, so "0" is stored rather than the
								// call failing.
								int membersNumber = jData != null ? jData.size() : 0;
								Lg.d(className
										+ "httpGetPersonInfo_MembersNumber++++",
										"" + membersNumber);
								preferences.setMembersNumber("" + membersNumber);
								break;
							// Codes "100" and "107" are handled alike: a toast asking the user to
							// register, then RegisterAct opens.
							case "100":
								ToastUtils.showToast(mAct, "请先注册！");
								Intent intent_zhuce = new Intent(mAct,
										RegisterAct.class);
								startActivity(intent_zhuce);

								break;

							case "107":
								ToastUtils.showToast(mAct, "请先注册！");
								Intent intent_zhuce1 = new Intent(mAct,
										RegisterAct.class);
								startActivity(intent_zhuce1);
								break;
							}
							// Runs for every info code, including ones not handled above, so the
							// refresh indicator is always passed to onLoad.
							lv_family.onLoad(lv_family);
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError volleyError) {
							ToastUtils.showToast(mAct, "服务器连接异常");
							lv_family.onLoad(lv_family);
						}
					});
			memberListRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
			RequestManager.getRequestQueue().add(memberListRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Scans the whole list without stopping early, logging each entry, and returns true if any
	 * isDefault equals "1". An empty list returns false.
	 */
	public boolean isContainsDefault(List<JDataEntity> jData) {
		boolean containsDefault = false;
		for (int i = 0; i < jData.size(); i++) {
			Lg.d(className + "httpGetPersonInfo++", "" + jData.get(i).toString());
			if (jData.get(i).getIsDefault().equals("1")) {
				Lg.d("isContainsDefault", jData.get(i).getId() + "有默认人");
				containsDefault = true;
			}
		}
		return containsDefault;
	}

	private class FamilyListItemListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Lg.d("FamilyListItemListener1111", "跳转家庭成员详情");

			// Subtracts one from the list position before indexing jData, so position 1 selects
			// jData.get(0).
			selectedMember = jData.get(position - 1);

			Intent intent = new Intent(MyFamilyAct.this, AddPersonAct.class);
			intent.putExtra("JDataEntity", selectedMember);
			startActivity(intent);

		}
	}

}
