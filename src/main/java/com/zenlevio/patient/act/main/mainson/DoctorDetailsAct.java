/*
 * Shows one expert doctor's profile and a month schedule grid. The doctor arrives in the launching
 * intent as a serialized entity, under either the online extra or the face-to-face extra, and an
 * "Act" string extra picks which consult tab is highlighted first. initView reads those extras,
 * works out the current month and requests its schedule. The reply is padded into Monday-first
 * weeks and handed to DoctorWorkOrderedAdapter, which the two consult tabs later switch between
 * types. Follow and unfollow go through a second request, a bottom popup confirms an unfollow, and
 * the shared checked flag tracks which icon the follow button shows.
 */
package com.zenlevio.patient.act.main.mainson;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.Time;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zenlevio.patient.R;
import com.zenlevio.patient.adapter.DoctorWorkOrderedAdapter;
import com.zenlevio.patient.common.BaseAct;
import com.zenlevio.patient.entity.JDataEntity;
import com.zenlevio.patient.entity.JEntity;
import com.zenlevio.patient.photo.util.FileUtils;
import com.zenlevio.patient.utils.Lg;
import com.zenlevio.patient.utils.Submit;
import com.zenlevio.patient.utils.TextUtil;
import com.zenlevio.patient.utils.ToolImage;
import com.zenlevio.patient.utils.ab.AbDateUtil;
import com.zenlevio.patient.utils.http.JsonObjectPostRequest;
import com.zenlevio.patient.utils.http.RequestManager;
import com.zenlevio.patient.utils.sys.ToastUtils;

import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/**
 * 医生详情Act界面
 *
 */
public class DoctorDetailsAct extends BaseAct implements OnClickListener {
	
	@ViewInject(R.id.title) TextView title;
	@ViewInject(R.id.title_liv) ImageView title_liv;
	@ViewInject(R.id.title_rtext) TextView title_rtext;
	@ViewInject(R.id.ll_expertonline) LinearLayout ll_expertonline;
	@ViewInject(R.id.ll_facetoface) LinearLayout ll_facetoface;
	@ViewInject(R.id.ll_doctorhead) LinearLayout ll_doctorhead;
	@ViewInject(R.id.bt_current) Button bt_current;
	@ViewInject(R.id.bt_next) Button bt_next;
	@ViewInject(R.id.tv_moreInfo) TextView tv_moreInfo;
	@ViewInject(R.id.iv_doctorhead) SimpleDraweeView iv_doctorhead;
	@ViewInject(R.id.tv_doctorname) TextView tv_doctorname;
	@ViewInject(R.id.tv_specialty) TextView tv_specialty;
	@ViewInject(R.id.tv_doctorlevel) TextView tv_doctorlevel;
	@ViewInject(R.id.tv_coupon) TextView tv_coupon;
	@ViewInject(R.id.iv_attention) ImageView iv_attention;
	@ViewInject(R.id.ll_doctordetails) LinearLayout ll_doctordetails;
	@ViewInject(R.id.rb_doctorevaluation) RatingBar rb_doctorevaluation;
	@ViewInject(R.id.tv_hospital) TextView tv_hospital;
	@ViewInject(R.id.tv_departments) TextView tv_departments;
	@ViewInject(R.id.gv_doctor) GridView gv_doctor ;
	@ViewInject(R.id.tv_onlineprice) TextView tv_onlineprice ;
	@ViewInject(R.id.tv_facetofaceprice) TextView tv_facetofaceprice ;
	private DoctorWorkOrderedAdapter workOrderedAdapter;
	/**
	 * Doctor entity from the online-experts extra; jDataEntity is only a scratch slot reused while
	 * walking and padding the schedule list.
	 */
	private JDataEntity expertsOnlineJdata,jDataEntity;
	/**
	 * Doctor entity from the face-to-face extra. When both extras are present, the header, the
	 * schedule request and the follow request apply this one last, so it wins; only "More info"
	 * prefers the online one.
	 */
	private JDataEntity expertsFacetofaceJdata;
	private boolean checked;//是否关注标识
	/**
	 * Schedule entries of the last answered month, padded with empty entities. The tab switches in
	 * onClick do nothing until it holds at least one entry.
	 */
	private List<JDataEntity> jData;
	private Time time;
	/**
	 * num keeps the padding count of the last weekday branch taken. year and month are the current
	 * month (month runs 1 to 12), monthNext is the month asked for by the next-month button, and
	 * day is today's day of the month.
	 */
	private int num,year, month,monthNext,day;
	/**
	 * act holds the "Act" extra; setDoctorDetails reads it, so setConsultType must have stored it
	 * first.
	 */
	private String act,doctorId,isFocus,couponsFees,faceToFees;
	/**
	 * Set only by the face-to-face header path, and recycled in onDestroy.
	 */
	private Bitmap bitmap;
	private boolean hasNext = true;
	private int consultType;//由页面传过来的值
	/**
	 * Bottom popup that confirms an unfollow; ll_popup is its animated panel and parent is its
	 * full-size backdrop.
	 */
	private PopupWindow popupWindow;
	private LinearLayout ll_popup;
	private RelativeLayout parent;
	

