/*
 * Lets the user tick surgery and injury categories on tag views and saves them, with the other
 * health-record sections, to the server. initView reads a record id, a map of section maps
 * (section name to selected labels) and a map of free-text inputs from the launching Intent.
 * setHealThText then highlights the tags whose labels already appear in the surgery section. Each
 * tag tap flips a boolean and the tag's background, and adds or removes its label in surgeryAct,
 * the same map object stored under "SurgeryAct" in textSelectedAll. Saving joins every section's
 * labels with commas, and httpCommit posts them through Volley together with the memo and the
 * other sections' free-text inputs.
 */
package com.zenlevio.patient.act.my.myson;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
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
 * One listener serves the title bar and all fourteen tags, and onClick tells them apart by view
 * id.
 */
public class SurgeryAct extends BaseAct implements View.OnClickListener {
    @ViewInject(R.id.title)
    TextView title;
    @ViewInject(R.id.title_liv)
    ImageView title_liv;
    @ViewInject(R.id.title_rtext)
    TextView title_rtext;

    @ViewInject(R.id.tv_lunaoshoushu)
    TextView tv_lunaoshoushu;
    @ViewInject(R.id.tv_jingbushoushu)
    TextView tv_jingbushoushu;
    @ViewInject(R.id.tv_xiongbushoushu)
    TextView tv_xiongbushoushu;
    @ViewInject(R.id.tv_beibushoushu)
    TextView tv_beibushoushu;
    @ViewInject(R.id.tv_sizhishoushu)
    TextView tv_sizhishoushu;
    @ViewInject(R.id.tv_guzhe)
    TextView tv_guzhe;
    @ViewInject(R.id.tv_toubuwaishang)
    TextView tv_toubuwaishang;
    @ViewInject(R.id.tv_shaoshang)
    TextView tv_shaoshang;
    @ViewInject(R.id.tv_tangshang)
    TextView tv_tangshang;
    @ViewInject(R.id.tv_jijiansunshang)
    TextView tv_jijiansunshang;
    @ViewInject(R.id.tv_pifusunshang)
    TextView tv_pifusunshang;
    @ViewInject(R.id.tv_daokanshang)
    TextView tv_daokanshang;
    @ViewInject(R.id.tv_daocishang)
    TextView tv_daocishang;
    @ViewInject(R.id.tv_fubushoushu)
    TextView tv_fubushoushu;

