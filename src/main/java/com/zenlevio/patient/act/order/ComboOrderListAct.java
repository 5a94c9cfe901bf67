/*
 * Lists combo orders in two tabs, unpaid ("1") and paid ("2"), fetched with one POST per tab.
 * showTab updates hasPaid, payStatus and the tab colours, and callers then request the list for
 * payStatus. A response is applied only if its status still matches the current tab; listPayStatus
 * then records which status the shown rows came from. A payment result can arrive in the launching
 * intent, through onNewIntent when an existing instance is reused, or through onActivityResult
 * with code 300. Each of these switches to the paid tab and reloads.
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
import com.zenlevio.patient.act.main.mainson.ComboPayConfirmAct;
import com.zenlevio.patient.act.my.myson.MyComboDetailsAct;
import com.zenlevio.patient.adapter.ComboListAdapter;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * VIP服务(套餐)订单列表: 未支付/已支付两栏.
 * 未支付的订单打开 ComboPayConfirmAct 去支付, 已支付的打开 MyComboDetailsAct.
 * 带 orderResult(支付结果)打开时直接显示已支付栏.
 */
public class ComboOrderListAct extends BaseAct implements View.OnClickListener, XListView.IXListViewListener {
	@ViewInject(R.id.lv_comboorderlist)
	XListView lv_comboorderlist;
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
	public static final int ORDERRESULT = 300;
	/**
	 * Rows of the last accepted response; never null once a response has been applied.
	 */
	private List<JDataEntity> jData;
	private ComboListAdapter listAdapter;
	private boolean hasPaid;// false:未支付 ;true:已支付
	private String payStatus;// 1 未支付; 2 已支付
	private String listPayStatus;// 当前显示的列表的支付状态

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.act_order_comboorderlist);
		ViewUtils.inject(this);
		overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
		// Defaults to the unpaid tab before the intent is checked. The adapter does not exist yet,
		// so only the flags and colours change.
		showTab(false);
		getPayResult(getIntent(), true);
	}

	@Override
	public void initData() {
		httpComboOrderList(payStatus);
		title.setText("VIP服务订单列表");
		title_liv.setVisibility(View.VISIBLE);
		title_rtext.setVisibility(View.GONE);
		title_liv.setOnClickListener(this);
		tv_notpaid.setOnClickListener(this);
		tv_paid.setOnClickListener(this);
		lv_comboorderlist.setOnItemClickListener(new ComboOrderListItemClick());
		lv_comboorderlist.setXListViewListener(this);
		lv_comboorderlist.setXlistViewOn(lv_comboorderlist);
	}

	/** 支付成功后带 orderResult 打开: 切到已支付栏; 新建时关闭下单流程中的页面 */
	private void getPayResult(Intent intent, boolean fresh) {
		if (intent == null) {
			return;
		}
		String orderResult = intent.getStringExtra("orderResult");// 订单支付返回结果
		// Any non-empty value counts as a payment result, not only "success".
		if (!TextUtil.isNull(orderResult)) {
			showTab(true);
			httpComboOrderList(payStatus);
			// Only a newly created instance calls finishAll; a reused one arrives through
			// onNewIntent with fresh set to false.
			if (fresh) {
				MyApp.finishAll();
			}
		}
	}

	private void showTab(boolean paid) {
		hasPaid = paid;
		payStatus = paid ? "2" : "1";
		tv_paid.setBackgroundResource(paid ? R.color.cambridgeblue : R.color.lightgray);
		tv_notpaid.setBackgroundResource(paid ? R.color.lightgray : R.color.cambridgeblue);
		if (listAdapter != null) {
			listAdapter.setOrderState(hasPaid);
			listAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls see the payment result.
		setIntent(intent);
		getPayResult(intent, false);
	}

	@Override
	public void onRefresh() {
		// Reloads after 3000 ms, using the tab that is current when the delay ends rather than
		// when the pull began.
		lv_comboorderlist.postDelayed(new Runnable() {
			@Override
			public void run() {
				httpComboOrderList(payStatus);
			}
		}, 3000);
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_notpaid:
				// Tapping the tab already shown sends no request.
				if (hasPaid) {
					showTab(false);
					httpComboOrderList(payStatus);
				}
				break;
			case R.id.tv_paid:
				if (!hasPaid) {
					showTab(true);
					httpComboOrderList(payStatus);
				}
				break;
			case R.id.title_liv:
				finish();
				break;
			default:
				break;
		}
	}

	private class ComboOrderListItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions are offset by one: with three orders, positions 1 to 3 map to indices 0 to
			// 2, and any other position is ignored.
			if (jData == null || position < 1 || position > jData.size()) {
				return;
			}
			JDataEntity jDataEntity = jData.get(position - 1);
			// An order without its own pay status takes the status of the list it was loaded in.
			String itemPayStatus = TextUtil.isNull(jDataEntity.getPayStatus()) ? listPayStatus : jDataEntity.getPayStatus();
			Lg.d(className + "_onItemClick", "id " + jDataEntity.getId() + " payStatus " + itemPayStatus);
			Intent intent;
			// Only "1" opens payment; any other status, including null, opens the details page.
			if ("1".equals(itemPayStatus)) {
				intent = new Intent(ComboOrderListAct.this, ComboPayConfirmAct.class);
				intent.putExtra("mycomboJdata", jDataEntity);
			} else {
				intent = new Intent(ComboOrderListAct.this, MyComboDetailsAct.class);
				intent.putExtra("comboJdata", jDataEntity);
			}
			intent.putExtra("Act", "ComboOrderListAct");
			startActivity(intent);
		}
	}

	/**
	 * 套餐订单列表
	 */
	private void httpComboOrderList(final String payStatus) {
		String url = "https://203.0.113.10/DOnline/mobile/patient/combo/list";
		JSONObject d_params = new JSONObject();
		try {
			d_params.put("payStatus", payStatus);// 订单支付状态 :1待支付;2已支付
			// The request body is built from the logged-in user and these params.
			String content = Submit.postSubmit(user, d_params);
			JsonObjectPostRequest request = new JsonObjectPostRequest(url, content, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					JEntity jEntity = mGsonUtils.jsonToObject(response.toString(), JEntity.class);
					String infoCode = jEntity.getJInfo().getInfoCode();
					Lg.d(className + "_httpComboOrderList_infocode", "" + infoCode);
					if (!payStatus.equals(ComboOrderListAct.this.payStatus)) {
						return;// 已切换到另一栏, 丢弃旧结果
					}
					jData = jEntity.getJData();
					if (jData == null) {
						jData = new ArrayList<JDataEntity>();
					}
					// Recorded together with jData so item clicks can fall back to the status
					// these rows came from.
					listPayStatus = payStatus;
					switch (infoCode) {
						case "888":
							tv_more.setVisibility(jData.size() > 0 ? View.GONE : View.VISIBLE);
							break;
						// Login state and stored preferences are cleared, but the returned rows
						// are still shown below.
						case "108":
							ToastUtils.showToast(mAct, "账号或密码错误，请重新登录");
							app.IsLogin = false;
							preferences.clear();
							break;
						default:
							break;
					}
					// The adapter is created on the first accepted response and only refilled
					// after that.
					if (listAdapter != null) {
						listAdapter.setData(jData);
					} else {
						listAdapter = new ComboListAdapter(ComboOrderListAct.this, jData, "ComboOrderListAct");
						lv_comboorderlist.setAdapter(listAdapter);
					}
					listAdapter.setOrderState(hasPaid);
					listAdapter.notifyDataSetChanged();
					// Called on both the success and the error path, so the refresh indicator
					// stops either way.
					lv_comboorderlist.onLoad(lv_comboorderlist);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					ToastUtils.showToast(mAct, "服务器连接异常");
					lv_comboorderlist.onLoad(lv_comboorderlist);
				}
			});
			// 20-second timeout, one retry, and no growth of the timeout between tries.
			request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
			RequestManager.getRequestQueue().add(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only code 300 with a data intent switches tabs; other results are ignored.
		if (resultCode == ORDERRESULT && data != null) {
			showTab(true);
			httpComboOrderList(payStatus);
		}
	}
}
