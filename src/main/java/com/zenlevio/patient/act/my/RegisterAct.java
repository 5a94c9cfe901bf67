/*
 * Registration screen that collects a phone number, password, password confirmation, SMS code and
 * an optional referral code, checks them locally, then registers in two steps. The click, focus
 * and text listeners each call initInfo first, so the phone, password, repassword, verify and
 * recommend fields always hold the current trimmed input. When the form is valid, register creates
 * a chat-server account through EMChatManager on a worker thread, using the MD5 of the password.
 * Back on the UI thread it posts the app-server registration with httpCommitRegister. If the
 * server answers "888", the phone and password go back to the caller under result code 101.
 * httpGetVerifiCode requests the SMS code and starts a five-minute countdown on its button.
 */
package com.zenlevio.patient.act.my;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.easemob.chat.EMChatManager;
import com.easemob.exceptions.EaseMobException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zenlevio.patient.R;
import com.zenlevio.patient.app.MyApp;
import com.zenlevio.patient.common.BaseAct;
import com.zenlevio.patient.entity.JEntity;
import com.zenlevio.patient.utils.Lg;
import com.zenlevio.patient.utils.Submit;
import com.zenlevio.patient.utils.TimeCountUtil;
import com.zenlevio.patient.utils.ToolMD5;
import com.zenlevio.patient.utils.ToolValidation;
import com.zenlevio.patient.utils.http.JsonObjectPostRequest;
import com.zenlevio.patient.utils.http.RequestManager;
import com.zenlevio.patient.utils.sys.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterAct extends BaseAct implements View.OnClickListener,View.OnFocusChangeListener {
	protected static final int REGISTER_SUCCESS = 3;
	protected static final int GETVCODE_SUCCEED = 4;

	@ViewInject(R.id.bt_regist)
	Button bt_regist;
	@ViewInject(R.id.go_login)
	TextView go_login;
	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.title_liv)
	ImageView back;
	@ViewInject(R.id.et_phone)
	EditText et_phone;
	@ViewInject(R.id.et_password)
	EditText et_password;
	@ViewInject(R.id.et_repassword)
	EditText et_repassword;
	@ViewInject(R.id.et_verify)
	EditText et_verify;
	@ViewInject(R.id.et_referral_code)
	EditText et_referral_code;

	private String password;
	private String repassword;
	private String phone;
	private String verification_code = "123456";
	private String verify;
	private String recommend;
	@ViewInject(R.id.bt_verification_code)
	Button bt_verification_code;
	/**
	 * True from the time mHandler's default branch disables the code button until the VCODETIME
	 * message turns it back on.
	 */
	private boolean vcodeFlag;
	/**
	 * The message startVcodeTimer posts; mHandler handles any unlisted what value, such as
	 * GETVCODE_SUCCEED (4), in its default branch.
	 */
	protected static final int VCODETIME = 5;

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.act_my_regist);
		ViewUtils.inject(this);
		overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
		init();
	}

	private void init() {
		title.setText("注册");
		back.setOnClickListener(this);
		bt_regist.setOnClickListener(this);
		bt_verification_code.setOnClickListener(this);
		go_login.setOnClickListener(this);
		et_phone.addTextChangedListener(new EditChangedListener());
		et_password.addTextChangedListener(new EditChangedListener());
		et_repassword.addTextChangedListener(new EditChangedListener());
		et_verify.addTextChangedListener(new EditChangedListener());
		et_phone.setOnFocusChangeListener(this);
		et_password.setOnFocusChangeListener(this);
		et_repassword.setOnFocusChangeListener(this);
		et_referral_code.setOnFocusChangeListener(this);
		
	}

	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case REGISTER_SUCCESS:
					break;
				case VCODETIME:
					vcodeFlag = false;
					bt_verification_code.setEnabled(true);
					break;
				// Disables the code button and schedules VCODETIME, which re-enables it after 5 ×
				// 60 × 1000 = 300000 ms.
				default:
					ToastUtils.showToast(mAct, "验证码将在5分钟后失效");
					vcodeFlag = true;
					bt_verification_code.setEnabled(false);
					startVcodeTimer();
					break;
			}
		}
	};

	@Override
	public void initData() {
		
	}

	@Override
	public void onClick(View v) {
		// Refreshes the string fields before any check below reads them.
		initInfo();
		int id = v.getId();
		Lg.d("id++++",""+id);
		switch (v.getId()) {

			case R.id.bt_regist:
				// 注册
				Lg.d("aaaaaaaaaaaaaaa","sasad");
				// The checks run in order and only the first failing one shows a toast. For
				// example, an empty phone number reports incomplete input, not a bad format.
				if (ToolValidation.isBlankString(phone)||ToolValidation.isBlankString(password)||
						ToolValidation.isBlankString(repassword)||ToolValidation.isBlankString(verify)) {
					ToastUtils.showToast(mAct, "请完整填写注册信息");
				}else if (!ToolValidation.checkMobilePhoneNumber(phone)) {
					ToastUtils.showToast(mAct, "手机号码格式不正确");
				} else if (password.length() < 6) {
					ToastUtils.showToast(mAct, "密码位数不能小于6");
				} else if (et_repassword.length() < 6) {
					ToastUtils.showToast(mAct, "密码位数不能小于6");
				} else if (!repassword.equals(password)) {
					ToastUtils.showToast(mAct, "两次密码输入不一致，请重新输入");
					// Both fields are cleared so the user types the pair again from scratch.
					et_password.getText().clear();
					et_repassword.getText().clear();
				} else if (!ToolValidation.checkMobileVerifyCode(verify)) {
					ToastUtils.showToast(mAct, "验证码错误");
				} else {
					// The chat account gets the MD5 string. register then passes the plain
					// password on, and httpCommitRegister hashes it again, so both servers receive
					// the same MD5.
					String md5Passwd = new ToolMD5().getMD5ofStr(password);
					register(phone,md5Passwd,password,verify,recommend);
				}
				break;

			case R.id.bt_verification_code:
				Lg.d("verification_phone++++",""+phone);
				if(!ToolValidation.checkMobilePhoneNumber(phone)){
					ToastUtils.showToast(mAct, "手机号码格式不正确");
				}else {
					httpGetVerifiCode(phone);
				}
				break;

			case R.id.go_login:
				finish();
				break;
			case R.id.title_liv:
				finish();
				break;
		}

	}
	
	private void httpGetVerifiCode(final String phone) {
		String url = "https://203.0.113.10/DOnline/mobile/common/vcode";
		JSONObject d_params = new JSONObject();
		try {
			d_params.put("mobile", phone);
			String content = Submit.postSubmitPublic(d_params);
			Lg.d("httpGetVerifiCode_content+++",""+content);
			JsonObjectPostRequest request = new JsonObjectPostRequest(url, content,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(final JSONObject jsonObject) {
							JEntity jEntity = mGsonUtils.jsonToObject(jsonObject.toString(), JEntity.class);
							JEntity.JInfoEntity jInfo = jEntity.getJInfo();
							String infoCode = jInfo.getInfoCode();
							Lg.d(className + "TelephoneOrderConfirmAct_httpGetOrderDetails_infocode", ""
									+ jInfo.getInfoCode());
							// Only "888" gets visible feedback. TimeCountUtil runs for 300000 ms
							// with 1000 ms ticks, which is 300 one-second steps on the button.
							switch (infoCode) {
								case "888":
									// 初始化5分钟倒计时
									ToastUtils.showToast(mAct, "获取验证码成功");
									TimeCountUtil timeCountUtil = new TimeCountUtil(mAct, 300000, 1000, bt_verification_code);
									timeCountUtil.start();
									break;
								case "108":
									break;
								case "205":
									break;
							}
						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					ToastUtils.showToast(mAct,"服务器连接异常");
				}
			});
			// 20 s timeout, one retry and a backoff multiplier of 1.0, so the retry also waits 20
			// s and a request can take about 40 s before the error toast.
			request.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1.0f));
			RequestManager.getRequestQueue().add(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void httpCommitRegister(final String mobile, final String passwd,final String vcode,final String recommend){
		Lg.d(className+"httpCommitRegister++++","aaaaaaaaaaaaaaaaaaaaaaaaaaa");
		String url = "https://203.0.113.10/DOnline/mobile/patient/login/reg";
		JSONObject u_params = new JSONObject();
		JSONObject d_params = new JSONObject();
		// Hashes the plain password passed in by register, giving the same value that register
		// used for the chat account.
		final String md5Passwd = new ToolMD5().getMD5ofStr(passwd);
		try {
			d_params.put("passwd",md5Passwd);
			d_params.put("mobile",mobile);
			d_params.put("vcode",vcode);
			d_params.put("recommend",recommend);
			// u_params stays empty here; only d_params carries the registration data.
			String paramsString = Submit.postSubmitLogin(u_params, d_params);
			JsonObjectPostRequest request = new JsonObjectPostRequest(url, paramsString,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jsonObject) {
							Lg.d("httpCommitRegister_jsonObject+++++++++",""+jsonObject);
							JEntity jEntity = mGsonUtils.jsonToObject(jsonObject.toString(), JEntity.class);
							JEntity.JInfoEntity jInfo = jEntity.getJInfo();
							String infoCode = jInfo.getInfoCode();
							Lg.d(className+"httpCommitRegister_InfoCode++++",""+jInfo.getInfoCode());
							// Each known code maps to its own toast; a code not listed here gives
							// no feedback at all.
							switch (infoCode) {
								case "100":
									ToastUtils.showToast(mAct,"账号密码为空");
									break;
								case "101":
									ToastUtils.showToast(mAct,"账号为空");
									break;
								case "102":
									ToastUtils.showToast(mAct,"手机号码空");
									break;
								case "103":
									ToastUtils.showToast(mAct,"验证码错误");
									break;
								case "104":
									ToastUtils.showToast(mAct,"验证码超时");
									break;
								case "109":
									ToastUtils.showToast(mAct,"注册手机号应与获取验证码手机号一致");
									break;
								case "106":
									ToastUtils.showToast(mAct,"账号已经存在");
									break;
								case "107":
									ToastUtils.showToast(mAct,"账号不存在");
									break;
								case "888":
									Intent intent = new Intent();
									// Uses the phone and password fields rather than the mobile
									// parameter. Those fields track the EditTexts through the
									// listeners, so they hold whatever text is there when the
									// response arrives.
									intent.putExtra("mobile",phone);
									intent.putExtra("passwd",password);
									// Result code 101 with "mobile" and "passwd" extras lets the
									// calling screen fill in its login form.
									setResult(101,intent);
									ToastUtils.showToast(mAct,"注册成功，果断登录");
									finish();
									break ;
							}
							
						}
					}
					, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					ToastUtils.showToast(mAct,"服务器连接异常");
				}
			});
			request.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1.0f));
			RequestManager.getRequestQueue().add(request);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * 注册
	 */
	public void register(final String username, final String pwd,final String plainPassword,final String vcode,final String recommend) {
		// 首先判断用户名和密码是否为空
		if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(pwd)) {
			// 只要是将注册的方法放到子线程中就可以
			final ProgressDialog pd = new ProgressDialog(this);
			pd.setMessage(getResources().getString(R.string.Is_the_registered));
			pd.show();
			// createAccountOnServer blocks, so it runs on a worker thread; the dialog and every
			// follow-up call go back through runOnUiThread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						EMChatManager.getInstance().createAccountOnServer(username, pwd);// 就是在这里注册的
						runOnUiThread(new Runnable() {
							public void run() {
								// Dismissing is skipped while the activity is finishing, because
								// it is being torn down.
								if (!isFinishing())
									pd.dismiss();
								// 缓存用户名
								MyApp.getInstance().setUserName(username);
								// 请求注册
								httpCommitRegister(phone,plainPassword,vcode,recommend);
							}
						});
					} catch (final EaseMobException e) {
						runOnUiThread(new Runnable() {
							public void run() {
								if (!isFinishing())
									pd.dismiss();
								// 注册失败
								int errorCode = e.getErrorCode();
								// Each listed chat error code shows its own string resource,
								// except -1015. Any other code shows the generic failure message.
								if (errorCode == -1001) {
									Toast.makeText(getApplicationContext(),
											getResources().getString(R.string.network_anomalies),
											Toast.LENGTH_SHORT).show();
								} else if (errorCode == -1015) {
									// 账号已存在时仍向服务端提交注册
									httpCommitRegister(phone,plainPassword,vcode,recommend);
								} else if (errorCode == -1021) {
									Toast.makeText(
											getApplicationContext(),
											getResources().getString(
													R.string.registration_failed_without_permission),
											Toast.LENGTH_SHORT).show();
								} else if (errorCode == -1025) {
									Toast.makeText(getApplicationContext(),
											getResources().getString(R.string.illegal_user_name),
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(getApplicationContext(),
											getResources().getString(R.string.Registration_failed),
											Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
				}
			}).start();

		}
	}
	
	private void startVcodeTimer() {
		// Timer(true) runs the task on a daemon thread, which cannot touch views, so it only posts
		// VCODETIME to mHandler.
		Timer timer = new Timer(true);
		timer.schedule(new TimerTask() {
			public void run() {
				RegisterAct.this.mHandler.sendEmptyMessage(VCODETIME);
			}
		}, 5 * 60 * 1000);
	}
	
	private void initInfo(){
		// Inputs are trimmed, so leading and trailing spaces do not count toward the length checks
		// on these fields.
		password = et_password.getText().toString().trim();
		repassword = et_repassword.getText().toString().trim();
		phone = et_phone.getText().toString().trim();
		verify = et_verify.getText().toString().trim();
		recommend = et_referral_code.getText().toString().trim();
	}
	
   /**
    * Each keystroke in the four watched fields runs initInfo. The nested branches have empty
    * bodies, so refreshing the fields is the listener's only effect.
    */
   class EditChangedListener implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
			RegisterAct.this.initInfo();
			if(!ToolValidation.isBlankString(phone)&&phone.length()>=11){
				if(phone.length()==11){
					if(!vcodeFlag){
					}
				}

				if(!ToolValidation.isBlankString(password)&&
						!ToolValidation.isBlankString(repassword)&&
						!ToolValidation.isBlankString(verify)){
					if(vcodeFlag){
					}
				}
			}else {

				if(vcodeFlag){
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Focus changes fire on both gain and loss. Each case below acts only when its field has
		// just lost focus.
		initInfo();
		switch (v.getId()) {
			case R.id.et_phone:
				if (!et_phone.hasFocus()){
					Lg.i("et_phone");
					// The extra length test also rejects numbers shorter than 11 characters that
					// the format check might accept.
					if (!ToolValidation.checkMobilePhoneNumber(phone) || phone.length()<11) {
						ToastUtils.showToast(mAct, "手机号码格式不正确或少于11位");
					}
				}
				break;
			case R.id.et_password:
				if (!et_password.hasFocus() && password.length()<6) {
					ToastUtils.showToast(mAct, "密码位数不能小于6");
				}
				break;
			case R.id.et_repassword:
				// A mismatch found on leaving the confirmation field clears both password fields,
				// just as the register button does.
				if (!et_repassword.hasFocus() && !repassword.equals(password)){
					ToastUtils.showToast(mAct, "两次密码输入不一致，请重新输入");
					et_password.getText().clear();
					et_repassword.getText().clear();
				}
				break;
			case R.id.et_verify:
				if (!et_verify.hasFocus() && verify.length()<6){
					ToastUtils.showToast(mAct, "验证码不正确");
				}
				break;
		}
	}
}
