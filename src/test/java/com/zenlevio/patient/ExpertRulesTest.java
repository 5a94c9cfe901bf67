/*
 * Robolectric tests that drive the expert-consultation screens against a local BackendServer
 * started before each test, and check the rules those screens keep. The rules covered are the
 * sign-in prompts, a mean rating shown as whole stars, the booking form's field checks, one order
 * per double tap, schedule cells, running out of places, the pay and cancel states of face-to-face
 * orders, and rating a finished visit. Shared steps come statically from ExpertJobsTest: opening a
 * doctor, picking a half day, filling and submitting a form, and waiting for toasts or rows. Its
 * server field is pointed at this test's backend so those steps and the assertions here use one
 * store. Most waits go through Backend.idleUntil, whose boolean result is asserted.
 */
package com.zenlevio.patient;

import static com.zenlevio.patient.ExpertJobsTest.confirm;
import static com.zenlevio.patient.ExpertJobsTest.doctor;
import static com.zenlevio.patient.ExpertJobsTest.fill;
import static com.zenlevio.patient.ExpertJobsTest.halfDay;
import static com.zenlevio.patient.ExpertJobsTest.next;
import static com.zenlevio.patient.ExpertJobsTest.text;
import static com.zenlevio.patient.ExpertJobsTest.toast;
import static com.zenlevio.patient.ExpertJobsTest.waitRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zenlevio.patient.act.main.ExpertsFacetofaceAct;
import com.zenlevio.patient.act.main.ExpertsOnlineAct;
import com.zenlevio.patient.act.main.TelephoneCounSelingAct;
import com.zenlevio.patient.act.main.mainson.DeparListAct;
import com.zenlevio.patient.act.main.mainson.DoctorDetailsAct;
import com.zenlevio.patient.act.main.mainson.DoctorMoreInfoAct;
import com.zenlevio.patient.act.main.mainson.ExpertsOnlineOrderAct;
import com.zenlevio.patient.act.main.mainson.ExpertsOnlineOrderConfirmAct;
import com.zenlevio.patient.act.main.mainson.FacetofaceOrderAct;
import com.zenlevio.patient.act.main.mainson.FacetofaceOrderConfirmAct;
import com.zenlevio.patient.act.main.mainson.HospitalListAct;
import com.zenlevio.patient.act.order.CheckstandAct;
import com.zenlevio.patient.act.order.FacetofaceOrderListAct;
import com.zenlevio.patient.act.order.orderson.FacetofaceOrderDetailsAct;
import com.zenlevio.patient.chat.chatui.act.MainActivity;
import com.zenlevio.patient.entity.JDataEntity;
import com.zenlevio.patient.entity.data.UserEntity;
import com.zenlevio.patient.photo.util.Bimp;
import com.zenlevio.patient.utils.MyPreferences;
import com.zenlevio.patient.utils.Submit;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.BackendServer;

/** The rules and error paths the expert jobs rest on: sign-in, booking checks, places, pay/cancel states, rating. */
@RunWith(RobolectricTestRunner.class)
public class ExpertRulesTest {
	/**
	 * The backend of the running test; assertions read orders straight from its store() to compare
	 * with what the screens show.
	 */
	private BackendServer server;

	@Before
	public void startBackend() {
		// ExpertJobsTest.server is set to the same instance so the static helpers imported from it
		// talk to this backend and read the same order store.
		server = ExpertJobsTest.server = Backend.start();
		// The emulated clock is set to the real current time so the app's schedule treats today as
		// today; the schedule test later overrides it with its own fixed moment.
		SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
		// Bimp.tempSelectBitmap is a static list shared by every screen that picks photos, so it
		// is emptied to keep one test's photos out of the next test's forms, such as the
		// three-photo check.
		Bimp.tempSelectBitmap.clear();
	}

