/*
 * End-to-end tests that drive the app's expert screens under Robolectric against the BackendServer
 * returned by Backend.start: browsing and narrowing doctor lists, the doctor's schedule and
 * follows, booking online and face-to-face consultations with photos and coupons, paying,
 * cancelling, listing orders and rating a finished one. The static helpers each play one user step
 * and are shared with ExpertRulesTest. A test begins in startBackend and mostly with newUser, so
 * its orders, follows and coupons are its own. Each next screen is reached by taking the Intent
 * the current screen started and opening it, and waits go through Backend.idleUntil because server
 * answers arrive later.
 */
package com.zenlevio.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenlevio.patient.act.main.ExpertsFacetofaceAct;
import com.zenlevio.patient.act.main.ExpertsOnlineAct;
import com.zenlevio.patient.act.main.MianPageDetailAct;
import com.zenlevio.patient.act.main.mainson.DeparListAct;
import com.zenlevio.patient.act.main.mainson.DoctorDetailsAct;
import com.zenlevio.patient.act.main.mainson.DoctorMoreInfoAct;
import com.zenlevio.patient.act.main.mainson.ExpertsOnlineOrderAct;
import com.zenlevio.patient.act.main.mainson.ExpertsOnlineOrderConfirmAct;
import com.zenlevio.patient.act.main.mainson.FacetofaceOrderAct;
import com.zenlevio.patient.act.main.mainson.FacetofaceOrderConfirmAct;
import com.zenlevio.patient.act.main.mainson.HospitalListAct;
import com.zenlevio.patient.act.my.MyAttentionAct;
import com.zenlevio.patient.act.my.MyCouponAct;
import com.zenlevio.patient.act.order.CheckstandAct;
import com.zenlevio.patient.act.order.ExpertsOnlineOrderListAct;
import com.zenlevio.patient.act.order.FacetofaceOrderListAct;
import com.zenlevio.patient.act.order.orderson.ExpertsOrderDetailsAct;
import com.zenlevio.patient.chat.chatui.act.MainActivity;
import com.zenlevio.patient.entity.JDataEntity;
import com.zenlevio.patient.entity.data.UserEntity;
import com.zenlevio.patient.photo.util.Bimp;
import com.zenlevio.patient.utils.Submit;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/** Expert consultation jobs, online and face to face, from where the user starts them. */
@RunWith(RobolectricTestRunner.class)
public class ExpertJobsTest {
	/**
	 * Reassigned before each test; helpers read its store to find orders and to mark them paid or
	 * answered.
	 */
	static BackendServer server;
	/**
	 * Mixed into new mobile numbers so two users made in the same millisecond still differ.
	 */
	private static int seq;

