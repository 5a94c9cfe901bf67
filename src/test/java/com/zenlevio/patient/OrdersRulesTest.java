/*
 * Checks the guard rules and error paths behind the order jobs. These cover sign-in redirects and
 * the order in which a form asks for its fields. They also cover the server's refusal codes for
 * reservations, cancels, ratings, payments and coupons, and lists and detail screens whose data
 * changed or whose server is down. Most steps reuse OrdersJobsTest's static helpers. @Before
 * therefore points OrdersJobsTest.server at this test's backend before any helper runs. Many rules
 * are checked twice: once through a screen's toast, and once by posting straight to the server and
 * comparing infoCode.
 */
package com.zenlevio.patient;

import static com.zenlevio.patient.OrdersJobsTest.buyCombo;
import static com.zenlevio.patient.OrdersJobsTest.call;
import static com.zenlevio.patient.OrdersJobsTest.code;
import static com.zenlevio.patient.OrdersJobsTest.coupons;
import static com.zenlevio.patient.OrdersJobsTest.fresh;
import static com.zenlevio.patient.OrdersJobsTest.next;
import static com.zenlevio.patient.OrdersJobsTest.reserve;
import static com.zenlevio.patient.OrdersJobsTest.rows;
import static com.zenlevio.patient.OrdersJobsTest.started;
import static com.zenlevio.patient.OrdersJobsTest.sure;
import static com.zenlevio.patient.OrdersJobsTest.text;
import static com.zenlevio.patient.OrdersJobsTest.toast;
import static com.zenlevio.patient.OrdersJobsTest.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenlevio.patient.act.main.ServiceReservationAct;
import com.zenlevio.patient.act.main.mainson.ComboPayConfirmAct;
import com.zenlevio.patient.act.main.mainson.ComboProductOrderAct;
import com.zenlevio.patient.act.main.mainson.ExpertsOnlineOrderConfirmAct;
import com.zenlevio.patient.act.main.mainson.FacetofaceOrderConfirmAct;
import com.zenlevio.patient.act.main.mainson.ReservationConfirmAct;
import com.zenlevio.patient.act.main.mainson.TelephoneOrderConfirmAct;
import com.zenlevio.patient.act.my.LoginAct;
import com.zenlevio.patient.act.my.MyAttentionAct;
import com.zenlevio.patient.act.my.MyComboAct;
import com.zenlevio.patient.act.my.MyCouponAct;
import com.zenlevio.patient.act.my.myson.CouponDetailsAct;
import com.zenlevio.patient.act.my.myson.MyComboDetailsAct;
import com.zenlevio.patient.act.order.CheckstandAct;
import com.zenlevio.patient.act.order.ComboOrderListAct;
import com.zenlevio.patient.act.order.ExpertsOnlineOrderListAct;
import com.zenlevio.patient.act.order.FacetofaceOrderListAct;
import com.zenlevio.patient.act.order.ReservationOrderListAct;
import com.zenlevio.patient.act.order.TelephoneOrderListAct;
import com.zenlevio.patient.act.order.orderson.ReservationOrderDetailsAct;
import com.zenlevio.patient.chat.chatui.act.MainActivity;
import com.zenlevio.patient.entity.JDataEntity;
import com.zenlevio.patient.entity.data.UserEntity;
import com.zenlevio.patient.utils.Submit;

import java.time.LocalDate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/** The rules and error paths under the order, reservation, combo, coupon and checkout jobs. */
@RunWith(RobolectricTestRunner.class)
public class OrdersRulesTest {
	private BackendServer server;
	/**
	 * Context for building intents to open screens directly, without a screen that starts them.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void startBackend() {
		server = Backend.start();
		// buyCombo and the other shared helpers read OrdersJobsTest.server. Without this they
		// would reach a backend from an earlier test, or none at all.
		OrdersJobsTest.server = server;
	}

	/** A stored order as the app's screens get it (a list row). */
	private JDataEntity row(String id) {
		// The stored Gson object is parsed into the same entity the list screens pass as an extra,
		// so a screen can be opened as if a row had been tapped.
		return new Gson().fromJson(server.store().order(id), JDataEntity.class);
	}

