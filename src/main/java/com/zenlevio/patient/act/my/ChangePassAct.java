/*
 * Changes the user's password from three fields: the current password, the new one and the new one
 * again. initInfo copies the trimmed text of each field into the matching String field. Every
 * click, focus change and keystroke calls it first, so validation always reads what is on screen
 * at that moment. Submit runs local checks, then httpChangePassWord posts MD5 hashes of all three
 * values. On the success code the plain new password is saved into user and preferences, and the
 * screen closes.
 */
package com.zenlevio.patient.act.my;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zenlevio.patient.R;
import com.zenlevio.patient.common.BaseAct;
import com.zenlevio.patient.entity.JEntity;
import com.zenlevio.patient.utils.Submit;
import com.zenlevio.patient.utils.ToolMD5;
import com.zenlevio.patient.utils.ToolValidation;
import com.zenlevio.patient.utils.http.JsonObjectPostRequest;
import com.zenlevio.patient.utils.http.RequestManager;
import com.zenlevio.patient.utils.sys.ToastUtils;

import org.json.JSONObject;

public class ChangePassAct extends BaseAct implements View.OnClickListener,
		View.OnFocusChangeListener {
	@ViewInject(R.id.title_liv)
	ImageView back;
	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.et_password)
	EditText et_password;// 原始密码
	@ViewInject(R.id.et_newpassword)
	EditText et_newpassword;// 新密码
	@ViewInject(R.id.et_renewpassword)
	EditText et_renewpassword;// 再次输入新密码
	@ViewInject(R.id.bt_submit)
	Button bt_submit;

	/**
	 * These three snapshot fields are overwritten on every initInfo call. Read them only after
	 * calling initInfo.
	 */
	private String password;// 原始密码
	private String newpassword;// 新密码
	private String renewpassword;// 再次输入新密码

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.act_my_changepass);
		ViewUtils.inject(this);
		// init registers listeners on the injected views, so it must run after ViewUtils.inject.
		init();
	}

	@Override
	public void initData() {

	}

	/**
	 * Because of the trim, a field holding only spaces becomes an empty string and then fails the
	 * blank check on submit.
	 */
	private void initInfo() {
		password = et_password.getText().toString().trim();
		newpassword = et_newpassword.getText().toString().trim();
		renewpassword = et_renewpassword.getText().toString().trim();

	}

	private void init() {
		title.setText("修改密码");
		back.setOnClickListener(this);
		bt_submit.setOnClickListener(this);
		et_password.setOnFocusChangeListener(this);
		et_newpassword.setOnFocusChangeListener(this);
		et_renewpassword.setOnFocusChangeListener(this);
		et_password.addTextChangedListener(new EditChangedListener());
		et_newpassword.addTextChangedListener(new EditChangedListener());
		et_renewpassword.addTextChangedListener(new EditChangedListener());
	}

	@Override
	public void onClick(View v) {
		// The snapshot is refreshed before the switch, so the submit branch validates the current
		// text and not text from an earlier event.
		initInfo();
		switch (v.getId()) {
		case R.id.title_liv:
			finish();
			break;

		case R.id.bt_submit:
			// This check only fires when all three inputs equal the stored password. Example:
			// stored "abc123" and all three fields "abc123" shows the toast and clears the two
			// new-password fields. An old password of "abc123" with a new one of "xyz789" goes on
			// to the checks below.
			if (preferences.getPasswd().equals(password)
					&& preferences.getPasswd().equals(newpassword)
					&& preferences.getPasswd().equals(renewpassword)) {
				ToastUtils.showToast(mAct, "新密码不能与原始密码一致");
				et_newpassword.setText("");
				et_renewpassword.setText("");
			} else {
				// The order of checks is: none of the three blank, old password at least 6
				// characters, new password at least 6 characters, and the repeat equal to the new
				// one. Example: old "12345" stops at the first length check. The repeat's length
				// is covered indirectly, because it must equal the new password.
				if (!ToolValidation.isBlankString(password)
						&& !ToolValidation.isBlankString(newpassword)
						&& !ToolValidation.isBlankString(renewpassword)) {
					if(password.length() < 6){
						ToastUtils.showToast(mAct, "密码位数不能小于6");
					}else if(newpassword.length() < 6){
						ToastUtils.showToast(mAct, "密码位数不能小于6");
					}else{
						if (renewpassword.equals(
								newpassword)) {
							httpChangePassWord(password, newpassword,
									renewpassword, mAct);
						} else {
							ToastUtils.showToast(mAct, "两次密码输入不一致，请重新输入");
							et_newpassword.setText("");
							et_renewpassword.setText("");
						}
					}
				} else {
					ToastUtils.showToast(mAct, "请正确输入");
				}
			}
			break;
		}
	}

	/**
	 * Hashes each password with ToolMD5, wraps the parameters with user through Submit.postSubmit,
	 * and queues a POST on the shared Volley queue. The method returns at once and the result
	 * arrives later on the listener. Any exception while building the request is printed, and then
	 * no request is sent.
	 */
	private void httpChangePassWord(String password, final String newpassword, String renewpassword,
			final Activity mAct) {
		String url = "https://203.0.113.10/DOnline/mobile/patient/login/editpwd";
		JSONObject d_params = new JSONObject();
		try {
			String md5password = new ToolMD5().getMD5ofStr(password); // 原始密码
			String md5newpassword = new ToolMD5().getMD5ofStr(newpassword); // 新密码
			String md5renewpassword = new ToolMD5().getMD5ofStr(renewpassword); // 再次输入新密码

			d_params.put("oldPasswd", md5password);
			d_params.put("newPwd", md5newpassword);
			d_params.put("confirmNewPwd", md5renewpassword);

			String content = Submit.postSubmit(user, d_params);
			JsonObjectPostRequest request = new JsonObjectPostRequest(url,
					content,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jsonObject) {
							JEntity jEntity = mGsonUtils.jsonToObject(
									jsonObject.toString(), JEntity.class);
							JEntity.JInfoEntity jInfo = jEntity.getJInfo();
							String infoCode = jInfo.getInfoCode();// 获取的状态值
							// A code not listed below falls to default and gives no feedback at
							// all.
							switch (infoCode) {
							case "888": // 密码修改成功
								// The unhashed new password is stored. That keeps
								// preferences.getPasswd() comparable to the raw text that the
								// submit check reads from the fields.
								user.setPasswd(newpassword);
								preferences.setUserInfo(user);
								ToastUtils.showToast(mAct, "密码修改成功");
								finish();
								break;
							case "100":
								ToastUtils.showToast(mAct, "账号密码为空");
								break;
							case "101":
								ToastUtils.showToast(mAct, "账号为空");
								break;
							case "107":
								ToastUtils.showToast(mAct, "账号不存在");
								break;
							case "108":
								ToastUtils.showToast(mAct, "原始密码错误");
								break;
							case "109":
								ToastUtils.showToast(mAct, "两次密码不一致");
								break;
							default:
								break;
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							// Connection failures, timeouts and error HTTP statuses all reach this
							// single listener and show the same toast.
							ToastUtils.showToast(mAct, "服务器连接异常");
						}
					});
			// Each attempt waits up to 20000 ms, with Volley's default retry count and backoff
			// multiplier.
			request.setRetryPolicy(new DefaultRetryPolicy(20000,
					DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			RequestManager.getRequestQueue().add(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		initInfo();
		switch (v.getId()) {
		case R.id.et_password:
			if (!et_password.hasFocus()) {
				if(password.length() <6){
					ToastUtils.showToast(mAct, "密码位数不能小于6");
				}
			}
			break;
		case R.id.et_newpassword:
			if (!et_newpassword.hasFocus()) {
				if(newpassword.length() <6){
					ToastUtils.showToast(mAct, "密码位数不能小于6");
				}
			}
			break;
		case R.id.et_renewpassword:
			if (!et_renewpassword.hasFocus()) {
				// Leaving the repeat field while it differs from the new password shows the
				// mismatch toast. That includes leaving it empty while the new field has text.
				if (!renewpassword.equals(newpassword)) {
					ToastUtils.showToast(mAct, "两次密码输入不一致，请重新输入");
				}
			}
			break;
		}

	}

	/**
	 * init creates one instance for each of the three fields. Its only work is to refresh the
	 * snapshot fields on every text change.
	 */
	class EditChangedListener implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			initInfo();
			if (!ToolValidation.isBlankString(password)
					&& !ToolValidation.isBlankString(newpassword)
					&& ToolValidation.isBlankString(renewpassword)) {

			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	}

}
