/*
 * Loads the signed-in patient's profile from the server, shows it in six text fields, and lets the
 * user switch to edit mode, validate the input and submit changes. httpGetPersonInfo fills the
 * fields and locks them through loseFocus. The right title button then toggles: while isEditor is
 * true it unlocks the fields via editInfo, otherwise it validates the input and calls
 * httpEditorPersonInfo. initInfo copies the trimmed field text into the string fields, and every
 * click and focus change runs it first, so validation and upload see the current text. A
 * successful upload updates the cached user, saves it to preferences and closes the screen.
 */
package com.zenlevio.patient.act.my.myson;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zenlevio.patient.R;
import com.zenlevio.patient.act.my.LoginAct;
import com.zenlevio.patient.common.BaseAct;
import com.zenlevio.patient.entity.JDataEntity;
import com.zenlevio.patient.entity.JEntity;
import com.zenlevio.patient.utils.Lg;
import com.zenlevio.patient.utils.Submit;
import com.zenlevio.patient.utils.TextUtil;
import com.zenlevio.patient.utils.ToolValidation;
import com.zenlevio.patient.utils.http.JsonObjectPostRequest;
import com.zenlevio.patient.utils.http.RequestManager;
import com.zenlevio.patient.utils.sys.ToastUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * 个人信息
 */
public class PersonInfoAct extends BaseAct implements View.OnClickListener, View.OnFocusChangeListener {
    @ViewInject(R.id.title)
    TextView title;
    @ViewInject(R.id.title_liv)
    ImageView title_liv;
    @ViewInject(R.id.title_rtext)
    TextView title_rtext;
    @ViewInject(R.id.et_name)
    EditText et_name;
    @ViewInject(R.id.et_sex)
    EditText et_sex;
    @ViewInject(R.id.et_age)
    EditText et_age;
    @ViewInject(R.id.et_mobile)
    EditText et_mobile;
    @ViewInject(R.id.et_identity)
    EditText et_identity;
    @ViewInject(R.id.et_adrress)
    EditText et_adrress;
    /**
     * 姓名
     */
    private String name;
    /**
     * 年龄
     */
    private String age;
    /**
     * 性别
     */
    private String sex;
    /**
     * 手机
     */
    private String mobile;
    private String phonenum;
    /**
     * 身份证号
     */
    private String identity;
    /**
     * 地址
     */
    private String adrress;
    /**
     * True while the fields are locked and the right button reads 编辑; a tap in that state unlocks
     * the fields instead of submitting. loseFocus sets it and editInfo clears it. It starts false,
     * so a tap before the profile arrives goes straight to validation.
     */
    private boolean isEditor;
    /**
     * Holds the records from the last successful profile fetch; only that response handler reads
     * it.
     */
    private List<JDataEntity> jData;

    @Override
    public void initView(Bundle savedInstanceState) {
        // The layout must be set before ViewUtils.inject, which looks up the annotated views by id
        // inside it.
        setContentView(R.layout.act_my_myson_personinfo);
        ViewUtils.inject(this);
        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
        // The fetch is asynchronous, so its response fills and locks the fields later.
        httpGetPersonInfo();
    }

