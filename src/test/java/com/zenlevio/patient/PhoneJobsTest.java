/*
 * Drives the patient app's telephone consultation screens under Robolectric against the server
 * that Backend.start returns before each test, checking both what the screens show and what the
 * server's store holds. Static helpers create accounts and orders directly through backend posts,
 * read rows and fields, press dialogs and hand activity results back to the screen that asked for
 * them. A typical test makes a fresh account (and orders through phoneOrder when it needs them),
 * opens a screen with Backend.open, acts on its views, and follows the intent it started, via
 * next, into the following screen. Screens fill in asynchronously, so reads wait in
 * Backend.idleUntil before asserting.
 */
package com.zenlevio.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.zenlevio.patient.act.main.TelephoneCounSelingAct;
import com.zenlevio.patient.act.main.mainson.DeparListAct;
import com.zenlevio.patient.act.main.mainson.HospitalListAct;
import com.zenlevio.patient.act.main.mainson.TelephoneDoctorDetailsAct;
import com.zenlevio.patient.act.main.mainson.TelephoneDoctorOrderAct;
import com.zenlevio.patient.act.main.mainson.TelephoneOrderConfirmAct;
import com.zenlevio.patient.act.my.MyCouponAct;
import com.zenlevio.patient.act.order.CheckstandAct;
import com.zenlevio.patient.act.order.TelephoneOrderListAct;
import com.zenlevio.patient.act.order.orderson.TelephoneOrderDetailsAct;
import com.zenlevio.patient.chat.chatui.act.AddContactAct;
import com.zenlevio.patient.chat.chatui.act.ChatActivity;
import com.zenlevio.patient.chat.chatui.act.MainActivity;
import com.zenlevio.patient.entity.JDataEntity;
import com.zenlevio.patient.entity.data.UserEntity;
import com.zenlevio.patient.photo.util.Bimp;
import com.zenlevio.patient.utils.Submit;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.json.JSONArray;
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

/** Telephone consultation, one test per job: browse, doctor details, order, pay/cancel, order list, details and rating. */
@RunWith(RobolectricTestRunner.class)
public class PhoneJobsTest {
	/**
	 * Base path that every backend path in these tests is built from, as in P + "focus/list".
	 */
	static final String P = "/DOnline/mobile/patient/";
	/**
	 * Counter shared by every freshAccount call in the test process, so two accounts made within
	 * the same microsecond still get different numbers.
	 */
	private static int seq;
	BackendServer server;

	@Before
	public void startBackend() {
		// Kept so tests can read the server's stored orders through store() and url().
		server = Backend.start();
		Bimp.tempSelectBitmap.clear(); // the order form's photos: a static list other screens may have left filled
	}

	// ---- shared steps (PhoneRulesTest uses them too) ----

	/** A fresh signed-in account with a second family member; returns {user, memberId}. */
	static Object[] freshAccount() throws Exception {
		// Takes the microsecond clock plus 7919 times the counter, modulo 100000000, and zero-pads
		// it to eight digits. For example, a remainder of 42 gives "00000042" and the number
		// "13900000042", always eleven digits.
		String mobile = "139" + String.format("%08d", (System.nanoTime() / 1000 + 7919L * ++seq) % 100000000L);
		UserEntity user = Backend.register(mobile, "abc123");
		JSONObject m = new JSONObject().put("patientName", "王芳").put("sex", "0").put("age", "30")
				.put("cardId", "310101199001011111").put("mobile", "13900001111");
		// Adds the member through the backend rather than through the screens; the id comes from
		// the first JData element of the answer.
		String id = data(Backend.post(P + "family/members/edit", Submit.postSubmit(user, m))).getString("id");
		return new Object[] { user, id };
	}

	/**
	 * Throws a JSONException if the answer has no JData array or that array is empty, so a failed
	 * post stops the test here.
	 */
	static JSONObject data(String answer) throws Exception {
		return new JSONObject(answer).getJSONArray("JData").getJSONObject(0);
	}

	static String tomorrow10() {
		// LocalDate prints as yyyy-MM-dd, so this yields the same date-plus-time text the
		// call-back field shows (the order test compares the two directly).
		return LocalDate.now().plusDays(1) + " 10:00";
	}

