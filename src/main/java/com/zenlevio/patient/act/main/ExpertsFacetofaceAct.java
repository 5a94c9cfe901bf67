/*
 * Shows a searchable, paged list of doctors that the user can narrow by hospital and then by
 * department, and opens a detail screen for a tapped doctor. Every load goes through
 * httpDoctorDetails, which posts the current search text, hospital id, department id and page to
 * the server. Its response callback replaces the shared jData list and hands it to the adapter.
 * Hospital and department choices come back from picker activities through onActivityResult and
 * trigger a reload. The item listener reads jData, so it sees whatever the last response stored.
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
import com.zenlevio.patient.act.main.mainson.DoctorDetailsAct;
import com.zenlevio.patient.act.main.mainson.HospitalListAct;
import com.zenlevio.patient.adapter.ExpertsFacetofaceAdapter;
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
 * 专家面对面页面
 *
 */
public class ExpertsFacetofaceAct extends BaseAct implements View.OnClickListener, XListView.IXListViewListener {
	/** 活动返回 */
	public static final int EXPERTSREQUEST = 10;
	/**
	 * Result codes the picker activities return under EXPERTSREQUEST; onActivityResult tells a
	 * hospital result from a department result by these values alone.
	 */
	public static final int EXPERTSHOSPITALRESULT = 11;
	public static final int EXPERTSDEPARRESULT = 20;
	
	/** 医院名称 */
	private String hospitalName;
	/** 医院id */
	private String hospitalId;
	/** 科室名称 */
	private String deparName;
	/** 科室id */
	private String deparId;
	/** 搜索医院与科室 */
	@ViewInject(R.id.rl_hospital)
	RelativeLayout rl_hospital;
	/** 返回*/
	@ViewInject(R.id.title_liv)
	ImageView title_liv;
	/** 再加载 */
	private int indexPages = 1;
	/** 标题 */
	@ViewInject(R.id.title)
	TextView title;
	/** 搜索 */
	@ViewInject(R.id.et_search)
	EditText et_search;
	@ViewInject(R.id.rl_departments)
	RelativeLayout rl_departments;
	/** 搜索 */
	@ViewInject(R.id.iv_search)
	ImageView iv_search;

	/**
	 * Refreshed from et_search by initInfo at the start of every click, so searches, paging and
	 * reloads after picking all send the text as it was at the last click.
	 */
	private String searchInfo;
	@ViewInject(R.id.title_rtext)
	TextView title_rtext;
	/** 列表 */
	@ViewInject(R.id.lv_docterlist)
	XListView lv_docterlist;

