/*
 * Shows one family member's details so they can be viewed, edited, added or deleted. If the
 * launching intent carries a serialized JDataEntity under "JDataEntity", its values fill the
 * fields and the screen opens read-only; otherwise it opens editable for a new entry. The title
 * bar's right text is a toggle: in read-only mode it enables editing, and in edit mode it
 * validates the values captured by initInfo and posts them through httpCommit. A province and city
 * picked in AddAdressSelectAct come back through onActivityResult and supply the address codes for
 * the next commit. Delete asks for confirmation in a dialog, then posts the record id, and a
 * success code closes the screen.
 */
package com.zenlevio.patient.act.my.myson;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zenlevio.patient.R;
import com.zenlevio.patient.common.BaseAct;
import com.zenlevio.patient.entity.JDataEntity;
import com.zenlevio.patient.entity.JEntity;
import com.zenlevio.patient.utils.Lg;
import com.zenlevio.patient.utils.Submit;
import com.zenlevio.patient.utils.TextUtil;
import com.zenlevio.patient.utils.ToolValidation;
import com.zenlevio.patient.utils.http.JsonObjectPostRequest;
import com.zenlevio.patient.utils.http.RequestManager;
import com.zenlevio.patient.utils.sys.ToastUtils;

import org.json.JSONObject;

