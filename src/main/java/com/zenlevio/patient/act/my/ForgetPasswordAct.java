/*
 * Runs the password-recovery screen: the user enters a phone number, requests a verification code,
 * types a new password twice and submits. Before every click or focus change, initInfo copies the
 * trimmed text of the four input fields into the shared fields verify, phone, password and
 * rePassword, so each check reads current input. Requesting a code posts the phone number straight
 * to the Volley queue, and on success a 5-minute countdown starts on the code button. Submitting
 * runs local checks in a fixed order, then posts through the base class's Http helper and turns
 * the server's infoCode into a toast, closing the screen on "888".
 */
package com.zenlevio.patient.act.my;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zenlevio.patient.R;
import com.zenlevio.patient.common.BaseAct;
import com.zenlevio.patient.entity.JEntity;
import com.zenlevio.patient.utils.Lg;
import com.zenlevio.patient.utils.Submit;
import com.zenlevio.patient.utils.TimeCountUtil;
import com.zenlevio.patient.utils.ToolValidation;
import com.zenlevio.patient.utils.ab.AbLogUtil;
import com.zenlevio.patient.utils.http.JsonObjectPostRequest;
import com.zenlevio.patient.utils.http.RequestManager;
import com.zenlevio.patient.utils.http.requests.HttpCallBack;
import com.zenlevio.patient.utils.sys.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

