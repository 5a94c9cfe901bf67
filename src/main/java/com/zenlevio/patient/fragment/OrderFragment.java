/*
 * Shows the order screen: five tiles, each with a count, that open the order list for one order
 * kind. initView injects views and warns when not logged in, and initData sets the title bar and
 * tile listeners and marks the view prepared. onStart fetches the counts every time the fragment
 * starts while logged in, so the values refresh after returning from a list. httpQueryOrderNum
 * posts to the count endpoint, and setOrderCount writes the five counts into their TextViews.
 * Every tile checks app.IsLogin at click time and sends a logged-out user to LoginAct instead.
 */
package com.zenlevio.patient.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zenlevio.patient.R;
import com.zenlevio.patient.act.my.LoginAct;
import com.zenlevio.patient.act.order.ComboOrderListAct;
import com.zenlevio.patient.act.order.ExpertsOnlineOrderListAct;
import com.zenlevio.patient.act.order.FacetofaceOrderListAct;
import com.zenlevio.patient.act.order.ReservationOrderListAct;
import com.zenlevio.patient.act.order.TelephoneOrderListAct;
import com.zenlevio.patient.common.BaseFragment;
import com.zenlevio.patient.entity.JDataEntity;
import com.zenlevio.patient.entity.JEntity;
import com.zenlevio.patient.photo.util.Res;
import com.zenlevio.patient.utils.Lg;
import com.zenlevio.patient.utils.Submit;
import com.zenlevio.patient.utils.http.JsonObjectPostRequest;
import com.zenlevio.patient.utils.http.RequestManager;
import com.zenlevio.patient.utils.sys.ToastUtils;

import java.util.List;

import org.json.JSONObject;

public class OrderFragment extends BaseFragment implements View.OnClickListener {
    @ViewInject(R.id.title_liv)
    ImageView title_liv;
    @ViewInject(R.id.title)
    TextView title;
    @ViewInject(R.id.title_rtext)
    TextView title_rtext;

    /**
     * Tappable tiles, one per order kind, each routed through onClick.
     */
    @ViewInject(R.id.ll_combocount)
    LinearLayout ll_combocount;
    @ViewInject(R.id.ll_phoneconsultingcount)
    LinearLayout ll_phoneconsultingcount;
    @ViewInject(R.id.ll_expertonlinecount)
    LinearLayout ll_expertonlinecount;
    @ViewInject(R.id.ll_reservationcount)
    LinearLayout ll_reservationcount;
    @ViewInject(R.id.ll_expertfacetofcount)
    LinearLayout ll_expertfacetofcount;

    /**
     * Count labels filled by setOrderCount, each paired with the tile above of the same kind.
     */
    @ViewInject(R.id.tv_combocount)
    TextView tv_combocount;
    @ViewInject(R.id.tv_phoneconsultingcount)
    TextView tv_phoneconsultingcount;
    @ViewInject(R.id.tv_expertonlinecount)
    TextView tv_expertonlinecount;
    @ViewInject(R.id.tv_reservationcount)
    TextView tv_reservationcount;
    @ViewInject(R.id.tv_expertfacetofcount)
    TextView tv_expertfacetofcount;

    OrderFragment orderFragment;

    /**
     * Plain factory with no argument bundle.
     */
    public static OrderFragment newInstance() {
        return new OrderFragment();
    }

    @Override
    public View initView(LayoutInflater inflater) {
        // Res is initialised with the activity before inflation.
        Res.init(getActivity());
        View view = View.inflate(getActivity(), R.layout.fragment_order, null);
        // 注入控件
        ViewUtils.inject(this, view);
        Lg.d(className + "OrderFragment+++", "OrderFragment。。。");
        // Only shows a toast. The view is still returned and the tiles still work, each
        // redirecting to login on tap.
        if (!app.IsLogin) {
            ToastUtils.showToast(mAct, "当前未登录");
        }
        return view;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The title bar keeps only its centre text; the left image and right text are hidden.
        title.setText("订单列表");
        title_liv.setVisibility(View.GONE);
        title_rtext.setVisibility(View.GONE);

        ll_combocount.setOnClickListener(this);
        ll_expertfacetofcount.setOnClickListener(this);
        ll_expertonlinecount.setOnClickListener(this);
        ll_phoneconsultingcount.setOnClickListener(this);
        ll_reservationcount.setOnClickListener(this);
        // isPrepared is set only after the listeners are wired, so lazyLoad sees a ready view.
        // lazyLoad itself only logs.
        Lg.d("OrderFragment+++initData被调用了,isPrepared=" + isPrepared);
        // 标记视图已初始化
        isPrepared = true;
        //调用懒加载
        lazyLoad();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The login state is checked on every start. Views were injected in initView, so they
        // exist when the reply fills them.
        if (app.IsLogin) {
            httpQueryOrderNum();
        } else {
            ToastUtils.showToast(mAct, "请先登录");
        }

    }

