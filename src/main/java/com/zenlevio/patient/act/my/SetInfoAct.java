/*
 * Drives the settings screen: each tap goes to profile, password change, a support call, info
 * pages, a push toggle, logout or an app update. On creation, isLogin shows or hides the controls
 * that need a login, and httpGetAppVersion posts a version request. Its success callback stores
 * the download address in fpath and shows the red dot when the server's version code is higher
 * than the installed one. Tapping the version row while the dot is visible opens a confirm dialog
 * that runs ApkLoadTask, which downloads the package, checks it against this app's package name
 * and signatures, and opens the system installer. Logout goes through its own confirm dialog and
 * app.logout, which clears preferences and returns to LoginAct.
 */
package com.zenlevio.patient.act.my;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.easemob.EMCallBack;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zenlevio.patient.R;
import com.zenlevio.patient.act.my.myson.BanQuanShuoMingAct;
import com.zenlevio.patient.act.my.myson.HelpForUseAct;
import com.zenlevio.patient.act.my.myson.PersonInfoAct;
import com.zenlevio.patient.act.my.myson.PinpaijieshaoAct;
import com.zenlevio.patient.common.BaseAct;
import com.zenlevio.patient.entity.File;
import com.zenlevio.patient.entity.JInfo;
import com.zenlevio.patient.photo.util.FileUtils;
import com.zenlevio.patient.utils.Lg;
import com.zenlevio.patient.utils.Submit;
import com.zenlevio.patient.utils.TextUtil;
import com.zenlevio.patient.utils.ab.AbLogUtil;
import com.zenlevio.patient.utils.ab.AbStrUtil;
import com.zenlevio.patient.utils.ab.AbToastUtil;
import com.zenlevio.patient.utils.http.requests.HttpCallBack;
import com.zenlevio.patient.utils.sys.ToastUtils;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人设置界面
 *
 */

public class SetInfoAct extends BaseAct implements View.OnClickListener {
    @ViewInject(R.id.title)
    TextView title;
    @ViewInject(R.id.title_liv)
    ImageView title_liv;
    @ViewInject(R.id.title_rtext)
    TextView title_rtext;
    @ViewInject(R.id.my_info)
    TextView my_info;
    @ViewInject(R.id.changepasswd)
    TextView changepasswd;
    @ViewInject(R.id.callcustomer)
    TextView callcustomer;
    @ViewInject(R.id.brand)
    TextView brand;
    @ViewInject(R.id.help)
    TextView help;
    @ViewInject(R.id.Copyright)
    TextView Copyright;
    @ViewInject(R.id.bt_exit)
    Button bt_exit;
    @ViewInject(R.id.iv_update_red)//更新时小红点
            ImageView iv_update_red;
    @ViewInject(R.id.tv_current_version)//当前版本号
            TextView tv_current_version;
    @ViewInject(R.id.rl_about_version)
    RelativeLayout rl_about_version;
    @ViewInject(R.id.ll_jpushinfo)
    LinearLayout ll_jpushinfo;

    /**
     * Download address from the last successful version reply; it stays null until that reply
     * arrives and is passed to the update dialog.
     */
    private String fpath;
    /**
     * Display version text from the server, shown in tv_current_version when it is not empty.
     */
    private String showCode;
    public static String SDPATH = Environment.getExternalStorageDirectory()
            + "/Photo_LJ/";
    /**
     * JPush connection state cached here, but read again from JPushInterface before each use.
     */
    private boolean connectionState;


