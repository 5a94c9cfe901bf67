/*
 * Shows a specialist online consultation order so it can be paid or cancelled. When the intent
 * carries an orderId, initView posts a detail request, and the first record returned fills the
 * patient, schedule, price and attachment views through setNotPayInfo. That record's payment and
 * order status also decide which buttons and which status label appear. Confirming payment posts a
 * pay request and, on the 888 reply, hands the shown amount and the first returned record to the
 * checkout screen; confirming cancellation posts a delete request and returns to the order list.
 * Back navigation, by title icon or back key, reopens the order list when the caller tag names the
 * list or orderResult is set.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zenlevio.patient.R;
import com.zenlevio.patient.act.my.LoginAct;
import com.zenlevio.patient.act.my.RegisterAct;
import com.zenlevio.patient.act.order.CheckstandAct;
import com.zenlevio.patient.act.order.ExpertsOnlineOrderListAct;
import com.zenlevio.patient.adapter.ExpertsOnlineOrderConfirmAdpter;
import com.zenlevio.patient.adapter.ExpertsOrderConfirmAdpter;
import com.zenlevio.patient.adapter.ProOrderDetailsGrideAdp;
import com.zenlevio.patient.app.MyApp;
import com.zenlevio.patient.common.BaseAct;
import com.zenlevio.patient.entity.JDataEntity;
import com.zenlevio.patient.entity.JEntity;
import com.zenlevio.patient.ui.Picture.ShowGalleryAct;
import com.zenlevio.patient.utils.Lg;
import com.zenlevio.patient.utils.Submit;
import com.zenlevio.patient.utils.TextUtil;
import com.zenlevio.patient.utils.ab.AbLogUtil;
import com.zenlevio.patient.utils.ab.AbToastUtil;
import com.zenlevio.patient.utils.http.JsonObjectPostRequest;
import com.zenlevio.patient.utils.http.RequestManager;
import com.zenlevio.patient.utils.http.requests.HttpCallBack;
import com.zenlevio.patient.utils.sys.Arith;
import com.zenlevio.patient.utils.sys.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//专家咨询结算页面
public class ExpertsOnlineOrderConfirmAct extends BaseAct implements View.OnClickListener {

    /**
     * Views bound by ViewUtils.inject in initView; they stay null until that call has run.
     */
    @ViewInject(R.id.title)
    TextView title;
    @ViewInject(R.id.title_liv)
    ImageView title_liv;
    @ViewInject(R.id.title_rtext)
    TextView title_rtext;
    @ViewInject(R.id.gv_accessory)
    GridView gv_accessory;
    @ViewInject(R.id.bt_commit)
    Button bt_commit;
    @ViewInject(R.id.tv_name)
    TextView tv_name;
    @ViewInject(R.id.tv_sex)
    TextView tv_sex;
    @ViewInject(R.id.tv_age)
    TextView tv_age;
    @ViewInject(R.id.tv_idcard)
    TextView tv_idcard;
    @ViewInject(R.id.tv_phonenum)
    TextView tv_phonenum;
    @ViewInject(R.id.tv_memo)
    TextView tv_memo;
    @ViewInject(R.id.tv_diseasename)
    TextView tv_diseasename;
    @ViewInject(R.id.tv_subscribetime)
    TextView tv_subscribetime;
    @ViewInject(R.id.tv_subscribecount)
    TextView tv_subscribecount;
    @ViewInject(R.id.tv_ordertotal)
    TextView tv_ordertotal;
    @ViewInject(R.id.tv_ordercode)
    TextView tv_ordercode;
    @ViewInject(R.id.tv_coupon)
    TextView tv_coupon;
    @ViewInject(R.id.tv_payMoney)
    TextView tv_payMoney;
    @ViewInject(R.id.tv_accessorytext)
    TextView tv_accessorytext;
    @ViewInject(R.id.bt_cancel)
    Button bt_cancel;
    @ViewInject(R.id.tv_doctorname)
    TextView tv_doctorname;
    @ViewInject(R.id.tv_couponyuan)
    TextView tv_couponyuan;
    @ViewInject(R.id.ll_orderStatus)
    LinearLayout ll_orderStatus;
    @ViewInject(R.id.tv_orderStatus)
    TextView tv_orderStatus;
    @ViewInject(R.id.ll_couponleft)
    LinearLayout ll_couponleft;


    private List<byte[]> listByte;
    private String time;
    private static final int ORDERREQUEST = 10;
    public static final int ORDERRESULT = 300;

    /**
     * Caller tag read from the Act extra; the value ExpertsOnlineOrderListAct makes back
     * navigation reopen the order list before finishing.
     */
    private String act;
    /**
     * Order key from the intent; it drives the detail request, and the pay dialog sends nothing
     * while it is empty.
     */
    private String orderId;
    private JDataEntity patientInfoData;
    /**
     * Attachment images shown in the grid and sent whole to the gallery on tap; reassigned when
     * order details arrive, so the gallery then receives the loaded list.
     */
    private List<JDataEntity.Images> projectAttachmentList;
    private ProOrderDetailsGrideAdp proOrderDetailsGrideAdp;
    private String orderCode;
    private String subscribetime;
    private String couponsFees;
    private String doctorName;
    private String diseasename;
    private String couponId;
    private String patientId;
    private String coupon;
    private String memo;
    public ExpertsOnlineOrderConfirmAdpter expertsOnlineOrderConfirmAdpter;
    public ExpertsOrderConfirmAdpter expertsOrderAdpter;
    /**
     * Read only by back navigation; when non-empty, the order list is reopened whatever the caller
     * tag says.
     */
    private String orderResult;
    private List<JDataEntity> jData;
    private JDataEntity jDataEntity;
    private String payMoney;
    private String subscribecount;
    private String patientname, phonenum, idcard, age;
    private String faceToFees;
    private double couponsMeony;
    private double orderAmount;

    @Override
    public void initView(Bundle savedInstanceState) {
        // Layout and injection come first so every view field is bound before the adapter is
        // attached or any view is touched.
        setContentView(R.layout.act_mian_mianson_expertsonlineorderconfirm);
        ViewUtils.inject(this);
        // Registers this screen with the app-level activity list; onDestroy removes it, so the two
        // calls must stay paired.
        app.addActivity(this);
        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
        // The grid starts on an empty list and is filled later through replaceAll, from either the
        // detail response or intent data.
        projectAttachmentList = new ArrayList<JDataEntity.Images>();
        proOrderDetailsGrideAdp = new ProOrderDetailsGrideAdp(mAct, projectAttachmentList);
        gv_accessory.setAdapter(proOrderDetailsGrideAdp);
        act = getIntent().getStringExtra("Act");
        orderId = getIntent().getStringExtra("orderId"); //订单Id
        Lg.d("ExpertsOnlineOrderConfirmAct_orderId", orderId + "");

        //有订单Id时调用接口获取订单详情
        if (!TextUtil.isNull(orderId)) {
            httpGetOrderDetails(orderId);
        }

    }

    @Override
    public void initData() {
        // Sets a specialist consultation payment caption and shows only the left icon; the
        // listeners below depend on the views injected in initView.
        title.setText("专科专家咨询支付");
        title_liv.setVisibility(View.VISIBLE);
        title_rtext.setVisibility(View.GONE);

        title_liv.setOnClickListener(this);
        bt_commit.setOnClickListener(this);
        bt_cancel.setOnClickListener(this);
        gv_accessory.setOnItemClickListener(new AccessoryItemClickListener());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Payment is offered only when the app's login flag is set; otherwise a please-log-in
            // toast appears and no request is built.
            case R.id.bt_commit:  //点击确定支付
                if (app.IsLogin) {
                    ShowDia("确认支付吗？");
                } else {
                    ToastUtils.showToast(mAct, "请先登录");
                }

                break;
            // Cancelling follows the same login check before its confirmation dialog opens.
            case R.id.bt_cancel:   //点击取消订单
                if (app.IsLogin) {
                    ShowDiaCancel("确认取消订单？");
                } else {
                    ToastUtils.showToast(mAct, "请先登录");
                }

                break;
            case R.id.title_liv:

                // Same rule as the back key: reopen the order list when the caller was the list or
                // orderResult is set, then finish this screen in every case.
                if ("ExpertsOnlineOrderListAct".equals(act) || !TextUtil.isNull(orderResult)) {
                    Intent intent = new Intent(mAct, ExpertsOnlineOrderListAct.class);
                    startActivity(intent);
                }
                finish();
                break;

        }
    }

    //支付确定提示框
    public void ShowDia(String titlemsg) {
        //展示选择框
        final AlertDialog dlg = new AlertDialog.Builder(mAct).create();
        dlg.show();
        Window window = dlg.getWindow();
        dlg.setCanceledOnTouchOutside(false);
        window.setWindowAnimations(R.style.dialogWindowAnim); // 添加动画
        // Clearing this flag lets the dialog window take input-method focus.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setContentView(R.layout.ch_alert_dialog);
        Button ok = (Button) window.findViewById(R.id.btn_sure);
        Button cancel = (Button) window.findViewById(R.id.btn_cancel);
        cancel.setVisibility(View.VISIBLE);
        TextView textView = (TextView) window.findViewById(R.id.alert_message);
        textView.setGravity(Gravity.LEFT);

        TextView title = (TextView) window.findViewById(R.id.title);
        title.setText(titlemsg);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty orderId the tap does nothing and the dialog stays open; otherwise
                // the dialog is closed only inside the pay success handler.
                if (!TextUtil.isNull(orderId)) {
                    httpInitPay(orderId, dlg);
                }

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss(); // 关闭dialog
            }
        });
    }

    //取消订单提示
    public void ShowDiaCancel(String titlemsg) {
        //展示选择框
        final AlertDialog dlg = new AlertDialog.Builder(mAct).create();
        dlg.show();
        Window window = dlg.getWindow();
        dlg.setCanceledOnTouchOutside(false);
        window.setWindowAnimations(R.style.dialogWindowAnim); // 添加动画
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setContentView(R.layout.ch_alert_dialog);
        Button ok = (Button) window.findViewById(R.id.btn_sure);
        Button cancel = (Button) window.findViewById(R.id.btn_cancel);
        cancel.setVisibility(View.VISIBLE);
        TextView textView = (TextView) window.findViewById(R.id.alert_message);
        textView.setGravity(Gravity.LEFT);

        TextView title = (TextView) window.findViewById(R.id.title);
        title.setText(titlemsg);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                httpDeleteOrder(dlg);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss(); // 关闭dialog
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key follows the title-icon rule; the base class still receives the event
        // afterwards.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: //返回键
                if ("ExpertsOnlineOrderListAct".equals(act) || !TextUtil.isNull(orderResult)) {
                    Intent intent = new Intent(mAct, ExpertsOnlineOrderListAct.class);
                    startActivity(intent);
                }
                finish();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void httpDeleteOrder(final AlertDialog dlg) {
        String url = "https://203.0.113.1/DOnline/mobile/common/order/del";

        Lg.i(mAct + "-e--url", url);
        JSONObject d_params = new JSONObject();
        try {
            // Order type 3 matches the pay request; the id is added only when an orderId is
            // present.
            d_params.put("orderType", "3");    //订单类型
            if(!TextUtil.isNull(orderId)){
                d_params.put("id", orderId);
            }

            String content = Submit.postSubmit(user, d_params);
            Lg.i(className + "---e---", content);
            Http(url, content, dialogMsg, new HttpCallBack() {
                @Override
                public void success(JSONObject result) {
                    JEntity jEntity = mGsonUtils.jsonToObject(result.toString(), JEntity.class);
                    String infoCode = jEntity.getJInfo().getInfoCode();
                    List<JDataEntity> jData = jEntity.getJData();
                    // The loading dialog is closed before branching on infoCode, and the confirm
                    // dialog after the switch, whichever code came back.
                    dialogUtil.dismissDialog();

                    switch (infoCode) {
                        // Code 888 shows an order-cancelled toast, opens the order list and
                        // finishes this screen.
                        case "888":
                            if (null != jData && jData.size() > 0) {
                            }
                            ToastUtils.showToast(mAct, "订单已取消");
                            Intent intent = new Intent(mAct, ExpertsOnlineOrderListAct.class);
                            startActivity(intent);
                            finish();
                            break;
                        // Code 108 logs the user out locally: the login flag is cleared, stored
                        // preferences are wiped and the login screen opens, while this screen
                        // stays open.
                        case "108": // 如果返回账号密码错误, 重新登录
                            AbLogUtil.i(mAct, "账号密码错误，请重新登录");
                            app.IsLogin = false;
                            preferences.clear();
                            Intent intent1 = new Intent(mAct, LoginAct.class);
                            startActivity(intent1);
                            break;

                        case "205": //订单不存在
                            ToastUtils.showToast(mAct, "此订单不存在");
                            break;

                        default:
                            break;
                    }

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
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addActivity in initView so the app-level list does not keep a destroyed
        // screen.
        app.removeActivity(this);
    }

    /**
     * The orderId parameter shadows the field; the pay dialog passes the field's value here.
     */
    private void httpInitPay(String orderId, final AlertDialog dlg) {
        String url = "https://203.0.113.1/DOnline/mobile/common/order/pay";

        Lg.i(mAct + "-e--url", url);
        JSONObject d_params = new JSONObject();
        try {
            // Pay request body: order key, order type 3 and payType 1, serialized with postSubmit1
            // instead of the postSubmit used by the delete and detail calls.
            d_params.put("orderId", orderId);
            d_params.put("orderType", "3");    //订单类型
            d_params.put("payType", "1");    //支付类型

            String content = Submit.postSubmit1(user, d_params);
            Lg.i(className + "---e---", content);
            Http(url, content, dialogMsg, new HttpCallBack() {
                @Override
                public void success(JSONObject result) {
                    AbLogUtil.i("ShowOrder_pay", result.toString());
                    JEntity jEntity = mGsonUtils.jsonToObject(result.toString(), JEntity.class);
                    String infoCode = jEntity.getJInfo().getInfoCode();
                    List<JDataEntity> jData = jEntity.getJData();
                    dialogUtil.dismissDialog();
                    // The total passed on is whatever the pay-amount label shows at that moment,
                    // e.g. 80.0 after a 20 coupon was subtracted from 100, so it reflects the last
                    // rendering rather than a value from this response.
                    String total = tv_payMoney.getText().toString().trim();
                    switch (infoCode) {
                        case "888":
                            // Checkout opens only when the reply carries data; its first record
                            // travels with the total, order key, order type 3 and this screen's
                            // tag.
                            if (null != jData && jData.size() > 0) {
                                JDataEntity jDataEntity = jData.get(0);
                                Intent intent = new Intent(mAct, CheckstandAct.class);
                                intent.putExtra("total", total);
                                intent.putExtra("data", jDataEntity);
                                intent.putExtra("OrderID", orderId);
                                intent.putExtra("orderType", "3");    //订单类型
                                Lg.d("httpInitPay_getAppid", jDataEntity.getAppid() + "");
                                intent.putExtra("Act", "ExpertsOnlineOrderConfirmAct");
                                startActivity(intent);

                            }
                            break;
                        // Code 407 toasts and opens registration; the other listed codes only
                        // toast or log, and 428 falls into the default no-op.
                        case "407":
                            AbToastUtil.showToast(mAct, "账号或者密码为空,请先注册账号");
                            Intent intent2 = new Intent(mAct, RegisterAct.class);
                            startActivity(intent2);
                            break;

                        case "416":
                            AbLogUtil.i(mAct, "订单主键为空");
                            break;

                        case "422":
                            AbToastUtil.showToast(mAct, "没有此订单");
                            break;

                        case "426":
                            AbToastUtil.showToast(mAct, "支付失败");
                            break;

                        case "427":
                            AbLogUtil.i(mAct, "ip为空");
                            break;

                        case "108": // 如果返回账号密码错误, 重新登录
                            AbLogUtil.i(mAct, "账号密码错误，请重新登录");
                            app.IsLogin = false;
                            preferences.clear();
                            Intent intent1 = new Intent(mAct, LoginAct.class);
                            startActivity(intent1);
                            break;

                        case "205":
                            ToastUtils.showToast(mAct, "订单或支付类型为空");
                            break;

                        case "428":
                        default:
                            break;
                    }

                    // The confirm dialog closes after any handled code, including those that
                    // opened another screen.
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
     * Looks up the tapped item in the grid's adapter, so every item there must be a
     * JDataEntity.Images, then opens its URL in the gallery.
     */
    private class AccessoryItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            JDataEntity.Images image = (JDataEntity.Images) parent.getAdapter().getItem(position);
            showImageView(image.getImgUrl(), position);
        }
    }

    //获取传入的详情数据
    private void setOrderInfo() {
        // Fills the screen from intent extras instead of the detail response, reading price and
        // coupon as strings and computing the pay amount locally.
        patientInfoData = (JDataEntity) getIntent().getSerializableExtra("patientInfoData");
        projectAttachmentList = (List<JDataEntity.Images>) getIntent().getSerializableExtra("projectAttachmentList");
        orderCode = getIntent().getStringExtra("orderCode");
        subscribetime = getIntent().getStringExtra("subscribetime"); //预约时间刨除上下午
        couponsFees = getIntent().getStringExtra("couponsFees"); //订单价格
        doctorName = getIntent().getStringExtra("doctorName");  //专家名称
        diseasename = getIntent().getStringExtra("diseasename"); //疾病名称
        couponId = getIntent().getStringExtra("couponId");  //优惠券Id
        patientId = getIntent().getStringExtra("patientId");
        coupon = getIntent().getStringExtra("coupon");  //优惠券金额
        memo = getIntent().getStringExtra("memo");
        time = getIntent().getStringExtra("time");

        // Only forenoon and afternoon change the time label, appending a morning or afternoon
        // suffix; any other value leaves it as it was.
        if (time.equals("forenoon")) {
            tv_subscribetime.setText(subscribetime + "  " + "上午");
        } else if (time.equals("afternoon")) {
            tv_subscribetime.setText(subscribetime + "  " + "下午");
        }

        tv_doctorname.setText(doctorName);
        tv_ordercode.setText(orderCode);
        tv_diseasename.setText(diseasename);
        tv_ordertotal.setText(couponsFees);

        // With a coupon, the pay amount is fee minus coupon, e.g. couponsFees 100 and coupon 20
        // give the text 80.0; both strings must parse as numbers or parseDouble throws.
        if (!TextUtil.isNull(coupon)) {
            tv_coupon.setText(coupon);
            tv_payMoney.setText(Double.parseDouble(couponsFees) - Double.parseDouble(coupon) + "");
            ll_couponleft.setVisibility(View.VISIBLE);
            tv_couponyuan.setVisibility(View.VISIBLE);
        } else {
            tv_coupon.setText("未使用优惠劵");
            // Subtracting 0 makes the result a double, so a fee of 100 shows as 100.0, the same
            // format as the coupon branch.
            tv_payMoney.setText(Double.parseDouble(couponsFees) - 0 + "");
            ll_couponleft.setVisibility(View.GONE);
            tv_couponyuan.setVisibility(View.GONE);
        }
        tv_memo.setText(memo);

        tv_name.setText(patientInfoData.getPatientName());
        if (patientInfoData != null) {
            // Sex code 0 shows female and 1 male; other codes leave the label unchanged, and a
            // missing code clears it.
            if (null != patientInfoData.getSex()) {
                if (patientInfoData.getSex().equals("0")) {
                    tv_sex.setText("女");
                } else if (patientInfoData.getSex().equals("1")) {
                    tv_sex.setText("男");
                }
            } else {
                tv_sex.setText("");
            }

            if (null != patientInfoData.getAge()) {
                tv_age.setText(patientInfoData.getAge());
            } else {
                tv_age.setText("");
            }
            tv_phonenum.setText(patientInfoData.getMobile());
            tv_idcard.setText(patientInfoData.getCardId());
        }

        // Only a non-empty list replaces the grid contents; otherwise the grid keeps what it had.
        if (projectAttachmentList != null && projectAttachmentList.size() > 0) {
            proOrderDetailsGrideAdp.replaceAll(projectAttachmentList);
        }
    }

    //订单详情接口
    private void httpGetOrderDetails(String orderId) {
        // Fetches order details; unlike the pay and delete calls, it builds the Volley request
        // itself and queues it on the shared RequestManager queue, with no loading dialog
        // involved.
        String url = "https://203.0.113.1/DOnline/mobile/patient/consulting/order/expert/view";
        JSONObject d_params = new JSONObject();
        try {
            // This request sends order type 2, while pay and delete send 3.
            d_params.put("orderType", "2");//订单类型
            d_params.put("id", orderId);

            String content = Submit.postSubmit(user, d_params);
            JsonObjectPostRequest request = new JsonObjectPostRequest(url, content,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            JEntity jEntity = mGsonUtils.jsonToObject(jsonObject.toString(), JEntity.class);
                            JEntity.JInfoEntity jInfo = jEntity.getJInfo();
                            Lg.d(className + "ExpertsOnlineOrderConfirmAct_httpGetOrderDetails_infocode", jInfo.getInfoCode() + "");

                            // Only code 888 updates the screen; other codes and network errors
                            // leave the views as they were.
                            if (jInfo.getInfoCode().equals("888")) {

                                jData = jEntity.getJData();
                                if (null != jData && jData.size() > 0) {
                                    // The first record drives the screen: setNotPayInfo fills the
                                    // text and buttons, then its images replace the grid list and
                                    // the field, and the no-attachment text appears when there are
                                    // none.
                                    for (int j = 0; j < jData.size(); j++) {
                                        Lg.d(className + "ExpertsOnlineOrderConfirmAct_httpGetOrderDetails++", jData.get(j).toString() + "");
                                        jDataEntity = jData.get(0);
                                        if (jDataEntity != null) {
                                            setNotPayInfo(jDataEntity);
                                            projectAttachmentList = jDataEntity.getImages();
                                            if (projectAttachmentList != null && projectAttachmentList.size() > 0) {
                                                proOrderDetailsGrideAdp.replaceAll(projectAttachmentList);
                                                tv_accessorytext.setVisibility(View.GONE);
                                            } else {
                                                tv_accessorytext.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }
                                }

                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                }
            });
            // Volley policy of 20000 ms initial timeout, one retry and backoff multiplier 1.0, so
            // the retry waits the same 20 seconds.
            request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
            RequestManager.getRequestQueue().add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //专家咨询未支付订单设置页面信息
    private void setNotPayInfo(JDataEntity jDataEntity) {
        // The consulting time is matched on its clock part: a value containing 10:00:00 has it
        // removed and gains a morning suffix, and 15:00:00 gains an afternoon suffix; any other
        // time leaves the label unchanged.
        if (jDataEntity.getConsultingTime().contains("10:00:00")) {
            String subscribetime = jDataEntity.getConsultingTime().replace("10:00:00", "");
            tv_subscribetime.setText(subscribetime + "上午");
        } else if (jDataEntity.getConsultingTime().contains("15:00:00")) {
            String subscribetime = jDataEntity.getConsultingTime().replace("15:00:00", "");
            tv_subscribetime.setText(subscribetime + "下午");
        }

        Lg.d("setNotPayInfo_getOrderStatus++", jDataEntity.getOrderStatus() + "");
        // Unpaid: order status 4 shows the cancelled label and hides both buttons; any other
        // status shows pay and cancel and hides the status row.
        if (jDataEntity.getPayStatus().equals("1")) { //未支付
            if (jDataEntity.getOrderStatus().equals("4")) {
                ll_orderStatus.setVisibility(View.VISIBLE);
                tv_orderStatus.setText("已取消");
                bt_cancel.setVisibility(View.GONE);
                bt_commit.setVisibility(View.GONE);
            } else {
                bt_cancel.setVisibility(View.VISIBLE);
                bt_commit.setVisibility(View.VISIBLE);
                ll_orderStatus.setVisibility(View.GONE);
            }

        } else if (jDataEntity.getPayStatus().equals("2")) { //已支付
            // Paid: both buttons hidden and the status row shown, labelled pending for 1, awaiting
            // review for 3 and completed for 5; other codes leave the label text as it was, and
            // payStatus values other than 1 or 2 change no buttons.
            bt_cancel.setVisibility(View.GONE);
            bt_commit.setVisibility(View.GONE);
            ll_orderStatus.setVisibility(View.VISIBLE);
            if (jDataEntity.getOrderStatus().equals("1")) {
                tv_orderStatus.setText("待处理");
            } else if (jDataEntity.getOrderStatus().equals("3")) {
                tv_orderStatus.setText("待评价");
            } else if (jDataEntity.getOrderStatus().equals("5")) {
                tv_orderStatus.setText("已完成");
            }

        }

        tv_ordertotal.setText(jDataEntity.getOrderAmount());
        tv_diseasename.setText(jDataEntity.getConsultingTitle());
        tv_doctorname.setText(jDataEntity.getDoctorName());
        tv_ordercode.setText(jDataEntity.getOrderCode());
        // With a coupon, the pay amount is orderAmount minus couponsMeony through Arith.sub, e.g.
        // 100 and 20 show 80.0; httpInitPay later reads this label back as the checkout total.
        if (!TextUtil.isNull(jDataEntity.getCouponsMeony())) {
            double orderAmount = Double.parseDouble(jDataEntity.getOrderAmount());
            double couponMoney = Double.parseDouble(jDataEntity.getCouponsMeony());
            double r = Arith.sub(orderAmount, couponMoney);
            tv_coupon.setText(jDataEntity.getCouponsMeony());
            tv_payMoney.setText(r + "");
            ll_couponleft.setVisibility(View.VISIBLE);
            tv_couponyuan.setVisibility(View.VISIBLE);
        } else {
            tv_coupon.setText("未使用优惠劵");
            // Without a coupon the amount is reformatted as a double, so 100 becomes 100.0.
            tv_payMoney.setText(Double.parseDouble(jDataEntity.getOrderAmount()) - 0 + "");
            ll_couponleft.setVisibility(View.GONE);
            tv_couponyuan.setVisibility(View.GONE);
        }
        tv_memo.setText(jDataEntity.getConsultingMemo());
        tv_name.setText(jDataEntity.getPatientName());

        // Same sex mapping as setOrderInfo: 0 female, 1 male, other codes unchanged, missing
        // cleared.
        if (null != jDataEntity.getSex()) {
            if (jDataEntity.getSex().equals("0")) {
                tv_sex.setText("女");
            } else if (jDataEntity.getSex().equals("1")) {
                tv_sex.setText("男");
            }
        } else {
            tv_sex.setText("");
        }

        if (null != jDataEntity.getAge()) {
            tv_age.setText(jDataEntity.getAge());
        } else {
            tv_age.setText("");
        }

        tv_phonenum.setText(jDataEntity.getMobile());
        tv_idcard.setText(jDataEntity.getCardId());
    }

    /**
     * The gallery receives the URL, a one-based position (the third tile, position 2, sends 3) and
     * the whole current attachment list.
     */
    private void showImageView(String url, int pos) {
        AbLogUtil.i("imagesPath+++", url);
        Intent intent = new Intent(mAct, ShowGalleryAct.class);
        intent.putExtra("uri", url);
        intent.putExtra("position", pos+1);
        intent.putExtra("data",(Serializable) projectAttachmentList);
        startActivity(intent);
    }

}
