/*
 * Base fragment for the app's pages. onAttach builds the same helpers as the base activity, plus a
 * Gson with a fixed date format, and restores the stored user. Every visibility change goes
 * through setUserVisibleHint: becoming visible reloads the user and calls lazyLoad, and becoming
 * hidden dismisses an open dialog. Http and volleyAdd behave as in the activity, and
 * JsonTimeConvert formats epoch milliseconds through the Gson instance.
 */
package com.zenlevio.patient.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenlevio.patient.app.MyApp;
import com.zenlevio.patient.chat.applib.utils.HXPreferenceUtils;
import com.zenlevio.patient.entity.data.UserEntity;
import com.zenlevio.patient.photo.util.FileUtils;
import com.zenlevio.patient.utils.Lg;
import com.zenlevio.patient.utils.MyPreferences;
import com.zenlevio.patient.utils.ToolValidation;
import com.zenlevio.patient.utils.ab.AbLogUtil;
import com.zenlevio.patient.utils.dialog.DialogUtil;
import com.zenlevio.patient.utils.dialog.PortraitDialog;
import com.zenlevio.patient.utils.exception.ExceptionUtils;
import com.zenlevio.patient.utils.gson.GsonUtils;
import com.zenlevio.patient.utils.gson.TimestampTypeAdapter;
import com.zenlevio.patient.utils.http.RequestManager;
import com.zenlevio.patient.utils.http.requests.HttpCallBack;
import com.zenlevio.patient.utils.http.requests.HttpRequest;
import com.zenlevio.patient.utils.sys.PackageUtils;

import java.security.Timestamp;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base page: onAttach builds the helpers, onCreateView forces visibility (loadStoredUser then lazyLoad), and
 * initData runs later in onActivityCreated, so on first creation lazyLoad runs before initData.
 */
public abstract class BaseFragment extends Fragment implements Base {
	protected MyApp app;
	protected DialogUtil dialogUtil;
	/**
	 * Created at construction and refilled in place by loadStoredUser; its fields are overwritten
	 * but never cleared.
	 */
	protected UserEntity user = new UserEntity();
	protected Activity mAct;
	protected PortraitDialog portraitDialog;
	protected String dialogMsg = "正在加载...";
	protected ProgressDialog pd;
	protected Gson gson;
	protected GsonUtils mGsonUtils;

	protected ExceptionUtils mExceptionUtils;

	protected boolean isPrepared = false;
	/**
	 * Mirrors the last value passed to setUserVisibleHint.
	 */
	protected boolean isVisible = false;

	protected FileUtils mFileUtils;

	private RetryPolicy policy;

	protected RequestQueue mQueue;
	public PackageUtils packageUtils;
	public HXPreferenceUtils hxPreferenceUtils;
	protected MyPreferences preferences;
	protected String className;

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
		mAct = getActivity();
		// The queue and policy are set here, so Http and volleyAdd need the fragment to be
		// attached.
		mQueue = RequestManager.init(mAct);
		policy = new DefaultRetryPolicy(10 * 1000,// 请求的超时时间
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f);
		app = MyApp.getInstance();
		packageUtils = PackageUtils.getInstance(mAct);

		mGsonUtils = GsonUtils.getInstance();
		hxPreferenceUtils = HXPreferenceUtils.getInstance();
		mExceptionUtils = ExceptionUtils.init(mAct);
		dialogUtil = new DialogUtil(mAct);
		mFileUtils = new FileUtils(mAct);
		className = mAct.getClass().getName();
		portraitDialog = new PortraitDialog(mAct);
		preferences = new MyPreferences(mAct);

		// Serializes Date with the pattern yyyy-MM-dd HH:mm:ss; JsonTimeConvert depends on this
		// format.
		gson = new GsonBuilder()
				.registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter())
				.setDateFormat("yyyy-MM-dd HH:mm:ss").create();

		loadStoredUser();

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// After the super call, getUserVisibleHint returns the value just passed in.
		if (getUserVisibleHint()) {
			isVisible = true;
			Lg.d("BaseFragment setUserVisibleHint被调用了11111,isVisible是" + isVisible);
			onVisible();
		} else {
			isVisible = false;
			Lg.d("BaseFragment setUserVisibleHint被调用了22222,isVisible是" + isVisible);
			onInvisible();
		}
	}

	protected void onVisible() {
		// The user is reloaded first, so lazyLoad sees the current stored login.
		loadStoredUser();
		lazyLoad();
	}

	protected void onInvisible() {
		// dialogUtil is null until onAttach, which the check covers if a hint arrives first.
		if (dialogUtil != null && dialogUtil.isShow()) {
			dialogUtil.dismissDialog();
		}
	}

	protected abstract void lazyLoad();

	private void loadStoredUser() {

		// Same rule as the activity: a non-blank mobile and password set IsLogin, and nothing here
		// clears it.
		if (!ToolValidation.isBlankString(preferences.getMobile()) && !ToolValidation.isBlankString(preferences.getPasswd())) {
			app.IsLogin = true;
		}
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
		}
	}

	@Override
	public void Http(String url, String json, String dialogMsg,
			HttpCallBack call, boolean isShow) {
		// Invalid JSON is only logged; no request is sent and the callback is never called.
		HttpRequest httpRequest = null;
		try {
			httpRequest = new HttpRequest(mAct, url, new JSONObject(json),
					dialogMsg, call, isShow);
		} catch (JSONException e) {
			e.printStackTrace();
			AbLogUtil.d(mAct, "e--JSONException-" + e.getMessage());
		}
		if (httpRequest != null) {
			httpRequest.getHttpRequest();
		}
	}

	@Override
	public void volleyAdd(Request req) {
		// Applies the same 10 s timeout as the activity, which doubles on each retry.
		req.setRetryPolicy(policy);
		mQueue.add(req);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Refreshes the user on every start, picking up a login or profile change made on another
		// screen.
		loadStoredUser();
	}

	/**
	 * 将返回过来的jsondate字符串解析
	 * 
	 * @param jsontime
	 */
	public String JsonTimeConvert(long jsontime) {
		// toJson returns the formatted date wrapped in double quotes, so a 21-character result
		// becomes the 19-character yyyy-MM-dd HH:mm:ss text after substring(1, length - 1).
		String s_time = gson.toJson(new Date(jsontime), Date.class);
		return s_time.substring(1, s_time.length() - 1); // 去掉头尾的引号
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = initView(inflater);
		// Called after initView, so lazyLoad can use the views it built. This also runs lazyLoad
		// each time the view is recreated, even when no pager sets the hint.
		setUserVisibleHint(true);
		return view;
	}

	/**
	 * Receives the saved state from onActivityCreated, once per activity creation.
	 */
	public abstract void initData(Bundle savedInstanceState);

	public abstract View initView(LayoutInflater inflater);

	@Override
	public void onPause() {
		super.onPause();

		// 注意：onPause是jPushSDK与应用的交互的接口，必须调用
		JPushInterface.onPause(getActivity().getApplicationContext());

	}

	@Override
	public void onResume() {
		super.onResume();
		JPushInterface.onResume(getActivity().getApplicationContext());
	}

	@Override
	public void onStop() {

		super.onStop();

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so the views and any lazyLoad results already exist here.
		initData(savedInstanceState);
	}

}
