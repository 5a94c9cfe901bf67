/*
 * Builds and submits an expert consultation booking order. initView reads the booking details from
 * the launching Intent and starts fetching the family members; the response fills the consultant
 * spinner, whose listener copies the chosen member's sex, age, phone and ID card into the form.
 * The coupon row opens MyCouponAct for a result, and onActivityResult stores the chosen coupon and
 * also adds camera or gallery photos to the shared Bimp.tempSelectBitmap list. Submitting needs
 * login and a ticked notice, then a confirmation dialog whose OK button posts the order; the "888"
 * reply opens ExpertsOnlineOrderConfirmAct with the new order id.
 */
package com.zenlevio.patient.act.main.mainson;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zenlevio.patient.R;
import com.zenlevio.patient.act.my.MyCouponAct;
import com.zenlevio.patient.act.my.RegisterAct;
import com.zenlevio.patient.adapter.ExpertsOrderAdpter;
import com.zenlevio.patient.common.BaseAct;
import com.zenlevio.patient.entity.JDataEntity;
import com.zenlevio.patient.entity.JEntity;
import com.zenlevio.patient.photo.util.Bimp;
import com.zenlevio.patient.photo.util.FileUtils;
import com.zenlevio.patient.photo.util.ImageItem;
import com.zenlevio.patient.photo.util.PublicWay;
import com.zenlevio.patient.photo.util.Res;
import com.zenlevio.patient.utils.Lg;
import com.zenlevio.patient.utils.Submit;
import com.zenlevio.patient.utils.TextUtil;
import com.zenlevio.patient.utils.ToolImage;
import com.zenlevio.patient.utils.ab.AbStrUtil;
import com.zenlevio.patient.utils.dialog.PortraitDialog;
import com.zenlevio.patient.utils.http.JsonObjectPostRequest;
import com.zenlevio.patient.utils.http.RequestManager;
import com.zenlevio.patient.utils.sys.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 专家在线预约订单
 */
public class ExpertsOnlineOrderAct extends BaseAct implements View.OnClickListener {
    @ViewInject(R.id.title)
    TextView title;
    @ViewInject(R.id.title_rtext)
    TextView title_rtext;
    @ViewInject(R.id.title_liv)
    ImageView title_liv;
    /**
     * Booking date entity from the "onlineJdata" extra; its year, month and day are joined into
     * subscribetime, which stays null when the extra is missing.
     */
    private JDataEntity onlineJdata;
    private String subscribetime;//问诊时间
    private String subscribecount;//剩余名额
    private String couponsFees;//订单金额
    private String time;//问诊时间段
    private String doctorName;//医生姓名
    /**
     * Doctor id from the "id" extra, sent as "doctorId" when the order is posted.
     */
    private String id;
    private String title1;

    @ViewInject(R.id.sp_patientname)
    Spinner sp_patientname;//咨询人spinner
    @ViewInject(R.id.tv_sex)
    TextView tv_sex;//性别
    @ViewInject(R.id.tv_age)
    TextView tv_age;
    @ViewInject(R.id.tv_phonenum)
    TextView tv_phonenum;//手机号
    @ViewInject(R.id.tv_idcard)
    TextView tv_idcard;//身份证
    @ViewInject(R.id.et_diseasename)
    EditText et_diseasename;//病情描述
    @ViewInject(R.id.gv_accessory)
    GridView gv_accessory; //上传附件的图片

    @ViewInject(R.id.tv_subscribetime)
    TextView tv_subscribetime;
    @ViewInject(R.id.tv_subscribecount)
    TextView tv_subscribecount;
    @ViewInject(R.id.tv_doctorname)
    TextView tv_doctorname;
    @ViewInject(R.id.rl_subscribetime)
    RelativeLayout rl_subscribetime;
    @ViewInject(R.id.rl_coupon)
    RelativeLayout rl_coupon;
    @ViewInject(R.id.tv_ordertotal)
    TextView tv_ordertotal;//总价
    @ViewInject(R.id.ll_couponleft)
    LinearLayout ll_couponleft;

    @ViewInject(R.id.cb_notice)
    CheckBox cb_notice;//阅读须知
    @ViewInject(R.id.iv_coupon)
    ImageView iv_coupon;//优惠劵
    @ViewInject(R.id.tv_coupon)
    TextView tv_coupon;//优惠劵信息
    @ViewInject(R.id.et_memo)
    EditText et_memo;
    @ViewInject(R.id.tv_notice)
    TextView tv_notice;
    @ViewInject(R.id.tv_yuan)
    TextView tv_yuan;
    @ViewInject(R.id.tv_accessorytext)
    TextView tv_accessorytext;
    @ViewInject(R.id.et_phonenumsecond)
    TextView et_phonenumsecond;