public class AddPersonAct extends BaseAct implements
		View.OnClickListener {
	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.title_liv)
	ImageView title_liv;
	@ViewInject(R.id.title_rtext)
	TextView title_rtext;
	@ViewInject(R.id.et_name)
	EditText et_name;
	@ViewInject(R.id.et_age)
	EditText et_age;
	@ViewInject(R.id.et_mobile)
	EditText et_mobile;
	@ViewInject(R.id.et_identity)
	EditText et_identity;
	@ViewInject(R.id.tv_city)
	TextView tv_city;
	@ViewInject(R.id.tv_area)
	TextView tv_area;
	@ViewInject(R.id.ll_adrress)
	LinearLayout ll_adrress;
	@ViewInject(R.id.bt_delete)
	Button bt_delete;
	/**
	 * Record passed in by the intent. Null means a new member is being added, which decides the id
	 * sent and the success message shown.
	 */
	private JDataEntity jDataEntity;
	/**
	 * These six strings and sex are snapshots of the field text, refreshed by initInfo on every
	 * click.
	 */
	private String name;
	private String age;
	private String mobile;
	private String identity;
	private String area;
	private String city;
	@ViewInject(R.id.et_sex)
	EditText et_sex;
	@ViewInject(R.id.tv_addresstext)
	TextView tv_addresstext;
	private String sex;
	/**
	 * True while the fields are enabled, so the right title text saves instead of switching into
	 * edit mode.
	 */
	private boolean isEditor;
	/**
	 * The four picker values below are set only by onActivityResult. When both codes are
	 * non-empty, httpCommit sends them in place of the stored address.
	 */
	private String proviceName;
	private String proviceCode;
	private String cityName;
	private String cityCode;

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.act_my_myson_addperson);
		ViewUtils.inject(this);
		showPersonInfo();
	}

	@Override
	public void initData() {
		title_liv.setVisibility(View.VISIBLE);
		title.setText("家庭成员信息");
		title_liv.setOnClickListener(this);
		title_rtext.setOnClickListener(this);
		ll_adrress.setOnClickListener(this);
		bt_delete.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Runs before the switch so every branch, including save, sees the field text as it is at
		// this click.
		initInfo();
		switch (v.getId()) {
		case R.id.ll_adrress:
			Intent intent = new Intent(this, AddAdressSelectAct.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.bt_delete:
			ShowDia("确定删除成员吗？");
			break;
		case R.id.title_liv:
			finish();
			break;
		case R.id.title_rtext:
			// Checks run in order: sex, then age, then name, then the optional mobile. The first
			// failure shows a toast and stops before any request is sent.
			if (isEditor) {
				if (!TextUtil.isNull(sex)) {
					if (sex.equals("男") || sex.equals("女")) {
						if (!TextUtil.isNull(age)) {
							// For example, "35" passes the range check, while "0" and "150" fall
							// outside 1 to 149 and get the age-format toast.
							int ages = Integer.parseInt(age);
							if (ages > 0 && ages < 150) {
								if (!TextUtil.isNull(name)) {
									if (ToolValidation.checkNameChinese(name)) {
										// Mobile is optional. An empty value goes straight to
										// httpCommit, and only a non-empty one must pass the
										// phone-number check.
										if (!TextUtil.isNull(mobile)) {
											if (ToolValidation
													.checkMobilePhoneNumber(mobile)) {
												httpCommit();
											} else {
												ToastUtils.showToast(mAct,
														"手机号码格式不正确");
												return;
											}
										} else {
											httpCommit();
										}
									} else {
										ToastUtils.showToast(mAct, "姓名格式不正确");
										return;
									}
								} else {
									ToastUtils.showToast(mAct, "请输入姓名");
									return;
								}
							} else {
								ToastUtils.showToast(mAct, "请正确输入年龄");
								return;
							}

						} else {
							ToastUtils.showToast(mAct, "请输入年龄");
							return;
						}
					} else {
						ToastUtils.showToast(mAct, "性别不正确");
						return;
					}
				} else {
					ToastUtils.showToast(mAct, "请输入性别");
					return;
				}
			} else {
				editInfo();
			}

			break;
		}
	}

	/**
	 * Builds the delete confirmation. The custom layout is set on the window after show(), so it
	 * replaces the content the dialog installs when shown. Touches outside the dialog do not
	 * dismiss it.
	 */
	public void ShowDia(String titlemsg) {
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
		TextView tv = (TextView) window.findViewById(R.id.alert_message);
		tv.setGravity(Gravity.LEFT);
		TextView title = (TextView) window.findViewById(R.id.title);
		title.setText(titlemsg);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The dialog is handed to httpDelete so the network callbacks can dismiss it once
				// a reply or an error arrives.
				httpDelete(dlg);
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
	}

	/**
	 * Returns true if any of the six listed views reports itself as focusable. Their enabled state
	 * is not consulted.
	 */
	private boolean editOrSave() {
		boolean is = false;
		if (et_name.isFocusable() || et_age.isFocusable()
				|| et_mobile.isFocusable() || et_identity.isFocusable()
				|| tv_area.isFocusable() || tv_city.isFocusable()) {
			is = true;
		}
		return is;
	}

	/**
	 * 编辑状态
	 */
	private void editInfo() {
		// Counterpart of loseFocus. It enables every input and the address row, and sets isEditor
		// so the next right-text click saves.
		title_rtext.setText("保存");
		et_name.setEnabled(true);
		et_name.requestFocus();
		et_age.setEnabled(true);
		et_mobile.setEnabled(true);
		et_identity.setEnabled(true);
		ll_adrress.setEnabled(true);
		tv_area.setEnabled(true);
		tv_city.setEnabled(true);
		et_sex.setEnabled(true);
		tv_addresstext.setEnabled(true);
		isEditor = true;
	}

	/**
	 * 失去焦点
	 */
	private void loseFocus() {
		// Disables every input and the address row and clears isEditor, so the next right-text
		// click enters edit mode again.
		title_rtext.setText("编辑");
		et_name.setEnabled(false);
		et_age.setEnabled(false);
		et_mobile.setEnabled(false);
		et_identity.setEnabled(false);
		ll_adrress.setEnabled(false);
		tv_city.setEnabled(false);
		tv_area.setEnabled(false);
		et_sex.setEnabled(false);
		tv_addresstext.setEnabled(false);
		isEditor = false;
	}

	private void showPersonInfo() {
		jDataEntity = (JDataEntity) getIntent()
				.getSerializableExtra("JDataEntity");
		if (jDataEntity != null) {
			Lg.d("showPersonInfo++++", "" + jDataEntity.toString());
			String sourceId = jDataEntity.getSourceId();
			// The delete button is shown only when the record's sourceId is empty or null, and it
			// is hidden otherwise.
			if (TextUtil.isNull(sourceId) || sourceId == null) {
				bt_delete.setVisibility(View.VISIBLE);
			} else {
				bt_delete.setVisibility(View.GONE);
			}
			if (!TextUtil.isNull(jDataEntity.getPatientName())) {
				et_name.setText(jDataEntity.getPatientName());
			}
			if (!TextUtil.isNull(jDataEntity.getAge())) {
				// A stored age of "250" or "0" is displayed as an empty field instead of the
				// number.
				if (jDataEntity.getAge().equals("250")) {
					et_age.setText("");
				} else {
					if (jDataEntity.getAge().equals("0")) {
						et_age.setText("");
					} else {
						et_age.setText(jDataEntity.getAge());
					}
				}
			}
			// Sex code "0" maps to the female label and "1" to the male label, the same mapping
			// httpCommit uses in reverse. Any other code leaves the field unchanged.
			if (jDataEntity.getSex().equals("0")) {
				et_sex.setText("女");
			} else if (jDataEntity.getSex().equals("1")) {
				et_sex.setText("男");
			}
			et_identity.setText(jDataEntity.getCardId());
			et_mobile.setText(jDataEntity.getMobile());
			// The description is split at its first comma. For example, "A,B" puts "A" in the area
			// field and "B" in the city field.
			if (!TextUtil.isNull(jDataEntity.getAddress())) {
				tv_area.setText(jDataEntity.getAddressDesc().substring(0,
						jDataEntity.getAddressDesc().indexOf(",")));
				tv_city.setText(jDataEntity.getAddressDesc().substring(
						jDataEntity.getAddressDesc().indexOf(",") + 1,
						jDataEntity.getAddressDesc().length()));
			} else {
				tv_area.setText("");
				tv_city.setText("");
			}
			// An existing record opens read-only. The user must press the right title text to edit
			// it.
			loseFocus();
		} else {
			// With no record passed in, the screen opens ready for a new entry.
			editInfo();
		}

	}

	/**
	 * 从界面获取信息
	 */
	private void initInfo() {
		name = et_name.getText().toString().trim();
		age = et_age.getText().toString().trim();
		mobile = et_mobile.getText().toString().trim();
		identity = et_identity.getText().toString().trim();
		area = tv_area.getText().toString().trim();
		city = tv_city.getText().toString().trim();
		sex = et_sex.getText().toString().trim();
		Lg.d(className + "initInfo+++", name + age + mobile + identity + area
				+ city + sex);
	}

	/**
	 * 删除家庭成员信息
	 */
	private void httpDelete(final AlertDialog dlg) {
		String url = "https://203.0.113.10/DOnline/mobile/patient/family/members/del";
		final JSONObject d_params = new JSONObject();
		try {
			// Only the record id is sent. Submit.postSubmit builds the request body from the
			// current user and these params.
			d_params.put("id", jDataEntity.getId());
			String content = Submit.postSubmit(user, d_params);
			JsonObjectPostRequest request = new JsonObjectPostRequest(url,
					content, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jsonObject) {
							JEntity jEntity = mGsonUtils.jsonToObject(
									jsonObject.toString(), JEntity.class);
							String infoCode = jEntity.getJInfo().getInfoCode();
							// The dialog is dismissed on any reply. The screen closes only when
							// the info code is "888", and other codes leave it open without a
							// message.
							if (dlg != null) {
								dlg.dismiss();
							}
							if (infoCode.equals("888")) {
								ToastUtils.showToast(mAct, "删除成功");
								finish();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							if (dlg != null) {
								dlg.dismiss();
							}
							ToastUtils.showToast(mAct, "服务器连接异常");
						}
					});
			RequestManager.getRequestQueue().add(request);
		} catch (Exception e) {
			// A failure while building the params or request is only printed, and no request is
			// queued.
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only when the name passes the Chinese-name check and is non-empty.
	 */
	private boolean isName(String names) {
		boolean name = false;
		if (ToolValidation.checkNameChinese(names)) {
			if (!TextUtil.isNull(names)) {
				name = true;
			} else {
				name = false;
			}
		} else {
			name = false;
		}
		return name;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			// Only a result of ADRESSRESULT updates the codes and labels. Any other result leaves
			// the previous selection in place.
			if (resultCode == AddAdressSelectAct.ADRESSRESULT) {
				proviceName = data.getStringExtra("proviceName");
				proviceCode = data.getStringExtra("proviceCode");
				cityName = data.getStringExtra("cityName");
				cityCode = data.getStringExtra("cityCode");
				tv_area.setText(proviceName);
				tv_city.setText(cityName);
			}
			break;

		}
	}

	/**
	 * 添加或编辑成员（互联网接口）
	 */
	private void httpCommit() {
		String url = "https://203.0.113.10/DOnline/mobile/patient/family/members/edit";
		final JSONObject d_params = new JSONObject();
		try {
			// An empty id is sent for a new member, and the existing id is sent when editing.
			if (jDataEntity != null) {
				d_params.put("id", jDataEntity.getId());
			} else {
				d_params.put("id", "");
			}
			d_params.put("patientName", name);
			d_params.put("age", age);
			d_params.put("cardId", identity);
			if (!TextUtil.isNull(sex)) {
				if (sex.equals("男")) {
					d_params.put("sex", "1");// 1：男 0：女
				} else if (sex.equals("女")) {
					d_params.put("sex", "0");// 1：男 0：女
				}
			} else {
				d_params.put("sex", "2");// 2：未填写
			}
			d_params.put("mobile", mobile);
			d_params.put("isDefault", "0");
			// Address precedence: newly picked codes are joined as "provinceCode,cityCode".
			// Otherwise the record's stored address is reused, and if neither exists no address
			// key is sent.
			if (!TextUtil.isNull(proviceCode) && !TextUtil.isNull(cityCode)) {
				d_params.put("address", proviceCode + "," + cityCode);
			} else {
				if (jDataEntity != null) {
					if (!TextUtil.isNull(jDataEntity.getAddress())) {
						d_params.put("address", jDataEntity.getAddress());
					}
				}
			}
			String content = Submit.postSubmit(user, d_params);
			Lg.d(className + "httpCommit+++", content);
			JsonObjectPostRequest postRequest = new JsonObjectPostRequest(url,
					content, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jsonObject) {
							JEntity jEntity = mGsonUtils.jsonToObject(
									jsonObject.toString(), JEntity.class);
							JEntity.JInfoEntity jInfo = jEntity.getJInfo();
							// On code "888" the toast says the member was added or edited
							// depending on whether a record was passed in, then the screen closes.
							// Other codes do nothing.
							if (jInfo.getInfoCode().equals("888")) {
								if (jDataEntity == null) {
									ToastUtils.showToast(mAct, "添加成功");
								}else{
									ToastUtils.showToast(mAct, "编辑成功");
								}
								finish();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							ToastUtils.showToast(mAct, "服务器连接异常");
						}
					});
			// Volley grows the timeout by the multiplier on each retry, so the single retry waits
			// 40000 ms after the first 20000 ms attempt.
			postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));// 设置超时时间,重试次数
			RequestManager.getRequestQueue().add(postRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
