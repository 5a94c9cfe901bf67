/*
 * Shows the patient's personal page: a header with login state, name, sex, age, avatar and follow
 * and member counts, plus menu entries that open other screens only after login. initView inflates
 * and injects the views and builds the avatar picker popup, initData routes every click to
 * onClick, and onStart refreshes the header from preferences each time the fragment starts. The
 * avatar comes from a Base64 string in preferences, or else is downloaded from a URL on a
 * background thread and handed to mHandler, which shows it and stores it back as Base64. A new
 * avatar picked with the camera or gallery comes back in onActivityResult and is decoded to the
 * view's size, compressed and Base64-encoded. httpCommitHeadpic then posts it and updates the view
 * and preferences when the server replies with success.
 */
package com.zenlevio.patient.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zenlevio.patient.R;
import com.zenlevio.patient.act.my.BDNavigationAct;
import com.zenlevio.patient.act.my.FamilyCaseAct;
import com.zenlevio.patient.act.my.HealthRecordAct;
import com.zenlevio.patient.act.my.LoginAct;
import com.zenlevio.patient.act.my.MyAttentionAct;
import com.zenlevio.patient.act.my.MyComboAct;
import com.zenlevio.patient.act.my.MyCouponAct;
import com.zenlevio.patient.act.my.MyFamilyAct;
import com.zenlevio.patient.act.my.QrCodeAct;
import com.zenlevio.patient.act.my.SetInfoAct;
import com.zenlevio.patient.common.BaseFragment;
import com.zenlevio.patient.entity.JDataEntity;
import com.zenlevio.patient.entity.JEntity;
import com.zenlevio.patient.photo.util.Bimp;
import com.zenlevio.patient.photo.util.FileUtils;
import com.zenlevio.patient.photo.util.ImageItem;
import com.zenlevio.patient.photo.util.PublicWay;
import com.zenlevio.patient.photo.util.Res;
import com.zenlevio.patient.utils.ConvertUtils;
import com.zenlevio.patient.utils.Lg;
import com.zenlevio.patient.utils.Submit;
import com.zenlevio.patient.utils.TextUtil;
import com.zenlevio.patient.utils.ToolImage;
import com.zenlevio.patient.utils.ToolValidation;
import com.zenlevio.patient.utils.ab.AbLogUtil;
import com.zenlevio.patient.utils.ab.AbStrUtil;
import com.zenlevio.patient.utils.ab.AbToastUtil;
import com.zenlevio.patient.utils.dialog.PortraitDialog;
import com.zenlevio.patient.utils.http.JsonObjectPostRequest;
import com.zenlevio.patient.utils.http.RequestManager;
import com.zenlevio.patient.utils.sys.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.json.JSONObject;

/**
 * 功能描述： 我的Fragment
 */
public class MyFragment extends BaseFragment implements View.OnClickListener {


    @ViewInject(R.id.title)
    TextView title;//标题
    @ViewInject(R.id.title_liv)
    ImageView title_liv;//左边照片
    @ViewInject(R.id.title_rtext)
    TextView title_rtext;//右边文字
    @ViewInject(R.id.family)
    LinearLayout family;//家庭成员
    @ViewInject(R.id.my_attention)
    LinearLayout my_attention;//关注
    @ViewInject(R.id.my_combo)
    TextView my_combo;//我的套餐
    @ViewInject(R.id.coupon)
    TextView coupon;//优惠券
    @ViewInject(R.id.qrcode)
    TextView qrcode;//二维码
    @ViewInject(R.id.health_record)
    TextView health_record;//健康档案
    @ViewInject(R.id.case_report)
    TextView case_report;//病例
    @ViewInject(R.id.baidu_navigation)
    TextView baidu_navigation;//位置导航
    @ViewInject(R.id.set)
    TextView set;//设置
    @ViewInject(R.id.iv_head)
    ImageView iv_head;//头像
    @ViewInject(R.id.tv_login)
    TextView tv_login;//登录标识
    @ViewInject(R.id.ll_exit_login)
    LinearLayout ll_exit_login;//退出登录
    @ViewInject(R.id.ll_patientinfo)
    LinearLayout ll_patientinfo;//病患信息
    @ViewInject(R.id.tv_patientName)
    TextView tv_patientName;//病患姓名
    @ViewInject(R.id.tv_patientsex)
    TextView tv_patientsex;//病患性别
    @ViewInject(R.id.tv_patientage)
    TextView tv_patientage;//病患年龄
    @ViewInject(R.id.tv_focusNumber)
    TextView tv_focusNumber;//关注数
    @ViewInject(R.id.tv_membersNumber)
    TextView tv_membersNumber;//成员数
    //popupWindow
    private LinearLayout ll_popup;

