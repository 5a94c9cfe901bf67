/*
 * Activity screen for editing the drug-allergy section of a member's health record. It keeps a row
 * of toggleable option tiles and a free-text memo in step with one section map taken from a
 * multi-section selection map passed in the Intent. initView reads the Intent extras, splits the
 * selection map into six section maps and marks the tiles already chosen. onClick toggles tiles by
 * updating a flag, a background and the drug-allergy map together. The save action joins every
 * section's selected labels with commas and posts them, with the free-text inputs, to the records
 * endpoint through Volley.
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
import com.zenlevio.patient.entity.JEntity;
import com.zenlevio.patient.utils.Lg;
import com.zenlevio.patient.utils.Submit;
import com.zenlevio.patient.utils.TextUtil;
import com.zenlevio.patient.utils.http.JsonObjectPostRequest;
import com.zenlevio.patient.utils.http.RequestManager;
import com.zenlevio.patient.utils.sys.ToastUtils;

import java.util.Map;

import org.json.JSONObject;

/**
 * @Descrip  药物过敏
 */
public class DrugAallergyAct extends BaseAct implements View.OnClickListener
{
	/**
	 * Title-bar views: the left image closes the screen and the right text acts as the save
	 * button.
	 */
	@ViewInject(R.id.title_liv)
	ImageView title_liv;
	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.title_rtext)
	TextView title_rtext;


	/**
	 * Free-text memo for this section; it is filled from healThInput at start and sent as
	 * drugAallergyInput on save.
	 */
	@ViewInject(R.id.et_memo)
	EditText et_memo;


	/**
	 * Option tiles, one per drug label; each is paired with a boolean flag below and a fixed key
	 * in drugAallergyAct.
	 */
	@ViewInject(R.id.tv_qingmeisu)
	TextView tv_qingmeisu;
	@ViewInject(R.id.tv_toubaolei)
	TextView tv_toubaolei;
	@ViewInject(R.id.tv_pulukayin)
	TextView tv_pulukayin;
	@ViewInject(R.id.tv_dikayin)
	TextView tv_dikayin;
	@ViewInject(R.id.tv_huanganlei)
	TextView tv_huanganlei;

	@ViewInject(R.id.tv_weishengsub1)
	TextView tv_weishengsub1;
	@ViewInject(R.id.tv_fanyingpuan)
	TextView tv_fanyingpuan;
	@ViewInject(R.id.tv_asipilin)
	TextView tv_asipilin;
	@ViewInject(R.id.tv_poshangfeng)
	TextView tv_poshangfeng;

	/**
	 * Per-tile selection flags. Each must agree with the tile's background and with whether its
	 * key is present in drugAallergyAct, since onClick decides between adding and removing by
	 * reading the flag.
	 */
	private boolean qingmeisu=false;
	private boolean toubaolei=false;
	private boolean poshangfeng=false;
	private boolean pukayin=false;
	private boolean dikayin=false;
	private boolean huanganlei=false;
	private boolean weishengsub1=false;
	private boolean fanyingpuan=false;
	private boolean asipilin=false;

	/**
	 * Selection maps for all record sections, keyed by section name ("DrugAallergyAct",
	 * "SurgeryAct" and so on); each inner map goes from an option key to its display label.
	 */
	private Map<String,Map<String,String>>  textSelectedAll;
	/**
	 * Free-text inputs for each section, keyed like "SurgeryInput" or "DrugAallergyInput"; the
	 * values for the other sections are sent unchanged on save.
	 */
	private Map<String,String>  healThInput;


	/**
	 * Section maps taken from textSelectedAll. Map.get returns the stored reference, so toggling
	 * tiles changes the drugAallergyAct entry inside textSelectedAll itself.
	 */
	private Map<String,String> obstericalHistoryAct;
	private Map<String,String> surgeryAct;
	private Map<String,String> familyHistoryAct;
	private Map<String,String> drugAallergyAct;
	private Map<String,String> contactAallergyAct;
	private Map<String,String> tabooAct;

	private String text;
	private String newText;
	private String surgery;
	private String  id;

	/**
	 * Comma-joined label strings built on each save, one per section, and passed to httpCommit.
	 */
	private String newObstericalHistory;
	private String newSurgery;
	private String newFamilyHistory;
	private String newDrugAallergy;
	private String newContactAallergy;
	private String newTaboo;
	private String s;

	private String familyHistory;



	@Override
	public void initView(Bundle savedInstanceState)
	{
		// Layout and view injection must come first: setHealThText below and initData both touch
		// the injected views, which stay null until ViewUtils.inject runs.
		setContentView(R.layout.act_my_myson_drugaallergy);
		ViewUtils.inject(this);
		overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
		// Record id; when it is null or empty, as judged by TextUtil.isNull, saving sends nothing.
		id= getIntent().getStringExtra("id");
		// Unchecked casts of the serialized extras; the code expects "textMap" to be present,
		// because the section lookups below dereference it directly.
		textSelectedAll = (Map<String, Map<String,String>>) getIntent().getSerializableExtra("textMap");

		healThInput= (Map<String,String>)getIntent().getSerializableExtra("healThInput");


		obstericalHistoryAct = textSelectedAll.get("ObstericalHistoryAct");
		surgeryAct = textSelectedAll.get("SurgeryAct");
		familyHistoryAct = textSelectedAll.get("FamilyHistoryAct");
		drugAallergyAct = textSelectedAll.get("DrugAallergyAct");
		contactAallergyAct = textSelectedAll.get("ContactAallergyAct");
		tabooAct = textSelectedAll.get("TabooAct");


		// Marks the tiles that match labels already in this section and fills the memo.
		setHealThText( drugAallergyAct,healThInput );

	}

	/**
	 * Sets the title-bar text and registers this activity as the click handler for the title
	 * buttons and all nine tiles.
	 */
	@Override
	public void initData() {
		title.setText("药物过敏");
		title_liv.setVisibility(View.VISIBLE);
		title_rtext.setVisibility(View.VISIBLE);
		title_rtext.setText("保存");

		title_liv.setOnClickListener(this);
		title_rtext.setOnClickListener(this);


		tv_qingmeisu.setOnClickListener(this);
		tv_toubaolei.setOnClickListener(this);
		tv_poshangfeng.setOnClickListener(this);
		tv_pulukayin.setOnClickListener(this);
		tv_dikayin.setOnClickListener(this);
		tv_huanganlei.setOnClickListener(this);
		tv_weishengsub1.setOnClickListener(this);
		tv_fanyingpuan.setOnClickListener(this);
		tv_asipilin.setOnClickListener(this);


	}

	/**
	 * Each tile case flips its flag, swaps the background and adds or removes its key, so two taps
	 * restore the map to its earlier contents.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
			case R.id.tv_qingmeisu:
				if (!qingmeisu) {
					qingmeisu=true;
					tv_qingmeisu.setBackgroundResource(R.drawable.bg_healthtext_focused);
					// The fixed key ("qingmeisu" here) is what the matching remove call uses; the
					// value is the label that setHealThText later compares against.
					drugAallergyAct.put("qingmeisu", "青霉素");
				} else {
					qingmeisu=false;
					tv_qingmeisu.setBackgroundResource(R.drawable.bg_healthtext_unfocused);
					drugAallergyAct.remove("qingmeisu");
				}
				break;
			case R.id.tv_toubaolei:
				if (!toubaolei) {
					toubaolei=true;
					tv_toubaolei.setBackgroundResource(R.drawable.bg_healthtext_focused);
					drugAallergyAct.put("toubaolei", "头孢类抗生素");
				} else {
					toubaolei=false;
					tv_toubaolei.setBackgroundResource(R.drawable.bg_healthtext_unfocused);
					drugAallergyAct.remove("toubaolei");
				}
				break;

			case R.id.tv_pulukayin:
				if (!pukayin) {
					pukayin=true;
					tv_pulukayin.setBackgroundResource(R.drawable.bg_healthtext_focused);
					drugAallergyAct.put("pukayin", "普鲁卡因");
				} else {
					pukayin=false;
					tv_pulukayin.setBackgroundResource(R.drawable.bg_healthtext_unfocused);
					drugAallergyAct.remove("pukayin");
				}
				break;

			case R.id.tv_dikayin:
				if (!dikayin) {
					dikayin=true;
					tv_dikayin.setBackgroundResource(R.drawable.bg_healthtext_focused);
					drugAallergyAct.put("dikayin", "地卡因");
				} else {
					dikayin=false;
					tv_dikayin.setBackgroundResource(R.drawable.bg_healthtext_unfocused);
					drugAallergyAct.remove("dikayin");
				}

				break;
			case R.id.tv_huanganlei:
				if (!huanganlei) {
					huanganlei=true;
					tv_huanganlei.setBackgroundResource(R.drawable.bg_healthtext_focused);
					drugAallergyAct.put("huanganlei", "磺胺类药物");
				} else {
					huanganlei=false;
					tv_huanganlei.setBackgroundResource(R.drawable.bg_healthtext_unfocused);
					drugAallergyAct.remove("huanganlei");
				}
				break;
			case R.id.tv_weishengsub1:
				if (!weishengsub1) {
					weishengsub1=true;
					tv_weishengsub1.setBackgroundResource(R.drawable.bg_healthtext_focused);
					drugAallergyAct.put("weishengsub1", "维生素B1");
				} else {
					weishengsub1=false;
					tv_weishengsub1.setBackgroundResource(R.drawable.bg_healthtext_unfocused);
					drugAallergyAct.remove("weishengsub1");
				}
				break;
			case R.id.tv_fanyingpuan:
				if (!fanyingpuan) {
					fanyingpuan=true;
					tv_fanyingpuan.setBackgroundResource(R.drawable.bg_healthtext_focused);
					drugAallergyAct.put("fanyingpuan", "泛影葡胺");
				} else {
					fanyingpuan=false;
					tv_fanyingpuan.setBackgroundResource(R.drawable.bg_healthtext_unfocused);
					drugAallergyAct.remove("fanyingpuan");
				}
				break;

			case R.id.tv_asipilin:
				if (!asipilin) {
					asipilin=true;
					tv_asipilin.setBackgroundResource(R.drawable.bg_healthtext_focused);
					drugAallergyAct.put("asipilin", "阿司匹林");
				} else {
					asipilin=false;
					tv_asipilin.setBackgroundResource(R.drawable.bg_healthtext_unfocused);
					drugAallergyAct.remove("asipilin");
				}
				break;
			case R.id.tv_poshangfeng:
				if (!poshangfeng) {
					poshangfeng=true;
					tv_poshangfeng.setBackgroundResource(R.drawable.bg_healthtext_focused);
					drugAallergyAct.put("poshangfeng", "破伤风抗毒素(TAT)");
				} else {
					poshangfeng=false;
					tv_poshangfeng.setBackgroundResource(R.drawable.bg_healthtext_unfocused);
					drugAallergyAct.remove("poshangfeng");
				}
				break;

			// Back closes the screen without saving; the tile changes already made to
			// drugAallergyAct stay in the shared map.
			case R.id.title_liv:
				finish();
				break;
			case R.id.title_rtext:
				// join each section's selected texts with commas and submit them
				newObstericalHistory="";
				familyHistory = "";
				newSurgery = "";
				newFamilyHistory="";
				newDrugAallergy ="";
				newContactAallergy = "";
				newTaboo ="";
				// All six strings are reset above, so a save with no id logs empty strings and
				// sends no request.
				if(!TextUtil.isNull(id)) {
					if (obstericalHistoryAct != null && obstericalHistoryAct.size() > 0) {
						for (String key : obstericalHistoryAct.keySet()) {
							String s = obstericalHistoryAct.get(key);
							String text = s+",";
							newObstericalHistory = newObstericalHistory+text;
						}
						// Each value gets a trailing comma, and then the last comma is cut off.
						// Example: labels "A" and "B" build "A,B,", and lastIndexOf(",") is 3,
						// giving "A,B". The order follows the map's key iteration order.
						if (newObstericalHistory.length()>0){
							newObstericalHistory = newObstericalHistory.substring(0,newObstericalHistory.lastIndexOf(","));
						}

					}
					if (surgeryAct != null && surgeryAct.size() > 0) {

						for (String key : surgeryAct.keySet()) {
							String s = surgeryAct.get(key);
							surgery = s+",";
							newSurgery = newSurgery+surgery;
						}
						if (newSurgery.length()>0){
							newSurgery = newSurgery.substring(0,newSurgery.lastIndexOf(","));
						}

					}
					if (familyHistoryAct != null && familyHistoryAct.size() > 0) {

						for (String key : familyHistoryAct.keySet()) {
							String s = familyHistoryAct.get(key);
						    familyHistory = s+",";
							newFamilyHistory = newFamilyHistory+familyHistory;
						}
						if (newFamilyHistory.length()>0){
							newFamilyHistory = newFamilyHistory.substring(0,newFamilyHistory.lastIndexOf(","));
						}
					}

					// The current screen's selections are joined in the same way as the other
					// sections.
					if (drugAallergyAct != null && drugAallergyAct.size() > 0) {

							for (String key : drugAallergyAct.keySet()) {
								 String s = drugAallergyAct.get(key);
								  String item = s+",";
								 newDrugAallergy= newDrugAallergy+item;
							}
							if (newDrugAallergy.length()>0){
								newDrugAallergy= newDrugAallergy.substring(0,newDrugAallergy.lastIndexOf(","));
							}
					}
					if (contactAallergyAct != null && contactAallergyAct.size() > 0) {

						for (String key : contactAallergyAct.keySet()) {
							String s = contactAallergyAct.get(key);
							String item = s+",";
							newContactAallergy = newContactAallergy+item;
						}
						if (newContactAallergy.length()>0){
							newContactAallergy = newContactAallergy.substring(0,newContactAallergy.lastIndexOf(","));
						}
					}
					if (tabooAct!= null && tabooAct.size() > 0) {

						for (String key : tabooAct.keySet()) {
							String s = tabooAct.get(key);
							String item = s+",";
							newTaboo = newTaboo+item;
						}
						if (newTaboo.length()>0){
							newTaboo= newTaboo.substring(0,newTaboo.lastIndexOf(","));
						}
					}


					// Sends all six sections, not only this one, so the server gets the full set
					// of selections in each request.
					httpCommit(id,newObstericalHistory,newSurgery,newFamilyHistory,newDrugAallergy,newContactAallergy,newTaboo);
				}

				// Logs the joined strings whether or not a request was sent.
				Lg.d("选择的文字++",newObstericalHistory+newSurgery+newFamilyHistory+newDrugAallergy+newContactAallergy+newTaboo);
				break;
		}
	}


	/**
	 * Builds the JSON body, wraps it with the user through Submit.postSubmit, and queues a Volley
	 * POST whose listeners run when the response arrives.
	 */
	private void httpCommit(String id,String newObstericalHistory,String newSurgery,String newFamilyHistory,String newDrugAallergy,String newContactAallergy,String newTaboo)
	{
		String url = "https://203.0.113.10/DOnline/mobile/patient/health/records/edit";
		JSONObject d_params = new JSONObject();
		try {
			// Free-text inputs for the other sections come from healThInput as received; a missing
			// key gives null for that field.
			d_params.put("contactAallergyInput",healThInput.get("ContactAallergyInput"));
			d_params.put("contactAallergy",newContactAallergy);
			d_params.put("obstericalHistory",newObstericalHistory);
			d_params.put("surgery",newSurgery);
			d_params.put("surgeryInput",healThInput.get("SurgeryInput"));
			d_params.put("drugAallergy",newDrugAallergy );
			// This section's free text is read live from the memo, not from healThInput.
			d_params.put("drugAallergyInput",et_memo.getText().toString().trim());
			d_params.put("taboo",newTaboo);
			d_params.put("tabooInput",healThInput.get("TabooInput"));
			d_params.put("familyHistory",newFamilyHistory);
			d_params.put("familyHistoryInput",healThInput.get("FamilyHistoryInput"));
			d_params.put("id",id);

			// Any exception from building the body or from this call is caught below and printed,
			// and then no request is queued.
			String content = Submit.postSubmit(user, d_params);
			JsonObjectPostRequest request = new JsonObjectPostRequest(url, content,
					new Response.Listener<JSONObject>()
					{
						@Override
						public void onResponse(JSONObject jsonObject)
						{
							// The server's result is read from the infoCode inside the JEntity
							// parsed by Gson.
							JEntity jEntity = mGsonUtils.jsonToObject(jsonObject.toString(), JEntity.class);
							String infoCode = jEntity.getJInfo().getInfoCode();
							// Only three codes are handled; any other code leaves the screen open
							// with no message.
							switch (infoCode)
							{
								case "888":
									// On success the memo is written back into healThInput before
									// finish, so the shared input map matches what was saved.
									healThInput.put("DrugAallergyInput",et_memo.getText().toString().trim());
									ToastUtils.showToast(mAct, "提交成功");
									finish();
									break;
								case "205":
									ToastUtils.showToast(mAct, "没有这个成员");
									break;
								// On a credentials failure, stored preferences are cleared, the
								// app login flag is reset and the login screen is opened; this
								// screen stays in place.
								case "108":
									ToastUtils.showToast(mAct, "账号或密码错误，请重新登录");
									preferences.clear();
									app.IsLogin = false;
									Intent intent = new Intent(mAct, LoginAct.class);
									startActivity(intent);
									break;
							}
						}
					},
					new Response.ErrorListener()
					{
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							// Network or server errors only show a toast; the selections stay as
							// they are, so the user can retry.
							ToastUtils.showToast(mAct, "服务器连接异常");
					}
			});
			// The request is only queued here; the result comes back later through the listeners
			// above.
			RequestManager.getRequestQueue().add(request);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Restores tile state from a section map by matching each value against the fixed labels.
	 * Setting the flag is needed so that the next tap deselects the tile instead of adding it
	 * again. Values that match no label are ignored.
	 */
	public void setHealThText( Map<String,String>  drugAallergyAct,Map<String,String> healThInput)
	{
		// Iterates over the values, not the keys, so preselected entries are recognised by label
		// whatever key they were stored under.
		for (String key:drugAallergyAct.keySet()){
			String s= drugAallergyAct.get(key);
			Lg.d("setHealThText ",s+"");
			if (s.equals("青霉素")){
				qingmeisu=true;
				tv_qingmeisu.setBackgroundResource(R.drawable.bg_healthtext_focused);
			}
			if (s.equals("头孢类抗生素")){
				toubaolei=true;
				tv_toubaolei.setBackgroundResource(R.drawable.bg_healthtext_focused);
			}
			if (s.equals("破伤风抗毒素(TAT)")){
				poshangfeng=true;
				tv_poshangfeng.setBackgroundResource(R.drawable.bg_healthtext_focused);
			}
			if (s.equals("普鲁卡因")){
				pukayin=true;
				tv_pulukayin.setBackgroundResource(R.drawable.bg_healthtext_focused);
			}
			if (s.equals("地卡因")){
				dikayin=true;
				tv_dikayin.setBackgroundResource(R.drawable.bg_healthtext_focused);
			}
			if (s.equals("磺胺类药物")){
				huanganlei=true;
				tv_huanganlei.setBackgroundResource(R.drawable.bg_healthtext_focused);
			}
			if (s.equals("维生素B1")){
				weishengsub1=true;
				tv_weishengsub1.setBackgroundResource(R.drawable.bg_healthtext_focused);
			}
			if (s.equals("泛影葡胺")){
				fanyingpuan=true;
				tv_fanyingpuan.setBackgroundResource(R.drawable.bg_healthtext_focused);
			}
			if (s.equals("阿司匹林")){
				asipilin=true;
				tv_asipilin.setBackgroundResource(R.drawable.bg_healthtext_focused);
			}

		}
		// Fills the memo from the stored free text for this section.
		et_memo.setText(healThInput.get("DrugAallergyInput"));


	}
}
