/*
 * Shows one doctor, passed in by the launching screen, for telephone consultation: the profile
 * views, a monthly schedule grid, a follow toggle and a chat entry. initView reads the intent
 * extras, captures today's date, loads the chat contact list and requests the current month's
 * schedule. setDoctorDetails, called from initData, fills the profile and reads that contact list
 * to label the chat button. The follow icon mirrors the checked flag: following posts at once,
 * while unfollowing first shows a bottom popup whose confirm button posts the change. Requests go
 * through the shared Volley queue and change views only for the reply codes handled in their
 * listeners. Most taps check the app's login flag first and only show a toast when logged out.
 */
package com.zenlevio.patient.act.main.mainson;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.Time;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zenlevio.patient.R;
import com.zenlevio.patient.adapter.TelephoneDoctorWorkAdapter;
import com.zenlevio.patient.chat.applib.controller.HXSDKHelper;
import com.zenlevio.patient.chat.chatui.ChatHXSDKHelper;
import com.zenlevio.patient.chat.chatui.act.AddContactAct;
import com.zenlevio.patient.chat.chatui.act.ChatActivity;
import com.zenlevio.patient.chat.chatui.domain.User;
import com.zenlevio.patient.common.BaseAct;
import com.zenlevio.patient.entity.JDataEntity;
import com.zenlevio.patient.entity.JEntity;
import com.zenlevio.patient.utils.Lg;
import com.zenlevio.patient.utils.Submit;
import com.zenlevio.patient.utils.TextUtil;
import com.zenlevio.patient.utils.ab.AbDateUtil;
import com.zenlevio.patient.utils.http.JsonObjectPostRequest;
import com.zenlevio.patient.utils.http.RequestManager;
import com.zenlevio.patient.utils.sys.ToastUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 类名: TelephoneDoctorDetailsAct
 * 功能:电话咨询-医生详情
 */
public class TelephoneDoctorDetailsAct extends BaseAct implements View.OnClickListener {

    /**
     * Panel inside the unfollow popup that gets the slide-in animation when the popup is shown.
     */
    private LinearLayout ll_popup;
    /**
     * Root of the popup view; tapping it outside the panel dismisses the popup.
     */
    private RelativeLayout parent;
    /**
     * Unfollow confirmation window, built once in initPopupWindow and shown from
     * AttentionChangeListener.
     */
    private PopupWindow popupWindow;
    @ViewInject(R.id.gv_doctor)
    GridView gv_doctor;
    @ViewInject(R.id.bt_current)
    Button bt_current;
    @ViewInject(R.id.bt_next)
    Button bt_next;
    @ViewInject(R.id.ll_doctordetails)
    LinearLayout ll_doctordetails;
    @ViewInject(R.id.iv_attention)
    ImageView iv_attention;
    @ViewInject(R.id.ll_telephoneconsult)
    LinearLayout ll_telephoneconsult;
    @ViewInject(R.id.ll_online)
    LinearLayout ll_online;
    @ViewInject(R.id.tv_gochat)
    TextView tv_gochat;

    /**
     * Whether the doctor is followed. It is set in setDoctorDetails from the launching screen or
     * the entity, and updated after a successful follow request. It decides whether tapping the
     * icon follows directly or asks to confirm an unfollow.
     */
    private boolean checked;
    /**
     * 上一个界面的名称
     */
    private String act;
    /**
     * 从上一个界面传递过来的医生信息的实体类数据
     */
    private JDataEntity telephonecounselingJdata;
    /**
     * 排班请求返回的数据集合
     */
    private List<JDataEntity> jData;

    /**
     * Filled from the doctor entity only inside httpAttentionChanged and sent there as focusId.
     */
    private String doctorId;
    /**
     * 当前的月
     */
    private int month;

    /**
     * Read once in initView to capture today's date.
     */
    private Time time;
    /**
     * 当前的日
     */
    private int day;
    /**
     * 当前的年
     */
    private int year;

