/*
 * Collects a service reservation form and forwards it to a confirmation screen. The form holds a
 * type from a spinner, a hospital, department and combo chosen in child activities, a date from a
 * picker, and a memo and second phone number. Each child activity is started with
 * RESERVATIONREQUEST and reports back with its own result code, which onActivityResult maps onto
 * the id and name fields and their labels. On submit, onClick validates in a fixed order before
 * ShowDia opens a confirmation dialog whose OK button calls sendReservationInfo.
 */
package com.zenlevio.patient.act.main;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zenlevio.patient.R;
import com.zenlevio.patient.act.main.mainson.DeparListAct;
import com.zenlevio.patient.act.main.mainson.HospitalListAct;
import com.zenlevio.patient.act.main.mainson.ReservationConfirmAct;
import com.zenlevio.patient.act.my.MyComboAct;
import com.zenlevio.patient.common.BaseAct;
import com.zenlevio.patient.photo.util.Bimp;
import com.zenlevio.patient.utils.Lg;
import com.zenlevio.patient.utils.TextUtil;
import com.zenlevio.patient.utils.sys.ToastUtils;

import java.util.Calendar;

/**
 * The activity is its own click listener, so a single onClick switch on the view id serves the
 * title buttons and every selection row registered in initData.
 */
public class ServiceReservationAct extends BaseAct implements View.OnClickListener {
    @ViewInject(R.id.title_liv)
    ImageView title_liv;

    @ViewInject(R.id.title)
    TextView title;

    @ViewInject(R.id.title_rtext)
    TextView title_rtext;
    @ViewInject(R.id.tv_name)
    TextView tv_name;
    @ViewInject(R.id.tv_age)
    TextView tv_age;
    @ViewInject(R.id.tv_idcard)
    TextView tv_idcard;
    @ViewInject(R.id.tv_phonenum)
    TextView tv_phonenum;
    @ViewInject(R.id.tv_sex)
    TextView tv_sex;
    @ViewInject(R.id.rl_hospital)
    RelativeLayout rl_hospital;
    @ViewInject(R.id.tv_hospital)
    TextView tv_hospital;
    @ViewInject(R.id.rl_departments)
    RelativeLayout rl_departments;
    @ViewInject(R.id.tv_departments)
    TextView tv_departments;
    @ViewInject(R.id.rl_combo)
    RelativeLayout rl_combo;
    @ViewInject(R.id.tv_combo)
    TextView tv_combo;
    @ViewInject(R.id.rl_coupon)
    RelativeLayout rl_coupon;
    @ViewInject(R.id.tv_coupon)
    TextView tv_coupon;
    @ViewInject(R.id.rl_servationtime)
    RelativeLayout rl_servationtime;
    @ViewInject(R.id.tv_servationtime)
    TextView tv_servationtime;
    @ViewInject(R.id.et_memo)
    EditText et_memo;
    @ViewInject(R.id.sp_servicetype)
    Spinner sp_servicetype;
    @ViewInject(R.id.et_phonenumsecond)
    EditText et_phonenumsecond;
    /**
     * Form state: ids and names are filled from child activity results, while memo, phonenumsecond
     * and servationtime are snapshots that initInfo copies from the views on every click.
     */
    private String hospitalName;
    private String hospitalId;
    private String deparId;
    private String deparName;
    private String comboId;
    private String comboName;
    private String couponId;
    private String couponsPar;
    private String memo;
    private String phonenumsecond;
    private String servationtime;
    /**
     * Index into serviceType; it stays 0 until a non-placeholder entry is chosen, and 0 blocks
     * submission.
     */
    private int typePosition;

    /**
     * All child screens share this one request code, so onActivityResult tells them apart by
     * result code alone.
     */
    public static final int RESERVATIONREQUEST = 0x00;   //服务预约请求码
    public static final int ONHOSPITALRESULT = 0x28;     //选择医院点击跳转返回码
    public static final int ONDEPARRESULT = 0x0C;        //选择科室列表点击跳转返回码
    public static final int ONCOMBORESULT = 0x02;        //选择套餐列表点击跳转返回码
    public static final int ONCOUPONRESULT = 0x03;       //选择优惠券列表点击跳转返回码

