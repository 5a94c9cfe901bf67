/*
 * Shows the details of one telephone consultation order and, while the order awaits evaluation,
 * lets the patient rate it and submit a written evaluation. initView reads the "orderId" extra and
 * posts it to the detail endpoint. A reply with info code "888" fills jData; setPersonInfoText
 * then uses its first entry to choose which sections are visible and what they show, and that
 * entry's images feed the attachment grid. A click on the title's right text checks three things
 * before opening a confirm dialog whose OK button posts the evaluation: the rating captured by the
 * rating bar listener, the memo read from the edit text, and the flag toggled by the checkbox. The
 * back arrow and the back key both open the telephone order list and finish this screen.
 */
package com.zenlevio.patient.act.order.orderson;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zenlevio.patient.R;
import com.zenlevio.patient.act.order.TelephoneOrderListAct;
import com.zenlevio.patient.adapter.ProOrderDetailsGrideAdp;
import com.zenlevio.patient.common.BaseAct;
import com.zenlevio.patient.entity.JDataEntity;
import com.zenlevio.patient.entity.JEntity;
import com.zenlevio.patient.ui.Picture.ShowGalleryAct;
import com.zenlevio.patient.utils.Lg;
import com.zenlevio.patient.utils.Submit;
import com.zenlevio.patient.utils.TextUtil;
import com.zenlevio.patient.utils.ab.AbLogUtil;
import com.zenlevio.patient.utils.http.JsonObjectPostRequest;
import com.zenlevio.patient.utils.http.RequestManager;
import com.zenlevio.patient.utils.sys.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 功能：电话咨询订单详情
 */
public class TelephoneOrderDetailsAct extends BaseAct implements View.OnClickListener {

    @ViewInject(R.id.title)
    TextView title;
    @ViewInject(R.id.title_liv)
    ImageView title_liv;
    @ViewInject(R.id.title_rtext)
    TextView title_rtext;
    @ViewInject(R.id.tv_name)
    TextView tv_name;
    @ViewInject(R.id.tv_phonenum)
    TextView tv_phonenum;
    @ViewInject(R.id.tv_phonenumsecond)
    TextView tv_phonenumsecond;
    @ViewInject(R.id.tv_reservationCallBackTime)
    TextView tv_reservationCallBackTime;
    @ViewInject(R.id.tv_consultingMemo)
    TextView tv_consultingMemo;
    @ViewInject(R.id.tv_idcard)
    TextView tv_idcard;
    @ViewInject(R.id.tv_sex)
    TextView tv_sex;
    @ViewInject(R.id.tv_age)
    TextView tv_age;
    @ViewInject(R.id.tv_ordercode)
    TextView tv_ordercode;
    @ViewInject(R.id.tv_orderAmount)
    TextView tv_orderAmount;
    @ViewInject(R.id.tv_orderStatus)
    TextView tv_orderStatus;
    @ViewInject(R.id.tv_createDate)
    TextView tv_createDate;
    @ViewInject(R.id.tv_fees)
    TextView tv_fees;
    @ViewInject(R.id.tv_timeLong)
    TextView tv_timeLong;
    @ViewInject(R.id.tv_coupon)
    TextView tv_coupon;
    @ViewInject(R.id.tv_couponyuan)
    TextView tv_couponyuan;
    @ViewInject(R.id.tv_doctorName)
    TextView tv_doctorName;
    @ViewInject(R.id.gv_accessory)
    GridView gv_accessory;
    @ViewInject(R.id.tv_servationtime)
    TextView tv_servationtime;
    // 附件列表
    private ProOrderDetailsGrideAdp proOrderDetailsGrideAdp;
    /**
     * Images shown in the attachment grid. It starts as the empty list the adapter is built over,
     * and a successful detail load replaces it with the first entry's image list, which is also
     * what the gallery intent receives.
     */
    private List<JDataEntity.Images> projectAttachmentList;
    // 保存订单id，用来提交评价
    private String orderId;
    /**
     * Data list from the latest server reply, written by both the detail request and the
     * evaluation submit. setPersonInfoText reads only entry 0.
     */
    private List<JDataEntity> jData;
    @ViewInject(R.id.tv_consultingTitle)
    TextView tv_consultingTitle;
    @ViewInject(R.id.tv_accessorytext)
    TextView tv_accessorytext;
    public String[] orderStatusList = {"待处理", "待评价", "已评价"};
    // 评价总布局
    @ViewInject(R.id.ll_evaluationView)
    LinearLayout ll_evaluationView;
    // 评价
    @ViewInject(R.id.ll_evaluationMemo)
    LinearLayout ll_evaluationMemo;
    @ViewInject(R.id.ll_consultingReplyDate)
    LinearLayout ll_consultingReplyDate;
    @ViewInject(R.id.tv_consultingReplyDate)
    TextView tv_consultingReplyDate;
    // 医生回复
    @ViewInject(R.id.ll_consultingReply)
    LinearLayout ll_consultingReply;
    // 服务评分
    @ViewInject(R.id.rtb_value)
    RatingBar rtb_value;
    @ViewInject(R.id.et_evaluationMemo)
    EditText et_evaluationMemo;
    //  服务评分
    private String ratingNum;
    /**
     * Trimmed text of the evaluation box, refreshed by initInfo at the start of every click, so
     * the submit checks always see the current text.
     */
    private String evaluationMemo;
    @ViewInject(R.id.ll_affirm)
    LinearLayout ll_affirm;
    @ViewInject(R.id.tv_affirm)
    TextView tv_affirm;
    @ViewInject(R.id.cb_affirm)
    CheckBox cb_affirm;
    /**
     * Starts false and flips on every click of cb_affirm; the submit path opens the confirm dialog
     * only while it is true.
     */
    private boolean isAffirm = false;
    @ViewInject(R.id.ll_couponleft)
    LinearLayout ll_couponleft;
    @ViewInject(R.id.tv_doctorLevel)
    TextView tv_doctorLevel;
    //    底部布局
    @ViewInject(R.id.tv_callBackTime)
    TextView tv_callBackTime;
    @ViewInject(R.id.tv_memo)
    TextView tv_memo;