	@Override
	public void initView(Bundle savedInstanceState) {
		// The layout must be set before inject, because injection looks the ids up in it.
		setContentView(R.layout.act_mian_mainson_doctordetails);
		//注入控件
		ViewUtils.inject(this);
		//设置切换动画
		overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
		// Built here so that AttentionChangeListener can show it at once on the first tap.
		initPopupWindow();
		
		//获取跳转来的专家在线/专家面对面数据
		expertsOnlineJdata =(JDataEntity)getIntent().getSerializableExtra("expertsOnlineJdata");
		// Either extra may be absent; every later use checks each one for null.
		expertsFacetofaceJdata = (JDataEntity) getIntent().getSerializableExtra("ExpertsFacetofaceJdata");
		//设置页面访问的类型：“点击”的是在线咨询还是面对面咨询   0:在线咨询 1：面对面咨询
		setConsultType();
		
		// android.text.format.Time counts months from 0, hence the +1 below; for example, January
		// reads 0 and becomes 1.
		time = new Time();
		time.setToNow(); 										// 取得系统时间。
		year = time.year;
		month = time.month; 
		day = time.monthDay;
		
		month = month + 1;
		Lg.d("DoctorDetailsAct_year", ""+year);
		Lg.d("DoctorDetailsAct_month", ""+month);
		
     	if (month == 13) {
			year = year + 1;
			bt_current.setText( 1 + "月");
		}else{
			bt_current.setText(month + "月");
		}
     	
     	// The next-month label wraps: in December month is 12, so the current button shows "12月"
     	// and the next button shows "1月".
     	if (month == 12) {
			bt_next.setText(1 + "月");
		}else{
			bt_next.setText(month+1 + "月");
		}
     	bt_next.setTextSize(10);
     	bt_current.setTextSize(10);
     	//获取医生当月的工作排班情况
		httpGetDoctorWorkOrder(year+"",month+"");
	}

