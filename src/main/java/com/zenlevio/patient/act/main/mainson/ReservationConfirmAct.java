/*
 * Shows a confirmation of a service reservation built from intent extras and the user's stored
 * profile. Once the user is logged in, has ticked the notice box and has confirmed in a dialog, it
 * submits the reservation as an order. initView reads the extras and fills the views only when the
 * "Act" extra equals "ServiceReservationAct". Otherwise the fields stay null and the views keep
 * their layout defaults. httpCommitReservation posts the fields, and isCommitting stops the
 * dialog's OK button from queuing a second post until a response or an error arrives. On success
 * the screen opens the reservation order list and finishes.
 */
package com.zenlevio.patient.act.main.mainson;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zenlevio.patient.R;
import com.zenlevio.patient.act.my.RegisterAct;
import com.zenlevio.patient.act.order.ReservationOrderListAct;
import com.zenlevio.patient.adapter.ProOrderDetailsGrideAdp;
import com.zenlevio.patient.common.BaseAct;
import com.zenlevio.patient.entity.JDataEntity;
import com.zenlevio.patient.entity.JEntity;
import com.zenlevio.patient.utils.Lg;
import com.zenlevio.patient.utils.Submit;
import com.zenlevio.patient.utils.TextUtil;
import com.zenlevio.patient.utils.http.JsonObjectPostRequest;
import com.zenlevio.patient.utils.http.RequestManager;
import com.zenlevio.patient.utils.sys.ToastUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * 服务预约订单确认界面
 */
public class ReservationConfirmAct extends BaseAct implements View.OnClickListener {
    @ViewInject(R.id.title_liv)
    ImageView title_liv;
    @ViewInject(R.id.title)
    TextView title;
    @ViewInject(R.id.title_rtext)
    TextView title_rtext;
    @ViewInject(R.id.tv_name)
    TextView tv_name;
    @ViewInject(R.id.tv_sex)
    TextView tv_sex;
    @ViewInject(R.id.tv_age)
    TextView tv_age;
    @ViewInject(R.id.tv_idcard)
    TextView tv_idcard;
    @ViewInject(R.id.tv_phonenum)
    TextView tv_phonenum;
    @ViewInject(R.id.tv_hospitalName)
    TextView tv_hospitalName;
    @ViewInject(R.id.tv_deparname)
    TextView tv_deparname;
    @ViewInject(R.id.tv_servicetype)
    TextView tv_servicetype;
    @ViewInject(R.id.tv_phonenumsecond)
    TextView tv_phonenumsecond;
    @ViewInject(R.id.tv_combo)
    TextView tv_combo;
    @ViewInject(R.id.tv_comboexplain)
    TextView tv_comboexplain;
    @ViewInject(R.id.tv_servationtime)
    TextView tv_servationtime;
    @ViewInject(R.id.tv_memo)
    TextView tv_memo;
    @ViewInject(R.id.cb_notice)
    CheckBox cb_notice;
    @ViewInject(R.id.tv_notice)
    TextView tv_notice;
    @ViewInject(R.id.bt_commit)
    Button bt_commit;
    @ViewInject(R.id.bt_cancel)
    Button bt_cancel;


    @ViewInject(R.id.tv_coupon)
    TextView tv_coupon;

    private List<JDataEntity> jData;

    //下面接收信息
    private String hospitalId;
    private String hospitalName;
    private String deparId;
    private String deparName;
    private String phonenumsecond;
    /**
     * Holds a numeric string that is sent unchanged as reservationType and is also used, shifted
     * by one, as an index into serviceType for display.
     */
    private  String typePosition;
    private String servationtime;
    private String memo;
    private String comboId;
    private String comboName;
    private String act;
    private String couponId;
    private String couponsPar;
    ///用户保存的图片
    private List<JDataEntity.Images> projectAttachmentList;



    private ProOrderDetailsGrideAdp proOrderDetailsGrideAdp;