    private String age;
    private String sex;
    private String phonenum;
    private String phonenumsecond;
    private String idcard;
    private String diseasename;
    private String memo;


    /**
     * Spinner labels by position; index 0 is the "请选择咨询人" placeholder and member i is stored at i
     * + 1.
     */
    private List<String> FamilyPersonName = new ArrayList<>();
    /**
     * Member ids keyed by spinner position; position 0 has no entry, so only real members map to
     * an id.
     */
    private Map<Integer, String> FamilyPersonId = new HashMap<>();
    /**
     * Member entities keyed by spinner position; position 0 holds an empty JDataEntity so the
     * selection listener and the submit step always find an entry there.
     */
    private Map<Integer, JDataEntity> FamilyPersonList = new HashMap<>();
    /**
     * Set only when a non-zero position is selected, so picking the placeholder keeps any earlier
     * member id.
     */
    private String personId;
    /**
     * Last selected spinner position, used at submit time to read the member's card id.
     */
    private int patientnamePosition;
    /**
     * Position of the member whose id matches preferences.getDefualtId(); stays 0, the
     * placeholder, when none matches.
     */
    private int defualtPosition;
    private ArrayAdapter spAdapter;

    /**
     * Starts false and is flipped on every click of cb_notice; submission is refused while it is
     * false.
     */
    private boolean isChecked = false;//阅读须知是否点击
    /**
     * Set true just before the order request is queued and reset to false in both the success and
     * error listeners.
     */
    private boolean isCommitting = false;//订单已提交, 等待服务器回复
    private String coupon;
    /**
     * Stays null until a coupon result arrives; reset to "" when the coupon is cancelled or none
     * is available.
     */
    private String couponId;//选择的优惠劵的id
    private String couponsPar;//显示在界面上的优惠劵信息

    /**
     * Request code for MyCouponAct; onActivityResult matches it together with ONCOUPONRESULT.
     */
    private static final int EXPERTSORDERREQUEST = 0;

    /**
     * Result code the coupon screen must return for its data to be read here.
     */
    public static final int ONCOUPONRESULT = 10;

    public ExpertsOrderAdpter expertsOrderAdpter;

    /**
     * Static placeholder bitmap decoded in initView, so it outlives this instance.
     */
    public static Bitmap bimap;
    private ImageItem imageItem;
    private Bitmap headBitmapPhoto;

    /**
     * Replaced on each submit tap by the result of FileUtils.imageUrlToBase64; each element
     * becomes one "img" string in the order.
     */
    private List<byte[]> listByte = new ArrayList<>();
    private List<JDataEntity.Images> projectAttachmentList = new ArrayList<>();

