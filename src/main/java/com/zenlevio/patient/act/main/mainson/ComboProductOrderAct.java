/*
 * Shows an order screen for one combo product that arrives in the "comboJdata" extra, loads that
 * product's page into a WebView, lets a logged-in user pick a coupon and then submits the order.
 * getItemInfo fills jdata and totalAmount at start-up; the coupon picker and the order request
 * both read them later. A buy tap opens a confirm dialog whose OK button calls httpBuyCombo, which
 * posts the combo id with the chosen couponId. The isCommitting flag blocks repeat submits while a
 * request is pending, and a "888" reply opens ComboPayConfirmAct. onActivityResult keeps couponId
 * and couponsPar in step with the coupon list screen.
 */
package com.zenlevio.patient.act.main.mainson;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zenlevio.patient.R;
import com.zenlevio.patient.act.my.MyCouponAct;
import com.zenlevio.patient.act.my.RegisterAct;
import com.zenlevio.patient.app.MyApp;
import com.zenlevio.patient.common.BaseAct;
import com.zenlevio.patient.entity.JDataEntity;
import com.zenlevio.patient.entity.JEntity;
import com.zenlevio.patient.utils.Lg;
import com.zenlevio.patient.utils.Submit;
import com.zenlevio.patient.utils.TextUtil;
import com.zenlevio.patient.utils.http.JsonObjectPostRequest;
import com.zenlevio.patient.utils.http.RequestManager;
import com.zenlevio.patient.utils.sys.ToastUtils;

import java.util.List;

import org.json.JSONObject;

public class ComboProductOrderAct extends BaseAct implements View.OnClickListener{
	
