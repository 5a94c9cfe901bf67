/*
 * Shows a confirmation screen for paying for or cancelling a VIP service order. It is filled
 * either from separate intent extras (when launched with Act "ComboProductOrderAct") or from one
 * serialized order entity (when launched with Act "ComboOrderListAct"). initView chooses the fill
 * path, and initData wires the title back arrow and both buttons to onClick. Buy and cancel each
 * open a confirmation dialog whose OK button posts a request through the inherited Http helper. A
 * successful pay opens CheckstandAct for a result, and onActivityResult stores the returned
 * orderResult, which hides the buttons and makes back navigation reopen the order list.
 */
package com.zenlevio.patient.act.main.mainson;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zenlevio.patient.R;
import com.zenlevio.patient.act.my.LoginAct;
import com.zenlevio.patient.act.my.RegisterAct;
import com.zenlevio.patient.act.order.CheckstandAct;
import com.zenlevio.patient.act.order.ComboOrderListAct;
import com.zenlevio.patient.common.BaseAct;
import com.zenlevio.patient.entity.JDataEntity;
import com.zenlevio.patient.entity.JEntity;
import com.zenlevio.patient.utils.Lg;
import com.zenlevio.patient.utils.Submit;
import com.zenlevio.patient.utils.TextUtil;
import com.zenlevio.patient.utils.ab.AbLogUtil;
import com.zenlevio.patient.utils.ab.AbToastUtil;
import com.zenlevio.patient.utils.http.requests.HttpCallBack;
import com.zenlevio.patient.utils.sys.ToastUtils;

import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves the title back arrow and both action buttons, so every new clickable view
 * must also be added to its switch.
 */
public class ComboPayConfirmAct extends BaseAct implements View.OnClickListener {