	@Override
	public void initData() {
		// Title bar: the left image acts as back and the right text is hidden.
		title.setText("专家医生");
		title_liv.setVisibility(View.VISIBLE);
		title_rtext.setVisibility(View.GONE);
		title_liv.setOnClickListener(this);
		//专家在线
		ll_expertonline.setOnClickListener(this);
		//专家面对面
		ll_facetoface.setOnClickListener(this);
		bt_next.setOnClickListener(this);
		bt_current.setOnClickListener(this);
		tv_moreInfo.setOnClickListener(this);
		
		//点击关注变化
		iv_attention.setOnClickListener(new AttentionChangeListener());
		//显示页面内容
		setDoctorDetails();
	}
	@Override
	public void onClick(View v) {
		// Every action except back needs app.IsLogin; without a login only a "please log in" toast
		// appears.
		switch (v.getId()) {
		case R.id.title_liv:
			finish();
			break;
		case R.id.ll_expertonline://点击“专家在线”，切换排班显示类型
			if (app.IsLogin) {
				// Switching to online only happens from the face-to-face tab, and only once a
				// schedule has loaded and the adapter exists. The adapter is given the new type
				// and redrawn. The chosen tab turns cambridgeblue, and the other turns black at
				// alpha 60 out of 255.
				if (consultType != 0) {
					if(consultType == 1){
						if (jData != null && jData.size()>0) {
							if (workOrderedAdapter != null) {
								//改变数据
								consultType = 0;
								workOrderedAdapter.setConsultType(consultType);
								workOrderedAdapter.notifyDataSetChanged();
								ll_expertonline.setBackgroundResource(R.color.cambridgeblue);
								ll_facetoface.setBackgroundResource(R.color.black);
								ll_facetoface.getBackground().setAlpha(60);
							}
						}
					}
				}
			} else {
				ToastUtils.showToast(mAct, "请先登录");
			}
			
			break;
		case R.id.ll_facetoface://点击“专家面对面”，切换排班显示类型
			if (app.IsLogin) {
				if (consultType != 1) {//原先没有颜色改变的专家在线背景，则变色;否则什么都不干
					if(consultType == 0){//本来是专家在线访问来的，点击以后改变专家面对面背景颜色
						if (jData != null && jData.size()>0) {
							if (workOrderedAdapter != null) {
								// Mirror of the online case: the type becomes 1 and the tab
								// colours swap.
								consultType = 1;
								workOrderedAdapter.setConsultType(consultType);
								workOrderedAdapter.notifyDataSetChanged();
								ll_facetoface.setBackgroundResource(R.color.cambridgeblue);
								ll_expertonline.setBackgroundResource(R.color.black);
								ll_expertonline.getBackground().setAlpha(60);
							}
						}
					}
				}
			} else {
				ToastUtils.showToast(mAct, "请先登录");
			}
			
			break;
		case R.id.tv_moreInfo://点击“更多”信息
			if (app.IsLogin) {
				Intent it = new Intent(mAct, DoctorMoreInfoAct.class);
				
				// Only one doctor extra is forwarded, and the online one is preferred when both
				// exist.
				if (expertsOnlineJdata != null) {
					it.putExtra("expertsOnlineJdata", expertsOnlineJdata);
				}else if (expertsFacetofaceJdata!=null) {
					it.putExtra("expertsFacetofaceJdata", expertsFacetofaceJdata);
				}
				startActivity(it);
			} else {
				ToastUtils.showToast(mAct, "请先登录");
			}
			
			break;
		case R.id.bt_current://点击“本月”按钮
			if (app.IsLogin) {
				// Asks again for the month computed at startup, not for whichever month was shown
				// last.
				String yearString = year+"";
				String monthString = month+"";
				httpGetDoctorWorkOrder(yearString,monthString);
			} else {
				ToastUtils.showToast(mAct, "请先登录");
			}
			
			break;
		case R.id.bt_next://点击“下个月”按钮
			if (app.IsLogin) {
				// monthNext is always recomputed from month, so this button only ever reaches one
				// month ahead. In December month is 12, so monthNext becomes 13, resets to 1 and
				// the request uses year+1.
				monthNext = month + 1 ;
				if (monthNext == 13) {
					monthNext = 1;
					String yearString = year+1+"";
					String monthString = monthNext+"";
					httpGetDoctorWorkOrder(yearString,monthString);
				}else{
					monthNext = month + 1 ;
					String yearString = year+"";
					String monthString = monthNext+"";
					httpGetDoctorWorkOrder(yearString,monthString);
				}
				
			} else {
				ToastUtils.showToast(mAct, "请先登录");
			}
			
			break;
	
		}
	}
	
