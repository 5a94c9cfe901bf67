/*
 * Lists the user's VIP service packages, fetched with pay status "2", and opens a detail screen
 * for a tapped package. initView reads the caller name from the "Act" extra and starts the first
 * fetch. initData wires the back button, row clicks and refresh listener. httpGetComboAct stores
 * the response list in jData, which the click listener later indexes, and creates or updates a
 * ComboListAdapter that also receives the caller name. When the caller is ServiceReservationAct,
 * the adapter is told to show its check boxes.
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
import com.zenlevio.patient.act.my.myson.MyComboDetailsAct;
import com.zenlevio.patient.adapter.ComboListAdapter;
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

import java.util.List;

import org.json.JSONObject;

/**
 * @ClassName: MyComboAct
 * @Description: VIP服务列表界面
 * 
 */
public class MyComboAct extends BaseAct implements View.OnClickListener,
		XListView.IXListViewListener {
	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.title_rtext)
	TextView title_rtext;
	@ViewInject(R.id.title_liv)
	ImageView title_liv;

	@ViewInject(R.id.lv_combolist)
	XListView lv_combolist;
	@ViewInject(R.id.tv_more)
	TextView tv_more;
	
	// 套餐列表的数据
	private List<JDataEntity> jData;
	
	private ComboListAdapter comboListAdapter;
	/**
	 * This is the caller screen name from the "Act" extra and may be null when the extra is
	 * absent, which is why TextUtil.isNull is checked before comparing it.
	 */
	private String act;

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.act_my_mycombo);
		ViewUtils.inject(this);
		overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
		act = getIntent().getStringExtra("Act");
		httpGetComboAct("2");
	}

	@Override
	public void initData() {
		
		title.setText("我的VIP服务");
		title_liv.setVisibility(View.VISIBLE);
		title_rtext.setVisibility(View.GONE);
		
		title_liv.setOnClickListener(this);
		lv_combolist.setOnItemClickListener(new MyComboListItemListener());
		lv_combolist.setXListViewListener(this);
		lv_combolist.setXlistViewOn(lv_combolist);
		
	}
	@Override
	public void onRefresh() {
		// The refetch runs 3000 ms after the pull gesture and uses the same pay status "2" as the
		// first load.
		lv_combolist.postDelayed(new Runnable() {
			@Override
			public void run() {
				httpGetComboAct("2");
			}

		}, 3000l);
	}

	@Override
	public void onLoadMore() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_liv://左侧返回按钮
			finish();
			break;
		}
	}

	/***
	 * 
	* @Title: httpGetComboAct
	* @Description: 获取用户的套餐
	* @param pay_status
	* @return void
	 */
	private void httpGetComboAct(String pay_status) {
		
		String url = "https://203.0.113.10/DOnline/mobile/patient/combo/list";

		JSONObject d_params = new JSONObject();
		try {

			d_params.put("payStatus", pay_status);
			String content = Submit.postSubmit(user, d_params);
			// 调用网络请求
			JsonObjectPostRequest comboact = new JsonObjectPostRequest(url, content,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jsonObject) {
							//解析Json数据
							JEntity jEntity = mGsonUtils.jsonToObject(
									jsonObject.toString(), JEntity.class);
							//获取infocode
							String info_code = jEntity.getJInfo().getInfoCode();
							// Only code 888 changes jData or the adapter; for any other code the
							// previous list stays and only onLoad runs.
							switch (info_code) {
								case "888":
									jData = jEntity.getJData();
									Lg.d(className + "MyComboAct_httpGetComboAct", "jdata" + jData);
									if (jData != null && jData.size() > 0) {
										tv_more.setVisibility(View.GONE);
										if (comboListAdapter != null) {
											// Check boxes are turned on only when the caller was
											// ServiceReservationAct, and nothing here turns them
											// off again.
											if (!TextUtil.isNull(act) && act.equals("ServiceReservationAct")) {
												Lg.d("MyComboAct_httpGetComboAct", "调用setCheckBoxVisible");
												comboListAdapter.setCheckBoxVisible(true);
											}
											// setOrderState(true) is applied on every non-empty
											// update, both to the existing adapter and to a newly
											// created one.
											comboListAdapter.setOrderState(true);
											comboListAdapter.setData(jData);
										} else {
											comboListAdapter = new ComboListAdapter(
													MyComboAct.this, jData,act);
											if (!TextUtil.isNull(act) && act.equals("ServiceReservationAct")) {
												Lg.d("MyComboAct_httpGetComboAct", "调用setCheckBoxVisible");
												comboListAdapter.setCheckBoxVisible(true);
											}
											comboListAdapter.setOrderState(true);
											lv_combolist.setAdapter(comboListAdapter);
										}
									} else {
										tv_more.setVisibility(View.VISIBLE);
										// An existing adapter is still handed the empty or null
										// list; before the first non-empty response no adapter is
										// created, so only tv_more is shown.
										if (comboListAdapter != null) {
											comboListAdapter.setData(jData);
										}
									}

								break;
							}
							lv_combolist.onLoad(lv_combolist);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							ToastUtils.showToast(mAct, "服务器连接异常");
							lv_combolist.onLoad(lv_combolist);
						}
					});
			// 20 * 1000 = 20000 ms initial timeout with one retry; multiplier 1.0 makes the retry
			// wait 40000 ms.
			comboact.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1.0f));
			RequestManager.getRequestQueue().add(comboact);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	// 套餐列表点击事件
	private class MyComboListItemListener implements AdapterView.OnItemClickListener{
		/**
		 * orderId is kept on the listener and is overwritten on each tap.
		 */
		private String orderId;
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The position minus one indexes jData, so position 1 opens the first package; the
			// detail screen receives both the entry and its id.
			JDataEntity comboJdata = jData.get(position-1);
			if(comboJdata!=null){
				orderId = comboJdata.getId();
				Lg.d("setComboDetailInfo_id++", orderId+"");
				Intent it = new Intent(MyComboAct.this,MyComboDetailsAct.class);
				it.putExtra("comboJdata", comboJdata);
				it.putExtra("orderId", orderId);
				startActivity(it);
				
			}
		
			
		}
		
	}
	
}
