/*
 * Lets the user pick food and contact allergens from a fixed set of toggle labels, add a free-text
 * note, and save them with the rest of a member's health record. The launching intent supplies a
 * member id, a map of selection maps keyed by section name and a map of free-text inputs.
 * setHealThText pre-selects labels from the "ContactAallergyAct" section, and each tap adds or
 * removes a value in that section's map. Saving joins every section's values into comma-separated
 * strings and posts them with all free-text inputs in one request. The activity closes only after
 * the server answers "888".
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

public class ContactAallergyAct extends BaseAct implements View.OnClickListener {
    @ViewInject(R.id.title)
    TextView title;
    @ViewInject(R.id.title_liv)
    ImageView title_liv;
    @ViewInject(R.id.title_rtext)
    TextView title_rtext;
    @ViewInject(R.id.et_memo)
    EditText et_memo;
    @ViewInject(R.id.tv_mangguo)
    TextView tv_mangguo;
    @ViewInject(R.id.tv_niunai)
    TextView tv_niunai;
    @ViewInject(R.id.tv_haixian)
    TextView tv_haixian;
    @ViewInject(R.id.tv_sun)
    TextView tv_sun;
    @ViewInject(R.id.tv_xianggu)
    TextView tv_xianggu;
    @ViewInject(R.id.tv_huanggua)
    TextView tv_huanggua;
    @ViewInject(R.id.tv_huafen)
    TextView tv_huafen;
    @ViewInject(R.id.tv_youqi)
    TextView tv_youqi;
    @ViewInject(R.id.tv_pimao)
    TextView tv_pimao;
    @ViewInject(R.id.tv_huazhuangpin)
    TextView tv_huazhuangpin;

    /**
     * Each flag tracks whether its label is selected and picks the branch in onClick: false adds
     * the value to contactAallergyAct, true removes it. setHealThText sets the flags from the
     * incoming selections, so a pre-selected label is removed by its first tap.
     */
    private boolean mangguo = false;
    private boolean niunai = false;
    private boolean haixian = false;
    private boolean sun = false;
    private boolean xianggu = false;
    private boolean huanggua = false;
    private boolean huafen = false;
    private boolean youqi = false;
    private boolean pimao = false;
    private boolean huazhuangpin = false;
    private boolean jinshi = false;

    private String text;
    private String id;
    /**
     * Selection maps keyed by section name ("ObstericalHistoryAct", "SurgeryAct" and so on). The
     * save request resends every section, not only this screen's, so each one must be present
     * here.
     */
    private Map<String, Map<String, String>> textSelectedAll;

    private String newText,newTaboo,newContactAallergy,newDrugAallergy;
    private String newSurgery,newFamilyHistory,newObstericalHistory;
    /**
     * Per-section maps taken out of textSelectedAll, plus healThInput, which holds the free-text
     * notes keyed like "SurgeryInput" and "ContactAallergyInput".
     */
    private Map<String, String> contactAallergyAct,healThInput,obstericalHistoryAct,surgeryAct,familyHistoryAct,drugAallergyAct,tabooAct;
    private String s,surgery,familyHistory;
    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.act_my_myson_contactaallergy);
        ViewUtils.inject(this);
        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
        id = getIntent().getStringExtra("id");
        textSelectedAll = (Map<String, Map<String, String>>) getIntent().getSerializableExtra("textMap");
        healThInput = (Map<String, String>) getIntent().getSerializableExtra("healThInput");
        obstericalHistoryAct = textSelectedAll.get("ObstericalHistoryAct");
        surgeryAct = textSelectedAll.get("SurgeryAct");
        familyHistoryAct = textSelectedAll.get("FamilyHistoryAct");
        drugAallergyAct = textSelectedAll.get("DrugAallergyAct");
        contactAallergyAct = textSelectedAll.get("ContactAallergyAct");
        tabooAct = textSelectedAll.get("TabooAct");
        // Runs after ViewUtils.inject, because it sets backgrounds on the injected label views and
        // fills et_memo.
        setHealThText(contactAallergyAct,healThInput);

    }

    @Override
    public void initData() {
        title.setText("食物和接触物过敏");
        title_liv.setVisibility(View.VISIBLE);
        title_rtext.setVisibility(View.VISIBLE);
        title_rtext.setText("保存");
        title_liv.setOnClickListener(this);
        title_rtext.setOnClickListener(this);
        tv_mangguo.setOnClickListener(this);
        tv_niunai.setOnClickListener(this);
        tv_haixian.setOnClickListener(this);
        tv_sun.setOnClickListener(this);
        tv_xianggu.setOnClickListener(this);
        tv_huanggua.setOnClickListener(this);
        tv_huafen.setOnClickListener(this);
        tv_youqi.setOnClickListener(this);
        tv_pimao.setOnClickListener(this);
        tv_huazhuangpin.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_liv:
                finish();
                break;
            case R.id.title_rtext:
                // Resets every joined string before building, so pressing save twice does not add
                // the previous values again.
                newObstericalHistory = "";
                familyHistory = "";
                newSurgery = "";
                newFamilyHistory = "";
                newDrugAallergy = "";
                newContactAallergy = "";
                newTaboo = "";
                // Only posts when TextUtil.isNull reports a member id. Otherwise nothing is sent
                // and the screen stays open.
                if (!TextUtil.isNull(id)){
                    if (obstericalHistoryAct != null && obstericalHistoryAct.size() > 0) {
                        // Adds each value plus a comma, in the map's key iteration order. For
                        // values "A" and "B" this builds "A,B,", and the next step trims it to
                        // "A,B".
                        for (String key : obstericalHistoryAct.keySet()) {
                            String s = obstericalHistoryAct.get(key);
                            String text = s + ",";
                            newObstericalHistory = newObstericalHistory + text;
                        }
                        if (newObstericalHistory.length() > 0) {
                            // Cuts off the final comma. The length check always passes here,
                            // because a non-empty map adds at least one comma. An empty or missing
                            // map leaves the string as "".
                            newObstericalHistory = newObstericalHistory.substring(0,newObstericalHistory.lastIndexOf(","));
                        }
                    }
                    if (surgeryAct != null && surgeryAct.size() > 0){
                        for (String key : surgeryAct.keySet()) {
                            String s = surgeryAct.get(key);
                            // surgery and familyHistory are fields used here only as scratch space
                            // for the current value plus its comma.
                            surgery = s + ",";
                            newSurgery = newSurgery + surgery;
                        }
                        if (newSurgery.length() > 0) {
                            newSurgery = newSurgery.substring(0,newSurgery.lastIndexOf(","));
                        }
                    }
                    if (familyHistoryAct != null && familyHistoryAct.size() > 0){
                        for (String key : familyHistoryAct.keySet()) {
                            String s = familyHistoryAct.get(key);
                            familyHistory = s + ",";
                            newFamilyHistory = newFamilyHistory +familyHistory;
                        }
                        if (newFamilyHistory.length() > 0) {
                            newFamilyHistory = newFamilyHistory.substring(0,newFamilyHistory.lastIndexOf(","));
                        }
                    }
                    if (drugAallergyAct != null && drugAallergyAct.size() > 0){
                        for (String key : drugAallergyAct.keySet()) {
                            String s = drugAallergyAct.get(key);
                            String item = s + ",";
                            newDrugAallergy = newDrugAallergy +item;
                        }
                        if (newDrugAallergy.length() > 0) {
                            newDrugAallergy = newDrugAallergy.substring(0,newDrugAallergy.lastIndexOf(","));
                        }
                    }
                    if (contactAallergyAct != null && contactAallergyAct.size() > 0){
                        for (String key : contactAallergyAct.keySet()) {
                            String s = contactAallergyAct.get(key);
                            String item = s + ",";
                            newContactAallergy = newContactAallergy + item;
                        }
                        if (newContactAallergy.length() > 0) {
                            newContactAallergy = newContactAallergy.substring(0,newContactAallergy.lastIndexOf(","));
                        }
                    }
                    if (tabooAct != null && tabooAct.size() > 0){
                        for (String key : tabooAct.keySet()) {
                            String s = tabooAct.get(key);
                            String item = s + ",";
                            newTaboo = newTaboo +item;
                        }
                        if (newTaboo.length() > 0) {
                            newTaboo = newTaboo.substring(0,newTaboo.lastIndexOf(","));
                        }
                    }
                    // Sends all six joined sections, including this screen's contact-allergy
                    // values, in one call.
                    httpCommit(id,newObstericalHistory,newSurgery,newFamilyHistory,newDrugAallergy,newContactAallergy,newTaboo);
                }
                // Logs the joined strings even when no request was sent.
                Lg.d("选择的文字++",newObstericalHistory+newSurgery+newFamilyHistory+newDrugAallergy+newContactAallergy+newTaboo);
                break;
            case R.id.tv_mangguo:
                // Every label case follows this pattern: flip the flag, swap the background
                // between the focused and unfocused drawables, and put or remove a fixed key with
                // the label's value in contactAallergyAct.
                if (mangguo == false){
                    mangguo = true;
                    tv_mangguo.setBackgroundResource(R.drawable.bg_healthtext_focused);
                    contactAallergyAct.put("mangguo","芒果");
                }else {
                    mangguo = false;
                    tv_mangguo.setBackgroundResource(R.drawable.bg_healthtext_unfocused);
                    contactAallergyAct.remove("mangguo");
                }
                break;
            case R.id.tv_niunai:
                if (niunai == false){
                    niunai = true;
                    tv_niunai.setBackgroundResource(R.drawable.bg_healthtext_focused);
                    contactAallergyAct.put("niunai","牛奶");
                }else {
                    niunai = false;
                    tv_niunai.setBackgroundResource(R.drawable.bg_healthtext_unfocused);
                    contactAallergyAct.remove("niunai");
                }
                break;
            case R.id.tv_haixian:
                if (haixian == false){
                    haixian = true;
                    tv_haixian.setBackgroundResource(R.drawable.bg_healthtext_focused);
                    contactAallergyAct.put("haixian","海鲜");
                }else {
                    haixian = false;
                    tv_haixian.setBackgroundResource(R.drawable.bg_healthtext_unfocused);
                    contactAallergyAct.remove("haixian");
                }
                break;
            case R.id.tv_sun:
                if (sun == false){
                    sun = true;
                    tv_sun.setBackgroundResource(R.drawable.bg_healthtext_focused);
                    contactAallergyAct.put("sun","笋");
                }else {
                    sun = false;
                    tv_sun.setBackgroundResource(R.drawable.bg_healthtext_unfocused);
                    contactAallergyAct.remove("sun");
                }
                break;
            case R.id.tv_xianggu:
                if (xianggu == false){
                    xianggu = true;
                    tv_xianggu.setBackgroundResource(R.drawable.bg_healthtext_focused);
                    contactAallergyAct.put("xianggu","香菇");
                }else {
                    xianggu = false;
                    tv_xianggu.setBackgroundResource(R.drawable.bg_healthtext_unfocused);
                    contactAallergyAct.remove("xianggu");
                }
                break;
            case R.id.tv_huanggua:
                if (huanggua == false){
                    huanggua = true;
                    tv_huanggua.setBackgroundResource(R.drawable.bg_healthtext_focused);
                    contactAallergyAct.put("huanggua","黄瓜");
                }else {
                    huanggua = false;
                    tv_huanggua.setBackgroundResource(R.drawable.bg_healthtext_unfocused);
                    contactAallergyAct.remove("huanggua");
                }
                break;
            case R.id.tv_huafen:
                if (huafen == false){
                    huafen = true;
                    tv_huafen.setBackgroundResource(R.drawable.bg_healthtext_focused);
                    contactAallergyAct.put("huafen","花粉");
                }else {
                    huafen = false;
                    tv_huafen.setBackgroundResource(R.drawable.bg_healthtext_unfocused);
                    contactAallergyAct.remove("huafen");
                }
                break;
            case R.id.tv_youqi:
                if (youqi == false){
                    youqi = true;
                    tv_youqi.setBackgroundResource(R.drawable.bg_healthtext_focused);
                    contactAallergyAct.put("youqi","油漆");
                }else {
                    youqi = false;
                    tv_youqi.setBackgroundResource(R.drawable.bg_healthtext_unfocused);
                    contactAallergyAct.remove("youqi");
                }
                break;
            case R.id.tv_pimao:
                if (pimao == false){
                    pimao = true;
                    tv_pimao.setBackgroundResource(R.drawable.bg_healthtext_focused);
                    contactAallergyAct.put("pimao","皮毛");
                }else {
                    pimao = false;
                    tv_pimao.setBackgroundResource(R.drawable.bg_healthtext_unfocused);
                    contactAallergyAct.remove("pimao");
                }
                break;
            case R.id.tv_huazhuangpin:
                if (huazhuangpin == false){
                    huazhuangpin = true;
                    tv_huazhuangpin.setBackgroundResource(R.drawable.bg_healthtext_focused);
                    contactAallergyAct.put("huazhuangpin","化妆品");
                }else {
                    huazhuangpin = false;
                    tv_huazhuangpin.setBackgroundResource(R.drawable.bg_healthtext_unfocused);
                    contactAallergyAct.remove("huazhuangpin");
                }
                break;

        }
    }
    /**
     * Builds one JSON body with the joined sections, the four free-text inputs for the other
     * sections taken from healThInput, this screen's note and the member id. It then queues a
     * Volley POST whose callbacks run the outcome handling below. Nothing changes locally until
     * the server replies.
     */
    private void httpCommit(String id,String newObstericalHistory,String newSurgery,String newFamilyHistory,String newDrugAallergy,String newContactAallergy,String newTaboo) {
        String url = "https://203.0.113.10/DOnline/mobile/patient/health/records/edit";
        JSONObject d_params = new JSONObject();
        try {
            d_params.put("obstericalHistory", newObstericalHistory);
            d_params.put("surgery", newSurgery);
            // The other sections' notes are sent back exactly as received in healThInput, so
            // saving here keeps them unchanged on the server.
            d_params.put("surgeryInput", healThInput.get("SurgeryInput"));
            d_params.put("familyHistory", newFamilyHistory);
            d_params.put("familyHistoryInput", healThInput.get("FamilyHistoryInput"));
            d_params.put("drugAallergy", newDrugAallergy);
            d_params.put("drugAallergyInput", healThInput.get("DrugAallergyInput"));
            d_params.put("taboo", newTaboo);
            d_params.put("tabooInput", healThInput.get("TabooInput"));
            d_params.put("contactAallergy", newContactAallergy);
            // The note is sent untrimmed, but on success the trimmed text is stored in
            // healThInput.
            d_params.put("contactAallergyInput", et_memo.getText().toString());
            d_params.put("id", id);
            // Submit.postSubmit turns the current user and the parameters into the request body
            // string.
            final String content = Submit.postSubmit(user, d_params);
            JsonObjectPostRequest request = new JsonObjectPostRequest(url, content,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            JEntity jEntity = mGsonUtils.jsonToObject(jsonObject.toString(), JEntity.class);
                            String infoCode = jEntity.getJInfo().getInfoCode();
                            // Only these three codes are handled. Any other infoCode leaves the
                            // screen open and shows nothing.
                            switch (infoCode) {
                                case "888":
                                    // Updates the shared healThInput map before finishing, so it
                                    // matches what was saved.
                                    healThInput.put("ContactAallergyInput",et_memo.getText().toString().trim());
                                    ToastUtils.showToast(mAct, "提交成功");
                                    finish();
                                    break;
                                case "205":
                                    ToastUtils.showToast(mAct, "没有这个成员");
                                    break;
                                // Clears the stored preferences, marks the app as logged out and
                                // opens LoginAct. This activity is not finished here.
                                case "108":
                                    ToastUtils.showToast(mAct, "账号或密码错误，请重新登录");
                                    //清空保存的用户数据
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
                    // Network or HTTP failures only show a toast. The selections stay as they are,
                    // so the user can press save again.
                    ToastUtils.showToast(mAct, "服务器连接异常");
                }
            });
            RequestManager.getRequestQueue().add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks a label as selected when its exact text appears among the map's values. The keys are
     * ignored, and values that match no label change nothing. Finally it copies the saved note
     * into et_memo.
     */
    public void setHealThText(Map<String, String> contactAallergyAct, Map<String, String> healThInput) {
        for (String key : contactAallergyAct.keySet()) {
            String s = contactAallergyAct.get(key);
            Lg.d("setHealThText ","" + s);
            // These checks are independent ifs, so a value matches at most one label, and several
            // values can select several labels.
            if (s.equals("芒果")){
                mangguo = true;
                tv_mangguo.setBackgroundResource(R.drawable.bg_healthtext_focused);
            }
            if (s.equals("牛奶")){
                niunai = true;
                tv_niunai.setBackgroundResource(R.drawable.bg_healthtext_focused);
            }
            if (s.equals("海鲜")){
                haixian = true;
                tv_haixian.setBackgroundResource(R.drawable.bg_healthtext_focused);
            }
            if (s.equals("笋")){
                sun = true;
                tv_sun.setBackgroundResource(R.drawable.bg_healthtext_focused);
            }
            if (s.equals("香菇")){
                xianggu = true;
                tv_xianggu.setBackgroundResource(R.drawable.bg_healthtext_focused);
            }
            if (s.equals("黄瓜")){
                huanggua = true;
                tv_huanggua.setBackgroundResource(R.drawable.bg_healthtext_focused);
            }
            if (s.equals("花粉")){
                huafen = true;
                tv_huafen.setBackgroundResource(R.drawable.bg_healthtext_focused);
            }
            if (s.equals("油漆")){
                youqi = true;
                tv_youqi.setBackgroundResource(R.drawable.bg_healthtext_focused);
            }
            if (s.equals("皮毛")){
                pimao = true;
                tv_pimao.setBackgroundResource(R.drawable.bg_healthtext_focused);
            }if (s.equals("化妆品")){
                huazhuangpin = true;
                tv_huazhuangpin.setBackgroundResource(R.drawable.bg_healthtext_focused);
            }
            
        }
        // If healThInput has no "ContactAallergyInput" entry, the value passed to setText is null.
        et_memo.setText(healThInput.get("ContactAallergyInput"));
    }

}
