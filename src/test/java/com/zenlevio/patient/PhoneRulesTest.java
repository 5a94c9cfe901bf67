/*
 * Robolectric tests that drive the telephone consultation screens and check their refusals and
 * error paths rather than the normal flow. Each test builds its state through helpers statically
 * imported from PhoneJobsTest, such as accounts, orders, taps and toast checks. It can also change
 * an order on the server's store behind an open screen. The pattern is to act on a screen, assert
 * the toast it shows, then assert what did or did not change on the server or in the queue of
 * started activities. Static state such as the photo list is cleared in setup, so earlier tests
 * cannot leak into the order form.
 */
package com.zenlevio.patient;

import static com.zenlevio.patient.PhoneJobsTest.P;
import static com.zenlevio.patient.PhoneJobsTest.assertToast;
import static com.zenlevio.patient.PhoneJobsTest.confirm;
import static com.zenlevio.patient.PhoneJobsTest.data;
import static com.zenlevio.patient.PhoneJobsTest.freshAccount;
import static com.zenlevio.patient.PhoneJobsTest.next;
import static com.zenlevio.patient.PhoneJobsTest.phoneOrder;
import static com.zenlevio.patient.PhoneJobsTest.rows;
import static com.zenlevio.patient.PhoneJobsTest.tap;
import static com.zenlevio.patient.PhoneJobsTest.text;
import static com.zenlevio.patient.PhoneJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;

import com.zenlevio.patient.act.main.TelephoneCounSelingAct;
import com.zenlevio.patient.act.main.mainson.TelephoneDoctorDetailsAct;
import com.zenlevio.patient.act.main.mainson.TelephoneDoctorOrderAct;
import com.zenlevio.patient.act.main.mainson.TelephoneOrderConfirmAct;
import com.zenlevio.patient.act.order.TelephoneOrderListAct;
import com.zenlevio.patient.act.order.orderson.TelephoneOrderDetailsAct;
import com.zenlevio.patient.entity.JDataEntity;
import com.zenlevio.patient.entity.data.UserEntity;
import com.zenlevio.patient.photo.util.Bimp;
import com.zenlevio.patient.utils.MyPreferences;
import com.zenlevio.patient.utils.Submit;