	/** Books a face-to-face visit with doc1 through the app and returns the order's id. */
	private String bookFaceToFace(UserEntity u, boolean coupon) {
		DoctorDetailsAct d = doctor(ExpertsFacetofaceAct.class, 1);
		// Taps a free half-day cell chosen by ExpertJobsTest.free on doc1's schedule; the booking
		// form is what that tap starts.
		halfDay(d, ExpertJobsTest.free(d, false), false).performClick();
		FacetofaceOrderAct form = next(d, FacetofaceOrderAct.class);
		fill(form, "胸闷");
		// With a coupon, item 1 of the coupon list is applied, which lowers the amount later shown
		// on the pay screen.
		if (coupon) ExpertJobsTest.pickCoupon(form, 1);
		// The notice box has to be ticked before the form will send anything.
		form.findViewById(R.id.cb_notice).performClick();
		ExpertJobsTest.submit(form);
		// Peeking leaves the started screen on the shadow's list, so the following get still finds
		// it.
		assertTrue(Backend.idleUntil(() -> shadowOf(form).peekNextStartedActivity() != null));
		// taken off the started list, so that a later wait for a started screen does not see it
		assertEquals(FacetofaceOrderConfirmAct.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
		// The id is read back from the server as the user's latest order, because the form does
		// not hand it to the test.
		return ExpertJobsTest.lastOrder(u);
	}

	@Test
	public void signedOutUsersAreToldToSignIn() {
		// Clearing the saved preferences removes the stored sign-in, so every screen below sees a
		// signed-out user.
		new MyPreferences(RuntimeEnvironment.getApplication()).clear();
		Backend.open(ExpertsOnlineAct.class);
		toast("当前还未登录");
		DoctorDetailsAct d = doctor(ExpertsOnlineAct.class, 1);
		// Each of the follow, next, more-info and face-to-face controls must answer with the
		// sign-in prompt; the toast is reset first so an earlier identical toast cannot satisfy
		// the wait.
		for (int id : new int[] {R.id.iv_attention, R.id.bt_next, R.id.tv_moreInfo, R.id.ll_facetoface}) {
			ShadowToast.reset();
			d.findViewById(id).performClick();
			toast("请先登录");
		}
		// None of the four taps may have started a screen.
		assertEquals(null, shadowOf(d).getNextStartedActivity());
	}

	@Test
	public void aMeanRatingWithDecimalsShowsOnTheDoctorScreens() throws Exception {
		ExpertJobsTest.newUser();
		// Each entry pairs a doctor list screen with the extra key under which that list hands the
		// chosen doctor to its details screen.
		Object[][] lists = { { ExpertsOnlineAct.class, "expertsOnlineJdata" }, { ExpertsFacetofaceAct.class, "ExpertsFacetofaceJdata" },
				{ TelephoneCounSelingAct.class, "telephonecounselingJdata" } };
		for (Object[] l : lists) {
			Activity list = Backend.open(((Class<?>) l[0]).asSubclass(Activity.class));
			Backend.tapRow((ListView) list.findViewById(R.id.lv_docterlist), 1);
			Intent in = shadowOf(list).getNextStartedActivity();
			// The doctor's extra is turned into a Gson tree so one field can be changed, then
			// rebuilt as a JDataEntity and put back under the same key.
			JsonObject doc = new Gson().toJsonTree(in.getSerializableExtra((String) l[1])).getAsJsonObject();
			doc.addProperty("evaluation", "3.6"); // a server's mean of its patients' marks
			in.putExtra((String) l[1], new Gson().fromJson(doc, JDataEntity.class));
			// The details screen is built from the altered intent, so it shows the injected mean.
			Activity details = Backend.open(Class.forName(in.getComponent().getClassName()).asSubclass(Activity.class), in);
			details.findViewById(R.id.tv_moreInfo).performClick();
			// The details screen and the more-info screen it opens must both show 3.6 as 4 stars,
			// that is rounded to the nearest whole star rather than cut down to 3.
			for (Activity a : new Activity[] { details, next(details, DoctorMoreInfoAct.class) }) {
				assertEquals(4f, ((RatingBar) a.findViewById(R.id.rb_doctorevaluation)).getRating(), 0.01); // whole stars
			}
		}
	}

	@Test
	public void aFailedBookingSaysSoAndADoubleTapBooksOnce() throws Exception {
		UserEntity u = ExpertJobsTest.newUser();
		// Each pair is a doctor list and the booking form its details screen opens, covering both
		// online and face-to-face booking.
		Class<?>[][] screens = { { ExpertsOnlineAct.class, ExpertsOnlineOrderAct.class }, { ExpertsFacetofaceAct.class, FacetofaceOrderAct.class } };
		for (Class<?>[] s : screens) {
			DoctorDetailsAct d = doctor(s[0].asSubclass(Activity.class), 1);
			halfDay(d, ExpertJobsTest.free(d, false), false).performClick();
			Activity form = next(d, s[1].asSubclass(Activity.class));
			fill(form, "胸闷");
			form.findViewById(R.id.cb_notice).performClick();
			// The count of this user's orders before submitting, so exactly one new order can be
			// checked for.
			int before = server.store().orderIds(u.getMobile()).size();
			ShadowToast.reset();
			// While the backend is unreachable, a submit must show the connection-error toast and
			// must not leave the progress dialog showing.
			Backend.serverDown(() -> {
				ExpertJobsTest.submit(form);
				toast("服务器连接异常");
				assertTrue(!ShadowAlertDialog.getLatestAlertDialog().isShowing());
			});
			ExpertJobsTest.submit(form);
			confirm(); // tapped again before the answer
			toast("订单提交成功！");
			Thread.sleep(500); // a second order, had one been sent, has reached the server
			// The failed attempt added nothing and the repeated tap added only one order.
			assertEquals(before + 1, server.store().orderIds(u.getMobile()).size());
		}
	}

	@Test
	public void pickersAndSearchMessages() {
		ExpertsFacetofaceAct a = Backend.open(ExpertsFacetofaceAct.class);
		ListView list = (ListView) a.findViewById(R.id.lv_docterlist);
		waitRows(list, 10);
		// The department picker is refused until a hospital has been chosen, and no screen starts.
		a.findViewById(R.id.rl_departments).performClick();
		toast("请先选择医院");
		assertEquals(null, shadowOf(a).getNextStartedActivity());
		((EditText) a.findViewById(R.id.et_search)).setText("无此人");
		a.findViewById(R.id.iv_search).performClick();
		toast("没有这个医生");
		waitRows(list, 0);
		// With zero rows the "more" footer is hidden.
		assertEquals(View.GONE, a.findViewById(R.id.tv_more).getVisibility());
		// the hospital and department pickers: a refresh with no server to reach ends and says so
		for (Activity p : new Activity[] { Backend.open(HospitalListAct.class, new Intent(a, HospitalListAct.class).putExtra("Act", "ExpertsOnlineAct")),
				Backend.open(DeparListAct.class, new Intent(a, DeparListAct.class).putExtra("Act", "ExpertsOnlineAct").putExtra("hospitalId", "h1")) }) {
			// The two pickers keep their rows in different list ids.
			ListView l = (ListView) p.findViewById(p instanceof HospitalListAct ? R.id.lv_hopitallist : R.id.lv_deparlist);
			// Rows must be loaded before the failing refresh, so the refresh has a list to end on.
			assertTrue(Backend.idleUntil(() -> ExpertJobsTest.rows(l) > 0));
			ExpertJobsTest.refreshFails(l);
		}
	}

	@Test
	public void doctorListsTellAFailedRequestAndEndTheirRefresh() {
		Activity[] screens = { Backend.open(ExpertsOnlineAct.class), Backend.open(ExpertsFacetofaceAct.class) };
		for (Activity a : screens) {
			((EditText) a.findViewById(R.id.et_search)).setText("王"); // one doctor: the list stays at its top, where a pull starts
			a.findViewById(R.id.iv_search).performClick();
			waitRows((ListView) a.findViewById(R.id.lv_docterlist), 1);
		}
		// Only after both searches have settled is each list pulled with no server to reach;
		// refreshFails checks that the refresh ends and the failure is shown.
		for (Activity a : screens) {
			ExpertJobsTest.refreshFails((ListView) a.findViewById(R.id.lv_docterlist));
		}
		// A fresh launcher whose experts tab loads while the server is down must show the
		// connection-error toast.
		Backend.serverDown(() -> {
			ShadowToast.reset();
			MainTabsTest.tab(Robolectric.buildActivity(MainActivity.class).setup().get(), R.id.tv_tab_experts, R.id.lv_docterlist);
			toast("服务器连接异常"); // the experts tab's first load
		});
	}

	@Test
	public void doctorsWithoutAPictureAreListedWithNone() throws Exception {
		ExpertJobsTest.newUser();
		for (Class<? extends Activity> type : List.of(ExpertsOnlineAct.class, ExpertsFacetofaceAct.class, TelephoneCounSelingAct.class)) {
			ListView list = (ListView) Backend.open(type).findViewById(R.id.lv_docterlist);
			assertTrue(Backend.idleUntil(() -> ExpertJobsTest.rows(list) > 0));
			ReflectionHelpers.setField(list.getItemAtPosition(1), "headImgUrl", null); // the backend gave no picture
			// The row is built fresh from the altered item, so the image view reflects the missing
			// URL rather than a cached one.
			View row = list.getAdapter().getView(1, null, list);
			// A doctor without a picture URL leaves the image view with no URI at all.
			assertEquals(null, ((SimpleDraweeView) row.findViewById(R.id.iv_doctorimage)).getImageUri());
		}
	}

	@Test
	public void bookingFormChecksEachField() throws Exception {
		ExpertJobsTest.newUser();
		DoctorDetailsAct d = doctor(ExpertsOnlineAct.class, 1);
		halfDay(d, ExpertJobsTest.free(d, false), false).performClick();
		ExpertsOnlineOrderAct form = next(d, ExpertsOnlineOrderAct.class);
		assertTrue(Backend.idleUntil(() -> ((Spinner) form.findViewById(R.id.sp_patientname)).getAdapter() != null)); // members loaded
		// Sending before the notice is ticked asks the user to read the notice first.
		form.findViewById(R.id.title_rtext).performClick();
		toast("请先阅读须知");
		form.findViewById(R.id.cb_notice).performClick();
		ExpertJobsTest.submit(form);
		// With the notice ticked but nothing filled in, the form first asks for the person being
		// consulted for.
		toast("请选择咨询人！");
		fill(form, "");
		// Three photos are the limit: once three are taken the grid holds just those three cells.
		for (int i = 0; i < 3; i++) ExpertJobsTest.takePhoto(form, false);
		assertEquals(3, ((GridView) form.findViewById(R.id.gv_accessory)).getAdapter().getCount()); // no fourth "add" cell
		ExpertJobsTest.submit(form);
		// With an empty condition name, the online form refuses to send.
		toast("病情名称为空！");
		DoctorDetailsAct d2 = doctor(ExpertsFacetofaceAct.class, 1);
		halfDay(d2, ExpertJobsTest.free(d2, false), false).performClick();
		FacetofaceOrderAct face = next(d2, FacetofaceOrderAct.class);
		fill(face, "");
		face.findViewById(R.id.cb_notice).performClick();
		ExpertJobsTest.submit(face);
		// The face-to-face form checks its empty title with its own message.
		toast("标题为空！");
		// None of the refused submits started the confirm screen.
		assertEquals(null, shadowOf(form).getNextStartedActivity());
	}

	/**
	 * Returns the adapter position of the first item whose day equals the given text, scanning
	 * from 0, so leading cells before the 1st are skipped; a day not in the month has no match to
	 * stop at.
	 */
	static int dayAt(GridView g, String day) {
		int i = 0;
		while (!day.equals(((JDataEntity) g.getAdapter().getItem(i)).getDay())) i++;
		return i;
	}

	@Test
	public void scheduleCellsReusedForOtherDaysShowOnlyThoseDays() throws Exception {
		// the app's today: Tuesday 21 July 2099, so the 1st to the 20th are past; the month starts on a Wednesday
		SystemClock.setCurrentTimeMillis(LocalDateTime.of(2099, 7, 21, 12, 0).toInstant(ZoneOffset.UTC).toEpochMilli());
		ExpertJobsTest.newUser();
		// The online expert's schedule and a telephone doctor's schedule are both checked.
		for (Activity d : new Activity[] {doctor(ExpertsOnlineAct.class, 1), PhoneJobsTest.details(1)}) {
			GridView g = d.findViewById(R.id.gv_doctor);
			// More than 30 cells means the month's days and any blank cells before the 1st have
			// arrived.
			assertTrue(Backend.idleUntil(() -> g.getAdapter() != null && g.getAdapter().getCount() > 30));
			View past = g.getAdapter().getView(dayAt(g, "1"), null, g);
			assertFalse(past.isEnabled());
			View cell = g.getAdapter().getView(dayAt(g, "21"), past, g); // scrolled: the 1st's cell shows the 21st
			// The reused view must be enabled again, both the cell and its morning half, when it
			// now shows a day that can be booked.
			assertTrue(cell.isEnabled() && cell.findViewById(R.id.tv_forenoon).isEnabled());
			View pad = g.getAdapter().getView(0, cell, g); // and then the blank before the 1st
			// Both texts are joined, so the assertion holds only if the blank cell shows neither a
			// day number nor morning places left over from the reused view.
			assertEquals("", ((TextView) pad.findViewById(R.id.tv_day)).getText() + "" + ((TextView) pad.findViewById(R.id.tv_forenoon)).getText());
		}
	}

	@Test
	public void placesRunOutAndOffDutyHalfDays() throws Exception {
		ExpertJobsTest.newUser();
		DoctorDetailsAct d = doctor(ExpertsOnlineAct.class, 3); // 张伟: Tuesdays and Thursdays, 3 places
		GridView g = (GridView) d.findViewById(R.id.gv_doctor);
		// A morning cell that still has places, chosen by ExpertJobsTest.free.
		int free = ExpertJobsTest.free(d, true);
		int off = 0; // an open day he is off duty: "0" places
		while (!(halfDay(d, off, true).isEnabled() && "0".equals(((JDataEntity) g.getAdapter().getItem(off)).getConsultationForenoon()))) off++;
		// Tapping such a cell gives the "not enough places" toast and opens no form.
		halfDay(d, off, true).performClick();
		toast("预约量不足");
		assertEquals(null, shadowOf(d).getNextStartedActivity());
		halfDay(d, free, true).performClick();
		ExpertsOnlineOrderAct form = next(d, ExpertsOnlineOrderAct.class);
		fill(form, "腰痛");
		form.findViewById(R.id.cb_notice).performClick();
		// meanwhile other patients take every place left on that morning
		UserEntity other = ExpertJobsTest.newUser();
		// The schedule item of the free morning supplies its year, month and day for the competing
		// bookings.
		JDataEntity day = (JDataEntity) g.getAdapter().getItem(free);
		// The other user's own member id is the first entry of its member list and becomes the
		// patient of the competing orders.
		String self = new JSONObject(Backend.post("/DOnline/mobile/patient/family/members/list", Submit.postSubmit(other, new JSONObject())))
				.getJSONArray("JData").getJSONObject(0).getString("id");
		// A morning slot at 10:00:00 on the same day as the test user's pending form, built from
		// the schedule item, for example "year-7-21 10:00:00".
		JSONObject o = new JSONObject().put("doctorId", "doc3").put("patientId", self).put("fees", "150").put("title", "腰痛")
				.put("orderType", "2").put("consultingTime", day.getYear() + "-" + day.getMonth() + "-" + day.getDay() + " 10:00:00");
		// Up to three bookings are posted as the other user, stopping early at the first reply
		// without "888" in it; three matches the places given to this doctor above.
		for (int i = 0; i < 3 && Backend.post("/DOnline/mobile/patient/consulting/expert/edit", Submit.postSubmit(other, o)).contains("888"); i++) {
			// one place more taken
		}
		ExpertJobsTest.submit(form);
		// The form filled before the places ran out is now refused with "not enough places left".
		toast("可预约的量不足！");
		// A newly opened details screen shows that morning with no place count.
		assertEquals("", halfDay(doctor(ExpertsOnlineAct.class, 3), free, true).getText().toString());
	}

	@Test
	public void faceToFacePayShowsTheAmountAfterTheCouponAndCancelledOrdersStayListedAsCancelled() throws Exception {
		UserEntity u = ExpertJobsTest.newUser();
		String id = bookFaceToFace(u, true);
		FacetofaceOrderListAct list = Backend.open(FacetofaceOrderListAct.class);
		ListView rows = (ListView) list.findViewById(R.id.lv_facetofaceorderlist);
		Backend.tapRow(rows, 1);
		FacetofaceOrderConfirmAct c = next(list, FacetofaceOrderConfirmAct.class);
		assertEquals(id, c.getIntent().getStringExtra("orderId"));
		// The amount the server stored for the order is the reference value for the screen.
		String pay = server.store().order(id).get("payMoney").getAsString();
		assertTrue(Backend.idleUntil(() -> text(c, R.id.tv_payMoney).length() > 0));
		// The pay screen shows the stored amount, compared as numbers so "120" and "120.0" count
		// as equal.
		assertEquals(Double.parseDouble(pay), Double.parseDouble(text(c, R.id.tv_payMoney)), 0.001);
		// With the coupon applied the amount stays below 200.
		assertTrue(Double.parseDouble(pay) < 200);
		c.findViewById(R.id.bt_commit).performClick();
		confirm();
		// Committing and confirming opens the checkstand, whose total must equal the pay screen's
		// amount.
		assertEquals(text(c, R.id.tv_payMoney), text(ExpertJobsTest.started(c, CheckstandAct.class), R.id.tv_checkstand_total));
		// Cancelling from the same pay screen, once confirmed, returns to the order list.
		c.findViewById(R.id.bt_cancel).performClick();
		confirm();
		toast("订单已取消");
		FacetofaceOrderListAct after = next(c, FacetofaceOrderListAct.class);
		ListView unpaid = (ListView) after.findViewById(R.id.lv_facetofaceorderlist);
		waitRows(unpaid, 1);
		// The cancelled order stays in the unpaid list, row 1 after the header, marked as
		// cancelled.
		assertEquals("订单已取消", ((TextView) unpaid.getAdapter().getView(1, null, unpaid).findViewById(R.id.tv_orderStatus)).getText().toString());
		Backend.tapRow(unpaid, 1);
		FacetofaceOrderConfirmAct cancelled = next(after, FacetofaceOrderConfirmAct.class);
		// Reopened, the cancelled order shows its cancelled state and no pay button.
		assertTrue(Backend.idleUntil(() -> "已取消".equals(text(cancelled, R.id.tv_orderStatus))));
		assertEquals(View.GONE, cancelled.findViewById(R.id.bt_commit).getVisibility());
	}

	@Test
	public void aPaidOrderCannotBeCancelled() throws Exception {
		UserEntity u = ExpertJobsTest.newUser();
		ExpertsOnlineOrderConfirmAct c = ExpertJobsTest.bookOnline(0);
		// The wait covers the loaded amount and a visible cancel button, so the cancel below is
		// not tapped before the screen is ready.
		assertTrue(Backend.idleUntil(() -> "120.0".equals(text(c, R.id.tv_payMoney)) && c.findViewById(R.id.bt_cancel).isShown()));
		server.store().confirmPayment(ExpertJobsTest.lastOrder(u)); // paid meanwhile (the payment service)
		c.findViewById(R.id.bt_cancel).performClick();
		confirm();
		// Cancelling an order that the server already has as paid is refused with "this order does
		// not exist".
		toast("此订单不存在");
		// The order keeps status "1" after the refused cancel.
		assertEquals("1", server.store().order(ExpertJobsTest.lastOrder(u)).get("orderStatus").getAsString());
	}

	@Test
	public void ratingNeedsStarsAndAComment() throws Exception {
		UserEntity u = ExpertJobsTest.newUser();
		String id = bookFaceToFace(u, false);
		// The order is paid and then moved to status "3" directly in the store, so it appears as
		// ready for rating.
		server.store().confirmPayment(id);
		server.store().setOrderStatus(id, "3"); // the doctor has seen the patient
		FacetofaceOrderListAct list = Backend.open(FacetofaceOrderListAct.class);
		ListView rows = (ListView) list.findViewById(R.id.lv_facetofaceorderlist);
		waitRows(rows, 0); // the unpaid tab first
		// The order is looked for under the paid tab.
		list.findViewById(R.id.tv_paid).performClick();
		waitRows(rows, 1);
		Backend.tapRow(rows, 1);
		FacetofaceOrderDetailsAct d = next(list, FacetofaceOrderDetailsAct.class);
		// the order has come as seen (title_rtext is shown before that too, and the stars count only after)
		assertTrue(Backend.idleUntil(() -> "待评价".equals(text(d, R.id.tv_orderStatus)) && d.findViewById(R.id.title_rtext).isShown()));
		RatingBar stars = (RatingBar) d.findViewById(R.id.rtb_value);
		EditText memo = (EditText) d.findViewById(R.id.et_evaluationMemo);
		// The submit checks run in order: stars first, then the comment.
		d.findViewById(R.id.title_rtext).performClick();
		toast("服务评分不能为空");
		stars.setRating(3);
		d.findViewById(R.id.title_rtext).performClick();
		toast("服务评价不能为空");
		memo.setText("医生很耐心");
		// Stars set back to 0 after a comment is typed must again count as no rating.
		stars.setRating(0); // dragged back to no stars
		// Reset so the repeated "rating is empty" toast is seen as new and not as the one shown
		// earlier.
		ShadowToast.reset();
		d.findViewById(R.id.title_rtext).performClick();
		toast("服务评分不能为空");
		stars.setRating(3);
		d.findViewById(R.id.title_rtext).performClick();
		confirm();
		toast("提交成功");
		// A new details screen built from the same intent shows the rating as saved, not as still
		// held in the old views.
		FacetofaceOrderDetailsAct shown = Backend.open(FacetofaceOrderDetailsAct.class, d.getIntent());
		assertTrue(Backend.idleUntil(() -> "已评价".equals(text(shown, R.id.tv_orderStatus))));
		assertEquals(3f, ((RatingBar) shown.findViewById(R.id.rtb_value)).getRating(), 0.01);
		assertEquals("医生很耐心", text(shown, R.id.et_evaluationMemo));
		// The server stored the three stars as the text "3".
		assertEquals("3", server.store().order(id).get("evaluationVal").getAsString());
		// the finished order on its pay screen: its state shown, nothing to pay or cancel
		FacetofaceOrderConfirmAct done = Backend.open(FacetofaceOrderConfirmAct.class,
				new Intent(d, FacetofaceOrderConfirmAct.class).putExtra("orderId", id).putExtra("Act", "FacetofaceOrderListAct"));
		// On the pay screen a rated order shows as completed, with its state row visible.
		assertTrue(Backend.idleUntil(() -> "已完成".equals(text(done, R.id.tv_orderStatus)) && done.findViewById(R.id.ll_orderStatus).isShown()));
		assertTrue(!done.findViewById(R.id.bt_commit).isShown() && !done.findViewById(R.id.bt_cancel).isShown());
	}
}