    /** 标题 */
    @ViewInject(R.id.title)
    TextView title;
    /** 返回 */
    @ViewInject(R.id.title_liv)
    ImageView title_liv;
    /**
     * Right-hand title text; initData always hides it on this screen.
     */
    @ViewInject(R.id.title_rtext)
    TextView title_rtext;
    /** 取消Btn */
    @ViewInject(R.id.bt_cancel)
    TextView bt_cancel;
    /** 立即购买 */
    @ViewInject(R.id.bt_buy)
    TextView bt_buy;
    /** 标签 */
    private String act;
    /** 绑定的webview */
    @ViewInject(R.id.wb_combodetails)
    WebView wb_combodetails;
    /**
     * Set only on the ComboProductOrderAct path; its id is the order id used for paying and
     * deleting when mycomboJdata is null.
     */
    private JDataEntity comboJdata;
    /**
     * Page address loaded into wb_combodetails on the product-order path.
     */
    private String comboImgUrl;
    /** 一个订单类 */
    private JDataEntity mycomboJdata;
    /**
     * Coupon text; when TextUtil.isNull reports it empty, the coupon views are hidden and a "no
     * coupon used" label is shown instead.
     */
    private String couponsPar;
    /** 开始时间 */
    @ViewInject(R.id.tv_startDate)
    TextView tv_startDate;
    /** 创建时间 */
    @ViewInject(R.id.tv_createDate)
    TextView tv_createDate;
    /** 单号 */
    @ViewInject(R.id.tv_orderCode)
    TextView tv_orderCode;
    /** 实付 */
    @ViewInject(R.id.tv_reality)
    TextView tv_reality;
    /**
     * Raw amount string from the intent; only its formatted form reaches tv_reality.
     */
    private String payAmount;
    /** 有效期 */
    @ViewInject(R.id.tv_validdate)
    TextView tv_validdate;
    /**
     * Validity date string copied straight from the intent into tv_validdate.
     */
    private String validityDate;
    /**
     * Creation date string copied straight from the intent into tv_createDate.
     */
    private String createDate;
    /** 原价 */
    private String totalAmount;
    /**
     * Order number shown in tv_orderCode on the product-order path.
     */
    private String orderCode;
    /**
     * Start date string copied from the intent into tv_startDate.
     */
    private String startDate;
    private List<JDataEntity> jData;
    @ViewInject(R.id.tv_coupon)
    TextView tv_coupon;
    /** 订单id */
    private String orderId;
    /**
     * Visible only while a coupon text is present.
     */
    @ViewInject(R.id.ll_couponleft)
    LinearLayout ll_couponleft;
    /**
     * Toggled together with ll_couponleft.
     */
    @ViewInject(R.id.tv_couponyuan)
    TextView tv_couponyuan;
    /**
     * Read from the intent on the product-order path only.
     */
    private String couponId;
    private String htmUrl;
    /**
     * Request code for starting CheckstandAct; onActivityResult ignores results that carry any
     * other code.
     */
    private static final int ORDERREQUEST = 10;
    /**
     * The only result code for which onActivityResult reads the orderResult extra.
     */
    public static final int ORDERRESULT = 300;
    /**
     * Non-empty once checkout has returned a result; it hides both buttons, and both back handlers
     * then open ComboOrderListAct before finishing.
     */
    private String orderResult;
    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.act_main_mainson_combopaydetails);
        // Injection must run before any @ViewInject field is touched; the fill methods called just
        // below already write to those views.
        ViewUtils.inject(this);
        // Registers with the application's activity list; onDestroy removes it again.
        app.addActivity(this);
        /** 获取标签 */
        act = getIntent().getStringExtra("Act");
        // Any other or missing Act value fills no fields, leaving both entities null and orderId
        // unset.
        if (!TextUtil.isNull(act)&&act.equals("ComboProductOrderAct")) {
            setComboDetailInfo();
        }else if(!TextUtil.isNull(act)&&act.equals("ComboOrderListAct")){
            // On this path the entity must be present, because setComboNotPayInfo dereferences it
            // at once.
            mycomboJdata = (JDataEntity) getIntent().getSerializableExtra("mycomboJdata");
            setComboNotPayInfo(mycomboJdata);
           

        }

    }
  

    /**
     * Runs after initView has injected the views, and only attaches listeners and static title
     * text.
     */
    @Override
    public void initData() {
        title.setText("VIP服务支付");
        title_liv.setVisibility(View.VISIBLE);
        title_rtext.setVisibility(View.GONE);
        title_liv.setOnClickListener(this);
        bt_cancel.setOnClickListener(this);
        bt_buy.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.bt_cancel:
                // Cancelling needs a logged-in user; otherwise only a toast is shown and no dialog
                // opens.
                if(app.IsLogin){
                    ShowDiaCancel("确认取消订单？");
                }else{
                    ToastUtils.showToast(mAct,"请先登录");
                }
                break;
            case R.id.bt_buy:
                // orderId is resolved at click time, and mycomboJdata takes priority over
                // comboJdata; ShowDia's OK button reads this field later.
                if(mycomboJdata!=null)
                {
                    orderId = mycomboJdata.getId();
                }else if(comboJdata!=null)
                {
                    orderId = comboJdata.getId();
                }
                if(app.IsLogin){
                    ShowDia("确认支付订单吗？");
                }else{
                    ToastUtils.showToast(mAct,"请先登录");
                }
                break;
            case R.id.title_liv:
            	// 返回
            	if ("ComboOrderListAct".equals(act)|| (!TextUtil.isNull(orderResult))) {
					Intent intent = new Intent(mAct, ComboOrderListAct.class);
					startActivity(intent);
				} 
                finish();
            	break;
            default:
                
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with app.addActivity in initView.
        app.removeActivity(this);
    }
    public void ShowDiaCancel(String titlemsg) {
        final AlertDialog dlg = new AlertDialog.Builder(mAct).create();
        // show() comes before the window calls because the AlertDialog puts its own layout in
        // place when shown; setting the window content afterwards swaps in ch_alert_dialog.
        dlg.show();
        Window window = dlg.getWindow();
        // Outside touches do not close the dialog, so it closes only through its two buttons or a
        // request callback.
        dlg.setCanceledOnTouchOutside(false);
        window.setWindowAnimations(R.style.dialogWindowAnim);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setContentView(R.layout.ch_alert_dialog);
        final Button ok = (Button) window.findViewById(R.id.btn_sure);
        final Button cancel = (Button) window.findViewById(R.id.btn_cancel);
        cancel.setVisibility(View.VISIBLE);
        TextView msg = (TextView) window.findViewById(R.id.alert_message);
        msg.setGravity(Gravity.LEFT);
        TextView title = (TextView) window.findViewById(R.id.title);
        title.setText(titlemsg);

        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is handed to the request so that its success callback can dismiss it.
                httpDeleteOrder(dlg);

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
    }
    /**
     * 创建一个AlertDialog
     */
    public void ShowDia(String titlemsg) {
        // Builds the same dialog layout as ShowDiaCancel, but its OK button starts payment instead
        // of deletion.
        final AlertDialog dlg = new AlertDialog.Builder(mAct).create();
        dlg.show();
        Window window = dlg.getWindow();
        dlg.setCanceledOnTouchOutside(false);
        window.setWindowAnimations(R.style.dialogWindowAnim);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setContentView(R.layout.ch_alert_dialog);
        final Button ok = (Button) window.findViewById(R.id.btn_sure);
        final Button cancel = (Button) window.findViewById(R.id.btn_cancel);
        cancel.setVisibility(View.VISIBLE);
        TextView msg = (TextView) window.findViewById(R.id.alert_message);
        msg.setGravity(Gravity.LEFT);
        TextView title = (TextView) window.findViewById(R.id.title);
        title.setText(titlemsg);

        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Uses the orderId field as set in onClick just before this dialog opened.
                httpInitPay(orderId,dlg);

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back key follows the same rule as the title arrow; other keys go straight to default
            // handling.
            case KeyEvent.KEYCODE_BACK:
            	// 返回
                if ("ComboOrderListAct".equals(act)
                        || !TextUtil.isNull(orderResult)) {
                    Intent intent = new Intent(mAct, ComboOrderListAct.class);
                    startActivity(intent);
                }
                finish();

                break;
        }
        // Reached for every key, including back after finish().
        return super.onKeyDown(keyCode, event);
    }

    /**
     * @desc 调用支付接口
     * @param dlg
     */
    private void httpInitPay(final String orderId, final AlertDialog dlg) {
        String url = "https://203.0.113.10/DOnline/mobile/common/order/pay";
        Lg.i(mAct + "-e--url", url);
        JSONObject d_params = new JSONObject();
        try {
            d_params.put("orderId", orderId);
            Lg.d("setComboDetailInfo_id++", "" + orderId);
            // orderType and payType are sent as the fixed value "1"; the same orderType is used by
            // the delete request and passed to CheckstandAct.
            d_params.put("orderType", "1");
            d_params.put("payType", "1");
            // The request body is built from the inherited user and these parameters.
            String content = Submit.postSubmit1(user, d_params);
            Lg.i(className + "---e---", content);
            Http(url, content, dialogMsg, new HttpCallBack() {

                @Override
                public void success(JSONObject jsonObject) {
                    AbLogUtil.i("ShowOrder_pay", jsonObject.toString());
                    JEntity jEntity = mGsonUtils.jsonToObject(
                            jsonObject.toString(), com.zenlevio.patient.entity.JEntity.class);
                    // The branch is chosen by infoCode; codes not listed below do nothing beyond
                    // closing the dialogs.
                    String infoCode = jEntity.getJInfo().getInfoCode();
                    List<JDataEntity> jData = jEntity.getJData();
                    // The progress dialog closes before any branch runs, so a branch that starts
                    // another screen leaves nothing spinning.
                    dialogUtil.dismissDialog();
                    // The already formatted amount shown on screen is forwarded, for example
                    // "12.5" rather than "12.50".
                    String total = tv_reality.getText().toString().trim();
                    switch (infoCode) {
                        case "888":
                            // The first data entry is passed to CheckstandAct as payment data; a
                            // success with empty data opens nothing.
                            if(jData!=null&&jData.size()>0)
                            {
                                JDataEntity jDataEntity = jData.get(0);
                                Intent intent = new Intent(mAct,CheckstandAct.class);
                                intent.putExtra("total",total);
                                intent.putExtra("data",jDataEntity);
                                intent.putExtra("OrderID",orderId);
                                intent.putExtra("orderType", "1");
                                Lg.d("httpInitPay_getAppid",""+jDataEntity.getAppid());
                                intent.putExtra("Act","ComboPayConfirmAct");
                                startActivityForResult(intent, ORDERREQUEST);
                            }
                            break;
                        case "205":
                            ToastUtils.showToast(mAct,"订单或支付类型为空");
                            break;

                        case "426":
                            AbToastUtil.showToast(mAct,"支付失败");
                            break;
                        case "416":
                            AbLogUtil.i(mAct,"订单主键为空");
                            break;
                        case "427":
                            AbLogUtil.i(mAct,"ip为空");
                            break;
                        case "108":
                            AbLogUtil.i(mAct, "账号密码错误，请重新登录");
                            // Login state and stored preferences are cleared before LoginAct
                            // opens; this screen stays on the back stack.
                            app.IsLogin = false;
                            preferences.clear();
                            Intent intent = new Intent(mAct, LoginAct.class);
                            startActivity(intent);
                            break;
                        case "407":
                            AbToastUtil.showToast(mAct,"账号或者密码为空,请先注册账号");
                            // Reuses the intent variable declared in case "108", since all cases
                            // share one switch scope.
                            intent = new Intent(mAct, RegisterAct.class);
                            startActivity(intent);
                            break;
                        case "422":
                            AbToastUtil.showToast(mAct,"没有此订单");
                            break;
                    }

                    // Runs after every infoCode, so the confirmation dialog closes on any
                    // successful response.
                    if (dlg != null) {

                        dlg.dismiss();
                    }
                }

                @Override
                public void failed(String result) {

                }
            }, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * @desc 调用删除订单接口
     * @param dlg
     */
    private void httpDeleteOrder(final AlertDialog dlg) {
        String url = "https://203.0.113.10/DOnline/mobile/common/order/del";
        Lg.i(mAct + "-e--url", url);
        JSONObject d_params = new JSONObject();
        try {
            d_params.put("orderType", "1");
            // Here comboJdata is preferred over mycomboJdata, the opposite order from onClick; if
            // both are null, no id is sent.
            if(comboJdata!=null)
            {
                d_params.put("id", comboJdata.getId());
            }else if(mycomboJdata!=null){
                d_params.put("id", mycomboJdata.getId());
            }
            String content = Submit.postSubmit1(user, d_params);
            Lg.i(className + "---e---", content);
            Http(url, content, dialogMsg, new HttpCallBack() {

                @Override
                public void success(JSONObject jsonObject) {
                    JEntity jEntity = mGsonUtils.jsonToObject(
                            jsonObject.toString(), JEntity.class);
                    String infoCode = jEntity.getJInfo().getInfoCode();
                    List<JDataEntity> jData = jEntity.getJData();
                    dialogUtil.dismissDialog();
                    switch (infoCode) {
                        // Success toasts, opens the order list and finishes this screen whether or
                        // not data came back.
                        case "888":
                            if(jData!=null&&jData.size()>0)
                            {
                                
                            }
                            ToastUtils.showToast(mAct,"订单已取消");
                            Intent intent = new Intent(mAct,ComboOrderListAct.class);
                            startActivity(intent);
                            finish();
                            break;
                        case "205":
                            ToastUtils.showToast(mAct,"此订单不存在");
                            break;

                        case "108":
                            AbLogUtil.i(mAct, "账号密码错误，请重新登录");
                            app.IsLogin = false;
                            preferences.clear();
                            // Same logout handling as in httpInitPay's code "108".
                            intent = new Intent(mAct, LoginAct.class);
                            startActivity(intent);
                            break;
                    }

                    // The confirmation dialog closes after any code, including after finish() in
                    // the success branch.
                    if (dlg != null) {

                        dlg.dismiss();
                    }
                }

                @Override
                public void failed(String result) {

                }
            }, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * @desc 设置支付界面的数据
     */
    private void setComboDetailInfo() {
        // The product-order path requires this extra; getId is called on it immediately.
        comboJdata = (JDataEntity) getIntent().getSerializableExtra(
                "comboJdata");
        Lg.d("setComboDetailInfo_id++", "" +comboJdata.getId());
        couponId = getIntent().getStringExtra("couponId");
        orderCode = getIntent().getStringExtra("orderCode");
        tv_orderCode.setText(orderCode);
        createDate = getIntent().getStringExtra("createDate");
        tv_createDate.setText(createDate);
        startDate = getIntent().getStringExtra("startDate");
        tv_startDate.setText(startDate);
        validityDate = getIntent().getStringExtra("validityDate");
        tv_validdate.setText(validityDate);
        totalAmount = getIntent().getStringExtra("totalAmount");
        payAmount = getIntent().getStringExtra("payAmount");
        String payAmountString="";
        try {
            // Formats to at most two decimals without trailing zeros, for example "12.50" →
            // "12.5", "30" → "30" and "9.999" → "10"; a non-numeric string is caught and leaves
            // tv_reality blank.
            double pay = Double.parseDouble(payAmount);
            DecimalFormat df = new DecimalFormat("#.##");
            payAmountString=df.format(pay);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        tv_reality.setText(payAmountString);
        comboImgUrl = getIntent().getStringExtra("comboImgUrl");
        Lg.d("comboImgUrl+",""+comboImgUrl);
        WebSettings settings = wb_combodetails.getSettings();
        // 设置缓存机制
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 加载相应的链接
        wb_combodetails.loadUrl(comboImgUrl);
        //优惠劵
        couponsPar = getIntent().getStringExtra("couponsPar");
        // Coupon text shows both coupon views; empty or null text hides them and shows the "no
        // coupon used" label.
        if (!TextUtil.isNull(couponsPar)) {
            tv_coupon.setText(couponsPar);
            ll_couponleft.setVisibility(View.VISIBLE);
            tv_couponyuan.setVisibility(View.VISIBLE);

        } else {
            tv_coupon.setText("未使用优惠劵");
            ll_couponleft.setVisibility(View.GONE);
            tv_couponyuan.setVisibility(View.GONE);
        }

    }

    /**
     * @desc ComboOrderListAct点击未支付订单进来的界面
     * @param mycomboJdata
     */
    private void setComboNotPayInfo(JDataEntity mycomboJdata) {
        if ("4".equals(mycomboJdata.getOrderStatus())) { // 已取消: nothing to pay or cancel
            bt_cancel.setVisibility(View.GONE);
            bt_buy.setVisibility(View.GONE);
        }
        // Fields are filled even for a cancelled order, which only loses its buttons.
        tv_createDate.setText(mycomboJdata.getCreateDate());
        couponsPar = mycomboJdata.getCouponsPar();
        if (!TextUtil.isNull(couponsPar)) {
            tv_coupon.setText(couponsPar);
            ll_couponleft.setVisibility(View.VISIBLE);
            tv_couponyuan.setVisibility(View.VISIBLE);

        } else {
            tv_coupon.setText("未使用优惠劵");
            ll_couponleft.setVisibility(View.GONE);
            tv_couponyuan.setVisibility(View.GONE);
        }
        // Formatted the same way as payAmount in setComboDetailInfo, for example "20.00" → "20".
        String realPayMoney = mycomboJdata.getRealPayMoney();
        String payAmountString="";
        try {
            double pay = Double.parseDouble(realPayMoney);
            DecimalFormat df = new DecimalFormat("#.##");
            payAmountString=df.format(pay);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        tv_reality.setText(payAmountString);
        tv_startDate.setText(mycomboJdata.getStartDate());
        tv_validdate.setText(mycomboJdata.getValidityDate());
        tv_orderCode.setText(mycomboJdata.getOrderCode());
        // This local shadows the htmUrl field, which stays unset.
        String htmUrl = mycomboJdata.getHtmUrl();
        wb_combodetails.loadUrl(htmUrl);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result from the CheckstandAct launch is handled, and only with result code
        // ORDERRESULT.
        if (requestCode == ORDERREQUEST) {
            switch (resultCode) {
                case ORDERRESULT:

                    if (data != null) {
                        orderResult = data.getStringExtra("orderResult");
                        // Once checkout reports a result, both buttons are hidden so this order
                        // cannot be paid or cancelled again here.
                        if (!TextUtil.isNull(orderResult)) {
                            bt_cancel.setVisibility(View.GONE);
                            bt_buy.setVisibility(View.GONE);

                        }
                    }

                    break;

                default:
                    break;
            }
        }
    }
}