    //上传头像
    private String img;
    /**
     * Scratch buffer for the encoded bytes; bitmapToBase64 and getPicter both overwrite it on
     * every call, so it only ever holds the most recent encoding.
     */
    private byte[] bytesFront;
    /**
     * Set by the popup's camera button just before the capture intent starts; the CAMERA_WITH_DATA
     * branch of onActivityResult reads the photo back from this file.
     */
    private File mCurrentPhotoFile;
    private String mFileName;
    /**
     * Request code for which onActivityResult saves the returned thumbnail to disk and adds it to
     * Bimp.tempSelectBitmap.
     */
    private static final int TAKE_PICTURE = 8;
    MyFragment fragment;
    //头像下载
    private Bitmap mDownloadImage;
    /**
     * Message code the download thread sends through mExceptionUtils.sendHandler; mHandler matches
     * on it to show and cache the downloaded avatar.
     */
    private static final int GETHEADBITMAP = 100;

    /**
     * Request code for opening the family screen; onActivityResult has no case for it, so the
     * member count is refreshed by onStart reading preferences.
     */
    private static final int MEMBERSNUMBERREQUEST = 11;
    public static final int MEMBERSNUMBER = 10;

    private static final int FOCUSNUMBERREQUEST = 21;
    public static final int FOCUSNUMBER = 20;

    /**
     * View-sized bitmap decoded from the last camera or gallery pick, before it is compressed.
     */
    private Bitmap headBitmapPhoto;
    private String focusNumber;
    private String membersNumber;

    /**
     * Takes no arguments; all displayed state is read from app and preferences when the fragment
     * starts.
     */
    public static MyFragment newInstance() {
        return new MyFragment();
    }

    // 储存路径
    public static String SDPATH = Environment.getExternalStorageDirectory() + "/Photo_LJ/";


    /**
     * Built in initPopWindow during init, so initView must have run before the avatar click can
     * show it.
     */
    private PopupWindow pop = null;

    /**
     * Res.init runs before inflation, and PublicWay.num is reset to 1 each time the view is
     * created.
     */
    @Override
    public View initView(LayoutInflater inflater) {
        //初始化工具类图片变量
        Res.init(getActivity());
        Lg.d(className + "MyFragment+++", "MyFragment被创建了。。。");
        PublicWay.num = 1;
        View v = View.inflate(getActivity(), R.layout.fragment_my, null);
        //把当前类注入
        ViewUtils.inject(this, v);
        // init reads injected fields, so it has to follow ViewUtils.inject; called earlier, every
        // field would still be null.
        init();
        return v;
    }

    /**
     * 功能描述：初始化
     */
    private void init() {
        // Built first so pop exists before any click handler can use it.
        initPopWindow();
        // An alpha of 60 out of 255 leaves the background at roughly 24% opacity.
        family.getBackground().setAlpha(60);
        my_attention.getBackground().setAlpha(60);
        title.setText("我的");
        // Hides the shared title bar's left image and right text, leaving only the title.
        title_liv.setVisibility(View.GONE);
        title_rtext.setVisibility(View.GONE);
    }