    @Override
    public void initView(Bundle savedInstanceState) {
        // Decoded before the layout is set so it exists before the grid adapter is built in
        // initData.
        bimap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_addpic_unfocused);
        // Caps the number of attachments at 3; onActivityResult refuses a photo once
        // Bimp.tempSelectBitmap holds that many.
        PublicWay.num = 3;//初始化拍照最大数
        Res.init(this);
        setContentView(R.layout.act_mian_mianson_expertsonlineorder);
        // Must follow setContentView, because xUtils resolves each @ViewInject id against the
        // current layout.
        ViewUtils.inject(this);
        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);//进入动画
        app.addActivity(this);
        // Booking details from the caller; setTextInfo and the submit request read these fields
        // later.
        onlineJdata = (JDataEntity) getIntent().getSerializableExtra("onlineJdata");
        subscribecount = getIntent().getStringExtra("subscribecount");
        couponsFees = getIntent().getStringExtra("couponsFees");
        time = getIntent().getStringExtra("time");
        id = getIntent().getStringExtra("id");
        doctorName = getIntent().getStringExtra("doctorName");
        // Asynchronous: the spinner stays empty until the member list response arrives.
        httpGetPersonInfo();
       tv_yuan.setVisibility(View.GONE);
    }

    @Override
    public void initData() {
        title.setText("专科专家咨询订单");
        title_rtext.setText("提交");
        title_liv.setVisibility(View.VISIBLE);
        title_rtext.setVisibility(View.VISIBLE);

        rl_coupon.setOnClickListener(this);
        title_rtext.setOnClickListener(this);
        cb_notice.setOnClickListener(this);
        title_liv.setOnClickListener(this);
        // Relies on the extras read in initView; "time" must be present, since setTextInfo calls
        // equals on it.
        setTextInfo();
        expertsOrderAdpter = new ExpertsOrderAdpter(this);
        gv_accessory.setAdapter(expertsOrderAdpter);
    }

    @Override
    public void onClick(View v) {
        // Runs for every click before the switch, so the form fields hold current text when the
        // confirmation dialog later submits them.
        initInfo();
        switch (v.getId()) {
            case R.id.rl_coupon:
                if (app.IsLogin) {
                    Intent intent = new Intent(this, MyCouponAct.class);
                    intent.putExtra("Act", "ExpertsOnlineOrderAct");
                    // Passes the order amount and order type "2", the same type sent with the
                    // order itself.
                    intent.putExtra("orderMoney", couponsFees);
                    intent.putExtra("orderType", "2");
                    startActivityForResult(intent, EXPERTSORDERREQUEST);
                } else {
                    ToastUtils.showToast(mAct, "请先登录");
                }
                break;
            case R.id.cb_notice:
                if (!isChecked) {
                    isChecked = true;
                } else {
                    isChecked = false;
                }
                break;
            case R.id.title_liv:
                Lg.d("ExpertsOnlineOrderAct 点击了返回", "");
                finish();
                break;
            case R.id.title_rtext://提交
                // The converted attachments replace listByte on every submit tap, even when login
                // or the notice check then stops the submission.
                listByte = FileUtils.imageUrlToBase64(listByte);
                if (app.IsLogin) {
                    if (isChecked) {

                        if (app.IsLogin) {
                            ShowDia("确认提交吗？");
                        } else {
                            ToastUtils.showToast(mAct, "请先登录");
                        }
                    } else {
                        ToastUtils.showToast(mAct, "请先阅读须知");
                    }
                } else {
                    ToastUtils.showToast(mAct, "请先登录");
                }
                break;
            default:
                break;
        }


    }

    /**
     * Shows a custom confirmation dialog; its OK button posts the order and its cancel button only
     * dismisses it.
     */
    public void ShowDia(String titlemsg) {
        final AlertDialog dlg = new AlertDialog.Builder(mAct)
                .create();
        // show() comes before setContentView because AlertDialog installs its own layout when
        // first shown and would otherwise replace the custom content.
        dlg.show();
        Window window = dlg.getWindow();
        // 设置窗口的内容页面,ch_alert_dialog.xml文件中定义view内容
        dlg.setCanceledOnTouchOutside(false);
        window.setWindowAnimations(R.style.dialogWindowAnim);
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard appear for inputs inside the
        // dialog.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setContentView(R.layout.ch_alert_dialog);
        // 为确认按钮添加事件,提交订单
        Button ok = (Button) window.findViewById(R.id.btn_sure);
        Button cancel = (Button) window.findViewById(R.id.btn_cancel);
        cancel.setVisibility(View.VISIBLE);
        ((TextView) window.findViewById(R.id.alert_message)).setGravity(Gravity.LEFT);
        TextView title = (TextView) window.findViewById(R.id.title);
        title.setText(titlemsg);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps while a request is pending are ignored; the dialog stays open until a
                // response or error dismisses it.
                if (!isCommitting) {
                    httpCommitOnlineOrder(dlg);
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Lg.d("ExpertsOnlineOrderAct onDestroy 被调用了", "");
        // Empties the shared static photo list so its images are not carried into the next screen
        // that uses Bimp.
        clearBitmapList();
        app.removeActivity(this);
    }

    /**
     * Drops every entry of Bimp.tempSelectBitmap and then asks for a garbage collection; an empty
     * or null list only triggers the collection.
     */
    private void clearBitmapList() {
        if (Bimp.tempSelectBitmap != null && Bimp.tempSelectBitmap.size() > 0) {
            for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
                Lg.d("FamilyCaseDetailsAct_onDestroy", Bimp.tempSelectBitmap.get(i).getImagePath() + "ImagePath()");
                imageItem = Bimp.tempSelectBitmap.get(i);
                if (imageItem != null) {
                    imageItem = null;
                }
            }
            Bimp.tempSelectBitmap.clear();
        }
        System.gc();
    }

    /*
    * 设置页面元素的值
    * */
    private void setTextInfo() {

        if (onlineJdata != null) {
            // Joins the parts with hyphens exactly as the getters return them; no zero padding is
            // added here.
            subscribetime = onlineJdata.getYear() + "-" + onlineJdata.getMonth() + "-" + onlineJdata.getDay();
        }
        // "forenoon" appends 上午 and "afternoon" appends 下午; any other value leaves
        // tv_subscribetime untouched.
        if (time.equals("forenoon")) {
            tv_subscribetime.setText(subscribetime + "上午");
        } else if (time.equals("afternoon")) {
            tv_subscribetime.setText(subscribetime + "下午");
        }
        if (!TextUtil.isNull(subscribecount)) {
            tv_subscribecount.setText(subscribecount);
        }
        tv_doctorname.setText(doctorName);
        tv_ordertotal.setText(couponsFees);
    }