//找回密码界面
public class ForgetPasswordAct extends BaseAct implements View.OnClickListener,
															View.OnFocusChangeListener {
	/**
	 * Annotated view fields stay null until ViewUtils.inject runs in initView, so nothing may
	 * touch them before then.
	 */
	@ViewInject(R.id.et_phone)
	EditText et_phone;
	@ViewInject(R.id.et_verification_code)
	EditText et_verification_code;
	@ViewInject(R.id.bt_verification_code)
	Button bt_verification_code;
	@ViewInject(R.id.et_password)
	EditText etPassword;
	@ViewInject(R.id.et_renewpassword)
	EditText etRenewpassword;
	@ViewInject(R.id.bt_commit)
	Button btCommit;
	@ViewInject(R.id.title_liv)
	ImageView title_liv;
	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.title_rtext)
	TextView title_rtext;
	/**
	 * Trimmed copies of the input fields, refreshed by initInfo; they are stale until it is called
	 * again.
	 */
	private String verify, phone, password, rePassword;
	/**
	 * True while the code-validity countdown started by the GETVCODE_SUCCEED message is running,
	 * and false again after VCODETIME arrives.
	 */
	private boolean vcodeFlag;
	/**
	 * Message codes handled by mHandler, alongside the literal code 0.
	 */
	protected static final int GETVCODE_SUCCEED = 4;
	protected static final int VCODETIME = 5;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ButterKnife.inject(this);
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		// The layout must be set before ViewUtils.inject, because injection looks up these ids in
		// the inflated view, and init must run after it.
		setContentView(R.layout.act_my_forgetpass);
		ViewUtils.inject(this);
		overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
		init();
	}
	
	private void init() {
		title.setText("找回密码");
		// The right title is hidden, and onClick has no case for its id, so its clicks fall
		// through to default.
		title_rtext.setVisibility(View.GONE);//设置标题栏为GONE
		title_rtext.setOnClickListener(this);//右标题
		title_liv.setOnClickListener(this);//左标题
		bt_verification_code.setOnClickListener(this);
		btCommit.setOnClickListener(this);
		
		// All four inputs share onFocusChange, which switches on the view id.
		et_phone.setOnFocusChangeListener(this);
		et_verification_code.setOnFocusChangeListener(this);
		etPassword.setOnFocusChangeListener(this);
		etRenewpassword.setOnFocusChangeListener(this);
	}
	/**
	 * Trimming means a password typed as " abc123 " is validated and sent as "abc123".
	 */
	private void initInfo() {
		verify = et_verification_code.getText().toString().trim();
		phone = et_phone.getText().toString().trim();
		password = etPassword.getText().toString().trim();
		rePassword = etRenewpassword.getText().toString().trim();
	}

	@Override
	public void initData() {
	}

	@Override
	public void onClick(View v) {
		// Refreshes the cached values first so the checks below use what is on screen now.
		initInfo();
		switch (v.getId()) {
		// Checks run in order, and the first one to fail shows its toast and breaks out of the
		// switch, so later checks and the request are skipped.
		case R.id.bt_commit://修改密码
			/**
			 * 1.非空判断
			 * 2.密码位数大于等于6位判断
			 * 3.密码输入一致性判断
			 * 4.验证码校验
			 * 
			 */
			
			//非空判断
			if (ToolValidation.isBlankString(phone)
					|| ToolValidation.isBlankString(password)
					|| ToolValidation.isBlankString(rePassword)
					|| ToolValidation.isBlankString(verify)) {
				ToastUtils.showToast(mAct, "请完整填写注册信息");
				break;
			}
			//手机号码格式判断
			if (!ToolValidation.checkMobilePhoneNumber(phone)) {
				ToastUtils.showToast(mAct, "手机号码格式不正确");
				break;
			}
			//密码位数大于等于6位判断
			if (password.length() < 6) {
				// The length check counts the trimmed password, so "12345" is rejected and
				// "123456" passes.
				ToastUtils.showToast(mAct, "密码位数不能小于6");
				break;
			}
			//密码输入一致性判断
			if (!rePassword.equals(password)) {
				ToastUtils.showToast(mAct, "两次密码输入不一致，请重新输入");
				// Both password fields are cleared so the user retypes the pair together.
				etPassword.getText().clear();
				etRenewpassword.getText().clear();
				break;
			}
			//验证码校验
			if (!ToolValidation.checkMobileVerifyCode(verify)) {
				ToastUtils.showToast(mAct, "验证码错误");
				break;
			}
			// Reached only when all five checks pass.
			httpChangePassWord();
			break;
		case R.id.bt_verification_code://获取验证码
			// The phone format must pass before a code is requested, otherwise only a toast is
			// shown.
			if (ToolValidation.checkMobilePhoneNumber(phone)) {
				httpGetVerifiCode(phone);//获取验证码
			} else {
				ToastUtils.showToast(mAct, "手机号码不正确");
			}
			break;
			
		case R.id.title_liv://左标题
			finish();
			break;
		default:
			break;
		}
	}
	private void httpChangePassWord() {
		String url = "https://203.0.113.10/DOnline/mobile/patient/login/editpwd/forgetpwd";//找回密码
		Lg.i(mAct + "httpChangePassWord", url);
		// d_params holds the form values and u_params holds the mobile of the base class's user;
		// Submit.postSubmitLogin builds the request body string from both.
		JSONObject d_params = new JSONObject();//传给后台的参数
		JSONObject u_params = new JSONObject();
		try {
			
			u_params.put("mobile", user.getMobile());
			d_params.put("mobile", phone);
			d_params.put("newPwd", password);
			d_params.put("confirmNewPwd", rePassword);
			d_params.put("vcode", verify);
			
			String content = Submit.postSubmitLogin(u_params, d_params);
			Http(url, content, dialogMsg, new HttpCallBack() {
				
				@Override
				public void success(JSONObject jsonObject) {
					// pass结果回调
					JEntity jEntity = mGsonUtils.jsonToObject(
							jsonObject.toString(), JEntity.class);
					// Codes not listed below fall to default and give the user no feedback.
					String infoCode = jEntity.getJInfo().getInfoCode();
					// The dialog is dismissed before the switch, so it closes whatever code came
					// back.
					dialogUtil.dismissDialog();
					switch (infoCode) {
					
					case "888"://密码找回成功
						ToastUtils.showToast(mAct, "密码找回成功");
						finish();
						break;
					case "108"://账号密码错误，请重新登录
						AbLogUtil.i(mAct, "账号密码错误，请重新登录");
						// On "108" the login flag and stored preferences are cleared and LoginAct
						// is opened, while this activity stays on the back stack.
						app.IsLogin = false;
						preferences.clear();
						Intent intent = new Intent(mAct,LoginAct.class);
						startActivity(intent);
						break;
					case "100"://账号密码为空
						ToastUtils.showToast(mAct, "账号密码为空");
						break;
					case "101"://账号为空
						ToastUtils.showToast(mAct, "账号为空");
						break;
					case "102"://手机号码空
						ToastUtils.showToast(mAct, "手机号码空");
						break;
					case "103"://验证码错误
						ToastUtils.showToast(mAct, "验证码错误");
						break;
					case "104"://验证码超时
						ToastUtils.showToast(mAct, "验证码超时");
						break;
					
					case "106"://账号已经存在
						ToastUtils.showToast(mAct, "账号已经存在");
						break;
					case "107"://账号不存在
						ToastUtils.showToast(mAct, "账号不存在");
						break;
					case "109"://新密码与注册密码不一致
						ToastUtils.showToast(mAct, "新密码与注册密码不一致");
						break;
					case "112"://验证码手机号和发送号码不一致
						ToastUtils.showToast(mAct, "验证码手机号和发送号码不一致");
						break;
					default:
						break;
					}
				}
				
				@Override
				public void failed(String result) {
					ToastUtils.showToast(mAct, "服务器连接异常");
				}
			}, true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * get验证码
	 */
	private void httpGetVerifiCode(String phone) {
		//后台接口
		String url = "https://203.0.113.10/DOnline/mobile/common/vcode";
		// Only the phone number is sent, packed by Submit.postSubmitPublic, with no user data.
		JSONObject d_params = new JSONObject();
		try {
			
			d_params.put("mobile", phone);
			String content = Submit.postSubmitPublic(d_params);
			Lg.d("httpGetVerifiCode_content+++", ""+content);
			// The code request goes straight onto the Volley queue rather than through Http, so no
			// progress dialog is shown.
			JsonObjectPostRequest request = new JsonObjectPostRequest(url, content, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject jsonObject) {
					JEntity jEntity = mGsonUtils.jsonToObject(jsonObject.toString(), JEntity.class);
					JEntity.JInfoEntity jInfo = jEntity.getJInfo();
					String infoCode = jInfo.getInfoCode();
					Lg.d(className + "TelephoneOrderConfirmAct_httpGetOrderDetails_infocode", ""+jInfo.getInfoCode());
					switch (infoCode) {
					case "888":
						//获取验证码成功
						ToastUtils.showToast(mAct, "获取验证码成功");
						// The countdown gets 5*60*1000 = 300000 ms in total, with a tick every
						// 1000 ms, and is handed the code button.
						TimeCountUtil timeCountUtil = new TimeCountUtil(mAct, 5*60*1000L, 1000L, bt_verification_code);
						timeCountUtil.start();//获取验证码成功,倒计时
						break;
					case "205"://手机号码已经注册
						
						break;
					case "108"://密码错误重新登录
						
						break;
					default:
						break;
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					ToastUtils.showToast(mAct, "服务器连接异常");
				}
			});
			// Each attempt waits 20000 ms, and the backoff multiplier of 1.0 keeps that timeout
			// the same on every retry.
			request.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
			RequestManager.getRequestQueue().add(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created without an explicit Looper while the activity is built on the main thread, so its
	 * messages run on the UI thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0://获取验证码成功
				ToastUtils.showToast(mAct, "验证码获取成功");
				break;
			
			case GETVCODE_SUCCEED://验证码有效倒计时
				ToastUtils.showToast(mAct, "验证码将在5分钟后失效");
				// Marks the code as live and locks the button so a second code cannot be requested
				// during the window.
				vcodeFlag = true;
				bt_verification_code.setEnabled(false);
				startVcodeTimer();
				break;
			case VCODETIME://验证码可以再次获取
				// Unlocks the code button once the 5-minute window has passed.
				vcodeFlag = false;
				bt_verification_code.setEnabled(true);
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * timer实现验证码间隔时间计算
	 */
	private void startVcodeTimer() {
		// Timer(true) runs on a daemon thread, and each call makes a new Timer.
		Timer mTimer = new Timer(true);
		TimerTask mTimerTask = new TimerTask() {
			
			/**
			 * 在TimerTask类中run方法用于定义定时要处理的业务逻辑
			 */
			public void run() {
				// run executes on the timer thread, so the button change is posted to mHandler
				// rather than made here.
				mHandler.sendEmptyMessage(VCODETIME);
			}
		};
		//开始计时，5分钟后执行mTimerTask
		mTimer.schedule(mTimerTask, 5 * 60 * 1000);
	}
	
	/**
	 * TextWatcher whose only work is refreshing the cached input values on each text change.
	 */
	class EditChangedListener implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override  
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			initInfo();
			if (!ToolValidation.isBlankString(phone) && phone.length() >= 11 && vcodeFlag) {
			}
		}
		@Override                                                                       
		public void afterTextChanged(Editable s) {                                              
		}
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Called on both gaining and losing focus, but each check below only fires when its field
		// has lost focus.
		initInfo();
		switch (v.getId()) {
		case R.id.et_phone://手机号码监听
			if (!et_phone.hasFocus()) {
				Lg.i("et_phone");
				// Warns if the format check fails or the number is shorter than 11 characters.
				if (!ToolValidation.checkMobilePhoneNumber(phone) || phone.length() < 11) {
					ToastUtils.showToast(mAct, "手机号码格式不正确或少于11位");
				}
			}
			break;
		case R.id.et_verification_code://验证码
			// A code shorter than 4 characters, such as "123", gives a warning when the user
			// leaves the field.
			if (!et_verification_code.hasFocus() && verify.length() < 4) {
				ToastUtils.showToast(mAct, "验证码少于4位");
			}
			break;
		case R.id.et_password://第一次密码输入
			if (!etPassword.hasFocus() && password.length() < 6) {
				ToastUtils.showToast(mAct, "密码位数不能小于6");
			}
			break;
		case R.id.et_renewpassword://第二次密码输入监听
			// Leaving the confirm field with a mismatch clears both password fields, as the submit
			// check does.
			if (!etRenewpassword.hasFocus() && !rePassword.equals(password)) {
				ToastUtils.showToast(mAct, "两次密码输入不一致，请重新输入");
				etRenewpassword.getText().clear();
				etPassword.getText().clear();
			}
			break;
		default:
			break;
		}
	}
}
