/*
 * Shows the user's followed doctors in a pull-to-refresh list and opens a doctor detail screen for
 * a tapped row. initView sets the layout and binds the annotated views. initData starts the first
 * fetch and wires the back button, row clicks and refresh listener. httpGetAttentionList posts
 * focusType "1" with the user's data and stores the returned entries in jData, which both the
 * adapter and the row click listener read. The detail screen opened depends on the entry's doctor
 * type, and a matching activity result triggers a refetch.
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
import com.zenlevio.patient.act.main.mainson.DoctorDetailsAct;
import com.zenlevio.patient.act.main.mainson.TelephoneDoctorDetailsAct;
import com.zenlevio.patient.adapter.AttentionAdapter;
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
* @ClassName: MyAttentionAct
* @Description: 我的关注界面
*
*/
public class MyAttentionAct extends BaseAct implements View.OnClickListener,XListView.IXListViewListener{
	
	//标题栏
	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.title_rtext)
	TextView title_rtext;
	@ViewInject(R.id.title_liv)
	ImageView title_liv;
	
	@ViewInject(R.id.lv_attentionlist)
	XListView lv_attentionlist;
	@ViewInject(R.id.tv_more)
	TextView tv_more;
	
	
	// 接口返回的数据
	private List<JDataEntity> jData;
	
	//自定义的Adapter
	private AttentionAdapter attentionAdapter;
	
	/**
	 * Only request code 0 paired with result code 1 makes onActivityResult refetch; any other pair
	 * leaves the list as it is.
	 */
	private static final int ATTENTIONLISTREQUEST = 0;
	public static final int ATTENTIONLISTRESULT = 1;
	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.act_my_attention);
		ViewUtils.inject(this);
		overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
	}
	@Override
	public void initData() {
		// 调用获取关注列表
		httpGetAttentionList();
		title.setText("我的关注");
		title_liv.setVisibility(View.VISIBLE);
		
		title_liv.setOnClickListener(this);

		lv_attentionlist.setOnItemClickListener(new AttentionItemClickListener());
		lv_attentionlist.setXListViewListener(this);
		lv_attentionlist.setXlistViewOn(lv_attentionlist);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_liv://左侧返回按钮
				finish();
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == ATTENTIONLISTREQUEST){
			switch (resultCode) {
				case ATTENTIONLISTRESULT :
					// A result that carries no Intent is ignored, so only a result with data
					// causes a refetch.
					if(data != null){
						// 调用获取关注列表
						httpGetAttentionList();
					}
				break;
			}
		}
		
	}
	
	@Override
	public void onRefresh() { 
			// The fetch starts 3000 ms after the pull gesture; repeated pulls within that window
			// each schedule their own request.
			lv_attentionlist.postDelayed(new Runnable() {
				@Override
				public void run() {
					httpGetAttentionList();	
				}
			}, 3000l);
		
	}
	@Override
	public void onLoadMore() { 

	}
	
	/**
	 * 
	* @Title: httpGetAttentionList
	* @Description: 获取关注列表
	* @return void
	 */
	private void httpGetAttentionList() {
		
		String url = "https://203.0.113.10/DOnline/mobile/patient/focus/list";

		JSONObject d_params = new JSONObject();
		try {

			d_params.put("focusType","1");
			// Submit.postSubmit builds the request body from the user and the parameters; any
			// exception while building it or the request is only printed, and no request is sent.
			String content = Submit.postSubmit(user, d_params);
			// 调用网络请求
			JsonObjectPostRequest attention = new JsonObjectPostRequest(url, content,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jsonObject) {
							//解析Json数据
							JEntity jEntity = mGsonUtils.jsonToObject(
									jsonObject.toString(), JEntity.class);
							//获取infocode
							JEntity.JInfoEntity j_info = jEntity.getJInfo();
							String info_code = j_info.getInfoCode();
							Lg.d(className+"httpGetAttentionList_infoCode", info_code+"");
							// jData is replaced before the code is checked, so whatever list the
							// response carries, including null, reaches the adapter below
							// whichever case runs.
							jData = jEntity.getJData();
							//根据info_code返回不同的值
							switch (info_code) {
								case "888":
									// tv_more is shown only when the list is missing or empty and
									// is hidden otherwise.
									if(jData!=null&&jData.size()>0){
										tv_more.setVisibility(View.GONE);
										for (int i = 0; i < jData.size() ; i++) {
											Lg.d(className+"httpGetAttentionList++", jData.get(i).toString()+"");
										}
									}else{
										tv_more.setVisibility(View.VISIBLE);
									}
									// The stored focus count is the entry count as text, e.g.
									// three entries give "3" and a null list gives "0".
									preferences.setFocusNumber(""+(jData == null ? 0 : jData.size()));
									
								break;
								case "205":
									Lg.d("httpGetAttentionList++", "此类型暂时没有数据");
								break;
								// Code 108 marks the session as logged out and clears the stored
								// preferences, so later row taps show the login prompt instead.
								case "108":
									ToastUtils.showToast(mAct, "账号或密码错误,请重新登录");
									app.IsLogin = false;
									preferences.clear();
								break;
							}
							
							// The adapter is created on the first response, and later responses
							// only swap its data.
							if (attentionAdapter != null) {
								attentionAdapter.setData(jData);
							} else {
								attentionAdapter = new AttentionAdapter(mAct, jData);
								lv_attentionlist.setAdapter(attentionAdapter);
							}
							// Both the success and error paths call onLoad, so every finished
							// request reaches it whether it succeeded or not.
							lv_attentionlist.onLoad(lv_attentionlist);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							ToastUtils.showToast(mAct, "服务器连接异常");
							lv_attentionlist.onLoad(lv_attentionlist);
						}
					});
			// Volley retry policy: a 20000 ms initial timeout, one retry and backoff multiplier
			// 1.0, so the retry waits 20000 + 20000 × 1.0 = 40000 ms.
			attention.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
			RequestManager.getRequestQueue().add(attention);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/***关注专家Item点击事件***/
	private class AttentionItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Rows open details only while app.IsLogin is true; otherwise a login prompt is shown.
			if(app.IsLogin){
				Intent intent = null;
				// The adapter position is shifted down by one before indexing jData, so position 1
				// maps to the first entry.
				JDataEntity jdata = jData.get(position-1);
				// 专家在线详情
				if(jdata.getDoctorType().equals("1")){
					intent = new Intent(MyAttentionAct.this,DoctorDetailsAct.class);
					intent.putExtra("expertsOnlineJdata", jdata);
					intent.putExtra("Act", "MyAttentionAct");
					startActivity(intent);
				// 电话咨询详情
				}else if(jdata.getDoctorType().equals("2")){
					intent = new Intent(MyAttentionAct.this,TelephoneDoctorDetailsAct.class);
					intent.putExtra("telephonecounselingJdata", jdata);
					intent.putExtra("Act", "MyAttentionAct");
					startActivity(intent);
				}
				
			}else{
				ToastUtils.showToast(mAct, "请先登录");
			}
		}
	}

}
