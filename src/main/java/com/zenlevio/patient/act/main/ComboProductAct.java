/*
 * Shows a pull-to-refresh list of combo products fetched by a POST to the combo list endpoint, and
 * opens an order screen for the tapped item. initView starts the first request, initData wires the
 * title bar and the list listeners, and onRefresh repeats the request after a delay. Each parsed
 * response replaces the jData field, which the item click listener then indexes to pick the entry
 * it passes on.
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
import com.zenlevio.patient.act.main.mainson.ComboProductOrderAct;
import com.zenlevio.patient.adapter.ComboProductListAdapter;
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
 * 类说明：完整版套餐列表界面
 */
public class ComboProductAct extends BaseAct implements View.OnClickListener, XListView.IXListViewListener {
    private String act;
    @ViewInject(R.id.title)
    TextView title;
    @ViewInject(R.id.title_liv)
    ImageView title_liv;
    @ViewInject(R.id.title_rtext)
    TextView title_rtext;
    @ViewInject(R.id.lv_combolist)
    XListView lv_combolist;
    @ViewInject(R.id.tv_more)
    TextView tv_more;
    private ComboProductListAdapter comboProductListAdapter;
    /**
     * Latest list from the server, shared by the response handler and the item click listener, so
     * a tap reads whatever the most recent response stored; it is null until the first response
     * arrives.
     */
    private List<JDataEntity> jData;

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.act_main_comboproduct);
        ViewUtils.inject(this);
        overridePendingTransition(R.anim.push_up_in,
                R.anim.push_up_out);
        // The first request is fired here, before initData registers the list listeners; its
        // result arrives later through the Volley listener.
        httpGetComboList();
    }

    @Override
    public void initData() {
        title.setText("VIP服务");
        title_liv.setVisibility(View.VISIBLE);
        title_liv.setOnClickListener(this);
        title_rtext.setVisibility(View.GONE);
        lv_combolist.setOnItemClickListener(new ComboProductListItemListener());
        lv_combolist.setXListViewListener(this);
        lv_combolist.setXlistViewOn(lv_combolist);
    }

    @Override
    public void onRefresh() {
        // Refetch is delayed by 3000 ms; the list's onLoad is called again only when a response
        // arrives, not on error.
        lv_combolist.postDelayed(new Runnable() {
            @Override
            public void run() {
                httpGetComboList();
            }
        }, 3000);
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_liv:
                this.finish();
                break;
        }
    }

    private void httpGetComboList() {
        Lg.d("ComboProductAct_httpGetComboList+++++","调用套餐产品列表");
        String url = "https://203.0.113.10/DOnline/mobile/common/combo/list";
        // No dynamic parameters: the empty object still goes through Submit.postSubmitPublic to
        // build the request body.
        JSONObject d_params = new JSONObject();
        try {
            String content = Submit.postSubmitPublic(d_params);
            JsonObjectPostRequest request = new JsonObjectPostRequest(url, content, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    JEntity jEntity = mGsonUtils.jsonToObject(jsonObject.toString(), JEntity.class);
                    String infoCode = jEntity.getJInfo().getInfoCode();
                    jData = jEntity.getJData();
                    Lg.d(className+"ComboProductAct_httpGetComboList","jdata"+ jData);

                    // The empty-list hint changes only for info code 888; for any other code it
                    // keeps its previous state, while the adapter below is still given jData.
                    switch (infoCode) {
                        case "888":
                            if (jData != null && jData.size() > 0) {
                                //如果列表内有数据,隐藏提示界面
                                tv_more.setVisibility(View.GONE);
                            } else {
                                //如果列表内无数据,显示提示界面
                                tv_more.setVisibility(View.VISIBLE);
                            }
                            break;
                    }
                    // The adapter is built once and then reused, so later responses, including
                    // refreshes, swap its rows through setData instead of replacing the list's
                    // adapter.
                    if (comboProductListAdapter != null) {
                        comboProductListAdapter.setData(jData);
                    } else {
                        comboProductListAdapter = new ComboProductListAdapter(ComboProductAct.this, jData);
                        lv_combolist.setAdapter(comboProductListAdapter);
                    }
                    lv_combolist.onLoad(lv_combolist);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                }
            });
            // Timeout of 20000 ms with one retry; with backoff multiplier 1.0, Volley gives the
            // retry 20000 + 20000 × 1.0 = 40000 ms.
            request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
            RequestManager.getRequestQueue().add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class ComboProductListItemListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // List positions are one ahead of jData indices, so position 1 maps to jData.get(0).
            JDataEntity jDataEntity= jData.get(position - 1);
            Intent intent = new Intent(ComboProductAct.this, ComboProductOrderAct.class);
            // putExtra accepts the whole entity only because JDataEntity is Serializable or
            // Parcelable.
            intent.putExtra("comboJdata", jDataEntity);
            startActivity(intent);
            // The login check runs after startActivity, so the order screen opens either way and
            // the toast only warns that the user is not logged in.
            if (!app.IsLogin) {
                ToastUtils.showToast(mAct, "当前未登录");
            }
        }
    }
}
