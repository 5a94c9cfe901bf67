/*
 * Shows a list of specialist doctors fetched from a server, filtered by search text, hospital and
 * department, and opens a doctor's detail screen when a row is tapped. initView builds the layout,
 * and initData fires the first request and wires the listeners. Taps on the hospital and
 * department rows open picker screens, and onActivityResult copies their results into the shared
 * filter fields and fetches again. Every fetch goes through httpDoctorDetails, whose Volley
 * callback replaces jData and either feeds the existing adapter or creates it. A hospital must be
 * picked before the department picker opens, and picking a new hospital clears the department.
 */
package com.zenlevio.patient.act.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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
import com.zenlevio.patient.act.main.mainson.DeparListAct;
import com.zenlevio.patient.act.main.mainson.DoctorDetailsAct;
import com.zenlevio.patient.act.main.mainson.HospitalListAct;
import com.zenlevio.patient.adapter.ExpertsOnlineAdapter;
import com.zenlevio.patient.common.BaseAct;
import com.zenlevio.patient.entity.JDataEntity;
import com.zenlevio.patient.entity.JEntity;
import com.zenlevio.patient.ui.listView.XListView;
import com.zenlevio.patient.utils.Lg;
import com.zenlevio.patient.utils.Submit;
import com.zenlevio.patient.utils.TextUtil;
import com.zenlevio.patient.utils.http.JsonObjectPostRequest;
import com.zenlevio.patient.utils.http.RequestManager;
import com.zenlevio.patient.utils.sys.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

// 专家在线咨询
public class ExpertsOnlineAct extends BaseAct implements View.OnClickListener, XListView.IXListViewListener {


    /**
     * These views are bound by ViewUtils.inject in initView and must not be used before that call.
     */
    @ViewInject(R.id.title)
    TextView title;
    @ViewInject(R.id.title_liv)
    ImageView title_liv;
    @ViewInject(R.id.title_rtext)
    TextView title_rtext;
    @ViewInject(R.id.rl_departments)
    RelativeLayout rl_departments;// 科室
    @ViewInject(R.id.tv_departments)
    TextView tv_departments;
    @ViewInject(R.id.rl_hospital)
    RelativeLayout rl_hospital;// 医院
    @ViewInject(R.id.tv_hospital)
    TextView tv_hospital;
    @ViewInject(R.id.et_search)
    EditText et_search;
    @ViewInject(R.id.iv_search)
    ImageView iv_search;
    @ViewInject(R.id.tv_more)
    TextView tv_more;
    @ViewInject(R.id.lv_docterlist)
    XListView lv_docterlist;

    /**
     * Doctor list from the latest response, replaced whole each time; the item click listener
     * indexes into it, so row positions refer to the last response.
     */
    private List<JDataEntity> jData;// 数据结构
    /**
     * Only refreshed from the search box by initInfo when a click arrives, so other fetches reuse
     * the text captured at the last click.
     */
    private String searchInfo;// 搜索条件
    /**
     * Stays null until the hospital picker returns one; the department row refuses to open while
     * it is empty.
     */
    private String hospitalId;// 传递 医院id
    private String deparId;// 传递 科室id
    private String hospitalName;
    private String deparName;

    /**
     * No shown code changes this, so every paged request asks for page 1.
     */
    private int indexPages = 1;// 第一页开始
    private ExpertsOnlineAdapter expertsOnlineAdapter;