    /**
     * Every listener is this fragment, so all clicks end up in the single switch in onClick.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        Lg.d("MyFragment++", "调用了initData");
        my_combo.setOnClickListener(this);
        set.setOnClickListener(this);
        coupon.setOnClickListener(this);
        qrcode.setOnClickListener(this);
        health_record.setOnClickListener(this);
        case_report.setOnClickListener(this);
        qrcode.setOnClickListener(this);
        baidu_navigation.setOnClickListener(this);
        tv_login.setOnClickListener(this);
        iv_head.setOnClickListener(this);
        my_attention.setOnClickListener(this);
        family.setOnClickListener(this);
    }


    /**
     * Each menu entry checks app.IsLogin. A logged-out user gets a toast and LoginAct through
     * startActivity. The avatar and login label instead start LoginAct for result with request
     * code 1, which onActivityResult ignores, and the header refreshes in onStart on return.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_head://设置头像

                // When logged in, the picker popup slides in from the bottom; the animation is
                // applied to the inner button layout, not to the popup itself.
                if (app.IsLogin) {
                    //设置弹出框进入/退出方式
                    ll_popup.startAnimation(AnimationUtils.loadAnimation(
                            getActivity(), R.anim.activity_translate_in));
                    //从底部弹出
                    pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                } else {
                    Intent intent = new Intent(getActivity(), LoginAct.class);
                    startActivityForResult(intent, 1);
                }
                break;
            case R.id.tv_login:
                // The label is only visible while logged out, as set in onStart, but the flag is
                // still checked here.
                if (!app.IsLogin) {
                    Intent intent = new Intent(getActivity(), LoginAct.class);
                    startActivityForResult(intent, 1);
                }
                break;
            case R.id.family:
                // Opened for result with MEMBERSNUMBERREQUEST; the family count shown here is
                // reread from preferences in onStart.
                if (app.IsLogin) {
                    Intent intent = new Intent(getActivity(), MyFamilyAct.class);
                    startActivityForResult(intent, MEMBERSNUMBERREQUEST);
                } else {
                    ToastUtils.showToast(mAct, "请先登录");
                    Intent intent = new Intent(getActivity(), LoginAct.class);
                    startActivity(intent);
                }
                break;
            case R.id.my_attention:
                // Opened for result with FOCUSNUMBERREQUEST; the follow count is refreshed in
                // onStart, not from the returned result.
                if (app.IsLogin) {
                    Intent intent = new Intent(getActivity(), MyAttentionAct.class);
                    startActivityForResult(intent, FOCUSNUMBERREQUEST);
                } else {
                    ToastUtils.showToast(mAct, "请先登录");
                    Intent intent = new Intent(getActivity(), LoginAct.class);
                    startActivity(intent);
                }
                break;
            case R.id.my_combo:
                if (app.IsLogin) {
                    Intent intent = new Intent(getActivity(), MyComboAct.class);
                    startActivity(intent);
                } else {
                    ToastUtils.showToast(mAct, "请先登录");
                    Intent intent = new Intent(getActivity(), LoginAct.class);
                    startActivity(intent);
                }
                break;
            case R.id.coupon:
                if (app.IsLogin) {
                    Intent intent = new Intent(getActivity(), MyCouponAct.class);
                    // The coupon screen is the only destination here that receives an extra.
                    intent.putExtra("Act", "MainActivity");
                    startActivity(intent);
                } else {
                    ToastUtils.showToast(mAct, "请先登录");
                    Intent intent = new Intent(getActivity(), LoginAct.class);
                    startActivity(intent);
                }
                break;
            case R.id.qrcode:
                if (app.IsLogin) {
                    Intent intent = new Intent(getActivity(), QrCodeAct.class);
                    startActivity(intent);
                } else {
                    ToastUtils.showToast(mAct, "请先登录");
                    Intent intent = new Intent(getActivity(), LoginAct.class);
                    startActivity(intent);
                }
                break;
            case R.id.health_record:
                if (app.IsLogin) {
                    Intent intent = new Intent(getActivity(), HealthRecordAct.class);
                    startActivity(intent);
                } else {
                    ToastUtils.showToast(mAct, "请先登录");
                    Intent intent = new Intent(getActivity(), LoginAct.class);
                    startActivity(intent);
                }
                break;
            case R.id.case_report:
                if (app.IsLogin) {
                    Intent intent = new Intent(getActivity(), FamilyCaseAct.class);
                    startActivity(intent);
                } else {
                    ToastUtils.showToast(mAct, "请先登录");
                    Intent intent = new Intent(getActivity(), LoginAct.class);
                    startActivity(intent);
                }
                break;
            case R.id.baidu_navigation:
                if (app.IsLogin) {
                    Intent intent = new Intent(getActivity(), BDNavigationAct.class);
                    startActivity(intent);
                } else {
                    ToastUtils.showToast(mAct, "请先登录");
                    Intent intent = new Intent(getActivity(), LoginAct.class);
                    startActivity(intent);
                }
                break;
            case R.id.set:
                if (app.IsLogin) {
                    Intent intent = new Intent(getActivity(), SetInfoAct.class);
                    startActivity(intent);
                } else {
                    ToastUtils.showToast(mAct, "请先登录");
                    Intent intent = new Intent(getActivity(), LoginAct.class);
                    startActivity(intent);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Only logs the visibility flag; no data is loaded here, because the header is filled in
     * onStart.
     */
    @Override
    protected void lazyLoad() {
        if (!isVisible) {
            Lg.d("MyFragment++", "调用了lazyLoad(false)");
        } else {
            Lg.d("MyFragment++", "调用了lazyLoad(true)");
        }
    }