	/**
	 * Id of the first coupon with that face value, or null when the account has none.
	 */
	private String couponOf(UserEntity u, String par) throws Exception {
		JSONArray all = coupons(u);
		for (int i = 0; i < all.length(); i++) {
			if (par.equals(all.getJSONObject(i).getString("couponsPar"))) {
				return all.getJSONObject(i).getString("id");
			}
		}
		return null;
	}

	/** Confirms the dialog on screen and waits for the server's answer to close it. */
	private static void answered() {
		// Captured before sure() so the wait watches this dialog rather than one opened
		// afterwards.
		Dialog d = ShadowDialog.getLatestDialog();
		sure();
		assertTrue(Backend.idleUntil(() -> !d.isShowing()));
	}

	/** Pulls the list down to refresh it and waits until it stops refreshing. */
	static void refresh(ListView list) {
		// Pull and refresh state come from ExpertJobsTest's helpers; the wait ends when the list
		// stops refreshing.
		ExpertJobsTest.pullToRefresh(list);
		assertTrue("still refreshing", Backend.idleUntil(() -> !ExpertJobsTest.refreshing(list)));
	}

	/** Sends the screen's order with no server to reach: its dialog closes and the screen says so. */
	private static void failedSend(Activity a, int button) {
		Backend.serverDown(() -> {
			// Reset first so a connection toast left by an earlier step cannot satisfy the wait.
			ShadowToast.reset();
			a.findViewById(button).performClick();
			answered();
			toast("服务器连接异常");
		});
	}

	private void tap(Activity a, int id, String toast) {
		a.findViewById(id).performClick();
		toast(toast);
	}

