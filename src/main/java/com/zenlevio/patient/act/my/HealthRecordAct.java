/*
 * Shows one family member's health record: a header with name, sex and age, and six sections that
 * each open their own editor screen. On start, the member request for the preferences default id
 * runs first. On code "888" it chains the record request, which searches each section string for
 * known labels and fills one map of fixed tokens per section, plus a map of free-text notes. Those
 * maps are shared state: every section screen is launched with the whole textSelectedAll map and
 * healThInput, and a code-1 result replaces both fields. Picking another member in MyFamilyAct
 * reloads the header and the maps for the returned id.
 */
package com.zenlevio.patient.act.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zenlevio.patient.R;
import com.zenlevio.patient.act.my.myson.ContactAallergyAct;
import com.zenlevio.patient.act.my.myson.DrugAallergyAct;
import com.zenlevio.patient.act.my.myson.FamilyHistoryAct;
import com.zenlevio.patient.act.my.myson.ObstericalHistoryAct;
import com.zenlevio.patient.act.my.myson.SurgeryAct;
import com.zenlevio.patient.act.my.myson.TabooAct;
import com.zenlevio.patient.common.BaseAct;
import com.zenlevio.patient.entity.JDataEntity;
import com.zenlevio.patient.entity.JEntity;
import com.zenlevio.patient.utils.Lg;
import com.zenlevio.patient.utils.Submit;
import com.zenlevio.patient.utils.TextUtil;
import com.zenlevio.patient.utils.http.JsonObjectPostRequest;
import com.zenlevio.patient.utils.http.RequestManager;
import com.zenlevio.patient.utils.sys.ToastUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 个人健康档案
 */
public class HealthRecordAct extends BaseAct implements View.OnClickListener {
    private static final int GETPERSONINFOREQUEST = 0;// 同我的家人界面请求id
    public static final int GETPERSONINFORESULT = 0;// 接受我的家人界面返回id值标识
    public static final int HEALTHTEXTRESULT = 1;// 接受从各文本返回的值标识
    /**
     * Shares the value 0 with GETPERSONINFOREQUEST, so both checks in onActivityResult match every
     * result and only the result code decides what happens: 0 reloads the member, 1 takes back the
     * edited maps.
     */
    private static final int HEALTHTEXTREQUEST = 0;
    /**
     * Set only from a family-screen result and used for that reload; the section screens are still
     * launched with the preferences default id.
     */
    private String id;// 传过来的家人id值