	@Before
	public void startBackend() {
		server = Backend.start();
		SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli()); // the app's calendar reads today from this clock
		// Bimp.tempSelectBitmap is static and would keep pictures from earlier tests; clearing it
		// keeps each form's photo count exact.
		Bimp.tempSelectBitmap.clear();
		// Payment answers unpaid by default; only the paid-order test turns this on, and it
		// switches it back in a finally block.
		Backend.payAnswersPaid(false);
	}

	// ---- steps a user takes, shared with ExpertRulesTest ----

	/** A fresh signed-in account (its own orders, follows and coupons) with one more family member. */
	static UserEntity newUser() throws Exception {
		// 139 plus eight digits from millis times 10 plus the counter, modulo 10^8 and
		// zero-padded; millis ending in 12345678 with seq 3 gives 123456783 mod 10^8 = 23456783,
		// so 13923456783.
		String mobile = String.format("139%08d", (System.currentTimeMillis() * 10 + seq++) % 100000000);
		UserEntity u = Backend.register(mobile, "abc123");
		JSONObject m = new JSONObject().put("patientName", "王小明").put("sex", "1").put("age", "8")
				.put("cardId", "310101201601011234").put("mobile", "13900001111");
		// The member edit answers with a body containing 888 on success; fill later waits for
		// three spinner entries and picks index 2, expecting this member.
		assertTrue(Backend.post("/DOnline/mobile/patient/family/members/edit", Submit.postSubmit(u, m)).contains("888"));
		return u;
	}

	static <T extends Activity> T next(Activity from, Class<T> type) {
		// getNextStartedActivity removes the Intent from the started list, so each started screen
		// is taken once; a different screen fails the class check at once.
		Intent in = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), in.getComponent().getClassName());
		return Backend.open(type, in);
	}

	/** Waits until the screen has started one of this type (on an answer it waited for) and opens it. */
	static <T extends Activity> T started(Activity from, Class<T> type) {
		// peek leaves the Intent on the list so next can take it afterwards; the type's simple
		// name is the failure message.
		assertTrue(type.getSimpleName(), Backend.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null
				&& type.getName().equals(shadowOf(from).peekNextStartedActivity().getComponent().getClassName())));
		return next(from, type);
	}

	/** The screen the activity started for a result (taken off the started list as well). */
	static Intent forResult(Activity a) {
		// A screen started for a result is recorded in both lists, so the plain list is drained
		// first and a later next does not see this picker again.
		shadowOf(a).getNextStartedActivity();
		return shadowOf(a).getNextStartedActivityForResult().intent;
	}

	static int rows(ListView list) {
		// Adapter count minus header and footer gives the data rows; -1 while there is no adapter
		// keeps a wait for 0 rows from passing before the first load.
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - 2; // header and footer
	}

	static void waitRows(ListView list, int n) {
		assertTrue(Backend.idleUntil(() -> rows(list) == n));
	}

	static void toast(String text) {
		boolean shown = Backend.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		// The message shows the latest toast so a different text is visible at once.
		assertTrue(text + " / latest: " + ShadowToast.getTextOfLatestToast(), shown);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Opens a picker for result, taps its row n and hands its answer back to the caller. */
	static void pick(Activity caller, int viewId, Class<? extends Activity> picker, int listId, int n) {
		caller.findViewById(viewId).performClick();
		Intent in = forResult(caller);
		Activity p = Backend.open(picker, in);
		Backend.tapRow((ListView) p.findViewById(listId), n);
		// The picker's result code and Intent are fed back to the caller with the same request
		// Intent, as onActivityResult would receive them.
		shadowOf(caller).receiveResult(in, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
	}

	/** Pulls the list down past its header and lets go; the screens reload 3 s later. */
	static void pullToRefresh(ListView list) {
		long t = SystemClock.uptimeMillis();
		// All three events share one time; the drag to y 700 takes the list well past its header
		// so the release starts a refresh.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 700, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 700, 0));
		// Three simulated seconds on the main looper cover the delayed reload.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	/** Whether the list's header (its row 0, shown or scrolled away) still says that it is refreshing. */
	static boolean refreshing(ListView list) {
		ArrayList<View> hint = new ArrayList<>();
		// Row 0 is bound afresh and searched for the refreshing text, so this works while the
		// header is scrolled off too.
		list.getAdapter().getView(0, null, list).findViewsWithText(hint, "正在刷新...", View.FIND_VIEWS_WITH_TEXT);
		return !hint.isEmpty();
	}

	/** A pull-to-refresh while no server answers ends and says so. */
	static void refreshFails(ListView list) {
		Backend.serverDown(() -> {
			// Reset first so an older toast with the same text cannot satisfy the wait.
			ShadowToast.reset();
			pullToRefresh(list);
			toast("服务器连接异常");
			assertFalse(refreshing(list));
		});
	}

	/** The doctor of row n of an expert list screen, opened as the user taps it. */
	static DoctorDetailsAct doctor(Class<? extends Activity> list, int n) {
		Activity a = Backend.open(list);
		Backend.tapRow((ListView) a.findViewById(R.id.lv_docterlist), n);
		DoctorDetailsAct d = next(a, DoctorDetailsAct.class);
		GridView g = (GridView) d.findViewById(R.id.gv_doctor);
		// The schedule grid gets its adapter only when the schedule answer arrives, so callers can
		// read half-days right after this.
		assertTrue(Backend.idleUntil(() -> g.getAdapter() != null));
		return d;
	}

	/** The morning (or afternoon) count view of the schedule cell at pos, bound afresh. */
	static TextView halfDay(DoctorDetailsAct d, int pos, boolean am) {
		GridView g = (GridView) d.findViewById(R.id.gv_doctor);
		// A null recycled view makes the adapter bind a new cell, so its text and enabled state
		// reflect the current data.
		return (TextView) g.getAdapter().getView(pos, null, g).findViewById(am ? R.id.tv_forenoon : R.id.tv_afternoon);
	}

	/** The first open half-day from today on that still has places (afternoons: other tests book doc1's mornings). */
	static int free(DoctorDetailsAct d, boolean am) {
		GridView g = (GridView) d.findViewById(R.id.gv_doctor);
		for (int i = 0; i < g.getAdapter().getCount(); i++) {
			TextView half = halfDay(d, i, am);
			// A half-day is free when enabled and showing a count; if cell 3 is disabled and cell
			// 4 shows 2, the result is 4.
			if (half.isEnabled() && half.getText().length() > 0) return i;
		}
		throw new AssertionError("no free half-day this month");
	}

	/** Adds a picture with the form's camera entry or from the album: the test plays either and writes the picture. */
	static void takePhoto(Activity form, boolean album) throws Exception {
		GridView g = (GridView) form.findViewById(R.id.gv_accessory);
		// The grid's last cell is the add entry; its dialog offers the camera as item 0 and the
		// album as item 1.
		g.getAdapter().getView(g.getAdapter().getCount() - 1, null, g).findViewById(R.id.iv_accessory).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(album ? 1 : 0);
		Intent asked = forResult(form);
		// The camera request names its output file in EXTRA_OUTPUT, so the picture is written
		// there and the result carries no data; an album pick returns a temp file's Uri instead.
		File picture = album ? File.createTempFile("album", ".png")
				: new File(((Uri) asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// A blank 120 by 90 PNG is enough for the form to take.
		ImageIO.write(new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB), "png", picture);
		shadowOf(form).receiveResult(asked, Activity.RESULT_OK, album ? new Intent().setData(Uri.fromFile(picture)) : null);
	}

	/** Picks the coupon of row n in MyCouponAct by ticking it. */
	static void pickCoupon(Activity form, int n) {
		form.findViewById(R.id.rl_coupon).performClick();
		Intent in = forResult(form);
		MyCouponAct c = Backend.open(MyCouponAct.class, in);
		ListView list = (ListView) c.findViewById(R.id.lv_mycoupon);
		// rows > n - 1 waits until row n exists before its checkbox is bound and ticked.
		assertTrue(Backend.idleUntil(() -> rows(list) > n - 1));
		list.getAdapter().getView(n, null, list).findViewById(R.id.cb_isuse).performClick();
		shadowOf(form).receiveResult(in, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
	}

	/** Fills the booking form with the added member, a condition and a memo. */
	static void fill(Activity form, String title) {
		Spinner sp = (Spinner) form.findViewById(R.id.sp_patientname);
		// Picking index 2 must fill the sex field from the member added in newUser.
		assertTrue(Backend.idleUntil(() -> sp.getAdapter() != null && sp.getAdapter().getCount() == 3));
		sp.setSelection(2);
		assertTrue(Backend.idleUntil(() -> "男".equals(text(form, R.id.tv_sex))));
		((EditText) form.findViewById(R.id.et_diseasename)).setText(title);
		((EditText) form.findViewById(R.id.et_memo)).setText("夜间加重");
	}

	/** Taps the title's submit, confirms the dialog and waits for the next screen. */
	static void submit(Activity form) {
		form.findViewById(R.id.title_rtext).performClick();
		confirm();
	}

	static void confirm() {
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		// btn_sure is the dialog's OK button.
		dlg.findViewById(R.id.btn_sure).performClick();
	}

	/** Books doc1's first free afternoon online through the app (no photos, no coupon); returns the confirm screen. */
	static ExpertsOnlineOrderConfirmAct bookOnline(int photos) throws Exception {
		// doc1 is row 1 of the online list; its first free afternoon is booked, with the given
		// number of camera photos, and the notice box is ticked before submit.
		DoctorDetailsAct d = doctor(ExpertsOnlineAct.class, 1);
		halfDay(d, free(d, false), false).performClick();
		ExpertsOnlineOrderAct form = next(d, ExpertsOnlineOrderAct.class);
		fill(form, "咳嗽");
		for (int i = 0; i < photos; i++) takePhoto(form, false);
		form.findViewById(R.id.cb_notice).performClick();
		submit(form);
		return started(form, ExpertsOnlineOrderConfirmAct.class);
	}

	/** A doctor's mean evaluation as the server lists it now: the seed's mark and every rating other tests gave. */
	static float evaluation(String doctorName) throws Exception {
		JSONObject d = new JSONObject().put("doctorName", doctorName);
		// The public doctor list filtered by name; the first match's evaluation string is parsed.
		String answer = Backend.post("/DOnline/mobile/patient/consulting/doctor/list", Submit.postSubmitPublic(d));
		return Float.parseFloat(new JSONObject(answer).getJSONArray("JData").getJSONObject(0).getString("evaluation"));
	}

	static String lastOrder(UserEntity u) {
		List<String> ids = server.store().orderIds(u.getMobile());
		// The last id listed for this mobile is taken as the newest order.
		return ids.get(ids.size() - 1);
	}

	// ---- the jobs ----

	@Test
	public void homeBannersOpenTheirPages() {
		// MainActivity loads its banners from the server; two are tapped and each page's WebView
		// must load that banner's imagePath.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager banner = (ViewPager) main.findViewById(R.id.vp_show_info);
		assertTrue(Backend.idleUntil(() -> banner.getAdapter() != null && banner.getChildCount() > 1));
		String first = null;
		for (int i = 0; i < 2; i++) {
			banner.getChildAt(i).performClick();
			MianPageDetailAct page = next(main, MianPageDetailAct.class);
			String url = page.getIntent().getStringExtra("imagePath");
			assertTrue(url.startsWith(server.url() + "/img/banner/b"));
			assertEquals(url, shadowOf((WebView) page.findViewById(R.id.wb_pagedital)).getLastLoadedUrl());
			// first holds the previous URL, so the second tap must open another page.
			assertNotEquals(first, url);
			first = url;
		}
	}

	@Test
	public void expertsListNarrowsSearchesRefreshesAndOpensADoctor() throws Exception {
		newUser();
		ExpertsOnlineAct a = Backend.open(ExpertsOnlineAct.class);
		ListView list = (ListView) a.findViewById(R.id.lv_docterlist);
		waitRows(list, 10);
		// The seeded doctors decide the counts: hospital row 1 leaves 3 rows, then department row
		// 2 leaves 1.
		pick(a, R.id.rl_hospital, HospitalListAct.class, R.id.lv_hopitallist, 1);
		waitRows(list, 3);
		assertEquals("仁和第一医院", text(a, R.id.tv_hospital));
		pick(a, R.id.rl_departments, DeparListAct.class, R.id.lv_deparlist, 2);
		waitRows(list, 1);
		assertEquals("消化内科", text(a, R.id.tv_departments));
		Object shown = list.getItemAtPosition(1);
		pullToRefresh(list);
		// The refresh must rebind the list, so row 1 becomes a new object while the count stays 1.
		assertTrue(Backend.idleUntil(() -> rows(list) == 1 && list.getItemAtPosition(1) != shown));
		((EditText) a.findViewById(R.id.et_search)).setText("张");
		a.findViewById(R.id.iv_search).performClick();
		// A name with no match under the current filters toasts and empties the list.
		toast("没有这个医生");
		waitRows(list, 0);
		((EditText) a.findViewById(R.id.et_search)).setText("李秀");
		a.findViewById(R.id.iv_search).performClick();
		// A part of a name matches.
		waitRows(list, 1);
		Backend.tapRow(list, 1);
		DoctorDetailsAct d = next(a, DoctorDetailsAct.class);
		assertEquals("李秀英", text(d, R.id.tv_doctorname));
		((EditText) a.findViewById(R.id.et_search)).setText("");
		pick(a, R.id.rl_hospital, HospitalListAct.class, R.id.lv_hopitallist, 3); // another hospital: the department chosen before goes
		waitRows(list, 1);
		assertEquals("", text(a, R.id.tv_departments));
		// the experts tab: the same list; "more" adds the next page (11 experts, 10 a page) and the picks after it keep both pages
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView tab = (ListView) MainTabsTest.tab(main, R.id.tv_tab_experts, R.id.lv_docterlist);
		waitRows(tab, 10);
		main.findViewById(R.id.tv_more).performClick();
		waitRows(tab, 11);
		// Row 11 is the only doctor on the second page.
		assertEquals("慕容华", ((JDataEntity) tab.getItemAtPosition(11)).getDoctorName());
		pick(main, R.id.rl_hospital, HospitalListAct.class, R.id.lv_hopitallist, 2);
		// Under the same filters the tab narrows to 7, then 3, then 1 rows.
		waitRows(tab, 7);
		pick(main, R.id.rl_departments, DeparListAct.class, R.id.lv_deparlist, 2);
		waitRows(tab, 3);
		assertEquals("妇产科", text(main, R.id.tv_departments));
		pick(main, R.id.rl_hospital, HospitalListAct.class, R.id.lv_hopitallist, 3);
		waitRows(tab, 1);
		assertEquals("", text(main, R.id.tv_departments));
	}

	@Test
	public void faceToFaceListPagesNarrowsAndOpensADoctor() throws Exception {
		newUser();
		ExpertsFacetofaceAct paged = Backend.open(ExpertsFacetofaceAct.class);
		ListView pages = (ListView) paged.findViewById(R.id.lv_docterlist);
		waitRows(pages, 10);
		View more = paged.findViewById(R.id.tv_more);
		more.performClick();
		waitRows(pages, 11);
		// tv_more is still shown after all 11 rows are in.
		assertEquals(View.VISIBLE, more.getVisibility());
		// A second screen starts without filters for the narrowing part.
		ExpertsFacetofaceAct a = Backend.open(ExpertsFacetofaceAct.class);
		ListView list = (ListView) a.findViewById(R.id.lv_docterlist);
		waitRows(list, 10);
		pick(a, R.id.rl_hospital, HospitalListAct.class, R.id.lv_hopitallist, 2);
		pick(a, R.id.rl_departments, DeparListAct.class, R.id.lv_deparlist, 1);
		waitRows(list, 4);
		pick(a, R.id.rl_hospital, HospitalListAct.class, R.id.lv_hopitallist, 3); // its department is not sent with another hospital
		waitRows(list, 1);
		// After the hospital change one doctor is left, read from a freshly bound row.
		assertEquals("刘洋", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_doctorname)).getText().toString());
		Backend.tapRow(list, 1);
		Intent in = shadowOf(a).getNextStartedActivity();
		// The doctor screen learns which list opened it from the Act extra and shows the
		// face-to-face price.
		assertEquals("ExpertsFacetofaceAct", in.getStringExtra("Act"));
		DoctorDetailsAct d = Backend.open(DoctorDetailsAct.class, in);
		assertEquals("220", text(d, R.id.tv_facetofaceprice));
	}

	@Test
	public void doctorDetailsScheduleIntroductionAndFollow() throws Exception {
		newUser();
		DoctorDetailsAct d = doctor(ExpertsOnlineAct.class, 1);
		assertEquals("王建国", text(d, R.id.tv_doctorname));
		assertEquals("120", text(d, R.id.tv_onlineprice));
		assertEquals("200", text(d, R.id.tv_facetofaceprice));
		// The bar must match the server's current mean, which ratings from other tests change, so
		// it is read rather than fixed.
		assertEquals(evaluation("王建国"), ((RatingBar) d.findViewById(R.id.rb_doctorevaluation)).getRating(), 0.01);
		GridView g = (GridView) d.findViewById(R.id.gv_doctor);
		int pos = free(d, true);
		// An online half-day offers at most 5 places.
		assertTrue(Integer.parseInt(halfDay(d, pos, true).getText().toString()) <= 5);
		d.findViewById(R.id.ll_facetoface).performClick(); // face-to-face places of the same day
		// The "0" prefix turns an empty cell into 0, since a day may have no face-to-face places.
		assertTrue(Integer.parseInt("0" + halfDay(d, pos, true).getText()) <= 3);
		Object now = g.getAdapter();
		d.findViewById(R.id.bt_next).performClick();
		// bt_next loads the next month, and the grid's adapter is replaced when that answer
		// arrives.
		assertTrue(Backend.idleUntil(() -> g.getAdapter() != now));
		int month = LocalDate.now().plusMonths(1).getMonthValue();
		for (int i = 0; i < g.getAdapter().getCount(); i++) {
			String m = ((JDataEntity) g.getAdapter().getItem(i)).getMonth();
			// Every cell of the new grid is in next month or carries no month.
			assertTrue(m + "/" + month, m == null || m.equals(String.valueOf(month)));
		}
		d.findViewById(R.id.tv_moreInfo).performClick();
		DoctorMoreInfoAct more = next(d, DoctorMoreInfoAct.class);
		assertTrue(text(more, R.id.tv_introductionMemo).contains("心血管"));
		assertEquals("25年", text(more, R.id.tv_workTime));
		// follow this doctor and a second one; both are kept by the server and listed
		ImageView follow = (ImageView) d.findViewById(R.id.iv_attention);
		follow.performClick();
		// A followed doctor's icon is built from btn_attention_pre; the wait covers the server's
		// answer.
		assertTrue(Backend.idleUntil(() -> shadowOf(follow.getDrawable()).getCreatedFromResId() == R.mipmap.btn_attention_pre));
		DoctorDetailsAct d2 = doctor(ExpertsOnlineAct.class, 2);
		ImageView follow2 = (ImageView) d2.findViewById(R.id.iv_attention);
		follow2.performClick(); // the list is opened once both follows are answered, as a user sees them
		assertTrue(Backend.idleUntil(() -> shadowOf(follow2.getDrawable()).getCreatedFromResId() == R.mipmap.btn_attention_pre));
		ListView follows = (ListView) Backend.open(MyAttentionAct.class).findViewById(R.id.lv_attentionlist);
		waitRows(follows, 2);
		// unfollow through the pop-up's OK
		follow.performClick();
		// Unfollowing asks through a popup window, and its tv_sure confirms.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_sure).performClick();
		toast("取消关注成功！");
		follows = (ListView) Backend.open(MyAttentionAct.class).findViewById(R.id.lv_attentionlist);
		waitRows(follows, 1);
		// Only the second doctor stays followed.
		assertEquals("李秀英", ((JDataEntity) follows.getItemAtPosition(1)).getDoctorName());
	}

	@Test
	public void bookAnOnlineConsultation() throws Exception {
		UserEntity u = newUser();
		DoctorDetailsAct d = doctor(ExpertsOnlineAct.class, 1);
		int pos = free(d, false);
		// The free afternoon's count is kept to check later that the booking took one place.
		int places = Integer.parseInt(halfDay(d, pos, false).getText().toString());
		halfDay(d, pos, false).performClick();
		ExpertsOnlineOrderAct form = next(d, ExpertsOnlineOrderAct.class);
		assertEquals("120", text(form, R.id.tv_ordertotal));
		fill(form, "头痛三天");
		takePhoto(form, false);
		takePhoto(form, true);
		assertEquals(3, ((GridView) form.findViewById(R.id.gv_accessory)).getAdapter().getCount()); // two pictures and "add"
		pickCoupon(form, 1);
		// Coupon row 1 is worth 10.
		assertEquals("10", text(form, R.id.tv_coupon));
		form.findViewById(R.id.cb_notice).performClick();
		submit(form);
		toast("订单提交成功！");
		ExpertsOnlineOrderConfirmAct c = next(form, ExpertsOnlineOrderConfirmAct.class);
		assertTrue(Backend.idleUntil(() -> "头痛三天".equals(text(c, R.id.tv_diseasename))));
		assertEquals("王小明", text(c, R.id.tv_name));
		assertEquals("王建国", text(c, R.id.tv_doctorname));
		// 120 minus the coupon's 10 shows as 110.0.
		assertEquals("110.0", text(c, R.id.tv_payMoney));
		// The confirm screen shows the two pictures without an add cell.
		assertEquals(2, ((GridView) c.findViewById(R.id.gv_accessory)).getAdapter().getCount());
		// The stored order keeps the coupon's amount under couponsMeony.
		assertEquals("10", server.store().order(lastOrder(u)).get("couponsMeony").getAsString());
		DoctorDetailsAct again = doctor(ExpertsOnlineAct.class, 1);
		// The "0" prefix covers a cell left empty when its last place is taken.
		assertEquals(places - 1, Integer.parseInt("0" + halfDay(again, pos, false).getText()));
	}

	@Test
	public void bookAFaceToFaceVisit() throws Exception {
		UserEntity u = newUser();
		DoctorDetailsAct d = doctor(ExpertsFacetofaceAct.class, 1);
		int pos = free(d, false);
		int places = Integer.parseInt(halfDay(d, pos, false).getText().toString());
		halfDay(d, pos, false).performClick();
		FacetofaceOrderAct form = next(d, FacetofaceOrderAct.class);
		assertEquals("200", text(form, R.id.tv_ordertotal));
		fill(form, "胸闷");
		takePhoto(form, false);
		pickCoupon(form, 2); // the second coupon (30 off from 200)
		form.findViewById(R.id.cb_notice).performClick();
		submit(form);
		toast("订单提交成功！");
		FacetofaceOrderConfirmAct c = next(form, FacetofaceOrderConfirmAct.class);
		assertTrue(Backend.idleUntil(() -> "胸闷".equals(text(c, R.id.tv_diseasename))));
		// 200 minus 30 shows as 170.0.
		assertEquals("170.0", text(c, R.id.tv_payMoney));
		assertEquals(1, ((GridView) c.findViewById(R.id.gv_accessory)).getAdapter().getCount());
		// The stored face-to-face order has orderType 1.
		assertEquals("1", server.store().order(lastOrder(u)).get("orderType").getAsString());
		DoctorDetailsAct again = doctor(ExpertsFacetofaceAct.class, 1);
		assertEquals(places - 1, Integer.parseInt("0" + halfDay(again, pos, false).getText()));
	}

	@Test
	public void payStaysUnpaidCancelAndAPaidOrder() throws Exception {
		UserEntity u = newUser();
		ExpertsOnlineOrderConfirmAct c = bookOnline(0);
		String id = lastOrder(u);
		// No coupon, so the full 120.0 is due.
		assertTrue(Backend.idleUntil(() -> "120.0".equals(text(c, R.id.tv_payMoney))));
		c.findViewById(R.id.bt_commit).performClick();
		confirm();
		CheckstandAct stand = started(c, CheckstandAct.class);
		assertEquals("120.0", text(stand, R.id.tv_checkstand_total));
		stand.findViewById(R.id.bt_checkstand_pay).performClick();
		toast("支付未完成，订单未支付");
		// With payment answering unpaid, the toast says so and the store keeps payStatus 1.
		assertEquals("1", server.store().order(id).get("payStatus").getAsString());
		c.findViewById(R.id.bt_cancel).performClick();
		confirm();
		toast("订单已取消");
		// Cancelling toasts and moves to the order list, where the cancelled order is the only
		// row.
		ExpertsOnlineOrderListAct list = next(c, ExpertsOnlineOrderListAct.class);
		ListView rows = (ListView) list.findViewById(R.id.lv_expertsorderlist);
		waitRows(rows, 1);
		assertEquals("订单已取消", ((TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.tv_orderStatus)).getText().toString());
		// a second order, paid: the stand-in answers paid and the payment service confirms it
		ExpertsOnlineOrderConfirmAct c2 = bookOnline(0);
		String paid = lastOrder(u);
		assertTrue(Backend.idleUntil(() -> "120.0".equals(text(c2, R.id.tv_payMoney))));
		c2.findViewById(R.id.bt_commit).performClick();
		confirm();
		CheckstandAct stand2 = started(c2, CheckstandAct.class);
		Backend.payAnswersPaid(true);
		// The paid answer is scoped by try/finally so a failed wait cannot leave later tests
		// paying.
		try {
			stand2.findViewById(R.id.bt_checkstand_pay).performClick();
			toast("支付成功");
		} finally {
			Backend.payAnswersPaid(false);
		}
		server.store().confirmPayment(paid);
		// After the payment the stand starts the order list.
		ExpertsOnlineOrderListAct after = next(stand2, ExpertsOnlineOrderListAct.class);
		ListView paidRows = (ListView) after.findViewById(R.id.lv_expertsorderlist);
		// That list has one row, and it is the paid order.
		assertTrue(Backend.idleUntil(() -> rows(paidRows) == 1 && paid.equals(((JDataEntity) paidRows.getItemAtPosition(1)).getId())));
	}

	@Test
	public void orderListsUnpaidAndPaidTabs() throws Exception {
		UserEntity u = newUser();
		bookOnline(0);
		String unpaid = lastOrder(u);
		bookOnline(0);
		String paid = lastOrder(u);
		server.store().confirmPayment(paid);
		// The first and third orders stay unpaid and the second is paid.
		bookOnline(0);
		ExpertsOnlineOrderListAct list = Backend.open(ExpertsOnlineOrderListAct.class);
		ListView rows = (ListView) list.findViewById(R.id.lv_expertsorderlist);
		waitRows(rows, 2);
		Backend.tapRow(rows, 2);
		ExpertsOnlineOrderConfirmAct c = next(list, ExpertsOnlineOrderConfirmAct.class);
		// Row 2 of the two unpaid rows is the first order, so the list runs newest first.
		assertEquals(unpaid, c.getIntent().getStringExtra("orderId"));
		list.findViewById(R.id.tv_paid).performClick();
		waitRows(rows, 1);
		Backend.tapRow(rows, 1);
		ExpertsOrderDetailsAct details = next(list, ExpertsOrderDetailsAct.class);
		assertTrue(Backend.idleUntil(() -> "咳嗽".equals(text(details, R.id.tv_consultingTitle))));
		assertEquals(paid, details.getIntent().getStringExtra("orderId"));
		// This user has no face-to-face orders, so that list is empty.
		waitRows((ListView) Backend.open(FacetofaceOrderListAct.class).findViewById(R.id.lv_facetofaceorderlist), 0);
	}

	@Test
	public void rateAFinishedConsultation() throws Exception {
		UserEntity u = newUser();
		bookOnline(2);
		String id = lastOrder(u);
		// The order is marked paid and answered in the store directly, skipping the payment
		// screens.
		server.store().confirmPayment(id);
		server.store().replyOrder(id, "注意休息，多喝水");
		ExpertsOnlineOrderListAct list = Backend.open(ExpertsOnlineOrderListAct.class);
		ListView rows = (ListView) list.findViewById(R.id.lv_expertsorderlist);
		waitRows(rows, 0); // the unpaid tab first
		list.findViewById(R.id.tv_paid).performClick();
		waitRows(rows, 1);
		Backend.tapRow(rows, 1);
		ExpertsOrderDetailsAct d = next(list, ExpertsOrderDetailsAct.class);
		assertTrue(Backend.idleUntil(() -> "注意休息，多喝水".equals(text(d, R.id.tv_consultingReply))));
		// The two camera pictures from bookOnline(2).
		assertEquals(2, ((GridView) d.findViewById(R.id.gv_accessory)).getAdapter().getCount());
		RatingBar stars = (RatingBar) d.findViewById(R.id.rtb_value);
		((EditText) d.findViewById(R.id.et_evaluationMemo)).setText("回复及时");
		stars.setRating(2);
		stars.setRating(0); // dragged back: no stars is no rating
		d.findViewById(R.id.title_rtext).performClick();
		// Submitting with no stars is refused with a toast.
		toast("服务评分不能为空");
		stars.setRating(4);
		d.findViewById(R.id.title_rtext).performClick();
		confirm();
		toast("提交成功");
		// A fresh details screen on the same Intent reloads from the server and must show the
		// order finished with the saved stars and memo.
		ExpertsOrderDetailsAct shown = Backend.open(ExpertsOrderDetailsAct.class, new Intent(d.getIntent()));
		assertTrue(Backend.idleUntil(() -> "已完成".equals(text(shown, R.id.tv_orderStatus))));
		assertEquals(4f, ((RatingBar) shown.findViewById(R.id.rtb_value)).getRating(), 0.01);
		assertEquals("回复及时", text(shown, R.id.et_evaluationMemo));
	}
}
