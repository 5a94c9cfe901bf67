/*
 * Lets the user toggle a fixed set of habit tags and type a free-text note, then posts the whole
 * health record to the server, not just this section. initView reads the record id, the
 * per-section selection maps and the free-text inputs from the launching Intent, and setHealThText
 * highlights the tags already present in the taboo map. Each tag click flips its boolean, swaps
 * its background and adds or removes a fixed key in that same map, so flag, highlight and map
 * entry stay in step. Saving joins every section map's values into comma-separated strings and
 * hands them to httpCommit, whose reply decides whether the screen closes, shows a message or
 * opens LoginAct.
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
 * The activity is its own click listener: initData registers it for the back icon, the save text
 * and all eleven tag views, and onClick dispatches on the view id.
 */
public class TabooAct extends BaseAct implements View.OnClickListener {
    @ViewInject(R.id.title)
    TextView title;
    @ViewInject(R.id.title_liv)
    ImageView title_liv;
    @ViewInject(R.id.title_rtext)
    TextView title_rtext;
    private String text;
    @ViewInject(R.id.et_memo)
    EditText et_memo;
    /**
     * Used only as scratch variables by the save loops in onClick, so after a save they hold just
     * the last value appended with its comma.
     */
    private String surgery;
    private String familyHistory;
    private String id;
    /**
     * Comma-joined values for each section, rebuilt from empty on every save and passed to
     * httpCommit, where same-named parameters shadow them.
     */
    private String newObstericalHistory;
    private String newSurgery;
    private String newFamilyHistory;
    private String newDrugAallergy;
    private String newContactAallergy;
    private String newTaboo;

