/*
 * Shows a searchable, refreshable list of doctors, filtered by an optional name, hospital and
 * department, which it fetches with a JSON POST request. The search icon, the "more" label,
 * pull-to-refresh, onStart and the picker results all lead into httpDoctorDetails. That method
 * sends the current filter fields and page number, and on reply it binds the returned list to one
 * adapter that is created on first use. The hospital and department are chosen in other screens,
 * both started under one request code, and onActivityResult tells them apart by result code. The
 * fields searchInfo, hospitalId and deparId are shared state that every request reads.
 */
package com.zenlevio.patient.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import com.zenlevio.patient.common.BaseFragment;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 类描述：专家团队碎片
 *
 */
public class ExpertsFragment extends BaseFragment implements View.OnClickListener,
        XListView.IXListViewListener {
    /**
     * These views are filled in by ViewUtils.inject in initView and stay null before that call, so
     * every method that touches them depends on initView having run first.
     */
    @ViewInject(R.id.iv_search)
    ImageView iv_search;
    @ViewInject(R.id.et_search)
    EditText et_search;
    @ViewInject(R.id.tv_hospital)
    TextView tv_hospital;
    @ViewInject(R.id.rl_hospital)
    RelativeLayout rl_hospital;
    @ViewInject(R.id.tv_departments)
    TextView tv_departments;
    @ViewInject(R.id.rl_departments)
    RelativeLayout rl_departments;
    @ViewInject(R.id.tv_more)
    TextView tv_more;
    @ViewInject(R.id.lv_docterlist)
    XListView lv_docterlist;
    @ViewInject(R.id.title)
    TextView title;
    @ViewInject(R.id.title_rtext)
    TextView title_rtext;
    @ViewInject(R.id.title_liv)
    ImageView title_liv;

    /**
     * Filter state read by every request; all of it starts null, so the first load sends null for
     * name, hospital and department.
     */
    private String searchInfo, hospitalId, deparId,deparName, hospitalName;
    private List<JDataEntity> jDataNew = new ArrayList<>();
    /**
     * A single request code serves both picker screens; result codes 11 (hospital) and 20
     * (department) tell onActivityResult which picker answered.
     */
    public static final int EXPERTSREQUEST = 10;
    public static final int EXPERTSHOSPITALRESULT = 11;
    public static final int EXPERTSDEPARRESULT = 20;
    private List<Map<String,String>> items;
    private List<JDataEntity> jData;
    private String[] sp_types;
    private ArrayAdapter<String> adapter_left;
    String strLeft;
    /**
     * Page number sent with every request except the plain search; it starts at 1 and only grows
     * through the "more" label, so after two taps a refresh or reload asks for page 3.
     */
    private int indexPages = 1;
    private ExpertsOnlineAdapter expertsOnlineAdapter;
    private Map<String, String> typesMap = new HashMap<String, String>();

    public static ExpertsFragment newInstance() {
        return new ExpertsFragment();
    }

    @Override
    public View initView(LayoutInflater inflater) {
        View view = View.inflate(getActivity(), R.layout.fragment_experts, null);
        Lg.d(className + "ExpertsFragment ","initView调用了。。。");
        ViewUtils.inject(this, view);
        // The login check only shows a toast; the view is still returned and requests are still
        // sent.
        if (!app.IsLogin) {
            ToastUtils.showToast(mAct, "当前未登录");
        }
        return view;
    }


    @Override
    public void initData(Bundle savedInstanceState) {
        Lg.d(className + "ExpertsFragment ","initData调用了。。。");
        title.setText("专家团队");
        title_rtext.setVisibility(View.GONE);
        title_liv.setVisibility(View.GONE);
        iv_search.setOnClickListener(this);
        rl_hospital.setOnClickListener(this);
        rl_departments.setOnClickListener(this);
        tv_more.setOnClickListener(this);
        //设置条目的点击事件
        lv_docterlist.setOnItemClickListener(new DoctorListItemListener());
        lv_docterlist.setXlistViewOn(lv_docterlist);
        lv_docterlist.setXListViewListener(this);
    }
    @Override
    public void onStart() {
        super.onStart();
        Lg.d(className + "ExpertsFragment ","onStart调用了。。。");
        // Runs each time the fragment starts, so returning to it reloads with whatever filters and
        // page are current.
        httpDoctorDetails(searchInfo, hospitalId, deparId, indexPages+""
                , "1");
    }
    @Override
    public void onResume() {
        super.onResume();
        Lg.d(className + "ExpertsFragment ","onResume调用了。。。");
    }
    @Override
    public void onPause() {
        super.onPause();
        Lg.d(className + "ExpertsFragment ","onPause调用了。。。");
    }
    @Override
    public void onStop() {
        super.onStop();
        Lg.d(className + "ExpertsFragment ","onStop调用了。。。");
    }
    @Override
    protected void lazyLoad() {
        if (isVisible) {
            Lg.d(className + "ExpertsFragment ","lazyLoad调用了。。。");
        }
    }
    /**
     * 刷新
     */
    @Override
    public void onRefresh() {
        // The reload waits 3000 ms; the refresh indicator is closed by the onLoad call in the
        // response or error listener.
        lv_docterlist.postDelayed (new Runnable() {
            @Override
            public void run() {
                httpDoctorDetails(searchInfo, hospitalId, deparId, indexPages+""
                        , "1");
            }
        }, 3000);
    }
    /**
     * 加载更多（空实现）
     */
    @Override
    public void onLoadMore() {
    }

    @Override
    public void onClick(View v) {
        // Runs before the switch, so every click, including the picker taps, copies the current
        // text box into searchInfo first.
        initInfo();
        switch (v.getId()){
            case R.id.tv_more://加载更多
                // The page is advanced before the request, and the reply hands only that page's
                // list to the adapter's setData.
                indexPages ++;
                httpDoctorDetails(searchInfo, hospitalId, deparId, indexPages+""
                        , "1");
                break;
            case R.id.iv_search://查询
                // A plain search sends a null page number.
                httpDoctorDetails(searchInfo, hospitalId, deparId,null, "1");
                break;
            case R.id.rl_hospital:
                Intent intent = new Intent(getActivity(), HospitalListAct.class);
                intent.putExtra("Act", "ExpertsOnlineAct");
                startActivityForResult(intent, EXPERTSREQUEST);
                break;
            case R.id.rl_departments:
                //开启科室请求
                Intent intent_deparList = new Intent(getActivity(), DeparListAct.class);
                intent_deparList.putExtra("Act", "ExpertsOnlineAct");
                // Without a chosen hospital a toast is shown, but the department screen is still
                // opened, only without the hospital extras.
                if(!TextUtil.isNull(hospitalId)){
                    intent_deparList.putExtra("hospitalId", hospitalId);
                    intent_deparList.putExtra("hospitalName", hospitalName);
                } else {
                    ToastUtils.showToast(getActivity(), "请先选择医院");
                }
                startActivityForResult(intent_deparList, EXPERTSREQUEST);
                break;
        }
    }
    /**
     * 条目监听器
     */
    private class DoctorListItemListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row position is shifted by one before indexing the latest reply's list, e.g.
            // position 1 maps to jData[0]; jData is null until a reply arrives.
            JDataEntity jDataEntity = jData.get(position-1);
            Intent intent = new Intent(ExpertsFragment.this.getActivity(), DoctorDetailsAct.class);
            // Passing the entity as an extra requires JDataEntity to be Serializable or
            // Parcelable.
            intent.putExtra("expertsOnlineJdata",jDataEntity);
            intent.putExtra("Act","ExpertsOnlineAct");
            startActivity(intent);
        }
    }
    /**
     * 医生列表查询
     *
     * @param doctorName  医生名称
     * @param hospitalId 医院
     * @param deparId
     *            科室
     * @param indexPage       页码
     * @param doctorType 医生类型
     */
    private void httpDoctorDetails(String doctorName, final String hospitalId,
                                   String deparId, String indexPage,
                                   String doctorType) {
        String url = "https://203.0.113.10/DOnline/mobile/patient/consulting/doctor/list";
        JSONObject d_params = new JSONObject();
        try {
            d_params.put("doctorName", doctorName);
            d_params.put("hospitalId", hospitalId);
            d_params.put("deparId", deparId);
            d_params.put("indexPage", indexPage);
            d_params.put("doctorType", doctorType);
            //要提交的json数据
            String content = Submit.postSubmit(user, d_params);
            JsonObjectPostRequest request = new JsonObjectPostRequest(url, content,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            //使用Gson进行json数据的封装
                            JEntity jEntity = mGsonUtils.jsonToObject(jsonObject.toString(), JEntity.class);
                            String infoCode = jEntity.getJInfo().getInfoCode();
                            Lg.d(className + "ExpertsOnline_httpDoctorDetails", "infoCode" + infoCode);
                            // This overwrites the field that the item listener reads, so taps
                            // always map to the latest reply.
                            jData = jEntity.getJData();
                            Lg.d(className + "ExpertsOnline_httpDoctorDetails", "jdata" + jData);
                            // Only three codes are handled; any other code shows nothing, and the
                            // list is still rebound below.
                            switch (infoCode) {
                                case "888":
                                    if(jData==null||jData.size()<=0){
                                        // The "no such doctor" toast needs an empty list plus a
                                        // non-blank name, a hospital and a department; with any
                                        // filter missing an empty reply is silent.
                                        if(searchInfo!=null&&
                                                !TextUtil.isNull(searchInfo.trim())&&
                                                !TextUtil.isNull(hospitalId)&&
                                                !TextUtil.isNull(deparId)){
                                            ToastUtils.showToast(mAct,"没有这个医生");
                                        }
                                    }
                                    break;
                                case "205":
                                    ToastUtils.showToast(mAct, "没有选择医院");
                                    break;
                                case "206":
                                    ToastUtils.showToast(mAct, "没有选择科室");
                                    break;
                            }
                            // After this point the adapter and the item listener never see a null
                            // list.
                            if (jData == null) jData = new ArrayList<>();//没有医生列表时为空列表
                            // The adapter is created once, on the first reply, and later replies
                            // only call setData.
                            if (expertsOnlineAdapter != null) {
                                expertsOnlineAdapter.setData(jData);
                            } else {
                                expertsOnlineAdapter = new ExpertsOnlineAdapter(getActivity(), jData);
                                lv_docterlist.setAdapter(expertsOnlineAdapter);
                            }
                            // onLoad runs on both success and error, so the list's loading state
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
            // 20000 ms timeout with one retry; Volley grows the timeout by the multiplier, so the
            // retry waits 40000 ms and a dead server takes about 60 seconds to reach the error
            // listener.
            request.setRetryPolicy(new DefaultRetryPolicy(
                    20000,
                    1,
                    1.0f)); //设置超时连接和重新连接次数
            RequestManager.getRequestQueue().add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 接收查询结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns a result code of 0, which matches neither case, so data is
        // not read then.
        if (requestCode == EXPERTSREQUEST) {
            switch (resultCode) {
                case EXPERTSHOSPITALRESULT:
                    hospitalName = data.getStringExtra("hospitalName");
                    hospitalId =  data.getStringExtra("hospitalId");
                    if (!TextUtil.isNull(hospitalId) && !TextUtil.isNull(hospitalName)) {
                        Lg.d(className + "ExpertsOnlineAct_initData", "医院名称为：" + hospitalName);
                        tv_hospital.setText(hospitalName);
                        // A department chosen before belongs to the old hospital, so its id and
                        // label are cleared.
                        deparId = null;//科室属于之前的医院
                        tv_departments.setText("");
                        // The reload only happens once an adapter exists, i.e. after a first
                        // reply; the list is emptied first so old doctors vanish at once.
                        if(expertsOnlineAdapter!=null){
                            jData.clear();
                            expertsOnlineAdapter.setData(jData);
                            httpDoctorDetails(searchInfo, hospitalId, deparId, indexPages+""
                                    , "1");
                        }
                    }
                    break;
                case EXPERTSDEPARRESULT:
                    deparId = data.getStringExtra("deparId");
                    deparName = data.getStringExtra("deparName");
                    if (!TextUtil.isNull(deparId) && !TextUtil.isNull(deparName)) {
                        Lg.d(className + "ExpertsOnlineAct_initData", "科室名称为：" + deparName);
                        tv_departments.setText(deparName);
                        // A department can be returned while no hospital is stored, and in that
                        // case the label is set but no request is sent.
                        if(!TextUtil.isNull(hospitalId)&&
                           !TextUtil.isNull(deparId)){
                            httpDoctorDetails(searchInfo, hospitalId, deparId, indexPages+""
                                    , "1");
                        }
                    }
                    break;
            }
        }
    }

    /**
     * 配置要查询的信息
     */
    private void initInfo() {
        // An empty text box gives "", not null, so the name filter is sent as an empty string
        // after any click.
        searchInfo = et_search.getText().toString().trim();
    }
}
