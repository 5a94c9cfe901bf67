/*
 * Shows the doctor team entries as a pull-to-refresh list: a POST to the info list endpoint
 * returns entities, and the image entries of the first entity become the list rows. initData sets
 * up the title bar and the list listeners and then makes the first request; onRefresh repeats it
 * after a delay. The response handler stores jData and indexImage in fields, and the item click
 * listener reads indexImage to open TitleWebAct with the tapped entry's page path.
 */
package com.zenlevio.patient.act.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zenlevio.patient.R;
import com.zenlevio.patient.act.main.mainson.TitleWebAct;
import com.zenlevio.patient.adapter.TitleListAdapter;
import com.zenlevio.patient.common.BaseAct;
import com.zenlevio.patient.entity.JDataEntity;
import com.zenlevio.patient.entity.JEntity;
import com.zenlevio.patient.entity.data.IndexImage;
import com.zenlevio.patient.ui.listView.XListView;
import com.zenlevio.patient.utils.Lg;
import com.zenlevio.patient.utils.Submit;
import com.zenlevio.patient.utils.gson.GsonUtils;
import com.zenlevio.patient.utils.http.JsonObjectPostRequest;
import com.zenlevio.patient.utils.http.RequestManager;

import java.util.List;

import org.json.JSONObject;

/**
 * 类说明：医生团队界面
 */
public class DoctorTeamAct extends BaseAct implements View.OnClickListener, XListView.IXListViewListener{
    @ViewInject(R.id.title)
    TextView title;
    @ViewInject(R.id.title_liv)
    ImageView title_liv;
    @ViewInject(R.id.title_rtext)
    TextView title_rtext;
    @ViewInject(R.id.lv_titlelist)
    XListView lv_titlelist;
    @ViewInject(R.id.tv_notice)
    TextView tv_notice;
    /**
     * Full response list; only its first element feeds the rows, and the click listener checks it
     * is non-empty before handling a tap.
     */
    private List<JDataEntity> jData;
    /**
     * Rows currently shown by the adapter, taken from the first JDataEntity of the latest
     * response.
     */
    private List<IndexImage> indexImage;


    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.act_main_doctorteam);
        ViewUtils.inject(this);
        overridePendingTransition(R.anim.push_up_in,
                R.anim.push_up_out);
    }

    @Override
    public void initData() {
        title.setText("医生团");
        title_liv.setVisibility(View.VISIBLE);
        title_rtext.setVisibility(View.GONE);
        title_liv.setOnClickListener(this);
        lv_titlelist.setOnItemClickListener(new TitleItemClickListener());
        lv_titlelist.setXListViewListener(this);
        lv_titlelist.setXlistViewOn(lv_titlelist);
        // The first fetch starts only after the title and list listeners are registered.
        httpGetListInfo();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_liv:
                this.finish();
                break;
        }
    }

    private void httpGetListInfo() {
        String url="https://203.0.113.10/DOnline/mobile/common/info/list";
        JSONObject d_params = new JSONObject();
        try {
            //动态参数如果有的话

            d_params.put("infoType","3");
            String content = Submit.postSubmitPublic(d_params);
            Lg.d("pageInfo_content+++++",content);
            // The body string is parsed and serialized again before sending, so content must be
            // valid JSON or the JSONObject constructor throws a JSONException, caught below.
            JSONObject obj = new JSONObject(content);
            JsonObjectPostRequest request = new JsonObjectPostRequest(url, obj.toString(),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            Lg.d("pageInfo_jsonObject+++++++++",jsonObject+"");
                            // Uses the GsonUtils singleton directly rather than the mGsonUtils
                            // field used elsewhere.
                            GsonUtils gsonUtils = GsonUtils.getInstance();
                            JEntity jEntity = gsonUtils.jsonToObject(jsonObject.toString(), JEntity.class);
                            Lg.d("pageInfo_jEntity+++++++++",jEntity+"");
                            jData = jEntity.getJData();
                            // If jData is null or empty, the notice and the adapter keep their
                            // previous state, but onLoad below still runs.
                            if(jData!=null&&jData.size()>0){
                                JDataEntity jDataEntity = jData.get(0);
                                indexImage = jDataEntity.getIndexImage();
                                if(indexImage!=null&&indexImage.size()>0){
                                    tv_notice.setVisibility(View.GONE);
                                    // Logs each image entry; it does not filter or change the
                                    // list.
                                    for (int i = 0; i <indexImage.size() ; i++) {
                                        IndexImage image = indexImage.get(i);
                                        Lg.d("indexImage",image.toString()+"");
                                    }
                                    // A new adapter is created on every non-empty response, so a
                                    // refresh replaces the list's adapter rather than updating its
                                    // data.
                                    TitleListAdapter titleListAdapter = new TitleListAdapter(mAct,indexImage);
                                    lv_titlelist.setAdapter(titleListAdapter);
                                }else{//如果列表内无数据,显示提示
                                    // An empty image list in the first entity shows the notice but
                                    // leaves any adapter from an earlier response in place.
                                    tv_notice.setVisibility(View.VISIBLE);
                                }
                            }
                            lv_titlelist.onLoad(lv_titlelist);
                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                        }
                    });
            // Timeout of 5000 ms with one retry; with backoff multiplier 1.0, Volley gives the
            // retry 5000 + 5000 × 1.0 = 10000 ms.
            request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
            RequestManager.getRequestQueue().add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        // Refetch is delayed by 3000 ms; the list's onLoad is called again only when a response
        // arrives, not on error.
        lv_titlelist.postDelayed(new Runnable() {
            @Override
            public void run() {
                httpGetListInfo();
            }
        },3000);
    }

    @Override
    public void onLoadMore() {

    }

    private class TitleItemClickListener  implements AdapterView.OnItemClickListener{


        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Rows come from indexImage, whose indices are one behind list positions, so position
            // 1 opens indexImage.get(0).
            if(jData!=null&&jData.size()>0){
                IndexImage image = indexImage.get(position - 1 );
                if(image!=null){
                    // The page path from getHmlPath travels under the extra key "htmUrl", which is
                    // the key the receiving activity has to read.
                    String htmUrl = image.getHmlPath();
                    Lg.d("htmUrl",image.getHmlPath()+"");
                    Lg.d("title",image.getTitle()+"");
                    Intent intent = new Intent(DoctorTeamAct.this.mAct, TitleWebAct.class);
                    intent.putExtra("htmUrl",htmUrl);
                    startActivity(intent);
                }
            }
        }
    }
}
