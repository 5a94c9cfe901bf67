/*
 * Login screen: it reads a mobile number and password, validates them, and on the login button
 * starts two logins at once, one to the app's own server through a Volley JSON post and one to the
 * Easemob chat server through EMChatManager. Both share one ProgressDialog, which the callbacks of
 * either request may dismiss. On a successful server reply, profile fields are copied into the
 * inherited user object and preferences, then MainActivity opens and this screen finishes. The
 * cached mobile and password are re-read from the views by initInfo before each click, focus
 * change and text edit. Registration results refill the fields through onActivityResult, and a
 * second back press within two seconds ends the process.
 */
package com.zenlevio.patient.act.my;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zenlevio.patient.R;
import com.zenlevio.patient.app.MyApp;
import com.zenlevio.patient.chat.applib.controller.HXSDKHelper;
import com.zenlevio.patient.chat.chatui.ChatHXSDKHelper;
import com.zenlevio.patient.chat.chatui.act.MainActivity;
import com.zenlevio.patient.chat.chatui.db.UserDao;
import com.zenlevio.patient.chat.chatui.domain.User;
import com.zenlevio.patient.chat.chatui.utils.CommonUtils;
import com.zenlevio.patient.common.BaseAct;
import com.zenlevio.patient.entity.JDataEntity;
import com.zenlevio.patient.entity.JEntity;
import com.zenlevio.patient.entity.data.UserEntity;
import com.zenlevio.patient.utils.Lg;
import com.zenlevio.patient.utils.Submit;
import com.zenlevio.patient.utils.TextUtil;
import com.zenlevio.patient.utils.ToolMD5;
import com.zenlevio.patient.utils.ToolValidation;
import com.zenlevio.patient.utils.http.JsonObjectPostRequest;
import com.zenlevio.patient.utils.http.RequestManager;
import com.zenlevio.patient.utils.sys.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginAct extends BaseAct implements View.OnClickListener, View.OnFocusChangeListener {

	@ViewInject(R.id.bt_login)
	Button bt_login;

	@ViewInject(R.id.forget_password)
	TextView forget_password;

	@ViewInject(R.id.title_rtext)
	TextView title_rtext;

	@ViewInject(R.id.register_now)
	TextView register_now;

	@ViewInject(R.id.title)
	TextView title;

	@ViewInject(R.id.title_liv)
	ImageView title_liv;

	@ViewInject(R.id.et_mobile)
	EditText et_mobile;

	@ViewInject(R.id.et_password)
	EditText et_password;

	/**
	 * Trimmed copies of the two fields, valid only just after initInfo runs; every handler calls
	 * initInfo first so it never works on stale text.
	 */
	private String mobile, password;

	/**
	 * Set only when a login attempt starts; the chat onError callback touches the dialog only
	 * while this is true.
	 */
	private boolean progressShow;

	/**
	 * Time in milliseconds of the last back press that showed the exit prompt; starting at 0 makes
	 * the first press always prompt.
	 */
	private long lastTime;

	@Override
	public void initView(Bundle savedInstanceState) {
		// The layout must be set before ViewUtils.inject, because injection looks up each
		// @ViewInject id in the current content view.
		setContentView(R.layout.act_my_login);
		ViewUtils.inject(this);
		overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
		init();

	}

	/**
	 * 执行前的准备
	 */
	private void init() {
		title.setText("登录");
		title_rtext.setText("");
		initloginButton();

		register_now.setOnClickListener(this);
		forget_password.setOnClickListener(this);
		title_liv.setOnClickListener(this);
		bt_login.setOnClickListener(this);
		et_password.setOnFocusChangeListener(this);
		et_mobile.setOnFocusChangeListener(this);

		et_password.addTextChangedListener(new EditChangedListener());
		et_mobile.addTextChangedListener(new EditChangedListener());
	}

	@Override
	public void initData() {
		// Prefills when either stored value is non-blank; both fields are then set, so a blank
		// stored value also lands in its field.
		if (!ToolValidation.isBlankString(preferences.getMobile()) || !ToolValidation.isBlankString(preferences.getPasswd())) {
			et_mobile.setText(preferences.getMobile());
			et_password.setText(preferences.getPasswd());
		}
	}

	@Override
	public void onClick(View v) {
		// Refreshing first means the checks below see the current text, including text filled in
		// by initData or onActivityResult.
		initInfo();
		switch (v.getId()) {
			case R.id.bt_login:

				if (ToolValidation.isBlankString(mobile) || ToolValidation.isBlankString(password)) {
					ToastUtils.showToast(mAct, "请输入用户名与密码");
					return;
				}
				if (!ToolValidation.checkMobilePhoneNumber(mobile)) {
					ToastUtils.showToast(mAct, "请正确输入手机号码");
					return;
				}
				// Marks the attempt as started so a later chat error can close the dialog.
				progressShow = true;
				final ProgressDialog pd = new ProgressDialog(LoginAct.this);
				pd.setCanceledOnTouchOutside(false);
				pd.setMessage(getString(R.string.Is_landing));
				pd.show();
				// The chat login gets the hash made here, while httpCommitLogin gets the raw
				// password and hashes it itself, so both servers receive the MD5 form; the two
				// requests run independently and neither waits for the other.
				ToolMD5 mdtool = new ToolMD5();
				String md5Passwd = mdtool.getMD5ofStr(password);
				httpCommitLogin(mobile, password, pd);
				login(mobile, md5Passwd, pd);
				break;

			case R.id.forget_password:
				Intent intent = new Intent(this, ForgetPasswordAct.class);
				startActivity(intent);
				break;

			case R.id.register_now:
				Intent registerIntent = new Intent(this, RegisterAct.class);
				// Request code 2 is the one onActivityResult handles.
				startActivityForResult(registerIntent, 2);
				break;

			case R.id.title_liv:
				finish();
				break;
		}

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		initInfo();

		switch (v.getId()) {
			case R.id.et_password:
				// Runs when the password field loses focus; a password under 6 characters only
				// shows a toast, since the login click checks just blankness and phone format.
				if (!et_password.hasFocus() && password.length() < 6) {
					ToastUtils.showToast(mAct, "密码位数不能小于6");
				}
				break;
			case R.id.et_mobile:
				if (!et_mobile.hasFocus()) {
					Lg.i("et_phone");
					if (!ToolValidation.checkMobilePhoneNumber(mobile)) {
						ToastUtils.showToast(mAct, "手机号码格式不正确");
					}
				}
				break;


			default:
				break;
		}
	}

	@SuppressWarnings("static-access")
	private void initInfo() {
		password = et_password.getText().toString().trim();
		mobile = et_mobile.getText().toString().trim();
	}

	/**
	 * 注册返回获取信息的分发,其他返回用api
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 2:
				// Result 101 carries the new account in the "mobile" and "passwd" extras; it is
				// saved to preferences before the fields are filled, and filling them fires each
				// EditChangedListener.
				if (resultCode == 101) {
					String mobile = data.getStringExtra("mobile");
					String passwd = data.getStringExtra("passwd");
					user.setMobile(mobile);
					user.setPasswd(passwd);
					preferences.setUserInfo(user);
					et_password.setText(passwd);
					et_mobile.setText(mobile);
				}
				break;
			default:
				break;
		}

	}

	public void initloginButton() {
		if (!ToolValidation.isBlankString(mobile)) {
			if (!ToolValidation.isBlankString(password)) {
			} else {

			}
		}
	}

	protected static final int SUCCEED = 3;

	/**
	 * Expects msg.obj to be a UserEntity for SUCCEED; it stores that user, marks the app logged in
	 * and closes this screen, and ignores other codes.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SUCCEED:
					ToastUtils.showToast(mAct, "登录成功");
					app.IsLogin = true;
					final UserEntity user = (UserEntity) msg.obj;
					preferences.setUserInfo(user);
					Intent loginIntent = new Intent();
					loginIntent.putExtra("user", user);
					Lg.i("tag*********", preferences.getMobile());
					ToastUtils.showToast(mAct, "登录成功");
					LoginAct.this.finish();
					break;
				default:
					break;
			}
		};
	};

	/**
	 * 自己的服务器登录接口
	 * @param mobile
	 * @param password
	 * @param pd
	 */
	private void httpCommitLogin(String mobile, String password, final ProgressDialog pd) {
		String url = "https://203.0.113.10/DOnline/mobile/patient/login/vlogin";
		JSONObject u_params = new JSONObject();
		JSONObject d_params = new JSONObject();

		String md5Passwd;
		try {
			ToolMD5 mdtool = new ToolMD5();
			md5Passwd = mdtool.getMD5ofStr(password);
			u_params.put("mobile", mobile);
			u_params.put("passwd", md5Passwd);
			// The request body comes from Submit.postSubmitLogin with the credentials as user
			// params and an empty data object.
			String content = Submit.postSubmitLogin(u_params, d_params);
			JsonObjectPostRequest jsonReq = new JsonObjectPostRequest(url, content, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject msg) {
					Lg.d("httpCommitLogin+++++++++", "" + msg);
					Lg.e(className, msg.toString());
					JEntity loginEntity = mGsonUtils.jsonToObject(msg.toString(), JEntity.class);
					JEntity.JInfoEntity jInfoEntity = loginEntity.getJInfo();
					String infoCode = jInfoEntity.getInfoCode();
					List<JDataEntity> jData = loginEntity.getJData();
					Lg.d(className + "httpCommitLogin_InfoCode++++", "" + jInfoEntity.getInfoCode());
					// The reply's infoCode string picks the branch; codes outside the listed ones
					// show nothing but still reach the dialog dismissal below.
					switch (infoCode) {
						case "888":
							ToastUtils.showToast(mAct, "登录成功");

							// Profile data is copied only when jData has at least one entry; with
							// "888" and an empty list the app still opens MainActivity and
							// finishes, but IsLogin and preferences stay unchanged.
							if (jData != null && jData.size() > 0) {
								JDataEntity jDataEntity = jData.get(0);
								Lg.d(className + "httpCommitLogin_jData++++", "" + jDataEntity.toString());
								Lg.d(className + "httpCommitLogin_MembersNumber++++", "" + jDataEntity.getMembersNumber());
								Lg.d(className + "httpCommitLogin_FocusNumber++++", "" + jDataEntity.getFocusNumber());

								user.setPasswd(password);
								user.setMobile(mobile);
								if (!TextUtil.isNull((jDataEntity.getAge()))) {
									Lg.d(className + "httpCommitLogin_年龄++++", "" + jDataEntity.getAge());
									// Ages "0" and "250" are not stored, so the user keeps its
									// previous age.
									if (!jDataEntity.getAge().equals("0") && !jDataEntity.getAge().equals("250")) {
										user.setAge(jDataEntity.getAge());
									}
								}

								if (!TextUtil.isNull(jDataEntity.getSex())) {
									Lg.d(className + "httpCommitLogin_性别++++", "" + jDataEntity.getSex());
									// "0" and "1" are parsed as-is; any other non-blank value,
									// such as "M", becomes 2.
									if (jDataEntity.getSex().equals("0")) {
										user.setSex(Integer.parseInt(jDataEntity.getSex()));
									} else if (jDataEntity.getSex().equals("1")) {
										user.setSex(Integer.parseInt(jDataEntity.getSex()));
									} else {
										user.setSex(2);
									}
								}
								user.setName(jDataEntity.getPatientName());
								user.setHeadImgUrl(jDataEntity.getHeadImgUrl());
								user.setRecommend(jDataEntity.getRecommend());
								user.setQrcode(jDataEntity.getQrcode());
								Lg.d(className + "getHeadImgUrl2222++++", "" + jDataEntity.getHeadImgUrl());
								user.setCardId(jDataEntity.getCardId());
								Lg.d(className + "getHeadImgUrl3333++++", "" + preferences.getHeadImgUrl());

								preferences.setDefualtId(jDataEntity.getDefualtId());
								preferences.setMembersNumber(jDataEntity.getMembersNumber());
								preferences.setFocusNumber(jDataEntity.getFocusNumber());
								// Counters and default id go to preferences first, then the whole
								// user object is written.
								preferences.setUserInfo(user);
								app.IsLogin = true;
							}

							startActivity(new Intent(mAct, MainActivity.class));
							finish();
							break;
						case "100":
							ToastUtils.showToast(mAct, "账号或密码为空");
							break;
						case "101":
							ToastUtils.showToast(mAct, "账号或密码为空");
							break;
						case "107":
							ToastUtils.showToast(mAct, "账号或密码错误");
							break;
						case "108":
							ToastUtils.showToast(mAct, "账号或密码错误");
							break;
						default:
							break;
					}
					// Dialog关闭
					if (pd != null) {
						pd.dismiss();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					ToastUtils.showToast(mAct, "服务器连接异常");
					if (pd != null) {
						pd.dismiss();
					}
				}
			});
			// 设置Cookie
			String localCookie = preferences.getLocalCookie();
			if (!localCookie.equals("")) {
				jsonReq.setSendCookie(localCookie);
			}
			// 设置超时
			jsonReq.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			RequestManager.getRequestQueue().add(jsonReq); // 将Json请求加入请求队列
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 登录环信服务器
	 *
	 * @param pd
	 */
	public void login(String currentUsername, final String currentPassword, final ProgressDialog pd) {
		// Offline, the chat login is skipped and the dialog is left to the server request's
		// callbacks.
		if (!CommonUtils.isNetWorkConnected(this)) {
			Toast.makeText(this, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
			return;
		}
		// 调用sdk登陆方法登陆聊天服务器
		EMChatManager.getInstance().login(currentUsername, currentPassword, new EMCallBack() {

			@Override
			public void onSuccess() {
				// 登陆成功，保存用户名密码
				app.setUserName(currentUsername);
				app.setPassword(currentPassword);

				try {
					// ** 第一次登录或者之前logout后再登录，加载所有本地群和回话
					EMGroupManager.getInstance().loadAllGroups();
					EMChatManager.getInstance().loadAllConversations();

					// 处理好友和群组
					initializeContacts();
					// 关闭对话框
					if (pd != null) {
						pd.dismiss();
					}
					Lg.i("Monika==========================", "登陆成功，保存用户名密码");
				} catch (Exception e) {
					e.printStackTrace();
					// 取好友或者群聊失败，不让进入主页面
					runOnUiThread(new Runnable() {
						public void run() {
							if (pd != null) {
								pd.dismiss();
							}

							ChatHXSDKHelper.getInstance().logout(true, null);
						}
					});
					return;
				}

				// The dialog may already be closed by the block above or by the server response,
				// so the second dismiss is guarded by isShowing and by the activity still running.
				if (!LoginAct.this.isFinishing() && pd.isShowing()) {
					pd.dismiss();
				}
			}

			@Override
			public void onProgress(int progress, String status) {

			}



			@Override
			public void onError(final int code, final String message) {

				// This callback is not on the UI thread, hence runOnUiThread; only the message
				// "invalid user or password" produces a toast.
				if (progressShow) {
					runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
							switch (message) {
								case "invalid user or password":// 用户名或密码错误
									Toast.makeText(LoginAct.this.getApplicationContext(), getString(R.string.Login_notregister), Toast.LENGTH_SHORT).show();
									break;
								default:
									break;
							}
						}
					});
				}

			}
		});
	}

	/**
	 * 初始化环信联系人
	 */
	private void initializeContacts() {
		// The contact list is seeded with one placeholder entry keyed "item_new_friends", given a
		// localized nickname, then written to the helper's memory and to the database through
		// UserDao.
		Map<String, User> userlist = new HashMap<String, User>();
		User newFriends = new User();
		newFriends.setUsername("item_new_friends");
		String strChat = getResources().getString(R.string.Application_and_notify);
		newFriends.setNick(strChat);

		userlist.put("item_new_friends", newFriends);

		// 存入内存
		((ChatHXSDKHelper) HXSDKHelper.getInstance()).setContactList(userlist);

		// 存入db
		UserDao dao = new UserDao(LoginAct.this);
		List<User> users = new ArrayList<User>(userlist.values());
		dao.saveContactList(users);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Example: with lastTime 0, a press at 10000 ms prompts and sets lastTime to
				// 10000; a press at 11500 ms is 1500 ms later, so every activity finishes and
				// System.exit runs before super.onKeyDown is reached.
				if (System.currentTimeMillis() - lastTime > 2000) {

					ToastUtils.showToast(this, "再按一次退出程序");
					lastTime = System.currentTimeMillis();
					return true;
				} else {

					MyApp.finishAll();
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
					// 退出进程
					System.exit(0);
				}
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * One instance watches each field and refreshes the cached mobile and password on every edit.
	 */
	class EditChangedListener implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			initInfo();
			if (!ToolValidation.isBlankString(mobile) && ToolValidation.isBlankString(password)) {
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	}
}
