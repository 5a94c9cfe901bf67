/*
 * Shows a health-record page for marriage and childbearing history, where six text labels act as
 * toggles, and saves the whole health record to the server. initView reads a record id, a map of
 * per-page selection maps and a map of free-text inputs from the launching Intent, then marks the
 * labels whose values already appear in the marriage map. A label click flips a boolean flag,
 * swaps the label background and adds or removes a fixed entry in that same map. When an id is
 * present, pressing save joins each page's selected values into comma-separated strings and hands
 * them to httpCommit, which posts them with the free-text inputs through Volley and reacts to the
 * returned info code.
 */
package com.zenlevio.patient.act.my.myson;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zenlevio.patient.R;
import com.zenlevio.patient.act.my.LoginAct;
import com.zenlevio.patient.common.BaseAct;
import com.zenlevio.patient.entity.JEntity;
import com.zenlevio.patient.utils.Lg;
import com.zenlevio.patient.utils.Submit;
import com.zenlevio.patient.utils.TextUtil;
import com.zenlevio.patient.utils.http.JsonObjectPostRequest;
import com.zenlevio.patient.utils.http.RequestManager;
import com.zenlevio.patient.utils.sys.ToastUtils;

import java.util.Map;

import org.json.JSONObject;

/**
 * 婚育史的页面
 */
public class ObstericalHistoryAct extends BaseAct implements View.OnClickListener {
    /**
     * Title bar views: the back icon closes the page and the right-hand text acts as the save
     * button, both wired in initData.
     */
    @ViewInject(R.id.title)
    TextView title;
    @ViewInject(R.id.title_liv)
    ImageView title_liv;
    @ViewInject(R.id.title_rtext)
    TextView title_rtext;
    /**
     * The six labels below each toggle one marriage or childbearing state; a label's text is the
     * value stored in obstericalHistoryMap when it is selected.
     */
    @ViewInject(R.id.tv_yishengyu)
    TextView tv_yishengyu;//已生育
    @ViewInject(R.id.tv_beiyunqi)
    TextView tv_beiyunqi;//备孕期
    @ViewInject(R.id.tv_huaiyunqi)
    TextView tv_huaiyunqi;//怀孕期
    @ViewInject(R.id.tv_weishengyu)
    TextView tv_weishengyu;//未生育
    @ViewInject(R.id.tv_weihun)
    TextView tv_weihun;// 未婚
    @ViewInject(R.id.tv_yihun)
    TextView tv_yihun;//已婚

    /**
     * One selection flag per label; each mirrors whether its label shows the focused background
     * and whether its value is in the map. Nothing links the flags, so any combination can be
     * selected, including married and unmarried together.
     */
    private boolean yishengyu = false;
    private boolean huaiyunqi = false;
    private boolean beiyunqi = false;
    private boolean weishengyu = false;
    private boolean weihun = false;
    private boolean yihun = false;
    private String text;
    private Map<String, String> obstericalHistoryMap;//传过来的婚育史
    private Map<String, String> healThInput;//健康史单独输入的信息
    /**
     * Keyed by a simple page name such as "SurgeryAct"; each inner map holds that page's selected
     * values, and the per-page map fields here are pulled out of it in initView.
     */
    private Map<String, Map<String, String>> textSelectedAll;//携带的所有选择的数据
    /**
     * Record id from the Intent; when TextUtil.isNull(id) is true, the save button only logs and
     * sends nothing.
     */
    private String id;
    private Map<String, String> surgeryAct;
    private Map<String, String> familyHistoryAct;
    private Map<String, String> drugAallergyAct;
    private Map<String, String> contactAallergyAct;
    private Map<String, String> tabooAct;
    /**
     * Scratch strings reused inside the join loops in onClick, holding one value plus its trailing
     * comma at a time.
     */
    private String surgery;//手术的字符串
    private String familyHistory;//家族史的字符串

    /**
     * Comma-joined results, rebuilt on every save press and passed to httpCommit.
     */
    private String newObstericalHistory;//婚育史
    private String newSurgery;
    private String newFamilyHistory;
    private String newDrugAallergy;
    private String newContactAallergy;
    private String newTaboo;

    @Override
    public void initView(Bundle savedInstanceState) {
        // Views must be injected before setHealThText at the end of this method touches the
        // labels.
        setContentView(R.layout.act_my_myson_obstericalhistory);
        ViewUtils.inject(this);
        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);

