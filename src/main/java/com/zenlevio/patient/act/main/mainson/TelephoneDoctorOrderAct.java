/*
 * Builds and submits a telephone-consultation order for the doctor passed in the "TelephoneJdata"
 * intent extra. At start it fetches the user's family members into a spinner, and choosing one
 * fills the sex, age, phone and ID-card fields. Every click first copies the form text into string
 * fields through initInfo. Submitting checks the notice flag, the picked time and login, then
 * shows a confirmation dialog whose OK button posts the order, with the selected photos, and opens
 * TelephoneOrderConfirmAct on success. Photos returned in onActivityResult go into the static
 * Bimp.tempSelectBitmap list, which is capped at PublicWay.num and cleared in onDestroy.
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zenlevio.patient.R;
import com.zenlevio.patient.act.my.MyCouponAct;
import com.zenlevio.patient.act.my.RegisterAct;
import com.zenlevio.patient.adapter.TelephoneOrderAdpter;
import com.zenlevio.patient.common.BaseAct;
import com.zenlevio.patient.entity.JDataEntity;
import com.zenlevio.patient.entity.JEntity;
import com.zenlevio.patient.photo.util.Bimp;
import com.zenlevio.patient.photo.util.FileUtils;
import com.zenlevio.patient.photo.util.ImageItem;
import com.zenlevio.patient.photo.util.PublicWay;
import com.zenlevio.patient.photo.util.Res;
import com.zenlevio.patient.ui.date_time.DateTimePickDialogUtil;
import com.zenlevio.patient.ui.date_time.DateTimePickerDialogHaveHour;
import com.zenlevio.patient.utils.Lg;
import com.zenlevio.patient.utils.Submit;
import com.zenlevio.patient.utils.TextUtil;
import com.zenlevio.patient.utils.ToolImage;
import com.zenlevio.patient.utils.ToolValidation;
import com.zenlevio.patient.utils.ab.AbStrUtil;
import com.zenlevio.patient.utils.dialog.PortraitDialog;
import com.zenlevio.patient.utils.http.JsonObjectPostRequest;
import com.zenlevio.patient.utils.http.RequestManager;
import com.zenlevio.patient.utils.sys.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 电话问诊下单
 */
public class TelephoneDoctorOrderAct extends BaseAct implements View.OnClickListener {
    /**
     * These views are assigned by ViewUtils.inject(this) in initView, which runs after
     * setContentView so the ids resolve against the inflated layout.
     */
    @ViewInject(R.id.title_liv)
    ImageView title_liv;
    @ViewInject(R.id.title_rtext)
    TextView title_rtext;
    @ViewInject(R.id.title)
    TextView title;
    @ViewInject(R.id.tv_doctorname)
    TextView tv_doctorname;
    @ViewInject(R.id.tv_fees)
    TextView tv_fees;
    @ViewInject(R.id.tv_timeLong)
    TextView tv_timeLong;
    @ViewInject(R.id.tv_callbacktime)
    TextView tv_callbacktime;
    @ViewInject(R.id.tv_sex)
    TextView tv_sex;
    @ViewInject(R.id.tv_age)
    TextView tv_age;
    @ViewInject(R.id.tv_phonenum)
    TextView tv_phonenum;
    @ViewInject(R.id.et_phonenumsecond)
    EditText et_phonenumsecond;
    @ViewInject(R.id.tv_idcard)
    TextView tv_idcard;
    @ViewInject(R.id.et_consulttitle)
    EditText et_consulttitle;
    @ViewInject(R.id.tv_coupon)
    TextView tv_coupon;
    @ViewInject(R.id.et_memo)
    EditText et_memo;
    @ViewInject(R.id.cb_notice)
    CheckBox cb_notice;
    @ViewInject(R.id.rl_callbacktime)
    RelativeLayout rl_callbacktime;
    @ViewInject(R.id.tv_notice)
    TextView tv_notice;
    @ViewInject(R.id.gv_accessory)
    GridView gv_accessory;
    @ViewInject(R.id.tv_accessorytext)
    TextView tv_accessorytext;
    @ViewInject(R.id.rl_coupon)
    RelativeLayout rl_coupon;
    @ViewInject(R.id.sp_patientname)
    Spinner sp_patientname;
    @ViewInject(R.id.tpPicker)
    TimePicker tpPicker;
    @ViewInject(R.id.dpPicker)
    DatePicker dpPicker;
    @ViewInject(R.id.ll_couponleft)
    LinearLayout ll_couponleft;
    @ViewInject(R.id.tv_yuan)
    TextView tv_yuan;
    //选择优惠券
    public static final int ONCOUPONRESULT = 0X28;
    /**
     * Request code used to start MyCouponAct; onActivityResult only handles coupon results under
     * this code.
     */
    private static final int TELEPHONEORDERREQUEST = 0X05;