    @ViewInject(R.id.et_memo)
    EditText et_memo;
    /**
     * Each flag mirrors whether its tag is selected, and so whether its key is present in
     * surgeryAct; setHealThText sets the initial values and onClick toggles them, so the flag, the
     * background and the map entry must change together.
     */
    private boolean lunaoshoushu;
    private boolean jingbushoushu;
    private boolean xiongbushoushu;
    private boolean beibushoushu;
    private boolean sizhishoushu;
    private boolean guzhe;
    private boolean toubuwaishang;
    private boolean shaoshang;
    private boolean tangshang;
    private boolean jijiansunshang;
    private boolean pifusunshang;
    private boolean daocishang;
    private boolean daokanshang;
    private boolean fubushoushu;
    /**
     * Free-text inputs keyed by section, such as "SurgeryInput" or "DrugAallergyInput"; the other
     * sections' inputs are resent unchanged, and "SurgeryInput" is overwritten with the memo after
     * a successful save.
     */
    private Map<String, String> healThInput;
    /**
     * Selected-label maps for each section, taken from textSelectedAll; only surgeryAct is edited
     * on this screen, and the others are joined and resent as received so the edit request carries
     * the whole record.
     */
    private Map<String, String> obstericalHistoryAct;
    private Map<String, String> surgeryAct;
    private Map<String, String> familyHistoryAct;
    private Map<String, String> drugAallergyAct;
    private Map<String, String> contactAallergyAct;
    private Map<String, String> tabooAct;
    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.act_my_myson_surgery);
        // Injection must run before setHealThText below, because that method sets backgrounds on
        // the injected tag views and fills et_memo.
        ViewUtils.inject(this);
        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
        // When this extra is missing or TextUtil.isNull reports it as empty, the save button sends
        // nothing.
        id = getIntent().getStringExtra("id");
        // Unchecked cast: the "textMap" extra must be a Map of Maps keyed by section names such as
        // "SurgeryAct", or the get calls below fail.
        textSelectedAll = (Map<String, Map<String, String>>) getIntent().getSerializableExtra("textMap");
        healThInput = (Map<String, String>) getIntent().getSerializableExtra("healThInput");
        obstericalHistoryAct = textSelectedAll.get("ObstericalHistoryAct");
        surgeryAct = textSelectedAll.get("SurgeryAct");
        familyHistoryAct = textSelectedAll.get("FamilyHistoryAct");
        drugAallergyAct = textSelectedAll.get("DrugAallergyAct");
        contactAallergyAct = textSelectedAll.get("ContactAallergyAct");
        tabooAct = textSelectedAll.get("TabooAct");
        // Restores the highlighted tags from labels saved earlier and puts the stored surgery free
        // text into the memo field.
        setHealThText(surgeryAct,healThInput);

    }

    @Override
    public void initData() {
        title.setText("手术和外伤");
        title_liv.setVisibility(View.VISIBLE);
        title_rtext.setVisibility(View.VISIBLE);
        title_rtext.setText("保存");
        // The back image closes the screen; the right-hand text acts as the save button.
        title_liv.setOnClickListener(this);
        title_rtext.setOnClickListener(this);

        // Every tag routes to the same onClick, where each id has its own toggle branch.
        tv_lunaoshoushu.setOnClickListener(this);
        tv_jingbushoushu.setOnClickListener(this);
        tv_xiongbushoushu.setOnClickListener(this);
        tv_beibushoushu.setOnClickListener(this);
        tv_sizhishoushu.setOnClickListener(this);
        tv_guzhe.setOnClickListener(this);
        tv_toubuwaishang.setOnClickListener(this);
        tv_shaoshang.setOnClickListener(this);
        tv_tangshang.setOnClickListener(this);
        tv_jijiansunshang.setOnClickListener(this);
        tv_pifusunshang.setOnClickListener(this);
        tv_daokanshang.setOnClickListener(this);
        tv_daocishang.setOnClickListener(this);
        tv_fubushoushu.setOnClickListener(this);

    }
    /**
     * Section name to that section's key-to-label map, as received from the Intent; the seven
     * section fields share these inner map objects.
     */
    private Map<String,Map<String,String>> textSelectedAll;
    private String newObstericalHistory;
    private String newSurgery;
    private String newFamilyHistory;
    private String newDrugAallergy;
    private String newContactAallergy;
    private String newTaboo;
    /**
     * Scratch holder for one "label," fragment while the surgery labels are joined.
     */
    private String surgery;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_liv:
                finish();
                break;
            case R.id.title_rtext:
                //保存：把各项选中的文字用逗号拼接后提交
                newObstericalHistory="";
                // The family-history scratch field is cleared with the result strings, so a second
                // save starts from empty text.
                familyHistory="";
                newSurgery="";
                newFamilyHistory="";
                newDrugAallergy="";
                newContactAallergy="";
                newTaboo="";
                // Each section below is optional: a null or empty map leaves its joined string as
                // "" rather than skipping the parameter.
                if(!TextUtil.isNull(id)){
                    if(obstericalHistoryAct != null && obstericalHistoryAct.size()>0){
                        // Joins the values in the map's key iteration order. Example: values "A"
                        // and "B" build "A,B,", and cutting at lastIndexOf(",") leaves "A,B".
                        for (String key:  obstericalHistoryAct.keySet()) {
                            String s = obstericalHistoryAct.get(key);

                            String text = s+",";
                            newObstericalHistory = newObstericalHistory+text;
                        }
                        // Because the map is non-empty, the string always ends with a comma here,
                        // so lastIndexOf returns length minus one and only that trailing comma is
                        // removed.
                        if(newObstericalHistory.length()>0){
                            newObstericalHistory=newObstericalHistory.substring(0,newObstericalHistory.lastIndexOf(","));
                        }
                    }
                    // The surgery section is the one this screen edits, so it reflects the current
                    // tag selection rather than only the labels received from the Intent.
                    if(surgeryAct != null && surgeryAct.size()>0){
                        for (String key:  surgeryAct.keySet()) {
                            String s = surgeryAct.get(key);
                            surgery = s+",";
                            newSurgery = newSurgery+surgery;
                        }
                        if(newSurgery.length()>0){
                            newSurgery = newSurgery.substring(0,newSurgery.lastIndexOf(","));
                        }

                    }
                    if(familyHistoryAct != null && familyHistoryAct.size()>0){
                        for (String key:  familyHistoryAct.keySet()) {
                            String s = familyHistoryAct.get(key);

                            familyHistory = s+",";
                            newFamilyHistory = newFamilyHistory+familyHistory;
                        }
                        if(newFamilyHistory.length()>0){
                            newFamilyHistory=newFamilyHistory.substring(0,newFamilyHistory.lastIndexOf(","));
                        }
                    }
                    if(drugAallergyAct != null && drugAallergyAct.size()>0){
                        for (String key:  drugAallergyAct.keySet()) {
                            String s = drugAallergyAct.get(key);

                            String text = s+",";
                            newDrugAallergy = newDrugAallergy+text;
                        }
                        if(newDrugAallergy.length()>0){
                            newDrugAallergy=newDrugAallergy.substring(0,newDrugAallergy.lastIndexOf(","));
                        }
                    }
                    if(contactAallergyAct != null && contactAallergyAct.size()>0){
                        for (String key:  contactAallergyAct.keySet()) {
                            String s = contactAallergyAct.get(key);

                            String text = s+",";
                            newContactAallergy = newContactAallergy+text;
                        }
                        if(newContactAallergy.length()>0){
                            newContactAallergy=newContactAallergy.substring(0,newContactAallergy.lastIndexOf(","));
                        }
                    }
                    if(tabooAct != null && tabooAct.size()>0){
                        for (String key:  tabooAct.keySet()) {
                            String s = tabooAct.get(key);

                            String text = s+",";
                            newTaboo = newTaboo+text;
                        }
                        if(newTaboo.length()>0){
                            newTaboo=newTaboo.substring(0,newTaboo.lastIndexOf(","));
                        }
                    }
                    // Sends the joined strings for all six sections in one request; the free-text
                    // inputs are added inside httpCommit.
                    httpCommit(id,newObstericalHistory,newSurgery,newFamilyHistory,newDrugAallergy,newContactAallergy,newTaboo);
                }
                // Logs the joined strings even when the id check failed, in which case all of them
                // are empty.
                Lg.d("选择的文字++", newObstericalHistory + newSurgery + newFamilyHistory + newDrugAallergy
                        + newContactAallergy + newTaboo);
                break;
            // Toggle pattern shared by every tag branch: the first tap sets the flag, shows the
            // focused background and stores the label under a fixed key; the next tap reverses all
            // three. The label must match the string setHealThText compares, or a reopened screen
            // will not highlight it.
            case R.id.tv_lunaoshoushu:
                if (!lunaoshoushu) {
                    lunaoshoushu = true;
                    tv_lunaoshoushu.setBackgroundResource(R.drawable.bg_healthtext_focused);
                    surgeryAct.put("lunaoshoushu","颅脑手术");
                }else{
                    lunaoshoushu = false;
                    tv_lunaoshoushu.setBackgroundResource(R.drawable.bg_healthtext_unfocused);
                    surgeryAct.remove("lunaoshoushu");
                }
                break;
            case R.id.tv_jingbushoushu:
                if (!jingbushoushu) {
                    jingbushoushu = true;
                    tv_jingbushoushu.setBackgroundResource(R.drawable.bg_healthtext_focused);
                    surgeryAct.put("jingbushoushu","颈部手术");
                }else{
                    jingbushoushu = false;
                    tv_jingbushoushu.setBackgroundResource(R.drawable.bg_healthtext_unfocused);
                    surgeryAct.remove("jingbushoushu");
                }
                break;
            case R.id.tv_xiongbushoushu:
                if (!xiongbushoushu) {
                    xiongbushoushu = true;
                    tv_xiongbushoushu.setBackgroundResource(R.drawable.bg_healthtext_focused);
                    surgeryAct.put("xiongbushoushu","胸部手术");
                }else{
                    xiongbushoushu = false;
                    tv_xiongbushoushu.setBackgroundResource(R.drawable.bg_healthtext_unfocused);
                    surgeryAct.remove("xiongbushoushu");
                }
                break;
            // Same toggle as the other tags; its case sits out of layout order, but only the view
            // id decides which branch runs.
            case R.id.tv_fubushoushu:
                if (!fubushoushu) {
                    fubushoushu = true;
                    tv_fubushoushu.setBackgroundResource(R.drawable.bg_healthtext_focused);
                    surgeryAct.put("fubushoushu","腹部手术");
                }else{
                    fubushoushu = false;
                    tv_fubushoushu.setBackgroundResource(R.drawable.bg_healthtext_unfocused);
                    surgeryAct.remove("fubushoushu");
                }
                break;
            case R.id.tv_beibushoushu:
                if (!beibushoushu) {
                    beibushoushu = true;
                    tv_beibushoushu.setBackgroundResource(R.drawable.bg_healthtext_focused);
                    surgeryAct.put("beibushoushu","背部手术");
                }else{
                    beibushoushu = false;
                    tv_beibushoushu.setBackgroundResource(R.drawable.bg_healthtext_unfocused);
                    surgeryAct.remove("beibushoushu");
                }
                break;
            case R.id.tv_sizhishoushu:
                if (!sizhishoushu) {
                    sizhishoushu = true;
                    tv_sizhishoushu.setBackgroundResource(R.drawable.bg_healthtext_focused);
                    surgeryAct.put("sizhishoushu","四肢手术");
                }else{
                    sizhishoushu = false;
                    tv_sizhishoushu.setBackgroundResource(R.drawable.bg_healthtext_unfocused);
                    surgeryAct.remove("sizhishoushu");
                }
                break;
            // Single-label tag; its stored label is the exact text setHealThText checks when the
            // screen is reopened.
            case R.id.tv_guzhe:
                if (!guzhe) {
                    guzhe = true;
                    tv_guzhe.setBackgroundResource(R.drawable.bg_healthtext_focused);
                    surgeryAct.put("guzhe","骨折");
                }else{
                    guzhe = false;
                    tv_guzhe.setBackgroundResource(R.drawable.bg_healthtext_unfocused);
                    surgeryAct.remove("guzhe");
                }
                break;
            case R.id.tv_toubuwaishang:
                if (!toubuwaishang) {
                    toubuwaishang = true;
                    tv_toubuwaishang.setBackgroundResource(R.drawable.bg_healthtext_focused);
                    surgeryAct.put("toubuwaishang","头部外伤");
                }else{
                    toubuwaishang = false;
                    tv_toubuwaishang.setBackgroundResource(R.drawable.bg_healthtext_unfocused);
                    surgeryAct.remove("toubuwaishang");
                }
                break;
            case R.id.tv_shaoshang:
                if (!shaoshang) {
                    shaoshang = true;
                    tv_shaoshang.setBackgroundResource(R.drawable.bg_healthtext_focused);
                    surgeryAct.put("shaoshang","烧伤");
                }else{
                    shaoshang = false;
                    tv_shaoshang.setBackgroundResource(R.drawable.bg_healthtext_unfocused);
                    surgeryAct.remove("shaoshang");
                    }
                break;
            case R.id.tv_tangshang:
                if (!tangshang) {
                    tangshang = true;
                    tv_tangshang.setBackgroundResource(R.drawable.bg_healthtext_focused);
                    surgeryAct.put("tangshang","烫伤");
                }else{
                    tangshang = false;
                    tv_tangshang.setBackgroundResource(R.drawable.bg_healthtext_unfocused);
                    surgeryAct.remove("tangshang");
                }
                break;
            case R.id.tv_jijiansunshang:
                if (!jijiansunshang) {
                    jijiansunshang = true;
                    tv_jijiansunshang.setBackgroundResource(R.drawable.bg_healthtext_focused);
                    surgeryAct.put("jijiansunshang","肌腱损伤");
                }else{
                    jijiansunshang = false;
                    tv_jijiansunshang.setBackgroundResource(R.drawable.bg_healthtext_unfocused);
                    surgeryAct.remove("jijiansunshang");
                }
                break;
            // The stored label here is longer than the key suggests, and it must stay identical to
            // the string setHealThText compares.
            case R.id.tv_pifusunshang:
                if (!pifusunshang) {
                    pifusunshang = true;
                    tv_pifusunshang.setBackgroundResource(R.drawable.bg_healthtext_focused);
                    surgeryAct.put("pifusunshang","皮肤软组织损伤");
                }else{
                    pifusunshang = false;
                    tv_pifusunshang.setBackgroundResource(R.drawable.bg_healthtext_unfocused);
                    surgeryAct.remove("pifusunshang");
                }
                break;
            case R.id.tv_daokanshang:
                if (!daokanshang) {
                    daokanshang = true;
                    tv_daokanshang.setBackgroundResource(R.drawable.bg_healthtext_focused);
                    surgeryAct.put("daokanshang","刀砍伤");
                }else{
                    daokanshang = false;
                    tv_daokanshang.setBackgroundResource(R.drawable.bg_healthtext_unfocused);
                    surgeryAct.remove("daokanshang");
                }
                break;
            // Last tag branch; an id that matches no case falls through the switch and does
            // nothing.
            case R.id.tv_daocishang:
                if (!daocishang) {
                    daocishang = true;
                    tv_daocishang.setBackgroundResource(R.drawable.bg_healthtext_focused);
                    surgeryAct.put("daocishang","刀刺伤");
                }else{
                    daocishang = false;
                    tv_daocishang.setBackgroundResource(R.drawable.bg_healthtext_unfocused);
                    surgeryAct.remove("daocishang");
                }
                break;
        }

    }
    private String s;
    /**
     * Builds the JSON body, wraps it with Submit.postSubmit using the BaseAct user, and queues a
     * Volley POST; the listeners run later on the main thread, so this method returns before any
     * result.
     */
    private void httpCommit(final String id,final String newObstericalHistory, final String newSurgery, final String newFamilyHistory, final String newDrugAallergy,
                            final String newContactAallergy,final String newTaboo) {
        String url = "https://203.0.113.10/DOnline/mobile/patient/health/records/edit";
        JSONObject d_params = new JSONObject();
        try {
            // org.json drops a key whose value is null, so an input missing from healThInput is
            // left out of the body rather than sent as empty.
            d_params.put("contactAallergyInput", healThInput.get("ContactAallergyInput"));
            d_params.put("contactAallergy", newContactAallergy);
            d_params.put("obstericalHistory", newObstericalHistory);
            d_params.put("surgery", newSurgery);//手术和外伤
            // The surgery free text comes from the memo field at save time, trimmed, while the
            // other inputs come from the map received at startup.
            d_params.put("surgeryInput",  et_memo.getText().toString().trim());
            d_params.put("drugAallergy", newDrugAallergy);
            d_params.put("drugAallergyInput", healThInput.get("DrugAallergyInput"));
            d_params.put("taboo", newTaboo);
            d_params.put("tabooInput", healThInput.get("TabooInput"));
            d_params.put("familyHistory", newFamilyHistory);
            d_params.put("familyHistoryInput", healThInput.get("FamilyHistoryInput"));
            d_params.put("id", id);

            // The request body is the string Submit produces from the user and these parameters,
            // not the bare JSONObject.
            String content = Submit.postSubmit(user, d_params);

            JsonObjectPostRequest request = new JsonObjectPostRequest(url, content, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    // The response is turned into a JEntity with Gson, and only its info code
                    // decides what happens next.
                    JEntity jEntity = mGsonUtils.jsonToObject(jsonObject.toString(), JEntity.class);
                    String infoCode = jEntity.getJInfo().getInfoCode();
                    switch (infoCode) {
                        // Only this code counts as success: the memo is written back to
                        // healThInput under "SurgeryInput", a toast is shown and the screen
                        // closes. Codes other than the three listed do nothing, so the screen
                        // stays open with its selections.
                        case "888":
                            healThInput.put("SurgeryInput", et_memo.getText().toString().trim());
                            ToastUtils.showToast(mAct, "提交成功");
                            finish();
                            break;
                        // Shows a toast and keeps the screen open so the user can retry.
                        case "205": //没有这个成员
                            ToastUtils.showToast(mAct, "没有这个成员");
                            break;
                        case "108"://账号或密码错误
                            ToastUtils.showToast(mAct, "账号或密码错误，请重新登录");
                            // Clears stored preferences and marks the app as logged out before
                            // opening LoginAct; this screen is not finished, so it stays beneath
                            // the login screen.
                            preferences.clear();
                            app.IsLogin = false;
                            Intent intent = new Intent(mAct, LoginAct.class);
                            startActivity(intent);
                            break;
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Any Volley error, including a timeout after the retry, only shows a toast;
                    // the selections and memo stay as they are for another save.
                    ToastUtils.showToast(mAct, "服务器连接异常");
                }
            }
            );
            // A 20 s initial timeout with one retry; Volley adds the timeout times the 1.0
            // multiplier on each retry, so the second attempt waits up to 40 s.
            request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
            RequestManager.getRequestQueue().add(request);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Scratch holder for one "label," fragment while the family-history labels are joined; it is
     * reset to "" at the start of each save.
     */
    private String familyHistory;

    /**
     * For each value in the map, compares it against the fourteen fixed labels and marks the
     * matching tag as selected. It only turns tags on, because all flags start false. A value that
     * matches no label highlights nothing but stays in the map and is sent again on save. The
     * healThInput parameter hides the field of the same name.
     */
    public void setHealThText(Map<String,String> map, Map<String, String> healThInput) {
        for (String key:  map.keySet()) {
            String value = map.get(key);

            Lg.d("setHealThText ", value + "");
            // Each check is a separate if, not else-if, so every label is compared; a value
            // matches at most one tag because the labels differ.
            if (value.equals("颅脑手术")) {
                lunaoshoushu = true;
                tv_lunaoshoushu.setBackgroundResource(R.drawable.bg_healthtext_focused);
            }

            if (value.equals("颈部手术")) {
                jingbushoushu = true;
                tv_jingbushoushu.setBackgroundResource(R.drawable.bg_healthtext_focused);
            }

            if (value.equals("胸部手术")) {
                xiongbushoushu = true;
                tv_xiongbushoushu.setBackgroundResource(R.drawable.bg_healthtext_focused);
            }

            if (value.equals("腹部手术")) {
                fubushoushu = true;
                tv_fubushoushu.setBackgroundResource(R.drawable.bg_healthtext_focused);
            }


            if (value.equals("背部手术")) {
                beibushoushu = true;
                tv_beibushoushu.setBackgroundResource(R.drawable.bg_healthtext_focused);
            }

            if (value.equals("四肢手术")) {
                sizhishoushu = true;
                tv_sizhishoushu.setBackgroundResource(R.drawable.bg_healthtext_focused);
            }

            if (value.equals("骨折")) {
                guzhe = true;
                tv_guzhe.setBackgroundResource(R.drawable.bg_healthtext_focused);
            }


            if (value.equals("头部外伤")) {
                toubuwaishang = true;
                tv_toubuwaishang.setBackgroundResource(R.drawable.bg_healthtext_focused);
            }

            if (value.equals("烧伤")) {
                shaoshang = true;
                tv_shaoshang.setBackgroundResource(R.drawable.bg_healthtext_focused);
            }

            if (value.equals("烫伤")) {
                tangshang = true;
                tv_tangshang.setBackgroundResource(R.drawable.bg_healthtext_focused);
            }


            if (value.equals("肌腱损伤")) {
                jijiansunshang = true;
                tv_jijiansunshang.setBackgroundResource(R.drawable.bg_healthtext_focused);
            }

            if (value.equals("皮肤软组织损伤")) {
                pifusunshang = true;
                tv_pifusunshang.setBackgroundResource(R.drawable.bg_healthtext_focused);
            }

            if (value.equals("刀砍伤")) {
                daokanshang = true;
                tv_daokanshang.setBackgroundResource(R.drawable.bg_healthtext_focused);
            }


            if (value.equals("刀刺伤")) {
                daocishang = true;
                tv_daocishang.setBackgroundResource(R.drawable.bg_healthtext_focused);

            }

        }

        // The memo shows the free text saved earlier for this section, so a save without edits
        // resends the same text.
        et_memo.setText(healThInput.get("SurgeryInput"));

    }

    /**
     * Record id from the "id" extra; it gates saving and is sent as the "id" parameter.
     */
    private String id;



}