import java.time.LocalDate;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/** The rules and error paths the telephone consultation jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class PhoneRulesTest {
	/**
	 * Handle to the backend from setup; tests use its store() to read orders and to change their
	 * status between screen actions.
	 */
	BackendServer server;

	@Before
	public void startBackend() {
		server = Backend.start();
		Bimp.tempSelectBitmap.clear(); // the order form's photos: a static list other screens may have left filled
	}

	/**
	 * Builds an explicit intent in the application context, for screens opened directly with
	 * extras instead of from a previous screen.
	 */
	static Intent intent(Class<?> type) {
		return new Intent(RuntimeEnvironment.getApplication(), type);
	}

	/**
	 * Doctor list: the department picker refuses until a hospital is chosen, and a search with no
	 * match empties the list while an empty search brings back all three doctors. Tapping a row
	 * while signed out still opens the details, with the row's entity as the serializable extra,
	 * and also shows the not-signed-in toast.
	 */
	@Test
	public void doctorListSearchMissPagingAndSignedOutOpen() {
		TelephoneCounSelingAct act = PhoneJobsTest.doctorList();
		ListView list = act.findViewById(R.id.lv_docterlist);
		rows(list, R.id.tv_doctorname, "[赵敏, 孙立, 周洁]");
		tap(act, R.id.rl_departments);
		assertToast("请先选择医院");
		type(act, R.id.et_search, "王");
		tap(act, R.id.iv_search);
		assertToast("没有这个医生");
		assertEquals("[]", rows(list, R.id.tv_doctorname, "[]").toString());
		type(act, R.id.et_search, "");
		tap(act, R.id.iv_search);
		rows(list, R.id.tv_doctorname, "[赵敏, 孙立, 周洁]");
		Backend.tapRow(list, 2); // signed out: the details still open
		assertEquals("孙立", ((JDataEntity) next(act, TelephoneDoctorDetailsAct.class).getSerializableExtra("telephonecounselingJdata")).getDoctorName());
		assertToast("当前未登录");
		// Ends with the shared check, reused from ExpertJobsTest, that a failed refresh of this
		// list is handled.
		ExpertJobsTest.refreshFails(list);
	}

	/**
	 * Doctor details while signed out: each of the five actions answers with the log-in toast and
	 * starts nothing, and a half-day marked "0" in the month's schedule refuses booking. A login
	 * whose password changed elsewhere is dropped on the first action that reaches the server, and
	 * the saved mobile is cleared.
	 */
	@Test
	public void doctorDetailsNeedLoginOffDutyHalfDaysAndStaleLogin() throws Exception {
		TelephoneDoctorDetailsAct d = PhoneJobsTest.details(3); // 周洁: some half-days off duty
		for (int id : new int[] { R.id.iv_attention, R.id.ll_online, R.id.ll_telephoneconsult, R.id.tv_moreInfo, R.id.bt_next }) {
			// Reset for each id, so each assertion sees the toast of that tap and not one left by
			// the previous tap.
			ShadowToast.reset();
			tap(d, id);
			assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		}
		// None of the five taps may have queued an activity start.
		assertEquals(null, shadowOf(d).getNextStartedActivity());
		GridView gv = d.findViewById(R.id.gv_doctor);
		assertTrue(Backend.idleUntil(() -> gv.getAdapter() != null)); // the month's schedule has come
		// Taps the forenoon cell of the first day whose forenoon is "0"; if no day has one,
		// nothing is tapped and the toast assertion below fails.
		for (int i = 0; i < gv.getAdapter().getCount(); i++) {
			JDataEntity day = (JDataEntity) gv.getAdapter().getItem(i);
			if ("0".equals(day.getForenoon())) {
				gv.getAdapter().getView(i, null, gv).findViewById(R.id.tv_forenoon).performClick();
				break;
			}
		}
		assertToast("当前不可预约");
		assertEquals(null, shadowOf(d).getNextStartedActivity());

		// The first element of freshAccount's array is the account's user.
		UserEntity user = (UserEntity) freshAccount()[0];
		Backend.signIn(user.getMobile(), "changed1"); // the password was changed on another phone
		TelephoneDoctorDetailsAct stale = PhoneJobsTest.details(1);
		tap(stale, R.id.iv_attention);
		assertToast("账号或密码错误,请重新登录");
		// An empty stored mobile shows the app forgot the login once the server refused it.
		assertEquals("", new MyPreferences(stale).getMobile());
	}

	/**
	 * Order form: on submit the checks run in a fixed order, first the ticked notice, then a time,
	 * then after confirmation a title, then at least one contact number. A past day or a malformed
	 * second number is refused on the spot, and the server holds no order at the end.
	 */
	@Test
	public void orderFormChecksAndServerRefusals() throws Exception {
		Object[] acc = freshAccount();
		UserEntity user = (UserEntity) acc[0];
		// Adds a family member with an empty mobile, so the patient spinner holds four entries
		// (three in the next test) and position 3 is a patient with no number.
		JSONObject noPhone = new JSONObject().put("patientName", "李雷").put("sex", "1").put("age", "8").put("mobile", "");
		data(Backend.post(P + "family/members/edit", Submit.postSubmit(user, noPhone)));
		TelephoneDoctorDetailsAct d = PhoneJobsTest.details(1);
		tap(d, R.id.ll_telephoneconsult);
		TelephoneDoctorOrderAct o = Backend.open(TelephoneDoctorOrderAct.class, next(d, TelephoneDoctorOrderAct.class));
		Spinner sp = o.findViewById(R.id.sp_patientname);
		// Waits until the patient list, including the added member, has loaded.
		assertTrue(Backend.idleUntil(() -> sp.getAdapter() != null && sp.getAdapter().getCount() == 4));
		tap(o, R.id.title_rtext);
		assertToast("请先阅读须知");
		tap(o, R.id.cb_notice);
		tap(o, R.id.title_rtext);
		assertToast("请选择预约时间");
		PhoneJobsTest.pickTime(o, LocalDate.now().minusDays(1), 10);
		assertToast("当前时间不可选");
		// The refused past time must not be written into the field.
		assertEquals("", text(o, R.id.tv_callbacktime));

		// The second number is checked when its field loses focus, so focus goes there first and
		// then moves to the title field.
		View second = o.findViewById(R.id.et_phonenumsecond);
		second.requestFocus();
		type(o, R.id.et_phonenumsecond, "12345");
		o.findViewById(R.id.et_consulttitle).requestFocus();
		assertToast("联系方式格式不正确");

		// A valid time and a cleared second number leave only the title and contact checks to
		// fail.
		PhoneJobsTest.pickTime(o, LocalDate.now().plusDays(1), 10);
		type(o, R.id.et_phonenumsecond, "");
		sp.setSelection(3); // 李雷 has no phone
		tap(o, R.id.title_rtext);
		confirm();
		assertToast("标题为空！");
		type(o, R.id.et_consulttitle, "发烧");
		tap(o, R.id.title_rtext);
		confirm();
		assertToast("至少有一个联系方式");
		// None of the refused submits created an order.
		assertTrue(server.store().orderIds(user.getMobile()).isEmpty());

		// The photo list was cleared in setup, so these three are the only photos.
		for (int i = 0; i < 3; i++) PhoneJobsTest.takePhoto(o);
		assertEquals(3, ((GridView) o.findViewById(R.id.gv_accessory)).getAdapter().getCount()); // no add cell after three
	}

	/**
	 * A submit while the server is down shows the connection error and closes the confirmation
	 * dialog. After that, confirming twice before the answer must still create exactly one order.
	 */
	@Test
	public void aFailedOrderSaysSoAndADoubleTapOrdersOnce() throws Exception {
		UserEntity user = (UserEntity) freshAccount()[0];
		TelephoneDoctorDetailsAct d = PhoneJobsTest.details(1);
		tap(d, R.id.ll_telephoneconsult);
		TelephoneDoctorOrderAct o = Backend.open(TelephoneDoctorOrderAct.class, next(d, TelephoneDoctorOrderAct.class));
		Spinner sp = o.findViewById(R.id.sp_patientname);
		// This account has no extra member, so there are three patients; position 2 is picked, and
		// the wait for its phone number lets the contact check pass.
		assertTrue(Backend.idleUntil(() -> sp.getAdapter() != null && sp.getAdapter().getCount() == 3));
		sp.setSelection(2);
		assertTrue(Backend.idleUntil(() -> text(o, R.id.tv_phonenum).length() > 0));
		PhoneJobsTest.pickTime(o, LocalDate.now().plusDays(1), 10);
		type(o, R.id.et_consulttitle, "发烧");
		tap(o, R.id.cb_notice);
		// The lambda runs with the server unreachable; the steps after it succeed, so it answers
		// again afterwards.
		Backend.serverDown(() -> {
			tap(o, R.id.title_rtext);
			confirm();
			assertToast("服务器连接异常");
			assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		});
		tap(o, R.id.title_rtext);
		confirm();
		confirm(); // tapped again before the answer
		assertToast("订单提交成功！");
		Thread.sleep(500); // a second order, had one been sent, has reached the server
		// Exactly one stored order proves the second confirm was ignored.
		assertEquals(1, server.store().orderIds(user.getMobile()).size());
	}

	/**
	 * Confirm screen opened with Act set to TelephoneDoctorOrderAct, as after placing an order.
	 * Paying an order cancelled meanwhile fails, and reopening it shows it cancelled with both
	 * buttons hidden. Cancelling an order paid meanwhile is refused, back only closes, and another
	 * account cannot open the order.
	 */
	@Test
	public void confirmScreenAnswersOrdersChangedElsewhere() throws Exception {
		Object[] acc = freshAccount();
		UserEntity user = (UserEntity) acc[0];
		// Two unpaid orders on one account: one to be cancelled on the server, one to be paid
		// behind the open screen.
		String gone = phoneOrder(user, (String) acc[1], "头痛"), paid = phoneOrder(user, (String) acc[1], "失眠");
		Intent in = intent(TelephoneOrderConfirmAct.class).putExtra("Act", "TelephoneDoctorOrderAct");
		// new Intent(in) copies the shared extras, so each open adds its own orderId and in itself
		// keeps none.
		TelephoneOrderConfirmAct c = Backend.open(TelephoneOrderConfirmAct.class, new Intent(in).putExtra("orderId", gone));
		// Waiting for the amount 60.0 makes sure the order has loaded before its status is changed
		// under it.
		assertTrue(Backend.idleUntil(() -> "60.0".equals(text(c, R.id.tv_paymentamount))));
		server.store().setOrderStatus(gone, "4"); // cancelled by the hospital meanwhile
		tap(c, R.id.bt_commit);
		confirm();
		assertToast("支付失败");
		TelephoneOrderConfirmAct again = Backend.open(TelephoneOrderConfirmAct.class, new Intent(in).putExtra("orderId", gone));
		assertTrue(Backend.idleUntil(() -> "已取消".equals(text(again, R.id.tv_orderStatus))));
		assertFalse(again.findViewById(R.id.bt_commit).isShown() || again.findViewById(R.id.bt_cancel).isShown());

		TelephoneOrderConfirmAct p = Backend.open(TelephoneOrderConfirmAct.class, new Intent(in).putExtra("orderId", paid));
		server.store().confirmPayment(paid);
		tap(p, R.id.bt_cancel);
		confirm();
		assertToast("此订单不存在");
		// The order keeps status "1", so the refused cancel changed nothing on the server.
		assertEquals("1", server.store().order(paid).get("orderStatus").getAsString());
		tap(p, R.id.title_liv); // opened after ordering: back just closes
		assertEquals(null, shadowOf(p).getNextStartedActivity());

		freshAccount(); // another patient signs in on this phone
		Backend.open(TelephoneOrderConfirmAct.class, new Intent(in).putExtra("orderId", paid));
		assertToast("订单不存在");
	}

	/**
	 * Order list: eleven orders give a first page of ten, newest first, and opening the list with
	 * orderResult=success closes order screens left open and shows the paid order as pending. The
	 * unpaid tab lists the cancelled order before the rest, and a stale login is refused.
	 */
	@Test
	public void orderListPagesCancelledLabelAndArrivalAfterPayment() throws Exception {
		Object[] acc = freshAccount();
		UserEntity user = (UserEntity) acc[0];
		String first = null;
		// The first id kept is the oldest order, T0, which page one (T10 down to T1) leaves out.
		for (int i = 0; i < 11; i++) {
			String id = phoneOrder(user, (String) acc[1], "T" + i);
			if (first == null) first = id;
		}
		TelephoneOrderListAct l = Backend.open(TelephoneOrderListAct.class);
		ListView list = l.findViewById(R.id.lv_telephoneorderlist);
		assertTrue(Backend.idleUntil(() -> PhoneJobsTest.texts(list, R.id.tv_consultingTitle).size() == 10)); // page 1 of 11
		assertEquals("T10", PhoneJobsTest.texts(list, R.id.tv_consultingTitle).get(0));

		Intent open = intent(TelephoneOrderConfirmAct.class).putExtra("Act", "TelephoneOrderListAct").putExtra("orderId", first);
		TelephoneOrderConfirmAct c = Backend.open(TelephoneOrderConfirmAct.class, open);
		server.store().confirmPayment(first);
		String cancelled = phoneOrder(user, (String) acc[1], "取消的");
		server.store().setOrderStatus(cancelled, "4");
		TelephoneOrderListAct paid = Backend.open(TelephoneOrderListAct.class, intent(TelephoneOrderListAct.class).putExtra("orderResult", "success"));
		assertTrue(c.isFinishing()); // the order screens left behind are closed
		// Only T0 was paid, so this list shows a single pending row.
		assertEquals("[待处理]", rows(paid.findViewById(R.id.lv_telephoneorderlist), R.id.tv_orderStatus, "[待处理]").toString());
		tap(paid, R.id.tv_notpaid);
		String unpaid = "[订单已取消, -, -, -, -, -, -, -, -, -]"; // newest first: the cancelled one, then T10..T2
		assertEquals(unpaid, rows(paid.findViewById(R.id.lv_telephoneorderlist), R.id.tv_orderStatus, unpaid).toString());

		Backend.signIn(user.getMobile(), "changed1");
		Backend.open(TelephoneOrderListAct.class);
		assertToast("账号或密码错误，请重新登录");
	}

	/**
	 * Rating: a paid order without a reply shows neither the rate action nor the rating view. On a
	 * replied order the checks run stars, then text, then the tick, and stars are checked again
	 * when dragged back to zero. A submit after the order was set back to "2" is refused and
	 * stores no rating.
	 */
	@Test
	public void ratingNeedsStarsTextAndTheTickAndOnlyARepliedOrder() throws Exception {
		Object[] acc = freshAccount();
		String pending = phoneOrder((UserEntity) acc[0], (String) acc[1], "头痛"), replied = phoneOrder((UserEntity) acc[0], (String) acc[1], "失眠");
		server.store().confirmPayment(pending);
		server.store().confirmPayment(replied);
		TelephoneOrderDetailsAct p = Backend.open(TelephoneOrderDetailsAct.class, intent(TelephoneOrderDetailsAct.class).putExtra("orderId", pending));
		assertTrue(Backend.idleUntil(() -> "待处理".equals(text(p, R.id.tv_orderStatus))));
		assertFalse(p.findViewById(R.id.title_rtext).isShown() || p.findViewById(R.id.ll_evaluationView).isShown());

		// A reply, even with empty text, moves the order to awaiting rating.
		server.store().replyOrder(replied, "");
		TelephoneOrderDetailsAct d = Backend.open(TelephoneOrderDetailsAct.class, intent(TelephoneOrderDetailsAct.class).putExtra("orderId", replied));
		assertTrue(Backend.idleUntil(() -> "待评价".equals(text(d, R.id.tv_orderStatus))));
		tap(d, R.id.title_rtext);
		assertToast("服务评分不能为空");
		RatingBar stars = d.findViewById(R.id.rtb_value);
		stars.setRating(3);
		tap(d, R.id.title_rtext);
		assertToast("服务评价不能为空");
		type(d, R.id.et_evaluationMemo, "还行");
		tap(d, R.id.title_rtext);
		assertToast("请确认是否咨询");
		tap(d, R.id.cb_affirm);
		stars.setRating(0); // dragged back to none
		tap(d, R.id.title_rtext);
		assertToast("服务评分不能为空");
		stars.setRating(2);
		server.store().setOrderStatus(replied, "2"); // the doctor's side reopened it
		tap(d, R.id.title_rtext);
		confirm();
		assertToast("订单不存在");
		// evaluationVal stays "0", so the refused submit stored none of the two stars.
		assertEquals("0", server.store().order(replied).get("evaluationVal").getAsString());
	}
}
