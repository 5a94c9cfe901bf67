/*
 * Shows the details of one service reservation order and lets the patient cancel it or rate it,
 * depending on the order's status. initView reads the reservation id from the launching Intent and
 * requests the order; the response is rendered by setOrderInfo, setConfirmInfo and
 * setAccessoryInfo, which also decide which sections and buttons are visible. The fields
 * reservationId, ratingNum and evaluationMemo are shared between the click handlers, the
 * confirmation dialogs and the submit requests. Each request posts a body built by
 * Submit.postSubmit and branches on the response's infoCode: "888" is the success path, "108"
 * clears the login state, and "205" is the order-not-found case.
 */
package com.zenlevio.patient.act.order.orderson;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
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
import com.zenlevio.patient.act.main.ServiceReservationAct;
import com.zenlevio.patient.act.my.LoginAct;
import com.zenlevio.patient.act.order.ReservationOrderListAct;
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
import com.zenlevio.patient.utils.http.requests.HttpCallBack;
import com.zenlevio.patient.utils.sys.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReservationOrderDetailsAct extends BaseAct implements
		View.OnClickListener {
	@ViewInject(R.id.tv_name)
	TextView tv_name;
	@ViewInject(R.id.tv_age)
	TextView tv_age;
	@ViewInject(R.id.tv_sex)
	TextView tv_sex;
	@ViewInject(R.id.tv_idcard)
	TextView tv_idcard;
	@ViewInject(R.id.tv_ordercode)
	TextView tv_ordercode;
	@ViewInject(R.id.tv_createDate)
	TextView tv_createDate;
	@ViewInject(R.id.tv_reservationtype)
	TextView tv_reservationtype;
	@ViewInject(R.id.tv_servationtime)
	TextView tv_servationtime;
	@ViewInject(R.id.tv_phonenum)
	TextView tv_phonenum;
	@ViewInject(R.id.tv_phonenumsecond)
	TextView tv_phonenumsecond;
	@ViewInject(R.id.tv_hospitalName)
	TextView tv_hospitalName;
	@ViewInject(R.id.tv_deparname)
	TextView tv_deparname;
	@ViewInject(R.id.tv_combo)
	TextView tv_combo;
	@ViewInject(R.id.tv_memo)
	TextView tv_memo;
	@ViewInject(R.id.tv_orderStatus)
	TextView tv_orderStatus;
	@ViewInject(R.id.bt_commit)
	Button bt_commit;
	@ViewInject(R.id.bt_cancel)
	Button bt_cancel;
	@ViewInject(R.id.gv_accessory)
	GridView gv_accessory;
	@ViewInject(R.id.rtb_value)
	RatingBar rtb_value;
	@ViewInject(R.id.et_evaluationMemo)
	EditText et_evaluationMemo;
	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.title_liv)
	ImageView title_liv;
	@ViewInject(R.id.title_rtext)
	TextView title_rtext;
	@ViewInject(R.id.ll_cancel)
	LinearLayout ll_cancel;
	@ViewInject(R.id.ll_accessory)
	LinearLayout ll_accessory;
	@ViewInject(R.id.ll_evaluationView)
	LinearLayout ll_evaluationView;
	@ViewInject(R.id.ll_evaluationMemo)
	LinearLayout ll_evaluationMemo;
	@ViewInject(R.id.ll_consultingmemo)
	LinearLayout ll_consultingmemo;
	/**
	 * Grid adapter showing the up to three credential images; it is built over
	 * projectAttachmentList, which setAccessoryInfo fills.
	 */
	private ProOrderDetailsGrideAdp proOrderDetailsGrideAdp;
	/**
	 * Image list backing the grid; it is also passed as a Serializable extra to the gallery
	 * screen, so element order matches grid position.
	 */
	private List<JDataEntity.Images> projectAttachmentList;
	private String evaluationMemo;
	/**
	 * Data list from the last successful detail or submit response; only its first element is
	 * rendered.
	 */
	private List<JDataEntity> jData;
	/**
	 * Whole-star rating as a string, set only by EvaluationRatingListener, so it stays null until
	 * the user moves the rating bar in status "3".
	 */
	private String ratingNum;
	/**
	 * Order id from the "reservationId" Intent extra, used by the detail, cancel and evaluation
	 * requests.
	 */
	private String reservationId;

	/**
	 * Layout must be set and injected before the adapter is attached, because gv_accessory is null
	 * until ViewUtils.inject runs.
	 */
	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.act_mian_orderson_reservationorderdetails);
		ViewUtils.inject(this);
		// 照片列表
		projectAttachmentList = new ArrayList<JDataEntity.Images>();
		proOrderDetailsGrideAdp = new ProOrderDetailsGrideAdp(mAct,
				projectAttachmentList);
		gv_accessory.setAdapter(proOrderDetailsGrideAdp);
		/* 切换动画 进入、出来 */
		overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
		// With no id in the Intent no request is made and the screen keeps its layout defaults.
		reservationId = getIntent().getStringExtra("reservationId");
		if (!TextUtil.isNull(reservationId)) {
			// 获取订单详情
			httpGetOrderDetails(reservationId);
		}
	}

	/**
	 * Wires the listeners; the rating bar listener is attached later, and only for status "3" in
	 * setOrderInfo.
	 */
	@Override
	public void initData() {
		title.setText("我的服务预约订单详情");
		title_liv.setVisibility(View.VISIBLE);
		title_liv.setOnClickListener(this);
		title_rtext.setOnClickListener(this);
		bt_cancel.setOnClickListener(this);
		gv_accessory.setOnItemClickListener(new AccessoryItemClickListener());

	}

	/**
	 * Converts the bar's float rating to a whole-number string; for example, 3.5 becomes (int) 3.5
	 * = 3, so ratingNum is "3".
	 */
	private class EvaluationRatingListener implements RatingBar.OnRatingBarChangeListener {
		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating,
				boolean fromUser) {
			ratingNum = ((int) rating) + "";
			Lg.d("EvaluationRatingListener_ratingNum", "" + ratingNum);

		}

	}

	/**
	 * initInfo runs first on every click so evaluationMemo holds the trimmed current text before
	 * the submit checks read it.
	 */
	@Override
	public void onClick(View v) {
		// 获取输入框信息
		initInfo();
		switch (v.getId()) {
		// Back icon returns to the order list and closes this screen.
		case R.id.title_liv:
			Intent intent = new Intent(mAct, ReservationOrderListAct.class);
			startActivity(intent);
			finish();
			break;
		case R.id.title_rtext:
			// 提交评价
			if (ratingNum != null && !ratingNum.equals("0")) {
				// Submit is allowed only when a nonzero rating was chosen and the trimmed memo is
				// not empty; otherwise a toast names the missing input.
				if (!TextUtil.isNull(evaluationMemo)) {
					ShowDia("确认提交吗");
				} else {
					ToastUtils.showToast(mAct, "服务评价不能为空");
				}
			} else {
				ToastUtils.showToast(mAct, "服务评分不能为空");
			}
			break;
		case R.id.bt_cancel:
			ShowDiaCancel("确认取消订单？");
			break;
		}
	}

	/**
	 * Confirmation dialog for submitting the evaluation; it uses the shared ch_alert_dialog layout
	 * with its cancel button made visible.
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
		TextView alertmsg = (TextView) window
				.findViewById(R.id.alert_message);
		alertmsg.setGravity(Gravity.LEFT);
		TextView title = (TextView) window.findViewById(R.id.title);
		title.setText(titlemsg);
		// The stored rating is parsed as a double and cast back to int before sending, so "3" is
		// sent as "3"; the check in onClick guarantees ratingNum is non-null here.
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 提交评价
				double ratingNumDouble = Double.parseDouble(ratingNum);

				httpCommit(((int) ratingNumDouble) + "");
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
	}

	/**
	 * Confirmation dialog for cancelling the order; the dialog is passed on so the request's
	 * success callback can dismiss it.
	 */
	public void ShowDiaCancel(String titlemsg) {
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
		TextView alertmsg = (TextView) window
				.findViewById(R.id.alert_message);
		alertmsg.setGravity(Gravity.LEFT);
		TextView title = (TextView) window.findViewById(R.id.title);
		title.setText(titlemsg);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 取消订单
				httpDeleteOrder(reservationId, dlg);
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
	}

	/**
	 * 
	 * 订单取消
	 * 
	 */
	private void httpDeleteOrder(String orderId, final AlertDialog dlg) {
		// Cancels the order through BaseAct's Http helper; on success it shows a toast and closes
		// the screen, and on "108" it also opens LoginAct.
		String url = "https://203.0.113.10/DOnline/mobile/common/order/del";
		Lg.i(mAct + "-e--url", url);

		JSONObject d_params = new JSONObject();
		try {
			// Order type "5" and the order id form the cancel request.
			d_params.put("orderType", "5");
			d_params.put("id", orderId);
			String content = Submit.postSubmit(user, d_params);
			Lg.i(className + "---e---", content);

			Http(url, content, dialogMsg, new HttpCallBack() {
				@Override
				public void success(JSONObject jsonObject) {
					JEntity jEntity = mGsonUtils.jsonToObject(
							jsonObject.toString(), JEntity.class);
					String infoCode = jEntity.getJInfo().getInfoCode();
					List<JDataEntity> jData = jEntity.getJData();
					// The progress dialog is dismissed before the infoCode branch, so every
					// response code closes it.
					dialogUtil.dismissDialog();
					switch (infoCode) {
					case "888":
						if (jData != null && jData.size() > 0) {
						}
						ToastUtils.showToast(mAct, "订单取消成功");

						finish();
						break;
					// Invalid login: the app login flag is cleared, stored preferences are wiped,
					// and the login screen is started.
					case "108":
						AbLogUtil.i(mAct, "账号密码错误，请重新登录");
						app.IsLogin = false;
						preferences.clear();
						/* 用户信息失效，跳转登录 */
						Intent intent = new Intent(mAct, LoginAct.class);
						startActivity(intent);
						break;
					case "205":
						ToastUtils.showToast(mAct, "此订单不存在");
						break;

					default:
						break;
					}
					// The confirmation dialog is dismissed after every handled response code,
					// including unknown ones.
					if (dlg != null) {
						dlg.dismiss();
					}
				}

				@Override
				public void failed(String result) {

				}
			}, true);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reads the evaluation text, trimmed, into evaluationMemo.
	 */
	private void initInfo() {
		evaluationMemo = et_evaluationMemo.getText().toString().trim();
	}

	/**
	 * 提交评价
	 * 
	 * 
	 */
	private void httpCommit(String ratingNum) {
		// Posts the evaluation (id, type "3", whole-number rating, memo) through a Volley request
		// queued on RequestManager's queue.
		String url = "https://203.0.113.10/DOnline/mobile/common/evaluatione/edit";

		JSONObject d_params = new JSONObject();
		try {

			d_params.put("id", reservationId);
			d_params.put("doctorType", "3");
			d_params.put("evaluationVal", ratingNum);
			d_params.put("evaluationMemo", evaluationMemo);
			String content = Submit.postSubmit(user, d_params);
			final JsonObjectPostRequest request = new JsonObjectPostRequest(url,
					content, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jsonObject) {

							JEntity jEntity = mGsonUtils.jsonToObject(
									jsonObject.toString(), JEntity.class);
							JEntity.JInfoEntity jInfo = jEntity.getJInfo();
							Lg.d(className
									+ "FacetofaceOrderDetailsAct_httpGetOrderDetails_infocode",
									"" + jInfo.getInfoCode());
							String infoCode = jInfo.getInfoCode();
							jData = jEntity.getJData();
							switch (infoCode) {
							case "888":
								ToastUtils.showToast(mAct, "提交成功");
								// The screen finishes on success; the following loop only logs the
								// returned entries.
								finish();
								if (jData != null && jData.size() > 0) {
									for (int i = 0; i < jData.size(); i++) {

										Lg.d(className
												+ "ReservationConfirmAct_httpGetOrderDetails++",
												""
														+ jData.get(i)
																.toString());

									}
								}
								break;
							// Unlike the cancel request, this path clears the login state without
							// opening the login screen.
							case "108":
								// 账号或密码错误，请重新登录
								ToastUtils.showToast(mAct, "账号或密码错误，请重新登录");

								app.IsLogin = false;
								preferences.clear();

								break;
							case "205":
								// 订单不存在
								ToastUtils.showToast(mAct, "订单不存在");
								break;
							default:
								break;
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
						}
					});
			// Volley policy: 20000 ms timeout, one retry, backoff multiplier 1.0.
			request.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1.0f));
			RequestManager.getRequestQueue().add(request);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取订单详情
	 * 
	 * 
	 */
	private void httpGetOrderDetails(String orderId) {
		// Fetches the order by reservationId and, on "888", renders the first returned entry.
		String url = "https://203.0.113.10/DOnline/mobile/patient/reservation/order/view";

		JSONObject d_params = new JSONObject();
		try {

			d_params.put("reservationId", orderId);

			String content = Submit.postSubmit(user, d_params);
			final JsonObjectPostRequest request = new JsonObjectPostRequest(url,
					content, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jsonObject) {

							JEntity jEntity = mGsonUtils.jsonToObject(
									jsonObject.toString(), JEntity.class);
							JEntity.JInfoEntity jInfo = jEntity.getJInfo();
							Lg.d(className
									+ "ReservationConfirmAct_httpGetOrderDetails_infocode",
									"" + jInfo.getInfoCode());
							String infoCode = jInfo.getInfoCode();

							switch (infoCode) {
							case "888":

								/*
								 * 设置view
								 */

								jData = jEntity.getJData();

								// Each pass of the loop logs entry i but renders jData.get(0), so
								// only the first entry reaches the views.
								if (jData != null && jData.size() > 0) {
									for (int i = 0; i < jData.size(); i++) {

										Lg.d(className
												+ "ReservationConfirmAct_httpGetOrderDetails++",
												""
														+ jData.get(i)
																.toString());

										JDataEntity jDataEntity = jData.get(0);
										if (jDataEntity != null) {
											// 订单信息

											setOrderInfo(jDataEntity);

											// 设置订单中的证件证明
											setAccessoryInfo(jDataEntity);
										}
									}
								}
								break;
							case "108":
								// 账号或密码错误，请重新登录
								ToastUtils.showToast(mAct, "账号或密码错误，请重新登录");

								app.IsLogin = false;
								preferences.clear();
								break;
							case "205":
								break;
							default:
								break;
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
						}
					});
			request.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1.0f));
			RequestManager.getRequestQueue().add(request);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds three image items from credential URLs 1 to 3 in that order, appends them to
	 * projectAttachmentList, and hands the list to the adapter.
	 */
	private void setAccessoryInfo(JDataEntity jDataEntity) {
		if (jDataEntity != null) {
			JDataEntity.Images credentials1 = jDataEntity.new Images();
			credentials1.setImgUrl(jDataEntity.getCredentialsUrl1());
			projectAttachmentList.add(credentials1);
			JDataEntity.Images credentials2 = jDataEntity.new Images();
			credentials2.setImgUrl(jDataEntity.getCredentialsUrl2());
			projectAttachmentList.add(credentials2);
			JDataEntity.Images credentials3 = jDataEntity.new Images();
			credentials3.setImgUrl(jDataEntity.getCredentialsUrl3());
			projectAttachmentList.add(credentials3);
			// The list already holds the three items added above, so replaceAll is reached
			// whenever jDataEntity is non-null.
			if (projectAttachmentList != null
					&& projectAttachmentList.size() > 0) {
				proOrderDetailsGrideAdp.replaceAll(projectAttachmentList);
			}
		}

	}

	/**
	 * 设置订单信息
	 * 
	 * 
	 */
	private void setOrderInfo(JDataEntity jDataEntity) {
		// Chooses the visible sections from the status string; every listed status fills the
		// detail fields through setConfirmInfo, and an unknown status changes nothing.
		switch (jDataEntity.getOrderStatus()) {
		// Pending: evaluation, images and submit are hidden, and cancel is offered.
		case "1":// 待处理
			ll_evaluationView.setVisibility(View.GONE);
			ll_evaluationMemo.setVisibility(View.GONE);
			ll_accessory.setVisibility(View.GONE);
			title_rtext.setVisibility(View.GONE);
			setConfirmInfo(jDataEntity);
			ll_cancel.setVisibility(View.VISIBLE);
			break;

		// Status "2" only fills the fields and leaves visibility as the layout sets it.
		case "2":
			setConfirmInfo(jDataEntity);
			break;

		// Replied: cancel is hidden, the submit text appears, and the rating bar becomes editable
		// with the listener that sets ratingNum.
		case "3":// 已回复，可评价
			ll_cancel.setVisibility(View.GONE);
			setConfirmInfo(jDataEntity);
			title_rtext.setVisibility(View.VISIBLE);
			title_rtext.setText("提交");
			ll_evaluationView.setVisibility(View.VISIBLE);
			ll_evaluationMemo.setVisibility(View.VISIBLE);
			ll_accessory.setVisibility(View.VISIBLE);
			rtb_value.setMax(5);
			rtb_value.setOnRatingBarChangeListener(new EvaluationRatingListener());
			break;
		// Completed: the stored evaluation is shown read-only; an empty memo shows a placeholder
		// and disables the text box.
		case "5":// 已完成，显示评价
			ll_cancel.setVisibility(View.GONE);
			title_rtext.setVisibility(View.GONE);
			ll_evaluationView.setVisibility(View.VISIBLE);
			ll_evaluationMemo.setVisibility(View.VISIBLE);
			ll_accessory.setVisibility(View.VISIBLE);
			setConfirmInfo(jDataEntity);
			if (!TextUtil.isNull(jDataEntity.getEvaluationMemo())) {
				et_evaluationMemo.setText(jDataEntity.getEvaluationMemo());
			} else {
				et_evaluationMemo.setText("无内容");
				et_evaluationMemo.setEnabled(false);
			}
			// 评分
			rtb_value.setMax(5);
			Lg.d("getEvaluationVal++ ", "" + jDataEntity.getEvaluationValue());
			Lg.d("getEvaluationValue++ ", ""
					+ jDataEntity.getEvaluationValue());
			// An empty stored value gives a rating of 0; otherwise the string is parsed as a
			// float, for example "4" gives 4.0 stars.
			rtb_value.setRating(TextUtil.isNull(jDataEntity.getEvaluationValue()) ? 0
					: Float.parseFloat(jDataEntity.getEvaluationValue()));
			// Indicator mode keeps the user from changing a completed order's rating.
			rtb_value.setIsIndicator(true);
			break;

		// Cancelled: cancel, submit, evaluation and images are all hidden.
		case "4":// 已取消
			ll_cancel.setVisibility(View.GONE);
			title_rtext.setVisibility(View.GONE);
			ll_evaluationView.setVisibility(View.GONE);
			ll_evaluationMemo.setVisibility(View.GONE);
			ll_accessory.setVisibility(View.GONE);
			setConfirmInfo(jDataEntity);
			break;

		default:
			break;
		}
	}

	/**
	 * Copies patient and order fields into the text views; empty optional fields show a
	 * placeholder, except hospital and department, which keep their previous text.
	 */
	private void setConfirmInfo(JDataEntity jDataEntity) {
		Lg.d("ReservationConfirmAct_setConfirmInfo", "typePosition"
				+ jDataEntity.getReservationType());
		tv_name.setText(jDataEntity.getPatientName());
		tv_age.setText(jDataEntity.getAge());
		tv_idcard.setText(jDataEntity.getCardId());
		tv_ordercode.setText(jDataEntity.getOrderCode());
		// Only statuses "1", "3", "4" and "5" get a status label; any other status leaves the view
		// unchanged.
		if (jDataEntity.getOrderStatus().equals("1")) {
			tv_orderStatus.setText("待处理");
		} else if (jDataEntity.getOrderStatus().equals("3")) {
			tv_orderStatus.setText("已回复");
		} else if (jDataEntity.getOrderStatus().equals("4")) {
			tv_orderStatus.setText("已取消");
		} else if (jDataEntity.getOrderStatus().equals("5")) {
			tv_orderStatus.setText("已完成");
		}
		tv_createDate.setText(jDataEntity.getCreateDate());

		// The sex value is concatenated into a string; "0" shows the female label and any other
		// non-empty string shows the male label.
		if (!TextUtil.isNull("" + jDataEntity.getSex())) {
			if (("" + jDataEntity.getSex()).equals("0")) {
				tv_sex.setText("女");
			} else {
				tv_sex.setText("男");
			}
		} else {
			tv_sex.setText("无");
		}
		if (!TextUtil.isNull(jDataEntity.getHospitalName())) {
			tv_hospitalName.setText(jDataEntity.getHospitalName());
		}
		if (!TextUtil.isNull(jDataEntity.getDepartName())) {
			tv_deparname.setText(jDataEntity.getDepartName());
		}

		if (!TextUtil.isNull(jDataEntity.getMemo())) {
			tv_memo.setText(jDataEntity.getMemo());
		} else {
			tv_memo.setText("无内容");
		}
		// Worked example: reservation type "0" gives serviceType[0 + 1], that is, serviceType[1].
		if (!TextUtil.isNull(jDataEntity.getReservationType())) {
			// 预约类型在 serviceType 中的下标需要加一
			tv_reservationtype
					.setText(ServiceReservationAct.serviceType[Integer
							.parseInt(jDataEntity.getReservationType()) + 1]);
		}
		if (!TextUtil.isNull(jDataEntity.getMobile1())) {
			tv_phonenum.setText(jDataEntity.getMobile1());
		} else {
			tv_phonenum.setText("无");
		}
		if (!TextUtil.isNull(jDataEntity.getMobile2())) {
			tv_phonenumsecond.setText(jDataEntity.getMobile2());
		} else {
			tv_phonenumsecond.setText("无");
		}
		if (!TextUtil.isNull(jDataEntity.getComboName())) {
			tv_combo.setText(jDataEntity.getComboName());
		} else {
			tv_combo.setText("无");
		}
		if (!TextUtil.isNull(jDataEntity.getReservationDate())) {
			tv_servationtime.setText(jDataEntity.getReservationDate());
		} else {
			tv_servationtime.setText("无");
		}
	}

	/**
	 * 图片点击事件
	 * 
	 */
	private class AccessoryItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The clicked item is read from the adapter, so its URL matches the grid cell that was
			// tapped.
			JDataEntity.Images images = (JDataEntity.Images) parent.getAdapter().getItem(position);
			showImageView(images.getImgUrl(), position);

		}
	}

	/***
	 * 显示图片
	 * 
	 */
	private void showImageView(String imageUrl, int position) {
		// Opens ShowGalleryAct with the tapped URL, its one-based position (grid position 0 is
		// sent as 1), and the full image list.
		AbLogUtil.i("imagesPath+++", imageUrl);
		Intent intent = new Intent(mAct, ShowGalleryAct.class);
		intent.putExtra("uri", imageUrl);

		// 位置从1开始
		intent.putExtra("position", position + 1);
		// 用集合装载图片列表
		intent.putExtra("data", (Serializable) projectAttachmentList);
		startActivity(intent);
	}

}
