/*
 * Walks each account screen through its refusals. It checks the toast produced by wrong input,
 * wrong or expired codes, unknown or taken accounts and an unreachable server, and that the server
 * holds the same accounts afterwards. It reuses AccountJobsTest's helpers and adds says(), which
 * clears toasts, taps and waits for one exact message, and saysOffline(), which does the same
 * inside Backend.serverDown. Codes come from the server store, where expireVcode ages them out,
 * and direct vlogin calls then confirm which mobiles and passwords the server holds.
 */
package com.zenlevio.patient;

import static com.zenlevio.patient.AccountJobsTest.account;
import static com.zenlevio.patient.AccountJobsTest.logInOn;
import static com.zenlevio.patient.AccountJobsTest.md5;
import static com.zenlevio.patient.AccountJobsTest.myTab;
import static com.zenlevio.patient.AccountJobsTest.newMobile;
import static com.zenlevio.patient.AccountJobsTest.next;
import static com.zenlevio.patient.AccountJobsTest.prefs;
import static com.zenlevio.patient.AccountJobsTest.signedIn;
import static com.zenlevio.patient.AccountJobsTest.tap;
import static com.zenlevio.patient.AccountJobsTest.text;
import static com.zenlevio.patient.AccountJobsTest.toast;
import static com.zenlevio.patient.AccountJobsTest.type;
import static com.zenlevio.patient.AccountJobsTest.vlogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;