    /**
     * The layout must be set and ViewUtils.inject must run before any annotated view field is
     * used. The adapter is created over projectAttachmentList so the grid has an empty list until
     * the detail reply arrives. The detail request is sent only when a non-empty order id was
     * passed in; otherwise the views keep their layout defaults.
     */
    @Override
    public void initView(Bundle savedInstanceState) {
        // 主布局解析
        setContentView(R.layout.act_mian_orderson_telephoneorderdetails);
        // Fills every @ViewInject field from the layout just set; without it those fields stay
        // null and the first setText or listener call would throw.
        ViewUtils.inject(this);
        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
        projectAttachmentList = new ArrayList<JDataEntity.Images>();
        proOrderDetailsGrideAdp = new ProOrderDetailsGrideAdp(mAct, projectAttachmentList);
        gv_accessory.setAdapter(proOrderDetailsGrideAdp);

        // 接收订单id
        orderId = getIntent().getStringExtra("orderId");
        // 请求详情数据
        if (!TextUtil.isNull(orderId)) {
            // The reply arrives later through the request queue, and the page is filled from its
            // listener rather than here.
            httpGetOrderDetails(orderId);
        }

    }

    /**
     * Routes the back arrow, the submit text and the confirmation checkbox to this activity's
     * onClick, and routes grid taps to AccessoryItemClickListener, which opens the gallery.
     */
    @Override
    public void initData() {
        title.setText("会诊专家预约订单详情");
        title_liv.setVisibility(View.VISIBLE);
        title_liv.setOnClickListener(this);
        title_rtext.setOnClickListener(this);
        gv_accessory.setOnItemClickListener(new AccessoryItemClickListener());
        // 确认条款
        cb_affirm.setOnClickListener(this);
    }

