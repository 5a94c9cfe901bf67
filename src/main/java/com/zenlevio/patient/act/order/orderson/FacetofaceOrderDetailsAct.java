/*
 * Shows one in-person consultation order, fetched by the ID passed in the launching intent, and
 * lets the patient score and review it when the order awaits evaluation. initView binds an empty
 * attachment grid and posts the detail request. Its success callback stores the returned list in
 * jData and calls setPersonInfoText, which decides by order status which sections and whether the
 * title-bar submit action are shown. The rating bar listener records ratingNum, onClick checks it
 * together with the trimmed memo, and the confirmation dialog's OK button posts the evaluation
 * through httpCommit. Tapping an attachment opens the gallery with the whole attachment list.
 */
package com.zenlevio.patient.act.order.orderson;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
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

public class FacetofaceOrderDetailsAct extends BaseAct implements View.OnClickListener {
    @ViewInject(R.id.title)
    TextView title;
    @ViewInject(R.id.title_rtext)
    TextView title_rtext;
    @ViewInject(R.id.title_liv)
    ImageView title_liv;
    @ViewInject(R.id.tv_ordercode)
    TextView tv_ordercode;
    @ViewInject(R.id.tv_orderStatus)
    TextView tv_orderStatus;
    @ViewInject(R.id.tv_createDate)
    TextView tv_createDate;
    @ViewInject(R.id.tv_name)
    TextView tv_name;
    @ViewInject(R.id.tv_idcard)
    TextView tv_idcard;
    @ViewInject(R.id.tv_sex)
    TextView tv_sex;
    @ViewInject(R.id.tv_age)
    TextView tv_age;
    @ViewInject(R.id.tv_phonenum)
    TextView tv_phonenum;
    @ViewInject(R.id.tv_address)
    TextView tv_address;
    @ViewInject(R.id.et_evaluationMemo)
    EditText et_evaluationMemo;
    @ViewInject(R.id.tv_orderAmount)
    TextView tv_orderAmount;
    @ViewInject(R.id.rtb_value)
    RatingBar rtb_value;
    @ViewInject(R.id.tv_doctorname)
    TextView tv_doctorname;
    @ViewInject(R.id.gv_accessory)
    GridView gv_accessory;
    @ViewInject(R.id.tv_servationtime)
    TextView tv_servationtime;
    @ViewInject(R.id.tv_consultingTitle)
    TextView tv_consultingTitle;
    @ViewInject(R.id.tv_consultingMemo)
    TextView tv_consultingMemo;
    @ViewInject(R.id.tv_coupon)
    TextView tv_coupon;
    @ViewInject(R.id.tv_couponyuan)
    TextView tv_couponyuan;
    @ViewInject(R.id.tv_accessorytext)
    TextView tv_accessorytext;
    @ViewInject(R.id.ll_couponleft)
    LinearLayout ll_couponleft;
    @ViewInject(R.id.ll_evaluationView)
    LinearLayout ll_evaluationView;
    @ViewInject(R.id.ll_evaluationMemo)
    LinearLayout ll_evaluationMemo;