	/** A telephone order with doc6 (60 yuan, 15 minutes) and one photo, as phone/edit makes it; returns its id. */
	static String phoneOrder(UserEntity user, String memberId, String title) throws Exception {
		// Same fields the order screen submits: doc6's fee and duration, the member as patient, a
		// call-back time of tomorrow at 10:00 and one Base64 PNG with its suffix.
		JSONObject d = new JSONObject().put("doctorId", "doc6").put("patientId", memberId).put("fees", "60").put("time", "15")
				.put("mobile1", "13900001111").put("title", title).put("callBackTime", tomorrow10()).put("memo", "备注")
				.put("images", new JSONArray().put(new JSONObject().put("img", Base64.getEncoder().encodeToString(png())).put("suffix", "png")));
		return data(Backend.post(P + "consulting/phone/edit", Submit.postSubmit(user, d))).getString("id");
	}

	static byte[] png() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A blank 4 by 4 bitmap is enough for an image the server accepts; PNG is lossless, so the
		// quality argument has no effect.
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** The texts of view id in the list's rows (header and footer left out), once the list shows expected. */
	static List<String> rows(ListView list, int id, String expected) {
		// The wait's result is ignored on purpose: the texts are read again and returned, so a
		// list that never matches still reaches the caller's assertEquals, which reports what was
		// actually shown.
		Backend.idleUntil(() -> expected.equals(texts(list, id).toString()));
		return texts(list, id);
	}

	static List<String> texts(ListView list, int id) {
		List<String> out = new ArrayList<>();
		if (list.getAdapter() == null) return out;
		// Adapter positions include header views, so counting starts after them and stops before
		// the footers; an unset adapter yields an empty list.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			// Builds a fresh row view from the adapter for each position, so rows that are not on
			// screen are read too.
			View row = list.getAdapter().getView(i, null, list);
			TextView t = row.findViewById(id);
			// A hidden field becomes "-" so every row still holds one entry and positions stay
			// aligned.
			out.add(t.getVisibility() == View.VISIBLE ? t.getText().toString() : "-");
		}
		return out;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static void assertToast(String expected) {
		Backend.idleUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(expected, ShadowToast.getTextOfLatestToast());
	}

