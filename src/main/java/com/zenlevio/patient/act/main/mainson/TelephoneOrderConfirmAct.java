/*
 * Shows a telephone-consultation order and lets a logged-in user pay for it or cancel it. initView
 * reads the "Act" and "orderId" extras and binds the attachment grid to an empty list. initData
 * relies on that orderId to start httpGetOrderDetails, whose success branch fills the fields
 * through setNotPayBaseInfo and swaps in the order's images. Pay and cancel each open a
 * confirmation dialog whose OK button posts to the server and branches on the returned info code.
 * A successful pay opens the checkstand for a result; when that result is "success",
 * onActivityResult hides both buttons and reloads the order.
 */
package com.zenlevio.patient.act.main.mainson;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.zenlevio.patient.act.order.TelephoneOrderListAct;
import com.zenlevio.patient.adapter.FacetofaceOrderConfirmAdpter;
import com.zenlevio.patient.adapter.ProOrderDetailsGrideAdp;
import com.zenlevio.patient.adapter.TelephoneConfirmAdpter;
import com.zenlevio.patient.common.BaseAct;
import com.zenlevio.patient.entity.JDataEntity;
import com.zenlevio.patient.entity.JEntity;
import com.zenlevio.patient.photo.util.PublicWay;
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

/**
 * @Description 电话专家预约订单确认
 */

public class TelephoneOrderConfirmAct extends BaseAct implements View.OnClickListener {
    @ViewInject(R.id.title)
    TextView title;
    @ViewInject(R.id.title_liv)
    ImageView title_liv;
    @ViewInject(R.id.title_rtext )
    TextView title_rtext;
    @ViewInject(R.id.tv_name)
    TextView tv_name;
    @ViewInject(R.id.tv_sex)
    TextView tv_sex;
    @ViewInject(R.id.tv_phonenum)
    TextView tv_phonenum;
    @ViewInject(R.id.tv_phonenumsecond)
    TextView tv_phonenumsecond;
    @ViewInject(R.id.tv_idcard)
    TextView tv_idcard;
    @ViewInject(R.id.tv_doctorname)
    TextView tv_doctorname;
    @ViewInject(R.id.tv_timeLong)
    TextView tv_timeLong;
    @ViewInject(R.id.tv_createDate)
    TextView tv_createDate;
    @ViewInject(R.id.tv_callbacktime)
    TextView tv_callbacktime;
    @ViewInject(R.id.tv_consulttitle)
    TextView tv_consulttitle;
    @ViewInject(R.id.tv_coupon)
    TextView tv_coupon;
    @ViewInject(R.id.tv_fees)
    TextView tv_fees;
    @ViewInject(R.id.tv_memo)
    TextView tv_memo;
    @ViewInject(R.id.bt_commit)
    Button bt_commit;
    @ViewInject(R.id.tv_ordercode)
    TextView tv_ordercode;
    @ViewInject(R.id.tv_ordertotal)
    TextView tv_ordertotal;
    @ViewInject(R.id.tv_age)
    TextView tv_age;
    @ViewInject(R.id.tv_couponyuan)
    TextView tv_couponyuan;
    @ViewInject(R.id.tv_paymentamount)
    TextView tv_paymentamount;
    @ViewInject(R.id.ll_couponleft)
    LinearLayout ll_couponleft;
    @ViewInject(R.id.gv_accessory)
    GridView gv_accessory;
    @ViewInject(R.id.bt_cancel)
    Button bt_cancel;
    @ViewInject(R.id.ll_orderStatus)
    LinearLayout ll_orderStatus;
    @ViewInject(R.id.tv_orderStatus)
    TextView tv_orderStatus;
    @ViewInject(R.id.tv_accessorytext)
    TextView tv_accessorytext;
    private String patientId;
    private String memo;
    private String age;
    private String doctorId;
    private String time;
    /**
     * Order key from the "orderId" extra; it drives the first detail request and is the key posted
     * when paying or cancelling, and when it is null or empty none of those three requests is
     * sent.
     */
    private String orderId;
    public FacetofaceOrderConfirmAdpter facetofaceOrderConfirmAdpter;
    //页面相关对象
    public TelephoneConfirmAdpter telephoneConfirmAdpter;
    private String callBackTime;
    private String patientName;
    private String createDate;
    private String couponsFees;
    private String timeLong;
    private String consulttitle;
    private String couponId;
    private String orderCode;
    /**
     * Coupon amount kept as a string; setNotPayBaseInfo parses it as a double whenever the
     * server's coupon field is non-empty, so in that case it must be numeric or parseDouble
     * throws.
     */
    private String coupon;
    private String cardId;
    private String patientname;
    private String sex;
    private String phonenum;
    private String orderStatus;
    private String mobile1;
    private String mobile2;
    // 图片转化为byte数据
    private Bitmap bimap;
    private List<byte[]> listByte;
    /**
     * Data list from the latest successful detail response; it is overwritten on each "888" reply.
     */
    private List<JDataEntity> jData;
    //订单id
    private String id;
    /**
     * Value of the "Act" extra; the exact string "TelephoneOrderListAct" makes both back paths
     * open the order list before finishing.
     */
    private String act;
    //电话专家初始化
    private JDataEntity telephoneJdata;
    //个人信息
    private JDataEntity patientInfoData;
    private String idcard;
    private ProOrderDetailsGrideAdp proOrderDetailsGrideAdp;
    private String doctorName;
    private String orderAmount;
    // 保存订单附件
    private List<JDataEntity.Images> projectAttachmentList;
    /**
     * Request code for the checkstand; onActivityResult switches on resultCode only, so this value
     * is not checked on return.
     */
    private static final int ORDERREQUEST = 10;
    public static final int ORDERRESULT = 300;
    /**
     * Filled from the checkstand's result; once non-empty it also makes back navigation open the
     * order list.
     */
    private String orderResult;