/*
* 发送订单的部分信息到详情页面
* @param  JDataEntity jDataEntity(生成订单后的信息)
* */
    private void sendOrderInfo(JDataEntity jDataEntity) {
        // Only the new order id and the caller tag are passed; the confirm screen has to load the
        // rest itself.
        Intent intent = new Intent(this, ExpertsOnlineOrderConfirmAct.class);
        intent.putExtra("orderId", jDataEntity.getId());
        intent.putExtra("Act", "ExpertsOnlineOrderAct");
        startActivity(intent);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Coupon result: a non-empty "isCancel" extra resets the choice, otherwise couponId and
        // couponsPar are taken from the extras; null data is shown as "没有可用的优惠劵".
        switch (requestCode) {
            case EXPERTSORDERREQUEST:
                switch (resultCode) {
                    case ONCOUPONRESULT:
                        if (data != null) {
                            String yes = data.getStringExtra("isCancel");
                            if (!TextUtil.isNull(yes)) {
                                tv_coupon.setText("请选择优惠劵");
                                couponsPar = "";
                                couponId = "";
                                tv_yuan.setVisibility(View.GONE);
                                ll_couponleft.setVisibility(View.GONE);
                            } else {
                                couponId = data.getStringExtra("couponId");
                                couponsPar = data.getStringExtra("couponsPar");
                                tv_coupon.setText(couponsPar);
                                tv_yuan.setVisibility(View.VISIBLE);
                                ll_couponleft.setVisibility(View.VISIBLE);
                            }

                        } else {
                            tv_coupon.setText("没有可用的优惠劵");
                            couponsPar = "";
                            couponId = "";
                            tv_yuan.setVisibility(View.GONE);
                            ll_couponleft.setVisibility(View.GONE);
                        }
                        break;

                    default:
                        break;
                }
                break;
        }
        // Photo results from the adapter's PortraitDialog are handled separately from the coupon
        // result, keyed on RESULT_OK and the dialog's request codes.
        if (resultCode == RESULT_OK) {
            Log.e("tt", "ActivityResult resultCode error");
            switch (requestCode) {
                case PortraitDialog.PHOTO_PICKED_WITH_DATA: // 相册
                case PortraitDialog.CAMERA_WITH_DATA:
                    // Gallery picks resolve the path from the returned Uri; camera shots use the
                    // Uri the dialog stored before launching the camera.
                    String path = requestCode == PortraitDialog.PHOTO_PICKED_WITH_DATA ? expertsOrderAdpter.portraitDialog.getPath(data.getData()) : expertsOrderAdpter.portraitDialog.getPhotoUri();
                    Lg.d("相机获取图片 path ", "" + path);
                    // Adds a photo only for a non-empty path while fewer than PublicWay.num are
                    // held; with 3 already stored, a fourth is dropped.
                    if (!AbStrUtil.isEmpty(path) && Bimp.tempSelectBitmap.size() < PublicWay.num) {
                        // Decodes an 80 by 80 thumbnail and hands it with the same path to
                        // FileUtils.saveBitmap before the path is recorded.
                        headBitmapPhoto = ToolImage.decodeThumbBitmapForFile(path, 80, 80);
                        FileUtils.saveBitmap(headBitmapPhoto, path);
                        ImageItem imageItem = new ImageItem();
                        imageItem.setImagePath(path);
                        Bimp.tempSelectBitmap.add(imageItem);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /*
    * 初始化编辑框的的信息
    * */
    public void initInfo() {
        // Snapshots the form into fields; the order's cardId is read from the selected member
        // entity, not from idcard.
        sex = tv_sex.getText().toString().trim();
        age = tv_age.getText().toString().trim();
        phonenum = tv_phonenum.getText().toString().trim();
        idcard = tv_idcard.getText().toString().trim();
        diseasename = et_diseasename.getText().toString().trim();
        doctorName = tv_doctorname.getText().toString().trim();
        memo = et_memo.getText().toString().trim();
    }
/*
* home的spinner下拉 选择哪个咨询人
* */
    private class FamilyPersonList implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 is the placeholder, so personId keeps its previous value.
            if (position != 0) {
                personId = FamilyPersonId.get(position);
            }
            patientnamePosition = position;
            if (FamilyPersonList.get(position) != null) {
                if (FamilyPersonList.get(position).getSex() != null) {
                    // "0" shows 女 and "1" shows 男; any other non-null value leaves the previous
                    // text in place.
                    if (FamilyPersonList.get(position).getSex().equals("0")) {
                        tv_sex.setText("女");
                    } else if (FamilyPersonList.get(position).getSex().equals("1")) {
                        tv_sex.setText("男");
                    }
                } else {
                    tv_sex.setText("");
                }
                if (FamilyPersonList.get(position).getAge() != null) {
                    // An age of "0" leaves the earlier text shown instead of displaying zero.
                    if (!FamilyPersonList.get(position).getAge().equals("0")) {
                        tv_age.setText(FamilyPersonList.get(position).getAge());
                    }
                } else {
                    tv_age.setText("");
                }
                tv_phonenum.setText(FamilyPersonList.get(position).getMobile());
                tv_idcard.setText(FamilyPersonList.get(position).getCardId());
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /*
    * 获取home spinner的信息
    * */
    private void httpGetPersonInfo() {
        String url = "https://203.0.113.10/DOnline/mobile/patient/family/members/list";
        // The request body has no fields of its own; Submit.postSubmit combines it with the
        // logged-in user.
        JSONObject d_params = new JSONObject();
        try {
            String content = Submit.postSubmit(user, d_params);
            JsonObjectPostRequest request = new JsonObjectPostRequest(url, content, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    JEntity jEntity = mGsonUtils.jsonToObject(jsonObject.toString(), JEntity.class);
                    JEntity.JInfoEntity jInfo = jEntity.getJInfo();
                    Lg.d(className + "ExpertsOnlineOrderAct_httpGetPersonInfo_infocode", "" + jInfo.getInfoCode());
                    if (jInfo.getInfoCode().equals("888")) {
                        List<JDataEntity> jData = jEntity.getJData();
                        // With two members A and B the spinner reads [placeholder, A, B] and the
                        // id map is {1: A, 2: B}.
                        FamilyPersonName.add(0, "请选择咨询人");
                        FamilyPersonList.put(0, new JDataEntity());
                        for (int i = 0; i < jData.size(); i++) {
                            Lg.d(className + "ExpertsOnlineOrderAct_httpGetPersonInfo++", "" + jData.get(i).toString());
                            FamilyPersonName.add(i + 1, jData.get(i).getPatientName());
                            FamilyPersonId.put(i + 1, jData.get(i).getId());
                            FamilyPersonList.put(i + 1, jData.get(i));
                            // The last member whose id matches the stored default wins; none
                            // matching leaves position 0.
                            if (jData.get(i).getId().equals(preferences.getDefualtId())) {
                                defualtPosition = i + 1;
                            }
                        }
                        spAdapter = new ArrayAdapter<>(mAct, R.layout.simple_item_text_1, FamilyPersonName);
                        sp_patientname.setAdapter(spAdapter);
                        sp_patientname.setOnItemSelectedListener(new FamilyPersonList());
                        // Selecting a position after the adapter is set fires onItemSelected,
                        // which fills sex, age, phone and ID card.
                        sp_patientname.setSelection(defualtPosition);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                }


            });
            // 20 second timeout, one retry and a backoff multiplier of 1.0.
            request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));
            RequestManager.getRequestQueue().add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
    * @param AlertDialog dlg
    * 提交在线订单信息到服务器
    * */
    private void httpCommitOnlineOrder(final AlertDialog dlg) {
        String url = "https://203.0.113.10/DOnline/mobile/patient/consulting/expert/edit";
        JSONObject d_params = new JSONObject();
        try {
            d_params.put("doctorId", id);
            d_params.put("patientId", personId);
            d_params.put("fees", couponsFees);
            // At position 0 this reads the card id of the empty placeholder entity.
            d_params.put("cardId", FamilyPersonList.get(patientnamePosition).getCardId());
            d_params.put("title", diseasename);
            // Forenoon bookings are sent with time 10:00:00 and afternoon bookings with 15:00:00;
            // any other value omits consultingTime.
            if (time.equals("forenoon")) {
                d_params.put("consultingTime", subscribetime + " 10:00:00");
            } else if (time.equals("afternoon")) {
                d_params.put("consultingTime", subscribetime + " 15:00:00");
            }
            d_params.put("couponsId", couponId);
            d_params.put("orderType", "2");
            d_params.put("memo", memo);
            // Each attachment becomes {"img": text, "suffix": "png"}; with no attachments an empty
            // array is still sent.
            JSONArray m_params = new JSONArray();
            if (listByte != null && listByte.size() > 0) {
                for (int i = 0; i < listByte.size(); i++) {
                    JSONObject i_params = new JSONObject();
                    // new String(bytes) decodes with the platform default charset.
                    i_params.put("img", new String(listByte.get(i)));
                    i_params.put("suffix", "png");
                    m_params.put(i_params);
                }
            }
            d_params.put("images", m_params);
            String content = Submit.postSubmit(user, d_params);
            JsonObjectPostRequest request = new JsonObjectPostRequest(url, content, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    // Reset first so a retry is possible whatever infoCode comes back.
                    isCommitting = false;
                    JEntity jEntity = mGsonUtils.jsonToObject(jsonObject.toString(), JEntity.class);
                    String infoCode = jEntity.getJInfo().getInfoCode();
                    List<JDataEntity> jData = jEntity.getJData();
                    Lg.d(className + "ExpertsOnlineOrderAct_httpCommitOnlineOrder", "infoCode" + infoCode);
                    switch (infoCode) {
                        case "888":
                            ToastUtils.showToast(ExpertsOnlineOrderAct.this, "订单提交成功！");
                            // Only the first returned entity is used to open the confirm screen;
                            // an empty list just shows the toast.
                            if (jData != null && jData.size() > 0) {
                                JDataEntity jDataEntity = jData.get(0);
                                sendOrderInfo(jDataEntity);
                            }
                            break;
                        case "100": {
                            ToastUtils.showToast(ExpertsOnlineOrderAct.this, "请先注册账号！");
                            Intent intent = new Intent(mAct, RegisterAct.class);
                            startActivity(intent);
                            break;
                        }
                        // Handled exactly like "100": a toast and the registration screen.
                        case "107": {
                            ToastUtils.showToast(ExpertsOnlineOrderAct.this, "请先注册账号！");
                            Intent intent = new Intent(mAct, RegisterAct.class);
                            startActivity(intent);
                            break;
                        }
                        case "210"://在线订单医生为空
                            Lg.d("ExpertsOnlineOrderAct_httpCommitOnlineOrder", "医生主键空");
                            break;
                        case "211"://在线订单咨询人为空
                            ToastUtils.showToast(ExpertsOnlineOrderAct.this, "请选择咨询人！");
                            break;
                        case "212"://在线订单费用标准为空
                            Lg.d("ExpertsOnlineOrderAct_httpCommitOnlineOrder", "收费标准空");
                            break;
                        case "213"://在线订单费用标准与服务器二次发生对比发生改变
                            ToastUtils.showToast(ExpertsOnlineOrderAct.this, "收费标准已更改请从新获取数据！");
                            break;
                        case "214"://在线订单病情名称为空
                            ToastUtils.showToast(ExpertsOnlineOrderAct.this, "病情名称为空！");
                            break;
                        case "215"://在线订单预约时间为空
                            ToastUtils.showToast(ExpertsOnlineOrderAct.this, "预约时间为空！");
                            break;
                        case "216"://在线订单预约名额
                            ToastUtils.showToast(mAct, "可预约的量不足！");
                            break;
                        default:
                            break;
                    }
                    // The dialog closes after every reply, including codes with no branch.
                    if (dlg != null) {
                        dlg.dismiss();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // On failure the flag is cleared and the dialog closed so the user can submit
                    // again.
                    isCommitting = false;
                    if (dlg != null) {
                        dlg.dismiss();
                    }
                    ToastUtils.showToast(mAct, "服务器连接异常");

                }

            });
            request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));
            // Set only after the request is fully built; an exception while building leaves it
            // false so the OK button still works.
            isCommitting = true;
            RequestManager.getRequestQueue().add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
