/*
 * Shows the user's coupons: the full list when opened from the main screen, or the coupons usable
 * on one order when opened from an order screen. The "Act" intent extra read in initView decides
 * which. initView must run before initData, which uses act to pick the request and the back view.
 * Both HTTP methods post through Volley, store the reply in jData and rebuild the adapter, and
 * pull-to-refresh reruns the same request after a delay. Back clicks return a result code per
 * calling screen, and tapping a row opens that coupon's details.
 */
package com.zenlevio.patient.act.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zenlevio.patient.R;
import com.zenlevio.patient.act.my.myson.CouponDetailsAct;
import com.zenlevio.patient.adapter.MyCouponAdapter;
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
 * 我的----优惠券
 * 
 */

public class MyCouponAct extends BaseAct implements View.OnClickListener, XListView.IXListViewListener,
		AbsListView.OnScrollListener {


	@ViewInject(R.id.title)
	TextView title;

	@ViewInject(R.id.title_liv)
	ImageView title_liv;

	@ViewInject(R.id.title_rtext)
	TextView title_rtext;

	/**
	 * 从哪个页面跳转到我的优惠券界面
	 */
	private String act;

	@ViewInject(R.id.tv_title_liv)
	TextView tv_title_liv;

	@ViewInject(R.id.lv_mycoupon)
	XListView lv_mycoupon;

	@ViewInject(R.id.tv_more)
	TextView tv_more;

	private MyCouponAdapter myCouponAdapter;

	/**
	 * Last list from a reply with code "888"; null until then. The back handlers read its size to
	 * decide whether to attach result extras, and row taps index into it.
	 */
	private List<JDataEntity> jData;

	/**
	 * Copied as strings from the intent and sent unchanged; both must be non-null for initData to
	 * request order coupons.
	 */
	private String orderMoney;

	private String orderType;

	/**
	 * Extra key, not a flag; its value is "yes" or "cancel" depending on the caller.
	 */
	private String isCancel = "isCancel";

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.act_my_mycoupon);
		// Injection must follow setContentView so the @ViewInject fields bind to views of the
		// layout just set.
		ViewUtils.inject(this);
		act = getIntent().getStringExtra("Act");
		orderMoney = getIntent().getStringExtra("orderMoney");
		orderType = getIntent().getStringExtra("orderType");

		// MainActivity
		// ExpertsOnlineOrderAct
		// FacetofaceOrderAct
		// TelephoneDoctorOrderAct
		// ComboProductOrderAct
	}

	@Override
	public void initData() {
		title.setText("我的优惠券");

		title_rtext.setVisibility(View.GONE);

		lv_mycoupon.setOnItemClickListener(new MycouponListItemListener());

		// With no Act extra, no request runs and neither back view gets this activity as its click
		// listener.
		if (!TextUtil.isNull(act)) {
			// Main-screen mode loads every coupon and uses the image back button; any other caller
			// gets the text back button and the order-coupon request.
			if (act.equals("MainActivity")) {
				httpGetMyCoupon();// 获取我的优惠券
				tv_title_liv.setVisibility(View.GONE);

				title_liv.setVisibility(View.VISIBLE);

				title_liv.setOnClickListener(this);

			} else {
				title_liv.setVisibility(View.GONE);

				tv_title_liv.setVisibility(View.VISIBLE);

				tv_title_liv.setOnClickListener(this);

				// An order caller that omits either extra gets no initial request, so the list
				// stays empty until a refresh.
				if (null != orderMoney && null != orderType) {
					httpGetOrderCoupon();// 获取订单的可用优惠券
				}

			}
		}

		lv_mycoupon.setXListViewListener(this);
		lv_mycoupon.setXlistViewOn(lv_mycoupon);
	}


	@Override
	public void onRefresh() {

		// Waits 3000 ms, then reruns the request that initData chose; each request's callbacks
		// call onLoad on the list when they finish.
		lv_mycoupon.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (act.equals("MainActivity")) {
					httpGetMyCoupon();// 获取我的优惠券
				} else {
					httpGetOrderCoupon();// 获取订单的可用优惠券
				}
			}
		}, 3000);
	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.tv_title_liv:
			switch (act) {
			// Each caller gets its own result code: 10, 20, 40 or 50. Only ExpertsOnlineOrderAct
			// gets "yes" rather than "cancel". When jData is null or empty, intent stays null, so
			// the result carries no data.
			case "ExpertsOnlineOrderAct":
				if (jData != null && jData.size() > 0) {
					intent = new Intent();
					intent.putExtra(isCancel, "yes");
				}
				setResult(10, intent);
				finish();
				break;
			case "FacetofaceOrderAct":
				if (jData != null && jData.size() > 0) {
					intent = new Intent();
					intent.putExtra(isCancel, "cancel");
				}
				setResult(20, intent);
				finish();
				break;
			case "TelephoneDoctorOrderAct":
				if (jData != null && jData.size() > 0) {
					intent = new Intent();
					intent.putExtra(isCancel, "cancel");
				}
				setResult(40, intent);
				finish();
				break;
			case "ComboProductOrderAct":
				if (jData != null && jData.size() > 0) {
					intent = new Intent();
					intent.putExtra(isCancel, "cancel");
				}
				setResult(50, intent);
				finish();
				break;
			default:
				finish();
				break;
			}
			// 继续执行下面的返回处理

		case R.id.title_liv:
			// 点击返回
			int switchType = -1;
			// Maps the caller name to 0–4 so the next switch can pick the result; an unknown name
			// leaves -1 and the default branch just finishes.
			switch (act) {
			case "MainActivity":
				switchType = 0;
				break;
			case "ExpertsOnlineOrderAct":
				switchType = 1;
				break;
			case "FacetofaceOrderAct":
				switchType = 2;
				break;
			case "TelephoneDoctorOrderAct":
				switchType = 3;
				break;
			case "ComboProductOrderAct":
				switchType = 4;
				break;
			default:
				break;
			}

			switch (switchType) {
			case 0:
				finish();
				break;
			case 1:
				if (jData != null && jData.size() > 0) {
					intent = new Intent();
					intent.putExtra(isCancel, "yes");
					// Only this branch adds dataSize, the coupon count as a string; for example,
					// three coupons give "3".
					intent.putExtra("dataSize", jData.size() + "");
				}
				setResult(10, intent);
				finish();
				break;
			case 2:
				if (jData != null && jData.size() > 0) {
					intent = new Intent();
					intent.putExtra(isCancel, "cancel");
				}
				setResult(20, intent);
				finish();
				break;
			case 3:
				if (jData != null && jData.size() > 0) {
					intent = new Intent();
					intent.putExtra(isCancel, "cancel");
				}
				setResult(40, intent);
				finish();
				break;
			case 4:
				if (jData != null && jData.size() > 0) {
					intent = new Intent();
					intent.putExtra(isCancel, "cancel");
				}
				setResult(50, intent);
				finish();

				break;

			default:
				finish();
				break;
			}
			break;
		}

	}

	/**
	 * 获取订单的优惠券
	 */
	private void httpGetOrderCoupon() {
		// 请求路径
		String url = "https://203.0.113.10/DOnline/mobile/patient/coupons/use/threshold/list";
		JSONObject d_params = new JSONObject();
		try {
			// 参数
			d_params.put("orderMoney", orderMoney);
			d_params.put("orderType", orderType);
			// The body is built by Submit.postSubmit from the inherited user field and these
			// params.
			String content = Submit.postSubmit(user, d_params);
			JsonObjectPostRequest couponRequest = new JsonObjectPostRequest(url,
					content, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jsonObject) {
							JEntity jEntity = mGsonUtils.jsonToObject(
									jsonObject.toString(), JEntity.class);
							JEntity.JInfoEntity jInfo = jEntity.getJInfo();
							String infoCode = jInfo.getInfoCode();

							// Any other info code leaves jData and the list as they were, but
							// onLoad below still runs.
							if (infoCode.equals("888")) {// 成功了
								jData = jEntity.getJData();
								if (jData != null && jData.size() > 0) {
									tv_more.setVisibility(View.GONE);
									myCouponAdapter = new MyCouponAdapter(
											MyCouponAct.this, jData, act);
									// Order mode shows check boxes on rows; the full-list request
									// turns them off.
									myCouponAdapter.setCheckBoxVisible(true);
									lv_mycoupon.setAdapter(myCouponAdapter);
								} else {
									tv_more.setVisibility(View.VISIBLE);
									// On an empty reply, the old rows are removed and tv_more is
									// shown in their place.
									lv_mycoupon.setAdapter(null);// 清空之前的列表
								}

								if (jData != null) {
									for (int i = 0; i < jData.size(); i++) {
										JDataEntity jDataEntity = jData.get(i);
										Lg.d(className + "httpGetMyCoupon++", ""
												+ jDataEntity.toString());
									}
								}
							}
							lv_mycoupon.onLoad(lv_mycoupon);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							ToastUtils.showToast(mAct, "服务器连接异常");
							lv_mycoupon.onLoad(lv_mycoupon);
						}
					});

			couponRequest
					.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
			RequestManager.getRequestQueue().add(couponRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取我的优惠券
	 */
	private void httpGetMyCoupon() {
		// 请求路径
		String url = "https://203.0.113.10/DOnline/mobile/patient/coupons/list";
		JSONObject d_params = new JSONObject();
		try {
			// 参数
			String content = Submit.postSubmit(user, d_params);
			JsonObjectPostRequest couponRequest = new JsonObjectPostRequest(url,
					content, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jsonObject) {
							JEntity jEntity = mGsonUtils.jsonToObject(
									jsonObject.toString(), JEntity.class);
							JEntity.JInfoEntity jInfo = jEntity.getJInfo();
							String infoCode = jInfo.getInfoCode();

							if (infoCode.equals("888")) {// 成功了
								jData = jEntity.getJData();
								if (jData != null && jData.size() > 0) {
									tv_more.setVisibility(View.GONE);
									myCouponAdapter = new MyCouponAdapter(
											MyCouponAct.this, jData, act);

									// This check only logs; check boxes are hidden on the next
									// line whatever act holds.
									if (!TextUtil.isNull(act) && act.equals("MainActivity")) {
										Lg.d("MyCouponAct_httpGetMyCoupon",
												"调用setCheckBoxVisible");
									}
									myCouponAdapter.setCheckBoxVisible(false);
									lv_mycoupon.setAdapter(myCouponAdapter);
								} else {
									tv_more.setVisibility(View.VISIBLE);
									lv_mycoupon.setAdapter(null);// 清空之前的列表
								}

								if (jData != null) {
									for (int i = 0; i < jData.size(); i++) {
										JDataEntity jDataEntity = jData.get(i);
										Lg.d(className + "httpGetMyCoupon++", ""
												+ jDataEntity.toString());
									}
								}
							}
							lv_mycoupon.onLoad(lv_mycoupon);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {

							ToastUtils.showToast(mAct, "服务器连接异常");
							lv_mycoupon.onLoad(lv_mycoupon);
						}
					});

			couponRequest
					.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
			RequestManager.getRequestQueue().add(couponRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class MycouponListItemListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Subtracts one from the list position before indexing jData, so tapped position 1
			// reads jData.get(0).
			JDataEntity jDataEntity = jData.get(position - 1);
			Intent intent = new Intent(MyCouponAct.this,
					CouponDetailsAct.class);
			// Passes the whole coupon entity to the details screen under "couponJdata".
			intent.putExtra("couponJdata", jDataEntity);
			startActivity(intent);

		}
	}

}
