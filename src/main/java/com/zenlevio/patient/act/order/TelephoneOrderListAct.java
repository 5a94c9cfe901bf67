/*
 * Lists the user's consulting phone orders in two tabs, unpaid (payStatus "1") and paid ("2"), and
 * sends each tap either to payment or to order details. payStatus and hasPaid hold the selected
 * tab. The tab buttons, the orderResult intent extra, onNewIntent and an ORDERRESULT activity
 * result all update them together with the tab backgrounds, then call httpTelephoneOrderList. That
 * method posts the status and page number, stores the reply in jData and passes it to the adapter,
 * whose order state is set to match the tab. The item listener reads jData by position and routes
 * unpaid orders to TelephoneOrderConfirmAct and all others to TelephoneOrderDetailsAct.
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
import com.zenlevio.patient.act.main.mainson.TelephoneOrderConfirmAct;
import com.zenlevio.patient.act.order.orderson.TelephoneOrderDetailsAct;
import com.zenlevio.patient.adapter.TelephoneOrderListAdapter;
import com.zenlevio.patient.app.MyApp;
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
 * 电话订单信息
 *
 */
public class TelephoneOrderListAct extends BaseAct implements View.OnClickListener, XListView.IXListViewListener {
	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.title_liv)
	ImageView title_liv;
	@ViewInject(R.id.title_rtext)
	TextView title_rtext;
	@ViewInject(R.id.tv_notpaid)
	TextView tv_notpaid;
	@ViewInject(R.id.tv_paid)
	TextView tv_paid;
	@ViewInject(R.id.tv_more)
	TextView tv_more;

	@ViewInject(R.id.lv_telephoneorderlist)
	XListView lv_telephoneorderlist;

	private TelephoneOrderListAdapter listAdapter;
	/**
	 * Replaced by each response and read by the item click listener by position.
	 */
	private List<JDataEntity> jData;

	public static final int ORDERRESULT = 300;
	private static final int ORDERREQUEST = 10;

	/**
	 * Selected tab as sent to the server: "1" for unpaid, "2" for paid. It is changed together
	 * with hasPaid.
	 */
	private String payStatus;

	/**
	 * True when the paid tab is selected. onClick uses it to ignore taps on the tab that is
	 * already selected.
	 */
	private boolean hasPaid;

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.act_mian_orderson_telephoneorderlist);
		ViewUtils.inject(this);
		overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);

		// Starts on the unpaid tab. getPayResult, called just after, may switch it to paid.
		hasPaid = false;
		tv_notpaid.setClickable(true);

		// 设置状态为未支付
		tv_notpaid.setBackgroundResource(R.color.cambridgeblue);
		tv_paid.setBackgroundResource(R.color.lightgray);
		payStatus = "1";

		getPayResult();
	}

	@Override
	public void initData() {
		// Loads whichever tab payStatus names. This is "2" if getPayResult switched to paid.
		httpTelephoneOrderList(payStatus);

		title.setText("会诊专家订单列表");
		title_liv.setVisibility(View.VISIBLE);
		title_rtext.setVisibility(View.GONE);

		// 设置监听事件
		title_liv.setOnClickListener(this);
		tv_notpaid.setOnClickListener(this);
		tv_paid.setOnClickListener(this);

		lv_telephoneorderlist.setOnItemClickListener(new TelephoneOrderListItemClick());
		lv_telephoneorderlist.setXListViewListener(this);

		lv_telephoneorderlist.setXlistViewOn(lv_telephoneorderlist);
	}

	@Override
	public void onRefresh() {
		// Waits 3000 ms, then reloads the current tab. The callbacks call onLoad.
		lv_telephoneorderlist.postDelayed(new Runnable() {

			@Override
			public void run() {
				httpTelephoneOrderList(payStatus);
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

		case R.id.tv_notpaid:
			// 如果为true，从已支付切换到未支付
			if (hasPaid) {
				tv_paid.setBackgroundResource(R.color.lightgray);
				tv_notpaid.setBackgroundResource(R.color.cambridgeblue);

				hasPaid = false;
				payStatus = "1";
				httpTelephoneOrderList(payStatus);
			}

			break;

		case R.id.tv_paid:
			if (!hasPaid) {
				tv_notpaid.setBackgroundResource(R.color.lightgray);
				tv_paid.setBackgroundResource(R.color.cambridgeblue);

				hasPaid = true;
				payStatus = "2";
				httpTelephoneOrderList(payStatus);
			}

			break;
		}
	};

	/**
	 * If the launch intent's orderResult extra passes TextUtil.isNull and is non-null, this
	 * selects the paid tab and reloads with "2". It then marks an existing adapter as paid and
	 * calls MyApp.finishAll.
	 */
	private void getPayResult() {
		Intent currentIntent = getIntent();
		if (currentIntent != null) {
			String orderResult = currentIntent.getStringExtra("orderResult");

			if (!TextUtil.isNull(orderResult)) {
				if (orderResult != null) {

					tv_paid.setBackgroundResource(R.color.cambridgeblue);
					tv_notpaid.setBackgroundResource(R.color.lightgray);

					hasPaid = true;

					payStatus = "2";
					httpTelephoneOrderList(payStatus);

					// Has an effect only if a response has already created listAdapter.
					if (listAdapter != null) {
						listAdapter.setOrderState(true);
						listAdapter.notifyDataSetChanged();
					}

					MyApp.finishAll();
				}
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);

		Intent currentIntent = getIntent();
		if (currentIntent != null) {
			String orderResult = currentIntent.getStringExtra("orderResult");

			if (!TextUtil.isNull(orderResult)) {
				if (orderResult != null) {

					tv_paid.setBackgroundResource(R.color.cambridgeblue);
					tv_notpaid.setBackgroundResource(R.color.lightgray);

					hasPaid = true;

					payStatus = "2";
					httpTelephoneOrderList(payStatus);

					if (listAdapter != null) {
						listAdapter.setOrderState(true);
						listAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Switches on resultCode only. ORDERRESULT with a non-null Intent forces the paid tab and
		// reloads it.
		switch (resultCode) {
		case ORDERRESULT:
			if (data != null) {
				hasPaid = true;
				tv_paid.setClickable(true);
				tv_notpaid.setBackgroundResource(R.color.lightgray);
				tv_paid.setBackgroundResource(R.color.cambridgeblue);
				payStatus = "2";
				httpTelephoneOrderList(payStatus);
			}

			break;

		}
	}

	/**
	 * 获取具体数据
	 */
	private void httpTelephoneOrderList(final String payStatus) {
		String url = "https://203.0.113.10/DOnline/mobile/patient/consulting/order/phone/list";

		JSONObject d_params = new JSONObject();
		String content;
		try {
			d_params.put("payStatus", payStatus);
			// indexPage is always "1", so only the first page is requested.
			d_params.put("indexPage", "1");
			content = Submit.postSubmit(user, d_params);

			// 初始化JsonObjectPostRequest
			JsonObjectPostRequest req = new JsonObjectPostRequest(url, content, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject jsonObject) {

					// 解析数据
					JEntity jEntity = mGsonUtils.jsonToObject(jsonObject.toString(), JEntity.class);
					JEntity.JInfoEntity jInfo = jEntity.getJInfo();
					Lg.d(className + "TelephoneOrderListAct_httpGetPersonInfo_infocode", jInfo.getInfoCode() + "");

					String infoCode = jInfo.getInfoCode();

					jData = jEntity.getJData();
					switch (infoCode) {
					case "888":

						if (jData != null && jData.size() > 0) {
							tv_more.setVisibility(View.GONE);
							for (int i = 0; i < jData.size(); i++) {
								Lg.d(className + "TelephoneOrderListAct_httpGetPersonInfo++",
										jData.get(i).toString() + "");
							}
						} else {
							tv_more.setVisibility(View.VISIBLE);
						}

						// Only an adapter created by an earlier response gets its state set here:
						// false for "1", true otherwise. The first response creates the adapter
						// below without setting it.
						if (listAdapter != null) {
							if (payStatus.equals("1")) {
								listAdapter.setOrderState(false);
								listAdapter.notifyDataSetChanged();
							} else {
								listAdapter.setOrderState(true);
								listAdapter.notifyDataSetChanged();
							}
						}

						break;

					case "108":
						ToastUtils.showToast(mAct, "账号或密码错误，请重新登录");
						app.IsLogin = false;
						preferences.clear();

						break;

					}

					// Runs for every code. The first response creates and attaches the adapter,
					// and later ones pass it the new jData.
					if (listAdapter != null) {
						listAdapter.setData(jData);

					} else {
						listAdapter = new TelephoneOrderListAdapter(TelephoneOrderListAct.this, jData);
						lv_telephoneorderlist.setAdapter(listAdapter);
					}

					lv_telephoneorderlist.onLoad(lv_telephoneorderlist);
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError volleyError) {
					ToastUtils.showToast(mAct, "服务器连接异常");
					lv_telephoneorderlist.onLoad(lv_telephoneorderlist);
				}
			});
			// Volley policy: 20000 ms initial timeout, one retry, backoff 1.0. The retry's timeout
			// becomes 40000 ms.
			req.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
			// 将请求加入全局队列中
			RequestManager.getRequestQueue().add(req);

		} catch (Exception e) {
			// If building the request fails, the error is only printed. No request is queued and
			// onLoad is not called.
			e.printStackTrace();
		}
	}

	private class TelephoneOrderListItemClick implements AdapterView.OnItemClickListener {

		/**
		 * These fields belong to the listener. Writing payStatus here does not change the
		 * activity's tab field.
		 */
		private String orderId;
		private String payStatus;

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (jData != null && jData.size() > 0) {

				// The clicked position is shifted down by one before indexing jData, so position 1
				// reads the first order.
				orderId = jData.get(position - 1).getId();
				payStatus = jData.get(position - 1).getPayStatus();

				// Routing uses the order's own payStatus, not the selected tab. "1" opens payment
				// with the orderId and an Act extra naming this screen; any other value opens
				// details.
				if (payStatus.equals("1")) {
					// 跳转到缴费界面
					Intent intent = new Intent(TelephoneOrderListAct.this, TelephoneOrderConfirmAct.class);
					intent.putExtra("orderId", orderId);
					intent.putExtra("Act", "TelephoneOrderListAct");
					startActivity(intent);
				} else {
					// 跳转到订单详情
					Intent intent = new Intent(TelephoneOrderListAct.this, TelephoneOrderDetailsAct.class);
					intent.putExtra("orderId", orderId);
					startActivity(intent);
				}

			}
		}
	}
}
