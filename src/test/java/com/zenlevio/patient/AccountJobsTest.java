/*
 * Drives the app's account screens under Robolectric the way a user would, against a backend
 * started before each test: typing into fields, tapping views, and waiting for toasts, finished
 * screens or started activities. The static helpers also serve AccountRulesTest. They create
 * accounts in both the chat library and the backend, and call the login and profile endpoints
 * directly to check what the server stored. They move from one screen to the next by popping the
 * intent it started. Waits go through Backend.idleUntil, so a check passes only once the
 * asynchronous server round trip has had its effect, and server-side facts such as issued codes
 * are read from server.store().
 */
package com.zenlevio.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zenlevio.patient.act.my.BDNavigationAct;
import com.zenlevio.patient.act.my.ChangePassAct;
import com.zenlevio.patient.act.my.CustomerAct;
import com.zenlevio.patient.act.my.FamilyCaseAct;
import com.zenlevio.patient.act.my.ForgetPasswordAct;
import com.zenlevio.patient.act.my.HealthRecordAct;
import com.zenlevio.patient.act.my.LoginAct;
import com.zenlevio.patient.act.my.MyAttentionAct;
import com.zenlevio.patient.act.my.MyComboAct;
import com.zenlevio.patient.act.my.MyCouponAct;
import com.zenlevio.patient.act.my.MyFamilyAct;
import com.zenlevio.patient.act.my.QrCodeAct;
import com.zenlevio.patient.act.my.RegisterAct;
import com.zenlevio.patient.act.my.SetInfoAct;
import com.zenlevio.patient.act.my.SetPasswordAct;
import com.zenlevio.patient.act.my.myson.BanQuanShuoMingAct;
import com.zenlevio.patient.act.my.myson.HelpForUseAct;
import com.zenlevio.patient.act.my.myson.PersonInfoAct;
import com.zenlevio.patient.act.my.myson.PinpaijieshaoAct;
import com.zenlevio.patient.app.MyApp;
import com.zenlevio.patient.chat.chatui.act.MainActivity;
import com.zenlevio.patient.entity.data.UserEntity;
import com.zenlevio.patient.utils.MyPreferences;
import com.zenlevio.patient.utils.Submit;
import com.zenlevio.patient.utils.ToolMD5;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Random;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/** The account jobs, each from the screen a user starts it on: register, log in, passwords, profile, settings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountJobsTest {
	private static final Random RANDOM = new Random();
	/**
	 * Set in startBackend() before each test; tests read issued verification codes, the app
	 * version and the server's base URL through it.
	 */
	static BackendServer server;

	/**
	 * Before every test the backend is started and the chat manager reset, since several tests
	 * assert on the chat's current user after a login or logout.
	 */
	@Before
	public void startBackend() {
		server = Backend.start();
		EMChatManager.reset();
	}

	/**
	 * Builds an 11-digit mobile from "139" plus a random number zero-padded to eight digits, so
	 * nextInt returning 4521 gives "13900004521"; a new number per call keeps accounts from
	 * different tests apart, with a one in 10^8 chance that two calls clash.
	 */
	static String newMobile() {
		return "139" + String.format("%08d", RANDOM.nextInt(100000000));
	}

	/**
	 * Direct calls here hash passwords with this before sending them, as account() and
	 * vloginAnswer() do, so they match the form the screens use.
	 */
	static String md5(String s) {
		return new ToolMD5().getMD5ofStr(s);
	}

	/**
	 * Replaces the whole text of a field; an id missing from the activity's layout ends in a
	 * NullPointerException on setText.
	 */
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Works for EditText fields too, since EditText is a TextView.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * performClick runs the listener synchronously; anything the listener sends to the server
	 * still needs a wait such as toast() or Backend.idleUntil.
	 */
	static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/**
	 * Waits until the latest toast has exactly this text and returns false if the wait gives up;
	 * only the latest toast counts, so an earlier toast with the same text passes at once unless
	 * ShadowToast was reset first.
	 */
	static boolean toast(String text) {
		return Backend.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The class the screen started next (and forgets it). */
	static String next(Activity a) {
		// getNextStartedActivity removes the intent it returns, so each call sees the following
		// start, and asking twice about one start gives null the second time.
		Intent i = shadowOf(a).getNextStartedActivity();
		// Explicit intents give their class name and implicit ones, such as a phone call or a web
		// page, give their action; null when nothing was started.
		return i == null ? null : i.getComponent() == null ? i.getAction() : i.getComponent().getClassName();
	}

	/**
	 * Pops the next started intent, asserts it targets the expected class and brings that activity
	 * up through setup() with the same intent so its extras arrive; a screen that started nothing
	 * makes this fail with a NullPointerException.
	 */
	static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(type, i).setup().get();
	}

	/** A signed-up account that also has its chat account, as RegisterAct leaves it. */
	static UserEntity account(String mobile, String passwd) throws Exception {
		// The chat account gets the MD5 of the password, the same form the chat login in
		// registerFromLoginComesBackWithTheNewLoginFilledIn uses.
		EMChatManager.getInstance().createAccountOnServer(mobile, md5(passwd));
		return Backend.register(mobile, passwd);
	}

	/** vlogin straight to the server: its answer. */
	static JSONObject vloginAnswer(String mobile, String passwd) throws Exception {
		// The answer holds the outcome in JInfo.infoCode and, on success, the account's record in
		// JData[0], which tests read for the referral code and the head picture URL.
		JSONObject u = new JSONObject().put("mobile", mobile).put("passwd", md5(passwd));
		return new JSONObject(Backend.post("/DOnline/mobile/patient/login/vlogin", Submit.postSubmitLogin(u, new JSONObject())));
	}

	/**
	 * The tests expect "888" for a good login, "108" for a wrong password on an existing mobile
	 * and "107" for a mobile with no account.
	 */
	static String vlogin(String mobile, String passwd) throws Exception {
		return vloginAnswer(mobile, passwd).getJSONObject("JInfo").getString("infoCode");
	}

	/**
	 * Reads the account's stored record straight from the server, so a test checks what an edit
	 * screen really saved and not only what it displays.
	 */
	static JSONObject profile(UserEntity user) throws Exception {
		return new JSONObject(Backend.post("/DOnline/mobile/patient/login/view", Submit.postSubmit(user, new JSONObject())))
				.getJSONArray("JData").getJSONObject(0);
	}

	/** Types a login on LoginAct and taps its button. */
	static LoginAct logInOn(LoginAct login, String mobile, String passwd) {
		type(login, R.id.et_mobile, mobile);
		type(login, R.id.et_password, passwd);
		// Returns before the server answers; callers wait for the outcome themselves.
		tap(login, R.id.bt_login);
		return login;
	}

	/**
	 * Opens LoginAct, waits until a successful login finishes it, then brings up the MainActivity
	 * it started; a refused login leaves the screen open and the wait's assertion fails.
	 */
	static MainActivity logIn(String mobile, String passwd) {
		LoginAct login = logInOn(Backend.open(LoginAct.class), mobile, passwd);
		assertTrue(Backend.idleUntil(login::isFinishing));
		return follow(login, MainActivity.class);
	}

	/**
	 * Switches to the my tab and waits until its views exist; the returned patient block is shown
	 * when signed in and hidden when signed out, which tests check with isShown().
	 */
	static View myTab(MainActivity main) {
		tap(main, R.id.tv_tab_my);
		assertTrue(Backend.idleUntil(() -> main.findViewById(R.id.tv_login) != null));
		return main.findViewById(R.id.ll_patientinfo);
	}

	/**
	 * App-wide login flag: true after logIn() and false after a logout or a rejected session in
	 * these tests.
	 */
	static boolean signedIn() {
		return MyApp.getInstance().IsLogin;
	}

	/**
	 * A new MyPreferences over the application on every call, so each read sees what the app last
	 * saved.
	 */
	static MyPreferences prefs() {
		return new MyPreferences(RuntimeEnvironment.getApplication());
	}

	@Test
	public void registerFromLoginComesBackWithTheNewLoginFilledIn() throws Exception {
		String referrer = newMobile(), mobile = newMobile();
		account(referrer, "abc123");
		// The referrer's recommend code, taken from its login answer, is entered later as the new
		// account's referral code.
		String code = vloginAnswer(referrer, "abc123").getJSONArray("JData").getJSONObject(0).getString("recommend");
		// Cleared so that whatever the login fields show afterwards comes from the register
		// result.
		prefs().clearAll();
		LoginAct login = Backend.open(LoginAct.class);
		tap(login, R.id.register_now);
		RegisterAct reg = follow(login, RegisterAct.class);
		type(reg, R.id.et_phone, mobile);
		tap(reg, R.id.bt_verification_code);
		assertTrue(toast("获取验证码成功"));
		// Once a code has been sent, the code button is disabled.
		assertFalse(reg.findViewById(R.id.bt_verification_code).isEnabled());
		// The code the server issued for this mobile is read from its store.
		type(reg, R.id.et_verify, server.store().vcode(mobile));
		type(reg, R.id.et_password, "pass9876");
		type(reg, R.id.et_repassword, "pass9876");
		type(reg, R.id.et_referral_code, code);
		tap(reg, R.id.bt_regist);
		assertTrue(Backend.idleUntil(reg::isFinishing));
		assertEquals("注册成功，果断登录", ShadowToast.getTextOfLatestToast());
		// Robolectric does not pass results between activities by itself, so LoginAct's request
		// and RegisterAct's result code and data are handed over by hand; this is what fills the
		// login fields.
		shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent,
				shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
		assertEquals(mobile, text(login, R.id.et_mobile));
		assertEquals("pass9876", text(login, R.id.et_password));
		// 888 shows the server accepts the new password; the chat login below shows registration
		// also made the chat account with the hashed password.
		assertEquals("888", vlogin(mobile, "pass9876"));
		// A one-element array lets the anonymous callback record success; it is asserted right
		// after login() returns, so the callback must already have run by then.
		boolean[] chat = new boolean[1];
		EMChatManager.getInstance().login(mobile, md5("pass9876"), new EMCallBack() {
			public void onSuccess() {
				chat[0] = true;
			}

			public void onError(int code, String message) {
			}

			public void onProgress(int progress, String status) {
			}
		});
		assertTrue(chat[0]);
	}

	@Test
	public void logInStoresTheProfileAndShowsTheMainScreen() throws Exception {
		String mobile = newMobile();
		UserEntity user = account(mobile, "abc123");
		// The profile is set straight on the server with sex "1", so the test can check that the
		// login copies it into preferences and that the my tab shows that sex as "男".
		JSONObject edit = new JSONObject().put("patientName", "李四").put("sex", "1").put("age", "30").put("cardId", "110101199001011234");
		Backend.post("/DOnline/mobile/patient/login/edit", Submit.postSubmit(user, edit));
		// Cleared so the stored name, password and QR code come from this login.
		prefs().clearAll();
		MainActivity main = logIn(mobile, "abc123");
		assertEquals(mobile, EMChatManager.getInstance().getCurrentUser());
		assertTrue(signedIn());
		assertEquals("李四", prefs().getName());
		assertEquals("abc123", prefs().getPasswd());
		// The QR code is stored as a URL on this server.
		assertTrue(prefs().getQrcode().startsWith(server.url()));
		assertTrue(myTab(main).isShown());
		assertEquals("李四", text(main, R.id.tv_patientName));
		assertEquals("男", text(main, R.id.tv_patientsex));
		assertEquals("30", text(main, R.id.tv_patientage));
		assertEquals("1", text(main, R.id.tv_membersNumber));
	}

	@Test
	public void forgotPasswordSetsANewOneThatLogsIn() throws Exception {
		String mobile = newMobile();
		account(mobile, "oldpw1");
		prefs().clearAll();
		LoginAct login = Backend.open(LoginAct.class);
		tap(login, R.id.forget_password);
		ForgetPasswordAct forget = follow(login, ForgetPasswordAct.class);
		type(forget, R.id.et_phone, mobile);
		tap(forget, R.id.bt_verification_code);
		assertTrue(toast("获取验证码成功"));
		type(forget, R.id.et_verification_code, server.store().vcode(mobile));
		type(forget, R.id.et_password, "newpw2");
		type(forget, R.id.et_renewpassword, "newpw2");
		tap(forget, R.id.bt_commit);
		assertTrue(Backend.idleUntil(forget::isFinishing));
		assertEquals("密码找回成功", ShadowToast.getTextOfLatestToast());
		// The old password must now be refused while LoginAct stays open; the same screen is then
		// reused for the new password.
		logInOn(login, mobile, "oldpw1");
		assertTrue(toast("账号或密码错误"));
		assertFalse(login.isFinishing());
		logInOn(login, mobile, "newpw2");
		assertTrue(Backend.idleUntil(login::isFinishing));
		assertEquals(MainActivity.class.getName(), next(login));
		assertEquals(mobile, EMChatManager.getInstance().getCurrentUser()); // the chat took the new password too
	}

	@Test
	public void changePasswordFromSettings() throws Exception {
		String mobile = newMobile();
		account(mobile, "abc123");
		SetInfoAct set = Backend.open(SetInfoAct.class);
		tap(set, R.id.changepasswd);
		ChangePassAct change = follow(set, ChangePassAct.class);
		type(change, R.id.et_password, "abc123");
		type(change, R.id.et_newpassword, "xyz789");
		type(change, R.id.et_renewpassword, "xyz789");
		tap(change, R.id.bt_submit);
		assertTrue(Backend.idleUntil(change::isFinishing));
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		// The screen also saves the new password, as typed, in preferences.
		assertEquals("xyz789", prefs().getPasswd());
		// The server now takes only the new password: 888 for it and 108 for the old one.
		assertEquals("888", vlogin(mobile, "xyz789"));
		assertEquals("108", vlogin(mobile, "abc123"));
		logIn(mobile, "xyz789");
		assertEquals(mobile, EMChatManager.getInstance().getCurrentUser());
	}

	@Test
	public void setPasswordChecksBothEntriesAndCloses() {
		// The phone and code come in as extras.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SetPasswordAct.class).putExtra("phone", newMobile()).putExtra("verify", "123456");
		SetPasswordAct set = Backend.open(SetPasswordAct.class, i);
		assertEquals("设置密码", text(set, R.id.title));
		type(set, R.id.et_password, "abc12");
		tap(set, R.id.bt_submit);
		// These checks are local and answer within the click, so their toasts are read without
		// waiting.
		assertEquals("密码位数不能小于6", ShadowToast.getTextOfLatestToast());
		type(set, R.id.et_password, "abc123");
		type(set, R.id.et_repassword, "abc124");
		tap(set, R.id.bt_submit);
		assertEquals("两次密码输入不一致，请重新输入", ShadowToast.getTextOfLatestToast());
		// Concatenating the two fields checks in one assertion that a mismatch clears both.
		assertEquals("", text(set, R.id.et_password) + text(set, R.id.et_repassword));
		type(set, R.id.et_password, "abc123");
		type(set, R.id.et_repassword, "abc123");
		tap(set, R.id.bt_submit);
		// Valid entries close the screen within the click, with no wait needed.
		assertTrue(set.isFinishing());
	}

	@Test
	public void personalInformationIsEditedAndShownOnTheMyTab() throws Exception {
		String mobile = newMobile();
		UserEntity user = account(mobile, "abc123");
		SetInfoAct set = Backend.open(SetInfoAct.class);
		tap(set, R.id.my_info);
		PersonInfoAct info = follow(set, PersonInfoAct.class);
		// The form fills asynchronously; the mobile field showing the account's number means the
		// profile has loaded.
		assertTrue(Backend.idleUntil(() -> mobile.equals(text(info, R.id.et_mobile))));
		assertEquals("编辑", text(info, R.id.title_rtext));
		// Fields stay disabled until the right title button switches from "编辑" to "提交"; tapped
		// again, the same button submits.
		assertFalse(info.findViewById(R.id.et_name).isEnabled());
		tap(info, R.id.title_rtext);
		assertEquals("提交", text(info, R.id.title_rtext));
		type(info, R.id.et_name, "王五");
		type(info, R.id.et_sex, "女");
		type(info, R.id.et_age, "28");
		type(info, R.id.et_identity, "110101199003071234");
		type(info, R.id.et_adrress, "上海市长宁区");
		tap(info, R.id.title_rtext);
		assertTrue(Backend.idleUntil(info::isFinishing));
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		JSONObject p = profile(user);
		// Joined with "|" so all five stored fields are compared at once; the server keeps sex "女"
		// as "0".
		assertEquals("王五|0|28|110101199003071234|上海市长宁区", p.getString("patientName") + "|" + p.getString("sex") + "|"
				+ p.getString("age") + "|" + p.getString("cardId") + "|" + p.getString("address"));
		// A new MainActivity reads the edited profile and shows it on its my tab.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		myTab(main);
		assertEquals("王五", text(main, R.id.tv_patientName));
		assertEquals("女", text(main, R.id.tv_patientsex));
		assertEquals("28", text(main, R.id.tv_patientage));
	}

	@Test
	public void myTabOpensEachEntryAndChangesTheHeadPicture() throws Exception {
		String mobile = newMobile();
		account(mobile, "abc123");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(myTab(main).isShown());
		assertFalse(main.findViewById(R.id.tv_login).isShown());
		// entries[i] must open opened[i]: the loop walks both arrays in step by the length of
		// entries, so they must keep the same order and length.
		int[] entries = { R.id.family, R.id.my_attention, R.id.my_combo, R.id.coupon, R.id.qrcode, R.id.health_record,
				R.id.case_report, R.id.baidu_navigation, R.id.set };
		Class<?>[] opened = { MyFamilyAct.class, MyAttentionAct.class, MyComboAct.class, MyCouponAct.class, QrCodeAct.class,
				HealthRecordAct.class, FamilyCaseAct.class, BDNavigationAct.class, SetInfoAct.class };
		for (int i = 0; i < entries.length; i++) {
			tap(main, entries[i]);
			assertEquals(opened[i].getName(), next(main));
		}
		// the camera: its picture is written where the app asked, then handed back as its result
		tap(main, R.id.iv_head);
		// Tapping the head picture opens a popup whose camera item starts the capture.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		popup.findViewById(R.id.item_popupwindows_camera).performClick();
		Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Robolectric has no camera app, so the test writes a 64x48 JPEG to the file the app named
		// in EXTRA_OUTPUT, creating its folder first, and then returns RESULT_OK with no data
		// because the app reads that file.
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shot.getParentFile().mkdirs();
		Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.rgb(200, 40, 40));
		try (FileOutputStream out = new FileOutputStream(shot)) {
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
		assertTrue(toast("头像设置成功"));
		assertFalse(prefs().getHeadpic().isEmpty());
		String url = vloginAnswer(mobile, "abc123").getJSONArray("JData").getJSONObject(0).getString("headImgUrl");
		// The uploaded picture is served under the server's /files/ path and keeps its 64-pixel
		// width.
		assertTrue(url.startsWith(server.url() + "/files/"));
		assertEquals(64, ImageIO.read(new URL(url)).getWidth());
		// on another phone the picture comes from the URL the server gives
		prefs().clearAll();
		// With preferences cleared, the login has to fetch the head picture from the server, and
		// the 64-pixel width shows it is the uploaded one.
		MainActivity other = logIn(mobile, "abc123");
		myTab(other);
		ImageView head = (ImageView) other.findViewById(R.id.iv_head);
		assertTrue(Backend.idleUntil(() -> !prefs().getHeadpic().isEmpty()));
		assertEquals(64, ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void settingsPagesPushVersionAndLogOut() throws Exception {
		String mobile = newMobile();
		account(mobile, "abc123");
		logIn(mobile, "abc123");
		// Version code 2 on the server, against code 1 which the app treats as current, lights the
		// update dot and shows "1.1".
		server.store().setAppVersion(2, "1.1");
		SetInfoAct set = Backend.open(SetInfoAct.class);
		assertTrue(Backend.idleUntil(() -> set.findViewById(R.id.iv_update_red).isShown()));
		assertEquals("1.1", text(set, R.id.tv_current_version));
		int[] rows = { R.id.my_info, R.id.brand, R.id.help, R.id.Copyright };
		Class<?>[] opened = { PersonInfoAct.class, PinpaijieshaoAct.class, HelpForUseAct.class, BanQuanShuoMingAct.class };
		for (int i = 0; i < rows.length; i++) {
			tap(set, rows[i]);
			// Each settings row opens its page, and that page's back arrow finishes it.
			Activity page = follow(set, (Class<? extends Activity>) opened[i]);
			tap(page, R.id.title_liv);
			assertTrue(page.isFinishing());
		}
		tap(set, R.id.callcustomer);
		ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs whatever the dialog click posted before the started call
		// intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = shadowOf(set).getNextStartedActivity();
		// Action and data are joined so one assertion checks both.
		assertEquals(Intent.ACTION_CALL + " tel:02100000000", call.getAction() + " " + call.getData());
		// push off, then on again
		tap(set, R.id.ll_jpushinfo);
		assertEquals("推送已关闭", ShadowToast.getTextOfLatestToast());
		assertTrue(JPushInterface.isPushStopped(set));
		tap(set, R.id.ll_jpushinfo);
		assertEquals("推送开启成功", ShadowToast.getTextOfLatestToast());
		assertFalse(JPushInterface.isPushStopped(set));
		// a newer version: its APK is downloaded from the URL the server gave
		tap(set, R.id.rl_about_version);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		ProgressDialog download = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(Backend.idleUntil(() -> !download.isShowing()));
		// A positive max shows the download set a size before its dialog closed.
		assertTrue(download.getMax() > 0);
		assertNull(shadowOf(set).getNextStartedActivity()); // the stand-in's package is not signed like the app: not installed
		// log out
		tap(set, R.id.bt_exit);
		// Logging out needs a confirmation; afterwards the login flag, the chat user and the
		// stored mobile are all cleared.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		assertTrue(toast("退出成功"));
		assertEquals(LoginAct.class.getName(), next(set));
		assertFalse(signedIn());
		assertNull(EMChatManager.getInstance().getCurrentUser());
		assertTrue(prefs().getMobile() == null || prefs().getMobile().isEmpty());
	}

	@Test
	public void qrCodePageShowsTheAccountsCodeAndHead() throws Exception {
		String mobile = newMobile();
		account(mobile, "abc123");
		prefs().clearAll();
		MainActivity main = logIn(mobile, "abc123");
		myTab(main);
		tap(main, R.id.qrcode);
		QrCodeAct qr = follow(main, QrCodeAct.class);
		String code = text(qr, R.id.tv_recommend);
		assertFalse(code.isEmpty());
		SimpleDraweeView view = qr.findViewById(R.id.iv_qrcode);
		assertTrue(Backend.idleUntil(() -> view.getDrawable() instanceof BitmapDrawable)); // the served picture arrived
		Bitmap img = ((BitmapDrawable) view.getDrawable()).getBitmap();
		// The drawn QR code is read back with ZXing from its ARGB pixels and must decode to the
		// referral code shown on the page, tying the picture and the text to the same account.
		int[] px = new int[img.getWidth() * img.getHeight()];
		img.getPixels(px, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
		String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(img.getWidth(), img.getHeight(), px)))).getText();
		assertEquals(code, read);
		ImageView head = (ImageView) qr.findViewById(R.id.iv_head);
		// The head picture counts as loaded only when the image is set and the head path has also
		// been saved.
		assertTrue(Backend.idleUntil(() -> head.getDrawable() instanceof BitmapDrawable && !prefs().getHeadpic().isEmpty()));
		assertNotNull(((BitmapDrawable) head.getDrawable()).getBitmap());
	}

	@Test
	public void customerServiceAndNavigationPages() {
		CustomerAct customer = Backend.open(CustomerAct.class);
		assertEquals("一键客服", text(customer, R.id.title));
		tap(customer, R.id.title_liv);
		assertTrue(customer.isFinishing());
		BDNavigationAct nav = Backend.open(BDNavigationAct.class);
		assertEquals("百度导航", text(nav, R.id.title));
		tap(nav, R.id.rl_openbaidu);
		Intent web = shadowOf(nav).getNextStartedActivity();
		// The navigation row opens a web address through an ACTION_VIEW intent.
		assertEquals(Intent.ACTION_VIEW + " http://www.baidu.com", web.getAction() + " " + web.getData());
		tap(nav, R.id.title_liv);
		assertTrue(nav.isFinishing());
	}
}