	@ViewInject(R.id.title_liv)//左上角图片
	ImageView title_liv;
	@ViewInject(R.id.title_rtext)//右上角文字
	TextView title_rtext;
	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.wb_combodetails)
	WebView wb_combodetails;
	@ViewInject(R.id.bt_buy)
	Button bt_buy;
	@ViewInject(R.id.rl_coupon)
	RelativeLayout rl_coupon;
	@ViewInject(R.id.tv_coupon)
	TextView tv_coupon;
	@ViewInject(R.id.tv_yuan)
	TextView tv_yuan;
	/**
	 * Both stay null until the coupon screen returns. onActivityResult sets them to "" when the
	 * coupon is dropped or none is available. couponId is sent as "coupons", and both are passed
	 * on to the payment screen.
	 */
	private String couponId;
	private String couponsPar;
	/**
	 * Request code for the coupon list. The only result handled for it is COMBOPRODUCTRESULT (50).
	 */
	private static final int COMBOPRODUCTREQUEST = 5;
	public static final int COMBOPRODUCTRESULT = 50;
	private String totalAmount;
	private JDataEntity jdata;
	private String htmUrl;
	/**
	 * Set to true just before the request is queued, and set back to false in both the response
	 * listener and the error listener.
	 */
	private boolean isCommitting = false;//订单已提交, 等待服务器回复
	
	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.act_main_mainson_comboproductdetails);
		ViewUtils.inject(this);
		overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
		// Must run after ViewUtils.inject, because it loads a page into the injected
		// wb_combodetails.
		getItemInfo();
		MyApp.addActivity(this);
	}

	@Override
	public void initData() {
		title.setText("VIP服务订单");
		title_liv.setVisibility(View.VISIBLE);
		title_rtext.setVisibility(View.GONE);
		title_liv.setOnClickListener(this);
		rl_coupon.setOnClickListener(this);
		bt_buy.setOnClickListener(this);
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_buy:
			if (app.IsLogin) {
				ShowDia("确认提交订单吗？");
			}else {
				ToastUtils.showToast(mAct,"请先登录");
			}
			break;

		case R.id.title_liv:
			finish();
			break;
		
		case R.id.rl_coupon:
			if (app.IsLogin) {
				Intent intent1 = new Intent(this, MyCouponAct.class);
				intent1.putExtra("Act", "ComboProductOrderAct");
				// totalAmount comes from jdata in getItemInfo, so it is null when no combo extra
				// was passed.
				intent1.putExtra("orderMoney", totalAmount);
				intent1.putExtra("orderType", "4");
				startActivityForResult(intent1, COMBOPRODUCTREQUEST);
			}else {
				ToastUtils.showToast(mAct, "请先登录");
			}
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApp.removeActivity(this);

	}

	public void ShowDia(String titlemsg) {
		// The custom layout is set on the window only after show(), where it replaces the default
		// alert content.
		final AlertDialog dlg = new AlertDialog.Builder(mAct).create();
		dlg.show();
		Window window = dlg.getWindow();
		dlg.setCanceledOnTouchOutside(false);  
		// 设置窗口动画
		window.setWindowAnimations(R.style.dialogWindowAnim);
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setContentView(R.layout.ch_alert_dialog);
		
		Button ok = (Button) window.findViewById(R.id.btn_sure);
		Button cancel = (Button) window.findViewById(R.id.btn_cancel);
		cancel.setVisibility(View.VISIBLE);
		TextView alertmsg = (TextView) window.findViewById(R.id.alert_message);
		alertmsg.setGravity(Gravity.LEFT);
		TextView title = (TextView) window.findViewById(R.id.title);
		title.setText(titlemsg);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// While a submit is pending, extra taps on OK do nothing, and the dialog stays
				// open until the response or the error listener dismisses it.
				if (!isCommitting) {
					httpBuyCombo(dlg);
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dlg.dismiss();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

		// 可用优惠券列表
		case COMBOPRODUCTREQUEST:
			switch (resultCode) {
			case COMBOPRODUCTRESULT:
				// A null result is treated as "no coupon available", so the label changes and both
				// coupon fields are cleared.
				if (data != null) {
					String yes = data.getStringExtra("isCancel");
					// Any non-empty "isCancel" value means the user dropped the coupon.
					if (!TextUtil.isNull(yes)) {
						tv_coupon.setText("请选择优惠劵");
						tv_yuan.setVisibility(View.GONE);
						couponsPar = "";
						couponId = "";
					} else {
						couponId = data.getStringExtra("couponId");
						couponsPar = data.getStringExtra("couponsPar");
						tv_coupon.setText(couponsPar);
						tv_yuan.setVisibility(View.VISIBLE);
					}
				} else {
					tv_coupon.setText("没有可用的优惠劵");
					couponsPar = "";
					couponId = "";
					tv_yuan.setVisibility(View.GONE);
				}
				break;
			}
		}
	}
	
		/**
		 * Precondition: jdata must have been set by getItemInfo, because its id is the order key.
		 * The JSON parameters are wrapped by Submit.postSubmit together with user, and any
		 * exception while building the request is only printed.
		 */
		private void httpBuyCombo(final AlertDialog dlg) {
			String url = "https://203.0.113.10/DOnline/mobile/patient/combo/edit";
			JSONObject d_params = new JSONObject();
			try {
				d_params.put("id", jdata.getId());
				d_params.put("coupons", couponId);
				String content = Submit.postSubmit(user, d_params);
				JsonObjectPostRequest quest = new JsonObjectPostRequest(url, content, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						isCommitting = false;
						JEntity jEntity = mGsonUtils.jsonToObject(jsonObject.toString(), JEntity.class);					
						String infoCode = jEntity.getJInfo().getInfoCode();
						List<JDataEntity> jData = jEntity.getJData();
						// "100" and "107" both send the user to RegisterAct, and "205" shows a
						// not-found toast. Any other code only dismisses the dialog below.
						switch (infoCode) {
						case "888":
							Lg.d(className + "MyComboAct_httpGetComboAct", "jdata" + jdata.toString());
							// Only the first entity of the reply is used to build the payment
							// screen's extras.
							if (jData != null && jData.size() >0) {
								JDataEntity jDataEntity = jData.get(0);
								Intent intent = new Intent(ComboProductOrderAct.this, ComboPayConfirmAct.class);
								intent.putExtra("comboJdata", jDataEntity);
								Lg.d("setComboDetailInfo_id++", jDataEntity.getId() + "");
								
								intent.putExtra("couponId", couponId);
								intent.putExtra("couponsPar", couponsPar);
								intent.putExtra("createDate",jDataEntity.getCreateDate());
								intent.putExtra("startDate", jDataEntity.getStartDate());
								intent.putExtra("validityDate", jDataEntity.getValidityDate());
								intent.putExtra("payAmount", jDataEntity.getPayAmount());
								intent.putExtra("totalAmount", jDataEntity.getTotalAmount());
								intent.putExtra("orderCode",jDataEntity.getOrderCode());
								intent.putExtra("htmUrl", jDataEntity.getHtmUrl());
								// The image URL comes from the incoming jdata's htmUrl, not from
								// the reply.
								intent.putExtra("comboImgUrl", jdata.getHtmUrl());
								intent.putExtra("Act", "ComboProductOrderAct");
								startActivity(intent);
							}
							break;
						case "100":  //请先注册账号！
							ToastUtils.showToast(mAct, "请先注册账号！");
							Intent intent1 = new Intent(mAct, RegisterAct.class);
							startActivity(intent1);
							break;
						case "107":
							ToastUtils.showToast(mAct, "请先注册账号！");
							Intent intent2 = new Intent(mAct, RegisterAct.class);
							startActivity(intent2);
							break;
						case "205": 
							ToastUtils.showToast(mAct, "订单不存在！");
							break;	
						}
						// Runs after every infoCode, matched or not, so the confirm dialog always
						// closes once the server answers.
						if (dlg != null) {
							dlg.dismiss();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						isCommitting = false;
						if (dlg != null) {
							dlg.dismiss();
						}
						ToastUtils.showToast(mAct, "服务器连接异常");
					}
				});
				// Volley waits 20,000 ms, then allows one retry. With a multiplier of 1.0 the
				// timeout grows to 20,000 + 20,000 = 40,000 ms for that retry.
				quest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1.0f)); //设置超时
				isCommitting = true;
				RequestManager.getRequestQueue().add(quest);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	private void getItemInfo() {
		jdata = (JDataEntity) getIntent().getSerializableExtra("comboJdata");
		if (jdata != null) {
			totalAmount = jdata.getTotalAmount();
			htmUrl = jdata.getHtmUrl();
			// LOAD_NO_CACHE makes the WebView fetch the page from the network on every visit
			// instead of reusing a cached copy.
			wb_combodetails.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			wb_combodetails.loadUrl(htmUrl);
		}
	}
}
