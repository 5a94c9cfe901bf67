/*
 * Drives the app's order, reservation, combo, coupon, follow and checkout screens against the test
 * backend, one user job per test. The static helpers do two kinds of work. Some set up server-side
 * state directly: a new account, posted requests, combo orders, reservations and payment
 * confirmation. Others walk the screens by taking each intent a screen started and opening it. The
 * static server field is re-pointed before every test and is also read by OrdersRulesTest through
 * these helpers. That class sets the field itself so the helpers reach its own backend.
 */
package com.zenlevio.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenlevio.patient.act.main.ComboProductAct;
import com.zenlevio.patient.act.main.ServiceReservationAct;
import com.zenlevio.patient.act.main.mainson.ComboPayConfirmAct;
import com.zenlevio.patient.act.main.mainson.ComboProductOrderAct;
import com.zenlevio.patient.act.main.mainson.DeparListAct;
import com.zenlevio.patient.act.main.mainson.DoctorDetailsAct;
import com.zenlevio.patient.act.main.mainson.HospitalListAct;
import com.zenlevio.patient.act.main.mainson.ReservationConfirmAct;
import com.zenlevio.patient.act.main.mainson.TelephoneDoctorDetailsAct;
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
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.BackendServer;

/** Reservation, combo, coupon, follow and checkout jobs, each from where the user starts it. */
@RunWith(RobolectricTestRunner.class)
public class OrdersJobsTest {
	/**
	 * Counter added into each generated mobile number, so that two accounts made in the same
	 * millisecond still get different numbers.
	 */
	private static int serial;
	static BackendServer server;

	/**
	 * Runs before each test so the helpers and the test body reach whatever backend Backend.start
	 * returns for this test.
	 */
	@Before
	public void startBackend() {
		server = Backend.start();
	}

	// ---- shared steps (also used by OrdersRulesTest) ----

	/** A new account of its own, signed in. */
	static UserEntity fresh() throws Exception {
		// Builds an 11-digit number: "139" followed by eight zero-padded digits taken from (millis
		// * 10 + serial) mod 10^8. For example, millis ending in ...00000123 with serial 0 gives
		// 1230, so the number is "13900001230". serial++ is post-increment, so the next call adds
		// one more.
		return Backend.register(String.format("139%08d", (System.currentTimeMillis() * 10 + serial++) % 100000000L), "abc123");
	}

	/** Posts d_params as the app does (postSubmit) to /DOnline/mobile/...; returns the answer. */
	static JSONObject call(UserEntity u, String path, JSONObject d) throws Exception {
		// The path is appended to the fixed /DOnline/mobile/ prefix and the body is built by
		// Submit.postSubmit from the account and d. A reply that is not a JSON object throws
		// JSONException here.
		return new JSONObject(Backend.post("/DOnline/mobile/" + path, Submit.postSubmit(u, d)));
	}

	/**
	 * Reads JInfo.infoCode as a string; the tests compare it with the codes they expect, such as
	 * "888" where an action went through.
	 */
	static String code(JSONObject answer) throws Exception {
		return answer.getJSONObject("JInfo").getString("infoCode");
	}

	/** Buys a combo product (coupon may be null); paid as the payment service confirms it. Returns the order id. */
	static String buyCombo(UserEntity u, String combo, String coupon, boolean paid) throws Exception {
		// With coupon null, org.json's put removes the key, so no coupons field is sent at all.
		JSONObject a = call(u, "patient/combo/edit", new JSONObject().put("id", combo).put("coupons", coupon));
		// The created order's id is the first element of JData; a refused order without JData
		// makes this throw.
		String id = a.getJSONArray("JData").getJSONObject(0).getString("id");
		// Confirms payment straight in the store rather than through the checkout screen, so a
		// test can start from a paid order.
		if (paid) {
			server.store().confirmPayment(id);
		}
		return id;
	}

