/*
 * Shows the user's service reservation orders in a pull-to-refresh list and opens a details screen
 * when one is tapped. httpGetReservationOrder is the only loader: initData, onRefresh (after a
 * delay) and an ORDERRESULT activity result all call it. Each response replaces the shared jData
 * list, which the adapter shows and the item listener reads by position, so taps act on whatever
 * the last response returned. Code "888" toggles the empty-list hint, and "108" shows a re-login
 * toast, clears the login flag and clears preferences.
 */
package com.zenlevio.patient.act.order;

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
import com.zenlevio.patient.act.order.orderson.ReservationOrderDetailsAct;
import com.zenlevio.patient.adapter.ReservationOrderAdapter;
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
 * 我的服务预约列表
 */
public class ReservationOrderListAct extends BaseAct implements View.OnClickListener, XListView.IXListViewListener {
	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.title_liv)
	ImageView title_liv;
	@ViewInject(R.id.title_rtext)
	TextView title_rtext;
	@ViewInject(R.id.tv_more)
	TextView tv_more;

	@ViewInject(R.id.lv_reservationorder)
	XListView lv_reservationorder;

	private ReservationOrderAdapter reservationOrderAdapter;
	/**
	 * Set from every response, whatever its info code, and read by the item click listener.
	 */
	private List<JDataEntity> jData;

	public static final int ORDERRESULT = 300;
	private static final int ORDERREQUEST = 10;

	private String payStatus;
	private String orderStatus;

	private boolean hasPaid;

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.act_mian_mainson_reservationorder);
		ViewUtils.inject(this);
		overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
	}

	@Override
	public void initData() {
		httpGetReservationOrder();

		title.setText("我的服务预约列表");
		title_liv.setVisibility(View.VISIBLE);
		title_rtext.setVisibility(View.GONE);

		// 设置监听事件
		title_liv.setOnClickListener(this);

		lv_reservationorder.setOnItemClickListener(new ReservationOrderListItemListener());
		lv_reservationorder.setXListViewListener(this);

		lv_reservationorder.setXlistViewOn(lv_reservationorder);
	}

	@Override
	public void onRefresh() {
		// Waits 3000 ms before reloading. The response or error callback then calls onLoad.
		lv_reservationorder.postDelayed(new Runnable() {

			@Override
			public void run() {
				httpGetReservationOrder();
			}
		}, 3000);
	}

	/**
	 * Left empty, so a load-more gesture sends no request.
	 */
	@Override
	public void onLoadMore() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_liv:
			finish();

			break;

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Switches on resultCode, not requestCode. Any screen returning ORDERRESULT (300) with a
		// non-null Intent triggers a reload.
		switch (resultCode) {
		case ORDERRESULT:
			if (data != null) {
				httpGetReservationOrder();

			}

			break;

		}
	}

	/**
	 * 服务预约列表--->获取具体数据
	 */
	private void httpGetReservationOrder() {
		String url = "https://203.0.113.10/DOnline/mobile/patient/reservation/order/list";

		// Empty parameter object. It is passed with user to Submit.postSubmit to build the posted
		// content.
		JSONObject d_params = new JSONObject();
		String content;
		try {
			content = Submit.postSubmit(user, d_params);

			// 初始化JsonObjectPostRequest
			JsonObjectPostRequest req = new JsonObjectPostRequest(url, content, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject jsonObject) {

					// 解析数据
					JEntity jEntity = mGsonUtils.jsonToObject(jsonObject.toString(), JEntity.class);
					String infoCode = jEntity.getJInfo().getInfoCode();
					Lg.d(className + "ReservationOrderAct_httpGetReservationOrder", "infoCode" + infoCode);

					// 订单集合
					jData = jEntity.getJData();

					// Codes other than 888 and 108 change nothing here, but the adapter update
					// below still runs.
					switch (infoCode) {
					case "888":

						if (jData != null && jData.size() > 0) {
							tv_more.setVisibility(View.GONE);
							for (int i = 0; i < jData.size(); i++) {
								Lg.d(className + "ReservationOrderAct_httpGetReservationOrder", "jData" + jData.get(i).toString());
							}
						} else {
							tv_more.setVisibility(View.VISIBLE);
						}

						break;

					case "108":
						ToastUtils.showToast(mAct, "账号或密码错误，请重新登录");
						app.IsLogin = false;
						preferences.clear();

						break;

					}

					// Runs for every code. The first response creates and attaches the adapter,
					// and later ones pass the new jData through setData.
					if (reservationOrderAdapter != null) {
						reservationOrderAdapter.setData(jData);

					} else {
						reservationOrderAdapter = new ReservationOrderAdapter(ReservationOrderListAct.this, jData);
						lv_reservationorder.setAdapter(reservationOrderAdapter);
					}

					// onLoad is called on both the success and the error path.
					lv_reservationorder.onLoad(lv_reservationorder);

				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError volleyError) {
					ToastUtils.showToast(mAct, "服务器连接异常");
					lv_reservationorder.onLoad(lv_reservationorder);
				}
			});
			// Volley policy: 20000 ms initial timeout, one retry, backoff multiplier 1.0. The
			// retry's timeout therefore grows to 20000 + 20000 × 1.0 = 40000 ms.
			req.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
			// 将请求加入全局队列中
			RequestManager.getRequestQueue().add(req);

		} catch (Exception e) {
			// If building the request fails, the error is only printed. No request is queued and
			// onLoad is not called.
			e.printStackTrace();
		}
	}

	/**
	 * 服务预约列表内部类
	 */
	private class ReservationOrderListItemListener implements AdapterView.OnItemClickListener {

		private String orderId;
		private String payStatus;

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (jData != null && jData.size() > 0) {

				// The clicked position is shifted down by one before indexing jData, so position 1
				// selects jData.get(0).
				JDataEntity jDataEntity = jData.get(position - 1);
				orderId = jDataEntity.getId();
				// orderStatus is the activity's field, not the listener's, so each tap overwrites
				// it. Only the id is sent, as the reservationId extra.
				orderStatus = jDataEntity.getOrderStatus();

				// 跳转到订单详情
				Intent intent = new Intent(ReservationOrderListAct.this, ReservationOrderDetailsAct.class);
				intent.putExtra("reservationId", jDataEntity.getId());
				startActivity(intent);

			}
		}
	}
}
