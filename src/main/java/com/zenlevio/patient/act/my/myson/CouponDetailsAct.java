/*
 * Shows one coupon passed in the intent as "couponJdata" and lets the user delete it on the
 * server. initView fills the text fields and loads the rule page into a WebView with caching off.
 * The delete button posts the coupon's id, and the screen closes only when the server answers
 * "888".
 */
package com.zenlevio.patient.act.my.myson;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zenlevio.patient.R;
import com.zenlevio.patient.common.BaseAct;
import com.zenlevio.patient.entity.JDataEntity;
import com.zenlevio.patient.entity.JEntity;
import com.zenlevio.patient.utils.Lg;
import com.zenlevio.patient.utils.Submit;
import com.zenlevio.patient.utils.TextUtil;
import com.zenlevio.patient.utils.http.JsonObjectPostRequest;
import com.zenlevio.patient.utils.http.RequestManager;
import com.zenlevio.patient.utils.sys.ToastUtils;

import org.json.JSONObject;

public class CouponDetailsAct extends BaseAct implements View.OnClickListener {
    @ViewInject(R.id.title)
    TextView title;
    @ViewInject(R.id.title_liv)
    ImageView title_liv;
    @ViewInject(R.id.title_rtext)
    TextView title_rtext;
    @ViewInject(R.id.tv_coupontype)
    TextView tv_coupontype;
    @ViewInject(R.id.tv_couponsSerial)
    TextView tv_couponsSerial;
    @ViewInject(R.id.tv_startDate)
    TextView tv_startDate;
    @ViewInject(R.id.tv_validdate)
    TextView tv_validdate;
    @ViewInject(R.id.tv_couponsPar)
    TextView tv_couponsPar;
    @ViewInject(R.id.wb_rule)
    WebView wb_rule;
    @ViewInject(R.id.tv_ruletitle)
    TextView tv_ruletitle;
    @ViewInject(R.id.bt_delete)
    Button bt_delete;

    /**
     * Set in initView from the intent. httpDelete reads its id later, so the extra must be
     * present.
     */
    private JDataEntity jdata;
    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.act_my_myson_coupondetailsact);
        ViewUtils.inject(this);
        jdata = (JDataEntity) getIntent().getSerializableExtra("couponJdata");
        setDetails(jdata);
    }

    @Override
    public void initData() {
        title.setText("优惠券详情");
        title_liv.setVisibility(View.VISIBLE);
        title_liv.setOnClickListener(this);
        title_rtext.setVisibility(View.GONE);
        bt_delete.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_delete:
                httpDelete();
                break;
            case R.id.title_liv:
                finish();
                break;
        }
    }

    /**
     * Copies the coupon fields into the views, maps the acquisition code to a label and loads the
     * rule page URL.
     */
    private void setDetails(JDataEntity jdata) {
        String ruleTitle = jdata.getRuleTitle();
        String ruleHtmUrl = jdata.getRuleHtmUrl();
        // Only "1", "2" and "3" have labels. A missing or other value leaves tv_coupontype with
        // whatever the layout set.
        if (!TextUtil.isNull(jdata.getGetWay())){
            if (jdata.getGetWay().equals("1")){
                tv_coupontype.setText("注册获得");
            }else if (jdata.getGetWay().equals("2")){
                tv_coupontype.setText("推荐获得");
            }else if (jdata.getGetWay().equals("3")){
                tv_coupontype.setText("其他");
            }
        }
        tv_couponsPar.setText(jdata.getCouponsPar());
        tv_couponsSerial.setText(jdata.getCouponsSerial());
        tv_startDate.setText(jdata.getStartDate());
        tv_validdate.setText(jdata.getValidityDate());
        // Loads the rule page without the WebView cache, so every visit fetches the current rules.
        wb_rule.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        wb_rule.loadUrl(ruleHtmUrl);
        tv_ruletitle.setText(ruleTitle);
        Lg.d("CouponDetailsAct_initView",""+ruleTitle);
        Lg.d("CouponDetailsAct_initView",""+ruleHtmUrl);
    }


    /**
     * Posts the coupon id through Submit.postSubmit and handles the reply asynchronously. A
     * failure while building the request is only printed, and nothing is sent.
     */
    private void httpDelete() {
        String url = "https://203.0.113.10/DOnline/mobile/patient/coupons/del";
        JSONObject d_params = new JSONObject();
        try {
            d_params.put("id", jdata.getId());
            final String content = Submit.postSubmit(user, d_params);
            JsonObjectPostRequest request = new JsonObjectPostRequest(url, content,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            JEntity jEntity = mGsonUtils.jsonToObject(jsonObject.toString(),
                                    JEntity.class);
                            String infoCode = jEntity.getJInfo().getInfoCode();
                            // Only "888" closes the screen. The listed codes only show a toast,
                            // and unlisted codes do nothing.
                            switch (infoCode) {
                                case "888":
                                    ToastUtils.showToast(mAct, "删除成功");
                                    finish();
                                    break;
                                case "205":
                                    ToastUtils.showToast(mAct, "优惠劵不存在");
                                    break;
                                // "100" and "107" show the same message.
                                case "100":
                                    ToastUtils.showToast(mAct, "请先注册");
                                    break;
                                case "107":
                                    ToastUtils.showToast(mAct, "请先注册");
                                    break;
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    ToastUtils.showToast(mAct, "服务器连接异常");
                }
            });
            RequestManager.getRequestQueue().add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