	/** A service reservation on a paid combo order, as ReservationConfirmAct sends it. */
	static String reserve(UserEntity u, String comboOrder, String type) throws Exception {
		// Fixed hospital h1 and department h1d1, a date five days ahead in ISO form, and the combo
		// order it draws on; type is the reservation type as a string.
		JSONObject d = new JSONObject().put("hospitalId", "h1").put("departId", "h1d1").put("reservationType", type)
				.put("reservationDate", LocalDate.now().plusDays(5).toString()).put("comboId", comboOrder);
		// Returns the new reservation's id; a refusal (no JData) throws instead.
		return call(u, "patient/reservation/order/edit", d).getJSONArray("JData").getJSONObject(0).getString("id");
	}

	/** The account's coupon ids, as patient/coupons/list gives them. */
	static JSONArray coupons(UserEntity u) throws Exception {
		// Each element carries at least id and couponsPar, which the tests read to pick a coupon
		// by face value.
		return call(u, "patient/coupons/list", new JSONObject()).getJSONArray("JData");
	}

	/** The next screen the activity started must be of this type; it is opened with that intent. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		// getNextStartedActivity takes the intent off the queue, so successive calls walk the
		// screens in the order they were started. If nothing was started, i is null and the next
		// line throws.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		// Opened with the very intent the screen built, so its extras reach the new screen
		// unchanged.
		return Backend.open(type, i);
	}

	/** Waits until the screen has started one of this type (on an answer it waited for) and opens it. */
	static <T extends Activity> T started(Activity from, Class<T> type) {
		// The condition only peeks, leaving the intent queued for next() to take and open; the
		// message names the expected screen if it never appears.
		assertTrue(type.getSimpleName(), Backend.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null
				&& type.getName().equals(shadowOf(from).peekNextStartedActivity().getComponent().getClassName())));
		return next(from, type);
	}

	/** Taps the confirm button of the two-button dialog on screen. */
	static void sure() {
		// Looks up btn_sure in the latest dialog's window. The assertion message includes the
		// latest toast, which usually tells why no dialog came up.
		View ok = ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.btn_sure);
		assertTrue("no dialog; toast: " + ShadowToast.getTextOfLatestToast(), ok != null && ok.isShown());
		ok.performClick();
	}

	static void toast(String text) {
		// Matches only the latest toast, so an older toast with the same text also passes.
		// OrdersRulesTest resets ShadowToast before steps where that matters.
		assertTrue(text, Backend.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast())));
	}

	static void waitText(Activity a, int id, String text) {
		// The view is looked up once; the lambda re-reads its text on every pass until it matches.
		TextView t = (TextView) a.findViewById(id);
		assertTrue(text + " / " + t.getText(), Backend.idleUntil(() -> text.equals(t.getText().toString())));
	}

	/** Ticks the check box of data row n (header is row 0) of a list. */
	static void tick(ListView list, int n) {
		// The adapter counts a header and a footer, so row n exists once count > n + 1. For
		// example, n = 1 needs a count of at least 3.
		assertTrue(Backend.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > n + 1));
		// Inflates row n from the adapter (position n, header at 0) and clicks its cb_isuse box.
		list.getAdapter().getView(n, null, list).findViewById(R.id.cb_isuse).performClick();
	}

	/** Waits until a list shows n data rows (XListView adds a header and a footer). */
	static void rows(ListView list, int n) {
		// Data rows are count minus the header and footer. For example, two rows means a count of
		// 4, and rows(list, 0) waits for an empty list with a count of 2.
		assertTrue(Backend.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() - 2 == n));
	}

	/** Hands a picker screen's result back to the form that started it for result. */
	static void answer(Activity form, IntentForResult req, Activity picker) {
		assertTrue("not started for a result", req.requestCode >= 0); // Android answers only those
		// Delivers the picker's result code and intent to the form as the result of that request,
		// as if the picker had finished.
		shadowOf(form).receiveResult(req.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		// Searches the whole decor view, so ids inside included layouts are found too.
		return text(a.getWindow().getDecorView(), id);
	}

	static String loaded(Activity a, int webView) {
		// The last URL the screen loaded into that WebView, read from its shadow.
		return shadowOf((WebView) a.findViewById(webView)).getLastLoadedUrl();
	}

	// ---- jobs ----

	@Test
	public void ordersTabOpensEachKindsList() throws Exception {
		// Two unpaid combo orders give the order tab a combo count of 2 and two rows in the combo
		// list's default tab.
		UserEntity u = fresh();
		buyCombo(u, "c1", null, false);
		buyCombo(u, "c3", null, false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView combos = (TextView) MainTabsTest.tab(main, R.id.tv_tab_order, R.id.tv_combocount);
		// The count fills in after the server answers, so the test waits for it rather than
		// reading it at once.
		assertTrue(Backend.idleUntil(() -> "2".equals(combos.getText().toString())));
		// Parallel arrays: tapping kinds[i] must start lists[i].
		int[] kinds = { R.id.ll_phoneconsultingcount, R.id.ll_expertonlinecount, R.id.ll_expertfacetofcount, R.id.ll_reservationcount };
		Class<?>[] lists = { TelephoneOrderListAct.class, ExpertsOnlineOrderListAct.class, FacetofaceOrderListAct.class, ReservationOrderListAct.class };
		for (int i = 0; i < kinds.length; i++) {
			main.findViewById(kinds[i]).performClick();
			// asSubclass lets the Class<?> entries pass next()'s Activity bound.
			next(main, lists[i].asSubclass(Activity.class));
		}
		main.findViewById(R.id.ll_combocount).performClick();
		ComboOrderListAct list = next(main, ComboOrderListAct.class);
		rows((ListView) list.findViewById(R.id.lv_comboorderlist), 2);
	}

	@Test
	public void bookAServiceReservation() throws Exception {
		// Two paid combos, so MyComboAct lists both; c2 is bought last and is therefore listed
		// first.
		UserEntity u = fresh();
		buyCombo(u, "c1", null, true);
		String combo = buyCombo(u, "c2", null, true);
		ServiceReservationAct form = Backend.open(ServiceReservationAct.class);
		((Spinner) form.findViewById(R.id.sp_servicetype)).setSelection(4); // 体检次数
		Backend.idleUntil(() -> true); // the spinner reports its selection on layout
		form.findViewById(R.id.rl_hospital).performClick();
		IntentForResult req = shadowOf(form).getNextStartedActivityForResult();
		HospitalListAct hospitals = Backend.open(HospitalListAct.class, req.intent);
		// The second hospital row; the stored order later checks that it is h2.
		Backend.tapRow((ListView) hospitals.findViewById(R.id.lv_hopitallist), 2);
		answer(form, req, hospitals);
		form.findViewById(R.id.rl_departments).performClick();
		req = shadowOf(form).getNextStartedActivityForResult();
		DeparListAct departs = Backend.open(DeparListAct.class, req.intent);
		// The first department of that hospital, stored as h2d1.
		Backend.tapRow((ListView) departs.findViewById(R.id.lv_deparlist), 1);
		answer(form, req, departs);
		form.findViewById(R.id.rl_combo).performClick();
		req = shadowOf(form).getNextStartedActivityForResult();
		MyComboAct mine = Backend.open(MyComboAct.class, req.intent);
		tick((ListView) mine.findViewById(R.id.lv_combolist), 1); // newest first: c2
		answer(form, req, mine);
		form.findViewById(R.id.rl_servationtime).performClick();
		LocalDate day = LocalDate.now().plusDays(7);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months are zero-based, hence the minus one.
		picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Built without zero padding (the 7th of March gives month 3 and day 7, not 03 and 07),
		// which is the form the screen is expected to show. It therefore differs from
		// LocalDate.toString.
		String date = day.getYear() + "-" + day.getMonthValue() + "-" + day.getDayOfMonth();
		waitText(form, R.id.tv_servationtime, date);
		((EditText) form.findViewById(R.id.et_memo)).setText("空腹体检");
		form.findViewById(R.id.title_rtext).performClick();
		// The form asks for confirmation first; only then does it start ReservationConfirmAct.
		sure();
		ReservationConfirmAct confirm = next(form, ReservationConfirmAct.class);
		assertEquals("孕产关怀套餐", text(confirm, R.id.tv_combo));
		assertEquals("体检次数", text(confirm, R.id.tv_servicetype));
		// The notice box must be ticked before the confirm screen will submit; OrdersRulesTest
		// checks the toast shown otherwise.
		confirm.findViewById(R.id.cb_notice).performClick();
		confirm.findViewById(R.id.title_rtext).performClick();
		sure();
		toast("订单提交成功！");
		// After submitting, the confirm screen goes straight to the reservation list, where the
		// new order is the only row.
		ReservationOrderListAct list = next(confirm, ReservationOrderListAct.class);
		ListView rows = (ListView) list.findViewById(R.id.lv_reservationorder);
		rows(rows, 1);
		View row = rows.getAdapter().getView(1, null, rows);
		assertEquals("体检次数", text(row, R.id.tv_reservationtype));
		assertEquals(date, text(row, R.id.tv_reservationDate));
		JSONObject stored = null;
		// Scans every order of the account and keeps the last one carrying reservationType; the
		// two combo orders have no such field.
		for (String id : server.store().orderIds(u.getMobile())) {
			if (server.store().order(id).has("reservationType")) {
				// The store hands out a Gson object, so it is copied through its text into an
				// org.json object for getString.
				stored = new JSONObject(server.store().order(id).toString());
			}
		}
		assertEquals(combo, stored.getString("comboId"));
		assertEquals("h2", stored.getString("hospitalId"));
		assertEquals("h2d1", stored.getString("departId"));
		assertEquals("空腹体检", stored.getString("memo"));
	}

	@Test
	public void reservationsListDetailsCancelAndRate() throws Exception {
		// One paid combo backs both reservations, made with types "0" and "5".
		UserEntity u = fresh();
		String combo = buyCombo(u, "c1", null, true);
		String first = reserve(u, combo, "0");
		String second = reserve(u, combo, "5");
		ReservationOrderListAct list = Backend.open(ReservationOrderListAct.class);
		ListView rows = (ListView) list.findViewById(R.id.lv_reservationorder);
		rows(rows, 2);
		ReflectionHelpers.setField(rows.getItemAtPosition(1), "reservationType", null); // a type the backend left out
		assertEquals("", text(rows.getAdapter().getView(1, null, rows), R.id.tv_reservationtype));
		// Row 2 is the older reservation because the list shows the newest first.
		Backend.tapRow(rows, 2); // oldest: first
		ReservationOrderDetailsAct details = next(list, ReservationOrderDetailsAct.class);
		// The details load asynchronously, so the status is awaited before the other fields are
		// read.
		waitText(details, R.id.tv_orderStatus, "待处理");
		assertEquals("普通挂号", text(details, R.id.tv_reservationtype));
		assertEquals("家庭健康VIP套餐", text(details, R.id.tv_combo));
		details.findViewById(R.id.bt_cancel).performClick();
		sure();
		toast("订单取消成功");
		// A successful cancel closes the details screen, and the store marks the order "4".
		assertTrue(details.isFinishing());
		assertEquals("4", server.store().order(first).get("orderStatus").getAsString());

		// A reply from the hospital side, with empty text; afterwards the cancel area is hidden
		// and rating becomes possible.
		server.store().replyOrder(second, "");
		// Details are opened by the reservationId extra alone, without going through the list.
		details = Backend.open(ReservationOrderDetailsAct.class, new Intent(list, ReservationOrderDetailsAct.class).putExtra("reservationId", second));
		waitText(details, R.id.tv_orderStatus, "已回复");
		assertEquals(View.GONE, details.findViewById(R.id.ll_cancel).getVisibility());
		((RatingBar) details.findViewById(R.id.rtb_value)).setRating(4);
		((EditText) details.findViewById(R.id.et_evaluationMemo)).setText("讲座很好");
		details.findViewById(R.id.title_rtext).performClick();
		sure();
		toast("提交成功");
		// Reopened so the rating and memo shown come from the saved order rather than from the
		// edited widgets.
		details = Backend.open(ReservationOrderDetailsAct.class, new Intent(list, ReservationOrderDetailsAct.class).putExtra("reservationId", second));
		waitText(details, R.id.tv_orderStatus, "已完成");
		assertEquals(4f, ((RatingBar) details.findViewById(R.id.rtb_value)).getRating(), 0.01);
		assertEquals("讲座很好", ((EditText) details.findViewById(R.id.et_evaluationMemo)).getText().toString());
	}

	@Test
	public void buyAComboWithACouponThenPayOrCancel() throws Exception {
		UserEntity u = fresh();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rl_comboproduct).performClick();
		ComboProductAct products = next(main, ComboProductAct.class);
		ListView rows = (ListView) products.findViewById(R.id.lv_combolist);
		// The product list shows three combos; row 2 is c2.
		rows(rows, 3);
		Backend.tapRow(rows, 2); // c2, 3680
		ComboProductOrderAct order = next(products, ComboProductOrderAct.class);
		assertEquals(server.url() + "/html/combo/c2", loaded(order, R.id.wb_combodetails));
		order.findViewById(R.id.rl_coupon).performClick();
		IntentForResult req = shadowOf(order).getNextStartedActivityForResult();
		MyCouponAct picker = Backend.open(MyCouponAct.class, req.intent);
		ListView coupons = (ListView) picker.findViewById(R.id.lv_mycoupon);
		rows(coupons, 2);
		// The two coupons may come in either order, so the row whose face value is 30 is picked.
		int row = "30".equals(text(coupons.getAdapter().getView(1, null, coupons), R.id.tv_couponsPar)) ? 1 : 2;
		tick(coupons, row);
		answer(order, req, picker);
		assertEquals("30", text(order, R.id.tv_coupon));
		order.findViewById(R.id.bt_buy).performClick();
		sure();
		ComboPayConfirmAct confirm = started(order, ComboPayConfirmAct.class);
		// 3680 for c2 less the 30 coupon gives 3650.
		assertEquals("3650", text(confirm, R.id.tv_reality));
		assertEquals("30", text(confirm, R.id.tv_coupon));
		// The account's only order, the one just placed.
		String id = server.store().orderIds(u.getMobile()).get(0);

		confirm.findViewById(R.id.bt_buy).performClick();
		sure();
		CheckstandAct stand = started(confirm, CheckstandAct.class);
		assertEquals("3650", text(stand, R.id.tv_checkstand_total));
		// The payment service does not answer paid here, so the checkout reports unpaid and the
		// store's payStatus stays "1".
		stand.findViewById(R.id.bt_checkstand_pay).performClick();
		toast("支付未完成，订单未支付");
		assertEquals("1", server.store().order(id).get("payStatus").getAsString());

		// The confirm screen is still open under the checkout, so its cancel button can be used
		// next.
		confirm.findViewById(R.id.bt_cancel).performClick();
		sure();
		toast("订单已取消");
		ComboOrderListAct list = next(confirm, ComboOrderListAct.class);
		assertEquals("4", server.store().order(id).get("orderStatus").getAsString());
		assertEquals(2, coupons(u).length()); // the coupon is given back
		Backend.tapRow((ListView) list.findViewById(R.id.lv_comboorderlist), 1); // still on 未支付: offered for nothing
		ComboPayConfirmAct cancelled = next(list, ComboPayConfirmAct.class);
		// A cancelled order's confirm screen hides both pay and cancel.
		assertEquals(View.GONE, cancelled.findViewById(R.id.bt_buy).getVisibility());
		assertEquals(View.GONE, cancelled.findViewById(R.id.bt_cancel).getVisibility());
	}

	@Test
	public void comboOrdersUnpaidAndPaid() throws Exception {
		UserEntity u = fresh();
		// The last coupon with face value 10 wins; if none is found the order is placed with no
		// coupon.
		String coupon = null;
		JSONArray mine = coupons(u);
		for (int i = 0; i < mine.length(); i++) {
			if ("10".equals(mine.getJSONObject(i).getString("couponsPar"))) {
				coupon = mine.getJSONObject(i).getString("id");
			}
		}
		String paid = buyCombo(u, "c3", null, true);
		buyCombo(u, "c1", null, false);
		// c3 costs 880 (see the checkout test); with the 10 coupon the confirm screen shows 870.
		String withCoupon = buyCombo(u, "c3", coupon, false);
		ComboOrderListAct list = Backend.open(ComboOrderListAct.class);
		ListView rows = (ListView) list.findViewById(R.id.lv_comboorderlist);
		// The default tab lists only the two unpaid orders; the paid c3 is not among them.
		rows(rows, 2);
		Backend.tapRow(rows, 1); // newest: c3 with the coupon
		Intent unpaid = shadowOf(list).getNextStartedActivity();
		// The list names itself in the "Act" extra of the intent it starts.
		assertEquals("ComboOrderListAct", unpaid.getStringExtra("Act"));
		ComboPayConfirmAct confirm = Backend.open(ComboPayConfirmAct.class, unpaid);
		assertEquals("870", text(confirm, R.id.tv_reality));
		assertEquals("10", text(confirm, R.id.tv_coupon));
		assertEquals(server.store().order(withCoupon).get("orderCode").getAsString(), text(confirm, R.id.tv_orderCode));

		// tv_paid switches to the paid tab, which holds the one paid order.
		list.findViewById(R.id.tv_paid).performClick();
		rows(rows, 1);
		Backend.tapRow(rows, 1);
		MyComboDetailsAct details = next(list, MyComboDetailsAct.class);
		assertEquals(server.url() + "/html/combo/c3", loaded(details, R.id.wb_combodetails));
		// The details screen receives the order as a serialized JDataEntity under comboJdata.
		assertEquals(paid, ((JDataEntity) details.getIntent().getSerializableExtra("comboJdata")).getId());
	}

	@Test
	public void myCombosFromTheMyTab() throws Exception {
		// The unpaid c3 is left out of my combos, so only the two paid ones are listed, newest
		// (c2) first.
		UserEntity u = fresh();
		buyCombo(u, "c1", null, true);
		buyCombo(u, "c2", null, true);
		buyCombo(u, "c3", null, false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainTabsTest.tab(main, R.id.tv_tab_my, R.id.my_combo).performClick();
		MyComboAct mine = next(main, MyComboAct.class);
		ListView rows = (ListView) mine.findViewById(R.id.lv_combolist);
		rows(rows, 2);
		assertEquals("孕产关怀套餐", text(rows.getAdapter().getView(1, null, rows), R.id.tv_comboName));
		// Row 2 is the older paid combo, c1, whose details page is loaded from its own URL.
		Backend.tapRow(rows, 2);
		MyComboDetailsAct details = next(mine, MyComboDetailsAct.class);
		assertEquals(server.url() + "/html/combo/c1", loaded(details, R.id.wb_combodetails));
	}

	@Test
	public void myCouponsReadAndDelete() throws Exception {
		// A new account comes with two coupons; the sign-in this leaves is what the screens use.
		fresh();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainTabsTest.tab(main, R.id.tv_tab_my, R.id.coupon).performClick();
		MyCouponAct mine = next(main, MyCouponAct.class);
		ListView rows = (ListView) mine.findViewById(R.id.lv_mycoupon);
		rows(rows, 2);
		Backend.tapRow(rows, 1);
		CouponDetailsAct details = next(mine, CouponDetailsAct.class);
		String par = text(details, R.id.tv_couponsPar);
		assertEquals("注册获得", text(details, R.id.tv_coupontype));
		assertTrue(loaded(details, R.id.wb_rule).startsWith(server.url() + "/html/coupon/"));
		// With no server reachable the delete only shows the connection toast and the screen stays
		// open.
		Backend.serverDown(() -> {
			details.findViewById(R.id.bt_delete).performClick();
			toast("服务器连接异常");
		});
		assertTrue(!details.isFinishing());
		details.findViewById(R.id.bt_delete).performClick();
		toast("删除成功");
		assertTrue(details.isFinishing());
		// Reopened from the main screen's path to show the list after the delete: one coupon with
		// a different face value remains.
		mine = Backend.open(MyCouponAct.class, new Intent(main, MyCouponAct.class).putExtra("Act", "MainActivity"));
		ListView left = (ListView) mine.findViewById(R.id.lv_mycoupon);
		rows(left, 1);
		assertTrue(!par.equals(text(left.getAdapter().getView(1, null, left), R.id.tv_couponsPar)));
	}

	@Test
	public void checkoutAnswersUnpaidThenPaidOpensThePaidTab() throws Exception {
		UserEntity u = fresh();
		// Row 1 of the default tab is the unpaid c3, since the paid c1 is not shown there.
		buyCombo(u, "c1", null, true);
		String id = buyCombo(u, "c3", null, false);
		ComboOrderListAct list = Backend.open(ComboOrderListAct.class);
		Backend.tapRow((ListView) list.findViewById(R.id.lv_comboorderlist), 1);
		ComboPayConfirmAct confirm = next(list, ComboPayConfirmAct.class);
		confirm.findViewById(R.id.bt_buy).performClick();
		sure();
		CheckstandAct stand = started(confirm, CheckstandAct.class);
		// A separate queue from the one started() took from; this keeps the request so the
		// checkout's result can be handed back later.
		IntentForResult pay = shadowOf(confirm).getNextStartedActivityForResult();
		assertEquals("880", text(stand, R.id.tv_checkstand_total));
		stand.findViewById(R.id.bt_checkstand_pay).performClick();
		toast("支付未完成，订单未支付");
		// An unpaid answer starts no screen.
		assertEquals(null, shadowOf(stand).peekNextStartedActivity());
		// Set back to false in finally so a failed assertion does not leave the backend answering
		// paid.
		Backend.payAnswersPaid(true);
		try {
			stand.findViewById(R.id.bt_checkstand_pay).performClick();
			server.store().confirmPayment(id); // the payment service's notice
			toast("支付成功");
		} finally {
			Backend.payAnswersPaid(false);
		}
		assertTrue(stand.isFinishing());
		answer(confirm, pay, stand); // the checkout's answer: nothing left to pay or cancel
		assertEquals(View.GONE, confirm.findViewById(R.id.bt_buy).getVisibility());
		// The checkout, not the confirm screen, opens the combo list, on a tab listing both paid
		// orders.
		ComboOrderListAct paid = next(stand, ComboOrderListAct.class);
		ListView rows = (ListView) paid.findViewById(R.id.lv_comboorderlist);
		rows(rows, 2);
		Backend.tapRow(rows, 1);
		MyComboDetailsAct details = next(paid, MyComboDetailsAct.class);
		// The newest paid order is the one just paid.
		assertEquals(id, ((JDataEntity) details.getIntent().getSerializableExtra("comboJdata")).getId());
	}

	@Test
	public void myFollowsOpenTheirDoctors() throws Exception {
		// Both follows are made through the API; each must be answered 888.
		UserEntity u = fresh();
		for (String doc : new String[] { "doc1", "doc6" }) {
			assertEquals("888", code(call(u, "patient/focus/edit", new JSONObject().put("focusId", doc).put("isFocus", "1"))));
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainTabsTest.tab(main, R.id.tv_tab_my, R.id.my_attention).performClick();
		MyAttentionAct follows = next(main, MyAttentionAct.class);
		ListView rows = (ListView) follows.findViewById(R.id.lv_attentionlist);
		rows(rows, 2);
		// Row 1 and row 2 are different doctors; their names are kept to check against the screens
		// they open.
		String expert = text(rows.getAdapter().getView(1, null, rows), R.id.tv_doctorname);
		String phone = text(rows.getAdapter().getView(2, null, rows), R.id.tv_doctorname);
		Backend.tapRow(rows, 1);
		DoctorDetailsAct doctor = next(follows, DoctorDetailsAct.class);
		waitText(doctor, R.id.tv_doctorname, expert);
		// its schedule is the online one, and so is the tab shown chosen
		assertEquals(doctor.getColor(R.color.cambridgeblue), ((ColorDrawable) doctor.findViewById(R.id.ll_expertonline).getBackground()).getColor());
		// The second followed doctor opens the telephone details screen instead of the expert one.
		Backend.tapRow(rows, 2);
		TelephoneDoctorDetailsAct telephone = next(follows, TelephoneDoctorDetailsAct.class);
		waitText(telephone, R.id.tv_doctorname, phone);
		assertTrue(!expert.equals(phone));
	}
}
