/*
 * Lets the user toggle eleven family-history labels and edit a memo, then posts all six
 * health-record sections to a server edit endpoint. initView reads two intent extras: textMap, a
 * map of per-section selection maps keyed by section name, and healThInput, the free-text input
 * for each section. It then pulls out six section maps and calls setHealThText to highlight the
 * labels already present. onClick keeps each label's boolean flag, background and entry in
 * familyHistoryAct in step. The save tap joins every section map into comma-separated strings and
 * hands them to httpCommit, which queues a Volley request and acts on the returned info code;
 * httpGetTextInfo reads a record from a view endpoint and applies it to the same views.
 */
package com.zenlevio.patient.act.my.myson;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zenlevio.patient.R;
import com.zenlevio.patient.act.my.LoginAct;
import com.zenlevio.patient.common.BaseAct;
import com.zenlevio.patient.entity.JDataEntity;
import com.zenlevio.patient.entity.JEntity;
import com.zenlevio.patient.utils.Lg;
import com.zenlevio.patient.utils.Submit;
import com.zenlevio.patient.utils.TextUtil;
import com.zenlevio.patient.utils.http.JsonObjectPostRequest;
import com.zenlevio.patient.utils.http.RequestManager;
import com.zenlevio.patient.utils.sys.ToastUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 
 * @ClassName: FamilyHistoryAct
 * @Description: 家族病史
 * 
 */
public class FamilyHistoryAct extends BaseAct implements View.OnClickListener {
	private String newText;
	private String selected;

