/*
 * Shows a doctor list fetched from a server, filtered by typed name, hospital and department, and
 * opens a doctor's details on tap. initData fires the first request, and each button click first
 * captures the search text, then either requests again or starts a picker screen. Picker choices
 * return through onActivityResult, which updates the shared hospitalId, deparId and labels before
 * requesting again. Every request goes through httpDoctorDetails, whose response replaces jData
 * and pushes it into the adapter, which is created on the first response.
 */
package com.zenlevio.patient.act.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zenlevio.patient.R;
import com.zenlevio.patient.act.main.mainson.DeparListAct;
import com.zenlevio.patient.act.main.mainson.HospitalListAct;
import com.zenlevio.patient.act.main.mainson.TelephoneDoctorDetailsAct;
import com.zenlevio.patient.adapter.TelephoneCounSelingAdapter;
import com.zenlevio.patient.common.BaseAct;
import com.zenlevio.patient.entity.JDataEntity;
import com.zenlevio.patient.entity.JEntity;
import com.zenlevio.patient.ui.listView.XListView;
import com.zenlevio.patient.utils.Lg;
import com.zenlevio.patient.utils.Submit;
import com.zenlevio.patient.utils.TextUtil;
import com.zenlevio.patient.utils.http.JsonObjectPostRequest;
import com.zenlevio.patient.utils.http.RequestManager;
import com.zenlevio.patient.utils.sys.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 主页电话咨询页面
 */
public class TelephoneCounSelingAct extends BaseAct implements View.OnClickListener, XListView.IXListViewListener {
	@ViewInject(R.id.title)
	TextView title;

	@ViewInject(R.id.title_liv)
	ImageView title_liv;

	@ViewInject(R.id.title_rtext)
	TextView title_rtext;

	@ViewInject(R.id.et_search)
	EditText et_search;

	@ViewInject(R.id.iv_search)
	ImageView iv_search;

	@ViewInject(R.id.rl_hospital)
	RelativeLayout rl_hospital;

	@ViewInject(R.id.tv_hospital)
	TextView tv_hospital;

	@ViewInject(R.id.rl_departments)
	RelativeLayout rl_departments;

	@ViewInject(R.id.tv_departments)
	TextView tv_departments;

	@ViewInject(R.id.lv_docterlist)
	XListView lv_docterlist;

	@ViewInject(R.id.tv_more)
	TextView tv_more;

	/**
	 * Request code for both picker screens; onActivityResult tells their replies apart by the two
	 * result codes below.
	 */
	public static final int TELEPHONEREQUEST=0x0B;
	public static final int TELEPHONEHOSPITALRESULT=0x03;
	public static final int TELEPHONEDEPARRESULT=0x1E;


	private TelephoneCounSelingAdapter telephoneCounSelingAdapter;      //适配器
	private String searchInfo;    //搜索信息
	private String hospitalId;    //医院id
	private String deparId;
	/**
	 * Page index sent with requests; only the tv_more button increases it and nothing here resets
	 * it.
	 */
	private int indexPages=1;    //页数
	private String hospitalName;
	private String deparName;