	@Test
	public void signedOutOrdersTabSendsEachKindToLogin() {
		// No account is registered in this test before the main screen opens.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView combos = (TextView) MainTabsTest.tab(main, R.id.tv_tab_order, R.id.tv_combocount);
		int[] kinds = { R.id.ll_combocount, R.id.ll_phoneconsultingcount, R.id.ll_expertonlinecount, R.id.ll_reservationcount,
				R.id.ll_expertfacetofcount };
		for (int kind : kinds) {
			// Reset per tap so each assertion reads this tap's toast, not the previous one.
			ShadowToast.reset();
			main.findViewById(kind).performClick();
			assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
			// Each kind must start LoginAct; taking the intent also clears the queue for the next
			// tap.
			assertEquals(LoginAct.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		// Without an account the combo count stays non-numeric.
		assertTrue(combos.getText().toString(), !combos.getText().toString().matches("\\d+"));
	}

	@Test
	public void reservationFormAsksForEachFieldInOrder() throws Exception {
		UserEntity u = fresh();
		ServiceReservationAct form = Backend.open(ServiceReservationAct.class);
		// The first missing field is reported before any other: type, then hospital, department,
		// combo and time, in that order. Departments are refused until a hospital is set.
		tap(form, R.id.title_rtext, "请选择预约类型");
		tap(form, R.id.rl_departments, "请先选择医院");
		((Spinner) form.findViewById(R.id.sp_servicetype)).setSelection(1);
		// Lets the spinner report its selection before the next tap.
		Backend.idleUntil(() -> true);
		tap(form, R.id.title_rtext, "请选择医院");
		form.findViewById(R.id.rl_hospital).performClick();
		IntentForResult req = shadowOf(form).getNextStartedActivityForResult();
		// The same request intent is reused with codes 40, 12 and 2 to deliver a hospital, a
		// department and a combo. Each time, the form's next complaint moves on to the next field.
		shadowOf(form).receiveResult(req.intent, 40, new Intent().putExtra("hospitalId", "h1").putExtra("hospitalName", "仁和第一医院"));
		tap(form, R.id.title_rtext, "请选择科室");
		shadowOf(form).receiveResult(req.intent, 12, new Intent().putExtra("deparId", "h1d1").putExtra("deparName", "心内科"));
		tap(form, R.id.title_rtext, "请选择套餐");
		shadowOf(form).receiveResult(req.intent, 40, new Intent().putExtra("hospitalId", "h2").putExtra("hospitalName", "东港中心医院"));
		tap(form, R.id.title_rtext, "请选择科室"); // 心内科 is not one of its departments
		shadowOf(form).receiveResult(req.intent, 12, new Intent().putExtra("deparId", "h2d1").putExtra("deparName", "儿科"));
		// Deliberately unpaid; the server refuses it later on the confirm screen.
		String unpaid = buyCombo(u, "c3", null, false);
		shadowOf(form).receiveResult(req.intent, 2, new Intent().putExtra("comboId", unpaid).putExtra("comboName", "老年体检套餐"));
		tap(form, R.id.title_rtext, "请选择预约时间");

		// Empties the started-activity queue so later assertions only see what the confirm screen
		// starts.
		while (shadowOf(form).getNextStartedActivity() != null) {
			// forget the pickers started above
		}
		// the confirm screen: the notice first; the server refuses a combo not paid (303: the screen stays)
		Intent in = new Intent(app, ReservationConfirmAct.class).putExtra("Act", "ServiceReservationAct").putExtra("hospitalId", "h1")
				.putExtra("hospitalName", "仁和第一医院").putExtra("deparId", "h1d1").putExtra("deparName", "心内科").putExtra("comboId", unpaid)
				.putExtra("comboName", "老年体检套餐").putExtra("typePosition", "3").putExtra("servationtime", LocalDate.now().plusDays(3).toString());
		// Opened directly with the extras the form would pass, naming the unpaid combo.
		ReservationConfirmAct confirm = Backend.open(ReservationConfirmAct.class, in);
		tap(confirm, R.id.title_rtext, "请先阅读须知");
		confirm.findViewById(R.id.cb_notice).performClick();
		confirm.findViewById(R.id.title_rtext).performClick();
		// answered() waits for the server's reply to close the dialog; no next screen and still
		// one order (the combo) show the refusal.
		answered();
		assertNull(shadowOf(confirm).getNextStartedActivity());
		assertEquals(1, server.store().orderIds(u.getMobile()).size());

		// a paid combo gives its number of services (c3: 3); a cancelled reservation gives its one back
		server.store().confirmPayment(unpaid);
		String[] ids = { reserve(u, unpaid, "3"), reserve(u, unpaid, "4"), reserve(u, unpaid, "3") };
		JSONObject d = new JSONObject().put("hospitalId", "h1").put("departId", "h1d1").put("reservationType", "3")
				.put("reservationDate", LocalDate.now().plusDays(4).toString()).put("comboId", unpaid);
		assertEquals("303", code(call(u, "patient/reservation/order/edit", d)));
		// Cancelling the second (orderType "5" names a reservation) gives one service back, so the
		// same request now succeeds.
		assertEquals("888", code(call(u, "common/order/del", new JSONObject().put("orderType", "5").put("id", ids[1]))));
		assertEquals("888", code(call(u, "patient/reservation/order/edit", d)));
		// put changes d in place: h2d1 is not a department of h1 and gets 302. The next line
		// restores h1d1 and tries type "9", which gets 301.
		assertEquals("302", code(call(u, "patient/reservation/order/edit", d.put("departId", "h2d1"))));
		assertEquals("301", code(call(u, "patient/reservation/order/edit", d.put("departId", "h1d1").put("reservationType", "9"))));
	}

	@Test
	public void reservationDetailsCancelOnlyWhilePendingRateOnlyWhenReplied() throws Exception {
		UserEntity u = fresh();
		String combo = buyCombo(u, "c1", null, true);
		String pending = reserve(u, combo, "1");
		String replied = reserve(u, combo, "2");
		server.store().replyOrder(replied, "");
		ReservationOrderDetailsAct details = Backend.open(ReservationOrderDetailsAct.class,
				new Intent(app, ReservationOrderDetailsAct.class).putExtra("reservationId", replied));
		waitText(details, R.id.tv_orderStatus, "已回复");
		assertEquals(View.GONE, details.findViewById(R.id.ll_cancel).getVisibility());
		// The replied order shows three attachments in its grid.
		assertEquals(3, ((GridView) details.findViewById(R.id.gv_accessory)).getAdapter().getCount());
		// Submitting asks for the rating first, then the written review once a rating is set.
		tap(details, R.id.title_rtext, "服务评分不能为空");
		((RatingBar) details.findViewById(R.id.rtb_value)).setRating(3);
		tap(details, R.id.title_rtext, "服务评价不能为空");
		// the hospital side cannot be undone by the patient: a replied reservation is not cancelled
		assertEquals("205", code(call(u, "common/order/del", new JSONObject().put("orderType", "5").put("id", replied))));
		// nor is a pending one rated, nor another account's reservation seen
		assertEquals("205", code(call(u, "common/evaluatione/edit", new JSONObject().put("id", pending).put("doctorType", "3").put("evaluationVal", "4"))));
		// fresh() signs in the other account, so u is signed in again below before screens are
		// opened for u.
		UserEntity other = fresh();
		assertEquals("205", code(call(other, "patient/reservation/order/view", new JSONObject().put("reservationId", pending))));
		assertEquals("205", code(call(other, "common/order/del", new JSONObject().put("orderType", "5").put("id", pending))));
		Backend.signIn(u.getMobile(), "abc123");

		// a pending one replied meanwhile: its screen's cancel answers "no such order"
		details = Backend.open(ReservationOrderDetailsAct.class, new Intent(app, ReservationOrderDetailsAct.class).putExtra("reservationId", pending));
		waitText(details, R.id.tv_orderStatus, "待处理");
		// The order changes state on the server after the screen showed it pending, so the cancel
		// is refused and the screen stays open.
		server.store().setOrderStatus(pending, "3");
		details.findViewById(R.id.bt_cancel).performClick();
		sure();
		toast("此订单不存在");
		assertTrue(!details.isFinishing());
	}

	@Test
	public void comboPayAndCancelFollowTheOrdersState() throws Exception {
		// Two unpaid combos: one is deleted on the server, the other paid, each while its confirm
		// screen is open.
		UserEntity u = fresh();
		String cancelled = buyCombo(u, "c3", null, false);
		String paid = buyCombo(u, "c1", null, false);
		Intent in = new Intent(app, ComboPayConfirmAct.class).putExtra("Act", "ComboOrderListAct");
		// The order arrives as a list row under mycomboJdata; with no coupon the screen says so.
		ComboPayConfirmAct confirm = Backend.open(ComboPayConfirmAct.class, new Intent(in).putExtra("mycomboJdata", row(cancelled)));
		assertEquals("未使用优惠劵", text(confirm, R.id.tv_coupon));
		// del names the combo by its pay/del orderType (1); another type finds no such order
		assertEquals("205", code(call(u, "common/order/del", new JSONObject().put("orderType", "4").put("id", cancelled))));
		assertEquals("888", code(call(u, "common/order/del", new JSONObject().put("orderType", "1").put("id", cancelled))));
		// The order no longer exists, so paying reports a failure and no checkout starts.
		confirm.findViewById(R.id.bt_buy).performClick();
		sure();
		toast("支付失败");
		assertNull(shadowOf(confirm).getNextStartedActivity());

		confirm = Backend.open(ComboPayConfirmAct.class, new Intent(in).putExtra("mycomboJdata", row(paid)));
		// Paid after the screen loaded, so its cancel is refused and the stored status stays "1".
		server.store().confirmPayment(paid);
		confirm.findViewById(R.id.bt_cancel).performClick();
		sure();
		toast("此订单不存在");
		assertEquals("1", server.store().order(paid).get("orderStatus").getAsString());
		// Reset so the wait below is not satisfied by the earlier toast.
		ShadowToast.reset();
		confirm.findViewById(R.id.bt_buy).performClick();
		answered();
		assertNull(shadowOf(confirm).getNextStartedActivity()); // 428, already paid: no checkout

		// Another account trying to pay u's order is answered 422; this request is built with
		// postSubmit1.
		UserEntity other = fresh();
		assertEquals("422", code(new JSONObject(Backend.post("/DOnline/mobile/common/order/pay", Submit.postSubmit1(other,
				new JSONObject().put("orderId", paid).put("orderType", "1").put("payType", "1"))))));
	}

	@Test
	public void confirmScreensOpenedWithoutTheirSourceCloseOnBack() {
		for (Class<?> c : new Class<?>[] { ComboPayConfirmAct.class, TelephoneOrderConfirmAct.class, FacetofaceOrderConfirmAct.class,
				ExpertsOnlineOrderConfirmAct.class }) {
			// Two instances per screen, one for the title's back icon and one for the back key,
			// each opened with no "Act" extra.
			Activity icon = Backend.open(c.asSubclass(Activity.class)), key = Backend.open(c.asSubclass(Activity.class)); // no "Act" extra
			icon.findViewById(R.id.title_liv).performClick();
			key.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertTrue(c.getSimpleName(), icon.isFinishing() && key.isFinishing());
		}
	}

	@Test
	public void aFailedComboOrReservationOrderSaysSoAndADoubleTapOrdersOnce() throws Exception {
		UserEntity u = fresh();
		// The product list is read with a plain "{}" body, and its first product is opened as the
		// order form's extra.
		JDataEntity product = new Gson().fromJson(new JSONObject(Backend.post("/DOnline/mobile/common/combo/list", "{}"))
				.getJSONArray("JData").getJSONObject(0).toString(), JDataEntity.class);
		ComboProductOrderAct form = Backend.open(ComboProductOrderAct.class, new Intent(app, ComboProductOrderAct.class).putExtra("comboJdata", product));
		// A failed send first; the form must stay usable for the retry that follows.
		failedSend(form, R.id.bt_buy);
		form.findViewById(R.id.bt_buy).performClick();
		sure();
		sure(); // tapped again before the answer
		started(form, ComboPayConfirmAct.class);
		// The combo order placed by the retry, paid so the reservation below can draw on it.
		String combo = server.store().orderIds(u.getMobile()).get(0);
		server.store().confirmPayment(combo);
		// Opened with the form's extras directly, type position "1", three days ahead.
		ReservationConfirmAct confirm = Backend.open(ReservationConfirmAct.class, new Intent(app, ReservationConfirmAct.class)
				.putExtra("Act", "ServiceReservationAct").putExtra("hospitalId", "h1").putExtra("deparId", "h1d1").putExtra("comboId", combo)
				.putExtra("comboName", product.getComboName()).putExtra("typePosition", "1").putExtra("servationtime", LocalDate.now().plusDays(3).toString()));
		confirm.findViewById(R.id.cb_notice).performClick();
		failedSend(confirm, R.id.title_rtext);
		confirm.findViewById(R.id.title_rtext).performClick();
		sure();
		sure();
		toast("订单提交成功！");
		Thread.sleep(500); // a second order, had one been sent, has reached the server
		// Two orders in all: the double taps on both screens each created only one.
		assertEquals(2, server.store().orderIds(u.getMobile()).size()); // one combo, one reservation
	}

	@Test
	public void couponPickerListsOnlyUsableCouponsAndReturnsThePickOrNone() throws Exception {
		UserEntity u = fresh();
		// Each case gives order money, order type and the expected number of usable coupon rows.
		// For example, 880 with type "4" lists both coupons, while 30 lists none and shows tv_more
		// instead.
		String[][] cases = { { "880", "4", "2" }, { "880", "3", "1" }, { "100", "4", "1" }, { "30", "4", "0" } };
		for (String[] c : cases) {
			MyCouponAct picker = Backend.open(MyCouponAct.class, new Intent(app, MyCouponAct.class).putExtra("Act", "ComboProductOrderAct")
					.putExtra("orderMoney", c[0]).putExtra("orderType", c[1]));
			ListView list = (ListView) picker.findViewById(R.id.lv_mycoupon);
			if (c[2].equals("0")) {
				assertTrue(Backend.idleUntil(() -> picker.findViewById(R.id.tv_more).isShown()));
			} else {
				rows(list, Integer.parseInt(c[2]));
			}
		}
		// the form gets back the pick, "none chosen", or "none usable"
		JDataEntity product = new Gson().fromJson(new JSONObject(Backend.post("/DOnline/mobile/common/combo/list", "{}"))
				.getJSONArray("JData").getJSONObject(2).toString(), JDataEntity.class);
		ComboProductOrderAct form = Backend.open(ComboProductOrderAct.class, new Intent(app, ComboProductOrderAct.class).putExtra("comboJdata", product));
		form.findViewById(R.id.rl_coupon).performClick();
		IntentForResult req = shadowOf(form).getNextStartedActivityForResult();
		MyCouponAct picker = Backend.open(MyCouponAct.class, req.intent);
		rows((ListView) picker.findViewById(R.id.lv_mycoupon), 2);
		// Leaving the picker without a choice sends the form back to its "choose a coupon" prompt.
		picker.findViewById(R.id.tv_title_liv).performClick();
		OrdersJobsTest.answer(form, req, picker);
		assertEquals("请选择优惠劵", text(form, R.id.tv_coupon));

		// a coupon taken by one order is not offered again, nor accepted again by the server
		String ten = couponOf(u, "10");
		// The 10 coupon is taken by an order and cannot be used again (205); the 30 coupon is
		// deleted, so no usable coupon is left.
		buyCombo(u, "c1", ten, false);
		assertEquals("205", code(call(u, "patient/combo/edit", new JSONObject().put("id", "c3").put("coupons", ten))));
		assertEquals("888", code(call(u, "patient/coupons/del", new JSONObject().put("id", couponOf(u, "30")))));
		picker = Backend.open(MyCouponAct.class, req.intent);
		// A fixed copy of picker for the lambda, since picker is reassigned.
		MyCouponAct none = picker;
		assertTrue(Backend.idleUntil(() -> none.findViewById(R.id.tv_more).isShown()));
		picker.findViewById(R.id.tv_title_liv).performClick();
		OrdersJobsTest.answer(form, req, picker);
		assertEquals("没有可用的优惠劵", text(form, R.id.tv_coupon));

		// a coupon deleted elsewhere: its details screen says so
		UserEntity fresh = fresh();
		JDataEntity coupon = new Gson().fromJson(coupons(fresh).getJSONObject(0).toString(), JDataEntity.class);
		CouponDetailsAct details = Backend.open(CouponDetailsAct.class, new Intent(app, CouponDetailsAct.class).putExtra("couponJdata", coupon));
		assertEquals("888", code(call(fresh, "patient/coupons/del", new JSONObject().put("id", coupon.getId()))));
		// The screen's own delete is then told the coupon no longer exists and stays open.
		tap(details, R.id.bt_delete, "优惠劵不存在");
		assertTrue(!details.isFinishing());
	}

	@Test
	public void myListsEndAFailedRefreshAndTapOnlyTheRowsTheyShow() throws Exception {
		// One paid combo and one follow give one row each; each account's two coupons fill the two
		// coupon lists.
		UserEntity u = fresh();
		String paid = buyCombo(u, "c1", null, true);
		call(u, "patient/focus/edit", new JSONObject().put("focusId", "doc1").put("isFocus", "1"));
		Intent pick = new Intent(app, MyCouponAct.class).putExtra("Act", "ComboProductOrderAct").putExtra("orderMoney", "880").putExtra("orderType", "4");
		Activity[] screens = { Backend.open(MyAttentionAct.class), Backend.open(MyComboAct.class),
				Backend.open(MyCouponAct.class, new Intent(app, MyCouponAct.class).putExtra("Act", "MainActivity")), Backend.open(MyCouponAct.class, pick) };
		int[] lists = { R.id.lv_attentionlist, R.id.lv_combolist, R.id.lv_mycoupon, R.id.lv_mycoupon };
		ListView[] list = new ListView[4];
		for (int i = 0; i < 4; i++) {
			list[i] = (ListView) screens[i].findViewById(lists[i]);
			rows(list[i], i < 2 ? 1 : 2);
			// Each list's failed refresh is checked through ExpertJobsTest's helper before the
			// rows are used.
			ExpertJobsTest.refreshFails(list[i]);
		}
		// the password was changed on another phone: the refresh is refused, the rows shown still open
		call(u, "patient/login/editpwd", new JSONObject().put("oldPasswd", "abc123").put("newPwd", "xyz789").put("confirmNewPwd", "xyz789"));
		refresh(list[1]);
		Backend.tapRow(list[1], 1);
		// The shown row still opens its details with the paid order, even though the refresh was
		// refused.
		assertEquals(paid, ((JDataEntity) next(screens[1], MyComboDetailsAct.class).getIntent().getSerializableExtra("comboJdata")).getId());
		refresh(list[3]);
		Backend.tapRow(list[3], 2);
		next(screens[3], CouponDetailsAct.class);
		// and back; the coupons are gone: the coupon lists empty
		call(Backend.signIn(u.getMobile(), "xyz789"), "patient/login/editpwd", new JSONObject().put("oldPasswd", "xyz789").put("newPwd", "abc123").put("confirmNewPwd", "abc123"));
		// Deleting the first coupon twice removes both of the account's coupons.
		for (int i = 0; i < 2; i++) {
			call(u, "patient/coupons/del", new JSONObject().put("id", coupons(u).getJSONObject(0).getString("id")));
		}
		for (int i = 2; i < 4; i++) {
			// Only the two coupon lists (indexes 2 and 3) are refreshed; both must come back
			// empty.
			refresh(list[i]);
			rows(list[i], 0);
		}
	}

	@Test
	public void checkoutFromTheConsultationConfirmScreens() throws Exception {
		UserEntity u = fresh();
		// The account's first family member is the patient for all three consultations.
		String self = call(u, "patient/family/members/list", new JSONObject()).getJSONArray("JData").getJSONObject(0).getString("id");
		String day = LocalDate.now().plusDays(2).toString();
		JSONObject online = new JSONObject().put("doctorId", "doc1").put("patientId", self).put("fees", "120").put("title", "胸闷")
				.put("consultingTime", day + " 10:00:00").put("orderType", "2");
		// A copy of the online request with a fee of 200, type "1" and the 10 coupon, so its total
		// is 190.0.
		JSONObject face = new JSONObject(online.toString()).put("fees", "200").put("orderType", "1").put("couponsId", couponOf(u, "10"));
		JSONObject phone = new JSONObject().put("doctorId", "doc6").put("patientId", self).put("fees", "60").put("time", "15")
				.put("title", "孕期咨询").put("callBackTime", day + " 15:00:00").put("mobile1", u.getMobile());
		// id() asserts each create was accepted before reading the order id.
		String[] ids = { id(call(u, "patient/consulting/expert/edit", online)), id(call(u, "patient/consulting/expert/edit", face)),
				id(call(u, "patient/consulting/phone/edit", phone)) };
		Class<?>[] confirms = { ExpertsOnlineOrderConfirmAct.class, FacetofaceOrderConfirmAct.class, TelephoneOrderConfirmAct.class };
		String[] forms = { "ExpertsOnlineOrderAct", "FacetofaceOrderAct", "TelephoneDoctorOrderAct" };
		// The telephone screen shows its amount in a different view from the other two.
		int[] amounts = { R.id.tv_payMoney, R.id.tv_payMoney, R.id.tv_paymentamount };
		String[] totals = { "120.0", "190.0", "60.0" };
		Class<?>[] lists = { ExpertsOnlineOrderListAct.class, FacetofaceOrderListAct.class, TelephoneOrderListAct.class };
		int[] listViews = { R.id.lv_expertsorderlist, R.id.lv_facetofaceorderlist, R.id.lv_telephoneorderlist };
		for (int i = 0; i < 3; i++) {
			Activity confirm = Backend.open(confirms[i].asSubclass(Activity.class),
					new Intent(app, confirms[i]).putExtra("orderId", ids[i]).putExtra("Act", forms[i]));
			// The amount comes from the server after the screen opens, so the test waits for it.
			waitText(confirm, amounts[i], totals[i]);
			confirm.findViewById(R.id.bt_commit).performClick();
			sure();
			CheckstandAct stand = started(confirm, CheckstandAct.class);
			// Kept so the checkout's result can be handed back to this confirm screen below.
			IntentForResult pay = shadowOf(confirm).getNextStartedActivityForResult();
			assertEquals(totals[i], text(stand, R.id.tv_checkstand_total));
			tap(stand, R.id.bt_checkstand_pay, "支付未完成，订单未支付");
			// The failed attempt leaves the order's payStatus at "1".
			assertEquals("1", server.store().order(ids[i]).get("payStatus").getAsString());
			Backend.payAnswersPaid(true);
			try {
				stand.findViewById(R.id.bt_checkstand_pay).performClick();
				server.store().confirmPayment(ids[i]);
				toast("支付成功");
			} finally {
				Backend.payAnswersPaid(false);
			}
			if (i > 0) { // the face-to-face and telephone screens take the checkout's answer: nothing left to pay or cancel
				OrdersJobsTest.answer(confirm, pay, stand);
				assertTrue(!confirm.findViewById(R.id.bt_commit).isShown() && !confirm.findViewById(R.id.bt_cancel).isShown());
			}
			// The checkout starts the list for the order's own kind.
			Intent list = shadowOf(stand).getNextStartedActivity();
			assertEquals(lists[i].getName(), list.getComponent().getClassName());
			Activity paid = Backend.open(lists[i].asSubclass(Activity.class), list);
			rows((ListView) paid.findViewById(listViews[i]), 1); // the paid tab: its one order
			// Paying closes the confirm screen as well.
			assertTrue(confirm.isFinishing());
		}
	}

	@Test
	public void orderListsEndAFailedRefreshAndSaySo() throws Exception {
		// A new account, so every order list starts empty.
		fresh();
		Class<?>[] lists = { ExpertsOnlineOrderListAct.class, FacetofaceOrderListAct.class, TelephoneOrderListAct.class,
				ReservationOrderListAct.class, ComboOrderListAct.class };
		int[] views = { R.id.lv_expertsorderlist, R.id.lv_facetofaceorderlist, R.id.lv_telephoneorderlist, R.id.lv_reservationorder,
				R.id.lv_comboorderlist };
		for (int i = 0; i < lists.length; i++) {
			// Each list is opened directly; its refresh failure is then checked by
			// ExpertJobsTest's helper.
			ListView list = (ListView) Backend.open(lists[i].asSubclass(Activity.class)).findViewById(views[i]);
			rows(list, 0);
			ExpertJobsTest.refreshFails(list);
		}
	}

	private static String id(JSONObject answer) throws Exception {
		// Checked first so that a refused create fails with its code rather than with a missing
		// JData error.
		assertEquals("888", code(answer));
		return answer.getJSONArray("JData").getJSONObject(0).getString("id");
	}
}