	/** Presses OK on the screen's own confirm dialog (layout ch_alert_dialog). */
	static void confirm() {
		// Finds the OK button inside the latest dialog's window; it fails with a
		// NullPointerException if no dialog was shown.
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.btn_sure).performClick();
	}

	static Intent next(Activity a, Class<?> expected) {
		// Takes the oldest started intent off Robolectric's queue, so each call moves on to the
		// next started screen.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Opens the picker the page started for result, taps its row and hands the result back. */
	static void pick(Activity a, Class<? extends Activity> picker, int listId, int row) {
		// Takes the intent the page started for a result, so the picker gets the same extras it
		// would in the app.
		Intent in = shadowOf(a).getNextStartedActivityForResult().intent;
		Activity p = Backend.open(picker, in);
		Backend.tapRow((ListView) p.findViewById(listId), row);
		// Feeds the picker's result code and data into the page's onActivityResult, as if the
		// picker had finished.
		shadowOf(a).receiveResult(in, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
	}

	/** The telephone doctor list as the home tab opens it. */
	static TelephoneCounSelingAct doctorList() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Taps the home screen's telephone consultation entry; next then checks that it started
		// the doctor list and supplies the intent used to open it.
		main.findViewById(R.id.rl_telephonecounseling).performClick();
		return Backend.open(TelephoneCounSelingAct.class, next(main, TelephoneCounSelingAct.class));
	}

	/** The details page of the doctor at row n of the list. */
	static TelephoneDoctorDetailsAct details(int n) {
		// Opens the list directly rather than from the home screen, since only the started details
		// intent is needed.
		TelephoneCounSelingAct list = Backend.open(TelephoneCounSelingAct.class);
		Backend.tapRow((ListView) list.findViewById(R.id.lv_docterlist), n);
		return Backend.open(TelephoneDoctorDetailsAct.class, next(list, TelephoneDoctorDetailsAct.class));
	}

	/** Today on the app's clock (the host's clock, which android.text.format.Time reads). */
	static Time appToday() {
		// Time's month runs from 0 and monthDay from 1; the calendar tests rely on both.
		Time t = new Time();
		t.setToNow();
		return t;
	}

	/** The calendar cell view of a day of the shown month (the grid pads the first week). */
	static View dayCell(TelephoneDoctorDetailsAct d, int day) {
		GridView gv = d.findViewById(R.id.gv_doctor);
		// The calendar adapter is set only after the page has loaded the doctor's schedule.
		assertTrue(Backend.idleUntil(() -> gv.getAdapter() != null));
		for (int i = 0; i < gv.getAdapter().getCount(); i++) {
			View cell = gv.getAdapter().getView(i, null, gv);
			// Returns the first cell whose day text equals the number; the leading padding cells
			// therefore cannot match a day of the shown month.
			if (String.valueOf(day).equals(((TextView) cell.findViewById(R.id.tv_day)).getText().toString())) return cell;
		}
		// Fails the test when the grid has no such day instead of returning null.
		throw new AssertionError("no day " + day);
	}

	/** Picks a call-back time in the page's date-time dialog and presses its OK. */
	static void pickTime(TelephoneDoctorOrderAct o, LocalDate day, int hour) {
		// Opens the page's own date-time dialog; the pickers are found by type because the
		// dialog's layout gives them no ids the test uses.
		tap(o, R.id.rl_callbacktime);
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		DatePicker dp = find(dlg.getWindow().getDecorView(), DatePicker.class);
		TimePicker tp = find(dlg.getWindow().getDecorView(), TimePicker.class);
		// DatePicker months run from 0, so LocalDate's 1-based month is lowered by one.
		dp.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
		tp.setHour(hour);
		tp.setMinute(0);
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Waits until either the field shows a time or a toast appears, whichever comes first.
		Backend.idleUntil(() -> !text(o, R.id.tv_callbacktime).isEmpty() || ShadowToast.getTextOfLatestToast() != null);
	}

	static <T extends View> T find(View v, Class<T> type) {
		// Depth-first search that returns the first view of the type, starting with v itself, or
		// null when no view in the tree matches.
		if (type.isInstance(v)) return type.cast(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), type);
				if (t != null) return t;
			}
		}
		return null;
	}

	/** Adds a photo as a user does: the grid's add cell, "拍照", and the camera's answer. */
	static void takePhoto(TelephoneDoctorOrderAct o) throws Exception {
		GridView gv = o.findViewById(R.id.gv_accessory);
		// The add cell is the last item of the photo grid, after any photos already added.
		View add = gv.getAdapter().getView(gv.getAdapter().getCount() - 1, null, gv);
		add.findViewById(R.id.iv_accessory).performClick();
		// Item 0 of the source dialog is the camera choice.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(o).getNextStartedActivityForResult().intent;
		// No camera runs here, so a real PNG is written to the file the screen told the camera to
		// use before the result arrives.
		try (FileOutputStream f = new FileOutputStream(o.telephoneOrderAdpter.portraitDialog.getPhotoUri())) {
			f.write(png());
		}
		// A null data intent is returned, so the screen has to read the photo from the file it
		// chose.
		shadowOf(o).receiveResult(camera, Activity.RESULT_OK, null);
	}

	static void chatSignIn(String mobile) throws Exception {
		// Clears chat state left over from earlier tests before creating and logging in the
		// account.
		EMChatManager.reset();
		EMChatManager.getInstance().createAccountOnServer(mobile, "abc123");
		// The callback does nothing, and the test goes on without waiting for login to finish.
		EMChatManager.getInstance().login(mobile, "abc123", new EMCallBack() {
			public void onSuccess() {
			}

			public void onError(int code, String message) {
			}

			public void onProgress(int progress, String status) {
			}
		});
	}

	// ---- the jobs ----

	@Test
	public void browseTelephoneDoctorsNarrowSearchAndOpenOne() {
		TelephoneCounSelingAct act = doctorList();
		ListView list = act.findViewById(R.id.lv_docterlist);
		// Waits for all three doctors, then reads the durations in the same row order.
		assertEquals("[赵敏, 孙立, 周洁]", rows(list, R.id.tv_doctorname, "[赵敏, 孙立, 周洁]").toString());
		assertEquals("[15, 20, 30]", texts(list, R.id.tv_timeLong).toString());
		type(act, R.id.et_search, "孙");
		tap(act, R.id.iv_search);
		assertEquals("[孙立]", rows(list, R.id.tv_doctorname, "[孙立]").toString());
		// Clearing the search text lets the hospital alone narrow the list next.
		type(act, R.id.et_search, "");
		tap(act, R.id.rl_hospital);
		pick(act, HospitalListAct.class, R.id.lv_hopitallist, 2);
		assertEquals("东港中心医院", text(act, R.id.tv_hospital));
		assertEquals("[赵敏]", rows(list, R.id.tv_doctorname, "[赵敏]").toString());
		tap(act, R.id.rl_departments);
		pick(act, DeparListAct.class, R.id.lv_deparlist, 2);
		assertEquals("妇产科", text(act, R.id.tv_departments));
		assertEquals("[赵敏]", rows(list, R.id.tv_doctorname, "[赵敏]").toString());
		// Position 1 is the first doctor row, doc6; the details intent carries both the caller's
		// name and that doctor's record.
		Backend.tapRow(list, 1);
		Intent details = next(act, TelephoneDoctorDetailsAct.class);
		assertEquals("TelephoneCounSelingAct", details.getStringExtra("Act"));
		assertEquals("doc6", ((JDataEntity) details.getSerializableExtra("telephonecounselingJdata")).getId());
		tap(act, R.id.rl_hospital);
		pick(act, HospitalListAct.class, R.id.lv_hopitallist, 3); // another hospital: the department chosen before goes
		assertEquals("", text(act, R.id.tv_departments));
		assertEquals("[孙立]", rows(list, R.id.tv_doctorname, "[孙立]").toString());
	}

	@Test
	public void doctorDetailsCalendarFollowChatAndAddContact() throws Exception {
		// A fresh account starts with no followed doctors, so the follow list checks below see
		// only this test's change.
		UserEntity user = (UserEntity) freshAccount()[0];
		// Chat must be signed in before the details page opens, since the page reads the contact
		// state when it loads.
		chatSignIn(user.getMobile());
		TelephoneDoctorDetailsAct d = details(1);
		assertEquals("赵敏", text(d, R.id.tv_doctorname));
		assertEquals("东港中心医院", text(d, R.id.tv_hospital));
		assertEquals("60", text(d, R.id.tv_telephoneprice));
		assertEquals("15分钟", text(d, R.id.tv_timeLong));
		assertEquals(ExpertJobsTest.evaluation("赵敏"), ((RatingBar) d.findViewById(R.id.rb_doctorevaluation)).getRating(), 0.01);
		Time today = appToday();
		// Today's forenoon cell of the first doctor shows the on-duty label.
		assertEquals("坐诊", ((TextView) dayCell(d, today.monthDay).findViewById(R.id.tv_forenoon)).getText().toString());
		GridView gv = d.findViewById(R.id.gv_doctor);
		// Cell 15 lies in the shown month even with up to six padding cells ahead of day 1. Time's
		// month runs from 0, so it is raised by one.
		assertEquals(String.valueOf(today.month + 1), ((JDataEntity) gv.getAdapter().getItem(15)).getMonth());
		// The page swaps in a new adapter for the next month, so the old one is kept to detect the
		// change.
		Object first = gv.getAdapter();
		tap(d, R.id.bt_next);
		assertTrue(Backend.idleUntil(() -> gv.getAdapter() != first));
		// For December, month is 11 and (11 + 1) % 12 + 1 gives 1, so the year rolls over.
		assertEquals(String.valueOf((today.month + 1) % 12 + 1), ((JDataEntity) gv.getAdapter().getItem(15)).getMonth());

		tap(d, R.id.iv_attention);
		String focus = P + "focus/list";
		// Request body for the follow list of doctors, reused for both checks.
		String body = Submit.postSubmit(user, new JSONObject().put("focusType", "1"));
		assertTrue(Backend.idleUntil(() -> ShadowToast.getLatestToast() != null)); // the "followed" toast
		assertTrue(post(focus, body).contains("doc6"));
		tap(d, R.id.iv_attention);
		// Unfollowing asks first in a popup window rather than a dialog, so its confirm button is
		// found there.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_sure).performClick();
		assertToast("取消关注成功！");
		assertFalse(post(focus, body).contains("doc6"));

		assertEquals("添加好友", text(d, R.id.tv_gochat));
		tap(d, R.id.ll_online);
		AddContactAct add = Backend.open(AddContactAct.class, next(d, AddContactAct.class));
		tap(add, R.id.bt_commit);
		// Sending the request is asynchronous, so the test waits until the contact manager has
		// recorded it.
		assertTrue(Backend.idleUntil(() -> EMContactManager.getInstance().getRequests().containsKey("edoc1006")));
		EMContactManager.getInstance().contactAgreed("edoc1006"); // the doctors accept
		EMContactManager.getInstance().contactAgreed("edoc1007");
		// The page is reopened so it reads the contact state again after both requests were
		// accepted.
		d = details(1);
		assertEquals("在线聊天", text(d, R.id.tv_gochat));
		tap(d, R.id.ll_online);
		Intent chat = next(d, ChatActivity.class);
		// The chat extra holds the id without the leading "e" that the contact and conversation
		// keys use.
		assertEquals("doc1006", chat.getStringExtra("userId"));
		ChatActivity c = Backend.open(ChatActivity.class, chat);
		type(c, R.id.et_chat_input, "您好，赵医生");
		tap(c, R.id.bt_chat_send);
		assertTrue(Backend.idleUntil(() -> EMChatManager.getInstance().getConversation("edoc1006").getMsgCount() == 1));
		// Logs out of chat so later tests start with clean chat state.
		EMChatManager.reset();
	}

	/**
	 * Wraps checked exceptions as unchecked ones; a failed post fails the test with the cause
	 * attached.
	 */
	static String post(String path, String body) {
		try {
			return Backend.post(path, body);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void orderACallFromAnOnDutyHalfDay() throws Exception {
		UserEntity user = (UserEntity) freshAccount()[0];
		TelephoneDoctorDetailsAct d = details(1);
		// Tapping an on-duty half-day opens the order form for that doctor.
		dayCell(d, appToday().monthDay).findViewById(R.id.tv_forenoon).performClick();
		TelephoneDoctorOrderAct o = Backend.open(TelephoneDoctorOrderAct.class, next(d, TelephoneDoctorOrderAct.class));
		assertEquals("赵敏", text(o, R.id.tv_doctorname));
		android.widget.Spinner sp = o.findViewById(R.id.sp_patientname);
		assertTrue(Backend.idleUntil(() -> sp.getAdapter() != null));
		assertEquals(3, sp.getAdapter().getCount()); // prompt, the account holder, 王芳
		// Position 2 is the family member added by freshAccount.
		sp.setSelection(2);
		// The member's sex and phone are filled in only after the selection is handled.
		Backend.idleUntil(() -> text(o, R.id.tv_phonenum).length() > 0);
		assertEquals("女", text(o, R.id.tv_sex));
		assertEquals("13900001111", text(o, R.id.tv_phonenum));
		pickTime(o, LocalDate.now().plusDays(1), 10);
		assertEquals(tomorrow10(), text(o, R.id.tv_callbacktime));
		type(o, R.id.et_phonenumsecond, "13912345678");
		type(o, R.id.et_consulttitle, "孕期咨询");
		type(o, R.id.et_memo, "孕28周");
		// Two photos here are checked later as the two items of the confirm page's grid.
		takePhoto(o);
		takePhoto(o);
		tap(o, R.id.rl_coupon);
		Intent in = shadowOf(o).getNextStartedActivityForResult().intent;
		// The coupon page receives the order type so it can offer matching coupons.
		assertEquals("3", in.getStringExtra("orderType"));
		MyCouponAct coupons = Backend.open(MyCouponAct.class, in);
		ListView cl = coupons.findViewById(R.id.lv_mycoupon);
		// Waits until there are at least two rows, because row 1 is the one tapped.
		assertTrue(Backend.idleUntil(() -> cl.getAdapter() != null && cl.getAdapter().getCount() > 1));
		cl.getAdapter().getView(1, null, cl).findViewById(R.id.cb_isuse).performClick(); // the 10 yuan coupon
		shadowOf(o).receiveResult(in, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
		assertEquals("10", text(o, R.id.tv_coupon));
		// The notice box is ticked before submitting.
		tap(o, R.id.cb_notice);
		tap(o, R.id.title_rtext);
		confirm();
		assertToast("订单提交成功！");
		TelephoneOrderConfirmAct c = Backend.open(TelephoneOrderConfirmAct.class, next(o, TelephoneOrderConfirmAct.class));
		assertTrue(Backend.idleUntil(() -> text(c, R.id.tv_paymentamount).length() > 0));
		assertEquals("王芳", text(c, R.id.tv_name));
		assertEquals("赵敏", text(c, R.id.tv_doctorname));
		assertEquals(tomorrow10(), text(c, R.id.tv_callbacktime));
		assertEquals("孕期咨询", text(c, R.id.tv_consulttitle));
		assertEquals("13912345678", text(c, R.id.tv_phonenumsecond));
		// The doctor's 60 yuan fee less the 10 yuan coupon gives 50.0.
		assertEquals("50.0", text(c, R.id.tv_paymentamount));
		assertEquals(2, ((GridView) c.findViewById(R.id.gv_accessory)).getAdapter().getCount());
		// The fresh account has just this one order, so the first id belongs to it.
		String id = server.store().orderIds(user.getMobile()).get(0);
		assertEquals("孕28周", server.store().order(id).get("consultingMemo").getAsString());
		// Uploaded photos are stored as addresses on the test server, not as the raw Base64 sent.
		assertTrue(server.store().order(id).get("images").toString().contains(server.url()));
	}

	@Test
	public void payThroughTheCheckstandOrCancel() throws Exception {
		Object[] acc = freshAccount();
		UserEntity user = (UserEntity) acc[0];
		// Two unpaid orders: one goes through payment, the other is cancelled.
		String paid = phoneOrder(user, (String) acc[1], "头痛"), cancelled = phoneOrder(user, (String) acc[1], "失眠");
		TelephoneOrderConfirmAct c = Backend.open(TelephoneOrderConfirmAct.class, new Intent(RuntimeEnvironment.getApplication(),
				TelephoneOrderConfirmAct.class).putExtra("orderId", paid).putExtra("Act", "TelephoneDoctorOrderAct"));
		// No coupon was applied, so the amount due is the full 60.0.
		assertTrue(Backend.idleUntil(() -> "60.0".equals(text(c, R.id.tv_paymentamount))));
		tap(c, R.id.bt_commit);
		confirm();
		// The checkstand is started only after the confirm step's request returns.
		assertTrue(Backend.idleUntil(() -> shadowOf(c).peekNextStartedActivity() != null));
		Intent pay = next(c, CheckstandAct.class);
		assertEquals("60.0", pay.getStringExtra("total"));
		CheckstandAct cs = Backend.open(CheckstandAct.class, pay);
		tap(cs, R.id.bt_checkstand_pay);
		// With the payment answer at its default, payment is reported unfinished and the order's
		// payStatus stays "1".
		assertToast("支付未完成，订单未支付");
		assertEquals("1", server.store().order(paid).get("payStatus").getAsString());
		// The finally block restores the default so later tests get unpaid answers again.
		Backend.payAnswersPaid(true);
		try {
			tap(cs, R.id.bt_checkstand_pay);
			assertTrue(Backend.idleUntil(cs::isFinishing));
		} finally {
			Backend.payAnswersPaid(false);
		}
		server.store().confirmPayment(paid); // WeChat's notice to the backend
		// The checkstand hands off to the order list with a success result once it finishes.
		Intent list = next(cs, TelephoneOrderListAct.class);
		assertEquals("success", list.getStringExtra("orderResult"));
		TelephoneOrderListAct l = Backend.open(TelephoneOrderListAct.class, list);
		// Only the paid order shows here; the cancelled one is still unpaid.
		assertEquals("[头痛]", rows(l.findViewById(R.id.lv_telephoneorderlist), R.id.tv_consultingTitle, "[头痛]").toString());

		TelephoneOrderConfirmAct c2 = Backend.open(TelephoneOrderConfirmAct.class, new Intent(RuntimeEnvironment.getApplication(),
				TelephoneOrderConfirmAct.class).putExtra("orderId", cancelled).putExtra("Act", "TelephoneOrderListAct"));
		// Cancelling starts from a confirm page that came from the order list, and it returns
		// there.
		tap(c2, R.id.bt_cancel);
		confirm();
		assertToast("订单已取消");
		next(c2, TelephoneOrderListAct.class);
		// After cancelling, the stored orderStatus is "4".
		assertEquals("4", server.store().order(cancelled).get("orderStatus").getAsString());
	}

	@Test
	public void telephoneOrdersUnpaidAndPaidTabs() throws Exception {
		Object[] acc = freshAccount();
		UserEntity user = (UserEntity) acc[0];
		String first = phoneOrder(user, (String) acc[1], "头痛");
		phoneOrder(user, (String) acc[1], "失眠");
		String paid = phoneOrder(user, (String) acc[1], "咳嗽");
		// Paying one of the three splits them between the two tabs.
		server.store().confirmPayment(paid);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView count = (TextView) MainTabsTest.tab(main, R.id.tv_tab_order, R.id.tv_phoneconsultingcount);
		// The home count covers all three orders, paid or not.
		assertTrue(Backend.idleUntil(() -> "3".equals(count.getText().toString())));
		tap(main, R.id.ll_phoneconsultingcount);
		TelephoneOrderListAct l = Backend.open(TelephoneOrderListAct.class, next(main, TelephoneOrderListAct.class));
		ListView list = l.findViewById(R.id.lv_telephoneorderlist);
		// Unpaid orders are listed newest first.
		assertEquals("[失眠, 头痛]", rows(list, R.id.tv_consultingTitle, "[失眠, 头痛]").toString());
		// Position 2 is the second shown row, which holds the earliest order.
		Backend.tapRow(list, 2);
		Intent confirm = next(l, TelephoneOrderConfirmAct.class);
		assertEquals(first, confirm.getStringExtra("orderId"));
		assertEquals("TelephoneOrderListAct", confirm.getStringExtra("Act"));
		// The paid tab shows only the paid order, with its own status label.
		tap(l, R.id.tv_paid);
		assertEquals("[咳嗽]", rows(list, R.id.tv_consultingTitle, "[咳嗽]").toString());
		assertEquals("[待处理]", texts(list, R.id.tv_orderStatus).toString());
		Backend.tapRow(list, 1);
		assertEquals(paid, next(l, TelephoneOrderDetailsAct.class).getStringExtra("orderId"));
	}

	@Test
	public void orderDetailsThenTickTheCallAndRateIt() throws Exception {
		Object[] acc = freshAccount();
		String id = phoneOrder((UserEntity) acc[0], (String) acc[1], "头痛");
		// Payment and the doctor's reply move the order to awaiting a rating.
		server.store().confirmPayment(id);
		server.store().replyOrder(id, "建议多休息"); // the doctor has called back
		Intent in = new Intent(RuntimeEnvironment.getApplication(), TelephoneOrderDetailsAct.class).putExtra("orderId", id);
		TelephoneOrderDetailsAct d = Backend.open(TelephoneOrderDetailsAct.class, in);
		assertTrue(Backend.idleUntil(() -> "待评价".equals(text(d, R.id.tv_orderStatus))));
		assertEquals("建议多休息", text(d, R.id.tv_memo));
		assertEquals("赵敏", text(d, R.id.tv_doctorName));
		assertEquals("15分钟", text(d, R.id.tv_timeLong));
		// The single photo comes from phoneOrder.
		assertEquals(1, ((GridView) d.findViewById(R.id.gv_accessory)).getAdapter().getCount());
		((RatingBar) d.findViewById(R.id.rtb_value)).setRating(4);
		type(d, R.id.et_evaluationMemo, "很耐心");
		tap(d, R.id.cb_affirm);
		tap(d, R.id.title_rtext);
		confirm();
		assertToast("提交成功");
		// A successful rating closes the page.
		assertTrue(d.isFinishing());
		// Rating sets the stored orderStatus to "5" and keeps the stars given.
		assertEquals("5", server.store().order(id).get("orderStatus").getAsString());
		assertEquals("4", server.store().order(id).get("evaluationVal").getAsString());
		// Reopened with the same intent, the page shows the stored rating ticked and its text
		// filled in.
		TelephoneOrderDetailsAct again = Backend.open(TelephoneOrderDetailsAct.class, in);
		assertTrue(Backend.idleUntil(() -> "已完成".equals(text(again, R.id.tv_orderStatus))));
		assertTrue(((android.widget.CheckBox) again.findViewById(R.id.cb_affirm)).isChecked());
		assertEquals("很耐心", text(again, R.id.et_evaluationMemo));
	}
}
