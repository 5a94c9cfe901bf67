/*
 * Fetches the department list for one hospital and returns the department the user picks to the
 * screen that opened it. initView reads the hospitalId and hospitalName extras and calls
 * httpDepartList. Pull-to-refresh calls it again after a 3-second delay, and every reply or error
 * ends the refresh header through onLoad. A tap packs the department id and name, plus the
 * hospital pair when both parts are present, into a result intent. The result code is chosen by
 * the caller name in the "Act" extra.
 */
package com.zenlevio.patient.act.main.mainson;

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
import com.zenlevio.patient.act.main.ExpertsOnlineAct;
import com.zenlevio.patient.act.main.ServiceReservationAct;
import com.zenlevio.patient.act.main.TelephoneCounSelingAct;
import com.zenlevio.patient.adapter.DeparListAdapter;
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
 *  选择科室 1.科室的ID,取2.科室的名称
 *
 */
public class DeparListAct extends BaseAct implements View.OnClickListener, XListView.IXListViewListener{

	@ViewInject(R.id.title_liv)//左上角图片
	ImageView title_liv;
	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.title_rtext)
	TextView title_rtext;
	@ViewInject(R.id.lv_deparlist)
	XListView lv_deparlist;
	/**
	 * Replaced on each "888" reply. The item listener indexes into it.
	 */
	private List<JDataEntity> jData;
	private String hospitalId;
	private String hospitalName;
	
	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.act_mian_mainson_deparlist);
		ViewUtils.inject(this);
		overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
		hospitalId = getIntent().getStringExtra("hospitalId");
		hospitalName = getIntent().getStringExtra("hospitalName");
		httpDepartList(hospitalId);
	}

	@Override
	public void initData() {
		title.setText("选择科室");
		title_liv.setVisibility(View.VISIBLE);
		title_liv.setOnClickListener(this);
		title_rtext.setVisibility(View.GONE);
		lv_deparlist.setOnItemClickListener(new DeparListItemListener());
		// Load-more is off, which is why onLoadMore is empty; only pull-to-refresh reloads the
		// list.
		lv_deparlist.setPullLoadEnable(false);
		lv_deparlist.setPullRefreshEnable(true);
		lv_deparlist.setXListViewListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_liv:
			finish();
			break;
		default:
			break;
		}
	}
	
	private class DeparListItemListener implements AdapterView.OnItemClickListener {
		/**
		 * Holds the most recently tapped department and is overwritten on each click.
		 */
		private JDataEntity jDataEntity;
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// 列表首项为下拉刷新头部，故下标减一
			jDataEntity = jData.get(position - 1);
			// "Act" names the calling screen. A name not matched below leaves this screen open
			// with no result set.
			String act = getIntent().getStringExtra("Act");
			Intent intent = new Intent();
			intent.putExtra("deparId", jDataEntity.getId());
			intent.putExtra("deparName", jDataEntity.getDeparName());
			// The hospital pair is forwarded only when both the id and the name are non-empty, so
			// the caller keeps its own values otherwise.
			if (!TextUtil.isNull(hospitalId) && !TextUtil.isNull(hospitalName)) {
				intent.putExtra("hospitalId", hospitalId);
				intent.putExtra("hospitalName", hospitalName);
			}
			// Each known caller gets its own result-code constant, so its onActivityResult can
			// tell this reply apart, and this screen closes right after.
			switch (act) {
			case "ServiceReservationAct":
				setResult(ServiceReservationAct.ONDEPARRESULT, intent);
				finish();
				break;
				
			case "ExpertsOnlineAct":
				setResult(ExpertsOnlineAct.EXPERTSDEPARRESULT, intent);
				finish();
				break;
				
			case "TelephoneCounSelingAct":
				setResult(TelephoneCounSelingAct.TELEPHONEDEPARRESULT, intent);
				finish();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onRefresh() {
		// The fetch starts 3,000 ms after the pull, and the header keeps spinning until onLoad
		// runs in the reply.
		lv_deparlist.postDelayed(new Runnable() {
			@Override
			public void run() {
				httpDepartList(hospitalId);
			}
		}, 3000);
	}
	@Override
	public void onLoadMore() {
	}
	
	/**
	 * Uses Submit.postSubmitPublic, so no user data goes with the request; only hospitalId is
	 * sent.
	 */
	private void httpDepartList(final String hospitalId) {
		String url = "https://203.0.113.10/DOnline/mobile/common/hospital/depart/list";
		JSONObject d_params = new JSONObject();
		try {
			d_params.put("hospitalId", hospitalId);
			
			String content = Submit.postSubmitPublic(d_params);
			JsonObjectPostRequest request = new JsonObjectPostRequest(url, content, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject jsonObject) {
					JEntity jEntity = mGsonUtils.jsonToObject(jsonObject.toString(), JEntity.class);					
					String infoCode = jEntity.getJInfo().getInfoCode();
					if (infoCode.equals("888")) {
						jData = jEntity.getJData();
						Lg.d(className + "MyComboAct_httpGetComboAct", "jdata" + jData);
						// A null or empty list does not set a new adapter, so the rows already on
						// screen remain.
						if (jData != null && jData.size() >0) {
							DeparListAdapter deparListAdapter = new DeparListAdapter(DeparListAct.this, jData);
							lv_deparlist.setAdapter(deparListAdapter);
						}
					}
					// Called for every reply, whatever the infoCode, and also in the error
					// listener, so the refresh header always ends.
					lv_deparlist.onLoad(lv_deparlist);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					lv_deparlist.onLoad(lv_deparlist);
					ToastUtils.showToast(mAct, "服务器连接异常");
				}
			});
			// 20,000 ms timeout with one retry; the 1.0 multiplier makes that retry wait 40,000
			// ms.
			request.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1.0f)); //设置超时
			RequestManager.getRequestQueue().add(request);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

}