import com.easemob.chat.EMChatManager;
import com.zenlevio.patient.act.my.ChangePassAct;
import com.zenlevio.patient.act.my.ForgetPasswordAct;
import com.zenlevio.patient.act.my.LoginAct;
import com.zenlevio.patient.act.my.RegisterAct;
import com.zenlevio.patient.act.my.SetInfoAct;
import com.zenlevio.patient.act.my.myson.PersonInfoAct;
import com.zenlevio.patient.chat.chatui.act.MainActivity;
import com.zenlevio.patient.entity.data.UserEntity;
import com.zenlevio.patient.utils.Submit;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/** The rules and error paths the account jobs rest on: each screen's own messages and the server's codes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountRulesTest {
	/**
	 * Set before each test; used to read and expire codes and to set the app version.
	 */
	private static BackendServer server;

	@Before
	public void startBackend() {
		server = Backend.start();
		EMChatManager.reset();
	}

	/** Taps a screen's button and waits for its message (a server answer or the screen's own check). */
	private static void says(Activity a, int button, String message) {
		// Reset first, or a toast with the same text left by an earlier step would pass the wait
		// without this tap having caused it.
		ShadowToast.reset();
		tap(a, button);
		// The expected text doubles as the failure message.
		assertTrue(message, toast(message));
	}

	/** Like says(), while no server answers (nothing listens on port 1). */
	private static void saysOffline(Activity a, int button) {
		// Every screen reports an unreachable server with the same "服务器连接异常" toast.
		Backend.serverDown(() -> says(a, button, "服务器连接异常"));
	}

	private static String askCode(Activity a, String mobile) {
		type(a, R.id.et_phone, mobile);
		says(a, R.id.bt_verification_code, "获取验证码成功");
		// The mobile stays typed in the phone field, so callers that want another number there
		// must type it again.
		return server.store().vcode(mobile);
	}

	private static String other(String code) {
		// Gives a six-digit code that differs from the real one: "000000", or "000001" when the
		// real code is "000000".
		return code.equals("000000") ? "000001" : "000000";
	}

	@Test
	public void registerRefusesBadInputWrongCodesAndATakenMobile() throws Exception {
		RegisterAct reg = Backend.open(RegisterAct.class);
		// Seven digits fail the format check, and an empty form then fails the completeness check.
		type(reg, R.id.et_phone, "1390000");
		says(reg, R.id.bt_verification_code, "手机号码格式不正确");
		says(reg, R.id.bt_regist, "请完整填写注册信息");
		type(reg, R.id.et_phone, newMobile());
		// A well-formed mobile with the server down fails at the code request.
		saysOffline(reg, R.id.bt_verification_code);
		String mobile = newMobile(), code = askCode(reg, mobile);
		type(reg, R.id.et_verify, code);
		type(reg, R.id.et_password, "abc12");
		type(reg, R.id.et_repassword, "abc12");
		says(reg, R.id.bt_regist, "密码位数不能小于6");
		type(reg, R.id.et_password, "abc123");
		type(reg, R.id.et_repassword, "abc124");
		says(reg, R.id.bt_regist, "两次密码输入不一致，请重新输入");
		// A mismatch clears both password fields, which is why they are typed again.
		assertEquals("", text(reg, R.id.et_password) + text(reg, R.id.et_repassword));
		type(reg, R.id.et_password, "abc123");
		type(reg, R.id.et_repassword, "abc123");
		type(reg, R.id.et_verify, other(code));
		says(reg, R.id.bt_regist, "验证码错误");
		// askCode leaves the other number in the field, so the first mobile is typed back; paired
		// with a code sent to another number, it is refused as not matching.
		String another = newMobile(), anotherCode = askCode(reg, another);
		type(reg, R.id.et_phone, mobile);
		type(reg, R.id.et_verify, anotherCode);
		says(reg, R.id.bt_regist, "注册手机号应与获取验证码手机号一致");
		// Expiring the first code turns the right code into a timeout.
		server.store().expireVcode(mobile);
		type(reg, R.id.et_verify, code);
		says(reg, R.id.bt_regist, "验证码超时");
		// 107 shows that none of the refused attempts created an account.
		assertEquals("107", vlogin(mobile, "abc123"));
		String taken = newMobile();
		account(taken, "xyz789");
		type(reg, R.id.et_verify, askCode(reg, taken));
		// A registered mobile is refused even with a valid code, and 108 confirms its password was
		// not replaced.
		says(reg, R.id.bt_regist, "账号已经存在");
		assertFalse(reg.isFinishing());
		assertEquals("108", vlogin(taken, "abc123"));
	}

	@Test
	public void loginRefusesBlankBadWrongAndUnknown() throws Exception {
		String mobile = newMobile();
		account(mobile, "abc123");
		prefs().clearAll();
		LoginAct login = Backend.open(LoginAct.class);
		// An empty form is refused by the screen itself.
		says(login, R.id.bt_login, "请输入用户名与密码");
		logInOn(login, "1380000", "abc123");
		// The short mobile is refused within the click, so the toast is read without waiting; the
		// reset makes the next wait need a new toast.
		assertEquals("请正确输入手机号码", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		logInOn(login, mobile, "abc124");
		assertTrue(toast("账号或密码错误"));
		ShadowToast.reset();
		logInOn(login, newMobile(), "abc123");
		// A wrong password and an unknown mobile get the same message.
		assertTrue(toast("账号或密码错误"));
		assertFalse(login.isFinishing() || signedIn());
		assertNull(next(login));
		// Nothing from the refused logins reached preferences.
		assertTrue(prefs().getMobile() == null || prefs().getMobile().isEmpty());
		// no network: the chat login gives up at once and the server's failure ends the wait
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		saysOffline(login, R.id.bt_login);
		// The progress dialog is closed once the failure is shown.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void forgotPasswordRefusesWrongCodesUnknownAccountAndMismatch() throws Exception {
		String mobile = newMobile();
		account(mobile, "abc123");
		prefs().clearAll();
		ForgetPasswordAct forget = Backend.open(ForgetPasswordAct.class);
		type(forget, R.id.et_phone, "1390000");
		// This screen words a bad mobile differently from the register screen.
		says(forget, R.id.bt_verification_code, "手机号码不正确");
		type(forget, R.id.et_phone, mobile);
		saysOffline(forget, R.id.bt_verification_code);
		String code = askCode(forget, mobile);
		type(forget, R.id.et_password, "newpw1");
		type(forget, R.id.et_renewpassword, "newpw2");
		type(forget, R.id.et_verification_code, code);
		// The code here is correct, so the refusal comes from the two differing passwords.
		says(forget, R.id.bt_commit, "两次密码输入不一致，请重新输入");
		type(forget, R.id.et_password, "newpw1");
		type(forget, R.id.et_renewpassword, "newpw1");
		type(forget, R.id.et_verification_code, other(code));
		says(forget, R.id.bt_commit, "验证码错误");
		String another = askCode(forget, newMobile());
		type(forget, R.id.et_phone, mobile);
		type(forget, R.id.et_verification_code, another);
		// A code sent to another number is refused with this screen's own mismatch wording.
		says(forget, R.id.bt_commit, "验证码手机号和发送号码不一致");
		server.store().expireVcode(mobile);
		type(forget, R.id.et_verification_code, code);
		says(forget, R.id.bt_commit, "验证码超时");
		type(forget, R.id.et_phone, newMobile());
		// A well-formed mobile without an account is refused with its own message.
		says(forget, R.id.bt_commit, "账号不存在");
		saysOffline(forget, R.id.bt_commit);
		assertFalse(forget.isFinishing());
		// After every refusal the original password still logs in.
		assertEquals("888", vlogin(mobile, "abc123"));
	}

	@Test
	public void changePasswordRefusesWrongOldSameAndMismatch() throws Exception {
		String mobile = newMobile();
		account(mobile, "abc123");
		ChangePassAct change = Backend.open(ChangePassAct.class);
		type(change, R.id.et_password, "abc123");
		type(change, R.id.et_newpassword, "abc123");
		type(change, R.id.et_renewpassword, "abc123");
		// A new password equal to the old one is refused.
		says(change, R.id.bt_submit, "新密码不能与原始密码一致");
		type(change, R.id.et_newpassword, "xyz78");
		type(change, R.id.et_renewpassword, "xyz78");
		says(change, R.id.bt_submit, "密码位数不能小于6");
		type(change, R.id.et_newpassword, "xyz789");
		type(change, R.id.et_renewpassword, "xyz780");
		says(change, R.id.bt_submit, "两次密码输入不一致，请重新输入");
		type(change, R.id.et_password, "abc124");
		type(change, R.id.et_newpassword, "xyz789");
		type(change, R.id.et_renewpassword, "xyz789");
		// With valid new entries, a wrong old password is refused.
		says(change, R.id.bt_submit, "原始密码错误");
		saysOffline(change, R.id.bt_submit);
		assertFalse(change.isFinishing());
		// Neither the saved password nor the server's has changed.
		assertEquals("abc123", prefs().getPasswd());
		assertEquals("888", vlogin(mobile, "abc123"));
	}

	@Test
	public void personInfoChecksItsFieldsAndANewMobileBecomesTheLogin() throws Exception {
		String mobile = newMobile(), moved = newMobile();
		account(mobile, "abc123");
		PersonInfoAct info = Backend.open(PersonInfoAct.class);
		assertTrue(Backend.idleUntil(() -> mobile.equals(text(info, R.id.et_mobile))));
		// Enters edit mode; later taps on the same button submit.
		tap(info, R.id.title_rtext);
		type(info, R.id.et_name, "Tom");
		says(info, R.id.title_rtext, "姓名格式不正确");
		type(info, R.id.et_name, "赵六");
		type(info, R.id.et_sex, "x");
		says(info, R.id.title_rtext, "请正确填写性别");
		type(info, R.id.et_sex, "男");
		type(info, R.id.et_age, "0");
		says(info, R.id.title_rtext, "请正确填写年龄");
		// With age emptied and the identity filled in, the missing age is what gets reported.
		type(info, R.id.et_age, "");
		type(info, R.id.et_identity, "110101199003071234");
		says(info, R.id.title_rtext, "请填写年龄");
		type(info, R.id.et_age, "40");
		type(info, R.id.et_identity, "");
		says(info, R.id.title_rtext, "请填写身份证");
		type(info, R.id.et_identity, "110101199003071234");
		type(info, R.id.et_mobile, moved);
		// While the server is down the stored mobile stays the old one.
		saysOffline(info, R.id.title_rtext);
		assertEquals(mobile, prefs().getMobile());
		ShadowToast.reset();
		tap(info, R.id.title_rtext);
		info.findViewById(R.id.et_age).requestFocus(); // the focus moves on while the edit is on its way
		assertTrue(toast("提交成功"));
		// Sex "男" is saved as 1, and the new mobile becomes the stored login.
		assertEquals(1, prefs().getSex());
		assertEquals(moved, prefs().getMobile());
		// The login moved rather than being copied: the new mobile logs in (888) and the old one
		// no longer exists (107).
		assertEquals("888", vlogin(moved, "abc123"));
		assertEquals("107", vlogin(mobile, "abc123"));
		// a login changed on another phone: the page asks to log in again and forgets it
		Backend.signIn(moved, "abc124");
		// Opening the page with the stored login now outdated brings the re-login toast, signs out
		// and clears the mobile.
		Backend.open(PersonInfoAct.class);
		assertTrue(toast("账号信息发生改变，请重新登录"));
		assertFalse(signedIn());
		assertTrue(prefs().getMobile() == null || prefs().getMobile().isEmpty());
	}

	@Test
	public void signedOutEntriesOpenLogin() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Signed out, the patient block is hidden and the login prompt shown.
		assertFalse(myTab(main).isShown());
		assertTrue(main.findViewById(R.id.tv_login).isShown());
		int[] entries = { R.id.family, R.id.my_attention, R.id.my_combo, R.id.coupon, R.id.qrcode, R.id.health_record,
				R.id.case_report, R.id.baidu_navigation, R.id.set };
		// Each entry shows "请先登录" and sends the user to LoginAct; the head picture below only
		// opens LoginAct.
		for (int entry : entries) {
			ShadowToast.reset();
			tap(main, entry);
			assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
			assertEquals(LoginAct.class.getName(), next(main));
		}
		tap(main, R.id.iv_head);
		assertEquals(LoginAct.class.getName(), next(main));
		SetInfoAct set = Backend.open(SetInfoAct.class);
		// Settings hides its logout and push rows, and its my-info row shows a slightly different
		// toast before opening LoginAct.
		assertFalse(set.findViewById(R.id.bt_exit).isShown() || set.findViewById(R.id.ll_jpushinfo).isShown());
		tap(set, R.id.my_info);
		assertEquals("请先登录吧", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginAct.class.getName(), next(set));
	}

	@Test
	public void sameVersionSaysLatest() {
		// Version code 1 matches the app's, so the screen reports it is up to date and shows no
		// update dot.
		server.store().setAppVersion(1, "1.0");
		try {
			SetInfoAct set = Backend.open(SetInfoAct.class);
			assertTrue(Backend.idleUntil(() -> "已是最新".equals(text(set, R.id.tv_current_version))));
			assertFalse(set.findViewById(R.id.iv_update_red).isShown());
			tap(set, R.id.rl_about_version);
			assertEquals("当前已是最新", ShadowToast.getTextOfLatestToast());
		} finally {
			// Puts back version 2, "1.1", whether or not the checks pass.
			server.store().setAppVersion(2, "1.1");
		}
	}

	@Test
	public void headPictureFromTheAlbumAndAnUploadWithAStaleLogin() throws Exception {
		String mobile = newMobile();
		UserEntity user = account(mobile, "abc123");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		myTab(main);
		// A 40x40 PNG in the cache directory serves as the picked album image; the album result
		// hands back its file Uri as data.
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.png");
		try (FileOutputStream out = new FileOutputStream(picked)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		tap(main, R.id.iv_head);
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		popup.findViewById(R.id.item_popupwindows_Photo).performClick();
		Intent album = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, album.getAction());
		shadowOf(main).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		assertTrue(toast("头像设置成功"));
		// the password changed on another phone: the upload is refused and the app signs out
		JSONObject pw = new JSONObject().put("oldPasswd", md5("abc123")).put("newPwd", md5("xyz789")).put("confirmNewPwd", md5("xyz789"));
		Backend.post("/DOnline/mobile/patient/login/editpwd", Submit.postSubmit(user, pw));
		tap(main, R.id.iv_head);
		popup.findViewById(R.id.item_popupwindows_Photo).performClick();
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picked)));
		// The second upload is refused with a re-login message, and the app signs out and forgets
		// the mobile.
		assertTrue(toast("账号或密码错误，请重新登录"));
		assertFalse(signedIn());
		assertTrue(prefs().getMobile() == null || prefs().getMobile().isEmpty());
	}
}