        id = getIntent().getStringExtra("id");
        // The unchecked casts expect the launcher to have put a Map of Maps and a Map of Strings.
        // The marriage map taken from it must be non-null, because it is iterated right away and
        // later changed by label clicks.
        textSelectedAll = (Map<String, Map<String, String>>) getIntent().getSerializableExtra("textMap");
        healThInput = (Map<String, String>) getIntent().getSerializableExtra("healThInput");
        obstericalHistoryMap = textSelectedAll.get("ObstericalHistoryAct");
        surgeryAct = textSelectedAll.get("SurgeryAct");
        familyHistoryAct = textSelectedAll.get("FamilyHistoryAct");
        drugAallergyAct = textSelectedAll.get("DrugAallergyAct");
        contactAallergyAct = textSelectedAll.get("ContactAallergyAct");
        tabooAct = textSelectedAll.get("TabooAct");
        for (String key : obstericalHistoryMap.keySet()) {
            Lg.d("ObstericalHistoryAct 传过来的", "" + obstericalHistoryMap.get(key));
        }
        setHealThText(obstericalHistoryMap);
    }

    @Override
    public void initData() {
        // Sets the title and shows the back icon and the save text, then registers this activity
        // as the click listener for both and for all six labels.
        title.setText("婚育史");
        title_liv.setVisibility(View.VISIBLE);
        title_rtext.setVisibility(View.VISIBLE);
        title_rtext.setText("保存");
        title_liv.setOnClickListener(this);
        title_rtext.setOnClickListener(this);
        tv_yishengyu.setOnClickListener(this);
        tv_huaiyunqi.setOnClickListener(this);
        tv_beiyunqi.setOnClickListener(this);
        tv_weishengyu.setOnClickListener(this);
        tv_weihun.setOnClickListener(this);
        tv_yihun.setOnClickListener(this);

    }

    /**
     * Marks labels as selected from existing values. Matching uses the map's values, not its keys,
     * so an entry under any key whose value is "已婚" selects the married label. It only ever turns
     * flags on, so labels with no matching value keep a false flag and their layout background.
     */
    public void setHealThText(Map<String, String> obstericalHistoryAct) {
        for (String key : obstericalHistoryAct.keySet()) {
            String text = obstericalHistoryAct.get(key);
            Lg.d("setHealThText ", "" + text);
            // These are separate ifs, but any value matches at most one label. A null value would
            // throw on equals.
            if (text.equals("已婚")) {
                yihun = true;
                tv_yihun.setBackgroundResource(R.drawable.bg_healthtext_focused);
            }
            if (text.equals("未婚")) {
                weihun = true;
                tv_weihun.setBackgroundResource(R.drawable.bg_healthtext_focused);
            }
            if (text.equals("未生育")) {
                weishengyu = true;
                tv_weishengyu.setBackgroundResource(R.drawable.bg_healthtext_focused);
            }
            if (text.equals("备孕期")) {
                beiyunqi = true;
                tv_beiyunqi.setBackgroundResource(R.drawable.bg_healthtext_focused);
            }
            if (text.equals("怀孕期")) {
                huaiyunqi = true;
                tv_huaiyunqi.setBackgroundResource(R.drawable.bg_healthtext_focused);
            }
            if (text.equals("已生育")) {
                yishengyu = true;
                tv_yishengyu.setBackgroundResource(R.drawable.bg_healthtext_focused);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_liv:
                finish();
                break;
            case R.id.title_rtext:
                // Resets every output string so that repeated save presses do not append to the
                // previous result.
                newObstericalHistory = "";
                familyHistory = "";
                newSurgery = "";
                newFamilyHistory = "";
                newDrugAallergy = "";
                newContactAallergy = "";
                newTaboo = "";
                // Only an existing record with a non-null id is saved. Otherwise the joined
                // strings stay empty and only the log below runs.
                if (!TextUtil.isNull(id)) {//修改健康档案
                    // The same join runs for each page: append each value plus a comma, then cut
                    // at the last comma. For example, values 已婚 and 已生育 give "已婚,已生育," and then
                    // "已婚,已生育", in the map's iteration order. A null or empty map leaves the
                    // string as "".
                    if (obstericalHistoryMap != null && obstericalHistoryMap.size() > 0) {
                        for (String key : obstericalHistoryMap.keySet()) {
                            String text = obstericalHistoryMap.get(key);
                            text += ",";
                            newObstericalHistory += text;
                        }
                        // This guard keeps substring off an empty string, where lastIndexOf
                        // returns -1 and substring(0, -1) would throw.
                        if (newObstericalHistory.length() > 0) {
                            newObstericalHistory = newObstericalHistory.substring(0, newObstericalHistory.lastIndexOf(","));
                        }
                    }
                    // Surgery selections are joined the same way, using the surgery field as the
                    // scratch string.
                    if (surgeryAct != null && surgeryAct.size() > 0) {
                        for (String key : surgeryAct.keySet()) {
                            surgery = surgeryAct.get(key);
                            surgery += ",";
                            newSurgery += surgery;
                        }
                        if (newSurgery.length() > 0) {
                            newSurgery = newSurgery.substring(0, newSurgery.lastIndexOf(","));
                        }
                    }
                    // Family history selections are joined the same way, using the familyHistory
                    // field as the scratch string.
                    if (familyHistoryAct != null && familyHistoryAct.size() > 0) {
                        for (String key : familyHistoryAct.keySet()) {
                            familyHistory = familyHistoryAct.get(key);
                            familyHistory += ",";
                            newFamilyHistory += familyHistory;
                        }
                        if (newFamilyHistory.length() > 0) {
                            newFamilyHistory = newFamilyHistory.substring(0, newFamilyHistory.lastIndexOf(","));
                        }
                    }

                    // Drug allergy, contact allergy and taboo selections below use the same join
                    // with a local scratch string.
                    if(drugAallergyAct!=null&&drugAallergyAct.size()>0){
                        for (String key:drugAallergyAct.keySet()) {
                            String text = drugAallergyAct.get(key);
                            text+=",";
                            newDrugAallergy+=text;
                        }
                        if(newDrugAallergy.length()>0){
                            newDrugAallergy = newDrugAallergy.substring(0, newDrugAallergy.lastIndexOf(","));
                        }
                    }
                    if(contactAallergyAct!=null&&contactAallergyAct.size()>0){
                        for (String key:contactAallergyAct.keySet()) {
                            String text = contactAallergyAct.get(key);
                            text+=",";
                            newContactAallergy+=text;
                        }
                        if(newContactAallergy.length()>0){
                            newContactAallergy = newContactAallergy.substring(0, newContactAallergy.lastIndexOf(","));
                        }
                    }
                    if(tabooAct!=null&&tabooAct.size()>0){
                        for (String key:tabooAct.keySet()) {
                            String text = tabooAct.get(key);
                            text+=",";
                            newTaboo+=text;
                        }
                        if(newTaboo.length()>0){
                            newTaboo = newTaboo.substring(0, newTaboo.lastIndexOf(","));
                        }
                    }
                    // Sends all six joined strings; httpCommit reads the matching free-text inputs
                    // from healThInput itself.
                    httpCommit(id,newObstericalHistory, newSurgery, newFamilyHistory, newDrugAallergy, newContactAallergy, newTaboo);
                }
                // Runs whether or not a request was sent; with no id, every part is empty.
                Lg.d("选择的文字++",newObstericalHistory+newSurgery+newFamilyHistory+newDrugAallergy+newContactAallergy+newTaboo);
                break;
            // On each toggle click, a label that is off turns its flag on, takes the focused
            // background and stores its text under a fixed pinyin key. A label that is on reverses
            // all three. The fixed key lets remove drop exactly the entry that put added.
            case R.id.tv_yihun://已婚
                if (!yihun) {
                    yihun = true;
                    tv_yihun.setBackgroundResource(R.drawable.bg_healthtext_focused);
                    obstericalHistoryMap.put("yihun", "已婚");
                } else {
                    yihun = false;
                    tv_yihun.setBackgroundResource(R.drawable.bg_healthtext_unfocused);
                    obstericalHistoryMap.remove("yihun");
                }
                break;
            case R.id.tv_weihun://未婚
                if (!weihun) {
                    weihun = true;
                    tv_weihun.setBackgroundResource(R.drawable.bg_healthtext_focused);
                    obstericalHistoryMap.put("weihun", "未婚");
                } else {
                    weihun = false;
                    tv_weihun.setBackgroundResource(R.drawable.bg_healthtext_unfocused);
                    obstericalHistoryMap.remove("weihun");
                }
                break;
            case R.id.tv_weishengyu://未生育
                if (!weishengyu) {
                    weishengyu = true;
                    tv_weishengyu.setBackgroundResource(R.drawable.bg_healthtext_focused);
                    obstericalHistoryMap.put("weishengyu", "未生育");
                } else {
                    weishengyu = false;
                    tv_weishengyu.setBackgroundResource(R.drawable.bg_healthtext_unfocused);
                    obstericalHistoryMap.remove("weishengyu");
                }
                break;
            case R.id.tv_beiyunqi://备孕期
                if (!beiyunqi) {
                    beiyunqi = true;
                    tv_beiyunqi.setBackgroundResource(R.drawable.bg_healthtext_focused);
                    obstericalHistoryMap.put("beiyunqi", "备孕期");
                } else {
                    beiyunqi = false;
                    tv_beiyunqi.setBackgroundResource(R.drawable.bg_healthtext_unfocused);
                    obstericalHistoryMap.remove("beiyunqi");
                }
                break;
            case R.id.tv_huaiyunqi://怀孕期
                if (!huaiyunqi) {
                    huaiyunqi = true;
                    tv_huaiyunqi.setBackgroundResource(R.drawable.bg_healthtext_focused);
                    obstericalHistoryMap.put("huaiyunqi", "怀孕期");
                } else {
                    huaiyunqi = false;
                    tv_huaiyunqi.setBackgroundResource(R.drawable.bg_healthtext_unfocused);
                    obstericalHistoryMap.remove("huaiyunqi");
                }
                break;
            case R.id.tv_yishengyu://已生育
                if (!yishengyu) {
                    yishengyu = true;
                    tv_yishengyu.setBackgroundResource(R.drawable.bg_healthtext_focused);
                    obstericalHistoryMap.put("yishengyu", "已生育");
                } else {
                    yishengyu = false;
                    tv_yishengyu.setBackgroundResource(R.drawable.bg_healthtext_unfocused);
                    obstericalHistoryMap.remove("yishengyu");
                }
                break;
        }
    }
    /**
     * Builds the JSON body for the record edit request, wraps it with Submit.postSubmit and queues
     * a Volley POST. Any exception while building, such as a JSONException or a null healThInput,
     * is caught below, so no request is queued and the page stays open.
     */
    private void httpCommit(String id, String newObstericalHistory,String surgery,String family_history,String newDrugAallergy,String newContactAallergy,String newTaboo) {
        // Fixed endpoint for editing the health record.
        final String url = "https://203.0.113.10/DOnline/mobile/patient/health/records/edit";
        JSONObject d_params = new JSONObject();
        try {
            d_params.put("obstericalHistory",newObstericalHistory);//婚育史
            d_params.put("surgery",surgery);//手术史
            // Each selection string is paired with its free-text counterpart from healThInput,
            // looked up by keys such as "SurgeryInput". A missing key yields null, and putting
            // null into a JSONObject leaves that field out of the body.
            d_params.put("surgeryInput",healThInput.get("SurgeryInput"));//手术史单独的字符串
            d_params.put("familyHistory",family_history);//家族史
            d_params.put("familyHistoryInput",healThInput.get("FamilyHistoryInput"));//家族史单独的字符串
            d_params.put("drugAallergy",newDrugAallergy);//药物过敏史
            d_params.put("drugAallergyInput",healThInput.get("DrugAallergyInput"));//药物过敏史单独的字符串
            d_params.put("taboo",newTaboo);//禁忌史
            d_params.put("tabooInput",healThInput.get("TabooInput"));//禁忌史单独的字符串
            d_params.put("contactAallergy",newContactAallergy);//接触过敏史
            d_params.put("contactAallergyInput",healThInput.get("ContactAallergyInput"));//接触过敏史单独的字符串
            d_params.put("id",id);//id
            // Submit.postSubmit combines the parameters with the inherited user field into the
            // string actually sent as the request body.
            String submit = Submit.postSubmit(user, d_params);
            JsonObjectPostRequest jsonObjectRequest = new JsonObjectPostRequest(url, submit,

                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Parses the reply into JEntity and branches on its info code string.
                            JEntity entity = mGsonUtils.jsonToObject(response.toString(), JEntity.class);
                            String infoCode = entity.getJInfo().getInfoCode();
                            switch (infoCode) {
                                // On success, confirm with a toast and close this page.
                                case "888":
                                    ToastUtils.showToast(mAct, "提交成功");
                                    finish();//把当前页面结束掉
                                    break;
                                // On a rejected login, clear stored preferences, mark the app as
                                // logged out and open the login screen. This page itself is not
                                // finished.
                                case "108":
                                    ToastUtils.showToast(mAct, "账号或密码错误，请重新登录");
                                    preferences.clear();
                                    app.IsLogin = false;
                                    Intent intent = new Intent(mAct, LoginAct.class);
                                    startActivity(intent);
                                    break;
                                // When the member is not found, only a toast is shown.
                                case "205":
                                    ToastUtils.showToast(mAct, "没有这个成员");
                                    break;

                                // Any other code is ignored silently and the page stays open.
                                default:
                                    break;
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ToastUtils.showToast(mAct, "服务器连接异常");
                }
            });
            // Queues the request on the shared queue; Volley calls the listeners above on the main
            // thread once the reply or error arrives.
            RequestManager.getRequestQueue().add(jsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
