/*
 * Shows a pull-to-refresh list of hospitals fetched from the server and returns the chosen
 * hospital's id and name to the screen that opened it. initView sets the layout, injects the views
 * and starts the first fetch, while initData sets up the title bar and the list listeners.
 * httpHospitalList posts an empty parameter object, stores the returned list in jData and binds a
 * new HospitalAdapter only when that list has items. The loading indicator is ended on both the
 * success and the error path. On a row tap, the "Act" extra chosen by the caller decides which
 * result code goes back, so every caller must supply it.
 */
package com.zenlevio.patient.act.main.mainson;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zenlevio.patient.R;
import com.zenlevio.patient.act.main.ExpertsOnlineAct;
import com.zenlevio.patient.act.main.ServiceReservationAct;
import com.zenlevio.patient.act.main.TelephoneCounSelingAct;
import com.zenlevio.patient.adapter.HospitalAdapter;
import com.zenlevio.patient.common.BaseAct;
import com.zenlevio.patient.entity.JDataEntity;
import com.zenlevio.patient.entity.JEntity;
import com.zenlevio.patient.ui.listView.XListView;
import com.zenlevio.patient.utils.Lg;
import com.zenlevio.patient.utils.Submit;
import com.zenlevio.patient.utils.http.JsonObjectPostRequest;
import com.zenlevio.patient.utils.http.RequestManager;
import com.zenlevio.patient.utils.sys.ToastUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * 医院列表界面
 */
public class HospitalListAct extends BaseAct implements View.OnClickListener,XListView.IXListViewListener,AbsListView.OnScrollListener{
    @ViewInject(R.id.lv_hopitallist)
    XListView lv_hopitallist;
    /**
     * Shared between the response listener, which replaces it on each successful fetch, and the
     * item listener, which indexes it by the tapped row.
     */
    private List<JDataEntity> jData;
    @ViewInject(R.id.title)
    TextView title;
    @ViewInject(R.id.title_liv)
    ImageView title_liv;
    @ViewInject(R.id.title_rtext)
    TextView title_rtext;
    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.act_mian_mainson_hospitallist);
        ViewUtils.inject(this);
        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);


        // The request is asynchronous, and its callbacks touch lv_hopitallist, so the views must
        // be injected before this call.
        httpHospitalList();

    }

    @Override
    public void initData() {
        title.setText("医院选择");
        title_liv.setVisibility(View.VISIBLE);
        title_liv.setOnClickListener(this);
        title_rtext.setVisibility(View.GONE);
        lv_hopitallist.setOnItemClickListener(new DoctorListItemListener());
        // onLoadMore has an empty body, so only pull-down refresh is switched on.
        lv_hopitallist.setPullLoadEnable(false);
        lv_hopitallist.setPullRefreshEnable(true);
        lv_hopitallist.setXListViewListener(this);
        lv_hopitallist.setOnScrollListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_liv:
                finish();
                break;
        }
    }
    //下拉刷新，延时后重新请求医院列表
    @Override
    public void onRefresh() {
        // Waits 3000 ms before asking again; the refresh indicator is stopped by onLoad in the
        // response listeners, not here.
        lv_hopitallist.postDelayed(new Runnable() {
            @Override
            public void run() {
                httpHospitalList();
            }
        }, 3000);
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }




    private class DoctorListItemListener implements AdapterView.OnItemClickListener {

        private JDataEntity jDataEntity;
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Tapped positions are offset by one from jData, so the row at position 1 maps to
            // index 0.
            jDataEntity=jData.get(position-1);
            String act = getIntent().getStringExtra("Act");
            Lg.d(className + "HospitalListAct_onitemClick", "跳转过来的Act是" + act);
            Intent intent = new Intent();
            intent.putExtra("hospitalId",jDataEntity.getId());
            intent.putExtra("hospitalName",jDataEntity.getHospitalName());
            // A switch on a null String throws NullPointerException, so the caller must pass the
            // "Act" extra; an unknown value hits default, which sets no result and leaves the
            // screen open.
            switch (act){
                case "ExpertsOnlineAct":
                    // Each caller supplies its own result-code constant, and every branch returns
                    // the same two extras, hospitalId and hospitalName.
                    setResult(ExpertsOnlineAct.EXPERTSHOSPITALRESULT,intent);
                    finish();
                    break;

                case "TelephoneCounSelingAct":
                    setResult(TelephoneCounSelingAct.TELEPHONEHOSPITALRESULT,intent);
                    finish();
                    break;

                case "ServiceReservationAct":
                    setResult(ServiceReservationAct.ONHOSPITALRESULT, intent);
                    finish();
                    break;

                default:
                    break;
            }
        }
    }



    //网络请求医院列表
    private void httpHospitalList() {
        String url = "https://203.0.113.10/DOnline/mobile/common/hospital/list";
        JSONObject d_params = new JSONObject();
            try{

                // The body comes from postSubmitPublic, which takes no user, unlike the postSubmit
                // call used for reservations.
                String content = Submit.postSubmitPublic(d_params);
                JsonObjectPostRequest request = new JsonObjectPostRequest(
                        url,content,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject jsonObject) {
                                JEntity jEntity = mGsonUtils.jsonToObject(jsonObject.toString(),
                                        JEntity.class);
                                String infoCode = jEntity.getJInfo().getInfoCode();
                                // Only "888" counts as success; any other code keeps the old jData
                                // and adapter.
                                if (infoCode.equals("888")) {
                                    //请求数据成功把value取出来
                                    jData=jEntity.getJData();
                                    Lg.d(className +"HospitalListAct_httpHospitalList","jdata"+jData);
                                    // A null or empty list leaves the current adapter in place
                                    // rather than clearing the view.
                                    if(jData!=null&&jData.size()>0){
                                        HospitalAdapter hospitalApter=new HospitalAdapter(HospitalListAct.this,jData);
                                        lv_hopitallist.setAdapter(hospitalApter);
                                    }
                                }
                                // Runs for every info code, so a pull-to-refresh finishes even
                                // when the server reports failure.
                                lv_hopitallist.onLoad(lv_hopitallist);
                            }
                        },

                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                lv_hopitallist.onLoad(lv_hopitallist);
                                // The error path also ends loading before showing the toast, so
                                // the list does not stay stuck in refresh.
                                ToastUtils.showToast(mAct, "服务器连接异常");
                            }
                        });

                RequestManager.getRequestQueue().add(request);
            } catch (Exception
                    e) {
                // An exception here means the request is never queued and onLoad is never called.
                e.printStackTrace();
            }
        }


}
