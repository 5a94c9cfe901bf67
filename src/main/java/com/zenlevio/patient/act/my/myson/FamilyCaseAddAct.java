/*
 * Collects a new medical case for a family member and posts it to the server. The member id comes
 * from the "membersId" intent extra, initInfo copies the hospital, department and doctor fields on
 * every click, and the visit date comes from a date picker. Tapping the submit text sends these
 * values as JSON through the shared Volley request queue. When the reply's info code is "888", the
 * screen shows a toast, sets FamilyCaseAct.FAMILYCASEADDRESULT as its result and finishes, so the
 * caller can react.
 */
package com.zenlevio.patient.act.my.myson;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zenlevio.patient.R;
import com.zenlevio.patient.act.my.FamilyCaseAct;
import com.zenlevio.patient.act.main.mainson.HospitalListAct;
import com.zenlevio.patient.common.BaseAct;
import com.zenlevio.patient.entity.JDataEntity;
import com.zenlevio.patient.entity.JEntity;
import com.zenlevio.patient.ui.date_time.DateTimePickerDialog;
import com.zenlevio.patient.utils.Lg;
import com.zenlevio.patient.utils.Submit;
import com.zenlevio.patient.utils.TextUtil;
import com.zenlevio.patient.utils.http.JsonObjectPostRequest;
import com.zenlevio.patient.utils.http.RequestManager;
import com.zenlevio.patient.utils.sys.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/**
 * 新建病例
 */
public class FamilyCaseAddAct extends BaseAct implements View.OnClickListener {
    /**
     * These views are filled by ViewUtils.inject in initView and stay null until that call, so
     * initData and the click handlers depend on initView having run first.
     */
    @ViewInject(R.id.title_liv)
    ImageView title_liv;
    @ViewInject(R.id.title_rtext)
    TextView title_rtext;
    @ViewInject(R.id.title)
    TextView title;
    @ViewInject(R.id.tv_visitingtime)
    TextView tv_visitingtime;
    @ViewInject(R.id.et_hospital)
    EditText et_hospital;
    @ViewInject(R.id.et_depar)
    EditText et_depar;
    @ViewInject(R.id.et_doctor)
    EditText et_doctor;
    @ViewInject(R.id.rl_visitingtime)
    RelativeLayout rl_visitingtime;

    /**
     * Form values sent on submit; visitingtime stays null until a date is picked in the date
     * picker, while the other three are refreshed by initInfo on each click.
     */
    private String hospital;
    private String visitingtime;
    private String depar;
    private String doctor;
    /**
     * Taken from the launching intent; submission is skipped while TextUtil.isNull reports it as
     * empty.
     */
    private String membersId;
    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.act_my_myson_familycaseadd);
        // Must follow setContentView so the annotated ids resolve against the inflated layout.
        ViewUtils.inject(this);

        //自定义进场动画
        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);

        membersId = this.getIntent().getStringExtra("membersId");
    }

    @Override
    public void initData() {
        title.setText("添加病例");

        title_liv.setVisibility(View.VISIBLE);
        title_rtext.setText("提交");

        title_rtext.setOnClickListener(this);
        title_liv.setOnClickListener(this);
        rl_visitingtime.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {

        // Copies the typed text before any branch, so a submit sends what is on screen at the
        // moment of the tap.
        initInfo();

        switch (v.getId()){
            case R.id.rl_hospital:
                Intent intent_hospital = new Intent(this, HospitalListAct.class);
                startActivity(intent_hospital);
                break;
            case R.id.rl_visitingtime:

                Calendar cal = Calendar.getInstance();
                // The picker opens on today's year, month and day taken from Calendar.
                DatePickerDialog dpd = new DatePickerDialog(mAct, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // The month from the picker is zero-based, hence the +1; parts are not
                        // zero-padded, so monthOfYear 2 and dayOfMonth 5 become "year-3-5".
                        visitingtime = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                        tv_visitingtime.setText(visitingtime);
                    }
                }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

                dpd.show();
                break;
            case R.id.title_liv:
                finish();
                break;
            case R.id.title_rtext:
                // With no member id the tap does nothing and no request is built.
                if(!TextUtil.isNull(membersId)) {
                    httpCommitNewCase(membersId);
                }
                break;
        }
    }

    private List<JDataEntity> jData;

    /**
     * 提交新病例
     * @param membersId
     */
    private void httpCommitNewCase(String membersId) {
        String url = "https://203.0.113.10/DOnline/mobile/patient/family/history/add";
        JSONObject d_params = new JSONObject();

        try {
            Lg.d(className + "FamilyCaseAddAct++", "" + membersId);
            d_params.put("membersId", membersId);
            d_params.put("hospital", hospital);
            d_params.put("depar", depar);
            d_params.put("doctor", doctor);
            d_params.put("visitingTime", visitingtime);

            // Submit.postSubmit turns the parameters together with user into the request body
            // string.
            String content = Submit.postSubmit(user, d_params);
            Lg.d(className + "FamilyCaseAddAct_content++", "" + content);

            JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(url, content, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {

                    JEntity jEntity = mGsonUtils.jsonToObject(jsonObject.toString(), JEntity.class);
                    JEntity.JInfoEntity jInfo = jEntity.getJInfo();

                    String infoCode = jInfo.getInfoCode();

                    // Only "888" is handled; any other code leaves the screen open with no
                    // message.
                    switch (infoCode) {
                        case "888":
                            Lg.d(className + "FamilyCaseAddAct++", "jsonObject++" + jsonObject);

                            ToastUtils.showToast(mAct, "添加病例成功");

                            Intent param = new Intent();
                            // An empty intent is returned; the result code alone tells
                            // FamilyCaseAct that a case was added.
                            setResult(FamilyCaseAct.FAMILYCASEADDRESULT, param);
                            finish();

                            break;
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    ToastUtils.showToast(mAct, "服务器连接异常");
                }
            });
            // Each attempt times out after 20000 ms, retries use the default count, and the
            // multiplier of 1.0 keeps the timeout from growing between attempts.
            jsonObjectPostRequest.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
            RequestManager.getRequestQueue().add(jsonObjectPostRequest);

        } catch (Exception e) {
            // A failure while building the JSON or the request is only printed, and nothing is
            // sent.
            e.printStackTrace();
        }


    }

    /**
     * Trims the text of each field, so input made only of spaces is stored as an empty string.
     */
    private void initInfo() {
        hospital = et_hospital.getText().toString().trim();
        depar = et_depar.getText().toString().trim();
        doctor = et_doctor.getText().toString().trim();
    }

    /**
     * Alternative picker that writes the formatted date only to tv_visitingtime; the visitingtime
     * field is left unchanged.
     */
    public void showDialog() {
        DateTimePickerDialog dateTimePickerDialog = new DateTimePickerDialog(this,
                System.currentTimeMillis());
        dateTimePickerDialog
                .setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {
                    @Override
                    public void OnDateTimeSet(AlertDialog dialog, long date) {

                        tv_visitingtime.setText(getStringDate(date));

                        Lg.i(className + tv_visitingtime.getText().toString()
                        );
                    }
                });
        dateTimePickerDialog.show();
    }

    // 按照yyyy-MM-dd的格式将日期转为字符串
    public static String getStringDate(Long date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }

}