    /**
     * 实现懒加载
     */
    protected void lazyLoad() {
        //如果视图没有被初始化或不可见,不做操作
        if (!isPrepared || !isVisible) {
            /**懒加载，视图没有显示或者没有加载的视图不做操作**/
            return;
        } else {
            Lg.d("OrderFragment+++lazyLoad被调用了");
        }

    }

    @Override
    public void onClick(View v) {
        // All five cases follow the same rule. A logged-in user goes to that kind's order list;
        // otherwise a login prompt is shown and LoginAct opens.
        switch (v.getId()) {
            case R.id.ll_combocount:
                if (app.IsLogin) {
                    Intent comboOrderList = new Intent(getActivity(),
                            ComboOrderListAct.class);
                    startActivity(comboOrderList);
                } else {
                    ToastUtils.showToast(mAct, "请先登录");
                    Intent intent = new Intent(getActivity(),
                            LoginAct.class);
                    startActivity(intent);
                }
                break;
            case R.id.ll_phoneconsultingcount:
                if (app.IsLogin) {
                    Intent phoneOrderList = new Intent(getActivity(),
                            TelephoneOrderListAct.class);
                    startActivity(phoneOrderList);
                } else {
                    ToastUtils.showToast(mAct, "请先登录");
                    Intent intent = new Intent(getActivity(),
                            LoginAct.class);
                    startActivity(intent);
                }
                break;
            case R.id.ll_expertonlinecount:
                if (app.IsLogin) {
                    Intent onlineOrderList = new Intent(getActivity(),
                            ExpertsOnlineOrderListAct.class);
                    startActivity(onlineOrderList);
                } else {
                    ToastUtils.showToast(mAct, "请先登录");
                    Intent intent = new Intent(getActivity(),
                            LoginAct.class);
                    startActivity(intent);
                }
                break;
            case R.id.ll_expertfacetofcount:
                if (app.IsLogin) {
                    Intent facetofaceOrderList = new Intent(getActivity(),
                            FacetofaceOrderListAct.class);
                    startActivity(facetofaceOrderList);
                } else {
                    ToastUtils.showToast(mAct, "请先登录");
                    Intent intent = new Intent(getActivity(),
                            LoginAct.class);
                    startActivity(intent);
                }
                break;

            case R.id.ll_reservationcount:
                if (app.IsLogin) {
                    Intent reservationOrderList = new Intent(getActivity(),
                            ReservationOrderListAct.class);
                    startActivity(reservationOrderList);
                } else {
                    ToastUtils.showToast(mAct, "请先登录");
                    Intent intent = new Intent(getActivity(),
                            LoginAct.class);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Sends empty params, which Submit.postSubmit combines with user into the request body. Any
     * exception while building it is caught below, and nothing is sent.
     */
    public void httpQueryOrderNum() {
        String url = "https://203.0.113.1/DOnline/mobile/patient/order/count";
        JSONObject d_params = new JSONObject();
        try {
            String content = Submit.postSubmit(user, d_params);
            JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(
                    url, content, new Response.Listener<JSONObject>() {

                @Override
                /**返回订单数量**/
                public void onResponse(JSONObject jsonObject) {
                    JEntity jEntity = mGsonUtils.jsonToObject(
                            jsonObject.toString(), JEntity.class);
                    // Counts are applied only when the info code is "888". Any other code leaves
                    // the labels unchanged.
                    String infoCode = jEntity.getJInfo().getInfoCode();
                    Lg.d(className + "ExpertsOnline_httpQueryOrderNum",
                            "infoCode" + infoCode);
                    if (infoCode.equals("888")) {
                        List<JDataEntity> jData = jEntity.getJData();
                        Lg.d(className + "OrderFragment_httpQueryOrderNum", "jData" + jData);
                        if (jData != null && jData.size() > 0) {
                            // Each entry overwrites all five labels, so with several entries the
                            // last one wins. For example, with two entries the second one's
                            // numbers are shown.
                            for (int i = 0; i < jData.size(); i++) {
                                setOrderCount(jData, i);
                            }
                        }
                    }
                }
            }, new Response.ErrorListener() {
                // Network errors are ignored, so the labels keep whatever they showed before.
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                }
            });
            RequestManager.getRequestQueue().add(jsonObjectPostRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the five count strings from entry i and shows them exactly as received, with no
     * parsing or defaulting.
     */
    private void setOrderCount(List<JDataEntity> jData, int i) {
        String comboCount = jData.get(i).getComboCount();
        String reservationCount = jData.get(i).getReservationCount();
        String expertOnlineCount = jData.get(i).getExpertOnlineCount();
        String phoneConsultingCount = jData.get(i).getPhoneConsultingCount();
        String expertFaceToFCount = jData.get(i).getExpertFaceToFCount();

        tv_combocount.setText(comboCount);
        tv_expertfacetofcount.setText(expertFaceToFCount);
        tv_expertonlinecount.setText(expertOnlineCount);
        tv_phoneconsultingcount.setText(phoneConsultingCount);
        tv_reservationcount.setText(reservationCount);
    }


}