    /**
     * Flipped on each click of cb_notice instead of being read from the checkbox, so it matches
     * the box only while every change comes through that click; submitting requires it to be true.
     */
    private boolean isChecked = false;
    /**
     * Set just before the order request is queued and reset in both the success and error
     * listeners, so further taps on the dialog's OK button do nothing while a request is pending.
     */
    private boolean isCommitting = false;//订单已提交, 等待服务器回复
    /**
     * Assigned only when the callback-time row is clicked; both getStringDate and the submit check
     * call canCommit on it.
     */
    private DateTimePickDialogUtil dateTimePickerDialog;
    private Calendar calendar;
    private int currentYear;
    private int currentMonth;
    private int currentDay;
    private int currentHour;
    private int currentMinute;
    //选择的时间
    private String pickTime;
    /**
     * Thumbnail decoded from the most recently returned photo.
     */
    private Bitmap headBitmapPhoto;
    /**
     * Doctor data from the intent; supplies the id, fees and duration that are shown and sent with
     * the order.
     */
    private JDataEntity telephoneJdata;
    /**
     * Its portraitDialog supplies the gallery path or camera uri in onActivityResult.
     */
    public TelephoneOrderAdpter telephoneOrderAdpter;
    private ImageItem imageItem;
    /**
     * Decoded from the add-picture icon in initView; being static, it is shared by all instances
     * and replaced whenever one starts.
     */
    public static Bitmap bimap;
    public static final int INT = 0x2C;

    /**
     * Rebuilt on every submit tap; each entry becomes one object in the request's "images" array.
     */
    private List<byte[]> listByte;
    private List<JDataEntity.Images> projectAttachmentList;
    private String doctorName;
    private String sex;
    private String age;
    private String phonenum;
    private String phonenumsecond;
    private String idcard;
    private String consulttitle;
    private String coupon;
    private String memo;
    private String time;
    private String callbacktime;
    //问诊人id
    private String personId;
    private String id;
    private String doctorId;
    private String subscribetime;
    private String callbacktime1;
    private String callbacktimePick;
    private String callbacktimePickNew;
    private String couponsFees;
    private String couponsPar;
    private String couponId;
    //问诊人
    private List<String> FamilyPersonName = new ArrayList<String>();
    /**
     * Spinner position to member id; position 0, the placeholder, has no entry.
     */
    private Map<Integer, String> FamilyPersonId = new HashMap<Integer, String>();
    /**
     * Spinner position to member entity; position 0 holds an empty JDataEntity, so selecting the
     * placeholder blanks the fields whose values are null.
     */
    private Map<Integer, JDataEntity> FamilyPersonList = new HashMap<Integer, JDataEntity>();
    private ArrayAdapter spAdapter;
    /**
     * Last position reported by the spinner listener.
     */
    private int patientnamePosition;
    /**
     * Spinner position of the member whose id matches the stored default id; stays 0, the
     * placeholder, when none matches.
     */
    private int defualtPosition;