    @Override
    public void initView(Bundle savedInstanceState) {
        // The layout must be set before ViewUtils.inject so the annotated view fields can be found
        // and assigned.
        setContentView(R.layout.act_mian_mianson_telephoneorderconfirm);
        ViewUtils.inject(this);
        PublicWay.num = 3;
        // Registered with the application here and removed again in onDestroy, so the two calls
        // must stay paired.
        app.addActivity(this);
        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
        // Created before the adapter so the grid starts with a non-null, empty list instead of a
        // missing one.
        projectAttachmentList=new ArrayList<>();
        // 创建适配对象
        proOrderDetailsGrideAdp = new ProOrderDetailsGrideAdp(mAct,projectAttachmentList);
        gv_accessory.setAdapter(proOrderDetailsGrideAdp);
        act=getIntent().getStringExtra("Act");
        orderId=getIntent().getStringExtra("orderId");
    }

    @Override
    public void initData() {
        title.setText("会诊专家预约支付");
        title_liv.setVisibility(View.VISIBLE);
        title_rtext.setVisibility(View.GONE);
        title_liv.setOnClickListener(this);
        bt_commit.setOnClickListener(this);
        bt_cancel.setOnClickListener(this);
        // Without an order key no request is sent and every field keeps its layout default.
        if (!TextUtil.isNull(orderId)) {
            httpGetOrderDetails(orderId);
        }

        gv_accessory.setOnItemClickListener(new AccessoryItemClickListener());

    }