    /**
     * One flag per habit tag, true while the tag is selected; each flag matches its view's focused
     * background and the presence of its key in tabooAct.
     */
    private boolean aoye;
    private boolean buxiheshui;
    private boolean ditouzu;
    private boolean fanhouwochuang;
    private boolean jinshi;
    private boolean jiuzhan;
    private boolean jiuzuo;
    private boolean qiangren;
    private boolean qiaoerlangtui;
    private boolean rucekanshubao;
    private boolean xiyan;
    private boolean yinjiu;
    /**
     * Selection maps keyed by section name such as "ObstericalHistoryAct" or "TabooAct", each
     * mapping a tag key to its label text; read once from the "textMap" extra.
     */
    private Map<String,Map<String,String>> textSelectedAll;
    private Map<String, String> obstericalHistoryAct;
    private Map<String, String> surgeryAct;
    private Map<String, String> familyHistoryAct;
    private Map<String, String> drugAallergyAct;
    private Map<String, String> contactAallergyAct;
    /**
     * The taboo selection map that onClick edits in place; its values become the "taboo" field on
     * save.
     */
    private Map<String, String> tabooAct;
    /**
     * Free-text inputs keyed by names such as "SurgeryInput"; httpCommit sends four of them as
     * received, while the memo box supplies the taboo note and updates "TabooInput" on success.
     */
    private Map<String, String> healThInput;

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.act_my_myson_taboo);
        // Injection has to run after setContentView and before setHealThText, which touches the
        // tag views and et_memo; the ViewInject fields stay null until this call.
        ViewUtils.inject(this);
        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
        id = getIntent().getStringExtra("id");
        // Unchecked casts, so the extras must hold maps of these shapes. Without a "textMap" extra
        // the next line fails, and without a "TabooAct" entry setHealThText fails because it loops
        // over the map with no null check.
        textSelectedAll = (Map<String, Map<String, String>>) getIntent().getSerializableExtra("textMap");
        healThInput = (Map<String, String> ) getIntent().getSerializableExtra("healThInput");

        // The other sections are not edited on this screen but are kept so the save request can
        // resend them; an absent entry leaves its field null, which the save loop skips, so that
        // section is sent as an empty string.
        obstericalHistoryAct = textSelectedAll.get("ObstericalHistoryAct");
        surgeryAct = textSelectedAll.get("SurgeryAct");
        familyHistoryAct = textSelectedAll.get("FamilyHistoryAct");
        drugAallergyAct = textSelectedAll.get("DrugAallergyAct");
        contactAallergyAct = textSelectedAll.get("ContactAallergyAct");
        tabooAct=textSelectedAll.get("TabooAct");
        // Restores highlights and memo text from the incoming data before any click can toggle
        // them.
        setHealThText(tabooAct,healThInput);


    }

    @Override
    public void initData() {
        title.setText("个人习惯");
        title_liv.setVisibility(View.VISIBLE);
        title_rtext.setVisibility(View.VISIBLE);
        title_rtext.setText("保存");
        title_liv.setOnClickListener(this);
        title_rtext.setOnClickListener(this);
        tv_ditouzu.setOnClickListener(this);
        tv_jiuzuo.setOnClickListener(this);
        tv_jiuzhan.setOnClickListener(this);
        tv_xiyan.setOnClickListener(this);
        tv_yinjiu.setOnClickListener(this);
        tv_aoye.setOnClickListener(this);
        tv_qiaoerlangtui.setOnClickListener(this);
        tv_qiangren.setOnClickListener(this);
        tv_fanhouwochuang.setOnClickListener(this);
        tv_rucekanshubao.setOnClickListener(this);
        tv_buxiheshui.setOnClickListener(this);

    }

    /**
     * Tag cases toggle one selection, title_liv closes without saving, and title_rtext builds and
     * sends the record. Example: a first click on tv_xiyan sets xiyan, focuses the view and puts
     * "xiyan" -> "吸烟"; a second click reverses all three.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ditouzu:
                if (!ditouzu) {
                    ditouzu = true;
                    tv_ditouzu.setBackgroundResource(R.drawable.bg_healthtext_focused);
                    // Each tag is stored under a fixed key, so selecting again overwrites rather
                    // than duplicates, and deselecting removes exactly this key.
                    tabooAct.put("ditouzu","低头族");
                    Lg.d("选择的文字++","选择了 低头族");
                } else {
                    ditouzu = false;
                    tv_ditouzu.setBackgroundResource(R.drawable.bg_healthtext_unfocused);
                    // Removal goes by key only; if the incoming map held the same label under a
                    // different key, the highlight clears but that entry stays and is still sent.
                    tabooAct.remove("ditouzu");
                    Lg.d("选择的文字++","移除了 低头族");

                }

                break;
            case R.id.tv_jiuzuo:
                if (!jiuzuo) {
                    jiuzuo = true;
                    tv_jiuzuo.setBackgroundResource(R.drawable.bg_healthtext_focused);
                    tabooAct.put("jiuzuo","久坐");
                    Lg.d("选择的文字++","选择了 久坐");

                } else {
                    jiuzuo = false;
                    tv_jiuzuo.setBackgroundResource(R.drawable.bg_healthtext_unfocused);
                    tabooAct.remove("jiuzuo");
                    Lg.d("选择的文字++","移除了 久坐");

                }

                break;
            case R.id.tv_jiuzhan:
                if (!jiuzhan) {
                    jiuzhan = true;
                    tv_jiuzhan.setBackgroundResource(R.drawable.bg_healthtext_focused);
                    tabooAct.put("jiuzhan","久站");
                    Lg.d("选择的文字++","选择了 久站");
                } else {
                    jiuzhan = false;
                    tv_jiuzhan.setBackgroundResource(R.drawable.bg_healthtext_unfocused);
                    tabooAct.remove("jiuzhan");
                    Lg.d("选择的文字++","移除了 久站");
                }

                break;
            case R.id.tv_xiyan:
                if (!xiyan) {
                    xiyan = true;
                    tv_xiyan.setBackgroundResource(R.drawable.bg_healthtext_focused);
                    tabooAct.put("xiyan","吸烟");
                    Lg.d("选择的文字++","选择了 吸烟");
                } else {
                    xiyan = false;
                    tv_xiyan.setBackgroundResource(R.drawable.bg_healthtext_unfocused);
                    tabooAct.remove("xiyan");
                    Lg.d("选择的文字++","移除了 吸烟");
                }

                break;
            case R.id.tv_yinjiu:
                if (!yinjiu) {
                    yinjiu = true;
                    tv_yinjiu.setBackgroundResource(R.drawable.bg_healthtext_focused);
                    tabooAct.put("yinjiu","饮酒");
                    Lg.d("选择的文字++","选择了 饮酒");
                } else {
                    yinjiu = false;
                    tv_yinjiu.setBackgroundResource(R.drawable.bg_healthtext_unfocused);
                    tabooAct.remove("yinjiu");
                    Lg.d("选择的文字++","移除了 饮酒");
                }

                break;
            case R.id.tv_aoye:
                if (!aoye) {
                    aoye = true;
                    tv_aoye.setBackgroundResource(R.drawable.bg_healthtext_focused);
                    tabooAct.put("aoye","熬夜");
                    Lg.d("选择的文字++","选择了 熬夜");
                } else {
                    aoye = false;
                    tv_aoye.setBackgroundResource(R.drawable.bg_healthtext_unfocused);
                    tabooAct.remove("aoye");
                    Lg.d("选择的文字++","移除了 熬夜");
                }

                break;
            case R.id.tv_qiaoerlangtui:
                if (!qiaoerlangtui) {
                    qiaoerlangtui = true;
                    tv_qiaoerlangtui.setBackgroundResource(R.drawable.bg_healthtext_focused);
                    tabooAct.put("qiaoerlangtui","跷二郎腿");
                    Lg.d("选择的文字++","选择了 跷二郎腿");
                } else {
                    qiaoerlangtui = false;
                    tv_qiaoerlangtui.setBackgroundResource(R.drawable.bg_healthtext_unfocused);
                    tabooAct.remove("qiaoerlangtui");
                    Lg.d("选择的文字++","移除了 跷二郎腿");
                }

                break;
            case R.id.tv_qiangren:
                if (!qiangren) {
                    qiangren = true;
                    tv_qiangren.setBackgroundResource(R.drawable.bg_healthtext_focused);
                    tabooAct.put("qiangren","强忍大小便");
                    Lg.d("选择的文字++","选择了 强忍大小便");
                } else {
                    qiangren = false;
                    tv_qiangren.setBackgroundResource(R.drawable.bg_healthtext_unfocused);
                    tabooAct.remove("qiangren");
                    Lg.d("选择的文字++","移除了 强忍大小便");
                }

                break;
            case R.id.tv_fanhouwochuang:
                if (!fanhouwochuang) {
                    fanhouwochuang = true;
                    tv_fanhouwochuang.setBackgroundResource(R.drawable.bg_healthtext_focused);
                    tabooAct.put("fanhouwochuang","饭后卧床");
                    Lg.d("选择的文字++","选择了 饭后卧床");
                } else {
                    fanhouwochuang = false;
                    tv_fanhouwochuang.setBackgroundResource(R.drawable.bg_healthtext_unfocused);
                    tabooAct.remove("fanhouwochuang");
                    Lg.d("选择的文字++","移除了 饭后卧床");
                }

                break;
            case R.id.tv_rucekanshubao:
                if (!rucekanshubao) {
                    rucekanshubao = true;
                    tv_rucekanshubao.setBackgroundResource(R.drawable.bg_healthtext_focused);
                    tabooAct.put("rucekanshubao","如厕看书报");
                    Lg.d("选择的文字++","选择了 如厕看书报");
                } else {
                    rucekanshubao = false;
                    tv_rucekanshubao.setBackgroundResource(R.drawable.bg_healthtext_unfocused);
                    tabooAct.remove("rucekanshubao");
                    Lg.d("选择的文字++","移除了 如厕看书报");
                }

                break;
            case R.id.tv_buxiheshui:
                if (!buxiheshui) {
                    buxiheshui = true;
                    tv_buxiheshui.setBackgroundResource(R.drawable.bg_healthtext_focused);
                    tabooAct.put("buxiheshui","不喜喝水");
                    Lg.d("选择的文字++","选择了 不喜喝水");
                } else {
                    buxiheshui = false;
                    tv_buxiheshui.setBackgroundResource(R.drawable.bg_healthtext_unfocused);
                    tabooAct.remove("buxiheshui");
                    Lg.d("选择的文字++","移除了 不喜喝水");
                }

                break;

            case R.id.title_liv:
                // Leaves without posting; toggles already applied to tabooAct remain in that map
                // object.
                finish();
                break;
            case R.id.title_rtext:

                // Reset before each save so a second tap on save does not append to the previous
                // result.
                newObstericalHistory="";
                familyHistory="";
                newSurgery="";
                newFamilyHistory="";
                newDrugAallergy="";
                newContactAallergy="";
                newTaboo="";
                // No request is sent when TextUtil.isNull reports the id as empty; the log after
                // this block still runs.
                if (!TextUtil.isNull(id)) {
                    if (obstericalHistoryAct!=null&&obstericalHistoryAct.size()>0){
                        // Joins values in the map's key iteration order. Example: values "A" and
                        // "B" build "A,B," and the substring up to the last comma yields "A,B".
                        for (String key : obstericalHistoryAct.keySet()) {
                            String text = obstericalHistoryAct.get(key);
                            text=text+",";
                            newObstericalHistory=newObstericalHistory+text;
                        }
                        if (newObstericalHistory.length()>0){
                            // The last comma is always the separator the loop appended after the
                            // final value, so this strips exactly one trailing comma.
                            newObstericalHistory=newObstericalHistory.substring(0,newObstericalHistory.lastIndexOf(","));
                        }
                    }
                    // Same join for each remaining section; a null or empty map leaves its string
                    // empty.
                    if (surgeryAct!=null&&surgeryAct.size()>0){
                        for (String key : surgeryAct.keySet()) {
                            surgery = surgeryAct.get(key);
                            surgery=surgery+",";
                            newSurgery=newSurgery+surgery;
                        }
                        if (newSurgery.length()>0){
                            newSurgery=newSurgery.substring(0,newSurgery.lastIndexOf(","));
                        }
                    }
                    if (familyHistoryAct!=null&&familyHistoryAct.size()>0){
                        for (String key : familyHistoryAct.keySet()) {
                            familyHistory = familyHistoryAct.get(key);
                            familyHistory=familyHistory+",";
                            newFamilyHistory=newFamilyHistory+familyHistory;
                        }
                        if (newFamilyHistory.length()>0){
                            newFamilyHistory=newFamilyHistory.substring(0,newFamilyHistory.lastIndexOf(","));
                        }
                    }
                    if (drugAallergyAct!=null&&drugAallergyAct.size()>0){
                        for (String key : drugAallergyAct.keySet()) {
                            String text = drugAallergyAct.get(key);
                            text=text+",";
                            newDrugAallergy=newDrugAallergy+text;
                        }
                        if (newDrugAallergy.length()>0){
                            newDrugAallergy=newDrugAallergy.substring(0,newDrugAallergy.lastIndexOf(","));
                        }
                    }
                    if (contactAallergyAct!=null&&contactAallergyAct.size()>0){
                        for (String key : contactAallergyAct.keySet()) {
                            String text = contactAallergyAct.get(key);
                            text=text+",";
                            newContactAallergy=newContactAallergy+text;
                        }
                        if (newContactAallergy.length()>0){
                            newContactAallergy=newContactAallergy.substring(0,newContactAallergy.lastIndexOf(","));
                        }
                    }
                    // The only section changed on this screen; its values reflect the toggles made
                    // since initView.
                    if(tabooAct!=null&&tabooAct.size()>0){
                        for (String key : tabooAct.keySet()) {
                            String text = tabooAct.get(key);
                            text=text+",";
                            newTaboo=newTaboo+text;
                        }
                        if (newTaboo.length()>0){
                            newTaboo=newTaboo.substring(0,newTaboo.lastIndexOf(","));
                        }
                    }
                    // Every section is sent together, so the server receives the full record in
                    // one edit request.
                    httpCommit(id, newObstericalHistory, newSurgery, newFamilyHistory, newDrugAallergy, newContactAallergy,newTaboo);
                }
                // Logs the concatenated strings with no separator between sections.
                Lg.d("选择的文字++",newObstericalHistory+newSurgery+newFamilyHistory+newDrugAallergy+newContactAallergy+newTaboo);


                break;
        }
    }

    /**
     * Tag views filled in by ViewUtils; each id pairs with one boolean flag and one fixed key in
     * onClick and one label in setHealThText.
     */
    @ViewInject(R.id.tv_jiuzuo)
    TextView tv_jiuzuo;

    @ViewInject(R.id.tv_jiuzhan)
    TextView tv_jiuzhan;

    @ViewInject(R.id.tv_ditouzu)
    TextView tv_ditouzu;

    @ViewInject(R.id.tv_xiyan)
    TextView tv_xiyan;

    @ViewInject(R.id.tv_yinjiu)
    TextView tv_yinjiu;

    @ViewInject(R.id.tv_aoye)
    TextView tv_aoye;

    @ViewInject(R.id.tv_qiaoerlangtui)
    TextView tv_qiaoerlangtui;

    @ViewInject(R.id.tv_qiangren)
    TextView tv_qiangren;

    @ViewInject(R.id.tv_fanhouwochuang)
    TextView tv_fanhouwochuang;

    @ViewInject(R.id.tv_rucekanshubao)
    TextView tv_rucekanshubao;

    @ViewInject(R.id.tv_buxiheshui)
    TextView tv_buxiheshui;

    private String s;
    private String s2;
    /**
     * Builds the JSON body, wraps it through Submit.postSubmit with the inherited user, and queues
     * a Volley POST; the method returns at once and the outcome arrives in the listeners.
     */
    private void httpCommit(String id, String newObstericalHistory,String newSurgery,  String newFamilyHistory, String newDrugAallergy, String newContactAallergy, String newTaboo) {
        String url = "https://203.0.113.1/DOnline/mobile/patient/health/records/edit";
        JSONObject d_params = new JSONObject();
        try {

            d_params.put("obstericalHistory", newObstericalHistory);
            d_params.put("surgery", newSurgery);
            // Free-text inputs for the other sections are passed through from healThInput
            // unchanged.
            d_params.put("surgeryInput",healThInput.get("SurgeryInput"));
            d_params.put("familyHistory", newFamilyHistory);
            d_params.put("familyHistoryInput",healThInput.get("FamilyHistoryInput"));
            d_params.put("drugAallergy", newDrugAallergy);
            d_params.put("drugAallergyInput",healThInput.get("DrugAallergyInput"));
            d_params.put("taboo", newTaboo);
            // The taboo note is read from et_memo at send time and trimmed, instead of taking the
            // incoming "TabooInput" value.
            d_params.put("tabooInput", et_memo.getText().toString().trim());
            d_params.put("contactAallergy", newContactAallergy);
            d_params.put("contactAallergyInput",healThInput.get("ContactAallergyInput"));
            d_params.put("id", id);
            String content = Submit.postSubmit(user, d_params);
            JsonObjectPostRequest request = new JsonObjectPostRequest(url, content,
                    new Response.Listener<JSONObject>() {
                        public void onResponse(JSONObject jsonObject) {
                            // Parses the reply with the inherited Gson helper and branches on the
                            // info code string; codes other than the three handled below give the
                            // user no feedback.
                            JEntity jEntity = mGsonUtils.jsonToObject(jsonObject.toString(), JEntity.class);
                            String infoCode = jEntity.getJInfo().getInfoCode();
                            switch (infoCode) {
                                case "888":
                                    // Stores the saved memo in the local input map, then closes
                                    // the screen.
                                    healThInput.put("TabooInput",et_memo.getText().toString().trim());
                                    ToastUtils.showToast(mAct, "提交成功");
                                    finish();
                                    break;
                                case "205":
                                    ToastUtils.showToast(mAct, "没有这个成员");
                                    break;
                                case "108":
                                    ToastUtils.showToast(mAct, "账号或密码错误，请重新登录");
                                    // Clears stored preferences and the login flag before opening
                                    // LoginAct; this activity is not finished, so it stays on the
                                    // back stack.
                                    preferences.clear();
                                    app.IsLogin = false;
                                    Intent intent = new Intent(mAct, LoginAct.class);
                                    startActivity(intent);
                                    break;
                            }

                        }

                    }, new Response.ErrorListener() {
                public void onErrorResponse(VolleyError volleyError) {
                    // Any Volley error only shows a toast; the screen stays open and save can be
                    // tapped again.
                    ToastUtils.showToast(mAct, "服务器连接异常");
                }
            });

            RequestManager.getRequestQueue().add(request);
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Restores tag state by matching label values, not keys, so a known label under any key
     * highlights its tag and unknown labels are logged and ignored. It sets only flags and
     * backgrounds and never changes the maps. Example: {"k":"久坐"} sets jiuzuo and focuses
     * tv_jiuzuo.
     */
    public void setHealThText(Map<String, String> tabooAct,Map<String,String> healThInput){

        for (String key: tabooAct.keySet()) {
            String textSelected = tabooAct.get(key);
            Lg.d("setHealThText ", "" + textSelected);
            // The checks are separate ifs; since the labels all differ, at most one matches each
            // value.
            if (textSelected.equals("低头族")){
                ditouzu = true;
                tv_ditouzu.setBackgroundResource(R.drawable.bg_healthtext_focused);

            }if (textSelected.equals("久坐")){
                jiuzuo = true;
                tv_jiuzuo.setBackgroundResource(R.drawable.bg_healthtext_focused);

            }if (textSelected.equals("久站")){
                jiuzhan = true;
                tv_jiuzhan.setBackgroundResource(R.drawable.bg_healthtext_focused);

            }if (textSelected.equals("吸烟")){
                xiyan = true;
                tv_xiyan.setBackgroundResource(R.drawable.bg_healthtext_focused);

            }if (textSelected.equals("饮酒")){
                yinjiu = true;
                tv_yinjiu.setBackgroundResource(R.drawable.bg_healthtext_focused);

            }if (textSelected.equals("熬夜")){
                aoye = true;
                tv_aoye.setBackgroundResource(R.drawable.bg_healthtext_focused);

            }if (textSelected.equals("跷二郎腿")){
                qiaoerlangtui = true;
                tv_qiaoerlangtui.setBackgroundResource(R.drawable.bg_healthtext_focused);

            }if (textSelected.equals("强忍大小便")){
                qiangren = true;
                tv_qiangren.setBackgroundResource(R.drawable.bg_healthtext_focused);

            }if (textSelected.equals("饭后卧床")){
                fanhouwochuang = true;
                tv_fanhouwochuang.setBackgroundResource(R.drawable.bg_healthtext_focused);

            }if (textSelected.equals("如厕看书报")){
                rucekanshubao = true;
                tv_rucekanshubao.setBackgroundResource(R.drawable.bg_healthtext_focused);

            }if (textSelected.equals("不喜喝水")){
                buxiheshui = true;
                tv_buxiheshui.setBackgroundResource(R.drawable.bg_healthtext_focused);

            }



        }
        // Fills the memo box from "TabooInput", the same key the success handler in httpCommit
        // updates.
        et_memo.setText(healThInput.get("TabooInput"));
    }

}
