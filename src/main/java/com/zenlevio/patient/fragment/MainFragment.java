/*
 * Builds the home screen from a banner carousel loaded from the server and a row of tiles that
 * each open another screen. initView injects the views and starts the banner request, and initData
 * then points every tile at onClick. When the reply arrives, each image URL becomes a
 * SimpleDraweeView that is stored in imageViewList and in pageInfo. These back the PointAdp
 * adapter, the dot row built by initDots, and the tap-to-detail listener. A daemon Timer posts to
 * mHandler every 4 s to advance the pager on the main thread, and onDestroyView cancels it.
 */
package com.zenlevio.patient.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zenlevio.patient.R;
import com.zenlevio.patient.act.main.ComboProductAct;
import com.zenlevio.patient.act.main.DoctorTeamAct;
import com.zenlevio.patient.act.main.ExpertsFacetofaceAct;
import com.zenlevio.patient.act.main.ExpertsOnlineAct;
import com.zenlevio.patient.act.main.MianPageDetailAct;
import com.zenlevio.patient.act.main.MipcaActivityCapture;
import com.zenlevio.patient.act.main.ServiceReservationAct;
import com.zenlevio.patient.act.main.TelephoneCounSelingAct;
import com.zenlevio.patient.adapter.PointAdp;
import com.zenlevio.patient.common.BaseFragment;
import com.zenlevio.patient.entity.JDataEntity;
import com.zenlevio.patient.entity.JEntity;
import com.zenlevio.patient.entity.data.IndexImage;
import com.zenlevio.patient.utils.Lg;
import com.zenlevio.patient.utils.Submit;
import com.zenlevio.patient.utils.gson.GsonUtils;
import com.zenlevio.patient.utils.http.JsonObjectPostRequest;
import com.zenlevio.patient.utils.http.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class MainFragment extends BaseFragment implements View.OnClickListener {

    @ViewInject(R.id.vp_show_info)
    ViewPager vp_show_info;
    @ViewInject(R.id.viewPager_dots)
    LinearLayout viewPager_dots;
    @ViewInject(R.id.rl_expertsonline)
    RelativeLayout rl_expertsonline;
    @ViewInject(R.id.rl_comboproduct)
    RelativeLayout rl_comboproduct;
    @ViewInject(R.id.rl_servicereservation)
    RelativeLayout rl_servicereservation;
    @ViewInject(R.id.rl_expertsfacetoface)
    RelativeLayout rl_expertsfacetoface;
    @ViewInject(R.id.rl_telephonecounseling)
    RelativeLayout rl_telephonecounseling;
    @ViewInject(R.id.iv_saoyisao)
    ImageView iv_saoyisao;
    @ViewInject(R.id.rl_floordistribution)
    RelativeLayout rl_floordistribution;
    /**
     * Pages of the carousel in server order. Indices here match pager positions and the dots
     * array, and pages are only appended, never removed.
     */
    public List<View> imageViewList = new ArrayList<View>();
    /**
     * One indicator per page, created by initDots after the banner reply. It stays null until
     * then, and setCurDot and onPageSelected index into it.
     */
    private ImageView[] dots;
    /**
     * Message code the timer sends and mHandler switches on to advance the carousel.
     */
    protected static final int AUTOIMAGE = 0;
    /**
     * Index of the dot that setCurDot treats as selected. initDots resets it to 0 whenever dots
     * are built.
     */
    private int currentIndex;
    private List<IndexImage> indexImage;
    /**
     * Maps each banner view back to its image URL so a tap can open the detail screen with that
     * URL. Keys are the view objects themselves.
     */
    private Map<View, String> pageInfo = new HashMap<View, String>();
    /**
     * Assigned only when banners arrive, so it stays null if the reply never comes or carries no
     * image list.
     */
    private Timer timer;

    @Override
    public View initView(LayoutInflater inflater) {
        // Injection must come before the request because the response handler writes into
        // vp_show_info and viewPager_dots. The request is asynchronous, so this returns before any
        // image exists.
        View view = View.inflate(getActivity(), R.layout.fragment_main, null);
        Lg.d(className + "MainFragment+++", "MainFragment。。。");
        ViewUtils.inject(this, view);
        //加载网络请求
        httpGetMainImage();
        return view;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Lg.d(className + "MainFragment+++", "MainFragment调用了");
        // All seven views share this fragment's onClick, which routes by view id.
        rl_expertsonline.setOnClickListener(this);
        rl_comboproduct.setOnClickListener(this);
        rl_servicereservation.setOnClickListener(this);
        rl_expertsfacetoface.setOnClickListener(this);
        rl_telephonecounseling.setOnClickListener(this);
        iv_saoyisao.setOnClickListener(this);
        rl_floordistribution.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        Lg.d(className + "MainFragment onStart+++", "MainFragment调用了");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the 4 s ticks with the view, so mHandler gets no further messages to move a pager
        // that has been torn down.
        if (timer != null) {
            timer.cancel();//轮播随页面一起销毁
        }
    }

    /**
     * 实现懒加载
     */
    protected void lazyLoad() {
        // Only logs in both branches; nothing is loaded here.
        if (!isVisible) {
            Lg.d("MainFragment+++", "调用了lazyLoad(false)");
            /**懒加载，视图没有显示，不做操作**/
            return;
        } else {
            Lg.d("MainFragment+++", "调用了lazyLoad(true)");
        }

    }

    @Override
    public void onClick(View v) {
        // Each listed id opens exactly one activity. Any other id falls through with no action.
        switch (v.getId()) {
            case R.id.rl_expertsonline:
                startActivity(new Intent(getActivity(), ExpertsOnlineAct.class));
                break;
            case R.id.rl_expertsfacetoface:
                startActivity(new Intent(getActivity(), ExpertsFacetofaceAct.class));
                break;
            case R.id.rl_servicereservation:
                startActivity(new Intent(getActivity(), ServiceReservationAct.class));
                break;
            case R.id.rl_telephonecounseling:
                startActivity(new Intent(getActivity(), TelephoneCounSelingAct.class));
                break;
            case R.id.rl_comboproduct:
                startActivity(new Intent(getActivity(), ComboProductAct.class));
                break;
            case R.id.rl_floordistribution:
                startActivity(new Intent(getActivity(), DoctorTeamAct.class));
                break;
            case R.id.iv_saoyisao:
                startActivity(new Intent(getActivity(), MipcaActivityCapture.class));
                break;
        }
    }


    /**
     * 获取主页广告图片
     */
    private void httpGetMainImage() {
        // The body is infoType "1" passed through Submit.postSubmitPublic and reparsed as a
        // JSONObject. If that content is not valid JSON, the catch below swallows the exception
        // and no request is queued.
        String url = "https://203.0.113.1/DOnline/mobile/common/info/list";
        JSONObject d_params = new JSONObject();
        try {
            /**infotype 信息类型*/
            d_params.put("infoType", "1");
            String content = Submit.postSubmitPublic(d_params);
            Lg.d("pageInfo_content+++++", content);
            JSONObject obj = new JSONObject(content);
            // The retry policy set below gives a 5 s timeout and one retry, so there are at most
            // two attempts before the empty error listener runs.
            JsonObjectPostRequest jsonRequest = new JsonObjectPostRequest(url,
                    obj.toString(), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    Lg.d("pageInfo_jsonObject+++++++++", jsonObject + "");
                    //获取請求成功的返回信息
                    GsonUtils gsonUtils = GsonUtils.getInstance();
                    // Only the first JData entry's image list is used. Any further entries are
                    // ignored.
                    JEntity jEntity = gsonUtils.jsonToObject(jsonObject.toString(), JEntity.class);
                    Lg.d("pageInfo_jEntity+++++++++", jEntity + "");
                    List<JDataEntity> jData = jEntity.getJData();
                    if (jData != null && jData.size() > 0) {
                        JDataEntity jDataEntity = jData.get(0);
                        indexImage = jDataEntity.getIndexImage();
                        if (indexImage != null) {
                            for (int j = 0; j < indexImage.size(); j++) {
                                IndexImage banner = indexImage.get(j);
                                String imgPath = banner.getImg();

                                Lg.e(className + "indexImage1---hmlPath+++++++++" + j, imgPath + "");
                                // One Fresco view per URL, loaded lazily from the URI set next.
                                SimpleDraweeView img = new SimpleDraweeView(mAct);
                                //设置地址
                                img.setImageURI(Uri.parse(imgPath));
                                img.setScaleType(ImageView.ScaleType.FIT_XY);
                                // Width over height of about 16:9, so the page height follows its
                                // width.
                                img.setAspectRatio(1.778f);
                                img.setLayoutParams(new ViewGroup.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.MATCH_PARENT));
                                imageViewList.add(img);
                                pageInfo.put(img, imgPath);

                                Lg.i("imageViewList size", "**" + imageViewList.size());
                            }
                            // The adapter, timer and dots are set up once, after every image view
                            // exists, so the dot count equals the page count.
                            PointAdp adapter = new PointAdp(user, imageViewList, pageInfo, getActivity());
                            vp_show_info.setAdapter(adapter);//数据的适配器
                            vp_show_info.setCurrentItem(0);//设置第一个显示页
                            vp_show_info.setPageMargin(10);//每个页面之间的间距
                            //ViewPager自动切换
                            AutoChangeAD();
                            //调用初始化表示图的方法
                            initDots();
                            // With an empty image list, no dots are made and no change listener is
                            // attached, although the timer still starts.
                            if (imageViewList != null && imageViewList.size() > 0) {
                                vp_show_info.setOnPageChangeListener(new GuidePageChangeListener());
                            }
                        }
                    }
                }
            }, new Response.ErrorListener() {
                // Failures are dropped silently, so the carousel stays empty and no timer is
                // started.
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                }
            });
            //设置超时时间和访问请求失败后的最大访问次数
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(
                    5 * 1000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            //将请求添加到RequestQueue请求队列中
            RequestManager.getRequestQueue().add(jsonRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initDots() {
        if (imageViewList.size() > 0) {
            dots = new ImageView[imageViewList.size()];
            for (int i = 0; i < imageViewList.size(); i++) {
                //为了动态实例化布局参数
                LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
                        15, 15);
                // These params, not the 15x15 ones set on the dot itself, are the ones addView
                // applies. For 3 pages this gives three 15x15 px dots, each 20 px left and 10 px
                // top of the previous one.
                mLayoutParams.setMargins(20, 10, 0, 0);
                //初始化布局和设置样式(宽/高)
                ImageView dot = new ImageView(mAct);
                dot.setLayoutParams(new ViewGroup.LayoutParams(15, 15));
                dots[i] = dot;
                //设置默认背景色(网点样式)
                if (i == 0) {
                    dots[i].setBackgroundResource(R.mipmap.point_heise);//默认选中第一个点
                } else {
                    dots[i].setBackgroundResource(R.mipmap.point_baise);
                }
                viewPager_dots.addView(dots[i], mLayoutParams);
            }
            currentIndex = 0;
            // The selected dot is marked by being disabled. setCurDot flips these flags, while
            // onPageSelected swaps backgrounds instead.
            dots[currentIndex].setEnabled(false);
        }
    }

    /**
     * 点击点位的监听
     */
    public class dotsOnclickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The tag must be an Integer page index, or this cast throws. The pager moves first,
            // then the dot.
            int position = (Integer) v.getTag();
            setCurView(position);
            setCurDot(position);
        }
    }

    /**
     * 切换到指定页
     *
     * @param position 点击选中点位
     */
    private void setCurView(int position) {
        // Out-of-range positions are ignored. For example, with 3 pages, position 3 or -1 returns
        // without moving.
        if (position < 0 || position >= imageViewList.size()) {
            return;
        }
        vp_show_info.setCurrentItem(position);
    }

    /**
     * 选中小圆点切换功能
     *
     * @param position 点击选中点位
     */
    private void setCurDot(int position) {
        // Also returns when the position is already current. Example: currentIndex 0 and position
        // 2 disables dot 2, re-enables dot 0, and sets currentIndex to 2.
        if (position < 0 || position > imageViewList.size() - 1 || currentIndex == position) {
            return;
        }
        // Only logs each dot; the loop changes no state.
        for (int i = 0; i < dots.length; i++) {
            Lg.e(className + "dots+++++++++", dots[i] + "");
        }
        dots[position].setEnabled(false);
        dots[currentIndex].setEnabled(true);
        currentIndex = position;
    }

    /**
     * 处理自动切换功能
     */
    private void AutoChangeAD() {
        // A daemon timer does not keep the process alive. Each call replaces the field, and
        // onDestroyView cancels only the latest timer. The first tick comes after 4 s, then every
        // 4 s. The task runs on the timer's thread, so it only sends a message rather than
        // touching views.
        timer = new Timer(true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(AUTOIMAGE);
            }
        }, 4000, 4000);
    }

    /**
     * Created with the fragment, so it is bound to the looper of the thread that constructed it,
     * where handleMessage then moves the pager.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AUTOIMAGE:
                    // Wraps at the end. With 3 pages, the ticks go 0→1→2→0.
                    if (vp_show_info.getCurrentItem() == imageViewList.size() - 1) {
                        vp_show_info.setCurrentItem(0);
                    } else {
                        vp_show_info.setCurrentItem(vp_show_info.getCurrentItem() + 1);
                    }
                    break;
            }
        }

        ;
    };

    /***
     * 点击轮播图打开详情页
     * */
    private class PageClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The lookup uses the tapped view itself. A view missing from the map yields null and
            // nothing opens.
            if (pageInfo != null && pageInfo.size() > 0) {
                String imagePath = pageInfo.get(v);
                if (imagePath != null) {
                    Lg.d("PageClickListener_imagePath++++++++", imagePath + "");
                    Intent intent = new Intent(mAct, MianPageDetailAct.class);
                    intent.putExtra("imagePath", imagePath);
                    startActivity(intent);
                }
            }
        }
    }

    /***
     * ViewPager页面切换监听
     * */
    class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Example: selecting 1 of 3 pages paints dot 1 black and dots 0 and 2 white.
            if (imageViewList != null && imageViewList.size() > 0) {
                for (int i = 0; i < imageViewList.size(); i++) {
                    dots[position].setBackgroundResource(R.mipmap.point_heise);
                    if (position != i) {
                        dots[i].setBackgroundResource(R.mipmap.point_baise);
                    }
                }
                // A page gets its tap listener only when it is selected through a page change, and
                // the listener opens MianPageDetailAct with that page's URL as "imagePath".
                View view = imageViewList.get(position);
                view.setOnClickListener(new PageClickListener());
            }
        }
    }
}