    //下面获取服务预约类型
    public String[] serviceType = new String[]{"请选择类型","普通挂号","专家挂号","住院预约次数","体检次数","检查次数","健康讲座","接送","食宿天数","旅游次数"};


    //是否勾选用户须知，默认没有勾选
    private boolean isChecked = false;
    //订单已提交, 等待服务器回复
    private boolean isCommitting = false;



    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.act_mian_mainson_reservationconfirm);
        ViewUtils.inject(this);
        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);


            //获取跳转来源
            act = getIntent().getStringExtra("Act");
            // The isNull check comes first so equals is never called on null. getConfirmInfo must
            // run before setConfirmInfo because the latter reads the fields it fills.
            if (!TextUtil.isNull(act) && act.equals("ServiceReservationAct")) {
            //获取确认信息
            getConfirmInfo();

            //设置个人信息
            setPersonInfoText();
            //设置确认信息
            setConfirmInfo();

        }




    }

    @Override
    public void initData() {
        title.setText("服务预约订单确认");
        // The right-hand title text works as the submit button, wired through onClick.
        title_rtext.setText("生成订单");
        title_liv.setVisibility(View.VISIBLE);
        title_rtext.setVisibility(View.VISIBLE);
        title_liv.setOnClickListener(this);
        title_rtext.setOnClickListener(this);
        // A click listener is used rather than a checked-change listener, so the flag is kept by
        // hand in onClick.
        cb_notice.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cb_notice://点击勾选用户须知
                // Each click flips the flag. It starts false, like an unchecked box, so the two
                // stay in step only because they start in agreement.
                if (isChecked == false) {
                    isChecked = true;
                } else {
                    isChecked = false;
                }
                break;
            case R.id.title_liv://后退
                finish();
                break;
            case R.id.title_rtext://生成订单
                // Login is checked before the notice flag, and both must pass before the
                // confirmation dialog opens.
                if (app.IsLogin) {
                     if (isChecked) {
                ShowDia("确认生成订单吗？");
            } else {
                ToastUtils.showToast(mAct, "请先阅读须知");
            }
                } else {
                    ToastUtils.showToast(mAct, "请先登录");
                }

                break;


        }
    }

    //用dialog显示标题
    public void ShowDia(String titlemsg) {
        final AlertDialog dlg = new AlertDialog.Builder(mAct).create();
        // show is called before the window content is set because AlertDialog installs its own
        // layout on first show, which would overwrite a custom view set earlier.
        dlg.show();
        Window window = dlg.getWindow();
        dlg.setCanceledOnTouchOutside(false);
        // 设置窗口动画
        window.setWindowAnimations(R.style.dialogWindowAnim);
        // Clearing this flag lets views inside the custom layout bring up the soft keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // 设置窗口的内容页面,ch_alert_dialog.xml文件中定义view内容
        window.setContentView(R.layout.ch_alert_dialog);
        final Button ok = (Button) window.findViewById(R.id.btn_sure);
        final Button cancel = (Button) window.findViewById(R.id.btn_cancel);
        cancel.setVisibility(View.VISIBLE);
        TextView content = (TextView) window.findViewById(R.id.alert_message);
        content.setGravity(Gravity.LEFT);
        TextView title = (TextView) window.findViewById(R.id.title);
        // Only the title carries the passed message; the message view is aligned but given no
        // text.
        title.setText(titlemsg);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //提交预约信息获取网络请求
                if (!isCommitting) {
                    // The dialog stays open while the request runs and is dismissed by the
                    // listeners, so this guard is what keeps repeated taps from posting the order
                    // twice.
                    httpCommitReservation(dlg);
                }

            }
        });
        // 如果点取消的话就直接dlg.dismiss();
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling only closes the dialog and leaves isCommitting and the form
                // untouched.
                dlg.dismiss();
            }
        });
    }


    //网络请求，这里只请求提交预约信息
    private void httpCommitReservation(final AlertDialog dlg) {
        String url = "https://203.0.113.10/DOnline/mobile/patient/reservation/order/edit";
        JSONObject d_params = new JSONObject();
        try {
            //填写预约信息
            d_params.put("hospitalId", hospitalId);

            d_params.put("departId", deparId);

            d_params.put("reservationType", typePosition);//预约类型

            // Sex, mobile and address come from user, not from the preferences values shown on
            // screen.
            d_params.put("sex", user.getSex());//性别

            d_params.put("mobile", user.getMobile());//手机号

            d_params.put("address", user.getAddress());//用户住址，

            d_params.put("reservationDate", servationtime);

            d_params.put("memo", memo);

            //服务套餐
            d_params.put("comboId", comboId);

            // postSubmit takes the user together with the parameters, unlike the public variant
            // used for the hospital list.
            String content = Submit.postSubmit(user, d_params);

            JsonObjectPostRequest request = new JsonObjectPostRequest(
                    url, content,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            // Reset before the code is inspected, so any outcome lets the user
                            // submit again.
                            isCommitting = false;

                            JEntity jEntity = mGsonUtils.jsonToObject(jsonObject.toString(), JEntity.class);
                            String infoCode = jEntity.getJInfo().getInfoCode();
                            Lg.d(className + "ServiceReservationAct_httpCommitReservation", "infoCode" + infoCode);
                            // Codes 300, 301 and 303 are only logged, and codes not listed here
                            // fall through silently. In each of these cases the user sees only the
                            // dialog closing.
                            switch (infoCode) {
                                case "888":
                                    //预约成功
                                    ToastUtils.showToast(mAct, "订单提交成功！");
                                    //跳转到预约订单列表
                                    Intent intent = new Intent(mAct, ReservationOrderListAct.class);
                                    startActivity(intent);
                                    // Finishing after starting the list means back does not return
                                    // to this confirmation.
                                    finish();
                                    break;
                                case "300":
                                    //患者主键空
                                    Lg.d("ServiceReservationAct_httpCommitReservation", "患者主键空");
                                    break;
                                case "301":
                                    //预约服务类型空
                                    Lg.d("ServiceReservationAct_httpCommitReservation", "预约服务类型 空");
                                    break;
                                case "303":
                                    //套餐ID空
                                    Lg.d("ServiceReservationAct_httpCommitReservation", "套餐主键空");
                                    break;
                                case "100":
                                    ToastUtils.showToast(mAct, "请先注册账号！");
                                    //跳转到注册页面
                                    Intent intentRegister = new Intent(mAct, RegisterAct.class);
                                    startActivity(intentRegister);
                                    // The registration screen opens on top, and this screen stays
                                    // in the back stack.
                                    break;

                            }
                            // Runs after every case, including success, so the dialog never
                            // outlives the response.
                            if (dlg != null) {
                                dlg.dismiss();
                            }
                        }
                    },

                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            isCommitting = false;
                            if (dlg != null) {
                                dlg.dismiss();
                            }
                            ToastUtils.showToast(mAct, "服务器连接异常");
                        }
                    });
            // Allows one retry, and with a multiplier of 1.0 Volley grows the timeout by itself:
            // 20 000 ms for the first try, then 20 000 + 20 000 × 1.0 = 40 000 ms for the retry.
            request.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1.0f));
            // Set only just before queuing, so an exception while building the body leaves the
            // flag false and OK can be tried again.
            isCommitting = true;
            RequestManager.getRequestQueue().add(request);
        } catch (Exception e) {
            // A failure while building stops before queuing, and the dialog stays open.
            e.printStackTrace();
        }
    }







    //设置确认信息
    private void setConfirmInfo() {
        //设置文字
        Lg.d("ReservationConfirmAct_setConfirmInfo","typePosition"+typePosition);
        if (!TextUtil.isNull(hospitalName)) {
            tv_hospitalName.setText(hospitalName);
        }
        if (!TextUtil.isNull(deparName)) {
            tv_deparname.setText(deparName);
        }


        if (!TextUtil.isNull(typePosition)) {
            // The string is parsed and shifted by one because index 0 is the placeholder entry, so
            // "0" shows serviceType[1]. With 10 entries, only 0 to 8 are in range, and a
            // non-numeric value throws NumberFormatException.
            tv_servicetype.setText(serviceType[Integer.parseInt(typePosition) + 1]);
        }
        if (!TextUtil.isNull(phonenumsecond)) {
            tv_phonenumsecond.setText(phonenumsecond);
        } else {
            // Missing optional values show a placeholder instead of an empty view; memo below
            // follows the same pattern.
            tv_phonenumsecond.setText("无");
        }
        //显示套餐名称及消费说明
        tv_combo.setText(comboName);
        // Built as a fixed 8-character prefix, then the combo name, then a suffix; a null
        // comboName appears as the text "null".
        String msgall = "您这次将消费套餐" + comboName + "1次";
        // For a 3-character name, the name covers characters 8 to 11 of the message and is
        // coloured red, and the rest is black.
        SpannableStringBuilder newComboName = setComboexplain(msgall, comboName);
        tv_comboexplain.setText(newComboName);
        tv_servationtime.setText(servationtime);
        if (!TextUtil.isNull(memo)) {
            tv_memo.setText(memo);
        } else {
            tv_memo.setText("无");
        }

    }

    //设置套餐解释 颜色
    private SpannableStringBuilder setComboexplain(String msgall, String msgpart) {
        //申明一个可操作字符串的对象
        SpannableStringBuilder builder = new SpannableStringBuilder(msgall);
        ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
        ForegroundColorSpan blackSpan = new ForegroundColorSpan(Color.BLACK);

        //给字符串设置前景色，套餐名称标红
        builder.setSpan(blackSpan, 0, 8, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        // The offset 8 is hard-coded to match the prefix length built in setConfirmInfo, so
        // changing that prefix means changing these offsets. msgpart must be non-null because its
        // length is read.
        builder.setSpan(redSpan, 8, 8 + msgpart.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        builder.setSpan(blackSpan, 8 + msgpart.length(), msgall.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        return builder;

    }


    //接收信息
    private void getConfirmInfo() {
        //获取跳转过来的intent实体
        hospitalId = getIntent().getStringExtra("hospitalId");
        // Each key must match what the calling screen put; any missing extra leaves its field
        // null.
        hospitalName = getIntent().getStringExtra("hospitalName");
        deparId = getIntent().getStringExtra("deparId");
        deparName = getIntent().getStringExtra("deparName");
        comboName = getIntent().getStringExtra("comboName");
        comboId = getIntent().getStringExtra("comboId");

        memo = getIntent().getStringExtra("memo");

        servationtime = getIntent().getStringExtra("servationtime");

        // getStringExtra returns null if the caller stored this value as a number rather than a
        // String.
        typePosition = getIntent().getStringExtra("typePosition");
        Lg.d("ReservationConfirmAct_getConfirmInfo","typePosition"+typePosition);


        phonenumsecond = getIntent().getStringExtra("phonenumsecond");
    }
    //设置用户个人信息

    private void setPersonInfoText() {
//name，sex，age，idcard，phonenum
        if (!TextUtil.isNull(preferences.getName())) {
            // Each profile field falls back to a placeholder when TextUtil.isNull reports it
            // empty.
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
//性别：0为女，其他为男
        if (!TextUtil.isNull("" + preferences.getSex())) {
            // The concatenation turns whatever getSex returns into a string; only exactly "0"
            // shows female, and any other value shows male.
            if (("" + preferences.getSex()).equals("0")) {
                tv_sex.setText("女");
            } else {
                tv_sex.setText("男");
            }

        } else {
            tv_sex.setText("无");
        }

    }


}