    private int monthCurrent;
    /**
     * 当前月份的下一个月份
     */
    private int monthNext;
    /**
     * 预约记录适配器
     */
    private TelephoneDoctorWorkAdapter workOrderedAdapter;

    /**
     * Doctor's chat account, set in setDoctorDetails and matched as a substring against contact
     * usernames to choose between chat and adding a friend.
     */
    private String account;

    /**
     * Chat contacts without the reserved list entries, sorted by username; filled in initView
     * before setDoctorDetails reads it.
     */
    private List<User> contactList;

    private boolean hasNext = true;

    @ViewInject(R.id.tv_moreInfo)
    TextView tv_moreInfo;
    /**
     * Scratch count of blank cells added before or after the schedule while one response is
     * processed.
     */
    private int num;
    @ViewInject(R.id.title_liv)
    ImageView title_liv;
    @ViewInject(R.id.title)
    TextView title;
    @ViewInject(R.id.title_rtext)
    TextView title_rtext;


    @ViewInject(R.id.ll_doctorhead)
    LinearLayout ll_doctorhead;
    @ViewInject(R.id.iv_doctorhead)
    SimpleDraweeView iv_doctorhead;

    @ViewInject(R.id.tv_doctorname)
    TextView tv_doctorname;

    @ViewInject(R.id.tv_doctorlevel)
    TextView tv_doctorlevel;

    @ViewInject(R.id.tv_hospital)
    TextView tv_hospital;

    @ViewInject(R.id.tv_departments)
    TextView tv_departments;

    @ViewInject(R.id.tv_telephoneprice)
    TextView tv_telephoneprice;

    @ViewInject(R.id.tv_timeLong)
    TextView tv_timeLong;

    @ViewInject(R.id.tv_specialty)
    TextView tv_specialty;