    /**
     * isLogin must run after ViewUtils.inject, because it changes bt_exit and ll_jpushinfo, which
     * are null before injection. Each creation of the screen sends one version request.
     */
    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.act_my_myson_setinfo);
        ViewUtils.inject(this);
        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
        isLogin();
        httpGetAppVersion();

        app.addActivity(this);
    }

    /**
     * Applies the login-dependent visibility again and routes the tappable rows, the back icon and
     * the exit button to onClick.
     */
    @Override
    public void initData() {
        isLogin();
        title.setText("设置");
        title_liv.setVisibility(View.VISIBLE);
        title_rtext.setVisibility(View.GONE);

        title_liv.setOnClickListener(this);
        my_info.setOnClickListener(this);
        changepasswd.setOnClickListener(this);
        callcustomer.setOnClickListener(this);
        brand.setOnClickListener(this);
        help.setOnClickListener(this);
        Copyright.setOnClickListener(this);

        bt_exit.setOnClickListener(this);
        rl_about_version.setOnClickListener(this);

        ll_jpushinfo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_info:
                //个人信息
                if (TextUtil.isNull(preferences.getMobile()) || app.IsLogin == false) {
                    ToastUtils.showToast(SetInfoAct.this, "请先登录吧");
                    Intent intent = new Intent(this, LoginAct.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, PersonInfoAct.class);
                    startActivity(intent);
                }
                break;
            case R.id.changepasswd:
                //修改密码
                Intent changePassIntent = new Intent(mAct, ChangePassAct.class);
                startActivity(changePassIntent);
                break;
            case R.id.callcustomer:
                //客户热线
                showDialog();
                break;
            case R.id.brand:
                // 品牌介绍
                Intent brandIntent = new Intent(mAct, PinpaijieshaoAct.class);//PinpaijieshaoAct
                startActivity(brandIntent);
                break;
            case R.id.help:
                // 使用帮助
                Intent helpIntent = new Intent(mAct, HelpForUseAct.class);//HelpForUseAct
                startActivity(helpIntent);
                break;
            case R.id.Copyright:
                //版权说明
                Intent copyrightIntent = new Intent(mAct, BanQuanShuoMingAct.class);//BanQuanShuoMingAct
                startActivity(copyrightIntent);
                break;
            case R.id.rl_about_version:
                //有新版本时提示下载更新
                if (iv_update_red.getVisibility() == View.VISIBLE) {
                    ShowDia("发现新版本，是否更新 ? ", "", fpath);
                } else {
                    AbToastUtil.showToast(mAct, "当前已是最新");
                }
                break;
            case R.id.ll_jpushinfo:
                // Reads the live state rather than the cached field, so the toggle flips from the
                // real state. The new background shows the result: off after stopPush, on after
                // resumePush.
                connectionState = JPushInterface.getConnectionState(getApplicationContext());
                if (connectionState) {
                    JPushInterface.stopPush(getApplicationContext());
                    ll_jpushinfo.setBackgroundResource(R.mipmap.btn_off_pre);
                    ToastUtils.showToast(mAct, "推送已关闭");
                } else {
                    JPushInterface.resumePush(getApplicationContext());
                    ll_jpushinfo.setBackgroundResource(R.mipmap.btn_on_pre);
                    ToastUtils.showToast(mAct, "推送开启成功");
                }

                break;
            case R.id.bt_exit:
                // The logout confirmation is offered only while app.IsLogin is true.
                if (app.IsLogin) {
                    ShowDia("确定退出吗？");
                } else {
                    ToastUtils.showToast(mAct, "请先登录哟！！！！");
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
     * Removes this screen from the app's activity list, pairing with addActivity in initView.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        app.removeActivity(this);
    }

    /**
     * Logout confirmation. OK passes the dialog to logout, so it closes only after logout
     * succeeds; Cancel just dismisses it.
     */
    public void ShowDia(String titlemsg) {
        final AlertDialog dlg = new AlertDialog.Builder(mAct).create();
        // The dialog is shown before its window content is replaced, because AlertDialog installs
        // its own layout when first shown and would overwrite an earlier setContentView.
        dlg.show();
        Window window = dlg.getWindow();
        dlg.setCanceledOnTouchOutside(false);
        window.setWindowAnimations(R.style.dialogWindowAnim);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setContentView(R.layout.ch_alert_dialog);

        Button ok = (Button) window.findViewById(R.id.btn_sure);
        Button cancel = (Button) window.findViewById(R.id.btn_cancel);
        cancel.setVisibility(View.VISIBLE);
        TextView tv_content = (TextView) window.findViewById(R.id.alert_message);
        tv_content.setGravity(Gravity.LEFT);
        TextView title = (TextView) window.findViewById(R.id.title);
        title.setText(titlemsg);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout(dlg);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
    }

    /**
     * 拨打电话（直接拨打）
     */
    private void showDialog() {
        // Confirm-before-calling dialog. The positive button sends ACTION_CALL, which dials
        // directly without opening the dialer and needs the CALL_PHONE permission.
        AlertDialog.Builder builder = new AlertDialog.Builder(mAct);
        builder.setTitle("               友情提示 ！");
        builder.setMessage(" \n您即将拨打客服热线021-00000000，是否拨打？\n");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:02100000000"));
                // NEW_TASK lets the call activity start as its own task from this dialog callback.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }

        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * Builds one object with the account fields and one with the key plus the installed version
     * code, combines them with Submit.postSubmitLogin and posts them through BaseAct's Http. The
     * reply is routed by infoCode.
     */
    private void httpGetAppVersion() {
        String url = "https://203.0.113.10:8443/pvserver/mobile/versions/load/ver";
        Lg.d("httpGetAppVersion+++++", url);
        JSONObject u_params = new JSONObject();
        JSONObject d_params = new JSONObject();
        try {
            u_params.put("sysAccount", "YOUR_SYS_ACCOUNT");
            u_params.put("sysPwd", "YOUR_SYS_PASSWORD");
            d_params.put("sysKey", "YOUR_SYS_KEY");
            // The installed version code is sent as the float from getVersionCode, for example
            // 10.0 for versionCode 10.
            d_params.put("vCode", getVersionCode());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 网络框架
        String content = Submit.postSubmitLogin(u_params, d_params);
        Lg.d("pageInfo_content+++++", content);
        Http(url, content, dialogMsg, new HttpCallBack() {
            @Override
            public void success(JSONObject jsonObject) {
                // The same reply JSON is mapped twice: File supplies the version fields and JInfo
                // supplies infoCode.
                File fileData = mGsonUtils.jsonToObject(jsonObject.toString(), File.class);
                JInfo jInfo = mGsonUtils.jsonToObject(jsonObject.toString(), JInfo.class);
                Lg.d("httpGetAppVersion fileData", fileData.toString());
                Lg.d("httpGetAppVersion jInfo", jInfo.toString());
                String infoCode = jInfo.getInfoCode();
                // On "888", the reply is used to update fpath, showCode and the red dot; the other
                // codes are handled below, and a failed request does nothing.
                if (!TextUtil.isNull(infoCode) && infoCode.equals("888")) {
                    if (fileData != null) {
                        fpath = fileData.getUpUrl();
                        showCode = fileData.getShowCode();
                        if (!TextUtil.isNull(showCode)) {
                            tv_current_version.setText(showCode);
                        }

                        // Example: a server vCode of "12" against installed 10.0 gives 12 > 10.0,
                        // so the dot appears if fpath is not empty. A server code of "10" or "0"
                        // hides the dot and sets the label to up to date.
                        int upNumber = Integer.parseInt(fileData.getvCode());
                        Log.d("tatt--", "" + upNumber);
                        if (upNumber != 0 && upNumber > getVersionCode()) {
                            if (!AbStrUtil.isEmpty(fpath)) {
                                iv_update_red.setVisibility(View.VISIBLE);
                            }
                        } else {
                            iv_update_red.setVisibility(View.GONE);
                            tv_current_version.setText("已是最新");
                            AbLogUtil.i("upDown", "无最新版本");

                        }
                    }
                } else if (!TextUtil.isNull(infoCode) && infoCode.equals("811")) {
                    ToastUtils.showToast(mAct, "账号或密码错误，请重新登录");
                    app.IsLogin = false;
                    preferences.clear();
                    Intent intent = new Intent(mAct, LoginAct.class);
                    startActivity(intent);
                } else if (!TextUtil.isNull(infoCode) && infoCode.equals("850")) {
                    AbLogUtil.i("version==", "缺少系统参数 系统sysKey/主数据vCode");
                }
            }

            @Override
            public void failed(String result) {

            }
        }, false);
    }

    /**
     * version_code_app
     *
     * @return
     */

    public float getVersionCode() {
        // Stays 0 if the package lookup throws, so a failed lookup makes any positive server code
        // count as newer.
        float cCode = 0f;
        try {
            PackageManager pm = mAct.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(mAct.getPackageName(), 0);
            cCode = Float.valueOf(pi.versionCode);//getVersion
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cCode;
    }

    /**
     * Update confirmation. The final fpath parameter hides the field and is captured by the OK
     * listener. Each OK tap creates a new ApkLoadTask, because an AsyncTask instance can run only
     * once.
     */
    public void ShowDia(String titlemsg, String contentmsg, final String fpath) {
        final AlertDialog dlg = new AlertDialog.Builder(mAct).create();
        dlg.show();
        Window window = dlg.getWindow();
        dlg.setCanceledOnTouchOutside(false);
        window.setWindowAnimations(R.style.dialogWindowAnim);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setContentView(R.layout.ch_alert_dialog);

        Button ok = (Button) window.findViewById(R.id.btn_sure);
        Button cancel = (Button) window.findViewById(R.id.btn_cancel);
        cancel.setVisibility(View.VISIBLE);
        TextView tv_content = (TextView) window.findViewById(R.id.alert_message);
        tv_content.setGravity(Gravity.LEFT);
        TextView title = (TextView) window.findViewById(R.id.title);
        title.setText(titlemsg);
        tv_content.setText(contentmsg);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                ApkLoadTask apkLoadTask = new ApkLoadTask();
                apkLoadTask.execute(fpath);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
    }

    /**
     * Shows a progress dialog held in BaseAct's progressDialog field, then calls app.logout. Both
     * callbacks switch to runOnUiThread before touching views.
     */
    void logout(final AlertDialog dlg) {
        progressDialog = new ProgressDialog(mAct);
        String st = getResources().getString(R.string.Are_logged_out);
        progressDialog.setMessage(st);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        app.logout(true, new EMCallBack() {
            @Override
            public void onSuccess() {

                // On success, both dialogs close, all preferences are cleared, IsLogin is reset
                // and LoginAct opens.
                runOnUiThread(new Runnable() {
                    public void run() {
                        //清除网络用户基本信息
                        progressDialog.dismiss();
                        if (dlg != null) {
                            dlg.dismiss();
                        }
                        preferences.clearAll();
                        app.IsLogin = false;
                        ToastUtils.showToast(SetInfoAct.this.mAct, "退出成功");
                        Intent intent = new Intent(mAct, LoginAct.class);
                        startActivity(intent);
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {
            }

            @Override
            public void onError(int code, String message) {
                // On error, only the progress dialog is dismissed, so the confirmation stays open
                // for another try.
                runOnUiThread(new Runnable() {
                    public void run() {
                        progressDialog.dismiss();
                        Toast.makeText(SetInfoAct.this.mAct, "退出失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }


    /**
     * Uses the same login test as the profile row. When logged out, the exit button and push
     * toggle are hidden; when logged in, they are shown and the toggle background matches the
     * current JPush connection.
     */
    private void isLogin(){
        if(TextUtil.isNull(preferences.getMobile()) || app.IsLogin == false){
            bt_exit.setVisibility(View.GONE);
            ll_jpushinfo.setVisibility(View.GONE);
        }else{
            bt_exit.setVisibility(View.VISIBLE);
            ll_jpushinfo.setVisibility(View.VISIBLE);
            connectionState = JPushInterface.getConnectionState(getApplicationContext());
            if(connectionState){
                ll_jpushinfo.setBackgroundResource(R.mipmap.btn_on_pre);
            }else{
                ll_jpushinfo.setBackgroundResource(R.mipmap.btn_off_pre);
            }

        }
    }


    /**
     * Downloads and verifies the update package off the main thread. Progress values are byte
     * counts per chunk, and the result is the local file path or null. isCancel is set by the
     * dialog's cancel listener or onCancelled and stops the read loop.
     */
    class ApkLoadTask extends AsyncTask<String, Integer, String> {
        ProgressDialog dialog;
        private boolean isCancel;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (dialog == null) {
                dialog = new ProgressDialog(mAct);
            }
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setMessage("下载中");
            // Cancelling the dialog calls cancel(true) and sets isCancel. The loop exits at its
            // next check, and AsyncTask then calls onCancelled instead of onPostExecute.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancel(true);
                    isCancel = true;
                }
            });
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Any exception, or a downloaded file that fails the signature check, produces null,
            // so onPostExecute never starts the installer for it.
            String path = params[0];
            String apkPath = null;
            try {
                apkPath = downloadApkByPath(path);
                if (apkPath != null && !isSignedLikeThisApp(apkPath)) {
                    // A mismatched file is deleted so it does not stay in storage.
                    new java.io.File(apkPath).delete();
                    apkPath = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                apkPath = null;
            }
            return apkPath;
        }

        /**
         * Returns false if the archive cannot be parsed or names a different package. It returns
         * true only when the archive has at least one signature and its array equals the installed
         * app's array element by element. Any exception also gives false.
         */
        private boolean isSignedLikeThisApp(String apkPath) {
            try {
                PackageManager pm = mAct.getPackageManager();
                PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
                if (archive == null || !mAct.getPackageName().equals(archive.packageName)) {
                    return false;
                }
                PackageInfo installed = pm.getPackageInfo(mAct.getPackageName(), PackageManager.GET_SIGNATURES);
                return archive.signatures != null && archive.signatures.length > 0
                        && Arrays.equals(archive.signatures, installed.signatures);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // values[0] is the length of one chunk, so progress adds up: three 1024-byte reads
            // give 3072 out of the Content-Length maximum.
            dialog.setProgress(dialog.getProgress() + values[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The dialog is dismissed first, whether or not the download produced a file.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();//关闭对话框
            }
            // The installer opens only for a verified path, and only if the user did not cancel.
            // It receives a file Uri with the Android package archive MIME type, and
            // setComeState(false) is stored first.
            if (result != null && !isCancel) {
                preferences.setComeState(false);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(new java.io.File(result)), "application/vnd.android.package-archive");
                dialog.setCancelable(false);
                SetInfoAct.this.startActivity(intent);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            isCancel = true;
        }

        /**
         * Saves the file under FileUtils.SDPATH using the text after the last slash: a path ending
         * "/app-2.apk" is saved as "app-2.apk".
         */
        private String downloadApkByPath(String path) throws Exception {
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(5000);
            conn.setRequestMethod("GET");
            String fileName = path.substring(path.lastIndexOf("/") + 1);
            String apkPath = FileUtils.SDPATH + "/" + fileName;
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // Content-Length becomes the progress maximum, which matches the running total
                // built in onProgressUpdate.
                int max = conn.getContentLength();
                dialog.setMax(max);
                InputStream inputStream = conn.getInputStream();
                FileOutputStream os = new FileOutputStream(apkPath);
                byte[] buffer = new byte[1024];
                // Copies 1024-byte chunks until end of stream or cancellation, and publishes each
                // chunk's length.
                while (!isCancel) {
                    int len = inputStream.read(buffer);
                    if (len == -1) {
                        break;
                    }
                    os.write(buffer, 0, len);
                    publishProgress(len);
                    Log.i("INFO", "loading");
                }
                os.close();
                inputStream.close();
                return apkPath;
            } else {
                return apkPath;
            }
        }
    }

}
