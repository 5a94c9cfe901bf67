/*
 * Shows one face-to-face consultation order and lets the patient pay for it or cancel it. initView
 * reads the "orderId" and "Act" extras and asks the server for the order with httpGetOrderDetails,
 * whose reply fills every view through setNotPayInfo and loads the attachment grid. The confirm
 * button opens ShowDia, which calls httpInitPay; on success this starts CheckstandAct for a
 * result, and onActivityResult reloads the order once payment reports "success". The cancel button
 * opens ShowDiaCancel, which calls httpDeleteOrder and returns to the order list. The fields
 * orderId, act, orderResult and projectAttachmentList are shared across these steps and decide
 * where back navigation goes and what the gallery shows.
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
import com.zenlevio.patient.act.order.FacetofaceOrderListAct;
import com.zenlevio.patient.adapter.FacetofaceOrderConfirmAdpter;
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

public class FacetofaceOrderConfirmAct extends BaseAct implements View.OnClickListener {


    @ViewInject(R.id.title)
    TextView title;
    @ViewInject(R.id.title_liv)
    ImageView title_liv;
    @ViewInject(R.id.title_rtext)
    TextView title_rtext;
    @ViewInject(R.id.tv_payMoney)
    TextView tv_payMoney;
    @ViewInject(R.id.tv_couponyuan)
    TextView tv_couponyuan;
    @ViewInject(R.id.bt_cancel)
    Button bt_cancel;
    @ViewInject(R.id.bt_commit)
    Button bt_commit;
    @ViewInject(R.id.tv_ordercode)
    TextView tv_ordercode;//订单号
    @ViewInject(R.id.tv_doctorname)
    TextView tv_doctorname;  //专家姓名
    @ViewInject(R.id.tv_ordertotal)
    TextView tv_ordertotal;//订单总金额
    @ViewInject(R.id.tv_coupon)
    TextView tv_coupon;//优惠券金额
    @ViewInject(R.id.tv_diseasename)
    TextView tv_diseasename;//就诊疾病
    @ViewInject(R.id.tv_memo)
    TextView tv_memo;//就诊内容
    @ViewInject(R.id.tv_name)
    TextView tv_name;
    @ViewInject(R.id.tv_phonenum)
    TextView tv_phonenum; //手机号
    @ViewInject(R.id.tv_idcard)
    TextView tv_idcard;//身份证号
    @ViewInject(R.id.tv_sex)
    TextView tv_sex;
    @ViewInject(R.id.tv_age)
    TextView tv_age;
    @ViewInject(R.id.tv_subscribetime)
    TextView tv_subscribetime;//预约时间
    @ViewInject(R.id.tv_orderStatus)
    TextView tv_orderStatus;
    @ViewInject(R.id.ll_orderStatus)
    LinearLayout ll_orderStatus;
    @ViewInject(R.id.ll_couponleft)
    LinearLayout ll_couponleft;
    @ViewInject(R.id.tv_subscribecount)
    TextView tv_subscribecount;

    @ViewInject(R.id.gv_accessory)
    GridView gv_accessory;
    @ViewInject(R.id.tv_accessorytext)
    TextView tv_accessorytext;

    /**
     * Attachment list shown by the grid adapter and passed to the image gallery. It is reassigned
     * from intent extras or server replies, so the adapter only sees a new list after replaceAll.
     */
    private List<byte[]> listByte;
    private List<JDataEntity.Images> projectAttachmentList;
    public FacetofaceOrderConfirmAdpter facetofaceOrderConfirmAdpter;
    /**
     * Last data array received from the order-details request; only its first entry is rendered.
     */
    private List<JDataEntity> jData;
    private String patientname;
    private String subscribetime;
    private String subscribecount;
    private String diseasename;
    private String faceToFees;
    private String age;
    private String idcard;
    private String phonenum;
    private String time;
    private String memo;
    private JDataEntity patientInfoData;
    private String doctorName;
    private String orderCode;
    private String couponId;
    private String coupon;
    private String patientId;
    private String id;
    /**
     * Value of the "Act" extra. "FacetofaceOrderListAct" means the screen was opened from the
     * order list, so back navigation restarts that list.
     */
    private String act;
    /**
     * Server key of the order being shown; the details, pay and cancel requests all need it.
     */
    private String orderId;
    /**
     * Request code used when starting CheckstandAct. onActivityResult only reacts to results that
     * carry this code and ORDERRESULT together.
     */
    private static final int ORDERREQUEST = 10;
    public static final int ORDERRESULT = 300;
    /**
     * Set from the checkout result. Once it is non-empty, leaving this screen opens the order list
     * even if the screen was not started from it.
     */
    private String orderResult;
    private String patientaddress;
    private ProOrderDetailsGrideAdp proOrderDetailsGrideAdp;


    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.act_mian_mianson_facetofaceorderconfirm);
        ViewUtils.inject(this);
        MyApp.addActivity(this);
        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
        projectAttachmentList = new ArrayList<>();
        // The adapter is built over an empty list first, so the grid is valid before any data
        // arrives. Later lists reach it only through replaceAll.
        proOrderDetailsGrideAdp = new ProOrderDetailsGrideAdp(mAct, projectAttachmentList);
        gv_accessory.setAdapter(proOrderDetailsGrideAdp);
        act = getIntent().getStringExtra("Act");
        //订单id
        orderId = getIntent().getStringExtra("orderId");
        // Without an order id no request is made, and the views keep whatever the layout defines.
        if (!TextUtil.isNull(orderId)) {
            httpGetOrderDetails(orderId);
        }
    }


    @Override
    public void initData() {
        title.setText("就诊挂号订单支付");
        title_liv.setVisibility(View.VISIBLE);
        title_rtext.setVisibility(View.GONE);
        // The back arrow, confirm and cancel buttons all share the onClick switch below.
        title_liv.setOnClickListener(this);
        bt_commit.setOnClickListener(this);
        bt_cancel.setOnClickListener(this);
        // Taps on an attachment open the gallery at that image.
        gv_accessory.setOnItemClickListener(new AccessoryItemClickListener());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_liv:
                // Goes back to the order list when the screen came from there or a payment result
                // arrived. In every case this screen then finishes.
                if ("FacetofaceOrderListAct".equals(act) || !TextUtil.isNull(orderResult)) {
                    Intent intent = new Intent(mAct, FacetofaceOrderListAct.class);
                    startActivity(intent);

                }
                finish();
                break;
            case R.id.bt_commit: //确认支付
                // Paying and cancelling both need a logged-in app state. Otherwise only a prompt
                // to log in is shown.
                if (app.IsLogin) {
                    ShowDia("确认支付吗？");
                } else {
                    ToastUtils.showToast(mAct, "请先登录");
                }
                break;
            case R.id.bt_cancel://取消订单
                if (app.IsLogin) {
                    ShowDiaCancel("确认取消订单？");
                } else {
                    ToastUtils.showToast(mAct, "请先登录");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApp.removeActivity(this);
    }

    /**
     * Builds a custom confirm dialog for payment. The content view is set after show(), so the
     * custom layout replaces the default dialog body. Tapping outside cannot close it.
     */
    public void ShowDia(final String titlemsg) {
        AlertDialog dlg = new AlertDialog.Builder(mAct).create();
        dlg.show();
        Window window = dlg.getWindow();
        dlg.setCanceledOnTouchOutside(false);
        window.setWindowAnimations(R.style.dialogWindowAnim);
        // Clearing this flag lets the dialog window take input-method focus even though the layout
        // is applied after show().
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setContentView(R.layout.ch_alert_dialog);
        Button ok = (Button) window.findViewById(R.id.btn_sure);
        Button cancel = (Button) window.findViewById(R.id.btn_cancel);
        cancel.setVisibility(View.VISIBLE);

        final TextView message = (TextView) window.findViewById(R.id.alert_message);
        message.setGravity(Gravity.LEFT);
        TextView title = (TextView) window.findViewById(R.id.title);
        title.setText(titlemsg);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty orderId the OK button does nothing and the dialog stays open.
                // Otherwise httpInitPay closes the dialog once the server replies.
                if (!TextUtil.isNull(orderId)) {
                    httpInitPay(orderId, dlg);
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

    /**
     * 取消订单
     *
     * @param titlemsg
     */
    public void ShowDiaCancel(final String titlemsg) {
        AlertDialog dlg = new AlertDialog.Builder(mAct).create();
        dlg.show();
        Window window = dlg.getWindow();
        dlg.setCanceledOnTouchOutside(false);
        window.setWindowAnimations(R.style.dialogWindowAnim);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setContentView(R.layout.ch_alert_dialog);
        Button ok = (Button) window.findViewById(R.id.btn_sure);
        Button cancel = (Button) window.findViewById(R.id.btn_cancel);
        cancel.setVisibility(View.VISIBLE);

        final TextView message = (TextView) window.findViewById(R.id.alert_message);
        message.setGravity(Gravity.LEFT);
        TextView title = (TextView) window.findViewById(R.id.title);
        title.setText(titlemsg);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is passed on so the reply handler can close it after the cancel
                // request completes.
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

    //键盘返回事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key does the same navigation as the title back arrow. After finish(), the super
        // call still runs, so default back handling also applies.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if ("FacetofaceOrderListAct".equals(act) || !TextUtil.isNull(orderResult)) {
                    Intent intent = new Intent(mAct, FacetofaceOrderListAct.class);
                    startActivity(intent);
                }
                finish();
                break;

            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the checkout launched with ORDERREQUEST and answered with ORDERRESULT is handled.
        // Every other request or result code is ignored.
        switch (requestCode) {
            case ORDERREQUEST:
                switch (resultCode) {
                    case ORDERRESULT:
                        if (data != null) {
                            orderResult = data.getStringExtra("orderResult");
                            if (!TextUtil.isNull(orderResult)) {
                                // On a reported "success", both buttons are hidden right away so
                                // the order cannot be paid twice. The details are then reloaded,
                                // and setNotPayInfo redraws the status from the server.
                                if (orderResult.equals("success")) {
                                    bt_cancel.setVisibility(View.GONE);
                                    bt_commit.setVisibility(View.GONE);
                                    if (!TextUtil.isNull(orderId)) {
                                        httpGetOrderDetails(orderId);
                                    }
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            default:
                break;
        }
    }

    /**
     * 获取支付参数
     *
     * @param orderId
     */
    private void httpInitPay(String orderId, final AlertDialog dlg) {
        // Asks the server for payment parameters. It sends order type "4" and the fixed pay type
        // "1", wraps them with the user via Submit.postSubmit1, and posts through the inherited
        // Http helper with dialogMsg.
        String url = "https://203.0.113.10/DOnline/mobile/common/order/pay";
        Lg.i(mAct + "-e--url", url);
        JSONObject d_params = new JSONObject();
        try {
            d_params.put("orderId", orderId);//订单主键
            d_params.put("orderType", "4");//订单类型
            d_params.put("payType", "1");//支付类型   固定的 1
            String content = Submit.postSubmit1(user, d_params);
            Lg.i(className + "---e---", content);
            Http(url, content, dialogMsg, new HttpCallBack() {
                @Override
                public void success(JSONObject jsonObject) {
                    AbLogUtil.i("ShowOrder_pay", jsonObject.toString());
                    JEntity jEntity = mGsonUtils.jsonToObject(jsonObject.toString(), JEntity.class);
                    String infoCode = jEntity.getJInfo().getInfoCode();
                    List<JDataEntity> jData = jEntity.getJData();
                    // The progress dialog held by dialogUtil is closed before the info code is
                    // examined, so it closes for every code.
                    dialogUtil.dismissDialog();
                    switch (infoCode) {
                        // The first data entry carries the payment parameters. It goes to
                        // CheckstandAct together with the amount text currently shown in
                        // tv_payMoney, and the screen waits for the result under ORDERREQUEST.
                        case "888":
                            if (jData != null && jData.size() > 0) {
                                JDataEntity jDataEntity = jData.get(0);
                                Intent intent = new Intent(mAct, CheckstandAct.class);
                                intent.putExtra("total", tv_payMoney.getText().toString());
                                intent.putExtra("data", jDataEntity);
                                intent.putExtra("OrderID", orderId);
                                intent.putExtra("orderType", "4");
                                Lg.d("httpInitPay_getAppid", "" + jDataEntity.getAppid());
                                intent.putExtra("Act", "FacetofaceOrderConfirmAct");
                                startActivityForResult(intent, ORDERREQUEST);
                            }
                            break;
                        case "407":
                            AbToastUtil.showToast(mAct, "账号或者密码为空,请先注册账号");
                            // This intent variable is in scope for the whole switch block. The
                            // "108" case below assigns to it rather than declaring its own, so
                            // reordering or removing this case changes whether the code compiles.
                            Intent intent = new Intent(mAct, RegisterAct.class);
                            startActivity(intent);
                            break;
                        case "422":
                            AbToastUtil.showToast(mAct, "没有此订单");
                            break;
                        // Credentials were rejected, so the login flag and stored preferences are
                        // cleared before the login screen opens.
                        case "108":
                            AbLogUtil.i(mAct, "账号密码错误，请重新登录");
                            app.IsLogin = false;
                            preferences.clear();
                            intent = new Intent(mAct, LoginAct.class);
                            startActivity(intent);
                            break;
                        case "426":
                            AbToastUtil.showToast(mAct, "支付失败");
                            break;
                        case "427":
                            AbLogUtil.i(mAct, "ip为空");
                            break;
                        case "205":
                            ToastUtils.showToast(mAct, "订单或支付类型为空");
                            break;
                        case "416":
                            AbLogUtil.i(mAct, "订单主键为空");
                            break;
                        default:
                            break;
                    }
                    // The confirm dialog closes after any info code, including unknown ones, but
                    // only once a reply arrives.
                    if (dlg != null) {
                        dlg.dismiss();
                    }

                }

                // On failure nothing is done here, so the confirm dialog stays on screen.
                @Override
                public void failed(String result) {
                }
            }, true);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消订单
     */
    private void httpDeleteOrder(final AlertDialog dlg) {
        // Cancels the order through the delete endpoint using order type "4". The id field is
        // preferred and orderId is the fallback. If both are empty, only the order type is sent.
        String url = "https://203.0.113.10/DOnline/mobile/common/order/del";
        Lg.i(mAct + "-e--url", url);
        JSONObject d_params = new JSONObject();
        try {
            d_params.put("orderType", "4");//订单类型
            if (!TextUtil.isNull(id)) {
                d_params.put("id", id);
            } else if (!TextUtil.isNull(orderId)) {
                d_params.put("id", orderId);
            }

            // Built the same way as the pay request, with the user wrapped in by
            // Submit.postSubmit1.
            String content = Submit.postSubmit1(user, d_params);
            Lg.i(className + "---e---", content);
            Http(url, content, dialogMsg, new HttpCallBack() {
                @Override
                public void success(JSONObject jsonObject) {
                    JEntity jEntity = mGsonUtils.jsonToObject(jsonObject.toString(), JEntity.class);
                    String infoCode = jEntity.getJInfo().getInfoCode();
                    List<JDataEntity> jData = jEntity.getJData();
                    dialogUtil.dismissDialog();
                    switch (infoCode) {
                        // On success the user is told the order is cancelled, the order list is
                        // started, and this screen finishes.
                        case "888":
                            if (jData != null && jData.size() > 0) {
                            }
                            ToastUtils.showToast(mAct, "订单已取消");
                            Intent intent = new Intent(mAct, FacetofaceOrderListAct.class);
                            startActivity(intent);
                            finish();
                            break;
                        case "205":
                            ToastUtils.showToast(mAct, "此订单不存在");
                            break;
                        case "108":
                            AbLogUtil.i(mAct, "账号密码错误，请重新登录");
                            app.IsLogin = false;
                            preferences.clear();
                            // This reuses the intent variable declared in the "888" case, which is
                            // in scope for the whole switch block.
                            intent = new Intent(mAct, LoginAct.class);
                            startActivity(intent);
                            break;
                        default:
                            break;
                    }
                    // The cancel dialog closes for every reply code. A failed request leaves it
                    // open.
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
     * Fills the screen from intent extras instead of the server. The pay amount is the fee minus
     * the coupon as doubles; for example, fees "200" with no coupon give "200.0". A non-numeric
     * fee or coupon makes Double.parseDouble throw.
     */
    private void setOrderInfo() {
        //患者基本信息
        patientInfoData = (JDataEntity) getIntent().getSerializableExtra("patientInfoData");
        //订单的附件
        projectAttachmentList = (List<JDataEntity.Images>) getIntent().getSerializableExtra("projectAttachmentList");
        patientaddress = getIntent().getStringExtra("patientaddress");
        subscribetime = getIntent().getStringExtra("subscribetime");
        faceToFees = getIntent().getStringExtra("faceToFees");
        diseasename = getIntent().getStringExtra("diseasename");
        doctorName = getIntent().getStringExtra("doctorName");
        orderCode = getIntent().getStringExtra("orderCode");
        couponId = getIntent().getStringExtra("couponId");
        patientId = getIntent().getStringExtra("patientId");
        coupon = getIntent().getStringExtra("coupon");
        time = getIntent().getStringExtra("time");
        memo = getIntent().getStringExtra("memo");
        tv_name.setText(patientInfoData.getPatientName());
        // "forenoon" adds the morning label and "afternoon" the afternoon label. Any other value
        // leaves the appointment time view unchanged.
        if (time.equals("forenoon")) {
            tv_subscribetime.setText(subscribetime + "  上午");
        } else if (time.equals("afternoon")) {
            tv_subscribetime.setText(subscribetime + "  下午");
        }
        tv_diseasename.setText(diseasename);
        tv_ordercode.setText(orderCode);
        tv_doctorname.setText(doctorName);
        tv_ordertotal.setText(faceToFees);
        if (!TextUtil.isNull(coupon)) {
            tv_coupon.setText(coupon);
            tv_payMoney.setText("" + (Double.parseDouble(faceToFees) - Double.parseDouble(coupon)));
            ll_couponleft.setVisibility(View.VISIBLE);
            tv_couponyuan.setVisibility(View.VISIBLE);
        } else {
            tv_coupon.setText("未使用优惠劵");
            tv_payMoney.setText("" + (Double.parseDouble(faceToFees) - 0));
            ll_couponleft.setVisibility(View.GONE);
            tv_couponyuan.setVisibility(View.GONE);
        }
        tv_memo.setText(memo);
        if (patientInfoData != null) {
            if (patientInfoData.getSex() != null) {
                // Sex code "0" is shown as female and "1" as male. Other codes leave the view as
                // it was.
                if (patientInfoData.getSex().equals("0")) {
                    tv_sex.setText("女");
                } else if (patientInfoData.getSex().equals("1")) {
                    tv_sex.setText("男");
                }
            } else {
                tv_sex.setText("");
            }
            if (patientInfoData.getAge() != null) {
                if (!patientInfoData.equals("0")) {
                    tv_age.setText(patientInfoData.getAge());
                }
            } else {
                tv_age.setText("");
            }
            tv_phonenum.setText(patientInfoData.getMobile());
            tv_idcard.setText(patientInfoData.getCardId());

            // The grid only gets the list from the extras when it has at least one image.
            if (projectAttachmentList != null && projectAttachmentList.size() > 0) {
                proOrderDetailsGrideAdp.replaceAll(projectAttachmentList);
            }
        }
    }

    /**
     * 获取订单信息
     *
     * @param orderId
     */
    private void httpGetOrderDetails(String orderId) {
        // Loads the order through a Volley request queued directly, not through the Http helper,
        // so no progress dialog is involved. It sends order type "2" with the id, and the user is
        // wrapped in by Submit.postSubmit rather than postSubmit1.
        String url = "https://203.0.113.10/DOnline/mobile/patient/consulting/order/expert/view";
        JSONObject d_params = new JSONObject();
        try {
            d_params.put("orderType", "2");//订单类型
            d_params.put("id", orderId);//订单id
            String content = Submit.postSubmit(user, d_params);
            JsonObjectPostRequest request = new JsonObjectPostRequest(url, content,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            JEntity jEntity = mGsonUtils.jsonToObject(jsonObject.toString(), JEntity.class);
                            JEntity.JInfoEntity jInfo = jEntity.getJInfo();
                            Lg.d(className + "FacetofaceOrderConfirmAct_httpGetOrderDetails_infocode", "" + jInfo.getInfoCode());
                            // The reply's data array is kept in the jData field, replacing any
                            // earlier reply.
                            jData = jEntity.getJData();
                            String infoCode = jInfo.getInfoCode();
                            switch (infoCode) {
                                case "888":
                                    if (jData != null && jData.size() > 0) {
                                        for (int i = 0; i < jData.size(); i++) {
                                            JDataEntity jDataEntity1 = jData.get(i);
                                            Lg.d(className + "FacetofaceOrderConfirmAct_httpGetOrderDetails++", "" + jDataEntity1.toString());
                                        }
                                        // Only the first entry is rendered; the loop above just
                                        // logs every entry.
                                        JDataEntity jDataEntity = jData.get(0);
                                        if (jDataEntity != null) {
                                            setNotPayInfo(jDataEntity);
                                            // The attachment field is replaced with the server's
                                            // images, so gallery taps receive the same list the
                                            // grid shows. The "no attachment" text appears only
                                            // when that list is null or empty.
                                            projectAttachmentList = jDataEntity.getImages();
                                            if (projectAttachmentList != null && projectAttachmentList.size() > 0) {
                                                proOrderDetailsGrideAdp.replaceAll(projectAttachmentList);
                                                tv_accessorytext.setVisibility(View.GONE);
                                            } else {
                                                tv_accessorytext.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }
                                    break;
                                // A credential error clears the login state here but does not open
                                // the login screen.
                                case "108":
                                    ToastUtils.showToast(mAct, "账号或密码错误");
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
            // Each attempt waits up to 20000 ms and one retry is allowed. With backoff multiplier
            // 1.0 the retry keeps the same 20-second timeout.
            request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
            RequestManager.getRequestQueue().add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 未支付时请求到此订单信息
     *
     * @param jDataEntity
     */
    private void setNotPayInfo(JDataEntity jDataEntity) {
        // A consulting time containing "10:00:00" gets the morning label and one containing
        // "15:00:00" the afternoon label. Any other time leaves the previous text, and a null time
        // makes contains() throw.
        Lg.d("setNotPayInfo_getConsultingTime", "" + jDataEntity.getConsultingTime());
        if (jDataEntity.getConsultingTime().contains("10:00:00")) {
            tv_subscribetime.setText(jDataEntity.getConsultingTime() + " " + "上午");
        } else if (jDataEntity.getConsultingTime().contains("15:00:00")) {
            tv_subscribetime.setText(jDataEntity.getConsultingTime() + " " + "下午");
        }
        tv_ordercode.setText(jDataEntity.getOrderCode());// 订单号
        tv_doctorname.setText(jDataEntity.getDoctorName());// 专家
        tv_diseasename.setText(jDataEntity.getConsultingTitle());// 就诊病种
        tv_ordertotal.setText(jDataEntity.getOrderAmount());// 订单总金额
        // When a coupon amount is present, both amounts are parsed and the pay amount comes from
        // Arith.sub. Without a coupon the raw amount is shown as a double, so "200" displays as
        // "200.0" and the coupon row is hidden.
        if (!TextUtil.isNull(jDataEntity.getCouponsMeony())) {
            double amount = Double.parseDouble(jDataEntity.getOrderAmount());
            double couponDouble = Double.parseDouble(jDataEntity.getCouponsMeony());
            double sub = Arith.sub(amount, couponDouble);
            tv_coupon.setText(jDataEntity.getCouponsMeony());//优惠券金额
            tv_payMoney.setText("" + sub);
            ll_couponleft.setVisibility(View.VISIBLE);
            tv_couponyuan.setVisibility(View.VISIBLE);
        } else {
            tv_coupon.setText("未使用优惠劵");
            tv_payMoney.setText("" + (Double.parseDouble(jDataEntity.getOrderAmount()) - 0));
            ll_couponleft.setVisibility(View.GONE);
            tv_couponyuan.setVisibility(View.GONE);
        }
        Lg.d("setNotPayInfo_getOrderStatus", "" + jDataEntity.getOrderStatus());
        // Pay status "1" shows the pay and cancel buttons unless order status is "4", which means
        // cancelled. Pay status "2" with order status "1", "3" or "5" shows a status label and
        // hides both buttons. Any other combination keeps the visibility from the layout or from
        // the previous call.
        if (jDataEntity.getPayStatus().equals("1")) {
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
        } else if (jDataEntity.getPayStatus().equals("2")) {
            if (jDataEntity.getOrderStatus().equals("1")) {
                ll_orderStatus.setVisibility(View.VISIBLE);
                tv_orderStatus.setText("待处理");
                bt_cancel.setVisibility(View.GONE);
                bt_commit.setVisibility(View.GONE);
            } else if (jDataEntity.getOrderStatus().equals("3")) {
                ll_orderStatus.setVisibility(View.VISIBLE);
                tv_orderStatus.setText("待评价");
                bt_cancel.setVisibility(View.GONE);
                bt_commit.setVisibility(View.GONE);
            } else if (jDataEntity.getOrderStatus().equals("5")) {
                tv_orderStatus.setText("已完成");
                bt_cancel.setVisibility(View.GONE);
                bt_commit.setVisibility(View.GONE);
                ll_orderStatus.setVisibility(View.VISIBLE);
            }
        }
        // The patient fields are set unconditionally from the reply; a null age or sex is shown as
        // empty text.
        tv_memo.setText(jDataEntity.getConsultingMemo());// 就诊病情详情
        tv_name.setText(jDataEntity.getPatientName());// 就诊人姓名
        if (jDataEntity.getSex() != null) {
            if (jDataEntity.getSex().equals("0")) {
                tv_sex.setText("女");      // 就诊人性别
            } else if (jDataEntity.getSex().equals("1")) {
                tv_sex.setText("男");      // 就诊人性别
            }
        } else {
            tv_sex.setText("");
        }
        if (jDataEntity.getAge() != null) {
            tv_age.setText(jDataEntity.getAge());       // 就诊人年龄
        } else {
            tv_age.setText("");
        }
        tv_phonenum.setText(jDataEntity.getMobile());  // 就诊人电话
        tv_idcard.setText(jDataEntity.getCardId());      // 就诊人身份证
    }

    /**
     * Opens the gallery at the tapped image. The position is sent one-based, so the first tile
     * gives 1, and the whole attachment list goes along. The cast requires the list object to be
     * Serializable at runtime.
     */
    private void showImageView(String imageUrl, int position) {
        AbLogUtil.i("imagesPath+++", imageUrl);
        Intent intent = new Intent(mAct, ShowGalleryAct.class);
        intent.putExtra("uri", imageUrl);
        intent.putExtra("position", position + 1);
        intent.putExtra("data", (Serializable) projectAttachmentList);
        startActivity(intent);
    }

    //附件点击事件的监听器
    private class AccessoryItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The tapped item is read back from the adapter, so it matches what the grid is
            // showing.
            JDataEntity.Images images = (JDataEntity.Images) parent.getAdapter().getItem(position);
            showImageView(images.getImgUrl(), position);
        }
    }
}