    @Override
    public void onClick(View v) {
        Intent intent;

        switch (v.getId()) {
            case R.id.bt_commit:
                // 判断用户是否登录
                if (app.IsLogin) {
                    ShowDia("确认支付吗？");
                } else {
                    ToastUtils.showToast(mAct, "请先登录");
                }
                break;
            case R.id.bt_cancel:
                // 判断用户是否登录
               if (app.IsLogin) {
                    ShowDiaCancel("确认取消订单？");
                } else {
                    ToastUtils.showToast(mAct, "请先登录");
                }
                break;
            case R.id.title_liv:
                // Same rule as onKeyDown: reopen the order list when the screen came from it or a
                // payment result was recorded, then finish in every case.
                if ("TelephoneOrderListAct".equals(act)||!TextUtil.isNull(orderResult)) {
                    intent = new Intent(mAct, TelephoneOrderListAct.class);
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
        app.removeActivity(this);
    }
    //提示框
    public void ShowDia(String titlemsg) {
        // show() comes before getWindow().setContentView because AlertDialog builds its own
        // content when first shown, which would replace a layout set earlier.
        final AlertDialog dlg = new AlertDialog.Builder(mAct).create();
        dlg.show();
        Window window = dlg.getWindow();
        dlg.setCanceledOnTouchOutside(false);
        // 设置窗口弹出动画
        window.setWindowAnimations(R.style.dialogWindowAnim);
        // Clearing this flag lets the dialog window take focus from the soft keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // 设置窗口的内容页面
        window.setContentView(R.layout.ch_alert_dialog);
        Button ok = (Button) window.findViewById(R.id.btn_sure);
        Button cancel = (Button) window.findViewById(R.id.btn_cancel);
        cancel.setVisibility(View.VISIBLE);

        TextView msg = (TextView) window.findViewById(R.id.alert_message);
        msg.setGravity(Gravity.LEFT);
        TextView title = (TextView) window.findViewById(R.id.title);
        title.setText(titlemsg);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK does not dismiss here; httpInitPay closes dlg once the reply arrives, and
                // with an empty orderId the dialog simply stays open.
                if (!TextUtil.isNull(orderId)) {
                    httpInitPay(orderId,dlg);
                }

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();

            }
        });

    }

    //提示框
    public void ShowDiaCancel(String titlemsg) {
        // Same custom layout and setup as ShowDia; only the title text and the OK action differ,
        // which here is httpDeleteOrder, and that request closes the dialog itself.
        final AlertDialog dlg = new AlertDialog.Builder(mAct).create();
        dlg.show();
        Window window = dlg.getWindow();
        dlg.setCanceledOnTouchOutside(false);
        // 设置窗口弹出动画
        window.setWindowAnimations(R.style.dialogWindowAnim);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // 设置窗口的内容页面
        window.setContentView(R.layout.ch_alert_dialog);
        Button ok = (Button) window.findViewById(R.id.btn_sure);
        Button cancel = (Button) window.findViewById(R.id.btn_cancel);
        cancel.setVisibility(View.VISIBLE);

        TextView msg = (TextView) window.findViewById(R.id.alert_message);
        msg.setGravity(Gravity.LEFT);
        TextView title = (TextView) window.findViewById(R.id.title);
        title.setText(titlemsg);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtil.isNull(orderId)) {
                    httpDeleteOrder(orderId,dlg);
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

    }

    // 返回键处理
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Intent intent;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Mirrors the title back button, so the hardware back key and the on-screen arrow
                // lead to the same place.
                if ("TelephoneOrderListAct".equals(act)||!TextUtil.isNull(orderResult)) {
                    intent = new Intent(mAct, TelephoneOrderListAct.class);
                    startActivity(intent);
                }
                finish();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode is checked, so any child that returns ORDERRESULT with an "orderResult"
        // extra is handled here, whatever request started it.
        switch (resultCode) {
            case ORDERRESULT:
                if (data != null) {
                    orderResult = data.getStringExtra("orderResult");
                    // Only the exact value "success" hides pay and cancel and reloads the order;
                    // other values are stored in orderResult but change nothing on screen.
                    if (!TextUtil.isNull(orderResult)&&orderResult.equals("success")) {
                        bt_cancel.setVisibility(View.GONE);
                        bt_commit.setVisibility(View.GONE);
                        if (!TextUtil.isNull(id)) {
                            httpGetOrderDetails(id);
                        }else{
                            if (!TextUtil.isNull(orderId)) {
                                httpGetOrderDetails(orderId);
                            }
                        }

                    }
                }
        }

    }
    //初始化支付订单
    private void httpInitPay(final String orderId,
                             final AlertDialog dlg) {
        String url = "https://203.0.113.10/DOnline/mobile/common/order/pay";

        Lg.i(mAct + "-e--url", url);
        // The body carries the order key with fixed orderType "2" and payType "1", and
        // Submit.postSubmit1 combines it with the user before sending.
        JSONObject d_params = new JSONObject();
        try {
            d_params.put("orderId", orderId);
            d_params.put("orderType", "2");
            d_params.put("payType", "1");
            String content = Submit.postSubmit1(user, d_params);
            Lg.i(className + "---e---", content);
            Http(url, content, dialogMsg, new HttpCallBack() {
                @Override
                public void success(JSONObject jsonObject) {
                    AbLogUtil.i("ShowOrder_pay", jsonObject.toString());
                    JEntity jEntity = mGsonUtils.jsonToObject(jsonObject.toString(), JEntity.class);
                    String infoCode = jEntity.getJInfo().getInfoCode();
                    List<JDataEntity> jData = jEntity.getJData();
                    // The loading dialog is closed before the branch runs, so every code path
                    // leaves it hidden.
                    dialogUtil.dismissDialog();

                    // The total is read back from the screen, so the checkstand receives whatever
                    // setNotPayBaseInfo last wrote into tv_paymentamount.
                    String total = tv_paymentamount.getText().toString().trim();
                    // 根据不同的返回码进行相应的操作
                    switch (infoCode) {
                        // Only "888" with at least one data entry moves on to payment; the first
                        // entry is passed on as "data", and an empty list ends the flow silently.
                        case "888":
                            if (jData != null && jData.size() > 0) {
                                JDataEntity jDataEntity = jData.get(0);
                                Intent intent = new Intent(mAct, CheckstandAct.class);
                                intent.putExtra("total", total);
                                intent.putExtra("data", jDataEntity);
                                intent.putExtra("OrderID", orderId);
                                intent.putExtra("orderType", "2");
                                Lg.d("httpInitPay_getAppid", "" + jDataEntity.getAppid());
                                //用于判断是否是初始化订单后跳转到支付页面
                                intent.putExtra("Act", "TelephoneOrderConfirmAct");
                                // Started for a result so the checkstand's answer comes back
                                // through onActivityResult and can refresh this screen.
                                startActivityForResult(intent, ORDERREQUEST);

                            }
                            break;
                        case "407":
                            AbToastUtil.showToast(mAct, "账号或者密码为空,请先注册账号");
                            Intent intent = new Intent(mAct, RegisterAct.class);
                            startActivity(intent);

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
                        // "108" logs the user out locally by clearing the login flag and the
                        // stored preferences, then opens the login screen.
                        case "108":
                            AbLogUtil.i(mAct, "账号密码错误，请重新登录");
                            app.IsLogin = false;
                            preferences.clear();
                            Intent intent1 = new Intent(mAct, LoginAct.class);
                            startActivity(intent1);
                            break;
                        case "205":
                            ToastUtils.showToast(mAct, "订单或支付类型为空");
                            break;
                        // "428" is matched but nothing is done for it.
                        case "428":
                            break;
                    }
                    // The confirmation dialog closes after any code, including codes with no case
                    // above.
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

    //删除订单
    private void httpDeleteOrder(final String orderId,
                                 final AlertDialog dlg) {
        String url = "https://203.0.113.10/DOnline/mobile/common/order/del";

        Lg.i(mAct + "-e--url", url);
        // Cancel posts the order key under "id", whereas the pay request uses "orderId"; orderType
        // is "2" in both.
        JSONObject d_params = new JSONObject();
        try {
            d_params.put("orderType", "2");
            d_params.put("id", orderId);
            String content = Submit.postSubmit1(user, d_params);
            Lg.i(className + "---e---", content);

            Http(url, content, dialogMsg, new HttpCallBack() {
                @Override
                public void success(JSONObject jsonObject) {
                    JEntity jEntity = mGsonUtils.jsonToObject(jsonObject.toString(), JEntity.class);
                    String infoCode = jEntity.getJInfo().getInfoCode();
                    List<JDataEntity> jData = jEntity.getJData();
                    dialogUtil.dismissDialog();

                    // 根据不同的返回码进行相应的操作
                    switch (infoCode) {
                        // On "888" the user is told the order is cancelled, the order list opens
                        // and this screen finishes, whatever the data list holds.
                        case "888":
                            if (jData != null && jData.size() > 0) {
                            }

                            ToastUtils.showToast(mAct, "订单已取消");
                            Intent intent = new Intent(mAct, TelephoneOrderListAct.class);
                            startActivity(intent);
                            finish();


                            break;
                        // Same local logout and login redirect as in httpInitPay.
                        case "108":
                            AbLogUtil.i(mAct, "账号密码错误，请重新登录");
                            app.IsLogin = false;
                            preferences.clear();
                            Intent intent1 = new Intent(mAct, LoginAct.class);
                            startActivity(intent1);
                            break;
                        case "205":
                            ToastUtils.showToast(mAct, "此订单不存在");
                            break;
                    }
                    // As in httpInitPay, the dialog is closed whichever code came back.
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

    /***
     * 显示大图
     ***/
    private void showImageView(String imageUrl, int position) {
        AbLogUtil.i("imagesPath+++", imageUrl);
        Intent intent = new Intent(mAct, ShowGalleryAct.class);
        intent.putExtra("uri", imageUrl);
        // The gallery gets a 1-based position, so tapping the first tile sends 1 and the third
        // sends 3.
        intent.putExtra("position", position + 1);
        // The whole list is passed so the gallery can page through every attachment, not only the
        // tapped one.
        intent.putExtra("data", (Serializable) projectAttachmentList);
        startActivity(intent);

    }

    /**
     * @Description 设置基本资料的电话专家预约初始化订单信息
     */
    private void setOrderInfo() {
        // Builds the screen from intent extras instead of a server reply; "TelephoneJdata" must be
        // present, because its getters are called straight away.
        telephoneJdata = (JDataEntity) getIntent().getSerializableExtra("TelephoneJdata");
        projectAttachmentList = (List<JDataEntity.Images>) getIntent().getSerializableExtra("projectAttachmentList");
        sex = getIntent().getStringExtra("sex");
        age = getIntent().getStringExtra("age");
        // getFees feeds both the fee field and the order-total field here, so the two always show
        // the same value.
        couponsFees = telephoneJdata.getFees();
        timeLong = telephoneJdata.getTime();
        Lg.d("setOrderInfo_timeLong", "" + telephoneJdata.getTime());
        callBackTime = telephoneJdata.getCallBackTime();
        consulttitle = telephoneJdata.getTitle();

        coupon = telephoneJdata.getCouponsMeony();
        memo = telephoneJdata.getMemo();
        orderCode = telephoneJdata.getOrderCode();
        patientName = telephoneJdata.getPatientName();
        mobile1 = telephoneJdata.getMobile1();
        mobile2 = telephoneJdata.getMobile2();
        cardId = telephoneJdata.getCardId();
        createDate = telephoneJdata.getCreateDate();
        Lg.d("setOrderInfo_createDate", "" + createDate);
        doctorName = telephoneJdata.getDoctorName();

        tv_name.setText(patientName);
        tv_doctorname.setText(doctorName);
        // 预约费用
        tv_fees.setText(couponsFees);
        tv_timeLong.setText(timeLong + "分钟");

        //订单号
        tv_ordercode.setText(orderCode);
        // 下单时间
        tv_createDate.setText(createDate);
        // 订单费用
        tv_ordertotal.setText(couponsFees);
        tv_callbacktime.setText(callBackTime);
        tv_consulttitle.setText(consulttitle);
        tv_memo.setText(memo);
        //if判断是否使用了优惠券
        if (!TextUtil.isNull(coupon) && !coupon.equals("0")) {

            tv_coupon.setText(coupon);
            tv_paymentamount.setText("" + (Double.parseDouble(couponsFees) - Double.parseDouble(coupon)));
            ll_couponleft.setVisibility(View.VISIBLE);
            tv_couponyuan.setVisibility(View.VISIBLE);

        } else {
            tv_coupon.setText("未使用优惠劵");
            // Without a coupon the fee is parsed and printed back as a double, so "100" appears as
            // "100.0".
            tv_paymentamount.setText("" + (Double.parseDouble(couponsFees)));
            ll_couponleft.setVisibility(View.GONE);
            tv_couponyuan .setVisibility(View.GONE);

        }
        //性别0：女，1：男

        if (sex.equals("0")) {
            tv_sex.setText("女");
        } else if (sex.equals("1")) {
            tv_sex.setText("男");
        }
        // An age of "0" is not shown, so the field keeps its layout text.
        if (!age.equals("0")) {
            tv_age.setText(age);
        }
        tv_phonenum.setText(mobile1);
        tv_phonenumsecond.setText(mobile2);
        tv_idcard.setText(cardId);

        // 附件路径是否为空
        if (projectAttachmentList != null && projectAttachmentList.size() > 0) {
            proOrderDetailsGrideAdp.replaceAll(projectAttachmentList);
        }

    }

    /***
     * 获取订单数据
     **/
    private void httpGetOrderDetails(String orderId) {
        // Unlike pay and cancel, this request uses Submit.postSubmit and goes straight onto the
        // Volley queue, so no loading dialog is shown and the confirmation buttons are not
        // involved.
        String url = "https://203.0.113.10/DOnline/mobile/patient/consulting/order/phone/view";
        JSONObject d_params = new JSONObject();
        try {
            d_params.put("id", orderId);
            String content = Submit.postSubmit(user, d_params);
            JsonObjectPostRequest request = new JsonObjectPostRequest(url, content, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    JEntity jEntity = mGsonUtils.jsonToObject(jsonObject.toString(), JEntity.class);
                    JEntity.JInfoEntity jInfo = jEntity.getJInfo();
                    String infoCode = jInfo.getInfoCode();
                    Lg.d(className + "TelephoneOrderConfirmAct_httpGetOrderDetails_infocode", "" + jInfo.getInfoCode());
                    // 根据不同的返回码进行相应的操作
                    switch (infoCode) {

                        case "888":
                            // Kept in the field so the last reply's data stays on the activity
                            // after this callback returns.
                            jData = jEntity.getJData();
                            if (jData != null && jData.size() > 0) {

                                // Every pass reads element 0, so the fields and the grid end up
                                // showing the first entry however many entries were returned.
                                for (int i = 0; i < jData.size(); i++) {
                                    Lg.d(className + "TelephoneOrderConfirmAct_httpGetOrderDetails++", "" + jData.get(i).toString
                                            ());
                                    JDataEntity jDataEntity = jData.get(0);
                                    if (jDataEntity != null) {

                                        //用于给各个显示界面赋值
                                        setNotPayBaseInfo(jDataEntity);
                                        projectAttachmentList = jDataEntity.getImages();
                                        // With images the grid is refilled and the placeholder
                                        // text is hidden; with none the placeholder shows, but the
                                        // grid is not cleared.
                                        if (projectAttachmentList != null && projectAttachmentList.size() > 0) {
                                            proOrderDetailsGrideAdp.replaceAll(projectAttachmentList);
                                            tv_accessorytext.setVisibility(View.GONE);

                                        } else {
                                            tv_accessorytext .setVisibility(View.VISIBLE);
                                        }
                                    }

                                }
                            }
                            break;
                        // 账号密码错误
                        case "108":
                            ToastUtils.showToast(mAct, "账号或密码错误，请重新登录");
                            app.IsLogin = false;
                            preferences.clear();
                            break;
                        case "205":
                            ToastUtils.showToast(mAct, "订单不存在");
                            break;
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                }
            });
            // Volley waits 20,000 ms per attempt and allows one retry; with a backoff multiplier
            // of 1.0 the retry also waits 20,000 ms, so a slow server can receive the request
            // twice.
            request.setRetryPolicy(new DefaultRetryPolicy(1000 * 20, 1, 1.0f));
            // The request runs on the shared queue, and Volley delivers the listener on the main
            // thread, which lets the callback touch views directly.
            RequestManager.getRequestQueue().add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * @Description 用于给各个显示界面赋值
     */
    private void setNotPayBaseInfo(JDataEntity jDataEntity) {
        // fees fills the fee field, while orderAmount fills the order total and is the base of the
        // payable amount below.
        couponsFees = jDataEntity.getFees();
        orderAmount=jDataEntity.getOrderAmount();
        timeLong = jDataEntity.getTimeLong();
        callBackTime = jDataEntity.getReservationCallBackTime();

        consulttitle = jDataEntity.getConsultingTitle();
        coupon = jDataEntity.getCouponsMeony();
        memo = jDataEntity.getConsultingMemo();
        patientName = jDataEntity.getPatientName();
        createDate = jDataEntity.getCreateDate();
        mobile1 = jDataEntity.getMobile1();
        mobile2 = jDataEntity.getMobile2();
        cardId = jDataEntity.getCardId();
        orderCode = jDataEntity.getOrderCode();
        sex = jDataEntity.getSex();
        age = jDataEntity.getAge();
        doctorName=jDataEntity.getDoctorName();
        tv_fees.setText(couponsFees);


        tv_doctorname.setText(doctorName);
        tv_timeLong.setText(timeLong + "分钟");
        tv_name.setText(patientName);
        tv_createDate.setText(createDate);
        tv_ordercode.setText(orderCode);
        tv_callbacktime.setText(callBackTime);
        tv_consulttitle.setText(consulttitle);
        tv_memo.setText(memo);
        tv_ordertotal.setText(orderAmount);
        if (sex.equals("0")) {
            tv_sex.setText("女");
        } else if (sex.equals("1")) {
            tv_sex.setText("男");
        }
        if (!age.equals("0")) {
            tv_age.setText(age);
        }
        tv_phonenum.setText(mobile1);
        tv_phonenumsecond.setText(mobile2);
        tv_idcard.setText(cardId);

        //if判断是否使用了优惠券
        if (!TextUtil.isNull(jDataEntity.getCouponsMeony())) {

            double amount = Double.parseDouble(orderAmount);
            double couponDouble = Double.parseDouble(coupon);
            double sub = Arith.sub(amount, couponDouble);
            tv_coupon.setText(jDataEntity.getCouponsMeony());
            tv_paymentamount.setText("" + sub);
            ll_couponleft.setVisibility(View.VISIBLE);
            tv_couponyuan.setVisibility(View.VISIBLE);

        } else {
            tv_coupon.setText("未使用优惠劵");
            // Without a coupon the order amount is parsed and printed back, so "100" shows as
            // "100.0"; a non-numeric amount throws here.
            tv_paymentamount.setText("" + Double.parseDouble(jDataEntity.getOrderAmount()));
            ll_couponleft.setVisibility(View.GONE);
            tv_couponyuan .setVisibility(View.GONE);
        }
        Lg.d("setNotPayInfo_getOrderStatus",""+jDataEntity.getOrderStatus());
        //判断支付状态

        if (jDataEntity.getPayStatus().equals("1")) {
            // Order status "4" gets the cancelled label and "2" the pending label, and both hide
            // pay and cancel; any other status shows both buttons and hides the status row.
            if (jDataEntity.getOrderStatus().equals("4")) {
                ll_orderStatus.setVisibility(View.VISIBLE);
                tv_orderStatus .setText("已取消");
                bt_cancel.setVisibility(View.GONE);
                bt_commit.setVisibility(View.GONE);
            } else  if (jDataEntity.getOrderStatus().equals("2")) {
                ll_orderStatus.setVisibility(View.VISIBLE);
                tv_orderStatus.setText("待处理");
                bt_cancel.setVisibility(View.GONE);
                bt_commit.setVisibility(View.GONE);
            }else {
                bt_cancel.setVisibility(View.VISIBLE);
                bt_commit.setVisibility(View.VISIBLE);
                ll_orderStatus.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Description:点击附件显示大图
     */
    private class AccessoryItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The item comes from the grid's own adapter at the tapped position and is cast to an
            // image entry; its URL and the 0-based position are passed to showImageView.
            JDataEntity.Images itemAtPosition = (JDataEntity.Images) parent.getAdapter()
                    .getItem(position);
            String imgUrl = itemAtPosition.getImgUrl();
            showImageView(imgUrl, position);
        }
    }

}