	/**
	 * Doctor list from the latest response; once the adapter exists this is non-null, because the
	 * response handler replaces null with an empty list before the adapter is created.
	 */
	private List<JDataEntity> jData;

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.act_mian_telephonecounseling);
		ViewUtils.inject(this);
		overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
	}

	@Override
	public void initData() {
		title.setText("会诊专家预约");
		title_liv.setVisibility(View.VISIBLE);
		title_liv.setOnClickListener(this);
		title_rtext.setVisibility(View.GONE);
		iv_search.setOnClickListener(this);
		rl_hospital.setOnClickListener(this);
		rl_departments.setOnClickListener(this);
		tv_more.setOnClickListener(this);
		lv_docterlist.setOnItemClickListener(new DoctorListItemListener());
		lv_docterlist.setXListViewListener(this);
		lv_docterlist.setXlistViewOn(lv_docterlist);
		// Fields are still null here, so the first request carries no name, hospital or department
		// filter, only page 1.
		httpDoctorDetails(searchInfo, hospitalId, deparId,indexPages+"","2");

	}
   @Override
   public void onRefresh() {
	   // The request starts three seconds after the pull, reusing the current filters and page
	   // index.
	   lv_docterlist.postDelayed(new Runnable() {
		   @Override
		   public void run() {
			   httpDoctorDetails(searchInfo, hospitalId, deparId,indexPages+"","2");
		   }
	   }, 3000);
   }

	 @Override
	 public void onLoadMore() {
	 }

	@Override
	public void onClick(View v) {
		// Runs before the switch, so every click, including picker and back buttons, refreshes
		// searchInfo from the text box.
		initInfo();
		switch (v.getId()){
			case R.id.tv_more:
				indexPages++;
				httpDoctorDetails(searchInfo, hospitalId, deparId, indexPages + "", "2");
				break;
			case R.id.iv_search:
				// Passes a null page so the search request has no page index.
				httpDoctorDetails(searchInfo, hospitalId, deparId,null,"2");
				break;
			case R.id.rl_hospital:
				Intent intentHospitalList=new Intent(this,HospitalListAct.class);
				intentHospitalList.putExtra("Act","TelephoneCounSelingAct");
				startActivityForResult(intentHospitalList,TELEPHONEREQUEST);
				break;
			case R.id.rl_departments:
				// Departments belong to a hospital, so the department picker needs hospitalId and
				// is given the hospital name too.
				if(!(TextUtil.isNull(hospitalId))) {
					Intent intentDepaList = new Intent(this, DeparListAct.class);
					intentDepaList.putExtra("Act", "TelephoneCounSelingAct");
					intentDepaList.putExtra("hospitalId", hospitalId);
					intentDepaList.putExtra("hospitalName", hospitalName);
					startActivityForResult(intentDepaList, TELEPHONEREQUEST);
				}else {
					ToastUtils.showToast(TelephoneCounSelingAct.this, "请先选择医院");
				}
				break;
			case R.id.title_liv:
				finish();
				break;

		}

	}

	protected void onActivityResult( int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both pickers share one request code; the result code decides which selection arrived,
		// and any other code is ignored.
		if(requestCode==TELEPHONEREQUEST){
			switch (resultCode){
				case TELEPHONEHOSPITALRESULT:
					hospitalName = data.getStringExtra("hospitalName");
					hospitalId = data.getStringExtra("hospitalId");
					if (!TextUtil.isNull(hospitalId) && !TextUtil.isNull(hospitalName)) {
						Lg.d(className + "TelephoneCounSelingAct_initData","医院名称为："+ hospitalName);
						tv_hospital.setText(hospitalName);
						// A new hospital invalidates the old department, so its id and label are
						// cleared before requesting again.
						deparId = null;//科室属于之前的医院
						tv_departments.setText("");
						// The list is cleared and refetched only once a first response has built
						// the adapter; before that, jData may still be null.
						if(telephoneCounSelingAdapter!= null) {
							jData.clear();
							telephoneCounSelingAdapter.setData(jData);
							httpDoctorDetails(searchInfo, hospitalId, deparId, indexPages + "", "2");
						}
					}
					break;

				case TELEPHONEDEPARRESULT:
					deparId = data.getStringExtra("deparId");
					deparName = data.getStringExtra("deparName");
					if (!TextUtil.isNull(deparId) && !TextUtil.isNull(deparName)) {
						Lg.d(className + "TelephoneCounSelingAct_initData", "科室名称为：" + deparName);
						tv_departments.setText(deparName);
						// Requests only when a hospital is also set, as the department picker is
						// only reachable with one.
						if (!TextUtil.isNull(hospitalId) && !TextUtil.isNull(deparId)) {
							httpDoctorDetails(searchInfo, hospitalId, deparId, indexPages + "", "2");
						}
					}
					break;
			}
		}
	}

	private void initInfo() {
	     // Trimmed text, so a box holding only spaces becomes an empty search.
	     searchInfo=et_search.getText().toString().trim();

	 }

	/**
	 * Sends the filters as a JSON body signed through Submit with the current user; a null
	 * argument leaves that key out of the object, as org.json's put removes a key on null.
	 */
	private void httpDoctorDetails(String doctorName,String hospitalId,String deparId,String indexPage,String doctorType){
		String url="https://203.0.113.10/DOnline/mobile/patient/consulting/doctor/list";

		JSONObject d_params=new JSONObject();
		try {
			d_params.put("doctorName", doctorName);
			d_params.put("hospitalId", hospitalId);
			d_params.put("deparId", deparId);
			d_params.put("indexPage", indexPage);
			d_params.put("doctorType", doctorType);
			String content= Submit.postSubmit(user, d_params);

			JsonObjectPostRequest request = new JsonObjectPostRequest(url, content, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject jsonObject) {
					JEntity jEntity = mGsonUtils.jsonToObject(jsonObject.toString(), JEntity.class);
					String infoCode=jEntity.getJInfo().getInfoCode();
					Lg.d(className + "TelephoneCounSelingAct_httpDoctorDetails", "infoCode" + infoCode);
					// Only the success code updates jData; other codes show a message, and the
					// list below is refreshed with whatever jData held before.
					switch (infoCode) {
						case "888":
							jData = jEntity.getJData();
							Lg.d(className + "TelephoneCounSelingAct_httpDoctorDetails", "jdata" + jData);
									// The empty-result message appears only when a search name was
									// typed, so a plain filter with no doctors shows an empty list
									// silently.
									if((jData==null||jData.size()<=0)&&!(TextUtil.isNull(searchInfo))){
										if(!(TextUtil.isNull(hospitalId))) {
											ToastUtils.showToast(mAct, "没有这个医生");
											if(!(TextUtil.isNull(deparId))){
												ToastUtils.showToast(mAct,"没有这个医生");
											}else {
												ToastUtils.showToast(mAct, "没有这个医生");
											}
										}else{
											ToastUtils.showToast(mAct, "没有这个医生");
										}
									}
							break;
						case "205":
							ToastUtils.showToast(mAct,"没有选择医院");
							break;
						case "206":
							ToastUtils.showToast(mAct,"没有选择科室");
							break;
						case "100":
							ToastUtils.showToast(mAct,"账号密码为空");
							break;
						case "107":
							ToastUtils.showToast(mAct,"账号不存在");
							break;
					}
					// Guarantees the adapter never receives null, which lets item clicks and later
					// clears work on jData.
					if (jData == null) jData = new ArrayList<>();//没有医生列表时为空列表
					if( telephoneCounSelingAdapter!= null) {
						telephoneCounSelingAdapter.setData(jData);
					}else {
						telephoneCounSelingAdapter = new TelephoneCounSelingAdapter(TelephoneCounSelingAct.this, jData);
						lv_docterlist.setAdapter(telephoneCounSelingAdapter);
					}

					// Ends the list's loading state on success, as the error path also does, so
					// the pull indicator always stops.
					lv_docterlist.onLoad(lv_docterlist);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					lv_docterlist.onLoad(lv_docterlist);
					ToastUtils.showToast(mAct, "服务器连接异常");
				}
			});
			// 20000 ms timeout with one retry and multiplier 1.0, so a dead server fails after
			// about two 20-second attempts.
			request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
			RequestManager.getRequestQueue().add(request);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

    private class DoctorListItemListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Row positions are one ahead of jData indexes, so the first row at position 1 maps to
			// jData.get(0).
			JDataEntity jDataEntity=jData.get(position - 1);
			Intent intentDetails=new Intent(TelephoneCounSelingAct.this,TelephoneDoctorDetailsAct.class);
			intentDetails.putExtra("telephonecounselingJdata",jDataEntity);
			intentDetails.putExtra("Act","TelephoneCounSelingAct");
			startActivity(intentDetails);
			// The details screen is opened whether or not the user is logged in; a logged-out user
			// only gets a notice.
			if(!(app.IsLogin)){
				ToastUtils.showToast(mAct,"当前未登录");
			}
		}
	}


}