    /**
     * Runs each time the fragment starts, including on return from login or other screens, so the
     * header reflects preferences changed elsewhere.
     */
    @Override
    public void onStart() {
        super.onStart();//重复执行
        Lg.d("MyFragment++", "调用了onStart()");
        if (app.IsLogin) {

            ll_patientinfo.setVisibility(View.VISIBLE);
            tv_login.setVisibility(View.GONE);

            if (!ToolValidation.isBlankString(preferences.getName())) {
                tv_patientName.setText(preferences.getName());
            } else {
                tv_patientName.setText(preferences.getName());
            }

            // Sex code 0 maps to 女 and 1 to 男; any other value, for example -1, clears the label.
            if (preferences.getSex() == 0) {
                tv_patientsex.setText("女");
            } else if (preferences.getSex() == 1) {
                tv_patientsex.setText("男");
            } else {
                tv_patientsex.setText("");
            }
            Lg.d("MyFragment++ preferences.getSex()", preferences.getSex() + "");
            // Age is shown only if it is not blank and not the string "250" or "0". For "35" the
            // label reads 35; for "0" the label keeps whatever text it held before.
            if (!ToolValidation.isBlankString(preferences.getAge()) && !preferences.getAge().equals("250") && !preferences.getAge().equals("0")) {
                tv_patientage.setText(preferences.getAge());
            }

            Lg.d("MyFragment++ preferences.getAge()", preferences.getAge() + "");

            // Both counts are stored and shown as strings straight from preferences.
            tv_focusNumber.setText(preferences.getFocusNumber());
            tv_membersNumber.setText(preferences.getMembersNumber());

            Lg.d(className + "getHeadImg getHeadpic++", "" + preferences.getHeadpic());
            // Avatar priority: the cached Base64 string first, then the stored URL, then the
            // default icon.
            if (!ToolValidation.isBlankString(preferences.getHeadpic())) {

                // The cached string is decoded and then compressed before display.
                Bitmap headpicBitmap = StringToBitmap(preferences.getHeadpic());
                Bitmap bitmap = ToolImage.compressImage(headpicBitmap);
                iv_head.setImageBitmap(bitmap);
            } else if (!ToolValidation.isBlankString(preferences.getHeadImgUrl())) {
                Lg.d(className + "getHeadImg Url1111++++", "" + preferences.getHeadImgUrl());
                try {
                    // The download blocks, so it runs on its own thread. Only a non-null bitmap
                    // with a positive byte count is posted to mHandler, so a failed download
                    // leaves the current image in place.
                    new Thread() {
                        @Override
                        public void run() {
                            Bitmap thumbBitmap = getNetWorkBitmap(preferences.getHeadImgUrl());
                            if (thumbBitmap != null && thumbBitmap.getByteCount() > 0) {
                                mExceptionUtils.sendHandler(mHandler, GETHEADBITMAP, thumbBitmap);
                            }
                        }
                    }.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // With no cached image and no URL, the default icon is shown.
                iv_head.setImageResource(R.mipmap.icon_land);
            }
        } else {
            // Logged out: the patient info is hidden, the login label is shown, the avatar is
            // reset and both counts are cleared.
            ll_patientinfo.setVisibility(View.GONE);
            tv_login.setVisibility(View.VISIBLE);
            iv_head.setImageResource(R.mipmap.icon_land);
            tv_focusNumber.setText("");
            tv_membersNumber.setText("");
        }
    }


    /**
     * 获得网络图片
     */
    public static Bitmap getNetWorkBitmap(String urlString) {
        URL imgUrl = null;
        Bitmap bitmap = null;
        try {
            imgUrl = new URL(urlString);
            // 使用HttpURLConnection打开连接
            HttpURLConnection urlConn = (HttpURLConnection) imgUrl
                    .openConnection();
            urlConn.setDoInput(true);
            urlConn.connect();
            // 将得到的数据转化成InputStream
            InputStream is = urlConn.getInputStream();
            // 将InputStream转换成Bitmap
            bitmap = BitmapFactory.decodeStream(is);
            // The stream is closed only after decodeStream has read it fully.
            is.close();
        } catch (MalformedURLException e) {
            System.out.println("[getNetWorkBitmap->]MalformedURLException");
            e.printStackTrace();
        } catch (IOException e) {
            System.out.println("[getNetWorkBitmap->]IOException");
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * 异步下载网络图片
     */
    class DownloadImageTask extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            System.out.println("[downloadImageTask->]doInBackground "
                    + params[0]);
            mDownloadImage = getNetWorkBitmap(params[0]);
            return true;
        }
    }


    /**
     * 功能描述：onAcitiviyResult
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bitmap compressedHead;
        switch (requestCode) {
            case TAKE_PICTURE:
                Lg.i("tag", "++++++++++++++");
                // A thumbnail is taken only when nothing is selected yet and the result is OK. It
                // comes from the "data" extra and is saved under the current millisecond timestamp
                // as its name.
                if (Bimp.tempSelectBitmap.size() < 1 && resultCode == Activity.RESULT_OK) {

                    String fileName = String.valueOf(System.currentTimeMillis());
                    Bitmap bm = (Bitmap) data.getExtras().get("data");
                    FileUtils.saveBitmap(bm, fileName);

                    ImageItem takePhoto = new ImageItem();
                    takePhoto.setBitmap(bm);
                    Bimp.tempSelectBitmap.add(takePhoto);
                }
        }
        if (resultCode == Activity.RESULT_OK) {

            Log.e("tt", "ActivityResult resultCode error");
            switch (requestCode) {
                //相册
                case PortraitDialog.PHOTO_PICKED_WITH_DATA:
                    // The gallery returns a content URI, which portraitDialog.getPath turns into a
                    // file path that the decoder can read.
                    Uri originalUri = data.getData();
                    AbLogUtil.d(mAct, "图片的路++径是 = " + originalUri);
                    String currentFilePath = portraitDialog.getPath(originalUri);
                    //图片压缩
                    try {
                        // Decoding to the avatar view's width and height avoids loading the
                        // full-size photo into memory.
                        headBitmapPhoto = ToolImage.decodeThumbBitmapForFile(
                                currentFilePath, iv_head.getWidth(),
                                iv_head.getHeight());
                        if (headBitmapPhoto != null) {
                            compressedHead = ToolImage.compressImage(headBitmapPhoto);
                            Lg.d(className + "getHeadImg 相册++++", "" + compressedHead);
                        } else {
                            compressedHead = null;
                        }
                        if (compressedHead != null) {
                            // The view is not changed here; it only shows the new avatar after the
                            // server replies with code 888.
                            String cameraBase64 = bitmapToBase64(compressedHead);
                            httpCommitHeadpic(cameraBase64, compressedHead);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                //相机
                case PortraitDialog.CAMERA_WITH_DATA:
                    // EXTRA_OUTPUT made the camera write the full image to this file, so the photo
                    // is read from the file rather than from the result intent.
                    File photoFile = mCurrentPhotoFile;
                    if (!AbStrUtil.isEmpty(photoFile.getPath())) {
                        AbLogUtil.d(mAct, "图片的路径是 = " + photoFile.getPath());

                        headBitmapPhoto = ToolImage
                                .decodeThumbBitmapForFile(photoFile.getPath()
                                                .toString(), iv_head.getWidth(),
                                        iv_head.getHeight());
                        //图片压缩
                        if (headBitmapPhoto != null) {
                            compressedHead = ToolImage.compressImage(headBitmapPhoto);
                            Lg.d(className + "getHeadImg 相机++++", "" + compressedHead);
                        } else {
                            compressedHead = null;
                        }

                        if (compressedHead != null) {
                            String cameraBase64 = bitmapToBase64(compressedHead);
                            httpCommitHeadpic(cameraBase64, compressedHead);
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the fragment, and its handler may update views there.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GETHEADBITMAP:
                    Bitmap bitmap = null;
                    String base64 = null;
                    Lg.d(className + "getHeadImg imageURIHeadpic++++", "" + mDownloadImage);
                    // The download thread puts the bitmap in msg.obj.
                    mDownloadImage = (Bitmap) msg.obj;
                    if (mDownloadImage != null) {
                        bitmap = ToolImage.compressImage(mDownloadImage);
                        Lg.d(className + "getHeadImg bitmap++++", "" + bitmap);
                    }
                    // On failure the avatar view is disabled, so tapping it cannot open the
                    // picker; a later success enables it again.
                    if (bitmap != null) {
                        //设置图片可用
                        iv_head.setEnabled(true);
                        iv_head.setImageBitmap(bitmap);
                        //bitmap转base64字符串
                        base64 = bitmapToBase64(bitmap);
                    } else {
                        //设置图片不可用，不可点击
                        iv_head.setEnabled(false);
                    }
                    // Caching the Base64 form lets the next onStart take the first branch and skip
                    // the download.
                    if (base64 != null && !TextUtil.isNull(base64)) {
                        Lg.d(className + "getHeadImg headpicBase64++++", "" + base64);
                        //头像存入数据库
                        preferences.setHeadpic(base64);
                    }
                    break;

                default:
                    break;
            }
        }
    };


    /**
     * 功能描述：string转bitmap
     * @param  image
     * @return Bitmap
     */
    private Bitmap StringToBitmap(String image){
        byte[] key = Base64.decode(image,Base64.DEFAULT);
        return ConvertUtils.Bytes2Bitmap(key);
    }


    /**
     * 功能描述：bitmap转String
     * @param  bitmap
     * @return String
     */
    private String bitmapToBase64(Bitmap bitmap) {
        // The helper already returns Base64-encoded bytes, so turning them into a String is plain
        // ASCII text; the call also overwrites bytesFront.
        bytesFront = mFileUtils.bitmapToBase64(bitmap);
        return new String(bytesFront);
    }


    /**
     * 功能描述：通过bitmap加载图片
     * @param
     * @return
     */
    private void getPicter(Bitmap bitmap) {
        // Same encoding as bitmapToBase64, but the result goes straight to the upload, and only
        // when it is non-empty.
        bytesFront = mFileUtils.bitmapToBase64(bitmap);
        String img = new String(bytesFront);
        if(!TextUtil.isNull(img)) {
            httpCommitHeadpic(img,bitmap);
        }
    }


    /**
     * 功能描述：创建弹出框
     *
     * @return
     */
    private void initPopWindow() {
        // The popup holds three buttons: camera, gallery and cancel. Every dismissal path also
        // clears the button layout's animation, so the slide-in restarts the next time the popup
        // is shown.
        pop = new PopupWindow(getActivity());
        View view = getActivity().getLayoutInflater().inflate(
                R.layout.item_photo_popupwindows, null);
        //底部的按钮布局
        ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
        //屏幕的长与宽
        pop.setWidth(LayoutParams.FILL_PARENT);
        // Full width and content height, so the buttons sit along the bottom edge of the screen.
        pop.setHeight(LayoutParams.WRAP_CONTENT);
        //设施周围的背景
        pop.setBackgroundDrawable(new BitmapDrawable());
        //能聚集点击所有属性
        pop.setFocusable(true);
        //碰到外面就立刻销毁
        pop.setOutsideTouchable(true);
        //弹出框
        pop.setContentView(view);
        //弹出框父类布局
        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.rl_parent);
        //按钮布局的相机按钮
        Button bt_photo = (Button) view.findViewById(R.id.item_popupwindows_camera);
        //按钮布局的相册按钮
        Button bt_album = (Button) view.findViewById(R.id.item_popupwindows_Photo);
        //按钮布局的取消按钮
        Button bt_cancel = (Button) view.findViewById(R.id.item_popupwindows_cancel);
        //点击根布局时关闭弹出框
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the surrounding area of the popup layout closes it the same way cancel
                // does.
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        //拍照
        bt_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is the current time in milliseconds followed by ".jpg", so each capture
                // gets a new file.
                mFileName = System.currentTimeMillis() + ".jpg";
                // Uses FileUtils.SDPATH, which is a different constant from this class's own
                // SDPATH field.
                mCurrentPhotoFile = new File(FileUtils.SDPATH, mFileName);

                Intent i = new Intent(
                        "android.media.action.IMAGE_CAPTURE");
                // 指定存储路径，这样就可以保存原图了
                i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
                // The result arrives in onActivityResult under CAMERA_WITH_DATA, which reads
                // mCurrentPhotoFile.
                startActivityForResult(i, PortraitDialog.CAMERA_WITH_DATA);

                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        bt_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 从相册里面选择图片
                try {
                    // 使用intent调用系统提供的相册功能，使用startActivityForResult是为了获取用户选择的图片
                    Intent getAlbum;
                    //4.4以下使用GET_CONTENT，以上使用PICK
                    if (Build.VERSION.SDK_INT < 19) {
                        getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
                        getAlbum.setType("image/*");
                    } else {
                        getAlbum = new Intent(
                                Intent.ACTION_PICK,
                                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                    }
                    startActivityForResult(getAlbum, PortraitDialog.PHOTO_PICKED_WITH_DATA);
                } catch (ActivityNotFoundException e) {
                    // If no app handles the intent, a toast is shown; the popup is dismissed
                    // either way.
                    AbToastUtil.showToast(mAct, "没有找到照片");
                }
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();

            }
        });


    }


    /**
     * 功能描述：上传头像
     *
     * @return
     */
    private void httpCommitHeadpic(final String img, final Bitmap bitmap) {

        String url = "https://203.0.113.10/DOnline/mobile/patient/login/headpic";

        JSONObject d_params = new JSONObject();
        try {
            d_params.put("headpic", img);
            d_params.put("suffix", "png");
            String content = Submit.postSubmit(user, d_params);
            JsonObjectPostRequest request = new JsonObjectPostRequest(url, content,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            // The reply is parsed into a JEntity, and handling branches on its
                            // info code string.
                            JEntity jEntity = mGsonUtils.jsonToObject(jsonObject.toString(), JEntity.class);
                            String infoCode = jEntity.getJInfo().getInfoCode();
                            switch (infoCode) {
                                case "888":
                                    // Clearing the background leaves only the new bitmap visible.
                                    iv_head.setBackgroundResource(0);
                                    iv_head.setImageBitmap(bitmap);
                                    //把字符串头像存入数据库
                                    preferences.setHeadpic(img);
                                    List<JDataEntity> jData = jEntity.getJData();
                                    if (jData != null && jData.size() > 0) {
                                        JDataEntity jDataEntity = jData.get(0);
                                    }
                                    ToastUtils.showToast(mAct, "头像设置成功");
                                    break;
                                case "108":
                                    // For code 108 the login flag is cleared and preferences are
                                    // wiped, so the next onStart draws the logged-out header.
                                    ToastUtils.showToast(mAct, "账号或密码错误，请重新登录");
                                    app.IsLogin = false;
                                    preferences.clear();
                                    break;
                                case "220":
                                    // Code 220 is only logged; the view and preferences stay
                                    // unchanged.
                                    Lg.d("httpCommitHeadpic+++++++++", "设置头像图片为空");
                                    break;
                                default:
                                    break;
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                }
            });
            // A 20000 ms initial timeout with 1 retry and backoff 1.0: Volley adds timeout times
            // backoff before retrying, so the second attempt waits 40000 ms.
            request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
            RequestManager.getRequestQueue().add(request);
        } catch (Exception e) {
            // A failure while building the JSON body or the request is only printed, and nothing
            // is uploaded.
            e.printStackTrace();
        }
    }


}