	/**
	 * 【功能描述】 设置页面的显示情况
	 */
	private void setDoctorDetails() {
		// Online-entry header: an image is loaded from the URL, and a null or empty URL falls back
		// to the icon_land image.
		if (expertsOnlineJdata != null) {//表示跳转过来的在线信息
			if (expertsOnlineJdata.getHeadImgUrl() != null) {
				if (!TextUtil.isNull(expertsOnlineJdata.getHeadImgUrl())) {
					Lg.d("expertsOnlineJdata.getHeadImgUrl()++", "" + expertsOnlineJdata.getHeadImgUrl());
					iv_doctorhead.setImageURI(Uri.parse(expertsOnlineJdata.getHeadImgUrl()));
				}else {
					iv_doctorhead.setImageResource(R.mipmap.icon_land);
				}
			}else {
				iv_doctorhead.setImageResource(R.mipmap.icon_land);
			}
			tv_doctorname.setText(expertsOnlineJdata.getDoctorName() );
			tv_doctorlevel.setText(expertsOnlineJdata.getDoctorLevel());
			tv_hospital.setText(expertsOnlineJdata.getHospitalName());
			tv_departments.setText(expertsOnlineJdata.getDeparName());
			
			tv_onlineprice.setText(expertsOnlineJdata.getCouponsFees());//在线咨询优惠价
			tv_facetofaceprice.setText(expertsOnlineJdata.getFaceToFees());//面对面咨询价格
			
			tv_specialty.setText(expertsOnlineJdata.getProfessionalField());
			rb_doctorevaluation.setMax(5);
			// The rating is capped at 5 and read-only; the evaluation string must parse as a
			// float.
			rb_doctorevaluation.setRating(Float.parseFloat(expertsOnlineJdata.getEvaluation()));
			rb_doctorevaluation.setIsIndicator(true);
			// Coming from MyAttentionAct, the doctor always shows as followed. Otherwise isfocus
			// "0" means not followed and "1" means followed, while any other value leaves checked
			// and the icon as they were.
			if (!TextUtil.isNull(act) && act.equals("MyAttentionAct")) {// “关注我的”页面过来的
				checked = true ;
				iv_attention.setImageResource(R.mipmap.btn_attention_pre);
			}else {
				if (!TextUtil.isNull(expertsOnlineJdata.getIsfocus())) {
					if (expertsOnlineJdata.getIsfocus().equals("0")) {//未关注
						checked = false ;
						Lg.d("1DoctorDetailsAct_expertsOnlineJdata checked = false;", "checked"+checked);
						iv_attention.setImageResource(R.mipmap.btn_attention_n);
					}else if (expertsOnlineJdata.getIsfocus().equals("1")) {//已关注
						checked = true ;
						Lg.d("1DoctorDetailsAct_expertsOnlineJdata checked = true;", "checked"+checked);
						
						iv_attention.setImageResource(R.mipmap.btn_attention_pre);
					}
					
				}else {
					Lg.d("DoctorDetailsAct++", "expertsOnlineJdata.getIsfocus()为空");
				}
			}
		}
		// The face-to-face path first decodes and compresses a bitmap through FileUtils, printing
		// and ignoring any exception. The URI block after it still runs, so a non-empty URL
		// replaces the decoded bitmap on the view.
		if (expertsFacetofaceJdata != null) {//表示跳转过来的面对面信息
			try {
				Lg.d("expertsFacetofaceJdata.getHeadImgUrl()+", "" + expertsFacetofaceJdata.getHeadImgUrl());
				Bitmap imageURIHeadpic = FileUtils.getImageURIHeadpic(expertsFacetofaceJdata.getHeadImgUrl());
				if (imageURIHeadpic != null) {
					bitmap = ToolImage.compressImage(imageURIHeadpic);
				}
				
				if (bitmap != null) {
					iv_doctorhead.setImageBitmap(bitmap);
				} else {
					iv_doctorhead.setImageResource(R.mipmap.icon_land);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (expertsFacetofaceJdata.getHeadImgUrl() != null) {
				if (!TextUtil.isNull(expertsFacetofaceJdata.getHeadImgUrl())) {
					iv_doctorhead.setImageURI(Uri.parse(expertsFacetofaceJdata.getHeadImgUrl()));
				}else {
					iv_doctorhead.setImageResource(R.mipmap.icon_land);
				}
			}else {
				iv_doctorhead.setImageResource(R.mipmap.icon_land);
			}
			
			tv_doctorname.setText(expertsFacetofaceJdata.getDoctorName() );
			tv_doctorlevel.setText(expertsFacetofaceJdata.getDoctorLevel());
			tv_hospital.setText(expertsFacetofaceJdata.getHospitalName());
			tv_departments.setText(expertsFacetofaceJdata.getDeparName());
			
			tv_onlineprice.setText(expertsFacetofaceJdata.getCouponsFees());//在线咨询优惠价
			tv_facetofaceprice.setText(expertsFacetofaceJdata.getFaceToFees());//面对面咨询价格
			
			tv_specialty.setText(expertsFacetofaceJdata.getProfessionalField());
			rb_doctorevaluation.setMax(5);
			rb_doctorevaluation.setRating(Float.parseFloat(expertsFacetofaceJdata.getEvaluation()));
			rb_doctorevaluation.setIsIndicator(true);
			// Same isfocus mapping as above, but with no MyAttentionAct shortcut.
			if (!TextUtil.isNull(expertsFacetofaceJdata.getIsfocus())) {
				if (expertsFacetofaceJdata.getIsfocus().equals("0")) {
					checked = false ;
					Lg.d("2DoctorDetailsAct_expertsFacetofaceJdata checked = false;", "checked"+checked);
					iv_attention.setImageResource(R.mipmap.btn_attention_n);
				}else if (expertsFacetofaceJdata.getIsfocus().equals("1")) {
					checked = true ;
					Lg.d("2DoctorDetailsAct_expertsFacetofaceJdata checked = true;", "checked"+checked);
					
					iv_attention.setImageResource(R.mipmap.btn_attention_pre);
				}
			}else {
				Lg.d("DoctorDetailsAct++", "expertsFacetofaceJdata.getIsfocus()为空");
			}
			
			
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The decoded header bitmap is recycled here and the field cleared, so it cannot be drawn
		// again.
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
			System.gc();
		}
	};
	/**
	 * 【功能描述】获取医生排班情况（在线和面对面）
	 * 	@param yearString monthString 
	 */
	private void httpGetDoctorWorkOrder(String yearString,String monthString) {
		String url = "https://203.0.113.10/DOnline/mobile/common/scheduling/list";
		// The body carries doctorId, doctorType "1", and year and month as strings, and is built
		// with postSubmitPublic, which is given no user.
		JSONObject d_params = new JSONObject();
		try {
			
			if (expertsOnlineJdata != null) {
				d_params.put("doctorId", expertsOnlineJdata.getId());
				Lg.d("expertsOnlineJdata_id", ""+expertsOnlineJdata.getId() );
			}
			if (expertsFacetofaceJdata != null) {
				// Overwrites the online id when both extras exist.
				d_params.put("doctorId", expertsFacetofaceJdata.getId());
				Lg.d("expertsFacetofaceJdata_id", ""+expertsFacetofaceJdata.getId() );
			}
			d_params.put("doctorType", "1");
			//开始时间
			d_params.put("year", yearString);
			d_params.put("month", monthString);
			String content = Submit.postSubmitPublic(d_params);
			JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(url,content,
					new Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject data) {
							JEntity jEntity = mGsonUtils.jsonToObject(data.toString(), JEntity.class);
							final String code = jEntity.getJInfo().getInfoCode();
							// Cleared before the code is checked, so a reply with another code or
							// an empty list leaves the grid empty instead of showing the previous
							// month.
							gv_doctor.setAdapter(null);//本次回复的月份无排班时不再显示上一次的
							// Only the "888" info code is processed; any other code just leaves
							// the grid cleared.
							if (code.equals("888")) {
								jData = jEntity.getJData();
								Calendar.getInstance();
								if (jData !=null && jData.size()>0) {
									// This loop only logs each entry; it changes nothing.
									for (int i = 0; i < jData.size(); i++) {
										jDataEntity = jData.get(i);
										Lg.d(className+"医生排班——", jDataEntity.getYear()+"年"+jDataEntity.getMonth()+"月"+jDataEntity.getDay());
										
										Lg.d("面对面咨询上午"+i, jDataEntity.getFaceToFaceForenoon());
										Lg.d("面对面咨询下午"+i, jDataEntity.getFaceToFaceAfternoon());
										Lg.d("在线咨询下午"+i, jDataEntity.getConsultationAfternoon());
										Lg.d("在线咨询上午"+i, jDataEntity.getConsultationForenoon());
									}
									//获取第一个数据的日期起点，判断其是星期几，然后往List里面添加相应的空数据
									String monthFirst = jData.get(0).getMonth();
									String dayFirst = jData.get(0).getDay();
									String yearFirst = jData.get(0).getYear();
									String strFirst = yearFirst+"-"+monthFirst+"-"+dayFirst;
									// If the returned name matches none of the seven weekday
									// strings, no padding is added and num keeps its old value.
									String weekNumberFirst = AbDateUtil.getWeekNumber(strFirst, "yyyy-MM-dd");
									if (weekNumberFirst.equals("星期一")) {
										num = 0;
									}else if (weekNumberFirst.equals("星期二")) {
										num = 1;
										jDataEntity = new JDataEntity();
										jData.add(0, jDataEntity);
									}else if (weekNumberFirst.equals("星期三")) {
										num = 2;
										for (int j = 0; j < num; j++) {
											jDataEntity = new JDataEntity();
											jData.add(j, jDataEntity);
										}
									}else if (weekNumberFirst.equals("星期四")) {
										num = 3;
										for (int j = 0; j < num; j++) {
											jDataEntity = new JDataEntity();
											jData.add(j, jDataEntity);
										}
									}else if (weekNumberFirst.equals("星期五")) {
										num = 4;
										for (int j = 0; j < num; j++) {
											jDataEntity = new JDataEntity();
											jData.add(j, jDataEntity);
										}
									}else if (weekNumberFirst.equals("星期六")) {
										num = 5;
										for (int j = 0; j < num; j++) {
											jDataEntity = new JDataEntity();
											jData.add(j, jDataEntity);
										}
									}else if (weekNumberFirst.equals("星期日")) {
										num = 6;
										for (int j = 0; j < num; j++) {
											jDataEntity = new JDataEntity();
											jData.add(j, jDataEntity);
										}
									}
									//获取最后一个数据的日期终点，判断其是星期几，然后往List里面添加相应的空数据,是星期日说明不需要添加
									String monthLast = jData.get(jData.size()-1).getMonth();
									String dayLast = jData.get(jData.size()-1).getDay();
									String yearLast = jData.get(jData.size()-1).getYear();
									String strLast = yearLast+"-"+monthLast+"-"+dayLast;
									String weekNumberLast = AbDateUtil.getWeekNumber(strLast, "yyyy-MM-dd");
									
									Lg.d(className
											+ "DoctorDetailsAct_httpGetDoctorDetails",
											"weekNumberFirst" + weekNumberFirst);
									Lg.d(className
											+ "DoctorDetailsAct_httpGetDoctorDetails",
											"weekNumberLast" + weekNumberLast);
											
									if (weekNumberLast.equals("星期一")) {
										num = 6;
										for (int m = 0; m < num; m++) {
											jDataEntity = new JDataEntity();
											jData.add(jDataEntity);
										}
									}else if (weekNumberLast.equals("星期二")) {
										num = 5;
										for (int m = 0; m < num; m++) {
											jDataEntity = new JDataEntity();
											jData.add(jDataEntity);
										}
									}else if (weekNumberLast.equals("星期三")) {
										num = 4;
										for (int m = 0; m < num; m++) {
											jDataEntity = new JDataEntity();
											jData.add(jDataEntity);
										}
									}else if (weekNumberLast.equals("星期四")) {
										num = 3;
										for (int m = 0; m < num; m++) {
											jDataEntity = new JDataEntity();
											jData.add(jDataEntity);
										}
									}else if (weekNumberLast.equals("星期五")) {
										num = 2;
										for (int m = 0; m < num; m++) {
											jDataEntity = new JDataEntity();
											jData.add(jDataEntity);
										}
									}else if (weekNumberLast.equals("星期六")) {
										num = 1;
										jDataEntity = new JDataEntity();
										jData.add(jDataEntity);
									}else if (weekNumberLast.equals("星期日")) {
										num = 0;
									}
									
									//创建适配器
									if (expertsOnlineJdata != null) {
										couponsFees = expertsOnlineJdata.getCouponsFees();
										faceToFees = expertsOnlineJdata.getFaceToFees();
									}
									if (expertsFacetofaceJdata != null) {
										couponsFees = expertsFacetofaceJdata.getCouponsFees();
										faceToFees = expertsFacetofaceJdata.getFaceToFees();
									}
									// The adapter receives today's year, month and day, not the
									// month that was requested.
									if (expertsOnlineJdata != null) {
										workOrderedAdapter = new DoctorWorkOrderedAdapter(DoctorDetailsAct.this, jData,couponsFees,faceToFees,expertsOnlineJdata.getId(),expertsOnlineJdata.getDoctorName(),year,month,day);
									}
									if (expertsFacetofaceJdata != null) {
										workOrderedAdapter = new DoctorWorkOrderedAdapter(DoctorDetailsAct.this, jData,couponsFees,faceToFees,expertsFacetofaceJdata.getId(),expertsFacetofaceJdata.getDoctorName(),year,month,day);
									}
									// Passing consultType makes the new grid open on whichever tab
									// is currently selected.
									workOrderedAdapter.setConsultType(consultType);//设置适配器中的类型
									gv_doctor.setAdapter(workOrderedAdapter);								
								}
								
							}
						}
					}, new Response.ErrorListener() {

						// On a network error nothing changes, and the grid keeps whatever it
						// showed before.
						@Override
						public void onErrorResponse(VolleyError error) {
							
						}
					});
			// 20-second timeout, one retry, and a backoff multiplier of 1.0, so the retry also
			// waits 20 seconds.
			jsonObjectPostRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000,1,1.0f));
			RequestManager.getRequestQueue().add(jsonObjectPostRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
		 
		 
	}