    /**
     * Read from the "orderId" intent extra and sent as "id" in both the detail request and the
     * evaluation request.
     */
    private String orderId;
    /**
     * Overwritten by each response callback, from both the detail and the evaluation requests;
     * setPersonInfoText reads only its first element.
     */
    private List<JDataEntity> jData;
    /**
     * Starts as the empty list given to the adapter. After a successful detail response it is
     * reassigned to the order's images, which may be null, and showImageView passes whatever it
     * holds to the gallery.
     */
    private List<JDataEntity.Images> projectAttachmentList;
    private ProOrderDetailsGrideAdp proOrderDetailsGrideAdp;
    /**
     * Set only by EvaluationRatingListener, as an integer string. It stays null until the user
     * moves the bar, and onClick rejects null the same way it rejects "0".
     */
    private String ratingNum;
    /**
     * Refreshed by initInfo on every click and used only for validation; httpCommit reads the
     * EditText again, untrimmed.
     */
    private String evaluationMemo;

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.act_mian_orderson_facetofaceorderdetails);
        // Must run after setContentView so the @ViewInject fields can be found in the inflated
        // layout; until then every view field is null.
        ViewUtils.inject(this);
        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);

        // The adapter is created with an empty list so the grid is ready before the response
        // arrives; the response later fills it through replaceAll.
        projectAttachmentList = new ArrayList<>();
        proOrderDetailsGrideAdp = new ProOrderDetailsGrideAdp(mAct, projectAttachmentList);
        gv_accessory.setAdapter(proOrderDetailsGrideAdp);

        orderId = getIntent().getStringExtra("orderId");
        // The request is only sent when the extra is non-empty; otherwise every view keeps its
        // layout defaults.
        if (!TextUtil.isNull(orderId)) {
            httpGetOrderDetails(orderId);
        }
    }

    @Override
    public void initData() {
        title.setText("就诊挂号订单详情");
        title_liv.setVisibility(View.VISIBLE);
        title_liv.setOnClickListener(this);
        // The listener is registered for every status, but title_rtext is made visible only for
        // status "3".
        title_rtext.setOnClickListener(this);
        gv_accessory.setOnItemClickListener(new AccessoryItemClickListener());
    }

    @Override
    public void onClick(View v) {
        // Runs before the switch on every click, including the back button, so evaluationMemo
        // holds the current text before it is validated.
        initInfo();
        switch (v.getId()) {
            case R.id.title_liv:
                finish();
                break;
            case R.id.title_rtext:
                // Null means the bar was never touched, and "0" means it was dragged to zero; both
                // show the score toast. The memo must also be non-empty after trimming, and only
                // when both checks pass does the confirmation dialog open.
                if (ratingNum != null && !ratingNum.equals("0")) {

                    if (!TextUtil.isNull(evaluationMemo)) {
                        ShowDia("确认提交吗");
                    } else {
                        ToastUtils.showToast(mAct, "服务评价不能为空");
                    }
                } else {
                    ToastUtils.showToast(mAct, "服务评分不能为空");
                }

                break;
                default:
                    break;
        }
    }


    /**
     * Builds a confirmation dialog from the custom ch_alert_dialog layout. The content is set on
     * the window after show(); the OK button sends the evaluation and Cancel only closes the
     * dialog.
     */
    public void ShowDia(String titlemsg) {
        final AlertDialog dlg = new AlertDialog.Builder(mAct).create();
        dlg.show();
        Window window = dlg.getWindow();
        // Taps outside the dialog do not close it, so the user must choose one of the two buttons.
        dlg.setCanceledOnTouchOutside(false);//dialog外壳部分不能 点击关闭
        window.setWindowAnimations(R.style.dialogWindowAnim);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setContentView(R.layout.ch_alert_dialog);

        Button ok = (Button) window.findViewById(R.id.btn_sure);
        Button cancel = (Button) window.findViewById(R.id.btn_cancel);

        cancel.setVisibility(View.VISIBLE);

        TextView view = (TextView) window.findViewById(R.id.alert_message);
        view.setGravity(Gravity.LEFT);

        TextView title = (TextView) window.findViewById(R.id.title);
        title.setText(titlemsg);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ratingNum passed validation in onClick and comes from the listener as an integer
                // string. For example, "4" parses to 4.0 and is cast to 4. The dialog is not
                // dismissed here; on success the activity finishes.
                double ratingNumDouble = Double.parseDouble(ratingNum);
                int ratingNumInt = (int) ratingNumDouble;
                httpCommit(ratingNumInt);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog without sending anything, leaving the score and memo as they
                // were.
                dlg.dismiss();
            }
        });
    }


    /**
     * Trimming means a memo made only of spaces counts as empty in onClick.
     */
    private void initInfo() {
        evaluationMemo = et_evaluationMemo.getText().toString().trim();
    }

    /**
     * 评价订单。
     */
    private void httpCommit(int ratingNumInt) {
        String url = "https://203.0.113.10/DOnline/mobile/common/evaluatione/edit";
        // The body carries the order id, doctorType "1", the score as a string (4 becomes "4") and
        // the memo text exactly as typed.
        JSONObject d_params = new JSONObject();
        try {
            d_params.put("id", orderId);
            d_params.put("doctorType", "1");
            d_params.put("evaluationVal", ratingNumInt+"");
            //服务评价
            d_params.put("evaluationMemo", et_evaluationMemo.getText().toString());
            // The posted body is the string that Submit.postSubmit builds from user and these
            // parameters.
            String content = Submit.postSubmit(user, d_params);
            JsonObjectPostRequest request = new JsonObjectPostRequest(url, content, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    JEntity jEntity = mGsonUtils.jsonToObject(jsonObject.toString(), JEntity.class);
                    JEntity.JInfoEntity jInfo;
                    jInfo = jEntity.getJInfo();
                    Lg.d(className + "FacetofaceOrderDetailsAct_httpGetOrderDetails_infocode", jInfo.getInfoCode() + "");
                    String infoCode = jInfo.getInfoCode();
                    jData = jEntity.getJData();
                    // "888" is success, "205" means the order does not exist, and "108" means the
                    // login is invalid. Any other code ends with no feedback to the user.
                    switch (infoCode) {
                        case "888":
                            ToastUtils.showToast(mAct, "提交成功");
                            // The result is set before finish so the calling screen receives code
                            // 300 and can react to the submitted evaluation.
                            setResult(300);
                            finish();
                            if (jData != null && jData.size() > 0) {
                                for (int i = 0; i < jData.size(); i++) {
                                    Lg.d(className + "FacetofaceOrderDetailsAct_httpGetOrderDetails++", jData.get(i).toString());
                                }
                            }
                            break;
                        case "205":
                            ToastUtils.showToast(mAct, "订单不存在");
                            break;
                        case "108":
                            ToastUtils.showToast(mAct, "账号或密码错误，请重新登录");
                            // Clears the in-memory login flag and the stored preferences, so the
                            // user has to sign in again.
                            app.IsLogin = false;
                            preferences.clear();
                            break;
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                }
            });
            // 20-second timeout with one retry and a backoff multiplier of 1.0, so the retry also
            // waits 20 seconds. The detail request keeps the queue's default policy.
            request.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1.0f));
            RequestManager.getRequestQueue().add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The annotation covers the View.setBackground call in the status "5" branch, which needs API
     * level 16.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setPersonInfoText() {
        if (jData != null && jData.size() > 0) {
            JDataEntity jDataEntity = jData.get(0);
            if (jDataEntity != null) {
                // "1" is pending; "2" fills the fields but leaves the status text as set in the
                // layout; "3" awaits evaluation and enables input; "5" is evaluated and shown
                // read-only. Any other status fills nothing.
                switch (jDataEntity.getOrderStatus()) {
                    case "1":
                        title_rtext.setVisibility(View.GONE);
                        tv_orderStatus.setText("待处理");
                        ll_evaluationView.setVisibility(View.GONE);
                        ll_evaluationMemo.setVisibility(View.GONE);

                        setInStatusSecondInfo(jDataEntity);
                        break;
                    case "2":
                        title_rtext.setVisibility(View.GONE);
                        ll_evaluationView.setVisibility(View.GONE);
                        ll_evaluationMemo.setVisibility(View.GONE);

                        setInStatusSecondInfo(jDataEntity);
                        break;
                    //待评论
                    case "3":
                        tv_orderStatus.setText("待评价");
                        title_rtext.setVisibility(View.VISIBLE);
                        title_rtext.setText("提交");
                        //这里调用公共方法的信息
                        setInStatusSecondInfo(jDataEntity);

                        ll_evaluationView.setVisibility(View.VISIBLE);
                        ll_evaluationMemo.setVisibility(View.VISIBLE);
                        // The listener is attached only in this branch, so ratingNum can be set
                        // only while the order awaits evaluation.
                        rtb_value.setOnRatingBarChangeListener(new EvaluationRatingListener());
                        break;
                    case "5":
                        tv_orderStatus.setText("已评价");
                        title_rtext.setVisibility(View.GONE);

                        ll_evaluationView.setVisibility(View.VISIBLE);
                        ll_evaluationMemo.setVisibility(View.VISIBLE);
                        setInStatusSecondInfo(jDataEntity);

                        //判断评分是不是空。不为空就显示评价内容。
                        if(!TextUtil.isNull(jDataEntity.getEvaluationVal())) {
                            et_evaluationMemo.setText(jDataEntity.getEvaluationMemo());
                        }else{
                            et_evaluationMemo.setText("无内容");
                        }
                        // These calls make the memo field display-only, and clearing the
                        // background removes the edit-field look.
                        et_evaluationMemo.setFocusableInTouchMode(false);
                        et_evaluationMemo.setEnabled(false);
                        et_evaluationMemo.setBackground(null);

                        rtb_value.setMax(5);
                        // A stored value of "4" shows four of five stars, and an empty value shows
                        // zero. setIsIndicator then stops the user from changing it.
                        rtb_value.setRating(TextUtil.isNull(jDataEntity.getEvaluationVal()) ? 0 : Float.parseFloat(jDataEntity.getEvaluationVal()));
                        rtb_value.setIsIndicator(true);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Shared by every handled status. Fields guarded by isNull keep their layout text when the
     * value is empty, while the remaining fields are set directly from the entity.
     */
    private void setInStatusSecondInfo(JDataEntity jDataEntity) {//二次方法的提取
        if (!TextUtil.isNull(jDataEntity.getPatientName())) {
            tv_name.setText(jDataEntity.getPatientName());
        }
        if (!TextUtil.isNull(jDataEntity.getCardId())) {
            tv_idcard.setText(jDataEntity.getCardId());
        }
        if (!TextUtil.isNull(jDataEntity.getMobile())) {
            tv_phonenum.setText(jDataEntity.getMobile());
        }
        if (!TextUtil.isNull(jDataEntity.getMobile())) {
            tv_phonenum.setText(jDataEntity.getMobile());
        }
        //0是女，其他是男
        if (!TextUtil.isNull(jDataEntity.getSex() + "")) {
            if ((jDataEntity.getSex() + "").equals("0")) {
                tv_sex.setText("女");
            } else {
                tv_sex.setText("男");
            }
        }
        tv_consultingMemo.setText(jDataEntity.getConsultingMemo());
        tv_doctorname.setText(jDataEntity.getDoctorName());
        tv_age.setText(jDataEntity.getAge());
        tv_ordercode.setText(jDataEntity.getOrderCode());
        tv_orderAmount.setText(jDataEntity.getOrderAmount());
        tv_createDate.setText(jDataEntity.getCreateDate());
        //上午下午的处理,将预约时间里的具体时刻换成上下午
        if(jDataEntity.getConsultingTime().contains("10:00:00")){
            String replace = jDataEntity.getConsultingTime().replace("10:00:00", "");
            tv_servationtime.setText(  replace + "上午");
        }else if(jDataEntity.getConsultingTime().contains("15:00:00")){
            String replace = jDataEntity.getConsultingTime().replace("15:00:00", "");
            tv_servationtime.setText(   replace + "下午");
        }

        tv_phonenum.setText(jDataEntity.getMobile());
        //左边与优惠券
        if(!TextUtil.isNull(jDataEntity.getCouponsMeony())){
            tv_coupon.setText(jDataEntity.getCouponsMeony());
            ll_couponleft.setVisibility(View.VISIBLE);
            tv_couponyuan.setVisibility(View.VISIBLE);
        }else {
            tv_coupon.setText("未使用优惠劵");
            ll_couponleft.setVisibility(View.GONE);
            tv_couponyuan.setVisibility(View.GONE);
        }
        tv_consultingTitle.setText(jDataEntity.getConsultingTitle());
    }

    /**
     * 获取订单信息。
     */
    private void httpGetOrderDetails(String orderId) {
        String url = "https://203.0.113.10/DOnline/mobile/patient/consulting/order/expert/view";

        JSONObject d_params = new JSONObject();
        try {
            // orderType "1" and the order id are the only parameters sent with the user data.
            d_params.put("orderType", "1");
            d_params.put("id", orderId);
            String content = Submit.postSubmit(user, d_params);
            JsonObjectPostRequest request = new JsonObjectPostRequest(url, content, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    JEntity jEntity = mGsonUtils.jsonToObject(jsonObject.toString(), JEntity.class);
                    JEntity.JInfoEntity jInfo;
                    jInfo = jEntity.getJInfo();
                    Lg.d(className + "FacetofaceOrderDetailsAct_httpGetOrderDetails_infocode", jInfo.getInfoCode() + "");
                    String infoCode = jInfo.getInfoCode();
                    jData = jEntity.getJData();
                    switch (infoCode) {
                        case "888":
                            // Views are filled only for a non-empty list; setPersonInfoText runs
                            // first, and the attachments from the first element are handled after
                            // it.
                            if (jData != null && jData.size() > 0) {
                                //对现实控制的前提。
                                setPersonInfoText();
                                JDataEntity jDataEntity=jData.get(0);
                                for (int i = 0; i < jData.size(); i++) {
                                    Lg.d(className + "FacetofaceOrderDetailsAct_httpGetOrderDetails++", jData.get(i).toString());
                                }
                                //对图像的处理
                                projectAttachmentList = jDataEntity.getImages();
                                // With images, the adapter receives the list and the "no
                                // attachments" text is hidden. With a null or empty list, that
                                // text is shown and the grid keeps its previous items.
                                if (projectAttachmentList != null && projectAttachmentList.size() > 0) {
                                    proOrderDetailsGrideAdp.replaceAll(projectAttachmentList);
                                    //设置没有附件的显示问题
                                    tv_accessorytext.setVisibility(View.GONE);
                                } else {
                                    //设置没有附件的显示问题
                                    tv_accessorytext.setVisibility(View.VISIBLE);
                                }
                            }
                            break;
                        case "205":
                            ToastUtils.showToast(mAct, "订单不存在");
                            break;
                        case "108":
                            ToastUtils.showToast(mAct, "账号或密码错误，请重新登录");
                            app.IsLogin = false;
                            preferences.clear();
                            break;
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                }
            });
            // Queued with the queue's default retry policy; the response listener runs later and
            // fills the views.
            RequestManager.getRequestQueue().add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 进入到大图的显示界面。
     */
    private void showImageView(String imagesPath, int position) {
        // Opens the gallery on the tapped image and passes the whole attachment list as "data".
        AbLogUtil.i("imagesPath+++", imagesPath);
        Intent intent = new Intent(mAct, ShowGalleryAct.class);
        intent.putExtra("uri", imagesPath);
        // The gallery receives a one-based position: tapping the first cell (index 0) sends 1.
        intent.putExtra("position", position + 1);
        intent.putExtra("data", (Serializable) projectAttachmentList);
        startActivity(intent);
    }

    /**
     * 评分监听事件
     */
    private class EvaluationRatingListener implements RatingBar.OnRatingBarChangeListener {
        @Override
        public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
            // Fractions are truncated, so 3.5 stars are stored as "3".
            ratingNum = (int) rating + "";
        }
    }

    /**
     * 设置附件的监听事件
     */
    private class AccessoryItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The item is read from the grid's own adapter at the tapped position, and its image
            // URL and index are passed to showImageView.
            JDataEntity.Images images = (JDataEntity.Images) parent.getAdapter().getItem(position);
            showImageView(images.getImgUrl(), position);
        }
    }
}
