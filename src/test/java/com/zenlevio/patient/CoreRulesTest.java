/*
 * Unit checks, run under Robolectric, of the app's shared helpers: the two-part JSON request body
 * built by Submit, the URL rewrite driven by the server.url system property, text and phone
 * validation, weekday lookup, the no-network toast on CustomerAct, and wiping the stored login in
 * MyPreferences. The tests share no state except server.url, which one test sets and the @After
 * method clears.
 */
package com.zenlevio.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.zenlevio.patient.act.my.CustomerAct;
import com.zenlevio.patient.entity.data.UserEntity;
import com.zenlevio.patient.utils.MyPreferences;
import com.zenlevio.patient.utils.Submit;
import com.zenlevio.patient.utils.TextUtil;
import com.zenlevio.patient.utils.ToolMD5;
import com.zenlevio.patient.utils.ToolValidation;
import com.zenlevio.patient.utils.ab.AbDateUtil;
import com.zenlevio.patient.utils.http.RequestManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The rules the core rests on: request bodies, the host rewrite, input checks, dates, stored login. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {
	@After
	public void unset() {
		// Cleared after every test, because a value left over from the rewrite test would make
		// rewriteUrl change URLs in tests that run later in the same JVM.
		System.clearProperty("server.url");
	}

	@Test
	public void submitCarriesCredentialsAsMd5AndDataApart() throws Exception {
		UserEntity user = new UserEntity();
		user.setMobile("13800000001");
		user.setPasswd("123456");
		// A JSONObject.put with a null value removes the key, so memo never reaches the body, as
		// the has("memo") check below pins.
		JSONObject d = new JSONObject().put("id", "7").put("memo", null);
		// The body has u_params for the account, whose password goes out as the MD5 hex of the
		// plain text, and d_params for the request data.
		JSONObject body = new JSONObject(Submit.postSubmit(user, d));
		assertEquals("13800000001", body.getJSONObject("u_params").getString("mobile"));
		assertEquals("e14fcd72fc01736928c70c08a0328de5", body.getJSONObject("u_params").getString("passwd"));
		assertEquals("7", body.getJSONObject("d_params").getString("id"));
		assertFalse(body.getJSONObject("d_params").has("memo"));
		// Public requests carry an empty u_params object, so no credentials leave with them.
		assertEquals(0, new JSONObject(Submit.postSubmitPublic(d)).getJSONObject("u_params").length());
		// The login body takes u_params as given in its first argument instead of building it from
		// a UserEntity.
		JSONObject login = new JSONObject(Submit.postSubmitLogin(new JSONObject().put("mobile", "1"), new JSONObject()));
		assertEquals("1", login.getJSONObject("u_params").getString("mobile"));
		// Checking the same hex against ToolMD5 directly shows whether a change came from the hash
		// or from the body.
		assertEquals("e14fcd72fc01736928c70c08a0328de5", new ToolMD5().getMD5ofStr("123456"));
	}

	@Test
	public void fixedHostsAreRewrittenToTheSettingOnly() {
		String url = "https://203.0.113.10/DOnline/mobile/common/hospital/list";
		// With server.url unset, rewriteUrl returns the URL unchanged.
		assertEquals(url, RequestManager.rewriteUrl(url));
		// Once the property is set, the scheme, host and port of a fixed host are replaced by it
		// and the path is kept; the property's trailing slash does not double the path's slash.
		System.setProperty("server.url", "http://127.0.0.1:5000/");
		assertEquals("http://127.0.0.1:5000/DOnline/mobile/common/hospital/list", RequestManager.rewriteUrl(url));
		assertEquals("http://127.0.0.1:5000/DOnline/x", RequestManager.rewriteUrl("https://203.0.113.1/DOnline/x"));
		assertEquals("http://127.0.0.1:5000/pvserver/v", RequestManager.rewriteUrl("https://203.0.113.10:8443/pvserver/v"));
		// A different port, a host that only shares a prefix with a fixed one, and an unrelated
		// host all pass through, so matching is on whole host and port, not a string prefix.
		assertEquals("https://203.0.113.10:8000/x", RequestManager.rewriteUrl("https://203.0.113.10:8000/x"));
		assertEquals("https://203.0.113.100/x", RequestManager.rewriteUrl("https://203.0.113.100/x"));
		assertEquals("http://example.org/x", RequestManager.rewriteUrl("http://example.org/x"));
	}

	@Test
	public void inputChecks() {
		assertTrue(TextUtil.isNull(null));
		assertTrue(TextUtil.isNull(" "));
		// null + "" yields the string "null", which isNull also counts as empty; "0" is not empty.
		assertTrue(TextUtil.isNull(null + ""));
		assertFalse(TextUtil.isNull("0"));
		// The ideographic space U+3000 counts as blank as well.
		assertTrue(ToolValidation.isBlankString("\u3000 "));
		// A mobile number must start with 1 and have 11 digits; a wrong first digit or 10 digits
		// fails.
		assertTrue(ToolValidation.checkMobilePhoneNumber("13912345678"));
		assertFalse(ToolValidation.checkMobilePhoneNumber("23912345678"));
		assertFalse(ToolValidation.checkMobilePhoneNumber("1391234567"));
		// A Chinese name needs at least two Chinese characters, and Latin letters fail.
		assertTrue(ToolValidation.checkNameChinese("张三"));
		assertFalse(ToolValidation.checkNameChinese("张"));
		assertFalse(ToolValidation.checkNameChinese("Zhang"));
		// Six digits pass as a verification code; any letter fails.
		assertTrue(ToolValidation.checkMobileVerifyCode("123456"));
		assertFalse(ToolValidation.checkMobileVerifyCode("12345a"));
	}

	@Test
	public void weekdayOfScheduleDates() {
		// The weekday comes back as a Chinese name; a single-digit month and day still parse with
		// yyyy-MM-dd, and an unparsable string gives "" rather than an exception.
		assertEquals("星期四", AbDateUtil.getWeekNumber("2026-12-17", "yyyy-MM-dd"));
		assertEquals("星期二", AbDateUtil.getWeekNumber("2024-3-5", "yyyy-MM-dd"));
		assertEquals("", AbDateUtil.getWeekNumber("not a date", "yyyy-MM-dd"));
	}

	@Test
	public void aDeviceWithoutAMobileNetworkIsToldWhenItsWifiGoes() {
		CustomerAct page = Backend.open(CustomerAct.class);
		ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE));
		// With no mobile network entry at all and Wi-Fi disconnected, the broadcast must still end
		// in the no-network toast rather than being read as connected.
		connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null); // a Wi-Fi-only tablet
		connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		page.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The receiver runs on the main looper, so that looper is idled before the toast is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("当前无网络连接", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void clearForgetsTheStoredLogin() {
		// setUserInfo stores mobile, password and name; clear wipes them and the cookie, which
		// afterwards reads as an empty string.
		MyPreferences preferences = new MyPreferences(RuntimeEnvironment.getApplication());
		UserEntity user = new UserEntity();
		user.setMobile("13800000002");
		user.setPasswd("secret1");
		user.setName("李四");
		preferences.setUserInfo(user);
		assertEquals("13800000002", preferences.getMobile());
		preferences.clear();
		assertTrue(ToolValidation.isBlankString(preferences.getMobile()));
		assertTrue(ToolValidation.isBlankString(preferences.getPasswd()));
		assertEquals("", preferences.getLocalCookie());
	}
}
