/*
 * Shows the details of one specialist-expert consultation order and, once the order has been
 * replied to, lets the patient submit a score and a written evaluation. initView reads the orderId
 * extra and posts a detail request. Its response fills the views through setPersonInfoText and
 * setInStatusSecondInfo and loads attachment images into the grid, where a tap opens
 * ShowGalleryAct. The order status of the first returned entity decides which sections show and
 * whether the title-bar submit text appears. The rating listener, the evaluation box and the
 * confirm dialog supply ratingNum and evaluationMemo to httpCommit, which posts the evaluation and
 * closes the screen on success.
 */
package com.zenlevio.patient.act.order.orderson;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zenlevio.patient.R;
import com.zenlevio.patient.adapter.ProOrderDetailsGrideAdp;
import com.zenlevio.patient.common.BaseAct;
import com.zenlevio.patient.entity.JDataEntity;
import com.zenlevio.patient.entity.JEntity;
import com.zenlevio.patient.ui.Picture.ShowGalleryAct;
import com.zenlevio.patient.utils.Lg;
import com.zenlevio.patient.utils.Submit;
import com.zenlevio.patient.utils.TextUtil;
import com.zenlevio.patient.utils.ab.AbLogUtil;
import com.zenlevio.patient.utils.http.JsonObjectPostRequest;
import com.zenlevio.patient.utils.http.RequestManager;
import com.zenlevio.patient.utils.sys.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ExpertsOrderDetailsAct extends BaseAct implements View.OnClickListener {
	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.title_liv)
	ImageView title_liv;
	@ViewInject(R.id.title_rtext)
	TextView title_rtext;

	@ViewInject(R.id.tv_doctorname)
	TextView tv_doctorname;
	@ViewInject(R.id.tv_orderStatus)
	TextView tv_orderStatus;
	@ViewInject(R.id.tv_name)
	TextView tv_name;
	@ViewInject(R.id.tv_idcard)
	TextView tv_idcard;
	@ViewInject(R.id.tv_phonenum)
	TextView tv_phonenum;
	@ViewInject(R.id.tv_sex)
	TextView tv_sex;
	@ViewInject(R.id.tv_age)
	TextView tv_age;
	@ViewInject(R.id.tv_memo)
	TextView tv_memo;
	@ViewInject(R.id.tv_ordercode)
	TextView tv_ordercode;
	@ViewInject(R.id.tv_orderAmount)
	TextView tv_orderAmount;
	@ViewInject(R.id.tv_servationtime)
	TextView tv_servationtime;
	@ViewInject(R.id.tv_coupon)
	TextView tv_coupon;
	@ViewInject(R.id.tv_couponyuan)
	TextView tv_couponyuan;
	@ViewInject(R.id.tv_createDate)
	TextView tv_createDate;
	@ViewInject(R.id.tv_consultingTitle)
	TextView tv_consultingTitle;
	@ViewInject(R.id.ll_consultingReplyDate)
	LinearLayout ll_consultingReplyDate;
	@ViewInject(R.id.ll_consultingReply)
	LinearLayout ll_consultingReply;
	@ViewInject(R.id.tv_consultingReplyDate)
	TextView tv_consultingReplyDate;
	@ViewInject(R.id.tv_consultingReply)
	TextView tv_consultingReply;
	@ViewInject(R.id.gv_accessory)
	GridView gv_accessory;
	@ViewInject(R.id.tv_accessorytext)
	TextView tv_accessorytext;
	@ViewInject(R.id.ll_couponleft)
	LinearLayout ll_couponleft;

	@ViewInject(R.id.ll_evaluationView)
	LinearLayout ll_evaluationView;
	@ViewInject(R.id.rtb_value)
	RatingBar rtb_value;
	@ViewInject(R.id.ll_evaluationMemo)
	LinearLayout ll_evaluationMemo;
	@ViewInject(R.id.et_evaluationMemo)
	EditText et_evaluationMemo;
	

	private String orderId;// 接收订单ID

	/**
	 * Shared by the grid adapter and showImageView. It is reassigned to the server's image list on
	 * a successful detail response, and the gallery intent then carries that list.
	 */
	private List<JDataEntity.Images> projectAttachmentList;
	private ProOrderDetailsGrideAdp proOrderDetailsGrideAdp;

	public String[] orderStatusList = new String[] { "待处理", "处理中", "已处理" };

	/**
	 * Whole-number rating kept as a string. It stays null until EvaluationRatingListener fires,
	 * and that listener is only registered for status "3".
	 */
	private String ratingNum;
	/**
	 * Entities from the most recent response, from either the detail request or the commit
	 * request, since both callbacks assign it.
	 */
	private List<JDataEntity> jData;
	/**
	 * Trimmed copy of the evaluation box, refreshed by initInfo at the start of every click.
	 */
	private String evaluationMemo;

	@Override
	public void initView(Bundle savedInstanceState) {
		// The layout must be set before injection so that the annotated ids resolve to views.
		setContentView(R.layout.act_mian_orderson_expertsorderdetails);
		ViewUtils.inject(this);
		overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
		// The adapter starts on an empty list. Its contents are swapped later through replaceAll
		// when the detail response arrives.
		projectAttachmentList = new ArrayList<JDataEntity.Images>();
		proOrderDetailsGrideAdp = new ProOrderDetailsGrideAdp(mAct,
				projectAttachmentList);
		gv_accessory.setAdapter(proOrderDetailsGrideAdp);
		orderId = getIntent().getStringExtra("orderId");

		// Without an order id no request is sent and the screen keeps its layout defaults.
		if (!TextUtil.isNull(orderId)) {
			httpGetOrderDetails(orderId);
		}
	}

	@Override
	public void initData() {
		title.setText("专科专家咨询订单详情");
		title_liv.setVisibility(View.VISIBLE);
		title_liv.setOnClickListener(this);
		title_rtext.setOnClickListener(this);
		gv_accessory.setOnItemClickListener(new AccessoryItemClickListener());
	}

	private class AccessoryItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The item comes from the adapter rather than projectAttachmentList. The position is
			// still passed so the gallery can open on the tapped image.
			JDataEntity.Images itemAtPosition = (JDataEntity.Images) parent
					.getAdapter().getItem(position);
			showImageView(itemAtPosition.getImgUrl(), position);
		}

	}

	@Override
	public void onClick(View v) {
		// Refreshing the memo first makes the empty-text check below see what is currently typed.
		initInfo();
		switch (v.getId()) {
		case R.id.title_liv:
			finish();
			break;
		case R.id.title_rtext:
			// A null value means the rating bar was never touched (or the status was not "3"). "0"
			// means it was dragged back to zero. Both cases ask for a score before the memo is
			// checked.
			if (ratingNum != null && !ratingNum.equals("0")) {
				if (!TextUtil.isNull(evaluationMemo)) {
					
					ShowDia("确认提交吗");
				} else {
					ToastUtils.showToast(mAct, "服务评价不能为空");
				}
			} else {
				ToastUtils.showToast(mAct, "服务评分不能为空");
			}

			break;

		default:
			break;
		}

	}

	/**
	 * 弹出确认对话框
	 * 
	 * @param titlemsg
	 */
	public void ShowDia(String titlemsg) {

		// The dialog is shown before its window content is replaced, so the custom layout set with
		// setContentView is what appears.
		final AlertDialog dlg = new AlertDialog.Builder(mAct).create();
		dlg.show();

		Window window = dlg.getWindow();

		dlg.setCanceledOnTouchOutside(false);
		window.setWindowAnimations(R.style.dialogWindowAnim);

		// Clearing FLAG_ALT_FOCUSABLE_IM lets the dialog window work with the soft keyboard.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setContentView(R.layout.ch_alert_dialog);

		Button ok = (Button) window.findViewById(R.id.btn_sure);
		Button cancel = (Button) window.findViewById(R.id.btn_cancel);
		cancel.setVisibility(View.VISIBLE);

		TextView message = (TextView) window.findViewById(R.id.alert_message);
		message.setGravity(Gravity.LEFT);
		// This local title view belongs to the dialog layout and hides the activity field of the
		// same name. The prompt text goes here, not into alert_message.
		TextView title = (TextView) window.findViewById(R.id.title);

		title.setText(titlemsg);
		// 为确认按钮添加事件,提交服务评价
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// ratingNum is already a whole-number string such as "3". Parsing gives 3.0 and
				// the cast gives 3, which is sent as the score.
				double ratingNumDouble = Double.parseDouble(ratingNum);
				int ratingNumInt=(int) ratingNumDouble;
				httpCommit(ratingNumInt);
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.dismiss();
			}
		});

	}

	private void initInfo() {
		evaluationMemo = et_evaluationMemo.getText().toString().trim();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back finishes the activity and then still passes the event to the superclass handler.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();

			break;

		default:
			break;
		}

		return super.onKeyDown(keyCode, event);
	}
	/**
	 * 服务评价提交
	 */
	private void httpCommit(int ratingNum) {
		String url = "https://203.0.113.1/DOnline/mobile/common/evaluatione/edit";
		JSONObject d_params = new JSONObject();
		try {
			// The order id received from the intent identifies the order being evaluated.
			d_params.put("id", orderId);
			d_params.put("doctorType", "1");// 专家类型
			d_params.put("evaluationVal", ratingNum+"");//服务评价得分
			// The memo is sent as typed, untrimmed. Only the trimmed copy was checked for
			// emptiness.
			d_params.put("evaluationMemo", et_evaluationMemo.getText().toString());// 服务评价内容

			// Submit.postSubmit combines the user and the parameters into the request body.
			String content = Submit.postSubmit(user, d_params);
			@SuppressWarnings("deprecation")
			JsonObjectPostRequest jsonObjectRequest =  new JsonObjectPostRequest(url, content
					, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					JEntity jEntity = mGsonUtils.jsonToObject(
							response.toString(), JEntity.class);
					JEntity.JInfoEntity jInfo = jEntity.getJInfo();
					Lg.d(className
							+ "ExpertsOnlineOrderDetailsAct_httpGetOrderDetails_infocode",
							"" + jInfo.getInfoCode());
					String infoCode = jInfo.getInfoCode();
					jData = jEntity.getJData();
					// "888" closes the screen after a toast. "108" drops the login state and
					// clears stored preferences. "205" reports that the order is missing. Other
					// codes change nothing.
					switch (infoCode) {
					case "888":
						ToastUtils.showToast(mAct, "提交成功");
						finish();
						if (jData != null && jData.size() > 0) {
							for (int i = 0; i < jData.size(); i++) {
								Lg.d(className
										+ "ExpertsOnlineOrderDetailsAct_httpGetOrderDetails++",
										"" + jData.get(i).toString());
							}
						}
						
						break;
					case "108":
						ToastUtils.showToast(mAct, "账号或密码错误，请重新登录");
						app.IsLogin = false;
						preferences.clear();
						break;
					case "205":
						ToastUtils.showToast(mAct, "订单不存在");
						
						break;
					default:
						break;
					}

				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {

				}
			});

			// Volley waits 20000 ms per attempt, then uses its default retry count and backoff
			// multiplier.
			jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
					DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			RequestManager.getRequestQueue().add(jsonObjectRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	private class EvaluationRatingListener implements RatingBar.OnRatingBarChangeListener{
		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating,
				boolean fromUser) {

			// The float rating is truncated. For example, 4.5 stars becomes "4" and 0.5 becomes
			// "0", which the submit check then rejects.
			ratingNum =  String.valueOf((int) rating);
		}
		
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void setPersonInfoText(List<JDataEntity> jData) {
		if (jData != null && jData.size() > 0) {
			// The entity is read from the jData field, which the detail callback assigned just
			// before calling this method.
			JDataEntity jDataEntity = this.jData.get(0);
			if (jDataEntity != null) {
				String orderState = jDataEntity.getOrderStatus();
				// Statuses "1" and "2" hide the reply and evaluation sections and the submit text.
				// "3" shows the reply and an editable evaluation. "5" shows everything read-only.
				// Any other value leaves the layout untouched.
				switch (orderState) {
				case "1":
					title_rtext.setVisibility(View.GONE);
					// 待回复
					// 待回复的时候没有该两个信息
					// 回复日期
					ll_consultingReplyDate.setVisibility(View.GONE);
					// 回复内容
					ll_consultingReply.setVisibility(View.GONE);
					// 服务评分
					ll_evaluationView.setVisibility(View.GONE);
					// 服务评价
					ll_evaluationMemo.setVisibility(View.GONE);
					setInStatusSecondInfo(jDataEntity);
					tv_orderStatus.setText("待回复");

					break;
				case "2":
					// 处理中
					// 回复日期
					ll_consultingReplyDate.setVisibility(View.GONE);
					// 回复内容
					ll_consultingReply.setVisibility(View.GONE);
					// 服务评分
					ll_evaluationView.setVisibility(View.GONE);
					// 服务评价
					ll_evaluationMemo.setVisibility(View.GONE);
					title_rtext.setVisibility(View.GONE);
					// Status "2" does not set tv_orderStatus, so that view keeps its layout text.
					setInStatusSecondInfo(jDataEntity);

					break;
				case "3":
					// 已回复
					title_rtext.setVisibility(View.VISIBLE);
					title_rtext.setText("提交");
					tv_orderStatus.setText("已回复");
					setInStatusSecondInfo(jDataEntity);
					// 回复日期
					ll_consultingReplyDate.setVisibility(View.VISIBLE);
					// 回复内容
					ll_consultingReply.setVisibility(View.VISIBLE);
					tv_consultingReplyDate.setText(jDataEntity
							.getConsultingReplyDate());
					if (!TextUtil.isNull(jDataEntity.getConsultingReply()))
						tv_consultingReply.setText(jDataEntity
								.getConsultingReply());
					else {
						tv_consultingReply.setHint("无");
						tv_consultingReply.setTextSize(14);
					}
					// 服务评分
					ll_evaluationView.setVisibility(View.VISIBLE);
					// 服务评价
					ll_evaluationMemo.setVisibility(View.VISIBLE);
					// This is the only place the rating listener is attached, so only an order
					// that has been replied to can produce a ratingNum to submit.
					rtb_value.setOnRatingBarChangeListener(new EvaluationRatingListener());
					
					break;
				case "5":
					// 已完成
					title_rtext.setVisibility(View.GONE);
					tv_orderStatus.setText("已完成");
					setInStatusSecondInfo(jDataEntity);

					// 回复日期
					ll_consultingReplyDate.setVisibility(View.VISIBLE);
					// 回复内容
					ll_consultingReply.setVisibility(View.VISIBLE);
					// 服务评分
					ll_evaluationView.setVisibility(View.VISIBLE);
					// 服务评价
					ll_evaluationMemo.setVisibility(View.VISIBLE);
					tv_consultingReplyDate.setText(jDataEntity
							.getConsultingReplyDate());
					if (!TextUtil.isNull(jDataEntity.getConsultingReply()))
						tv_consultingReply.setText(jDataEntity
								.getConsultingReply());
					else
						tv_consultingReply.setHint("无内容");

					// For a completed order the stored score is shown on a five-star scale with
					// the bar locked as an indicator. An empty evaluationVal shows 0 stars.
					rtb_value.setMax(5);
					rtb_value.setRating(TextUtil.isNull(jDataEntity.getEvaluationVal()) ? 0
							: Float.parseFloat(jDataEntity.getEvaluationVal()));
					rtb_value.setIsIndicator(true);
					// Whether the memo is shown depends on evaluationVal being present. When no
					// score was stored, the box shows "无内容" instead.
					if (!TextUtil.isNull(jDataEntity.getEvaluationVal()))
						et_evaluationMemo.setText(jDataEntity
								.getEvaluationMemo());
					else
						et_evaluationMemo.setText("无内容");
					// These three calls turn the evaluation box into plain read-only text for a
					// finished order.
					et_evaluationMemo.setFocusableInTouchMode(false);
					et_evaluationMemo.setEnabled(false);
					et_evaluationMemo.setBackground(null);
					
					break;
				default:
					break;
				}

			}

		}

	}

	private void setInStatusSecondInfo(JDataEntity jDataEntity) {
			if (!TextUtil.isNull(jDataEntity.getPatientName())) {
				tv_name.setText(jDataEntity.getPatientName());
			}
			if (!TextUtil.isNull(jDataEntity.getCardId())) {
				tv_idcard.setText(jDataEntity.getCardId());
			}
			// When both mobile numbers are present, the second overwrites the first. The
			// unconditional getMobile() assignment further down then replaces both.
			if (!TextUtil.isNull(jDataEntity.getMobile1())) {
				tv_phonenum.setText(jDataEntity.getMobile1());
			}
			if (!TextUtil.isNull(jDataEntity.getMobile2())) {
				tv_phonenum.setText(jDataEntity.getMobile2());
			}
			if (!TextUtil.isNull(jDataEntity.getSex() + "")) {
				// The sex value is compared as a string: "0" shows 女 (female) and any other value
				// shows 男 (male).
				if ((jDataEntity.getSex() + "").equals("0")) {
					tv_sex.setText("女");
				} else {
					tv_sex.setText("男");
				}
			}


			tv_memo.setText(jDataEntity.getConsultingMemo());
			tv_doctorname.setText(jDataEntity.getDoctorName());
			tv_age.setText(jDataEntity.getAge());
			tv_ordercode.setText(jDataEntity.getOrderCode());
			tv_orderAmount.setText(jDataEntity.getOrderAmount());
			tv_createDate.setText(jDataEntity.getCreateDate());
			// A consulting time containing 10:00:00 has that part removed and 上午 (morning)
			// appended. One containing 15:00:00 gets 下午 (afternoon). Any other time leaves
			// tv_servationtime unchanged.
			if(jDataEntity.getConsultingTime().contains("10:00:00")){
				String replace = jDataEntity.getConsultingTime().replace("10:00:00", "");
				tv_servationtime.setText(replace+"上午");
			}else if(jDataEntity.getConsultingTime().contains("15:00:00")){
				String replace = jDataEntity.getConsultingTime().replace("15:00:00", "");
				tv_servationtime.setText(replace+"下午");
			}
		
			tv_phonenum.setText(jDataEntity.getMobile());
			// A coupon amount shows the coupon row with its currency label. Without one, the row
			// is hidden and the text says no coupon was used.
			if (!TextUtil.isNull(jDataEntity.getCouponsMeony())) {
				tv_coupon.setText(jDataEntity.getCouponsMeony());
				ll_couponleft.setVisibility(View.VISIBLE);
				tv_couponyuan.setVisibility(View.VISIBLE);
			} else {
				tv_coupon.setText("未使用优惠劵");
				ll_couponleft.setVisibility(View.GONE);
				tv_couponyuan.setVisibility(View.GONE);
			}
			tv_consultingTitle.setText(jDataEntity.getConsultingTitle());
		
	}

	/**
	 * 获取订单详情列表
	 * 
	 * @param orderId
	 */
	private void httpGetOrderDetails(String orderId) {
		String url = "https://203.0.113.1/DOnline/mobile/patient/consulting/order/expert/view";
		JSONObject d_params = new JSONObject();
		try {
			// Order type "2" is sent with the order id to request this order's details.
			d_params.put("orderType", "2");// 订单类型
			d_params.put("id", orderId);// id订单Id

			String content = Submit.postSubmit(user, d_params);
			@SuppressWarnings("deprecation")
			JsonObjectPostRequest jsonObjectRequest =  new JsonObjectPostRequest(url, content
					, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					JEntity jEntity = mGsonUtils.jsonToObject(
							response.toString(), JEntity.class);
					JEntity.JInfoEntity jInfo = jEntity.getJInfo();
					Lg.d(className
							+ "ExpertsOnlineOrderDetailsAct_httpGetOrderDetails_infocode",
							"" + jInfo.getInfoCode());
					String infoCode = jInfo.getInfoCode();
					jData = jEntity.getJData();
					switch (infoCode) {
					case "888":
						// An empty or missing data list on success leaves every view and the grid
						// unchanged.
						if (jData != null && jData.size() > 0) {
							setPersonInfoText(jData);

							JDataEntity jDataEntity = jData.get(0);

							for (int i = 0; i < jData.size(); i++) {
								Lg.d(className
										+ "ExpertsOnlineOrderDetailsAct_httpGetOrderDetails++",
										"" + jData.get(i).toString());
							}
							// The adapter and the gallery both use this images list. When it is
							// empty, tv_accessorytext is shown in place of thumbnails.
							projectAttachmentList = jDataEntity.getImages();
							if (projectAttachmentList != null
									&& projectAttachmentList.size() > 0) {
								proOrderDetailsGrideAdp
										.replaceAll(projectAttachmentList);
								tv_accessorytext.setVisibility(View.GONE);
							} else {
								tv_accessorytext.setVisibility(View.VISIBLE);
							}

						}
						break;
					// An authentication failure clears the app login flag and stored preferences
					// but leaves the screen open.
					case "108":
						ToastUtils.showToast(mAct, "账号或密码错误，请重新登录");
						app.IsLogin = false;
						preferences.clear();
						break;
					case "205":
						ToastUtils.showToast(mAct, "订单不存在");
						
						break;

					default:
						break;
					}

				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {

				}
			});

			jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
					DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			RequestManager.getRequestQueue().add(jsonObjectRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showImageView(String imagesPath, int index) {
		AbLogUtil.i("imagesPath+++", imagesPath);
		Intent intent = new Intent(mAct, ShowGalleryAct.class);
		intent.putExtra("uri", imagesPath);
		// The gallery receives a 1-based position, so tapping the first thumbnail (position 0)
		// sends 1, along with the whole attachment list as serializable data.
		intent.putExtra("position", index + 1);
		intent.putExtra("data", (Serializable) projectAttachmentList);
		startActivity(intent);
	}

}
