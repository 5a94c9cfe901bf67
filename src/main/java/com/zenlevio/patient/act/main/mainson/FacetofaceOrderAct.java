/*
 * Builds the order form for an in-person appointment with a doctor and posts it to the server.
 * initView reads the doctor id, fee, date entity, half-day code and remaining count from the
 * Intent, then starts a request that loads the user's family members into a spinner. Choosing a
 * member fills the patient fields and sets personId. Each click first copies the form text into
 * fields through initInfo. Submit checks login and the notice flag, then opens a confirm dialog
 * whose OK button posts the order; on success the confirmation screen opens with the new order id.
 * Photos pass through the static Bimp.tempSelectBitmap list, which onActivityResult fills and
 * onDestroy empties.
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
import com.zenlevio.patient.adapter.FacetofaceOrderAdpter;
import com.zenlevio.patient.app.MyApp;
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

public class FacetofaceOrderAct extends BaseAct implements View.OnClickListener {


    @ViewInject(R.id.gv_accessory)
    GridView gv_accessory;
    @ViewInject(R.id.title)
    TextView title;
    @ViewInject(R.id.title_liv)
    ImageView title_liv;
    @ViewInject(R.id.title_rtext)
    TextView title_rtext;
    @ViewInject(R.id.sp_patientname)
    Spinner sp_patientname;
    @ViewInject(R.id.tv_sex)
    TextView tv_sex;
    @ViewInject(R.id.tv_age)
    TextView tv_age;
    @ViewInject(R.id.tv_phonenum)
    TextView tv_phonenum;
    @ViewInject(R.id.tv_idcard)
    TextView tv_idcard;
    @ViewInject(R.id.et_diseasename)
    EditText et_diseasename;
    @ViewInject(R.id.et_memo)
    EditText et_memo;
    @ViewInject(R.id.tv_subscribetime)
    TextView tv_subscribetime;
    @ViewInject(R.id.tv_doctorname)
    TextView tv_doctorname;
    @ViewInject(R.id.tv_ordertotal)
    TextView tv_ordertotal;
    @ViewInject(R.id.tv_doctoradress)
    TextView tv_doctoradress;
    @ViewInject(R.id.cb_notice)
    CheckBox cb_notice;
    @ViewInject(R.id.rl_subscribetime)
    RelativeLayout rl_subscribetime;
    @ViewInject(R.id.tv_subscribecount)
    TextView tv_subscribecount;
    @ViewInject(R.id.rl_coupon)
    RelativeLayout rl_coupon;
    /**
     * Result code the coupon screen sends back. onActivityResult reads it only when the request
     * code is FACETOFACEORDER.
     */
    public static  final  int ONCOUPONRESULT = 0x14;
    @ViewInject(R.id.tv_coupon)
    TextView tv_coupon;
    @ViewInject(R.id.ll_couponleft)
    LinearLayout ll_couponleft;
    @ViewInject(R.id.tv_yuan)
    TextView tv_yuan;
    @ViewInject(R.id.tv_notice)
    TextView tv_notice;
    @ViewInject(R.id.et_phonenumsecond)
    TextView et_phonenumsecond;
    @ViewInject(R.id.tv_accessorytext)
    TextView tv_accessorytext;

    /**
     * Public because onActivityResult reads the adapter's portraitDialog to resolve the path of a
     * picked or captured photo.
     */
    public FacetofaceOrderAdpter facetofaceOrderAdpter ;
    private ArrayAdapter spAdapter;
    /**
     * These three structures are indexed by spinner position. Position 0 is the "choose a person"
     * prompt: it has an empty JDataEntity and no id entry. Members fill positions 1..n.
     */
    private List<String>  FamilyPersonName = new ArrayList<String>();
    private Map<Integer,JDataEntity> FamilyPersonList = new HashMap<Integer,JDataEntity>();
    private Map<Integer,String> FamilyPersonId = new HashMap<Integer,String>();
    private int patientnamePosition;
    private String id,personId,faceToFees,idcard,diseasename,memo,couponId,phonenum,doctorName;
    private String time,subscribetime,subscribecount,sex,coupon,couponsPar,age,patientaddress;
    private JDataEntity facetocaceJdata;
    /**
     * Flipped on each click of the notice checkbox. It starts false, so submit is refused until
     * the box has been clicked an odd number of times.
     */
    private boolean isChecked=false;
    private boolean isCommitting = false;//订单已提交, 等待服务器回复
    /**
     * Request code used to open the coupon screen. onActivityResult matches it before it handles a
     * coupon result.
     */
    private static final int FACETOFACEORDER = 0x00001 ;
    /**
     * Rebuilt on every submit tap. Each entry holds the Base64 text of one selected image, and
     * httpCommitOnlineOrder sends these as the images array.
     */
    private List<byte[]> listByte;
    private List<JDataEntity.Images> projectAttachmentList;
    private Bitmap bimap;
    private ImageItem imageItem;
    private int defualtPosition;
    private Bitmap headBitmapPhoto;


    /**
     * 初始化基本数据
     *
     * @param savedInstanceState
     */
    @Override
    public void initView(Bundle savedInstanceState) {
        //把+号转成Bitmap
        bimap = BitmapFactory.decodeResource(
                getResources(),
                R.mipmap.icon_addpic_unfocused);
        //可以选择图片的个数
        PublicWay.num = 3;
        // setContentView has to come before ViewUtils.inject, because the @ViewInject fields are
        // looked up in the layout that has just been inflated.
        Res.init(this);
        setContentView(R.layout.act_mian_mianson_expertsfacetofaceorder);
        ViewUtils.inject(this);
        MyApp.addActivity(this);
        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
        // time is expected to be "forenoon" or "afternoon". Both setTextInfo and
        // httpCommitOnlineOrder branch on these two strings and call equals on it, so the extra
        // must be present.
        facetocaceJdata = (JDataEntity) getIntent().getSerializableExtra("facetocaceJdata");
        subscribecount = getIntent().getStringExtra("subscribecount");
        id = getIntent().getStringExtra("id");
        faceToFees = getIntent().getStringExtra("faceToFees");
        doctorName = getIntent().getStringExtra("doctorName");
        time = getIntent().getStringExtra("time");
        // Started after all extras are read. The reply arrives asynchronously and fills the
        // spinner.
        httpGetPersonInfo();
    }

    /**
     * 绑定控件或其他数据对象
     */
    @Override
    public void initData() {
        title.setText("就诊挂号订单");
        title_liv.setVisibility(View.VISIBLE);
        title_rtext.setVisibility(View.VISIBLE);
        title_rtext.setText("提交");
        title_liv.setOnClickListener(this);
        title_rtext.setOnClickListener(this);
        cb_notice.setOnClickListener(this);
        rl_coupon.setOnClickListener(this);
        // Runs before the adapter is created. It relies on the extras read in initView; a missing
        // time extra makes equals throw.
        setTextInfo();
        facetofaceOrderAdpter = new FacetofaceOrderAdpter(FacetofaceOrderAct.this);
        gv_accessory.setAdapter(facetofaceOrderAdpter);
    }


    /**
     * 点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Runs before every branch, so idcard, diseasename and memo already hold the current text
        // when the dialog's OK button later builds the order.
        initInfo();
        switch (v.getId()) {
            case R.id.rl_coupon:
                // Passes the fee as orderMoney and order type "1", the same type code the commit
                // request sends. The coupon choice comes back through onActivityResult.
                Intent intent = new Intent(FacetofaceOrderAct.this,MyCouponAct.class);
                intent.putExtra("Act","FacetofaceOrderAct");
                intent.putExtra("orderMoney",faceToFees);
                intent.putExtra("orderType","1");
                startActivityForResult(intent,FACETOFACEORDER);
                break;
            case R.id.cb_notice:
                // Toggles the flag instead of reading the checkbox, so the flag tracks the number
                // of clicks.
                if (!isChecked) {
                    isChecked = true;
                } else {
                    isChecked = false;
                }
                break;
            case R.id.title_liv:
                finish();
                break;
            case R.id.title_rtext:
                // Images are converted before the login and notice checks, so the list is ready
                // whenever the dialog's OK button is pressed.
                listByte = new ArrayList<byte[]>();
                projectAttachmentList = new ArrayList<JDataEntity.Images>();
                listByte = FileUtils.imageUrlToBase64(listByte);
                // The order needs both a logged-in user and a checked notice. Otherwise only a
                // toast is shown and no dialog opens.
                if (app.IsLogin) {
                    if (isChecked) {
                        ShowDia("确认提交吗？");
                    } else {
                        ToastUtils.showToast(mAct,"请先阅读须知");
                    }
                } else {
                    ToastUtils.showToast(mAct, "请先登录");
                }
                break;

        }
    }

    /**
     * Shows a two-button confirm dialog and hands it to httpCommitOnlineOrder, whose callbacks
     * dismiss it once the server answers. Cancel only dismisses. Touching outside does not close
     * the dialog.
     */
    public void ShowDia(String titlemsg) {
        final AlertDialog dlg = new AlertDialog.Builder(mAct).create();
        // show() is called before the window content is replaced. With AlertDialog, the custom
        // layout set on the window after show takes the place of the default one.
        dlg.show();
        Window window = dlg.getWindow();
        dlg.setCanceledOnTouchOutside(false);
        window.setWindowAnimations(R.style.dialogWindowAnim);
        // AlertDialog can set FLAG_ALT_FOCUSABLE_IM, which keeps the soft keyboard away from the
        // dialog's views. Clearing it lets input views in the custom layout get the keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setContentView(R.layout.ch_alert_dialog);
        Button ok = (Button) window.findViewById(R.id.btn_sure);
        Button cancel = (Button) window.findViewById(R.id.btn_cancel);
        cancel.setVisibility(View.VISIBLE);
        TextView msg = (TextView) window.findViewById(R.id.alert_message);
        msg.setGravity(Gravity.LEFT);
        // The prompt goes into the title view. The message view is only left-aligned and gets no
        // text.
        TextView title = (TextView) window.findViewById(R.id.title);
        title.setText(titlemsg);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against double submission. Taps while a request is in flight do nothing,
                // and both response callbacks reset the flag.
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


    /**
     * Empties the shared photo list so the next screen that uses Bimp starts with no selection,
     * then removes this activity from the app's activity registry.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearBitmapList();
        MyApp.removeActivity(this);
    }

    /**
     * Logs each selected image path, then clears the static list. System.gc only asks the runtime
     * to collect.
     */
    private void clearBitmapList() {
        if(Bimp.tempSelectBitmap != null &&  Bimp.tempSelectBitmap.size() > 0){
            for(int i = 0 ; i < Bimp.tempSelectBitmap.size() ; i++){
                Lg.d("FamilyCaseDetailsAct_onDestroy",Bimp.tempSelectBitmap.get(i).getImagePath()+"ImagePath()");
                imageItem = Bimp.tempSelectBitmap.get(i);
                if(imageItem != null){
                    imageItem = null;
                }
            }
            Bimp.tempSelectBitmap.clear();
        }
        System.gc();
    }

    /**
     * subscribetime joins year, month and day with hyphens. The half-day label is added for
     * "forenoon" or "afternoon"; any other value leaves the time view unchanged.
     */
    private void setTextInfo() {
        if (facetocaceJdata != null) {
            subscribetime = facetocaceJdata.getYear() + "-" + facetocaceJdata.getMonth() + "-" + facetocaceJdata.getDay();
        }
        if (time.equals("forenoon")) {
            tv_subscribetime.setText(subscribetime + "上午");
        } else if (time.equals("afternoon")) {
            tv_subscribetime.setText(subscribetime + "下午");
        }
        // The count is shown only when the extra is non-empty; otherwise the layout's default text
        // stays.
        if (!TextUtil.isNull(subscribecount)) {
            tv_subscribecount.setText(subscribecount);
        }
        tv_doctorname.setText(doctorName);
        tv_ordertotal.setText(faceToFees);
        tv_doctoradress.setText("上海市徐汇区..........");
    }

    /**
     * Passes only the new order id and a caller tag to the confirmation screen. This activity is
     * not finished, so it stays on the back stack.
     */
    private void sendOrderInfo(JDataEntity jDataEntity){
        Intent intent = new Intent(FacetofaceOrderAct.this,FacetofaceOrderConfirmAct.class);
        intent.putExtra("orderId",jDataEntity.getId());
        intent.putExtra("Act", "FacetofaceOrderAct");
        startActivity(intent);
    }

    /**
     * Two independent checks follow. The coupon result is matched on request code plus
     * ONCOUPONRESULT, and photo results on RESULT_OK plus a photo request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FACETOFACEORDER) {
            switch (resultCode){
                case ONCOUPONRESULT:
                    // A non-empty isCancel extra means the user dropped the coupon: the id and
                    // amount are reset to "", so an empty couponsId is sent. With no data at all,
                    // the view shows that no coupon is available.
                    if(data !=null){
                        String yes = data.getStringExtra("isCancel");
                        if (!TextUtil.isNull(yes)){
                            tv_coupon.setText("请选择优惠劵");
                            couponsPar = "";
                            couponId = "";
                            tv_yuan.setVisibility(View.GONE);
                            ll_couponleft.setVisibility(View.GONE);
                        }else{
                            // The amount string is shown as it comes, with the yuan label and the
                            // left block made visible next to it.
                            couponId = data.getStringExtra("couponId");
                            couponsPar = data.getStringExtra("couponsPar");
                            tv_coupon.setText(couponsPar);
                            tv_yuan.setVisibility(View.VISIBLE);
                            ll_couponleft.setVisibility(View.VISIBLE);
                        }
                    }else {
                        tv_coupon.setText("没有可用的优惠劵");
                        tv_yuan.setVisibility(View.GONE);
                        ll_couponleft.setVisibility(View.GONE);
                        couponsPar = "";
                        couponId = "";
                    }

                    break;
                default:
                    break;
            }
        }

        if (resultCode == RESULT_OK) {
            Log.e("tt", "ActivityResult resultCode error");
            switch (requestCode) {
                case PortraitDialog.PHOTO_PICKED_WITH_DATA: // 相册
                case PortraitDialog.CAMERA_WITH_DATA://相机获取
                    // A gallery pick is resolved from the returned content Uri. A camera shot uses
                    // the Uri that portraitDialog stored when it launched the camera.
                    String path = requestCode == PortraitDialog.PHOTO_PICKED_WITH_DATA ? facetofaceOrderAdpter.portraitDialog.getPath(data.getData()) : facetofaceOrderAdpter.portraitDialog.getPhotoUri();
                    Lg.d("相机获取图片 path ", "" + path);
                    // A photo is added only for a non-empty path and while the shared list holds
                    // fewer than PublicWay.num images (set to 3 in initView). With 3 already
                    // selected, a fourth is ignored.
                    if (!AbStrUtil.isEmpty(path) && Bimp.tempSelectBitmap.size() < PublicWay.num) {
                        // Decodes the file to an 80x80 thumbnail and hands it to
                        // FileUtils.saveBitmap with the same path. The list entry keeps only the
                        // path.
                        headBitmapPhoto = ToolImage.decodeThumbBitmapForFile(
                                path, 80, 80);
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

    /**
     * Posts an empty parameter object, wrapped with the user by Submit.postSubmit, to load family
     * members. Only info code "888" is handled. The error listener is empty, so on failure the
     * spinner keeps no adapter.
     */
    private void httpGetPersonInfo() {
        String url = "https://203.0.113.10/DOnline/mobile/patient/family/members/list";
        JSONObject d_params = new JSONObject();
        try {
            String content = Submit.postSubmit(user, d_params);
            JsonObjectPostRequest request = new JsonObjectPostRequest(url, content, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    JEntity jEntity = mGsonUtils.jsonToObject(jsonObject.toString(), JEntity.class);
                    JEntity.JInfoEntity jInfo = jEntity.getJInfo();
                    Lg.d(className + "FacetofaceOrderAct_httpGetPersonInfo_infocode", jInfo.getInfoCode() + "");
                    if (jInfo.getInfoCode().equals("888")) {
                        List<JDataEntity> jData = jEntity.getJData();
                        // The placeholder is inserted first so that member i from the response
                        // sits at spinner position i+1. For example, two members give names
                        // [prompt, A, B] and ids {1: A's id, 2: B's id}.
                        FamilyPersonName.add(0, "请选择咨询人");
                        FamilyPersonList.put(0, new JDataEntity());
                        for(int i = 0;i<jData.size();i++){
                            Lg.d(className+"FacetofaceOrderAct_httpGetPersonInfo++",jData.get(i).toString() + "");
                            FamilyPersonName.add(i+1, jData.get(i).getPatientName());
                            FamilyPersonId.put(i+1,jData.get(i).getId());
                            FamilyPersonList.put((i+1),jData.get(i));
                            // Preselects the member whose id matches the stored default id. If
                            // none matches, defualtPosition stays 0 and the prompt is shown.
                            if(jData.get(i).getId().equals(preferences.getDefualtId())){
                                defualtPosition = i + 1;
                            }
                        }
                        spAdapter = new ArrayAdapter<String>(mAct, R.layout.simple_item_text_1, FamilyPersonName);
                        sp_patientname.setAdapter(spAdapter);
                        sp_patientname.setOnItemSelectedListener(new FamilyPersonList());
                        // Selecting the position makes the listener fill the sex, age, phone and
                        // ID card fields for that member.
                        sp_patientname.setSelection(defualtPosition);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                }
            });
            // 20-second timeout, one retry, backoff multiplier 1.0, so the retry also waits 20
            // seconds.
            request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
            RequestManager.getRequestQueue().add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the order body from the values initInfo copied, the spinner's personId and the coupon
     * id, then posts it. The dialog is dismissed in the success callback and in the error
     * callback.
     */
    private void httpCommitOnlineOrder(final AlertDialog dlg) {
        String url = "https://203.0.113.10/DOnline/mobile/patient/consulting/expert/edit";
        JSONObject d_params = new JSONObject();
        try {
            d_params.put("doctorId", id);
            d_params.put("patientId", personId);
            d_params.put("fees", faceToFees);
            d_params.put("cardId", idcard);
            d_params.put("title", diseasename);
            // Each half day maps to a fixed hour, so forenoon gives the date plus " 10:00:00". Any
            // other time value leaves consultingTime out.
            if (time.equals("forenoon")) {
                d_params.put("consultingTime", subscribetime + " 10:00:00");
            } else if (time.equals("afternoon")) {
                d_params.put("consultingTime", subscribetime + " 15:00:00");
            }
            d_params.put("couponsId", couponId);
            d_params.put("orderType", "1");
            d_params.put("memo", memo);

            // Each image goes in as an object with its Base64 text and suffix "png". The bytes are
            // Base64 text, so decoding them with the default charset keeps the text as it is.
            JSONArray m_params = new JSONArray();
            for (int i = 0; i < listByte.size(); i++) {
                JSONObject i_params = new JSONObject();
                i_params.put("img", new String(listByte.get(i)));
                i_params.put("suffix", "png");
                m_params.put(i_params);
            }
            d_params.put("images",m_params);

            String content = Submit.postSubmit(user, d_params);
            JsonObjectPostRequest request = new JsonObjectPostRequest(url, content, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    // Reset before the code is examined, so the user can submit again whatever the
                    // outcome.
                    isCommitting = false;
                    JEntity jEntity = mGsonUtils.jsonToObject(jsonObject.toString(), JEntity.class);
                    String infoCode = jEntity.getJInfo().getInfoCode();
                    Lg.d(className + "FacetofaceOrderConfirmAct_httpCommitOnlineOrder", "infoCode" + infoCode);
                    List<JDataEntity> jData = jEntity.getJData();
                    // Codes 210-212 are only logged, 213-216 show a toast, and 100 and 107 both
                    // send the user to registration. 888 opens the confirmation screen with the
                    // first returned entry. Any other code is ignored; the dialog is dismissed
                    // afterwards in every case.
                    switch (infoCode) {
                        case "210":
                            Lg.d("FacetofaceOrderConfirmAct_httpCommitOnlineOrder", "医生主键空");
                            break;
                        case "211":
                            Lg.d("FacetofaceOrderConfirmAct_httpCommitOnlineOrder", "患者主键空");
                            break;
                        case "212":
                            Lg.d("FacetofaceOrderConfirmAct_httpCommitOnlineOrder", "收费标准空");
                            break;
                        case "213":
                            ToastUtils.showToast(mAct,"收费标准已更改请从新获取数据！");
                            break;
                        case "214":
                            ToastUtils.showToast(mAct, "标题为空！");
                            break;
                        case "215":
                            ToastUtils.showToast(mAct, "预约时间为空！");
                            break;
                        case "216":
                            ToastUtils.showToast(mAct, "可预约的量不足！");
                            break;
                        case "100":
                            ToastUtils.showToast(mAct, "请先注册账号！");
                            Intent intent = new Intent(mAct, RegisterAct.class);
                            startActivity(intent);
                            break;
                        case "107":
                            ToastUtils.showToast(mAct, "请先注册账号！");
                            Intent intentTwo = new Intent(mAct, RegisterAct.class);
                            startActivity(intentTwo);
                            break;
                        case "888":
                            ToastUtils.showToast(mAct, "订单提交成功！");
                            // The confirmation screen opens only when data is present and
                            // non-empty. Otherwise the success toast is the only feedback.
                            if(jData!=null){
                                if(jData.size()>0){
                                    JDataEntity jDataEntity = jData.get(0);
                                    sendOrderInfo(jDataEntity);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    if(dlg!=null){
                        dlg.dismiss();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    isCommitting = false;
                    if(dlg!=null){
                        dlg.dismiss();
                    }
                    ToastUtils.showToast(mAct, "服务器连接异常");
                }
            });
            request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
            // Set just before enqueueing. If building the body throws first, the flag stays false
            // and the dialog stays open, so OK can be tried again.
            isCommitting = true;
            RequestManager.getRequestQueue().add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the trimmed text of the patient and form views into fields. It runs at the start of
     * onClick, so the commit uses the text as it was at the last click.
     */
    public void initInfo() {
        sex = tv_sex.getText().toString().trim();
        age = tv_age.getText().toString().trim();
        phonenum = tv_phonenum.getText().toString().trim();
        idcard = tv_idcard.getText().toString().trim();
        diseasename = et_diseasename.getText().toString().trim();
        memo = et_memo.getText().toString().trim();
    }
    /**
     * Spinner listener that maps the chosen position back to a family member and shows that
     * member's details.
     */
    private class FamilyPersonList implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 is the prompt and has no id entry, so personId is assigned only for a
            // real member.
            if(position != 0){
                personId = FamilyPersonId.get(position);
            }
            patientnamePosition = position;
            if(FamilyPersonList.get(position)!=null){
                if(FamilyPersonList.get(position).getSex()!=null){
                    // Sex code "0" shows female and "1" shows male. Any other non-null value
                    // leaves the view unchanged.
                    if(FamilyPersonList.get(position).getSex().equals("0")){
                        tv_sex.setText("女");
                    }else if(FamilyPersonList.get(position).getSex().equals("1")){
                        tv_sex.setText("男");
                    }
                }else{
                    tv_sex.setText("");
                }
                if(FamilyPersonList.get(position).getAge()!=null){
                    // 年龄为 "0" 时不显示
                    if(!FamilyPersonList.get(position).getAge().equals("0")){
                        tv_age.setText(FamilyPersonList.get(position).getAge());
                    }
                }else{
                    tv_age.setText("");
                }
                // Phone and ID card are copied as they are. initInfo later reads the ID card text
                // back and sends it as cardId.
                tv_phonenum.setText(FamilyPersonList.get(position).getMobile());
                tv_idcard.setText(FamilyPersonList.get(position).getCardId());
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }
}