    @Override
    public void initView(Bundle savedInstanceState) {
        bimap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_addpic_unfocused);
        // Caps the number of photos; onActivityResult compares the size of Bimp.tempSelectBitmap
        // against this value.
        PublicWay.num = 3;
        Res.init(this);
        setContentView(R.layout.act_mian_mianson_telephoneorder);
        // Must follow setContentView, since injection looks the annotated ids up in the inflated
        // layout.
        ViewUtils.inject(this);
        this.app.addActivity(this);
        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
        // May be null when the extra is missing; setTextInfo and the coupon click check for null
        // before using it.
        telephoneJdata = (JDataEntity) getIntent().getSerializableExtra("TelephoneJdata");
        // Asynchronous; the spinner is filled only when the response arrives.
        httpGetPersonInfo();
    }

    @Override
    public void initData() {
        title.setText("会诊专家预约订单");
        title_liv.setVisibility(View.VISIBLE);
        title_rtext.setVisibility(View.VISIBLE);
        title_rtext.setText("提交");
        title_liv.setOnClickListener(this);
        rl_coupon.setOnClickListener(this);
        title_rtext.setOnClickListener(this);
        rl_callbacktime.setOnClickListener(this);
        cb_notice.setOnClickListener(this);
        setTextInfo();
        // Checks the second phone number's format each time the field loses focus.
        et_phonenumsecond.setOnFocusChangeListener(new PhonenumSecondFocusListener());
        telephoneOrderAdpter = new TelephoneOrderAdpter(this);
        gv_accessory.setAdapter(telephoneOrderAdpter);
    }

    @Override
    public void onClick(View v) {
        //初始数据
        initInfo();
        switch (v.getId()) {
            //优惠券
            case R.id.rl_coupon:
                if (app.IsLogin) {
                    Intent intent = new Intent(TelephoneDoctorOrderAct.this, MyCouponAct.class);
                    intent.putExtra("Act", "TelephoneDoctorOrderAct");
                    if (telephoneJdata != null) {
                        // The doctor's fee is passed as the order amount, so the coupon screen can
                        // judge which coupons apply.
                        intent.putExtra("orderMoney", telephoneJdata.getCouponsFees());
                    }
                    intent.putExtra("orderType", "3");
                    startActivityForResult(intent, TELEPHONEORDERREQUEST);
                } else {
                    ToastUtils.showToast(mAct, "请先登录");
                }
                break;
            //阅读注意事项
            case R.id.cb_notice:
                // Toggles the flag instead of reading cb_notice.isChecked().
                if (!isChecked) {
                    isChecked = true;
                } else {
                    isChecked = false;
                }
                break;
            //选择预约时间
            case R.id.rl_callbacktime:
                // A new picker helper is created on each click; it is the object later asked
                // whether a time can be committed.
                dateTimePickerDialog = new DateTimePickDialogUtil(mAct, "");
                String format = "yyyy-MM-dd HH:mm";
                showDialogHaveHour(format, tv_callbacktime);
                break;
            case R.id.title_liv:
                finish();
                break;
            //提交
            case R.id.title_rtext:
                Lg.d("当前选择的时间+pickTime++", "" + pickTime);
                listByte = new ArrayList<byte[]>();
                projectAttachmentList = new ArrayList<JDataEntity.Images>();
                // The empty list is replaced by whatever FileUtils.imageUrlToBase64 returns;
                // httpCommitOnlineOrder sends each entry.
                listByte = FileUtils.imageUrlToBase64(listByte);
                // Checks run in this order: notice read, time non-empty, canCommit, login. Only
                // then is the confirmation shown, so a time that was valid when picked is checked
                // again at submit time.
                if (isChecked) {
                    if (!TextUtil.isNull(pickTime)) {
                        if (dateTimePickerDialog.canCommit(pickTime)) {
                            if (app.IsLogin) {
                                ShowDia("确认提交？");
                            } else {
                                ToastUtils.showToast(mAct, "请先登录");
                            }
                        } else {
                            ToastUtils.showToast(mAct, "当前时间不可选");
                            return;
                        }
                    } else {
                        ToastUtils.showToast(mAct, "请选择预约时间");
                    }
                } else {
                    ToastUtils.showToast(mAct, "请先阅读须知");
                }
                break;
        }
    }

    /**
     * 警告
     */
    public void ShowDia(String titlemsg) {
        final AlertDialog dlg = new AlertDialog.Builder(mAct).create();
        // The custom layout is set on the window after show(), so it takes the place of the
        // dialog's built-in content.
        dlg.show();
        Window window = dlg.getWindow();
        dlg.setCanceledOnTouchOutside(false);
        window.setWindowAnimations(R.style.dialogWindowAnim);
        // Clearing this flag lets the soft keyboard appear for input views inside the dialog.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setContentView(R.layout.ch_alert_dialog);
        Button ok = (Button) window.findViewById(R.id.btn_sure);
        Button cancel = (Button) window.findViewById(R.id.btn_cancel);
        cancel.setVisibility(View.VISIBLE);
        TextView message = (TextView) window.findViewById(R.id.alert_message);
        message.setGravity(Gravity.LEFT);
        TextView title = (TextView) window.findViewById(R.id.title);
        title.setText(titlemsg);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays open until the response arrives, so this guard keeps repeated
                // taps from queuing duplicate orders.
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

    //选择年月日时分
    public void showDialogHaveHour(final String format, final TextView view) {
        DateTimePickerDialogHaveHour dialog = new DateTimePickerDialogHaveHour(this,
                System.currentTimeMillis());
        Lg.d("showDialogHaveHour_dialog+++", "" + dialog);
        dialog.setOnDateTimeSetListener(new DateTimePickerDialogHaveHour.OnDateTimeSetListener() {
            @Override
            public void OnDateTimeSet(AlertDialog dialog, long date) {
                view.setText(getStringDate(date, format));
            }
        });
        dialog.show();
    }

    /**
     * 日期转换成String类型
     */
    public String getStringDate(Long date, String format) {
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        String dateString = formatter.format(date);
        if (!dateTimePickerDialog.canCommit(dateString)) {
            ToastUtils.showToast(mAct, "当前时间不可选");
            dateString = "";
        }
        return dateString;
    }


    //销毁activity
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties the shared static selection so photos picked here do not carry over to the next
        // screen that uses Bimp.
        clearBitmapList();
        this.app.removeActivity(this);
    }

    /**
     * Only the clear() call empties the shared list; the loop logs each path and resets the
     * imageItem field. System.gc only requests a collection.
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

    private void setTextInfo() {
        if (telephoneJdata != null) {
            tv_doctorname.setText(telephoneJdata.getDoctorName());
            tv_fees.setText(telephoneJdata.getCouponsFees());
            // The duration is shown with the minutes unit appended.
            tv_timeLong.setText(telephoneJdata.getTimeLong() + "分钟");
        }
    }

    /**
     * 会诊远程在线预约--http
     */
    private void httpCommitOnlineOrder(final AlertDialog dlg) {
        String url = "https://203.0.113.10/DOnline/mobile/patient/consulting/phone/edit";
        JSONObject d_params = new JSONObject();
        try {
            // The doctor id sent is telephoneJdata.getId(), not the doctorId field.
            d_params.put("doctorId", telephoneJdata.getId());
            d_params.put("patientId", personId);
            d_params.put("fees", telephoneJdata.getCouponsFees());
            d_params.put("time", telephoneJdata.getTimeLong());
            d_params.put("cardId", idcard);
            d_params.put("mobile1", phonenum);
            d_params.put("mobile2", phonenumsecond);
            d_params.put("title", consulttitle);
            d_params.put("callBackTime", pickTime);
            // couponId is null when no coupon was ever chosen, and Android's JSONObject.put drops
            // the key for a null value. It is "" after the coupon has been cancelled.
            d_params.put("couponsId", couponId);
            d_params.put("memo", memo);
            JSONArray m_params = new JSONArray();

            for (int i = 0; i < listByte.size(); i++) {
                JSONObject i_params = new JSONObject();
                // Each byte array is turned into a String with the platform charset and labelled
                // "png", whatever the source format.
                i_params.put("img", new String(listByte.get(i)));
                i_params.put("suffix", "png");
                m_params.put(i_params);
            }
            d_params.put("images", m_params);
            String content = Submit.postSubmit(user, d_params);
            JsonObjectPostRequest request = new JsonObjectPostRequest(url, content, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    // Reset before the result is handled, so any outcome allows another submit.
                    isCommitting = false;
                    JEntity jEntity = mGsonUtils.jsonToObject(jsonObject.toString(), JEntity.class);
                    String infoCode = jEntity.getJInfo().getInfoCode();
                    Lg.d(className + "ExpertsOnlineOrderConfirmAct_httpCommitOnlineOrder", "infoCode" + infoCode);
                    List<JDataEntity> jData = jEntity.getJData();
                    // Codes not listed here only close the dialog.
                    switch (infoCode) {
                        case "888":
                            ToastUtils.showToast(mAct, "订单提交成功！");
                            if (jData != null && jData.size() > 0) {
                                JDataEntity jDataEntity = jData.get(0);
                                sendOrderInfo(jDataEntity);
                            }
                            break;
                        case "100":
                        case "107":
                            ToastUtils.showToast(mAct, "请先注册账号！");
                            Intent intent = new Intent(mAct, RegisterAct.class);
                            startActivity(intent);
                            break;
                        case "210":
                            Lg.d("FacetofaceOrderConfirmAct_httpCommitOnlineOrder", "医生主键空");
                            break;
                        case "211":
                            Lg.d("FacetofaceOrderConfirmAct_httpCommitOnlineOrder", "患者主键空");
                            break;
                        case "212":
                            Lg.d("FacetofaceOrderConfirmAct_httpCommitOnlineOrder", "收费标准 and 收费时长空");
                            break;
                        case "213":
                            ToastUtils.showToast(mAct, "收费标准,收费时长已更改请从新获取数据！");
                            break;
                        case "214":
                            ToastUtils.showToast(mAct, "标题为空！");
                            break;
                        case "215":
                            ToastUtils.showToast(mAct, "预约时间为空！");
                            break;
                        case "216":
                            ToastUtils.showToast(mAct, "至少有一个联系方式");
                            break;
                    }
                    // The confirmation dialog closes after every response, successful or not.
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
            // 20-second timeout, one retry, backoff multiplier 1.0, so a slow server may receive
            // the request twice.
            request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
            // Set only after the request has been built; if building throws, the catch below
            // leaves the flag false and the dialog open.
            isCommitting = true;
            RequestManager.getRequestQueue().add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //订单跳转
    private void sendOrderInfo(JDataEntity jDataEntity) {
        // Only the order id and the caller name are passed; this activity is not finished, so
        // going back returns to the form.
        Intent intent = new Intent(this, TelephoneOrderConfirmAct.class);
        intent.putExtra("orderId", jDataEntity.getId());
        intent.putExtra("Act", "TelephoneDoctorOrderAct");
        startActivity(intent);
    }

    /**
     * 获取通过Intent传过来的数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Two independent checks: the coupon branch is keyed on the request code, the photo branch
        // below on RESULT_OK and the photo request codes.
        switch (requestCode) {
            case TELEPHONEORDERREQUEST:
                switch (resultCode) {
                    //优惠券
                    case ONCOUPONRESULT:
                        // A null intent is taken to mean there are no usable coupons; a non-empty
                        // "isCancel" extra clears the current choice.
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
        if (resultCode == RESULT_OK) {
            Log.e("tt", "ActivityResult resultCode error");
            switch (requestCode) {
                case PortraitDialog.PHOTO_PICKED_WITH_DATA: // 相册
                //拍照
                case PortraitDialog.CAMERA_WITH_DATA:
                    // A gallery pick resolves its path from the returned uri; a camera capture
                    // uses the uri stored by the adapter's portrait dialog.
                    String path = requestCode == PortraitDialog.PHOTO_PICKED_WITH_DATA ? telephoneOrderAdpter.portraitDialog.getPath(data.getData()) : telephoneOrderAdpter.portraitDialog.getPhotoUri();
                    Lg.d("相机获取图片 path ", path + "");
                    if (!AbStrUtil.isEmpty(path)) {
                        // Once PublicWay.num photos are held, further photos are ignored without
                        // any message.
                        if (Bimp.tempSelectBitmap.size() < PublicWay.num) {
                            // Decodes an 80x80 thumbnail and passes it to FileUtils.saveBitmap
                            // with the original path; only the path is stored in the list.
                            headBitmapPhoto = ToolImage.decodeThumbBitmapForFile(path, 80, 80);
                            FileUtils.saveBitmap(headBitmapPhoto, path);
                            ImageItem imageItem = new ImageItem();
                            imageItem.setImagePath(path);
                            Bimp.tempSelectBitmap.add(imageItem);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 初始化数据
     */
    public void initInfo() {
        callbacktime = tv_callbacktime.getText().toString().trim();
        sex = tv_sex.getText().toString().trim();
        age = tv_age.getText().toString().trim();
        phonenum = tv_phonenum.getText().toString().trim();
        phonenumsecond = et_phonenumsecond.getText().toString().trim();
        idcard = tv_idcard.getText().toString().trim();
        consulttitle = et_consulttitle.getText().toString().trim();
        coupon = tv_coupon.getText().toString().trim();
        memo = et_memo.getText().toString().trim();
        //选的时间
        pickTime = tv_callbacktime.getText().toString();
    }

    //获取就诊人姓名
    private void httpGetPersonInfo() {
        String url = "https://203.0.113.10/DOnline/mobile/patient/family/members/list";
        JSONObject d_params = new JSONObject();
        try {
            String content = Submit.postSubmit(user, d_params);
            final JsonObjectPostRequest request = new JsonObjectPostRequest(url, content,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            JEntity jEntity = mGsonUtils.jsonToObject(jsonObject.toString(), JEntity.class);
                            JEntity.JInfoEntity jInfo = jEntity.getJInfo();
                            Lg.d(className + "TelephoneDoctorOrderAct_httpGetPersonInfo_infocode", "" + jInfo.getInfoCode());
                            if (jInfo.getInfoCode().equals("888")) {
                                List<JDataEntity> jData = jEntity.getJData();
                                FamilyPersonName.add(0, "请选择咨询人");
                                FamilyPersonList.put(0, new JDataEntity());
                                for (int i = 0; i < jData.size(); i++) {
                                    Lg.d(className + "TelephoneDoctorOrderAct_httpGetPersonInfo++", "" + jData.get(i).toString());
                                    FamilyPersonName.add(i + 1, jData.get(i).getPatientName());
                                    FamilyPersonId.put(i + 1, jData.get(i).getId());
                                    FamilyPersonList.put(i + 1, jData.get(i));
                                    if (jData.get(i).getId().equals(preferences.getDefualtId())) {
                                        defualtPosition = i + 1;
                                    }
                                }
                                spAdapter = new ArrayAdapter<String>(mAct, R.layout.simple_item_text_1, FamilyPersonName);
                                sp_patientname.setAdapter(spAdapter);
                                // The listener is set before setSelection, so the default member's
                                // details fill the form when the selection is applied.
                                sp_patientname.setOnItemSelectedListener(new FamilyPersonList());
                                sp_patientname.setSelection(defualtPosition);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                }
            });
            request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
            RequestManager.getRequestQueue().add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Spinner listener that copies the selected member's details into the read-only fields.
     */
    private class FamilyPersonList implements Spinner.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Choosing the placeholder keeps any personId set by an earlier choice.
            if (position != 0) {
                personId = FamilyPersonId.get(position);
            }
            patientnamePosition = position;
            if (FamilyPersonList.get(position) != null) {
                if (FamilyPersonList.get(position).getSex() != null) {
                    // Only "0" and "1" are mapped; any other value leaves the previous text in
                    // place.
                    if (FamilyPersonList.get(position).getSex().equals("0")) {
                        tv_sex.setText("女");
                    } else if (FamilyPersonList.get(position).getSex().equals("1")) {
                        tv_sex.setText("男");
                    }
                } else {
                    tv_sex.setText("");
                }
                if (FamilyPersonList.get(position).getAge() != null) {
                    // An age of "0" leaves the previous text in place.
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

    /**
     * Validates the optional second number when focus leaves it; it only shows a toast and does
     * not block submitting.
     */
    private class PhonenumSecondFocusListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            switch (v.getId()) {
                case R.id.et_phonenumsecond:
                    //失去焦点时校验号码格式
                    initInfo();
                    if (!et_phonenumsecond.hasFocus() && !TextUtil.isNull(phonenumsecond) && !ToolValidation.checkMobilePhoneNumber(et_phonenumsecond.getText().toString().trim())) {
                        ToastUtils.showToast(mAct, "联系方式格式不正确");
                    }
                    break;
            }
        }
    }
}
