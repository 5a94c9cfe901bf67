/*
 * Lists the user's appointment-registration orders, switching between an unpaid tab (payStatus
 * "1") and a paid tab (payStatus "2"). Each tab change sets the hasPaid flag and the payStatus
 * string together. It then calls httpFacetofaceOrderList, whose callback stores the returned rows
 * in jData and fills or builds the adapter. A non-empty "orderResult" extra, at launch or through
 * onNewIntent, selects the paid tab, and so does a result code of ORDERRESULT. Tapping a row opens
 * a confirm screen for unpaid orders and a details screen for any other status.
 */
package com.zenlevio.patient.act.order;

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
import com.zenlevio.patient.act.main.mainson.FacetofaceOrderConfirmAct;
import com.zenlevio.patient.act.order.orderson.FacetofaceOrderDetailsAct;
import com.zenlevio.patient.adapter.FacetofaceOrderListAdapter;
import com.zenlevio.patient.app.MyApp;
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

import java.util.List;

import org.json.JSONObject;

/**
 * 面对面之就诊挂号 订单列表
 */
public class FacetofaceOrderListAct extends BaseAct implements View.OnClickListener, XListView.IXListViewListener {
    @ViewInject(R.id.lv_facetofaceorderlist)
    XListView lv_facetofaceorderlist;
    @ViewInject(R.id.title)
    TextView title;
    @ViewInject(R.id.title_liv)
    ImageView title_liv;
    @ViewInject(R.id.title_rtext)
    TextView title_rtext;
    @ViewInject(R.id.tv_notpaid)
    TextView tv_notpaid;
    @ViewInject(R.id.tv_paid)
    TextView tv_paid;
    @ViewInject(R.id.tv_more)
    TextView tv_more;
    private static final int ORDERREQUEST = 10;
    /**
     * Result code that onActivityResult matches, regardless of the request code, to show the paid
     * tab.
     */
    public static final int ORDERRESULT = 300;
    /**
     * Latest rows from the server, read by the item click handler by position and replaced whole
     * on each reply.
     */
    private List<JDataEntity> jData;
    /**
     * Stays null until the first response callback builds it; tab handlers check for null before
     * updating it.
     */
    private FacetofaceOrderListAdapter listAdapter;
    private boolean hasPaid;// false:未支付 ;true:已支付
    /**
     * Changes together with hasPaid ("1" with false, "2" with true) and is read when each request
     * or delayed refresh is sent.
     */
    private String payStatus;// 1 未支付; 2 已支付

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.act_mian_mianson_facetofaceorderlist);
        ViewUtils.inject(this);
        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
        // Unpaid tab is the default; getPayResult can switch everything to the paid tab right
        // after.
        hasPaid = false;// false:未支付 ;true:已支付
        tv_notpaid.setClickable(true);
        tv_notpaid.setBackgroundResource(R.color.cambridgeblue);
        tv_paid.setBackgroundResource(R.color.lightgray);
        payStatus = "1";// 1 未支付; 2 已支付
        getPayResult();
    }

    @Override
    public void initData() {
        // Sends the request for the current payStatus: "1", or "2" if getPayResult found an order
        // result.
        httpFacetofaceOrderList(payStatus);
        title.setText("就诊挂号订单");
        title_liv.setVisibility(View.VISIBLE);
        title_rtext.setVisibility(View.GONE);
        title_liv.setOnClickListener(this);
        tv_notpaid.setOnClickListener(this);
        tv_paid.setOnClickListener(this);
        lv_facetofaceorderlist.setOnItemClickListener(new FacetofaceListItemClick());
        lv_facetofaceorderlist.setXListViewListener(this);
        lv_facetofaceorderlist.setXlistViewOn(lv_facetofaceorderlist);
    }

    @Override
    public void onRefresh() {
        // 开始刷新，联网请求数据
        lv_facetofaceorderlist.postDelayed(new Runnable() {
            @Override
            public void run() {
                httpFacetofaceOrderList(payStatus);
            }
        }, 3000);
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void onClick(View v) {
        // Tab branches only act when the other tab is currently selected, so repeated taps on the
        // active tab send nothing.
        switch (v.getId()) {
            case R.id.tv_notpaid:
                if (hasPaid) {
                    tv_paid.setBackgroundResource(R.color.lightgray);
                    tv_notpaid.setBackgroundResource(R.color.cambridgeblue);
                    hasPaid = false;
                    payStatus = "1";// 1 未支付; 2 已支付
                    httpFacetofaceOrderList(payStatus);
                    if (listAdapter != null) {
                        listAdapter.setOrderState(hasPaid);
                        listAdapter.notifyDataSetChanged();
                    }
                }
                break;

            case R.id.tv_paid:
                if (!hasPaid) {
                    tv_notpaid.setBackgroundResource(R.color.lightgray);
                    tv_paid.setBackgroundResource(R.color.cambridgeblue);
                    hasPaid = true;
                    payStatus = "2";// 1 未支付; 2 已支付
                    httpFacetofaceOrderList(payStatus);
                    if (listAdapter != null) {
                        listAdapter.setOrderState(hasPaid);
                        listAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case R.id.title_liv:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * When the launching intent has a non-empty orderResult, selects the paid tab and requests its
     * list straight away.
     */
    private void getPayResult() {
        Intent intent = getIntent();
        if (intent != null) {
            String orderResult = intent.getStringExtra("orderResult");// 订单支付返回结果
            // A missing extra yields null and keeps the unpaid defaults.
            if (!TextUtil.isNull(orderResult) && orderResult != null) {
                tv_paid.setBackgroundResource(R.color.cambridgeblue);
                tv_notpaid.setBackgroundResource(R.color.lightgray);
                hasPaid = true;
                payStatus = "2";// 1 未支付; 2 已支付
                httpFacetofaceOrderList(payStatus);
                // The adapter only exists once a reply has arrived, so at launch this update is
                // usually skipped.
                if (listAdapter != null) {
                    listAdapter.setOrderState(hasPaid);
                    listAdapter.notifyDataSetChanged();
                }
                // Called only on this launch path; onNewIntent switches tabs without it.
                MyApp.finishAll();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getIntent keeps returning the first intent unless it is replaced here, so the new extra
        // would otherwise be missed.
        setIntent(intent);// 必须要调用这句
        intent = getIntent();
        if (intent != null) {
            String orderResult = intent.getStringExtra("orderResult");// 订单支付返回结果
            if (!TextUtil.isNull(orderResult) && orderResult != null) {
                tv_paid.setBackgroundResource(R.color.cambridgeblue);
                tv_notpaid.setBackgroundResource(R.color.lightgray);
                hasPaid = true;
                payStatus = "2";// 1 未支付; 2 已支付
                httpFacetofaceOrderList(payStatus);
                if (listAdapter != null) {
                    listAdapter.setOrderState(hasPaid);
                    listAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case ORDERRESULT:
                if (data != null) {
                    hasPaid = true;
                    tv_paid.setClickable(true);
                    tv_notpaid.setBackgroundResource(R.color.lightgray);
                    tv_paid.setBackgroundResource(R.color.cambridgeblue);
                    payStatus = "2";// 1 未支付; 2 已支付
                    httpFacetofaceOrderList(payStatus);
                }
                break;

            default:
                break;
        }
    }

    /**
     * 列表分别显示已支付 和 未支付的
     */
    private void httpFacetofaceOrderList(String payStatus) {
        // Posts orderType "1" with the given payStatus parameter, which shadows the field, to the
        // same endpoint the expert list uses. The reply arrives asynchronously in onResponse.
        String url = "https://203.0.113.10/DOnline/mobile/patient/consulting/order/expert/list";
        JSONObject d_params = new JSONObject();
        try {
            d_params.put("orderType", "1");// 订单类型 1 就诊挂号咨询，2专科专家咨询
            d_params.put("payStatus", payStatus);// 订单支付状态 :1待支付;2已支付
            // The request body is whatever Submit.postSubmit produces from user and these params.
            String content = Submit.postSubmit(user, d_params);
            JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(url, content, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    JEntity jEntity = mGsonUtils.jsonToObject(response.toString(), JEntity.class);
                    JEntity.JInfoEntity jInfo = jEntity.getJInfo();
                    Lg.d(className + "FacetofaceOrderListAct_httpFacetofaceOrderList" + "_infocode", "" + jInfo.getInfoCode());
                    String infoCode = jInfo.getInfoCode();
                    // Rows are taken from the reply before infoCode is checked, so they replace
                    // the list whatever the code is.
                    jData = jEntity.getJData();
                    switch (infoCode) {
                        // For code 888, tv_more is shown only when no rows came back.
                        case "888":
                            if (jData != null && jData.size() > 0) {
                                tv_more.setVisibility(View.GONE);
                                for (int i = 0; i < jData.size(); i++) {
                                    Lg.d(className + "FacetofaceOrderListAct_httpFacetofaceOrderList++", "" + jData.get(i).toString());
                                }
                            } else {
                                tv_more.setVisibility(View.VISIBLE);
                            }

                            break;
                        // Code 108 shows a re-login message, marks app.IsLogin false and clears
                        // preferences without closing the screen.
                        case "108":
                            ToastUtils.showToast(mAct, "账号或密码错误，请重新登录");
                            app.IsLogin = false;
                            preferences.clear();
                            break;

                        default:
                            break;
                    }
                    // First reply creates and attaches the adapter; later replies pass the new
                    // rows to setData.
                    if (listAdapter != null) {
                        listAdapter.setData(jData);
                    } else {
                        listAdapter = new FacetofaceOrderListAdapter(FacetofaceOrderListAct.this, jData);
                        lv_facetofaceorderlist.setAdapter(listAdapter);
                    }
                    // Both this callback and onErrorResponse call onLoad, so a running refresh is
                    // closed whatever the outcome.
                    lv_facetofaceorderlist.onLoad(lv_facetofaceorderlist);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ToastUtils.showToast(mAct, "服务器连接异常");
                    lv_facetofaceorderlist.onLoad(lv_facetofaceorderlist);
                }
            });
            // Timeout 20000 ms, one retry; with multiplier 1.0 the timeout doubles, so the retry
            // waits up to 40000 ms.
            jsonObjectPostRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
            RequestManager.getRequestQueue().add(jsonObjectPostRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the follow-up screen for a tapped order. Its own payStatus field hides the activity's
     * field, so tab state is not touched here.
     */
    private class FacetofaceListItemClick implements AdapterView.OnItemClickListener {
        private String orderId;
        private String payStatus;

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Nothing happens on taps before rows are loaded or when the last reply was empty.
            if (jData != null && jData.size() > 0) {
                // The position is lowered by one before indexing, so position 1 maps to jData
                // index 0.
                orderId = jData.get(position - 1).getId();
                payStatus = jData.get(position - 1).getPayStatus();// 订单支付状态
                // 1待支付;2已支付
                if (payStatus.equals("1")) {
                    // Unpaid orders go to the confirm screen with the order id and an "Act" tag
                    // naming this screen; other statuses go to details with only the order id.
                    Intent intent = new Intent(FacetofaceOrderListAct.this, FacetofaceOrderConfirmAct.class);
                    intent.putExtra("orderId", orderId);
                    intent.putExtra("Act", "FacetofaceOrderListAct");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(FacetofaceOrderListAct.this, FacetofaceOrderDetailsAct.class);
                    intent.putExtra("orderId", orderId);
                    startActivity(intent);
                }
            }
        }
    }
}
