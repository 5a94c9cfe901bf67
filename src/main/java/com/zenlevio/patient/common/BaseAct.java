/*
 * Base activity for the app's screens. onCreate builds the shared helpers, the Volley queue and
 * retry policy, restores the stored user, registers a connectivity receiver, and calls the
 * subclass's initView last; initData then runs on every onStart. Http turns a JSON string into an
 * HttpRequest, and volleyAdd applies the shared retry policy before queuing. A touch outside the
 * focused EditText hides the soft keyboard. Each instance is added to ActivityManager on create
 * and removed on destroy, after its receiver is unregistered.
 */
package com.zenlevio.patient.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.zenlevio.patient.app.MyApp;
import com.zenlevio.patient.chat.applib.controller.HXSDKHelper;
import com.zenlevio.patient.chat.applib.utils.HXPreferenceUtils;
import com.zenlevio.patient.entity.data.UserEntity;
import com.zenlevio.patient.photo.util.FileUtils;
import com.zenlevio.patient.utils.ActivityManager;
import com.zenlevio.patient.utils.Lg;
import com.zenlevio.patient.utils.MyPreferences;
import com.zenlevio.patient.utils.ToolValidation;
import com.zenlevio.patient.utils.ab.AbLogUtil;
import com.zenlevio.patient.utils.dialog.DialogUtil;
import com.zenlevio.patient.utils.dialog.PortraitDialog;
import com.zenlevio.patient.utils.exception.ExceptionUtils;
import com.zenlevio.patient.utils.gson.GsonUtils;
import com.zenlevio.patient.utils.http.RequestManager;
import com.zenlevio.patient.utils.http.requests.HttpCallBack;
import com.zenlevio.patient.utils.http.requests.HttpRequest;
import com.zenlevio.patient.utils.sys.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseAct extends FragmentActivity implements Base {
	protected MyApp app;
	protected DialogUtil dialogUtil;
	protected UserEntity user;
	protected Activity mAct;
	protected PortraitDialog portraitDialog;
	protected ProgressDialog progressDialog;

	protected GsonUtils mGsonUtils;
	protected ExceptionUtils mExceptionUtils;
	protected FileUtils mFileUtils;

	/**
	 * Default loading text for subclasses; inside Http the parameter of the same name shadows it.
	 */
	protected String dialogMsg = "正在加载...";
	/**
	 * Assigned only in onCreate, so volleyAdd relies on onCreate having run.
	 */
	private RetryPolicy policy;

	protected RequestQueue mQueue;
	public HXPreferenceUtils hxPreferenceUtils;

	protected MyPreferences preferences;
	protected String className;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = MyApp.getInstance();
		mAct = this;
	
		preferences = new MyPreferences(mAct);
		className = mAct.getClass().getName();

		mQueue = RequestManager.init(mAct);
		// The first attempt waits 10 s with the library's default retry count. With a multiplier
		// of 1.0, Volley adds the current timeout to itself on each retry, so a retry waits 20 s.
		policy = new DefaultRetryPolicy(10 * 1000,// 请求的超时时间
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f);

		// Paired with removeActivity in onDestroy, so ActivityManager tracks exactly the live
		// instances.
		ActivityManager.addActivity(this);

		hxPreferenceUtils = HXPreferenceUtils.getInstance();

		mGsonUtils = GsonUtils.getInstance();

		mFileUtils = new FileUtils(mAct);
		mExceptionUtils = ExceptionUtils.init(mAct);
		dialogUtil = new DialogUtil(mAct);
		user = new UserEntity();
		portraitDialog = new PortraitDialog(mAct);

		// Must come after preferences and user are created, and before initView, so subclasses
		// already see the restored user.
		loadStoredUser();

		initBroadCast();
		initView(savedInstanceState);
	}

	private void loadStoredUser() {
		// A non-blank mobile and password mark the session as logged in. Nothing here sets IsLogin
		// back to false, so an earlier true on the shared app object stays in place.
		if (!ToolValidation.isBlankString(preferences.getMobile())&&
				!ToolValidation.isBlankString(preferences.getPasswd())) {
		 app.IsLogin = true;
		 }
		
		// Copies every stored profile field into the fresh user; when not logged in, user stays an
		// empty UserEntity.
		if (app.IsLogin) {
			user.setMobile(preferences.getMobile());
			user.setPasswd(preferences.getPasswd());
			user.setRegion_id(preferences.getRegion_id());
			user.setResidents_id(preferences.getResidents_id());
			user.setSex(preferences.getSex());
			user.setName(preferences.getName());
			user.setCardId(preferences.getCardId());
			user.setAddress(preferences.getAddress());
			user.setAge(preferences.getAge());
			user.setQrcode(preferences.getQrcode());
			user.setHeadImgUrl(preferences.getHeadImgUrl());
			user.setHeadpic(preferences.getHeadpic());
			user.setRecommend(preferences.getRecommend());
			Lg.i("user--1-",user.toString());
		}
	}

	/**
	 * Called once, as the last step of onCreate, when every helper is ready.
	 */
	public abstract void initView(Bundle savedInstanceState);

	/**
	 * Called from every onStart, so it runs again whenever the screen returns from the background
	 * or from another activity.
	 */
	public abstract void initData();

	public BaseAct() {
	}

	@Override
	public void Http(String url, String json, String dialogMsg,
			HttpCallBack call, boolean isShow) {
		// If json is not valid JSON the error is only logged, no request is sent and the
		// callback is never called.
		HttpRequest httpRequest = null;
		try {
			httpRequest = new HttpRequest(mAct, url, new JSONObject(json),
					dialogMsg, call, isShow);
		} catch (JSONException e) {
			e.printStackTrace();
			 AbLogUtil.d(mAct, "e--JSONException-"+e.getMessage());
		}
		// A null httpRequest means the JSON failed to parse, so nothing is sent.
		if (httpRequest != null) {
			httpRequest.getHttpRequest();
		}
	}

	@Override
	public void volleyAdd(Request req) {
		// Replaces the request's own retry policy so that every queued request uses the shared
		// timeout.
		req.setRetryPolicy(policy);
		mQueue.add(req);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resets the chat notifier each time any screen built on this class comes to the front.
		HXSDKHelper.getInstance().getNotifier().reset();

		// 注意：onResume是jPushSDK与应用的交互的接口，必须调用
		JPushInterface.onResume(getApplicationContext());
	}

	@Override
	protected void onPause() {
		super.onPause();

		JPushInterface.onPause(getApplicationContext());
	}

	BroadcastReceiver connectionReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Shows the toast only when neither mobile nor Wi-Fi is connected; if either one is
			// connected, it just logs.
			ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo mobNetInfo = connectMgr
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiNetInfo = connectMgr
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// A device without a mobile (or Wi-Fi) network has no info for it: that one is not connected.
			if ((mobNetInfo == null || !mobNetInfo.isConnected()) && (wifiNetInfo == null || !wifiNetInfo.isConnected())) {
				ToastUtils.showToast(mAct, "当前无网络连接");
			} else {
				Lg.i("服务已连接");
			}
		}
	};

	/**
	 * 初始化广播
	 */
	private void initBroadCast() {
		IntentFilter intentFilter = new IntentFilter();
		// The connectivity broadcast is sticky, so the receiver fires right after registration,
		// and a screen opened offline shows the toast immediately.
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(connectionReceiver, intentFilter);
	}

	@Override
	protected void onStart() {
		super.onStart();
		initData();
	}

	/**
	 * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击EditText时则不能隐藏
	 * 
	 * @param v
	 * @param event
	 * @return
	 */
	public static boolean isShouldHideInput(View v, MotionEvent event) {
		// Compares window coordinates: getLocationInWindow gives the field's origin, and in the
		// activity's dispatchTouchEvent the event uses the same frame. Example: a 300x50 field at
		// (100,200) spans x 100..400 and y 200..250. A tap at (150,220) returns false and keeps
		// the keyboard; a tap at (150,300) returns true. The comparisons are strict, so a tap
		// exactly on an edge also hides it.
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			//获取输入框当前的location位置  
            v.getLocationInWindow(leftTop);  
            int left = leftTop[0];  
            int top = leftTop[1];  
            int bottom = top + v.getHeight();  
            int right = left + v.getWidth();  
            if (event.getX() > left && event.getX() < right  
                    && event.getY() > top && event.getY() < bottom) {  
                // 点击的是输入框区域，保留点击EditText的事件  
                return false;  
            } else {  
                return true;  
            }  
		}
		// 如果焦点不是EditText则忽略
		return false;
	}
	/*
	 * 点击空白处自动隐藏软键盘
	 */

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Checks only ACTION_DOWN, so each gesture triggers at most one hide.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// 获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件会移动焦点）
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {

				InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// v is non-null here, because isShouldHideInput returns true only for a non-null
				// EditText.
				hideSoftInput(v.getWindowToken(), im);
			}
		}
		// The event is still dispatched, so the view that was tapped still receives it.
		return super.dispatchTouchEvent(ev);
	}

	public static void hideSoftInput(IBinder token,
			InputMethodManager im) {
		// A null token means the view is not attached to a window, so there is nothing to hide.
		if (token != null) {
			// HIDE_NOT_ALWAYS leaves a keyboard open if it was shown with SHOW_FORCED.
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS );

		}
	}

	@Override
	protected void onDestroy() {

		// Unregisters the receiver that initBroadCast registered in onCreate, before the activity
		// is torn down.
		if (connectionReceiver != null) {
			unregisterReceiver(connectionReceiver);
		}
		super.onDestroy();
		ActivityManager.removeActivity(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * 跳转页面
	 * 
	 * @param activityClass
	 */
	public void jump(Class activityClass) {
		// Starts the target with no flags, so the current screen stays on the back stack.
		Intent intent = new Intent(this, activityClass);
		startActivity(intent);

	}
}