    @ViewInject(R.id.tv_name)
    TextView tv_name;
    @ViewInject(R.id.tv_sex)
    TextView tv_sex;
    @ViewInject(R.id.tv_age)
    TextView tv_age;
    @ViewInject(R.id.title_liv)
    ImageView title_liv;
    @ViewInject(R.id.title_rtext)
    TextView title_rtext;
    @ViewInject(R.id.rl_familyperson)// 家庭个人信息 p1
    RelativeLayout rl_familyperson;
    @ViewInject(R.id.rl_obstericalHistory)// 婚育史 p2
    RelativeLayout rl_obstericalHistory;
    @ViewInject(R.id.rl_surgery)// 手术/外伤史
    RelativeLayout rl_surgery;
    @ViewInject(R.id.rl_familyHistory)// 家族史
    RelativeLayout rl_familyHistory;
    @ViewInject(R.id.rl_drugAallergy)// 药物过敏史
    RelativeLayout rl_drugAallergy;
    @ViewInject(R.id.rl_contactAallergy)// 接触过敏史
    RelativeLayout rl_contactAallergy;
    @ViewInject(R.id.rl_taboo)// 嗜好/禁忌
    RelativeLayout rl_taboo;
    @ViewInject(R.id.title)
    TextView title;
    /**
     * Each section map is keyed by a fixed pinyin token with the matched Chinese label as its
     * value, e.g. yihun=已婚. httpGetTextInfo clears and refills these maps, then stores each one in
     * textSelectedAll under its section screen's class name.
     */
    private Map<String, String> obstericalHistoryMap = new HashMap<String, String>();// 婚育史
    private Map<String, String> surgeryMap = new HashMap<String, String>();// 手术/外伤史
    private Map<String, String> familyHistoryMap = new HashMap<String, String>();// 操作过来记录家族史数据表
    private Map<String, String> drugAallergyMap = new HashMap<String, String>();// 药物过敏史数据表
    private Map<String, String> contactAallergyMap = new HashMap<String, String>();// 接触过敏史数据表
    private Map<String, String> tabooMap = new HashMap<String, String>();// 嗜好/禁忌
    /**
     * Holds free-text notes under SurgeryInput, FamilyHistoryInput, DrugAallergyInput,
     * ContactAallergyInput and TabooInput. A key is put only when TextUtil.isNull rejects the
     * server value as non-empty, so an absent key means no note.
     */
    private Map<String, String> healThInput = new HashMap<String, String>();// 文本输入保存
    /**
     * Keyed by ObstericalHistoryAct, SurgeryAct, FamilyHistoryAct, DrugAallergyAct,
     * ContactAallergyAct and TabooAct. After a section screen returns, this field is the map from
     * its result, so its values are no longer the six field maps above until the record is
     * reloaded.
     */
    private Map<String, Map<String, String>> textSelectedAll = new HashMap<String, Map<String, String>>();// textSelected
    // 总的{key=Object,value=map}map

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.act_my_healthrecord);
        // Injection must follow setContentView, because each @ViewInject id is looked up in the
        // inflated layout; initData relies on these fields being set.
        ViewUtils.inject(this);
        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
        Lg.d("defualt_id", preferences.getDefualtId() + "666666666666666666");
    }

    @Override
    public void initData() {
        // Starts the load chain: the member reply, on success, requests the record for the same
        // id, so the header is filled before the section maps.
        httpGetFamilyPersonInfo(preferences.getDefualtId());// 获取成员信息
        title.setText("个人健康档案");
        title_liv.setVisibility(View.VISIBLE);
        title_rtext.setVisibility(View.GONE);
        title_liv.setOnClickListener(this);
        // Listeners are attached at once, so a section opened before the record reply arrives is
        // handed the maps as they stand, empty on first load.
        rl_familyperson.setOnClickListener(this);
        rl_obstericalHistory.setOnClickListener(this);
        rl_surgery.setOnClickListener(this);
        rl_familyHistory.setOnClickListener(this);
        rl_drugAallergy.setOnClickListener(this);
        rl_contactAallergy.setOnClickListener(this);
        rl_taboo.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Each row maps to one screen; the family row uses its own request code constant, and the
        // six section rows share HEALTHTEXTREQUEST.
        switch (v.getId()) {
            case R.id.rl_familyperson:// 家庭成员
                // The extra Act=HealthRecordAct tags the launch with this screen's name; the
                // chosen member comes back to onActivityResult as an "id" extra.
                Intent intent = new Intent(this, MyFamilyAct.class);
                intent.putExtra("Act", "HealthRecordAct");
                startActivityForResult(intent, GETPERSONINFOREQUEST);
                break;

            case R.id.rl_obstericalHistory:// 婚育史
                // Every section launch below follows the same pattern: the default id, the whole
                // textSelectedAll under "textMap", and healThInput under "healThInput". The casts
                // to Serializable hold because both fields are HashMaps.
                Intent obstericalHistory = new Intent(this,
                        ObstericalHistoryAct.class);
                obstericalHistory.putExtra("id", preferences.getDefualtId());
                obstericalHistory.putExtra("textMap",
                        (Serializable) textSelectedAll);
                obstericalHistory.putExtra("healThInput",
                        (Serializable) healThInput);
                startActivityForResult(obstericalHistory, HEALTHTEXTREQUEST);
                break;
            case R.id.rl_surgery:// 手术/外伤史
                Intent surgery = new Intent(this, SurgeryAct.class);
                surgery.putExtra("id", preferences.getDefualtId());
                surgery.putExtra("textMap", (Serializable) textSelectedAll);
                surgery.putExtra("healThInput", (Serializable) healThInput);
                startActivityForResult(surgery, HEALTHTEXTREQUEST);
                break;
            case R.id.rl_familyHistory:// 家族史
                Intent familyHistory = new Intent(this, FamilyHistoryAct.class);
                familyHistory.putExtra("id", preferences.getDefualtId());
                familyHistory.putExtra("textMap", (Serializable) textSelectedAll);
                familyHistory.putExtra("healThInput",
                        (Serializable) healThInput);
                startActivityForResult(familyHistory, HEALTHTEXTREQUEST);
                break;
            case R.id.rl_drugAallergy:// 药物过敏史
                Intent drugAallergy = new Intent(this, DrugAallergyAct.class);
                drugAallergy.putExtra("id", preferences.getDefualtId());
                drugAallergy.putExtra("textMap", (Serializable) textSelectedAll);
                drugAallergy.putExtra("healThInput",
                        (Serializable) healThInput);
                startActivityForResult(drugAallergy, HEALTHTEXTREQUEST);
                break;
            case R.id.rl_contactAallergy:// 接触过敏史
                Intent contactAallergy = new Intent(this,
                        ContactAallergyAct.class);
                contactAallergy.putExtra("id", preferences.getDefualtId());
                contactAallergy.putExtra("textMap",
                        (Serializable) textSelectedAll);
                contactAallergy.putExtra("healThInput",
                        (Serializable) healThInput);
                startActivityForResult(contactAallergy, HEALTHTEXTREQUEST);
                break;
            case R.id.rl_taboo:// 嗜好/禁忌
                Intent taboo = new Intent(this, TabooAct.class);
                taboo.putExtra("id", preferences.getDefualtId());
                taboo.putExtra("textMap", (Serializable) textSelectedAll);
                taboo.putExtra("healThInput", (Serializable) healThInput);
                startActivityForResult(taboo, HEALTHTEXTREQUEST);
                break;
            case R.id.title_liv:// 返回
                // The left title image acts as the back control and closes this screen.
                finish();
                break;

            // Clicks from any other view are ignored.
            default:
                break;
        }

    }

    // 接受从成员界面传来的id并刷新个人信息
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 是MyFamilyAct传来的数据更新界面数据
        if (requestCode == GETPERSONINFOREQUEST) {
            switch (resultCode) {
                case GETPERSONINFORESULT:
                    // A null intent, or an id that TextUtil.isNull rejects, leaves the current
                    // member and maps on screen.
                    if (data != null && !TextUtil.isNull(data.getStringExtra("id"))) {
                        id = data.getStringExtra("id");// 返回新id用于请求数据
                        Lg.d("defualt_id", id + "33333333333333");
                        // Reloads the header and, through the chained request, the record maps for
                        // the new member. Any unsaved section edits held in the fields are then
                        // cleared once the record reply arrives.
                        httpGetFamilyPersonInfo(id);
                    }
                    break;
            }
        }
        if (requestCode == HEALTHTEXTREQUEST) {
            switch (resultCode) {
                case HEALTHTEXTRESULT:
                    if (data != null) {
                        // A code-1 result is expected to carry both extras: the keySet loop below
                        // reads textMap without a null check. The returned maps replace the fields
                        // outright. For example, a SurgeryAct return of {SurgeryAct={guzhe=骨折}} is
                        // exactly what the next section screen is handed.
                        textSelectedAll = (Map<String, Map<String, String>>) data
                                .getSerializableExtra("textMap");
                        healThInput = (Map<String, String>) data
                                .getSerializableExtra("healThInput");
                        for (String key : textSelectedAll.keySet()) {
                            Lg.d("textSelected 总的", "" + textSelectedAll.get(key));
                        }
                    }
                    break;
            }
        }
    }

    /**
     * 获取健康档案表数据json文本
     *
     * @param id
     */
    private void httpGetTextInfo(final String id) {
        // Posts the member id, packed together with the user by Submit.postSubmit, and rebuilds
        // every section map from the first record in the reply.
        String url = "https://203.0.113.1/DOnline/mobile/patient/health/records/view";
        JSONObject d_params = new JSONObject();
        try {
            d_params.put("id", id);
            String content = Submit.postSubmit(user, d_params);
            JsonObjectPostRequest request = new JsonObjectPostRequest(url,
                    content, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject jsonObject) {
                    // The reply is mapped onto JEntity. Only info code "888" leads on; any other
                    // code ends the callback with no toast and no change to the maps.
                    JEntity jEntity = mGsonUtils.jsonToObject(
                            jsonObject.toString(), JEntity.class);
                    JEntity.JInfoEntity jInfo = jEntity.getJInfo();
                    if (jInfo.getInfoCode().equals("888")) {
                        List<JDataEntity> jData = jEntity.getJData();
                        // Everything is cleared before parsing, including the notes and
                        // textSelectedAll. An "888" reply with no records therefore leaves every
                        // section empty rather than showing the previous member's selections.
                        healThInput.clear();
                        obstericalHistoryMap.clear();
                        surgeryMap.clear();
                        familyHistoryMap.clear();
                        drugAallergyMap.clear();
                        contactAallergyMap.clear();
                        tabooMap.clear();
                        textSelectedAll.clear();
                        if (jData != null && jData.size() > 0) {
                            // Only the first record is read; any further records are ignored.
                            JDataEntity jDataEntity = jData.get(0);
                            // 婚育史
                            String obstericalHistory = jDataEntity
                                    .getObstericalHistory();
                            Lg.d("health ", ""
                                    + obstericalHistory);
                            // Labels are matched as substrings, so their order and separators in
                            // the server string do not matter. For example, "已婚,已生育" yields
                            // {yihun=已婚, yishengyu=已生育}. Each section string is dereferenced
                            // directly, so the parse needs it to be non-null.
                            if (obstericalHistory.contains("已婚")) {
                                obstericalHistoryMap.put("yihun", "已婚");
                            }
                            if (obstericalHistory.contains("未婚")) {
                                obstericalHistoryMap.put("weihun", "未婚");
                            }
                            if (obstericalHistory.contains("未生育")) {
                                obstericalHistoryMap.put("weishengyu", "未生育");
                            }
                            if (obstericalHistory.contains("备孕期")) {
                                obstericalHistoryMap.put("beiyunqi", "备孕期");
                            }
                            if (obstericalHistory.contains("怀孕期")) {
                                obstericalHistoryMap.put("huaiyunqi", "怀孕期");
                            }
                            if (obstericalHistory.contains("已生育")) {
                                obstericalHistoryMap.put("yishengyu", "已生育");
                            }
                            // 手术/外伤史
                            String surgery = jDataEntity.getSurgery();
                            Lg.d("health ", ""
                                    + surgery);
                            // Same substring scheme for the fourteen surgery and trauma labels.
                            // For example, "骨折;烧伤;刀刺伤" gives {guzhe=骨折, shaoshang=烧伤,
                            // daocishang=刀刺伤}, and the other eleven tokens stay absent.
                            if (surgery.contains("颅脑手术")) {
                                surgeryMap.put("lunaoshoushu", "颅脑手术");
                            }
                            if (surgery.contains("颈部手术")) {
                                surgeryMap.put("jingbushoushu", "颈部手术");
                            }
                            if (surgery.contains("胸部手术")) {
                                surgeryMap.put("xiongbushoushu", "胸部手术");
                            }
                            if (surgery.contains("腹部手术")) {
                                surgeryMap.put("fubushoushu", "腹部手术");
                            }
                            if (surgery.contains("背部手术")) {
                                surgeryMap.put("beibushoushu", "背部手术");
                            }
                            if (surgery.contains("四肢手术")) {
                                surgeryMap.put("sizhishoushu", "四肢手术");
                            }
                            if (surgery.contains("骨折")) {
                                surgeryMap.put("guzhe", "骨折");
                            }
                            if (surgery.contains("头部外伤")) {
                                surgeryMap.put("toubuwaishang", "头部外伤");
                            }
                            if (surgery.contains("烧伤")) {
                                surgeryMap.put("shaoshang", "烧伤");
                            }
                            if (surgery.contains("烫伤")) {
                                surgeryMap.put("tangshang", "烫伤");
                            }
                            if (surgery.contains("肌腱损伤")) {
                                surgeryMap.put("jijiansunshang", "肌腱损伤");
                            }
                            if (surgery.contains("皮肤软组织损伤")) {
                                surgeryMap.put("pifusunshang", "皮肤软组织损伤");
                            }
                            if (surgery.contains("刀砍伤")) {
                                surgeryMap.put("daokanshang", "刀砍伤");
                            }
                            if (surgery.contains("刀刺伤")) {
                                surgeryMap.put("daocishang", "刀刺伤");
                            }
                            // Free text is kept apart from the label maps, in healThInput, under a
                            // key named after the section; the marital section has no note key
                            // here.
                            if(!TextUtil.isNull(jDataEntity.getSurgeryInput())){
                                healThInput.put("SurgeryInput",
                                        jDataEntity.getSurgeryInput());
                            }
                            // 家族史
                            String familyHistory = jDataEntity
                                    .getFamilyHistory();
                            Lg.d("health ", ""
                                    + familyHistory);
                            if (familyHistory.contains("高血压")) {
                                familyHistoryMap.put("gaoxueya", "高血压");
                            }
                            if (familyHistory.contains("糖尿病")) {
                                familyHistoryMap.put("tangniaobing", "糖尿病");
                            }
                            if (familyHistory.contains("心脏病")) {
                                familyHistoryMap.put("xinzangbing", "心脏病");
                            }
                            if (familyHistory.contains("脑梗")) {
                                familyHistoryMap.put("naogeng", "脑梗");
                            }
                            if (familyHistory.contains("脑出血")) {
                                familyHistoryMap.put("naochuxue", "脑出血");
                            }
                            if (familyHistory.contains("癌症")) {
                                familyHistoryMap.put("aizheng", "癌症");
                            }
                            if (familyHistory.contains("过敏性疾病")) {
                                familyHistoryMap.put("guominxing", "过敏性疾病");
                            }
                            if (familyHistory.contains("哮喘")) {
                                familyHistoryMap.put("xiaochuan", "哮喘");
                            }
                            if (familyHistory.contains("癫痫病")) {
                                familyHistoryMap.put("dianxianbing", "癫痫病");
                            }
                            if (familyHistory.contains("白癜风")) {
                                familyHistoryMap.put("baidianfeng", "白癜风");
                            }
                            if (familyHistory.contains("近视")) {
                                familyHistoryMap.put("jinshi", "近视");
                            }
                            if(!TextUtil.isNull(jDataEntity.getFamilyHistoryInput())){
                                healThInput.put("FamilyHistoryInput",
                                        jDataEntity.getFamilyHistoryInput());
                            }
                            // 药物过敏史
                            String drugAallergy = jDataEntity.getDrugAallergy();
                            Lg.d("health ", ""
                                    + drugAallergy);
                            if (drugAallergy.contains("青霉素")) {
                                drugAallergyMap.put("qingmeisu", "青霉素");
                            }
                            if (drugAallergy.contains("头孢类抗生素")) {
                                drugAallergyMap.put("toubaolei", "头孢类抗生素");
                            }
                            // The label is matched together with its parenthesised suffix, so a
                            // string holding only "破伤风抗毒素" does not set poshangfeng.
                            if (drugAallergy.contains("破伤风抗毒素(TAT)")) {
                                drugAallergyMap.put("poshangfeng",
                                        "破伤风抗毒素(TAT)");
                            }
                            if (drugAallergy.contains("普鲁卡因")) {
                                drugAallergyMap.put("pukayin", "普鲁卡因");
                            }
                            if (drugAallergy.contains("地卡因")) {
                                drugAallergyMap.put("dikayin", "地卡因");
                            }
                            if (drugAallergy.contains("磺胺类药物")) {
                                drugAallergyMap.put("huanganlei", "磺胺类药物");
                            }
                            if (drugAallergy.contains("维生素B1")) {
                                drugAallergyMap.put("weishengsub1", "维生素B1");
                            }
                            if (drugAallergy.contains("泛影葡胺")) {
                                drugAallergyMap.put("fanyingpuan", "泛影葡胺");
                            }
                            if (drugAallergy.contains("阿司匹林")) {
                                drugAallergyMap.put("asipilin", "阿司匹林");
                            }
                            if(!TextUtil.isNull(jDataEntity.getDrugAallergyInput())){
                                healThInput.put("DrugAallergyInput",
                                        jDataEntity.getDrugAallergyInput());
                            }
                            // 接触过敏史
                            String contactAallergy = jDataEntity
                                    .getContactAallergy();
                            Lg.d("health ", ""
                                    + contactAallergy);
                            if (contactAallergy.contains("芒果")) {
                                contactAallergyMap.put("mangguo", "芒果");
                            }
                            if (contactAallergy.contains("牛奶")) {
                                contactAallergyMap.put("niunai", "牛奶");
                            }
                            if (contactAallergy.contains("海鲜")) {
                                contactAallergyMap.put("haixian", "海鲜");
                            }
                            // The one-character label 笋 matches wherever that character appears,
                            // including inside a longer entry.
                            if (contactAallergy.contains("笋")) {
                                contactAallergyMap.put("sun", "笋");
                            }
                            if (contactAallergy.contains("香菇")) {
                                contactAallergyMap.put("xianggu", "香菇");
                            }
                            if (contactAallergy.contains("黄瓜")) {
                                contactAallergyMap.put("huanggua", "黄瓜");
                            }
                            if (contactAallergy.contains("花粉")) {
                                contactAallergyMap.put("huafen", "花粉");
                            }
                            if (contactAallergy.contains("油漆")) {
                                contactAallergyMap.put("youqi", "油漆");
                            }
                            if (contactAallergy.contains("皮毛")) {
                                contactAallergyMap.put("pimao", "皮毛");
                            }
                            if (contactAallergy.contains("化妆品")) {
                                contactAallergyMap.put("huazhuangpin", "化妆品");
                            }
                            if(!TextUtil.isNull(jDataEntity.getContactAallergyInput())){
                                healThInput.put("ContactAallergyInput",
                                        jDataEntity.getContactAallergyInput());
                            }
                            // 嗜好/禁忌
                            String taboo = jDataEntity.getTaboo();
                            Lg.d("health ", ""
                                    + taboo);
                            Lg.d(className + "TabooAct_taboo", ""
                                    + taboo);
                            // Same scheme for the eleven habit labels. For example, "吸烟 熬夜" gives
                            // {xiyan=吸烟, aoye=熬夜}.
                            if (taboo.contains("低头族")) {
                                tabooMap.put("ditouzu", "低头族");
                            }
                            if (taboo.contains("久坐")) {
                                tabooMap.put("jiuzuo", "久坐");
                            }
                            if (taboo.contains("久站")) {
                                tabooMap.put("jiuzhan", "久站");
                            }
                            if (taboo.contains("吸烟")) {
                                tabooMap.put("xiyan", "吸烟");
                            }
                            if (taboo.contains("饮酒")) {
                                tabooMap.put("yinjiu", "饮酒");
                            }
                            if (taboo.contains("熬夜")) {
                                tabooMap.put("aoye", "熬夜");
                            }
                            if (taboo.contains("跷二郎腿")) {
                                tabooMap.put("qiaoerlangtui", "跷二郎腿");
                            }
                            if (taboo.contains("强忍大小便")) {
                                tabooMap.put("qiangren", "强忍大小便");
                            }
                            if (taboo.contains("饭后卧床")) {
                                tabooMap.put("fanhouwochuang", "饭后卧床");
                            }
                            if (taboo.contains("如厕看书报")) {
                                tabooMap.put("rucekanshubao", "如厕看书报");
                            }
                            if (taboo.contains("不喜喝水")) {
                                tabooMap.put("buxiheshui", "不喜喝水");
                            }
                            if(!TextUtil.isNull(jDataEntity.getTabooInput())){
                                healThInput.put("TabooInput",
                                        jDataEntity.getTabooInput());
                            }
                            // All six entries are stored even when a section map is empty, so each
                            // section screen finds its own name. With no record in the reply this
                            // block is skipped and textSelectedAll stays empty.
                            textSelectedAll
                                    .put("ObstericalHistoryAct",
                                            obstericalHistoryMap);// 婚育史
                            textSelectedAll.put("SurgeryAct", surgeryMap);// 手术/外伤史
                            textSelectedAll.put("FamilyHistoryAct",
                                    familyHistoryMap);// 家族史
                            textSelectedAll.put("DrugAallergyAct",
                                    drugAallergyMap);// 药物过敏史
                            textSelectedAll.put("ContactAallergyAct",
                                    contactAallergyMap);// 接触过敏史
                            textSelectedAll.put("TabooAct", tabooMap);// 嗜好/禁忌

                        }

                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // A failed request skips the clear step, so the maps and notes keep whatever
                    // they held before and only a toast is shown.
                    ToastUtils.showToast(mAct, "服务器连接异常");
                }

            });
            // Volley calls the listeners after the request completes, outside this try. The catch
            // therefore covers only building the body and queueing the request.
            RequestManager.getRequestQueue().add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取家庭成员信息
     *
     * @param id
     */
    private void httpGetFamilyPersonInfo(final String id) {
        // Posts the member id, packed by Submit.postSubmit, to the member endpoint and reacts to
        // the reply's info code. "888" fills the header and then loads the record, "205" and "100"
        // only notify, and any other code does nothing.
        String url = "https://203.0.113.1/DOnline/mobile/patient/family/members/view";
        JSONObject d_params = new JSONObject();
        try {
            d_params.put("id", id);
            String content = Submit.postSubmit(user, d_params);
            JsonObjectPostRequest request = new JsonObjectPostRequest(url,
                    content, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject jsonObject) {
                    JEntity jEntity = mGsonUtils.jsonToObject(
                            jsonObject.toString(), JEntity.class);
                    JEntity.JInfoEntity jInfo = jEntity.getJInfo();
                    // The code is read before the switch, and every case below, along with the
                    // logging, uses this same value.
                    String infoCode = jInfo.getInfoCode();
                    Lg.d(
                            "HealthRecordAct_httpGetFamilyPersonInfo", jInfo.getInfoCode() + "~~~~~~~~~~~~~~~~~~~~~~");
                    List<JDataEntity> jData = jEntity.getJData();
                    switch (infoCode) {
                        case "888":
                            Lg.d("HealthRecordAct_httpGetFamilyPersonInfo", "~~~~~~~~~~~~~~~~~~~~~~");
                            if (jData != null && jData.size() > 0) {
                                JDataEntity jDataEntity = jData.get(0);
                                Lg.d(
                                        "HealthRecordAct_httpGetFamilyPersonInfo", "是否是默认人" + jDataEntity.getIsDefault());
                                // Name and age are shown straight from the first member record.
                                tv_name.setText(jDataEntity.getPatientName());
                                tv_age.setText(jDataEntity.getAge());
                                // Only "0" shows 女; any other value shows 男, and getSex is
                                // dereferenced without a null check.
                                if (jDataEntity.getSex().equals("0")) {// 0为女性
                                    tv_sex.setText("女");
                                } else {
                                    tv_sex.setText("男");
                                }

                            }
                            // The record request runs for code "888" even when no member record
                            // came back, so the section maps still refresh for this id.
                            httpGetTextInfo(id);// 获取档案表文本数据

                            break;
                        case "205":
                            // Codes "205" and "100" stop the chain: no record request is made, and
                            // the previous header and maps stay in place.
                            ToastUtils.showToast(mAct, "没有这个家庭成员");

                            break;
                        case "100":
                            ToastUtils.showToast(mAct, "请先注册账号");
                            // Registration opens on top of this screen without finishing it, so
                            // going back returns here.
                            Intent intent = new Intent(mAct, RegisterAct.class);
                            startActivity(intent);
                            break;
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    ToastUtils.showToast(mAct, "服务器连接异常");
                }

            });
            // The first timeout is 20000 ms, with one retry and a multiplier of 1f. Volley grows
            // the timeout by timeout × multiplier, so the retry waits up to 40000 ms, about 60 s
            // in all. The record request keeps Volley's default policy.
            request.setRetryPolicy(new DefaultRetryPolicy(
                    20000,
                    1,
                    1f));
            RequestManager.getRequestQueue().add(request);
        } catch (Exception e) {
            // Failures in building or queueing the request are only printed, and the screen keeps
            // its current header and maps.
            e.printStackTrace();

        }
    }
}