    /**
     * initInfo runs before the switch, so every branch sees the memo as it currently stands in the
     * edit box.
     */
    @Override
    public void onClick(View v) {
        // 初始化
        initInfo();
        switch (v.getId()) {
            // Back arrow: opens the order list and closes this page, the same as the back key in
            // onKeyDown.
            case R.id.title_liv:
                Intent intent = new Intent(mAct, TelephoneOrderListAct.class);
                startActivity(intent);
                finish();
                break;
            case R.id.title_rtext:
                // 初始化
                initInfo();
                // The checks run in a fixed order and only the first failure shows a toast.
                // ratingNum stays null until the rating bar listener fires, and that case is
                // treated like a zero rating. Example: rating "4" with a blank memo shows the
                // empty-evaluation toast, and the confirmation flag is never checked.
                if (ratingNum == null || ratingNum.equals("0")) {
                    ToastUtils.showToast(mAct, "服务评分不能为空");

                } else if (TextUtil.isNull(evaluationMemo)) {
                    ToastUtils.showToast(mAct, "服务评价不能为空");
                } else {
                    // Passing all checks does not submit directly; the request is sent only from
                    // the dialog's OK button.
                    if (isAffirm) {
                        // 显示dialog
                        ShowDia("确认提交吗");
                    } else {
                        ToastUtils.showToast(mAct, "请确认是否咨询");
                    }
                }
                break;
            case R.id.cb_affirm:
                // Each click inverts the flag. From the initial false, one click gives true and a
                // second click gives false again.
                if (isAffirm) {
                    isAffirm = false;
                } else {
                    isAffirm = true;
                }
                break;
        }
    }