    /**
     * Index 0 is a prompt, not a type; sendReservationInfo sends position minus one, so "普通挂号" at
     * index 1 goes out as "0".
     */
    public static String[] serviceType = new String[]{"请选择类型", "普通挂号", "专家挂号",
            "住院预约次数", "体检次数", "检查次数", "健康讲座", "接送", "食宿天数",
            "旅游次数",};
    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.act_mian_servicereservation);

        // Resolves the @ViewInject fields against the layout just set, so it must follow
        // setContentView and come before any field is used.
        ViewUtils.inject(this);
        overridePendingTransition(R.anim.push_up_in,R.anim.push_up_out);
        //适配器
        ArrayAdapter<String> serviceTypeAdapter = new ArrayAdapter<String>(this, R.layout.simple_item_text_1, serviceType);
        //加载适配器
        sp_servicetype.setAdapter(serviceTypeAdapter);
        sp_servicetype.setOnItemSelectedListener(new SpinnerItemSelected());
        // Only a warning: the screen stays usable, and login is checked again when picking a combo
        // and on submit.
        if (!app.IsLogin) {
            ToastUtils.showToast(mAct,"当前还未登录");
        }
    }

    @Override
    public void initData() {
        title.setText("服务预约");
        title_liv.setVisibility(View.VISIBLE);
        title_liv.setOnClickListener(this);
        title_rtext.setVisibility(View.VISIBLE);
        title_rtext.setText("提交");
        title_rtext.setOnClickListener(this);
        rl_hospital.setOnClickListener(this);
        rl_departments.setOnClickListener(this);
        rl_combo.setOnClickListener(this);
        rl_servationtime.setOnClickListener(this);
        setPersonInfoText();
    }

    @Override
    public void onClick(View v) {
        // Snapshots the text inputs before any branch runs, so the submit branch validates the
        // date currently shown in tv_servationtime.
        initInfo();
        switch (v.getId()) {
            case R.id.rl_hospital:
                Intent intent;
                intent = new Intent(this, HospitalListAct.class);//获取医院列表
                // Each child intent carries "Act" set to "ServiceReservationAct" to identify its
                // caller.
                intent.putExtra("Act", "ServiceReservationAct");
                startActivityForResult(intent, RESERVATIONREQUEST);
                break;
            case R.id.rl_departments:
                // hospitalId is set only by a hospital result, so the department list opens only
                // after a hospital is chosen, and it receives that hospital's id and name.
                if(!TextUtil.isNull(hospitalId)){
                    Intent intentDepaList = new Intent(this, DeparListAct.class);//获取科室列表
                    intentDepaList.putExtra("Act", "ServiceReservationAct");
                    intentDepaList.putExtra("hospitalId",hospitalId);
                    intentDepaList.putExtra("hospitalName",hospitalName);
                    startActivityForResult(intentDepaList, RESERVATIONREQUEST);
                }else {
                    ToastUtils.showToast(this,"请先选择医院");
                }
                break;
            case R.id.rl_servationtime:
                Calendar calendar = Calendar.getInstance();
                DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        // DatePicker months are zero-based, hence the +1; monthOfYear 2 with
                        // dayOfMonth 5 gives text ending in "-3-5", with no zero padding.
                        tv_servationtime.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
                break;
            case R.id.rl_combo:
                if (app.IsLogin) {
                    Intent intentMyCombo = new Intent(this, MyComboAct.class);//获取我的套餐
                    intentMyCombo.putExtra("Act", "ServiceReservationAct");
                    // Passes the current typePosition, which is still 0 if no type has been picked
                    // yet.
                    intentMyCombo.putExtra("typePosition", typePosition);
                    startActivityForResult(intentMyCombo, RESERVATIONREQUEST);
                } else {
                    ToastUtils.showToast(mAct,"当前还未登录");
                }
                break;
            case R.id.title_liv:
                finish();
                break;
            case R.id.title_rtext:
                //校验后弹出确认提交对话框
                if (!TextUtil.isNull("" + typePosition)) {

                    // 0 is the placeholder index, so no real type has been selected.
                    if (typePosition == 0) {
                        ToastUtils.showToast(this, "请选择预约类型");
                    } else {
                        // The checks run in form order and stop at the first gap, so each tap
                        // shows one toast; with a type and hospital set but no department, the
                        // user sees "请选择科室".
                        if (!TextUtil.isNull(hospitalId)&&!TextUtil.isNull(hospitalName)) {
                            if (!TextUtil.isNull(deparId)&&!TextUtil.isNull(deparName)) {
                                if (!TextUtil.isNull(comboId)&&!TextUtil.isNull(comboName)) {
                                    if (!TextUtil.isNull(servationtime)) {
                                        // Login is checked only after all fields pass, so a
                                        // logged-out user who filled the form sees "请先登录" rather
                                        // than a field prompt.
                                        if (app.IsLogin) {
                                            ShowDia("确认提交吗？");
                                        } else {
                                            ToastUtils.showToast(mAct,"请先登录");
                                        }
                                    } else {
                                        ToastUtils.showToast(this, "请选择预约时间");
                                    }
                                } else {
                                    ToastUtils.showToast(this, "请选择套餐");
                                }
                            } else {
                                ToastUtils.showToast(this, "请选择科室");
                            }
                        } else {
                            ToastUtils.showToast(this, "请选择医院");
                        }
                    }

                } else {
                    ToastUtils.showToast(this, "请选择预约类型");
                }
                break;
        }
    }

    /**
     * Shows a two-button confirmation; OK continues to sendReservationInfo and Cancel only closes
     * the dialog.
     */
    public void ShowDia(String titlemsg) {//双按钮对话框
        final AlertDialog dlg = new AlertDialog.Builder(mAct).create();
        // show() comes before setContentView on the window, because AlertDialog installs its own
        // layout when first shown and would replace content set earlier.
        dlg.show();
        Window window = dlg.getWindow();
        // Touching outside does not close the dialog, so it ends only through one of the two
        // buttons.
        dlg.setCanceledOnTouchOutside(false);
        window.setWindowAnimations(R.style.dialogWindowAnim); // 添加动画
        // Clearing FLAG_ALT_FOCUSABLE_IM lets inputs in the custom layout bring up the soft
        // keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // 设置窗口的内容页面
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
                // Passes the dialog along so sendReservationInfo can dismiss it before leaving the
                // screen.
                sendReservationInfo(dlg);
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
        // Empties the static Bimp.tempSelectBitmap collection when this screen is destroyed, so
        // its contents do not outlive it.
        if (Bimp.tempSelectBitmap.size() > 0)
        Bimp.tempSelectBitmap.clear();
    }

    private void initInfo() {
        // Values are trimmed, so an input holding only spaces is stored as an empty string.
        phonenumsecond = et_phonenumsecond.getText().toString().trim();
        servationtime = tv_servationtime.getText().toString().trim();
        memo = et_memo.getText().toString().trim();
    }
    private class SpinnerItemSelected implements AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent,
                                   View view, int position, long id) {
            switch (parent.getId()) {
                case R.id.sp_servicetype:
                    //当用户点击一个列表项时,将他给记录下来,并且赋值到对象中
                    if (position != 0) {
                        typePosition = position;
                    }
            }
        }

        public void onNothingSelected(AdapterView<?> parent) {

        }
    }
    /**
     * Fills the read-only personal details from stored preferences and shows "无" wherever a value
     * is empty.
     */
    private void setPersonInfoText() {
        if (!TextUtil.isNull(preferences.getName())) {
            tv_name.setText(preferences.getName());
        } else {
            tv_name.setText("无");
        }
        if (!TextUtil.isNull(preferences.getAge())) {
            tv_age.setText(preferences.getAge());
        } else {
            tv_age.setText("无");
        }
        if (!TextUtil.isNull(preferences.getCardId())) {
            tv_idcard.setText(preferences.getCardId());
        } else {
            tv_idcard.setText("无");
        }
        if (!TextUtil.isNull(preferences.getMobile())) {
            tv_phonenum.setText(preferences.getMobile());
        } else {
            tv_phonenum.setText("无");
        }
        // The sex value is turned into a string before the checks; "0" shows 女 and any other
        // non-empty value shows 男.
        if (!TextUtil.isNull("" + preferences.getSex())) {
            if (("" + preferences.getSex()).equals("0")) {
                tv_sex.setText("女");
            } else {
                tv_sex.setText("男");
            }
        } else {
            tv_sex.setText("无");
        }
    }


    /**
     * Hospital and department labels change only when both the id and the name came back
     * non-empty, and a new hospital clears the department chosen for the one before; the combo
     * label is always set.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for RESERVATIONREQUEST are handled here; other request codes are left to
        // the superclass.
        if (requestCode == RESERVATIONREQUEST) {
            switch (resultCode) {
                // Both values are written to the fields before the check, so an empty reply can
                // clear a stored id while the label still shows the earlier name.
                case ONHOSPITALRESULT:
                    hospitalName = data.getStringExtra("hospitalName");
                    hospitalId = data.getStringExtra("hospitalId");
                    if (!TextUtil.isNull(hospitalId) && !TextUtil.isNull(hospitalName)) {
                        Lg.d(className + "ServiceReservationAct_initData", "医院名称为：" + hospitalName);
                        tv_hospital.setText(hospitalName);
                        // Clearing deparId makes submit fail the department check until a
                        // department of the new hospital is picked; deparName keeps its old text,
                        // but the check needs both.
                        deparId = null;//科室属于之前的医院
                        tv_departments.setText("");
                    }
                    break;
                case ONDEPARRESULT:
                    deparId = data.getStringExtra("deparId");
                    deparName = data.getStringExtra("deparName");
                    if (!TextUtil.isNull(deparId) && !TextUtil.isNull(deparName)) {
                        Lg.d(className + "ServiceReservationAct_initData", "科室名称为：" + deparName);
                        tv_departments.setText(deparName);
                    }
                    break;
                case ONCOMBORESULT:
                    // Unlike the other cases, the label is updated without an emptiness check, and
                    // submit still requires both comboId and comboName.
                    comboId = data.getStringExtra("comboId");
                    comboName = data.getStringExtra("comboName");
                    tv_combo.setText(comboName);
                    break;
            }
        }
    }

    /**
     * Copies every form field into extras for ReservationConfirmAct, then finishes so that going
     * back from confirmation skips this form.
     */
    private void sendReservationInfo(AlertDialog dlg) {
        Intent intent = new Intent(this, ReservationConfirmAct.class);
        intent.putExtra("hospitalId", hospitalId);
        intent.putExtra("hospitalName", hospitalName);
        intent.putExtra("deparId", deparId);
        intent.putExtra("deparName", deparName);
        intent.putExtra("comboName", comboName);
        intent.putExtra("comboId", comboId);
        intent.putExtra("couponsPar", couponsPar);
        intent.putExtra("memo", memo);
        intent.putExtra("servationtime", servationtime);
        // Sent as a zero-based string, so typePosition 3 ("住院预约次数") is sent as "2".
        intent.putExtra("typePosition", "" + (typePosition-1));
        intent.putExtra("phonenumsecond", phonenumsecond);
        intent.putExtra("Act", "ServiceReservationAct");
        // The dialog is optional; a null argument skips the dismiss and still starts the
        // confirmation.
        if (dlg != null) {
            dlg.dismiss();
        }
        startActivity(intent);
        // finish() follows startActivity, so this form is closed once the confirmation screen has
        // been launched.
        finish();
    }

}