    /**
     * Result codes returned by the pickers; both pickers are started with EXPERTSREQUEST, so only
     * the result code tells hospital from department.
     */
    public static final int EXPERTSHOSPITALRESULT = 11;
    public static final int EXPERTSDEPARRESULT = 20;
    public static final int EXPERTSREQUEST = 10;

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.act_mian_expertsonline);
        ViewUtils.inject(this);
        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);

        // The login check only warns; the screen still loads.
        if (!app.IsLogin) {
            ToastUtils.showToast(mAct, "当前还未登录");
        }

    }

    /**
     * The first request goes out with every filter still null.
     */
    @Override
    public void initData() {

        // 网络请求 --
        httpDoctorDetails(searchInfo, hospitalId, deparId, indexPages + "", "1");
        title.setText("专科专家咨询");
        title_liv.setVisibility(View.VISIBLE);
        title_liv.setOnClickListener(this);
        title_rtext.setVisibility(View.GONE);

        iv_search.setOnClickListener(this);

        rl_hospital.setOnClickListener(this);
        rl_departments.setOnClickListener(this);

        lv_docterlist.setOnItemClickListener(new DoctorListItemListener());

        lv_docterlist.setXListViewListener(this);
        lv_docterlist.setXlistViewOn(lv_docterlist);
    }


    @Override
    public void onRefresh() {
        // Waits 3 s, then fetches again with the current filters and page 1.
        lv_docterlist.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 重新请求网络 -- 刷新
                httpDoctorDetails(searchInfo, hospitalId, deparId, indexPages + "", "1");
            }
        }, 3000);
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onClick(View v) {
        // Runs before the switch, so every click, even the back arrow, copies the search box into
        // searchInfo.
        initInfo();

        switch (v.getId()) {
            case R.id.title_liv:
                finish();
                break;

            // The search request sends a null page index, unlike the other calls, which send "1".
            case R.id.iv_search:
                // 立即搜索
                httpDoctorDetails(searchInfo, hospitalId, deparId, null, "1");
                break;

            case R.id.rl_hospital:
                Intent intentHospitalList = new Intent(ExpertsOnlineAct.this, HospitalListAct.class);
                // Tells the picker which screen opened it.
                intentHospitalList.putExtra("Act", "ExpertsOnlineAct");
                startActivityForResult(intentHospitalList, EXPERTSREQUEST);
                break;

            case R.id.rl_departments:
                // The department list is scoped to a hospital, so without hospitalId only a toast
                // is shown.
                if (!TextUtil.isNull(hospitalId)) {
                    Intent intentDepaList = new Intent(ExpertsOnlineAct.this, DeparListAct.class);
                    intentDepaList.putExtra("Act", "ExpertsOnlineAct");
                    intentDepaList.putExtra("hospitalId", hospitalId);
                    intentDepaList.putExtra("hospitalName", hospitalName);
                    startActivityForResult(intentDepaList, EXPERTSREQUEST);
                } else {
                    ToastUtils.showToast(this, "请先选择医院");
                }
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == EXPERTSREQUEST) {
            switch (resultCode) {
                case EXPERTSHOSPITALRESULT:
                    hospitalName = data.getStringExtra("hospitalName");
                    hospitalId = data.getStringExtra("hospitalId");
                    // If either extra is missing, this returns before the labels change, although
                    // the two fields already hold the returned values.
                    if (TextUtil.isNull(hospitalId) || TextUtil.isNull(hospitalName)) {
                        return;
                    }
                    Lg.d(className + "ExpertsOnlineAct_initData", "医院名称为：" + hospitalName);
                    tv_hospital.setText(hospitalName);
                    deparId = null;// 科室属于之前的医院
                    tv_departments.setText("");
                    // 重新请求数据

                    if (expertsOnlineAdapter != null) {
                        // The list is cleared and fetched again only once an adapter exists, that
                        // is, after some earlier response; before that, only the labels change.
                        jData.clear();
                        expertsOnlineAdapter.setData(jData);

                        httpDoctorDetails(searchInfo, hospitalId, deparId, indexPages + "", "1");
                    }

                    break;

                case EXPERTSDEPARRESULT:
                    deparId = data.getStringExtra("deparId");
                    deparName = data.getStringExtra("deparName");
                    if (TextUtil.isNull(deparId) || TextUtil.isNull(deparName)) {
                        return;
                    }
                    Lg.d(className + "ExpertsOnlineAct_initData", "科室名称为：" + deparName);
                    // The refetch below also requires a chosen hospital, so a department alone
                    // triggers no request.
                    tv_departments.setText(deparName);
                    // 重新请求网络

                    if (!TextUtil.isNull(hospitalId) && !TextUtil.isNull(deparId)) {

                        httpDoctorDetails(searchInfo, hospitalId, deparId, indexPages + "", "1");
                    }

                    break;
            }
        }
    }

    // 获取获取界面信息
    private void initInfo() {

        // Trimming makes text of only spaces count as empty.
        searchInfo = et_search.getText().toString().trim();// 搜索条件
    }

    // http 请求
    private void httpDoctorDetails(String doctorName, final String hospitalId, final String deparId, String indexPage, String doctorType) {

        String url = "https://203.0.113.10/DOnline/mobile/patient/consulting/doctor/list";
        // org.json drops a key when put is given null, so unset filters are left out of the body;
        // for example, with only a hospital chosen, the body carries hospitalId, indexPage and
        // doctorType.
        JSONObject d_params = new JSONObject();
        try {
            d_params.put("doctorName", doctorName);
            d_params.put("hospitalId", hospitalId);
            d_params.put("deparId", deparId);
            d_params.put("indexPage", indexPage);
            d_params.put("doctorType", doctorType);

            // The POST body is whatever Submit.postSubmit builds from the current user and these
            // parameters.
            String content = Submit.postSubmit(user, d_params);
            JsonObjectPostRequest request = new JsonObjectPostRequest(url, content, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    // Gson maps the reply to JEntity; its info code picks the toast below, and its
                    // data becomes the new list.
                    JEntity jEntity = mGsonUtils.jsonToObject(jsonObject.toString(), JEntity.class);
                    String infoCode = jEntity.getJInfo().getInfoCode();
                    Lg.d(className + "ExpertsOnline_httpDoctorDetails", "infoCode" + infoCode);
                    jData = jEntity.getJData();
                    Lg.d(className + "ExpertsOnline_httpDoctorDetails", "jdata" + jData);

                    // Codes not listed here show no message, and the list is still updated
                    // afterwards.
                    switch (infoCode) {
                        case "888":
                            // 不存在这个医生
                            if ((jData == null || jData.size() <= 0)) {
                                if (!TextUtil.isNull(searchInfo)) {
                                    if (!TextUtil.isNull(hospitalId)) {
                                        ToastUtils.showToast(mAct, "没有这个医生");
                                        if (!TextUtil.isNull(deparId)) {
                                            ToastUtils.showToast(mAct, "没有这个医生");
                                        } else {
                                            ToastUtils.showToast(mAct, "没有这个医生");
                                        }
                                    } else {
                                        ToastUtils.showToast(mAct, "没有这个医生");
                                    }
                                }
                            }
                            break;

                        case "100":
                            ToastUtils.showToast(mAct, "账号密码为空");
                            break;

                        case "205":
                            // 没有选择医院
                            ToastUtils.showToast(mAct, "没有选择医院");
                            break;

                        case "206":
                            // 没有选择科室
                            ToastUtils.showToast(mAct, "没有选择科室");
                            break;

                        case "107":
                            ToastUtils.showToast(mAct, "账号不存在");
                            break;
                    }
                    // Swapping null for an empty list keeps null out of the adapter and the click
                    // listener.
                    if (jData == null) jData = new ArrayList<>();// 没有医生列表时为空列表
                    // The first response creates and attaches the adapter; later ones reuse it
                    // through setData.
                    if (expertsOnlineAdapter != null) {
                        expertsOnlineAdapter.setData(jData);
                    } else {
                        expertsOnlineAdapter = new ExpertsOnlineAdapter(ExpertsOnlineAct.this, jData);
                        lv_docterlist.setAdapter(expertsOnlineAdapter);
                    }
                    // Called in both the success and error callbacks, so the list's loading state
                    // is closed either way.
                    lv_docterlist.onLoad(lv_docterlist);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    lv_docterlist.onLoad(lv_docterlist);
                    ToastUtils.showToast(mAct, "服务器连接异常");
                }
            });

            // 20 s timeout with one retry; Volley grows the timeout by timeout × multiplier, so
            // the retry waits 40 s.
            request.setRetryPolicy(new DefaultRetryPolicy(1000 * 20, 1, 1.0f));
            RequestManager.getRequestQueue().add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 点击进入到医生详情 listView 中的item
    private class DoctorListItemListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Row position p maps to jData[p - 1]; the whole entity is passed as an extra to the
            // detail screen.
            JDataEntity jDataEntity = jData.get(position - 1);
            Intent intent = new Intent(ExpertsOnlineAct.this, DoctorDetailsAct.class);
            intent.putExtra("expertsOnlineJdata", jDataEntity);
            intent.putExtra("Act", "ExpertsOnlineAct");
            startActivity(intent);
            // The warning comes after the detail screen is started, so being logged out does not
            // block it.
            if (!app.IsLogin) {
                ToastUtils.showToast(mAct, "当前未登录");
            }
        }
    }
}