	/**
	 * 【功能描述】 设置访问过来的类型
	 */
	private void setConsultType() {
		 // "ExpertsOnlineAct" and "MyAttentionAct" select type 0 and "ExpertsFacetofaceAct"
		 // selects 1. Any other value leaves consultType at 0 with the layout's own backgrounds,
		 // and a missing extra makes the string switch throw NullPointerException.
		 act = getIntent().getStringExtra("Act");
		switch (act) {
		case "ExpertsOnlineAct":
			consultType = 0;
			ll_expertonline.setClickable(true);
			ll_expertonline.setBackgroundResource(R.color.cambridgeblue);
			ll_facetoface.setBackgroundResource(R.color.black);
			ll_facetoface.getBackground().setAlpha(60);
			
			break;
		case "ExpertsFacetofaceAct":
			consultType = 1;
			ll_facetoface.setClickable(true);
			ll_facetoface.setBackgroundResource(R.color.cambridgeblue);
			ll_expertonline.setBackgroundResource(R.color.black);
			ll_expertonline.getBackground().setAlpha(60);
			break;
		// Coming from the followed-doctors list behaves like the online entry.
		case "MyAttentionAct":
			consultType = 0;
			ll_facetoface.setClickable(true);
			ll_expertonline.setBackgroundResource(R.color.cambridgeblue);
			ll_facetoface.setBackgroundResource(R.color.black);
			ll_facetoface.getBackground().setAlpha(60);
			break;
		}
	}
	/**
	 * 【功能描述】 初始化PopupWindow
	 */
	private void initPopupWindow() {
		// The popup is inflated once, spans the full width with a wrap-content height, and has a
		// transparent background. It is focusable and outside-touchable, so a tap outside it
		// closes it.
		View popView = View.inflate(mAct, R.layout.attention_pop, null);
		TextView sure = (TextView) popView.findViewById(R.id.tv_sure);
		TextView cancel = (TextView) popView.findViewById(R.id.tv_cancel);
		ll_popup = (LinearLayout) popView.findViewById(R.id.ll_popup);
		parent = (RelativeLayout) popView.findViewById(R.id.rl_parent);
		
		popupWindow = new PopupWindow(popView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		popupWindow.setWidth(LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);		
		
		// Tapping the backdrop or cancel just closes the popup; nothing is sent.
		parent.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
				parent.clearAnimation();
			}
		});
		
		
		sure.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Confirm sends an unfollow ("0"). The popup stays open until an "888" reply
				// closes it.
				httpAttentionChanged("0");
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
				parent.clearAnimation();
			}
		});

	}
	/**
	 * 【功能描述】 关注医生
	 * 
	 * @param isFocus
	 */
	private void httpAttentionChanged(final String isFocus) {
		// The body carries focusId (the doctor id chosen as in the schedule request), focusType
		// "1" and the requested isFocus, and is signed with the current user through postSubmit.
		String url = "https://203.0.113.10/DOnline/mobile/patient/focus/edit";
		JSONObject d_params = new JSONObject();
		try {
			if (expertsOnlineJdata != null) {
				doctorId = expertsOnlineJdata.getId();
			}
			if (expertsFacetofaceJdata != null) {
				doctorId = expertsFacetofaceJdata.getId();
			}
			d_params.put("focusId", doctorId);
			d_params.put("focusType", "1");
			d_params.put("isFocus", isFocus);
			String content = Submit.postSubmit(user, d_params);
			JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(
					url, content, new Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject data) {
							JEntity jEntity = mGsonUtils.jsonToObject(
									data.toString(), JEntity.class);
							Lg.i("data--", data.toString());
							String code = jEntity.getJInfo().getInfoCode();
							// On "888" the icon and checked follow isFocus: "1" marks the doctor
							// followed and shows the custom toast, and "0" marks it unfollowed,
							// closes the popup and shows a toast. "205" reports a missing doctor.
							// "108" logs the user out by clearing IsLogin and the preferences.
							// Other codes are ignored.
							switch (code) {
							case "888":
								if (isFocus.equals("1")) {
									checked = true;
									Lg.d("3DoctorDetailsAct_httpAttentionChanged checked = true;", "checked"+checked);
									iv_attention.setImageResource(R.mipmap.btn_attention_pre);
									showToast();
								}else if (isFocus.equals("0")) {
									checked = false;
									Lg.d("3DoctorDetailsAct_httpAttentionChanged checked = false;", "checked"+checked);
									iv_attention.setImageResource(R.mipmap.btn_attention_n);
									popupWindow.dismiss();
									parent.clearAnimation();
									ToastUtils.showToast(mAct, "取消关注成功！");
								}
								break;
							case "205":
								ToastUtils.showToast(mAct, "关注的医生不存在");
								break;
							case "108":
								ToastUtils.showToast(mAct, "账号或密码错误,请重新登录");
								app.IsLogin = false ;
								preferences.clear();
								break;

							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {

						}
					});
			jsonObjectPostRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000,1,1.0f));
			RequestManager.getRequestQueue().add(jsonObjectPostRequest);// 请求队列
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * 【功能描述】 自定义Toast
	 */
	private void showToast() {
		// Long, centered toast built from the customtoast layout, shown after a successful follow.
		View customtoast = View.inflate(mAct, R.layout.customtoast, null);
		Toast toast = new Toast(mAct);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(customtoast);
		toast.show();
	}
	/**
	 * When the doctor is followed, a tap slides the confirm popup up from the bottom, anchored on
	 * ll_doctordetails. When not followed, the tap sends a follow request directly with "1". Both
	 * paths need a login.
	 */
	private class AttentionChangeListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (app.IsLogin) {
				if (checked) {
					Lg.d("AttentionChangeListener", "checked == true");				
					ll_popup.startAnimation(AnimationUtils.loadAnimation(mAct,
							R.anim.activity_translate_in));
					popupWindow.showAtLocation(ll_doctordetails, Gravity.BOTTOM,
							0, 0);

				} else if (!checked) {
					Lg.d("AttentionChangeListener", "checked == false");
					httpAttentionChanged("1");
				}
			}else {
				ToastUtils.showToast(mAct, "请先登录");
			}
			
		}
	}
}