	@ViewInject(R.id.title_liv)
	ImageView title_liv;
	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.title_rtext)
	TextView title_rtext;

	@ViewInject(R.id.tv_gaoxueya)
	TextView tv_gaoxueya;
	@ViewInject(R.id.tv_tangniaobing)
	TextView tv_tangniaobing;
	@ViewInject(R.id.tv_xinzangbing)
	TextView tv_xinzangbing;
	@ViewInject(R.id.tv_naogeng)
	TextView tv_naogeng;
	@ViewInject(R.id.tv_naochuxue)
	TextView tv_naochuxue;
	@ViewInject(R.id.tv_aizheng)
	TextView tv_aizheng;
	@ViewInject(R.id.tv_guominxing)
	TextView tv_guominxing;
	@ViewInject(R.id.tv_xiaochuan)
	TextView tv_xiaochuan;
	@ViewInject(R.id.tv_dianxianbing)
	TextView tv_dianxianbing;
	@ViewInject(R.id.tv_baidianfeng)
	TextView tv_baidianfeng;
	@ViewInject(R.id.tv_jinshi)
	TextView tv_jinshi;

	/**
	 * One flag per label, true while that label is highlighted and has an entry in
	 * familyHistoryAct; onClick reads it to decide whether a tap selects or deselects.
	 */
	private boolean gaoxueya = false;
	private boolean tangniaobing = false;
	private boolean xinzangbing = false;
	private boolean naogeng = false;
	private boolean naochuxue = false;
	private boolean aizheng = false;
	private boolean guominxing = false;
	private boolean xiaochuan = false;
	private boolean dianxianbing = false;
	private boolean baidianfeng = false;
	private boolean jinshi = false;

	/**
	 * Comma-joined values rebuilt on each save tap, one per section, and passed to httpCommit in
	 * this order.
	 */
	private String newObstericalHistory;
	private String newSurgery;
	private String newFamilyHistory;
	private String newDrugAallergy;
	private String newContactAallergy;

	private String id;
	private String newTaboo;
	/**
	 * Per-section selection maps taken from textSelectedAll; their values are the label strings
	 * that get joined and posted, and their keys are never sent.
	 */
	private Map<String, String> obstericalHistoryAct;
	private Map<String, Map<String, String>> textSelectedAll;
	private Map<String, String> surgeryAct;
	/**
	 * surgery and familyHistory only hold one value-plus-comma item at a time inside the save
	 * loops.
	 */
	private String surgery;
	private String familyHistory;
	private Map<String, String> familyHistoryAct;
	private Map<String, String> drugAallergyAct;
	private Map<String, String> contactAallergyAct;
	private Map<String, String> tabooAct;
	/**
	 * Free-text input per section, keyed by names such as SurgeryInput or FamilyHistoryInput;
	 * httpCommit posts four of its entries as they are and takes the family memo from et_memo
	 * instead.
	 */
	private Map<String, String> healThInput;
	@ViewInject(R.id.et_memo)
	EditText et_memo;

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.act_my_myson_familyhistory);
		// ViewUtils.inject fills the @ViewInject fields, so it must run before setHealThText below
		// touches the TextViews and et_memo.
		ViewUtils.inject(this);
		overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
		id = getIntent().getStringExtra("id");
		// textMap should hold a map under each of the six section names read below; a missing
		// section leaves its field null, and the save step checks for null before joining.
		textSelectedAll = (Map) getIntent()
				.getSerializableExtra("textMap");
		healThInput= (Map<String, String>) getIntent()
				.getSerializableExtra("healThInput");

		// Each section map is kept by reference from textSelectedAll; only the family map is
		// edited on this screen, and the other five are only read when saving.
		obstericalHistoryAct = textSelectedAll.get("ObstericalHistoryAct");
		surgeryAct = textSelectedAll.get("SurgeryAct");
		familyHistoryAct = textSelectedAll.get("FamilyHistoryAct");
		drugAallergyAct = textSelectedAll.get("DrugAallergyAct");
		contactAallergyAct = textSelectedAll.get("ContactAallergyAct");
		tabooAct = textSelectedAll.get("TabooAct");	
		// Highlights the labels already in familyHistoryAct and fills the memo before any click
		// can arrive.
		setHealThText(familyHistoryAct,healThInput);
	
	}

	@Override
	public void initData() {
		// Wires the back icon, the save text and all eleven label views to this activity's
		// onClick.
		title.setText("家族病史");
		title_liv.setVisibility(View.VISIBLE);
		title_rtext.setVisibility(View.VISIBLE);
		title_rtext.setText("保存");
		title_liv.setOnClickListener(this);
		title_rtext.setOnClickListener(this);
		tv_gaoxueya.setOnClickListener(this);
		tv_tangniaobing.setOnClickListener(this);
		tv_xinzangbing.setOnClickListener(this);
		tv_naogeng.setOnClickListener(this);
		tv_naochuxue.setOnClickListener(this);
		tv_aizheng.setOnClickListener(this);
		tv_guominxing.setOnClickListener(this);
		tv_xiaochuan.setOnClickListener(this);
		tv_dianxianbing.setOnClickListener(this);
		tv_baidianfeng.setOnClickListener(this);
		tv_jinshi.setOnClickListener(this);
	}

	/*
	 * @注入事件
	 *
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Every label case follows one pattern: a tap on an unselected label sets its flag,
		// switches to the focused background and puts key to label into familyHistoryAct, and a
		// tap on a selected label reverses all three. For example, two taps on tv_gaoxueya leave
		// gaoxueya false and remove the gaoxueya key.
		switch (v.getId()) {
		// 高血压
		case R.id.tv_gaoxueya:
			if (!gaoxueya) {
				gaoxueya = true;
				tv_gaoxueya.setBackgroundResource(R.drawable.bg_healthtext_focused);
				familyHistoryAct.put("gaoxueya", "高血压");
			} else {
				gaoxueya = false;
				tv_gaoxueya.setBackgroundResource(R.drawable.bg_healthtext_unfocused);
				familyHistoryAct.remove("gaoxueya");
			}
			break;
		// 糖尿病
		case R.id.tv_tangniaobing:
			if (!tangniaobing) {
				tangniaobing = true;
				tv_tangniaobing.setBackgroundResource(R.drawable.bg_healthtext_focused);
				familyHistoryAct.put("tangniaobing", "糖尿病");
			} else {
				tangniaobing = false;
				tv_tangniaobing.setBackgroundResource(R.drawable.bg_healthtext_unfocused);
				familyHistoryAct.remove("tangniaobing");
			}
			break;
		// 心脏病
		case R.id.tv_xinzangbing:
			if (!xinzangbing) {
				xinzangbing = true;
				tv_xinzangbing.setBackgroundResource(R.drawable.bg_healthtext_focused);
				familyHistoryAct.put("xinzangbing", "心脏病");
			} else {
				xinzangbing = false;
				tv_xinzangbing.setBackgroundResource(R.drawable.bg_healthtext_unfocused);
				familyHistoryAct.remove("xinzangbing");
			}
			break;
		// 脑梗
		case R.id.tv_naogeng:
			if (!naogeng) {
				naogeng = true;
				tv_naogeng.setBackgroundResource(R.drawable.bg_healthtext_focused);
				familyHistoryAct.put("naogeng", "脑梗");
			} else {
				naogeng = false;
				tv_naogeng.setBackgroundResource(R.drawable.bg_healthtext_unfocused);
				familyHistoryAct.remove("naogeng");
			}
			break;
		// 脑出血
		case R.id.tv_naochuxue:
			if (!naochuxue) {
				naochuxue = true;
				tv_naochuxue.setBackgroundResource(R.drawable.bg_healthtext_focused);
				familyHistoryAct.put("naochuxue", "脑出血");
			} else {
				naochuxue = false;
				tv_naochuxue.setBackgroundResource(R.drawable.bg_healthtext_unfocused);
				familyHistoryAct.remove("naochuxue");
			}
			break;
		// 癌症
		case R.id.tv_aizheng:
			if (!aizheng) {
				aizheng = true;
				tv_aizheng.setBackgroundResource(R.drawable.bg_healthtext_focused);
				familyHistoryAct.put("aizheng", "癌症");
			} else {
				aizheng = false;
				tv_aizheng.setBackgroundResource(R.drawable.bg_healthtext_unfocused);
				familyHistoryAct.remove("aizheng");
			}
			break;
		// 过敏性疾病
		case R.id.tv_guominxing:
			if (!guominxing) {
				guominxing = true;
				tv_guominxing.setBackgroundResource(R.drawable.bg_healthtext_focused);
				familyHistoryAct.put("guominxing", "过敏性疾病");
			} else {
				guominxing = false;
				tv_guominxing.setBackgroundResource(R.drawable.bg_healthtext_unfocused);
				familyHistoryAct.remove("guominxing");
			}
			break;
		// 哮喘
		case R.id.tv_xiaochuan:
			if (!xiaochuan) {
				xiaochuan = true;
				tv_xiaochuan.setBackgroundResource(R.drawable.bg_healthtext_focused);
				familyHistoryAct.put("xiaochuan", "哮喘");
			} else {
				xiaochuan = false;
				tv_xiaochuan.setBackgroundResource(R.drawable.bg_healthtext_unfocused);
				familyHistoryAct.remove("xiaochuan");
			}
			break;
		// 癫痫病
		case R.id.tv_dianxianbing:
			if (!dianxianbing) {
				dianxianbing = true;
				tv_dianxianbing.setBackgroundResource(R.drawable.bg_healthtext_focused);
				familyHistoryAct.put("dianxianbing", "癫痫病");
			} else {
				dianxianbing = false;
				tv_dianxianbing.setBackgroundResource(R.drawable.bg_healthtext_unfocused);
				familyHistoryAct.remove("dianxianbing");
			}
			break;
		// 白癜风
		case R.id.tv_baidianfeng:
			if (!baidianfeng) {
				baidianfeng = true;
				tv_baidianfeng.setBackgroundResource(R.drawable.bg_healthtext_focused);
				familyHistoryAct.put("baidianfeng", "白癜风");
			} else {
				baidianfeng = false;
				tv_baidianfeng.setBackgroundResource(R.drawable.bg_healthtext_unfocused);
				familyHistoryAct.remove("baidianfeng");
			}
			break;
		// 近视
		case R.id.tv_jinshi:
			if (!jinshi) {
				jinshi = true;
				tv_jinshi.setBackgroundResource(R.drawable.bg_healthtext_focused);
				familyHistoryAct.put("jinshi", "近视");
			} else {
				jinshi = false;
				tv_jinshi.setBackgroundResource(R.drawable.bg_healthtext_unfocused);
				familyHistoryAct.remove("jinshi");
			}
			break;

		case R.id.title_liv:
			// Closes without posting; toggles already made stay in familyHistoryAct.
			finish();
			break;
			case R.id.title_rtext:
				// Resets every joined string so a second save tap starts from empty instead of
				// appending to the previous result.
				newObstericalHistory = "";
				familyHistory="";
				newSurgery = "";
				newFamilyHistory = "";
				newDrugAallergy = "";
				newContactAallergy = "";
				newTaboo = "";
				// Joining and posting happen only when TextUtil.isNull(id) is false; otherwise the
				// strings stay empty and only the log line below runs.
				if (!TextUtil.isNull(id)) {
					// join each selection map into a comma-separated string
					if (obstericalHistoryAct != null&&obstericalHistoryAct.size()>0) {
						// Values are appended in the map's iteration order, each followed by a
						// comma, and the last comma is cut at lastIndexOf. For example, values 高血压
						// and 近视 give "高血压,近视," and then "高血压,近视"; a null or empty map leaves the
						// empty string.
						for (String key : obstericalHistoryAct.keySet()) {
							String value = obstericalHistoryAct.get(key);
							String text = value + ",";
							newObstericalHistory += text;

						}
						if (newObstericalHistory.length() > 0) {
							newObstericalHistory = newObstericalHistory.substring(0, newObstericalHistory.lastIndexOf(","));
						}
					}
					// Same join as above for each remaining section; the sections are independent,
					// so an empty map leaves only its own string empty.
					if (surgeryAct!=null&&surgeryAct.size()>0) {
						for (String key : surgeryAct.keySet()) {
							String value = surgeryAct.get(key);
							surgery = value + ",";
							newSurgery += surgery;

						}
						if (newSurgery.length() > 0) {
							newSurgery = newSurgery.substring(0, newSurgery.lastIndexOf(","));
						}
					}
					if (familyHistoryAct!=null&&familyHistoryAct.size()>0) {
						for (String key : familyHistoryAct.keySet()) {
							String value = familyHistoryAct.get(key);
							familyHistory = value + ",";
							newFamilyHistory += familyHistory;

						}
						if (newFamilyHistory.length() > 0) {
							newFamilyHistory = newFamilyHistory.substring(0, newFamilyHistory.lastIndexOf(","));
						}
					}
					if (drugAallergyAct!=null&&drugAallergyAct.size()>0) {
						for (String key : drugAallergyAct.keySet()) {
							String value = drugAallergyAct.get(key);
							String item = value + ",";
							newDrugAallergy += item;

						}
						if (newDrugAallergy.length() > 0) {
							newDrugAallergy = newDrugAallergy.substring(0, newDrugAallergy.lastIndexOf(","));
						}
					}
					if (contactAallergyAct!=null&&contactAallergyAct.size()>0) {
						for (String key : contactAallergyAct.keySet()) {
							String value = contactAallergyAct.get(key);
							String item = value + ",";
							newContactAallergy += item;

						}
						if (newContactAallergy.length() > 0) {
							newContactAallergy = newContactAallergy.substring(0, newContactAallergy.lastIndexOf(","));
						}
					}
					if (tabooAct!=null&&tabooAct.size()>0) {
						for (String key : tabooAct.keySet()) {
							String value = tabooAct.get(key);
							String item = value + ",";
							newTaboo += item;

						}
						if (newTaboo.length() > 0) {
							newTaboo = newTaboo.substring(0, newTaboo.lastIndexOf(","));
						}
					}
				
					// Arguments follow httpCommit's parameter order; swapping two would post one
					// section's values under another section's key.
					httpCommit(id, newObstericalHistory, newSurgery, newFamilyHistory, newDrugAallergy, newContactAallergy, newTaboo);
					
				}
				
				// Runs whether or not a request was queued, and joins the sections with no
				// separator between them.
				Lg.d("选择的文字++",newObstericalHistory+newSurgery+newFamilyHistory+newDrugAallergy+newContactAallergy+newTaboo);
				break;

		}
	}

	/**
	 * 
	 * @Title: httpCommit
	 * @Description: 修改健康信息
	 * @param id
	 *            用户id
	 * @param newObstericalHistory
	 *            产妇史
	 * @param newSurgery
	 *            手术
	 * @param newFamilyHistory
	 *            家庭病史
	 * @param newDrugAallergy
	 *            药物过敏
	 * @param newContactAallergy
	 *            接触过敏
	 * @param newTaboo
	 *            禁忌
	 * @return: void
	 */
	private void httpCommit(String id, String newObstericalHistory, String newSurgery,
			String newFamilyHistory, String newDrugAallergy, String newContactAallergy,
			String newTaboo) {
		// The body carries all six sections every time: the joined selections passed in, four
		// free-text inputs copied from healThInput, the live memo text, and the member id.
		String url = "https://203.0.113.10/DOnline/mobile/patient/health/records/edit";
		JSONObject d_params = new JSONObject();
		// Any exception while building the params or the request is only printed; in that case no
		// request is queued and the screen stays open.
		try {

			d_params.put("contactAallergyInput", healThInput.get("ContactAallergyInput"));

			d_params.put("contactAallergy", newContactAallergy);
			d_params.put("obstericalHistory", newObstericalHistory);
			d_params.put("surgery", newSurgery);
			d_params.put("surgeryInput", healThInput.get("SurgeryInput"));
			d_params.put("drugAallergy", newDrugAallergy);
			d_params.put("drugAallergyInput", healThInput.get("DrugAallergyInput"));
			d_params.put("taboo", newTaboo);
			d_params.put("tabooInput", healThInput.get("TabooInput"));
			d_params.put("familyHistory", newFamilyHistory);
			// The memo is read untrimmed from the view at send time, while the success branch
			// stores a trimmed copy.
			d_params.put("familyHistoryInput", et_memo.getText().toString());

			d_params.put("id", id);
			// Submit.postSubmit combines the current user with these params into the body string
			// that JsonObjectPostRequest posts to url.
			String content = Submit.postSubmit(user, d_params);
			JsonObjectPostRequest request = new JsonObjectPostRequest(url, content,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject jsonObject) {
							// The response is parsed into JEntity through mGsonUtils, and the
							// branch is chosen by the info code string; a code that matches none
							// of the three cases does nothing.
							JEntity jEntity=mGsonUtils.jsonToObject(jsonObject.toString(), JEntity.class);
							String infoCode = jEntity.getJInfo().getInfoCode();
							switch (infoCode){
								case "888":
									// Writes the trimmed memo back into healThInput before
									// finishing, so that map holds the text just saved.
									healThInput.put("FamilyHistoryInput",et_memo.getText().toString().trim());
									ToastUtils.showToast(mAct, "提交成功");
									finish();

									break;
								case "205":

									ToastUtils.showToast(mAct, "没有这个成员");

									break;

								case "108":
									ToastUtils.showToast(mAct, "账号或密码错误，请重新登录");
									// Clears the stored preferences, marks the app logged out and
									// opens LoginAct; this activity is not finished here.
									preferences.clear();
									app.IsLogin = false;
									Intent intent = new Intent(mAct,LoginAct.class);
									startActivity(intent);

									break;
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							// Connection or server errors only show a toast; nothing is reset, and
							// the user can tap save again.
							ToastUtils.showToast(mAct, "服务器连接异常");
						}
					});
			RequestManager.getRequestQueue().add(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts the member id to the view endpoint and, on info code 888 with a non-empty data list,
	 * applies the first JDataEntity to the label views and the memo.
	 */
	private void httpGetTextInfo(String id) {
		String url = "https://203.0.113.10/DOnline/mobile/patient/health/records/view";
		JSONObject d_params = new JSONObject();
		try {
			d_params.put("id", id);
			String content = Submit.postSubmit(user, d_params);
			JsonObjectPostRequest request = new JsonObjectPostRequest(url, content, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject jsonObject) {

					List<JDataEntity> jData;

					JEntity jEntity = mGsonUtils.jsonToObject(jsonObject.toString(), JEntity.class);
					if (jEntity.getJInfo().getInfoCode().equals("888")) {

						ToastUtils.showToast(mAct, "获取信息成功");
						jData = jEntity.getJData();
						if (jData != null && jData.size() > 0) {
							Lg.d(className + "ObstericalHistoryAct_httpCommit", "jdata" + jData.toString());
							JDataEntity jDataEntity = jData.get(0);
							jDataEntity.getFamilyHistory();
							if (selected.equals("高血压")) {
								gaoxueya=true;
								familyHistoryAct.put("gaoxueya", "高血压");
								tv_gaoxueya.setBackgroundResource(R.drawable.bg_healthtext_focused);
								} else {
								gaoxueya=false;
								tv_gaoxueya.setBackgroundResource(R.drawable.bg_healthtext_unfocused);
								}
							if (selected.equals("糖尿病")) {
								tangniaobing=true;
								familyHistoryAct.put("tangniaobing", "糖尿病");
								tv_tangniaobing.setBackgroundResource(R.drawable.bg_healthtext_focused);
								} else {
							        tangniaobing=false;
							        tv_tangniaobing.setBackgroundResource(R.drawable.bg_healthtext_unfocused);
								}
							if (selected.equals("心脏病")) {
								xinzangbing=true;
								familyHistoryAct.put("xinzangbing", "心脏病");
								tv_xinzangbing.setBackgroundResource(R.drawable.bg_healthtext_focused);
								} else {
								xinzangbing=false;
								tv_xinzangbing.setBackgroundResource(R.drawable.bg_healthtext_unfocused);
								}
							if (selected.equals("脑梗")) {
								naogeng=true;
								familyHistoryAct.put("naogeng", "脑梗");
								tv_naogeng.setBackgroundResource(R.drawable.bg_healthtext_focused);
								} else {
								naogeng=false;
								tv_naogeng.setBackgroundResource(R.drawable.bg_healthtext_unfocused);
								}
							if (selected.equals("脑出血")) {
								naochuxue=true;
								familyHistoryAct.put("naochuxue", "脑出血");
								tv_naochuxue.setBackgroundResource(R.drawable.bg_healthtext_focused);
								} else {
								naochuxue=false;
								tv_naochuxue.setBackgroundResource(R.drawable.bg_healthtext_unfocused);
								}
							if (selected.equals("癌症")) {
								aizheng=true;
								familyHistoryAct.put("aizheng", "癌症");
								tv_aizheng.setBackgroundResource(R.drawable.bg_healthtext_focused);
								} else {
								aizheng=false;
								tv_aizheng.setBackgroundResource(R.drawable.bg_healthtext_unfocused);
								}
							if (selected.equals("过敏性疾病")) {
								guominxing=true;
								familyHistoryAct.put("guominxing", "过敏性疾病");
								tv_guominxing.setBackgroundResource(R.drawable.bg_healthtext_focused);
								} else {
								guominxing=false;
								tv_guominxing.setBackgroundResource(R.drawable.bg_healthtext_unfocused);
								}
							if (selected.equals("哮喘")) {
								xiaochuan=true;
								familyHistoryAct.put("xiaochuan", "哮喘");
								tv_xiaochuan.setBackgroundResource(R.drawable.bg_healthtext_focused);
								} else {
								xiaochuan=false;
								tv_xiaochuan.setBackgroundResource(R.drawable.bg_healthtext_unfocused);
								}
							if (selected.equals("癫痫病")) {
								dianxianbing=true;
								familyHistoryAct.put("dianxianbing", "癫痫病");
								tv_dianxianbing.setBackgroundResource(R.drawable.bg_healthtext_focused);
								} else {
									dianxianbing=false;
									tv_dianxianbing.setBackgroundResource(R.drawable.bg_healthtext_unfocused);
								}
							if (selected.equals("白癜风")) {
								baidianfeng=true;
								familyHistoryAct.put("baidianfeng", "白癜风");
								tv_baidianfeng.setBackgroundResource(R.drawable.bg_healthtext_focused);
								} else {
								baidianfeng=false;
								tv_baidianfeng.setBackgroundResource(R.drawable.bg_healthtext_unfocused);
								}
							if (selected.equals("近视")) {
								jinshi=true;
								familyHistoryAct.put("jinshi", "近视");
								tv_jinshi.setBackgroundResource(R.drawable.bg_healthtext_focused);
								} else {
								jinshi=false;
								tv_jinshi.setBackgroundResource(R.drawable.bg_healthtext_unfocused);
								}

							// The memo gets the stored free text when TextUtil.isNull reports it
							// present; otherwise the field keeps its text and gets a placeholder
							// hint.
							if (!TextUtil.isNull(jDataEntity.getFamilyHistoryInput())) {
								et_memo.setText(jDataEntity.getFamilyHistoryInput());
							} else {
								et_memo.setHint("无");
							}

						}
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError volleyError) {
				}
			});
			RequestManager.getRequestQueue().add(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps each stored label back to its flag and focused background by comparing the value text
	 * with the eleven labels. It only ever sets flags to true and relies on them starting false. A
	 * value that matches no label stays in the map and gets no highlight, but it is still posted
	 * on save.
	 */
	public void setHealThText(Map<String, String> familyHistoryAct,Map<String, String> healThInput) {
		// mark the already selected items as focused
		for (String key : familyHistoryAct.keySet()) {
			String value = familyHistoryAct.get(key);
			Lg.d("setHealThText ", value + "");
			if (value.equals("高血压")) {
				gaoxueya=true;
				tv_gaoxueya.setBackgroundResource(R.drawable.bg_healthtext_focused);
				} 

			if (value.equals("糖尿病")) {
				tangniaobing=true;
				tv_tangniaobing.setBackgroundResource(R.drawable.bg_healthtext_focused);
				} 
			if (value.equals("心脏病")) {
				xinzangbing=true;
				tv_xinzangbing.setBackgroundResource(R.drawable.bg_healthtext_focused);
				} 
			if (value.equals("脑梗")) {
				naogeng=true;
				tv_naogeng.setBackgroundResource(R.drawable.bg_healthtext_focused);
				} 
			if (value.equals("脑出血")) {
				naochuxue=true;
				tv_naochuxue.setBackgroundResource(R.drawable.bg_healthtext_focused);
				} 
			if (value.equals("癌症")) {
				aizheng=true;
				tv_aizheng.setBackgroundResource(R.drawable.bg_healthtext_focused);
				} 
			if (value.equals("过敏性疾病")) {
				guominxing=true;
				tv_guominxing.setBackgroundResource(R.drawable.bg_healthtext_focused);
				} 
			if (value.equals("哮喘")) {
				xiaochuan=true;
				tv_xiaochuan.setBackgroundResource(R.drawable.bg_healthtext_focused);
				} 

			if (value.equals("癫痫病")) {
				dianxianbing=true;
				tv_dianxianbing.setBackgroundResource(R.drawable.bg_healthtext_focused);
				} 
			if (value.equals("白癜风")) {
				baidianfeng=true;
				tv_baidianfeng.setBackgroundResource(R.drawable.bg_healthtext_focused);
				} 
			if (value.equals("近视")) {
				jinshi=true;
				tv_jinshi.setBackgroundResource(R.drawable.bg_healthtext_focused);
				}
		}

		// Fills the memo from the FamilyHistoryInput entry of healThInput and replaces any text
		// already in the field.
		et_memo.setText(healThInput.get("FamilyHistoryInput"));

	}
	

}