    @ViewInject(R.id.rb_doctorevaluation)
    RatingBar rb_doctorevaluation;

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.act_mian_mainson_telephonedoctordetails);
        // Injection must come before initPopupWindow and the label setup below, which use the
        // annotated fields.
        ViewUtils.inject(this);
        initPopupWindow();
        // The doctor entity is required here: the log line below and the schedule request
        // dereference it.
        telephonecounselingJdata = (JDataEntity) getIntent().getSerializableExtra("telephonecounselingJdata");
        // Name of the calling screen; "MyAttentionAct" makes setDoctorDetails treat the doctor as
        // followed.
        act = getIntent().getStringExtra("Act");
        Lg.d(className + "doctorId+++", telephonecounselingJdata.getId() + "");
        time = new Time();
        time.setToNow();
        year = time.year;
        month = time.month;
        // Time.month runs 0 to 11, so this gives 1 to 12, the form used in the button labels and
        // the request.
        month++;
        day = time.monthDay;

        if (month == 13) {
            year += 1;
            bt_current.setText("1月");
        } else {
            bt_current.setText(month + "月");
        }
        Lg.d("TelephoneDoctorDetailsAct_year", year + "");
        Lg.d("TelephoneDoctorDetailsAct_month", month + "");
        // The next-month label wraps December to January: month 12 labels it 1月, matching the year
        // rollover in onClick.
        if (month == 12) {
            bt_next.setText("1月");
        } else {
            bt_next.setText((month + 1) + "月");
        }
        bt_current.setTextSize(10);
        bt_next.setTextSize(10);
        // The telephone button gets a solid colour, while the chat button below gets black at
        // alpha 60 of 255, leaving it mostly transparent.
        ll_telephoneconsult.setBackgroundResource(R.color.cambridgeblue);
        contactList = new ArrayList<User>();
        // Loaded here so that setDoctorDetails, run later from initData, can pick the chat label.
        getContactList();
        ll_online.setBackgroundResource(R.color.black);
        ll_online.getBackground().setAlpha(60);
        // Requests the current month on entry without the login check that the month buttons
        // apply.
        httpGetDoctorWorkOrder(year + "", month + "");
    }

    /**
     * Rebuilds contactList from the chat helper's contact map, dropping the four reserved list
     * keys so only real users remain, then sorts alphabetically by username.
     */
    private void getContactList() {
        contactList.clear();
        Map<String, User> users = ((ChatHXSDKHelper) HXSDKHelper.getInstance()).getContactList();
        Iterator<Map.Entry<String, User>> iterator = users.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, User> entry = iterator.next();
            if (!entry.getKey().equals("item_new_friends") && !entry.getKey().equals("item_groups")
                    && !entry.getKey().equals("item_chatroom") && !entry.getKey().equals("item_robots")) {
                contactList.add(entry.getValue());
            }
        }
        Collections.sort(contactList, new Comparator<User>() {

            @Override
            public int compare(User lhs, User rhs) {
                return lhs.getUsername().compareTo(rhs.getUsername());
            }
        });
    }

    @Override
    public void initData() {

        title.setText("医生详情");
        title_liv.setVisibility(View.VISIBLE);
        title_rtext.setVisibility(View.GONE);
        title_liv.setOnClickListener(this);

        bt_next.setOnClickListener(this);
        bt_current.setOnClickListener(this);
        tv_moreInfo.setOnClickListener(this);
        ll_telephoneconsult.setOnClickListener(this);
        ll_online.setOnClickListener(this);
        // The follow icon has its own listener because what a tap does depends on the checked
        // flag.
        iv_attention.setOnClickListener(new AttentionChangeListener());
        // Profile filling comes last so the labels and attention state are set after the click
        // wiring.
        setDoctorDetails();
    }

    @Override
    public void onClick(View v) {
        // Every action except the back arrow requires the login flag; when logged out, a tap only
        // shows a toast.
        switch (v.getId()) {
            case R.id.tv_moreInfo:
                if (app.IsLogin) {
                    Intent intentMoreInfo = new Intent(mAct, DoctorMoreInfoAct.class);
                    intentMoreInfo.putExtra("phoneOnlineJdata", telephonecounselingJdata);
                    intentMoreInfo.putExtra("Act", "TelephoneDoctorDetailsAct");
                    startActivity(intentMoreInfo);
                } else {
                    ToastUtils.showToast(mAct, "请先登录");
                }
                break;
            case R.id.bt_current://当前月的日历
                if (app.IsLogin) {
                    // Re-requests the current month; the response replaces the grid adapter.
                    httpGetDoctorWorkOrder(year + "", month + "");
                } else {
                    ToastUtils.showToast(mAct, "请先登录");
                }
                break;
            case R.id.bt_next://后一个月的日历
                if (app.IsLogin) {
                    // Next month with year rollover: month 12 gives 13, which becomes January of
                    // year + 1, while month 5 requests month 6 of the same year.
                    monthNext = month + 1;
                    if (monthNext == 13) {
                        monthNext = 1;
                        httpGetDoctorWorkOrder((year + 1) + "", monthNext + "");
                    } else {
                        monthNext = month + 1;
                        httpGetDoctorWorkOrder(year + "", monthNext + "");
                    }
                } else {
                    ToastUtils.showToast(mAct, "请先登录");
                }

                break;

            case R.id.ll_online:
                if (app.IsLogin) {
                    boolean isExist = false;
                    // Scans all contacts for a username containing the doctor's account. A match
                    // opens the chat, otherwise the add-friend screen receives the doctor entity.
                    if (contactList != null && contactList.size() > 0) {
                        Iterator<User> it = contactList.iterator();
                        while (it.hasNext()) {
                            User user = it.next();
                            if (user.getUsername().contains(account)) {
                                isExist = true;
                            }
                        }
                    }
                    if (isExist) {
                        Intent intent = new Intent(this, ChatActivity.class);
                        intent.putExtra("userId", account);
                        intent.putExtra("userName", tv_doctorname.getText().toString().trim());
                        intent.putExtra("getHeadImgUrl", telephonecounselingJdata.getHeadImgUrl());
                        // The chat screen gets both the doctor's avatar and the avatar stored in
                        // preferences.
                        intent.putExtra("GRHeadUil", preferences.getHeadImgUrl());
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(this, AddContactAct.class);
                        intent.putExtra("friend_item", telephonecounselingJdata);
                        startActivity(intent);
                    }
                } else {
                    ToastUtils.showToast(mAct, "请先登录");
                }
                break;
            case R.id.ll_telephoneconsult:
                if (app.IsLogin) {
                    Intent intent = new Intent(this, TelephoneDoctorOrderAct.class);
                    // The booking screen receives the same doctor entity shown here.
                    intent.putExtra("TelephoneJdata", telephonecounselingJdata);
                    startActivity(intent);
                } else {
                    ToastUtils.showToast(mAct, "请先登录");
                }
                break;
            case R.id.title_liv:
                finish();
                break;
            default:
                break;
        }

    }

    /**
     * Builds the confirmation popup once. It closes through the blank area, the cancel button, or
     * a successful unfollow reply in httpAttentionChanged.
     */
    private void initPopupWindow() {
        View popView = View.inflate(mAct, R.layout.attention_pop, null);
        TextView tv_sure = (TextView) popView.findViewById(R.id.tv_sure);
        TextView tv_cancel = (TextView) popView.findViewById(R.id.tv_cancel);
        ll_popup = (LinearLayout) popView.findViewById(R.id.ll_popup);
        parent = (RelativeLayout) popView.findViewById(R.id.rl_parent);

        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent background together with focusable and outside-touchable lets a tap
        // outside the window or the back key dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        // 点击空白处时，隐藏掉pop窗口
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Clears animation on the root; the slide-in itself runs on ll_popup.
                parent.clearAnimation();
            }
        });
        // 点击“确认”时，取消关注
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup stays open here; it closes only when the server confirms the unfollow
                // with code 888.
                httpAttentionChanged("0");
            }
        });
        // 点击“取消”时，隐藏掉pop窗口
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                parent.clearAnimation();
            }
        });
    }


    /**
     * 关注状态的监听的监听器
     */
    private class AttentionChangeListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Followed: slide the confirmation panel in and show it at the bottom of the details
            // layout. Not followed: send the follow request immediately.
            if (app.IsLogin) {
                if (checked == true) {
                    Lg.d("AttentionChangeListener", "checked == true");
                    ll_popup.startAnimation(AnimationUtils.loadAnimation(mAct, R.anim.activity_translate_in));
                    popupWindow.showAtLocation(ll_doctordetails, Gravity.BOTTOM, 0, 0);
                } else if (checked == false) {
                    //如果为未关注的状态则点击之后直接关注并且连接httpAttentionChanged请求
                    Lg.d("AttentionChangeListener", "checked == false");
                    httpAttentionChanged("1");
                }

            } else {
                ToastUtils.showToast(mAct, "请先登录");
            }

        }
    }

    /**
     * 点击关注或者取消关注后连接的http请求
     *
     * @param isFocus
     */
    private void httpAttentionChanged(final String isFocus) {
        String url = "https://203.0.113.1/DOnline/mobile/patient/focus/edit";

        JSONObject d_params = new JSONObject();
        try {
            // Refreshes doctorId from the entity; without an entity the previously stored value
            // would be sent.
            if (telephonecounselingJdata != null) {
                doctorId = telephonecounselingJdata.getId();
            }
            d_params.put("focusId", doctorId);
            d_params.put("focusType", "1");
            // isFocus is "1" to follow and "0" to unfollow; the reply handler uses it to pick
            // which state to apply.
            d_params.put("isFocus", isFocus);
            // The body is built from the current user and the parameters, unlike the schedule
            // request, which uses postSubmitPublic without a user.
            String content = Submit.postSubmit(user, d_params);
            JsonObjectPostRequest request = new JsonObjectPostRequest(url, content,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {

                            JEntity jEntity = mGsonUtils.jsonToObject(jsonObject.toString(), JEntity.class);
                            Lg.i("data--", jsonObject.toString());
                            String infoCode = jEntity.getJInfo().getInfoCode();
                            // Only codes 888, 205 and 108 have effects; other codes and network
                            // errors leave the flag and icon unchanged.
                            switch (infoCode) {
                                case "888":
                                    // On success the flag and icon follow the requested direction.
                                    // Following shows the custom toast, and unfollowing closes the
                                    // popup with a plain toast.
                                    if (isFocus.equals("1")) {
                                        checked = true;
                                        Lg.d("3TelephoneDoctorDetailsAct_httpAttentionChanged checked = true;", "checked" + checked);
                                        iv_attention.setImageResource(R.mipmap.btn_attention_pre);
                                        showToast();
                                    } else if (isFocus.equals("0")) {
                                        checked = false;
                                        Lg.d("3TelephoneDoctorDetailsAct_httpAttentionChanged checked = false;", "checked" + checked);
                                        iv_attention.setImageResource(R.mipmap.btn_attention_n);
                                        popupWindow.dismiss();
                                        parent.clearAnimation();
                                        ToastUtils.showToast(mAct, "取消关注成功！");
                                    }
                                    break;
                                case "205":
                                    ToastUtils.showToast(mAct, "关注的医生不存在");
                                    break;
                                case "108":
                                    ToastUtils.showToast(mAct, "账号或密码错误,请重新登录");
                                    // Code 108 logs the user out locally by clearing the login
                                    // flag and the stored preferences.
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

            // 20 second timeout and one retry; a backoff multiplier of 1.0 keeps the same timeout
            // for the retry.
            request.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1.0f));
            RequestManager.getRequestQueue().add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showToast() {
        // Long, centred toast with a custom layout, shown after a confirmed follow.
        View customtoast = View.inflate(mAct, R.layout.customtoast, null);
        Toast toast = new Toast(mAct);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(customtoast);
        toast.show();
    }

    /**
     * 设置医生详情的数据
     */
    private void setDoctorDetails() {
        // Does nothing without the doctor entity. Any exception, such as an evaluation string that
        // is not a number, skips the rest of the block, leaving later views and the chat label
        // unset.
        if (telephonecounselingJdata != null) {
            try {
                if (!TextUtil.isNull(telephonecounselingJdata.getHeadImgUrl())) {
                    iv_doctorhead.setImageURI(Uri.parse(telephonecounselingJdata.getHeadImgUrl()));
                } else {
                    iv_doctorhead.setImageResource(R.mipmap.icon_land);
                }
                // Arriving from MyAttentionAct forces the followed state. Otherwise isfocus "0" or
                // "1" decides, and any other value leaves checked false and the icon as the layout
                // set it.
                if (!TextUtil.isNull(act) && act.equals("MyAttentionAct")) {
                    checked = true;
                    iv_attention.setImageResource(R.mipmap.btn_attention_pre);
                } else if (!TextUtil.isNull(telephonecounselingJdata.getIsfocus())) {
                    Lg.d("1TelephoneDoctorDetailsAct_telephonecounselingJdata 关注状态", telephonecounselingJdata.getIsfocus() + "");
                    if (telephonecounselingJdata.getIsfocus().equals("0")) {
                        checked = false;
                        Lg.d("1TelephoneDoctorDetailsAct_telephonecounselingJdata checked = false;", "checked" + checked);
                        iv_attention.setImageResource(R.mipmap.btn_attention_n);
                    } else if (telephonecounselingJdata.getIsfocus().equals("1")) {
                        checked = true;
                        Lg.d("1TelephoneDoctorDetailsAct_telephonecounselingJdata checked = true;", "checked" + checked);
                        iv_attention.setImageResource(R.mipmap.btn_attention_pre);
                    }
                }

                // Kept for the chat-or-add decision in onClick and for the label loop below.
                account = telephonecounselingJdata.getAccount();

                tv_doctorname.setText(telephonecounselingJdata.getDoctorName());
                tv_doctorlevel.setText(telephonecounselingJdata.getDoctorLevel());
                tv_hospital.setText(telephonecounselingJdata.getHospitalName());
                tv_departments.setText(telephonecounselingJdata.getDeparName());
                tv_telephoneprice.setText(telephonecounselingJdata.getCouponsFees());
                tv_timeLong.setText(telephonecounselingJdata.getTimeLong() + "分钟");
                tv_specialty.setText(telephonecounselingJdata.getProfessionalField());
                rb_doctorevaluation.setMax(5);
                // The rating is parsed from the evaluation string on a scale of 5 and made
                // display-only so the user cannot change it.
                rb_doctorevaluation.setRating(Float.parseFloat(telephonecounselingJdata.getEvaluation()));
                rb_doctorevaluation.setIsIndicator(true);

                // The label is rewritten for each contact until the first username containing the
                // account sets "在线聊天" and stops the loop. A mismatch sets "添加好友", and so does an
                // empty list. With an empty account, no contact changes the label.
                if (contactList != null && contactList.size() > 0) {
                    Iterator<User> it = contactList.iterator();
                    while (it.hasNext()) {
                        User user = it.next();
                        if (user != null && account != null && !TextUtil.isNull(account)) {
                            String username = user.getUsername();
                            if (username != null && !TextUtil.isNull(username)) {
                                if (username.contains(account)) {
                                    tv_gochat.setText("在线聊天");
                                    break;
                                } else {
                                    tv_gochat.setText("添加好友");
                                }
                            }
                        }
                    }
                } else {
                    tv_gochat.setText("添加好友");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 获取医生预约排班的列表
     */
    private void httpGetDoctorWorkOrder(String yearString, String monthString) {
        String url = "https://203.0.113.1/DOnline/mobile/common/scheduling/list";

        JSONObject d_params = new JSONObject();
        try {
            // The doctor id comes straight from the entity. doctorType "2" and the year and month
            // strings select the schedule, and the body carries no user.
            d_params.put("doctorId", telephonecounselingJdata.getId());
            d_params.put("doctorType", "2");
            d_params.put("year", yearString);
            d_params.put("month", monthString);

            String content = Submit.postSubmitPublic(d_params);
            JsonObjectPostRequest request = new JsonObjectPostRequest(url, content,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {

                            JEntity jEntity = mGsonUtils.jsonToObject(jsonObject.toString(), JEntity.class);
                            String infoCode = jEntity.getJInfo().getInfoCode();
                            gv_doctor.setAdapter(null);//本次回复的月份无排班时不再显示上一次的
                            // Only code 888 with a non-empty list builds a new grid; other replies
                            // leave it empty after the reset above. Network errors reach the empty
                            // error listener, so the previous grid stays.
                            if (infoCode.equals("888")) {
                                jData = jEntity.getJData();
                                Calendar.getInstance();
                                if (jData != null && jData.size() > 0) {
                                    for (int i = 0; i < jData.size(); i++) {
                                        JDataEntity jdata = jData.get(i);
                                        Lg.d(className + "TelephoneDoctorDetailsAct_httpGetDoctorDetails", "jdata" + i + jdata.toString());
                                    }
                                    // Pads the front with blank entities so the first day falls in
                                    // its weekday column of a Monday-first week. Monday adds none,
                                    // Wednesday two, Sunday six. The date is rebuilt from the
                                    // first entry's year, month and day strings, and AbDateUtil
                                    // returns the Chinese weekday name compared below.
                                    String monthFirst = jData.get(0).getMonth();
                                    String dayFirst = jData.get(0).getDay();
                                    String yearFirst = jData.get(0).getYear();
                                    String weekNumber = AbDateUtil.getWeekNumber(yearFirst + "-" + monthFirst + "-" + dayFirst, "yyyy-MM-dd");
                                    if (weekNumber.equals("星期一")) {
                                        num = 0;
                                    } else if (weekNumber.equals("星期二")) {
                                        num = 1;
                                        JDataEntity entity = new JDataEntity();
                                        jData.add(0, entity);

                                    } else if (weekNumber.equals("星期三")) {
                                        num = 2;
                                        for (int i = 0; i < num; i++) {
                                            JDataEntity entity = new JDataEntity();
                                            jData.add(i, entity);
                                        }

                                    } else if (weekNumber.equals("星期四")) {
                                        num = 3;

                                        for (int i = 0; i < num; i++) {
                                            JDataEntity entity = new JDataEntity();
                                            jData.add(i, entity);
                                        }
                                    } else if (weekNumber.equals("星期五")) {
                                        num = 4;

                                        for (int i = 0; i < num; i++) {
                                            JDataEntity entity = new JDataEntity();
                                            jData.add(i, entity);
                                        }
                                    } else if (weekNumber.equals("星期六")) {
                                        num = 5;

                                        for (int i = 0; i < num; i++) {
                                            JDataEntity entity = new JDataEntity();
                                            jData.add(i, entity);
                                        }
                                    } else if (weekNumber.equals("星期日")) {
                                        num = 6;
                                        for (int i = 0; i < num; i++) {

                                            JDataEntity entity = new JDataEntity();
                                            jData.add(i, entity);
                                        }
                                    }
                                    // Read after the front padding, which only inserts at the
                                    // start, so this is still the last real day. The tail is then
                                    // padded to end the week on Sunday: Monday adds six, Friday
                                    // two, Sunday none. For example, 30 days from a Wednesday to a
                                    // Thursday gives 2 + 30 + 3 = 35 cells, five full weeks.
                                    String monthLast = jData.get(jData.size() - 1).getMonth();
                                    String dayLast = jData.get(jData.size() - 1).getDay();
                                    String yearLast = jData.get(jData.size() - 1).getYear();
                                    String weekNumberLast = AbDateUtil.getWeekNumber(yearLast + "-" + monthLast + "-" + dayLast, "yyyy-MM-dd");
                                    if (weekNumberLast.equals("星期一")) {
                                        num = 6;
                                        for (int i = 0; i < num; i++) {
                                            JDataEntity entity = new JDataEntity();
                                            jData.add(entity);
                                        }
                                    } else if (weekNumberLast.equals("星期二")) {
                                        num = 5;
                                        for (int i = 0; i < num; i++) {
                                            JDataEntity entity = new JDataEntity();
                                            jData.add(entity);
                                        }

                                    } else if (weekNumberLast.equals("星期三")) {
                                        num = 4;
                                        for (int i = 0; i < num; i++) {
                                            JDataEntity entity = new JDataEntity();
                                            jData.add(entity);
                                        }

                                    } else if (weekNumberLast.equals("星期四")) {
                                        num = 3;
                                        for (int i = 0; i < num; i++) {
                                            JDataEntity entity = new JDataEntity();
                                            jData.add(entity);
                                        }
                                    } else if (weekNumberLast.equals("星期五")) {
                                        num = 2;
                                        for (int i = 0; i < num; i++) {

                                            JDataEntity entity = new JDataEntity();
                                            jData.add(entity);
                                        }
                                    } else if (weekNumberLast.equals("星期六")) {
                                        num = 1;

                                        JDataEntity entity = new JDataEntity();
                                        jData.add(entity);

                                    } else if (weekNumberLast.equals("星期日")) {
                                        num = 0;
                                    }

                                    telephonecounselingJdata.getFees();
                                    telephonecounselingJdata.getFaceToFees();
                                    Lg.d(className + "TelephoneDoctorDetailsAct_httpGetDoctorDetails", "year" + yearFirst + "month" + monthFirst + "day" + dayFirst);
                                    Lg.d(className + "TelephoneDoctorDetailsAct_httpGetDoctorDetails", "weekNumber" + weekNumber);
                                    // The adapter gets the padded list, the doctor entity and
                                    // today's date from initView, not the requested month.
                                    workOrderedAdapter = new TelephoneDoctorWorkAdapter(TelephoneDoctorDetailsAct.this,
                                            jData, telephonecounselingJdata, year, month, day);
                                    gv_doctor.setAdapter(workOrderedAdapter);
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                }
            }
            );
            RequestManager.getRequestQueue().add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
