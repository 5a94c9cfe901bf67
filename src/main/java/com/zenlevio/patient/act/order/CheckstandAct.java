/*
 * Shows the amount and service name of an order taken from the launching intent, and starts a
 * WeChat payment through WXPay.sendReq with a callback. The paying flag is true from a successful
 * send until the callback arrives, so repeated taps do nothing in between. A success code sets the
 * activity result and opens the order list chosen by orderList before finishing. Any other code
 * leaves the page open for another try.
 */
package com.zenlevio.patient.act.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXPay;
import com.zenlevio.patient.R;
import com.zenlevio.patient.common.BaseAct;
import com.zenlevio.patient.entity.JDataEntity;
import com.zenlevio.patient.utils.Lg;
import com.zenlevio.patient.utils.TextUtil;
import com.zenlevio.patient.utils.sys.ToastUtils;

/**
 * 收银台: 显示应付金额, 通过微信支付.
 * 读取 total(金额), data(下单返回的支付参数 JDataEntity), OrderID, orderType("1"套餐 "2"电话 "3"专家在线 "4"就诊挂号), Act(来源页面).
 * 支付成功: setResult(300, orderResult=success), 打开对应的订单列表(extra orderResult="success"), 关闭本页.
 * 未支付: 订单保持未支付, 提示后停留在本页.
 */
public class CheckstandAct extends BaseAct implements View.OnClickListener {
	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.title_liv)
	ImageView title_liv;
	@ViewInject(R.id.title_rtext)
	TextView title_rtext;
	@ViewInject(R.id.tv_checkstand_total)
	TextView tv_checkstand_total;
	@ViewInject(R.id.tv_checkstand_ordertype)
	TextView tv_checkstand_ordertype;
	@ViewInject(R.id.bt_checkstand_pay)
	Button bt_checkstand_pay;

	public static final int ORDERRESULT = 300;
	private String total;
	/**
	 * Deserialized from the "data" extra; null when absent, which pay rejects.
	 */
	private JDataEntity payData;
	private String orderId;
	private String orderType;
	private String act;
	private boolean paying;// 支付请求已发出, 等待结果

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.act_order_checkstand);
		ViewUtils.inject(this);
		overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
		Intent intent = getIntent();
		total = intent.getStringExtra("total");
		payData = (JDataEntity) intent.getSerializableExtra("data");
		orderId = intent.getStringExtra("OrderID");
		orderType = intent.getStringExtra("orderType");
		act = intent.getStringExtra("Act");
		Lg.d(className + "_initView", "orderId " + orderId + " orderType " + orderType + " Act " + act);
	}

	@Override
	public void initData() {
		title.setText("收银台");
		title_liv.setVisibility(View.VISIBLE);
		title_rtext.setVisibility(View.GONE);
		title_liv.setOnClickListener(this);
		bt_checkstand_pay.setOnClickListener(this);
		tv_checkstand_total.setText(TextUtil.isNull(total) ? "" : total);
		tv_checkstand_ordertype.setText(orderTypeName(orderType));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_liv:
				finish();
				break;
			case R.id.bt_checkstand_pay:
				pay();
				break;
			default:
				break;
		}
	}

	private void pay() {
		if (paying) {
			return;
		}
		// payData supplies the app id and orderId goes into extData, so no request is built
		// without either.
		if (payData == null || TextUtil.isNull(orderId)) {
			ToastUtils.showToast(mAct, "支付信息为空");
			return;
		}
		String appId = payData.getAppid();
		IWXAPI api = WXAPIFactory.createWXAPI(mAct, appId);
		if (!api.registerApp(appId)) {
			ToastUtils.showToast(mAct, "支付参数错误，无法发起微信支付");
			return;
		}
		PayReq req = new PayReq();
		req.appId = appId;
		// Type and id are joined by a comma: orderType "2" with orderId "A1" gives "2,A1".
		req.extData = orderType + "," + orderId;
		// The return of sendReq becomes the paying flag. False means nothing was sent, which the
		// toast below reports.
		paying = WXPay.sendReq(api, req, new WXPay.PayCallback() {
			@Override
			public void onPayResult(PayReq req, int errCode) {
				// Cleared before the finishing check so the flag is reset either way. A finishing
				// activity then skips toasts and navigation.
				paying = false;
				if (isFinishing()) {
					return;
				}
				Lg.d(className + "_onPayResult", "errCode " + errCode);
				if (errCode == WXPay.ERR_OK) {
					paySuccess();
				} else {
					ToastUtils.showToast(mAct, "支付未完成，订单未支付");
				}
			}
		});
		if (!paying) {
			ToastUtils.showToast(mAct, "无法发起微信支付");
		}
	}

	private void paySuccess() {
		ToastUtils.showToast(mAct, "支付成功");
		Intent result = new Intent();
		result.putExtra("orderResult", "success");
		// The result is set before finish so a caller waiting for a result sees code 300 with
		// orderResult.
		setResult(ORDERRESULT, result);
		Class<?> list = orderList();
		if (list != null) {
			Intent intent = new Intent(mAct, list);
			intent.putExtra("orderResult", "success");
			// 列表已在栈中则回到它(onNewIntent), 否则新建; 中间的下单/确认页一并关闭
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
		finish();
	}

	/** 按来源页面(Act), 其次按订单类型找到对应的订单列表 */
	private Class<?> orderList() {
		// The source page wins over the type: Act "TelephoneOrderConfirmAct" picks the telephone
		// list even if orderType is "1". With an unknown Act and orderType "3", the experts-online
		// list is used. When neither matches, null is returned and paySuccess only finishes.
		if (act != null) {
			switch (act) {
				case "ComboPayConfirmAct":
					return ComboOrderListAct.class;
				case "TelephoneOrderConfirmAct":
					return TelephoneOrderListAct.class;
				case "ExpertsOnlineOrderConfirmAct":
					return ExpertsOnlineOrderListAct.class;
				case "FacetofaceOrderConfirmAct":
					return FacetofaceOrderListAct.class;
				default:
					break;
			}
		}
		if (orderType != null) {
			switch (orderType) {
				case "1":
					return ComboOrderListAct.class;
				case "2":
					return TelephoneOrderListAct.class;
				case "3":
					return ExpertsOnlineOrderListAct.class;
				case "4":
					return FacetofaceOrderListAct.class;
				default:
					break;
			}
		}
		return null;
	}

	/**
	 * Null or unknown types give an empty label.
	 */
	private static String orderTypeName(String orderType) {
		if (orderType == null) {
			return "";
		}
		switch (orderType) {
			case "1":
				return "VIP服务";
			case "2":
				return "会诊专家预约";
			case "3":
				return "专科专家咨询";
			case "4":
				return "就诊挂号";
			default:
				return "";
		}
	}
}