	@ViewInject(R.id.tv_hospital)
	TextView tv_hospital;
	@ViewInject(R.id.tv_departments)
	TextView tv_departments;
	/** 更多 */
	@ViewInject(R.id.tv_more)
	TextView tv_more;
	/**
	 * Set to the last response's list, or to an empty list when the server sends none;
	 * DoctorListItemListener reads it to resolve a tapped row.
	 */
	private List<JDataEntity> jData;
	/** 适配器 */
	private ExpertsFacetofaceAdapter expertsFacetofaceAdapter;
	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.act_mian_expertsfacetoface);
		ViewUtils.inject(this);
		/** 界面动画需要 */
		overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
		// The not-logged-in warning only informs; the screen still loads and requests the list.
		if (!app.IsLogin) {
			ToastUtils.showToast(mAct, "当前还未登录");
		}
	}

	@Override
	public void initData() {
		/** 标题 */
		title.setText("就诊挂号");
		title_liv.setVisibility(View.VISIBLE);
		title_liv.setOnClickListener(this);
		title_rtext.setVisibility(View.GONE);
		iv_search.setOnClickListener(this);
		/** 搜索 */
		rl_hospital.setOnClickListener(this);
		rl_departments.setOnClickListener(this);
		lv_docterlist.setXListViewListener(this);
		tv_more.setOnClickListener(this);
		lv_docterlist.setOnItemClickListener(new DoctorListItemListener());
		lv_docterlist.setXlistViewOn(lv_docterlist);
		// First load: no search text, hospital or department yet, page 1 and doctor type "1".
		httpDoctorDetails(searchInfo,hospitalId,deparId,indexPages+"","1");
	}


	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// Re-requests the current page after a 3000 ms delay rather than resetting indexPages to
		// 1.
		lv_docterlist.postDelayed(new Runnable() {
			@Override
			public void run() {
				httpDoctorDetails(searchInfo,hospitalId,deparId,indexPages+"","1");
			}
		}, 3000);
	}

	/**
	 * 上拉加载暂不开启
	 */
	@Override
	public void onLoadMore() {

	}
	/**
	 * 事件处理
	 */
	@Override
	public void onClick(View v) {
		// Runs before the switch so every branch, including opening a picker, captures the current
		// search text.
		initInfo();
		switch (v.getId()) {
			case R.id.tv_more:
				// The page grows by one per tap, e.g. from 1 to 2; the response replaces the list
				// with that page rather than appending to it.
				indexPages++;
				httpDoctorDetails(searchInfo,hospitalId,deparId,indexPages+"","1");
				break;
			/** 搜索 */
			case R.id.iv_search:
				// Sends no page number, leaving the page choice to the server.
				httpDoctorDetails(searchInfo,hospitalId,deparId,null,"1");
				break;
			/** 选择医院 */
			case R.id.rl_hospital:
				Intent intent = new Intent(this,HospitalListAct.class);
				intent.putExtra("Act", "ExpertsOnlineAct");
				startActivityForResult(intent, EXPERTSREQUEST);
				break;
			//点击选择科室
			case R.id.rl_departments:
				// A department list needs a hospital, so this picker opens only after a hospital
				// result has set hospitalId.
				if(!TextUtil.isNull(hospitalId)) {
					Intent intentDepaList = new Intent(this,DeparListAct.class);
					intentDepaList.putExtra("Act", "ExpertsOnlineAct");
					intentDepaList.putExtra("hospitalId", hospitalId);
					intentDepaList.putExtra("hospitalName",hospitalName);
					startActivityForResult(intentDepaList,EXPERTSREQUEST);
				}else {
					ToastUtils.showToast(this, "请先选择医院");
				}
				break;
			/** 返回 */
			case R.id.title_liv:
				finish();
				break;
			default:
				break;
		}
	}
	/**
	 * 搜索情况
	 */
	private void initInfo() {
		searchInfo = et_search.getText().toString().trim();
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both pickers share one request code, so the result code picks the branch.
		if (requestCode == EXPERTSREQUEST) {
			switch (resultCode) {
			case EXPERTSHOSPITALRESULT:
				hospitalName = data.getStringExtra("hospitalName");
				hospitalId = data.getStringExtra("hospitalId");
				if (!TextUtil.isNull(hospitalId)&&!TextUtil.isNull(hospitalName)) {
					Lg.d(className + "ExpertsFacetofaceAct_initData", "医院名称为：" + hospitalName);
					tv_hospital.setText(hospitalName);
					// Clearing the department stops the old hospital's department from being sent
					// along with the new hospital id.
					deparId = null;//科室属于之前的医院
					tv_departments.setText("");
					// Reloads only once an adapter exists, meaning an earlier response has
					// arrived; clearing jData first empties the visible list while the new request
					// is in flight.
					if(expertsFacetofaceAdapter!=null) {
						jData.clear();
						expertsFacetofaceAdapter.setData(jData);
						httpDoctorDetails(searchInfo,hospitalId,deparId,indexPages+"","1");
					}
				}
				break;

			case EXPERTSDEPARRESULT:
				deparId = data.getStringExtra("deparId");
				deparName = data.getStringExtra("deparName");
				if (!TextUtil.isNull(deparId)&&!TextUtil.isNull(deparName)) {
					Lg.d(className + "ExpertsFacetofaceAct_initData", "科室名称为：" + deparName);
					tv_departments.setText(deparName);
					// Reloads only if a hospital is also chosen, since the department filter
					// depends on it.
					if (!TextUtil.isNull(hospitalId)&&!TextUtil.isNull(deparId)) {
						httpDoctorDetails(searchInfo,hospitalId,deparId,indexPages+"","1");
					}
				}
				break;
			}
		}
	}
	/**
	 * 医生列表信息填充
	 */
	private void httpDoctorDetails(String doctorName,String hospitalId,String deparId,String indexPage,String doctorType) {
		String url = "https://203.0.113.10/DOnline/mobile/patient/consulting/doctor/list";
		JSONObject d_params = new JSONObject();
		try {
			d_params.put("doctorName",doctorName);
			d_params.put("hospitalId",hospitalId);
			d_params.put("deparId",deparId);
			d_params.put("indexPage",indexPage);
			d_params.put("doctorType",doctorType);
			// Submit.postSubmit builds the body from user and the params; any exception while
			// building it or queuing the request is caught below, and then no request is sent.
			String content = Submit.postSubmit(user, d_params);
			JsonObjectPostRequest request = new JsonObjectPostRequest(url, content, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject jsonObject) {
					JEntity jEntity = mGsonUtils.jsonToObject(jsonObject.toString(), JEntity.class);
					String infoCode = jEntity.getJInfo().getInfoCode();
					//传到适配器中去为子条目中信息赋值，用来显示
					//判断是否有数据
					Lg.d(className + "ExpertsFacetofaceAct_httpDoctorDetails", "infoCode" + infoCode);
					jData = jEntity.getJData();
					Lg.d(className + "ExpertsFacetofaceAct_httpDoctorDetails", "jdata" + jData);
					// With code "888" and a non-empty list, the break leaves tv_more visible. With
					// an empty list, a toast appears only when search text was entered, and
					// tv_more is then hidden. The other codes only toast and leave tv_more as it
					// was.
					switch (infoCode) {
						case "888":
						if(jData!=null&&jData.size()>0) {
							break;
						}else {
							if(!TextUtil.isNull(searchInfo)) {
								if (!TextUtil.isNull(hospitalId)) {
									ToastUtils.showToast(mAct, "没有这个医生");
									if(!TextUtil.isNull(deparId)) {
										ToastUtils.showToast(mAct, "没有这个医生");
									}else {
										ToastUtils.showToast(mAct, "没有这个医生");
									}
								} else {
									ToastUtils.showToast(mAct, "没有这个医生");
								}
							}
						}
						//当没有数据的时候隐藏更多按钮
							tv_more.setVisibility(View.GONE);
							break;
						case "205":
							//当前没有选择医院
								ToastUtils.showToast(mAct, "没有选择医院");
							break;
						case "206":
								ToastUtils.showToast(mAct, "没有选择科室");
							break;
						case "100":
							ToastUtils.showToast(mAct, "账号密码为空");
							break;
						case "107":
							ToastUtils.showToast(mAct, "账号不存在");
							break;
					}
					// Null is replaced by an empty list so the adapter and the item listener never
					// read a null list.
					if (jData == null) jData = new ArrayList<>();//没有医生列表时为空列表
					// The adapter is created on the first response and reused afterwards.
					if (expertsFacetofaceAdapter != null) {
						expertsFacetofaceAdapter.setData(jData);
					} else {
						expertsFacetofaceAdapter = new ExpertsFacetofaceAdapter(ExpertsFacetofaceAct.this, jData);
						lv_docterlist.setAdapter(expertsFacetofaceAdapter);
					}
					//用于更新下拉刷新界面
					lv_docterlist.onLoad(lv_docterlist);
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError volleyError) {
					// Stops the refresh indicator on failure too, as the success path does after
					// updating the list.
					lv_docterlist.onLoad(lv_docterlist);
					ToastUtils.showToast(mAct, "服务器连接异常");
				}
			});
			// Uses a 20000 ms timeout, one retry and a backoff multiplier of 1.0, so the second
			// try also waits 20000 ms.
			request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));
			RequestManager.getRequestQueue().add(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 条目点击监听器
	 *
	 */
	private class DoctorListItemListener implements AdapterView.OnItemClickListener {
		/**
		 * Subtracts one from the list position, so position 1 maps to jData index 0; the tapped
		 * entry is passed whole as the "ExpertsFacetofaceJdata" extra.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			/** 获取条目数据对应 的JData信息 */
			JDataEntity jDataEntity = jData.get(position-1);
			/** 打开医生详情页面 */
			Intent intent = new Intent(ExpertsFacetofaceAct.this, DoctorDetailsAct.class);
			intent.putExtra("ExpertsFacetofaceJdata", jDataEntity);
			intent.putExtra("Act","ExpertsFacetofaceAct");
			startActivity(intent);
			/** 如果没有登陆状态则弹出提示 */
			if(!app.IsLogin) {
				// The detail screen opens even when the user is not logged in; this toast only
				// warns.
				ToastUtils.showToast(mAct,"当前未登录");
			}
		}
	}
}