    @Override
    public void initData() {
        // 控价可见
        title_liv.setVisibility(View.VISIBLE);
        title_rtext.setVisibility(View.VISIBLE);
        title.setText("个人信息");
        // 控件的点击事件
        title_liv.setOnClickListener(this);
        title_rtext.setOnClickListener(this);
        // Every field gets the focus listener so it can be checked when the user leaves it;
        // et_adrress has no case in onFocusChange, so leaving it shows nothing.
        et_adrress.setOnFocusChangeListener(this);
        et_age.setOnFocusChangeListener(this);
        et_name.setOnFocusChangeListener(this);
        et_sex.setOnFocusChangeListener(this);
        et_mobile.setOnFocusChangeListener(this);
        et_identity.setOnFocusChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        // Refreshes the string fields from the views before any branch reads them.
        initInfo();
        switch (v.getId()) {
            case R.id.title_liv:
                finish();
                break;
            case R.id.title_rtext:
                // In locked mode the button only unlocks the fields; the validation below runs on
                // the next tap.
                if (isEditor) {//可编辑
                    editInfo();
                    return;
                }
                // Submission rules: name is required and must pass checkNameChinese. Mobile is
                // optional, but a given number must pass checkMobilePhoneNumber. Sex is required
                // and must be 男 or 女. Age is optional, but a given age must be from 1 to 149.
                // Identity and address are not checked here.
                if (!TextUtil.isNull(name)) {
                    if (ToolValidation.checkNameChinese(name)) {
                        if (!TextUtil.isNull(mobile)) {
                            if (ToolValidation.checkMobilePhoneNumber(mobile)) {
                                if (!TextUtil.isNull(sex)) {
                                    // Sex is rewritten to the code that is sent: 女 becomes "0" and
                                    // 男 becomes "1", so entering 男 sends sex="1".
                                    if (sex.equals("男") || sex.equals("女")) {
                                        if(sex.equals("女")){
                                            sex="0";
                                        }else if(sex.equals("男")){
                                            sex="1";
                                        }
                                        if (!TextUtil.isNull(age)) {
                                            // Rejects 0 and anything 150 or above; for example,
                                            // "150" shows the toast while "149" submits.
                                            if ((Integer.parseInt(age) == 0)|| Integer.parseInt(age)>=150) {//判断年龄
                                                ToastUtils.showToast(mAct, "请正确填写年龄");
                                            } else {
                                                httpEditorPersonInfo();
                                            }
                                        } else {
                                            httpEditorPersonInfo();
                                        }

                                    } else {
                                        ToastUtils.showToast(mAct, "请正确填写性别");
                                    }
                                } else {
                                    ToastUtils.showToast(mAct, "请填写性别");
                                }
                            } else {
                                ToastUtils.showToast(mAct, "手机号码格式不正确");
                            }
                        } else {
                            // Applies the same sex and age checks as above, for a form with no
                            // mobile number.
                            if (!TextUtil.isNull(sex)) {
                                if (sex.equals("男") || sex.equals("女")) {
                                    if(sex.equals("女")){
                                        sex="0";
                                    }else if(sex.equals("男")){
                                        sex="1";
                                    }
                                    if (!TextUtil.isNull(age)) {
                                        if ((Integer.parseInt(age) == 0)|| Integer.parseInt(age)>=150) {//判断年龄
                                            ToastUtils.showToast(mAct, "请正确填写年龄");
                                        } else {
                                            httpEditorPersonInfo();
                                        }
                                    } else {
                                        httpEditorPersonInfo();
                                    }

                                } else {
                                    ToastUtils.showToast(mAct, "请正确填写性别");
                                }
                            } else {
                                ToastUtils.showToast(mAct, "请填写性别");
                            }
                        }
                    } else {
                        ToastUtils.showToast(mAct, "姓名格式不正确");
                    }
                } else {
                    ToastUtils.showToast(mAct, "请输入姓名");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Reads all fields again so the field losing focus is checked with its current text.
        initInfo();
        switch (v.getId()) {
            case R.id.et_name://姓名
                // These checks run only when focus leaves a field, and they only show toasts; they
                // never block or change the form.
                if (!hasFocus) {//失去焦点
                    if (!TextUtil.isNull(name)) {
                        if (!ToolValidation.checkNameChinese(name)) {
                            ToastUtils.showToast(mAct, "请正确填写姓名");
                        }
                    } else {
                        ToastUtils.showToast(mAct, "请填写姓名");
                    }
                }
                break;
            case R.id.et_sex://性别
                if (!hasFocus) {//失去焦点
                    if (!TextUtil.isNull(sex)) {
                        if (!sex.equals("男") && !sex.equals("女")) {
                            ToastUtils.showToast(mAct, "请正确填写性别");
                        }
                    } else {
                        ToastUtils.showToast(mAct, "请填写性别");
                    }
                }
                break;
            case R.id.et_age://年龄
                if (!hasFocus) {//失去焦点
                    if (!TextUtil.isNull(age)) {
                        if ((Integer.parseInt(age) == 0)|| Integer.parseInt(age)>=150) {//判断年龄
                            ToastUtils.showToast(mAct, "年龄填写不正确");
                        }
                    } else {
                        ToastUtils.showToast(mAct, "请填写年龄");
                    }
                }
                break;
            case R.id.et_mobile://电话
                // Mobile may be left empty; only a non-empty value that fails the format check is
                // flagged.
                if (!hasFocus) {//失去焦点
                    if (!TextUtil.isNull(mobile)) {
                        if (!ToolValidation.checkMobilePhoneNumber(mobile)) {
                            ToastUtils.showToast(mAct, "手机号码格式不正确");
                        }
                    }
                }
                break;
            case R.id.et_identity://身份证
                if (!hasFocus) {//失去焦点
                    if (!TextUtil.isNull(identity)) {
                        // Only the length is checked here: a 15-character value warns and a
                        // 16-character one passes. onClick does not check identity, so this
                        // warning does not stop a submit.
                        if (identity.length() < 16) {
                            ToastUtils.showToast(mAct, "身份证长度不能小于16位");
                        }
                    } else {
                        ToastUtils.showToast(mAct, "请填写身份证");
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 初始化控件中的数据
     */
    private void initInfo() {
        // Each value is trimmed, so surrounding spaces are neither validated nor sent.
        name = et_name.getText().toString().trim();
        age = et_age.getText().toString().trim();
        mobile = et_mobile.getText().toString().trim();
        identity = et_identity.getText().toString().trim();
        adrress = et_adrress.getText().toString().trim();
        sex = et_sex.getText().toString().trim();
    }

    /**
     * 编辑
     */
    private void editInfo() {
        // Unlocks every field for input and puts the cursor in the name field; clearing isEditor
        // makes the next button tap submit.
        title_rtext.setText("提交");
        et_name.setEnabled(true);
        et_name.requestFocus();
        et_age.setEnabled(true);
        et_mobile.setEnabled(true);
        et_identity.setEnabled(true);
        et_adrress.setEnabled(true);
        et_sex.setEnabled(true);
        isEditor = false;
    }

    /**
     * 设为不可编辑
     */
    private void loseFocus() {
        // Locks every field and sets the button back to 编辑; setting isEditor makes the next tap
        // unlock the fields instead of submitting.
        title_rtext.setText("编辑");
        et_name.setEnabled(false);
        et_age.setEnabled(false);
        et_mobile.setEnabled(false);
        et_identity.setEnabled(false);
        et_adrress.setEnabled(false);
        et_sex.setEnabled(false);
        isEditor = true;
    }

    /**
     * 编辑信息
     */
    private void httpEditorPersonInfo() {
        String url = "https://203.0.113.10/DOnline/mobile/patient/login/edit";
        // Carries the values last read by initInfo, with sex already converted to "0" or "1" by
        // onClick.
        JSONObject d_params = new JSONObject();
        try {
            d_params.put("patientName", name);
            d_params.put("age", age);
            d_params.put("cardId", identity);
            d_params.put("sex", sex);
            d_params.put("mobile", mobile);
            d_params.put("address", adrress);
            // Submit.postSubmit builds the request body from the cached user and these parameters.
            String content = Submit.postSubmit(user, d_params);
            JsonObjectPostRequest jsonRequest = new JsonObjectPostRequest(url, content,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            JEntity jEntity = mGsonUtils.jsonToObject(response.toString(), JEntity.class);
                            // The outcome is decided by the infoCode string in the response's info
                            // block, not by the HTTP status.
                            String infoCode = jEntity.getJInfo().getInfoCode();
                            Lg.d(className + "PersonfoAct_httpEditorPersonInfo", "infoCode" + infoCode);
                            switch (infoCode) {
                                case "888"://编辑成功
                                    ToastUtils.showToast(mAct, "提交成功");
                                    // The new values are copied into the cached user and saved
                                    // with preferences.setUserInfo only on success, so later
                                    // screens read the edited profile.
                                    user.setName(name);
                                    // optInt turns the sent "0" or "1" string into the int 0 or 1.
                                    user.setSex(d_params.optInt("sex")); // the sex sent: a focus change meanwhile puts 男/女 back in sex
                                    user.setAge(age);
                                    user.setMobile(mobile);
                                    user.setCardId(identity);
                                    user.setAddress(adrress);
                                    preferences.setUserInfo(user);
                                    loseFocus();
                                    finish();
                                    break;
                                case "200":
                                    ToastUtils.showToast(mAct, "请填写姓名");
                                    break;
                                case "201":
                                    ToastUtils.showToast(mAct, "请填写年龄");
                                    break;
                                case "202":
                                    ToastUtils.showToast(mAct, "请填写身份证");
                                    break;
                                case "100":
                                    ToastUtils.showToast(mAct, "请先注册账号");
                                    // Clears the stored user data and the login flag only while
                                    // the app still counts as logged in.
                                    if (app.IsLogin) {
                                        app.IsLogin = false;
                                        //清除本地保存的用户数据
                                        preferences.clear();
                                    }
                                    break;
                                // Any other code is ignored without a message.
                                default:
                                    break;
                            }

                        }


                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network or server failures only show a toast; the form stays as it was, so
                    // the user can tap submit again.
                    ToastUtils.showToast(mAct, "服务器连接异常");
                    return;
                }
            });
            RequestManager.getRequestQueue().add(jsonRequest); // 请求执行
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取个人信息
     */
    private void httpGetPersonInfo() {
        String url = "https://203.0.113.10/DOnline/mobile/patient/login/view";
        // No extra parameters are added; the body comes only from Submit.postSubmit and the cached
        // user.
        JSONObject d_params = new JSONObject();
        try {
            String content = Submit.postSubmit(user, d_params);
            JsonObjectPostRequest jsonRequest = new JsonObjectPostRequest(url, content,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            JEntity jEntity = mGsonUtils.jsonToObject(response.toString(), JEntity.class);
                            String infoCode = jEntity.getJInfo().getInfoCode();
                            Lg.d(className + "HospitalListAct_httpGetPersonInfo", "infoCode" + infoCode);
                            switch (infoCode) {
                                case "888"://获取成功
                                    jData = jEntity.getJData();
                                    Lg.d(className + "HospitalListAct_httpGetPersonInfo", "jData"
                                            + jData + "jData.size" + (jData == null ? 0 : jData.size()));
                                    if (jData != null && jData.size() > 0) {
                                        // Each non-null record overwrites every field, so with
                                        // several records the last one is what stays on screen. A
                                        // null record unlocks the form for entry instead.
                                        for (int i = 0; i < jData.size(); i++) {
                                            JDataEntity jDataEntity = jData.get(i);
                                            if(jDataEntity!=null){
                                                if (!TextUtil.isNull(jDataEntity.getPatientName())) {
                                                    et_name.setText(jDataEntity.getPatientName());
                                                } else {
                                                    et_name.setText("");
                                                }
                                                // An age of "250" is shown as an empty field, just
                                                // like a missing age.
                                                if (!TextUtil.isNull(jDataEntity.getAge()) && !jDataEntity.getAge().equals("250")) {
                                                    et_age.setText(jDataEntity.getAge());
                                                } else {
                                                    et_age.setText("");
                                                }
                                                if (!TextUtil.isNull(jDataEntity.getCardId())) {
                                                    et_identity.setText(jDataEntity.getCardId());
                                                } else {
                                                    et_identity.setText("");
                                                }
                                                if (!TextUtil.isNull(jDataEntity.getMobile())) {
                                                    et_mobile.setText(jDataEntity.getMobile());
                                                } else {
                                                    et_mobile.setText("");
                                                }
                                                if (!TextUtil.isNull(jDataEntity.getAddress())) {
                                                    et_adrress.setText(jDataEntity.getAddress());
                                                } else {
                                                    et_adrress.setText("");
                                                }
                                                // Sex arrives as a code: "0" shows 女 and "1" shows
                                                // 男; any other value leaves the field unchanged.
                                                if (!TextUtil.isNull(""+jDataEntity.getSex())) {
                                                    if((""+jDataEntity.getSex()).equals("0")){
                                                        et_sex.setText("女");
                                                    }else if((""+jDataEntity.getSex()).equals("1")){
                                                        et_sex.setText("男");
                                                    }
                                                }
                                                // Once filled, the fields stay locked until the user
                                                // taps 编辑.
                                                loseFocus();
                                            }else{//没有详情
                                                editInfo();
                                            }

                                        }
                                    }
                                    break;
                                // When not logged in, opens the login screen but leaves this one
                                // open underneath.
                                case "100"://未登录
                                    ToastUtils.showToast(mAct, "请先登录");
                                    Intent intent = new Intent(mAct, LoginAct.class);
                                    startActivity(intent);
                                    break;
                                case "107"://账号信息有变化
                                    // Clears the stored user data and the login flag without
                                    // leaving this screen.
                                    ToastUtils.showToast(mAct, "账号信息发生改变，请重新登录");
                                    //清除本地保存的用户数据
                                    preferences.clear();
                                    app.IsLogin=false;
                                    break;
                                default:
                                    break;
                            }

                        }


                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Fetch failures are silent, and the fields stay as they were.
                    return;
                }
            });
            RequestManager.getRequestQueue().add(jsonRequest); // 请求执行
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