    /**
     * 弹出dialog
     */
    public void ShowDia(String titlemsg) {
        // show() runs before the window's content is replaced with the custom layout. The dialog's
        // own content is installed when it is first shown, and doing it in this order keeps the
        // custom layout on screen.
        final AlertDialog dlg = new AlertDialog.Builder(mAct).create();
        dlg.show();
        Window window = dlg.getWindow();
        dlg.setCanceledOnTouchOutside(false);
        window.setWindowAnimations(R.style.dialogWindowAnim); // 添加动画
        // Clearing this flag lets the dialog's window interact with the soft keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setContentView(R.layout.ch_alert_dialog);
        // Both buttons and the text views below are looked up in the custom layout set on the
        // window, not in the activity's layout.
        Button ok = (Button) window.findViewById(R.id.btn_sure);
        Button cancel = (Button) window.findViewById(R.id.btn_cancel);
        cancel.setVisibility(View.VISIBLE);
        ((TextView) window.findViewById(R.id.alert_message)).setGravity(Gravity.LEFT);
        ((TextView) window.findViewById(R.id.title)).setText(titlemsg);
        // 确认按钮：提交评价
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 提交
                double ratingNumDouble = Double.parseDouble(ratingNum);
                // ratingNum already holds a whole-number string, so parsing it as a double and
                // casting back yields the same digits: "4" becomes 4.0, then 4, then "4".
                httpCommit((int) ratingNumDouble + "", evaluationMemo);
            }
        });
        // 取消按钮
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only dismisses the dialog; no request is sent, and the entered rating and
                // memo stay in place.
                dlg.dismiss();
            }
        });
    }

    /**
     * 功能：初始化获得view的信息
     */
    private void initInfo() {
        // Because the text is trimmed, a memo of only spaces counts as empty for the submit check.
        evaluationMemo = et_evaluationMemo.getText().toString().trim();

    }

    /**
     * 重写按钮的事件处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key opens the order list and finishes this page. The event is still passed to
        // super afterwards, and every other key goes straight to the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Intent intent = new Intent(mAct, TelephoneOrderListAct.class);
                startActivity(intent);
                finish();
                break;

            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * @param ratingNum
     * @param evaluationMemo 功能：提交评价
     */
    private void httpCommit(String ratingNum, String evaluationMemo) {
        // Evaluation submit endpoint. The request body is built below by Submit.postSubmit from
        // the logged-in user and these parameters.
        String url = "https://203.0.113.10/DOnline/mobile/common/evaluatione/edit";
        JSONObject d_params = new JSONObject();
        try {
            d_params.put("id", orderId);
            d_params.put("doctorType", "2");
            // Whole-star value produced by ShowDia, for example "4".
            d_params.put("evaluationVal", ratingNum);
            d_params.put("evaluationMemo", evaluationMemo);
            String content = Submit.postSubmit(user, d_params);
            JsonObjectPostRequest request = new JsonObjectPostRequest(url, content,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            // The reply is parsed into JEntity, and its info code chooses the
                            // outcome handled by the switch below.
                            JEntity jEntity = mGsonUtils.jsonToObject(jsonObject.toString(), JEntity.class);
                            JEntity.JInfoEntity jInfo = jEntity.getJInfo();
                            Lg.d(className + "TelephoneOrderDetailsAct_httpGetOrderDetails_infocode", "" + jInfo.getInfoCode());
                            String infoCode = jInfo.getInfoCode();
                            jData = jEntity.getJData();
                            // "888" reports success and closes the page, "108" logs the user out,
                            // and "205" reports a missing order. Any other code gives no feedback.
                            switch (infoCode) {
                                case "888":
                                    ToastUtils.showToast(mAct, "提交成功");
                                    // finish() only schedules the activity's closing, so the
                                    // logging loop below still runs in this callback.
                                    finish();
                                    if (jData != null && jData.size() > 0) {
                                        for (int i = 0; i < jData.size(); i++) {
                                            Lg.d(className + "TelephoneOrderDetailsAct_httpGetOrderDetails++", "" + jData.get(i).toString());
                                        }
                                    }
                                    break;
                                case "108":
                                    // 账号或密码错误，请重新登录
                                    ToastUtils.showToast(mAct, "账号或密码错误，请重新登录");
                                    // Clears the login flag and the stored preferences so the app
                                    // no longer treats the user as logged in.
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
            }
            );
            // Twenty-second initial timeout with one retry. Volley grows the timeout by itself
            // times the multiplier, so with 1.0 the retry waits 40 seconds.
            request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
            // Volley's queue delivers the response on the main thread, so the listeners can touch
            // the views directly.
            RequestManager.getRequestQueue().add(request);
        } catch (
                Exception e
                )

        {
            // Any failure while building the parameters or the body is only printed, and no
            // request is queued.
            e.printStackTrace();
        }

    }

    /**
     * 功能：设置详情页面的信息
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setPersonInfoText() {
        if (jData != null && jData.size() > 0) {
            JDataEntity jDataEntity = jData.get(0);
            if (jDataEntity != null) {
                String orderStatus = jDataEntity.getOrderStatus();
                switch (orderStatus) {
                    case "1":
                        // 待处理
                        title_rtext.setVisibility(View.GONE);
                        tv_orderStatus.setText("待处理");
                        ll_evaluationView.setVisibility(View.GONE);
                        ll_evaluationMemo.setVisibility(View.GONE);
                        ll_consultingReplyDate.setVisibility(View.GONE);
                        ll_consultingReply.setVisibility(View.GONE);
                        ll_affirm.setVisibility(View.GONE);
                        // 二部分
                        setInStatusSecondInfo(jDataEntity);
                        break;
                    case "2":
                        // Hides the same sections as status "1" and fills the shared part.
                        ll_evaluationView.setVisibility(View.GONE);
                        ll_evaluationMemo.setVisibility(View.GONE);
                        ll_consultingReplyDate.setVisibility(View.GONE);
                        ll_consultingReply.setVisibility(View.GONE);
                        ll_affirm.setVisibility(View.GONE);
                        title_rtext.setVisibility(View.GONE);
                        // 二部分
                        setInStatusSecondInfo(jDataEntity);
                        break;
                    case "3":
                        // 待评价
                        title_rtext.setVisibility(View.VISIBLE);
                        title_rtext.setText("提交");
                        tv_orderStatus.setText("待评价");
                        // 二部分
                        setInStatusSecondInfo(jDataEntity);
                        ll_evaluationView.setVisibility(View.VISIBLE);
                        ll_evaluationMemo.setVisibility(View.VISIBLE);
                        ll_consultingReplyDate.setVisibility(View.VISIBLE);
                        ll_consultingReply.setVisibility(View.VISIBLE);
                        ll_affirm.setVisibility(View.VISIBLE);
                        // 监听星星
                        rtb_value.setOnRatingBarChangeListener(new EvaluationRatingListener());
                        // 底部
                        tv_callBackTime.setText(jDataEntity.getCallBackTime());
                        if (!TextUtil.isNull(jDataEntity.getMemo())) {
                            tv_memo.setText(jDataEntity.getMemo());
                        } else {
                            // An empty memo shows a hint at 14sp instead of text, and the same
                            // rule applies in status "5".
                            tv_memo.setHint("无内容");
                            tv_memo.setTextSize(14);
                        }
                        break;
                    case "5":
                        // 已完成
                        title_rtext.setVisibility(View.GONE);
                        // Completed: the evaluation sections are shown but locked, so they act as
                        // a record of what was submitted.
                        tv_orderStatus.setText("已完成");
                        ll_evaluationView.setVisibility(View.VISIBLE);
                        ll_evaluationMemo.setVisibility(View.VISIBLE);
                        ll_consultingReplyDate.setVisibility(View.VISIBLE);
                        ll_consultingReply.setVisibility(View.VISIBLE);
                        ll_affirm.setVisibility(View.VISIBLE);
                        setInStatusSecondInfo(jDataEntity);
                        // 底部
                        tv_callBackTime.setText(jDataEntity.getCallBackTime());

                        if (!TextUtil.isNull(jDataEntity.getMemo())) {
                            tv_memo.setText(jDataEntity.getMemo());
                        } else {
                            tv_memo.setHint("无内容");
                            tv_memo.setTextSize(14);
                        }
                        if (!TextUtil.isNull(jDataEntity.getEvaluationMemo())) {
                            et_evaluationMemo.setText(jDataEntity.getEvaluationMemo());
                        } else {
                            et_evaluationMemo.setText("无内容");
                        }
                        // Disabling the box and removing its background makes the stored
                        // evaluation read as plain text, with no editing possible.
                        et_evaluationMemo.setFocusableInTouchMode(false);
                        et_evaluationMemo.setEnabled(false);
                        // 去掉下划线
                        et_evaluationMemo.setBackground(null);
                        // The stored value is parsed as a float and an empty value becomes 0; for
                        // example "4" shows four of the five stars. setIsIndicator then stops the
                        // user from changing it.
                        rtb_value.setMax(5);
                        rtb_value.setRating(TextUtil.isNull(jDataEntity.getEvaluationVal()) ? 0 : Float.parseFloat(jDataEntity.getEvaluationVal()));
                        rtb_value.setIsIndicator(true);
                        // A complete value of "2" shows the box checked, and any other value shows
                        // it unchecked. In both cases the box can no longer be changed.
                        if (jDataEntity.getComplete().equals("2")) {
                            cb_affirm.setChecked(true);
                            cb_affirm.setClickable(false);
                            cb_affirm.setEnabled(false);
                        } else {
                            cb_affirm.setChecked(false);
                            cb_affirm.setClickable(false);
                            cb_affirm.setEnabled(false);
                        }
                        break;
                }
            }
        }

    }

    /**
     * 功能：详情第二部分的信息
     */
    private void setInStatusSecondInfo(JDataEntity jDataEntity) {

        // Fills the patient, order and consultation fields used by every status. Name and card id
        // are written only when non-empty, so otherwise the layout's defaults remain. getSex() is
        // turned into a string first: "0" shows 女 and "1" shows 男, while any other result,
        // including "null" from a null value, leaves the view unchanged.
        if (!TextUtil.isNull(jDataEntity.getPatientName())) {
            tv_name.setText(jDataEntity.getPatientName());
        }
        if (!TextUtil.isNull(jDataEntity.getCardId())) {
            tv_idcard.setText(jDataEntity.getCardId());
        }
        if (!TextUtil.isNull("" + jDataEntity.getSex())) {
            if (("" + jDataEntity.getSex()).equals("0")) {

                tv_sex.setText("女");
            } else if (("" + jDataEntity.getSex()).equals("1")) {

                tv_sex.setText("男");
            }
        }
        tv_age.setText(jDataEntity.getAge());
        tv_ordercode.setText(jDataEntity.getOrderCode());
        tv_orderAmount.setText(jDataEntity.getOrderAmount());
        tv_createDate.setText(jDataEntity.getCreateDate());
        tv_fees.setText(jDataEntity.getFees());
        // The duration is shown with a minutes suffix, so 15 becomes "15分钟".
        tv_timeLong.setText(jDataEntity.getTimeLong() + "分钟");
        tv_doctorName.setText(jDataEntity.getDoctorName());
        tv_phonenum.setText(jDataEntity.getMobile1());
        tv_phonenumsecond.setText(jDataEntity.getMobile2());
        tv_reservationCallBackTime.setText(jDataEntity.getReservationCallBackTime());
        tv_consultingMemo.setText(jDataEntity.getConsultingMemo());
        // With a coupon amount, the amount and the labels beside it are shown. Without one, the
        // text says no coupon was used and those labels are hidden.
        if (!TextUtil.isNull(jDataEntity.getCouponsMeony())) {
            tv_coupon.setText(jDataEntity.getCouponsMeony());
            ll_couponleft.setVisibility(View.VISIBLE);
            tv_couponyuan.setVisibility(View.VISIBLE);
        } else {
            tv_coupon.setText("未使用优惠劵");
            ll_couponleft.setVisibility(View.GONE);
            tv_couponyuan.setVisibility(View.GONE);
        }
        tv_consultingTitle.setText(jDataEntity.getConsultingTitle());
    }

    /**
     * 功能：获得订单的详情
     */
    private void httpGetOrderDetails(String orderId) {
        // Detail endpoint. The body carries only the order id, wrapped by Submit.postSubmit with
        // the user.
        String url = "https://203.0.113.10/DOnline/mobile/patient/consulting/order/phone/view";
        JSONObject d_params = new JSONObject();
        try {
            d_params.put("id", orderId);
            String content = Submit.postSubmit(user, d_params);
            JsonObjectPostRequest request = new JsonObjectPostRequest(url, content,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            JEntity jEntity = mGsonUtils.jsonToObject(jsonObject.toString(), JEntity.class);
                            JEntity.JInfoEntity jInfo = jEntity.getJInfo();
                            Lg.d(className + "TelephoneOrderDetailsAct_httpGetOrderDetails_infocode", "" + jInfo.getInfoCode());
                            // Only code "888" with a non-empty data list changes the page; any
                            // other reply leaves it as first laid out.
                            if (jInfo.getInfoCode().equals("888")) {
                                // jData is stored before setPersonInfoText runs, because that
                                // method reads the field rather than taking a parameter.
                                jData = jEntity.getJData();
                                if (jData != null && jData.size() > 0) {
                                    // 设置内容
                                    setPersonInfoText();
                                    JDataEntity jDataEntity = jData.get(0);
                                    if (jData != null && jData.size() > 0) {
                                        for (int i = 0; i < jData.size(); i++) {
                                            Lg.d(className + "TelephoneOrderDetailsAct_httpGetOrderDetails++", "" + jData.get(i).toString());
                                        }

                                    }
                                    // The field is replaced with the first entry's image list so
                                    // that the gallery intent and the grid use the same data. When
                                    // there are no images, the grid is left as it was and the
                                    // no-attachment text is shown.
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
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                }
            }
            );
            request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
            RequestManager.getRequestQueue().add(request);
        } catch (
                Exception e
                )

        {
            e.printStackTrace();
        }
    }

    /**
     * GridView选中
     */
    private class AccessoryItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            JDataEntity.Images images = (JDataEntity.Images) parent.getAdapter().getItem(position);
            showImageView(images.getImgUrl(), position);
        }
    }

    /**
     * 浏览图片
     */
    private void showImageView(String imagesPath, int position) {
        // Opens the gallery with the tapped image, its position counted from 1 (the first image
        // sends 1), and the whole attachment list so the other images can be browsed.
        AbLogUtil.i("imagesPath+++", imagesPath);
        // 放大图片
        Intent intent = new Intent(mAct, ShowGalleryAct.class);
        intent.putExtra("uri", imagesPath);
        intent.putExtra("position", position + 1);
        intent.putExtra("data", (Serializable) projectAttachmentList);
        startActivity(intent);
    }

    /**
     * 监听评分
     */
    private class EvaluationRatingListener implements RatingBar.OnRatingBarChangeListener {
        /**
         * The rating is truncated to a whole number string, so 3.5 stars becomes "3". The value is
         * stored whether the change came from the user or from code, because fromUser is not
         * checked.
         */
        @Override
        public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
            ratingNum = (int) rating + "";
        }
    }


}
