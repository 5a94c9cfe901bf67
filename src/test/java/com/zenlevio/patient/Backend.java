package com.zenlevio.patient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.tencent.mm.sdk.openapi.WXPay;
import com.zenlevio.patient.entity.data.UserEntity;
import com.zenlevio.patient.utils.MyPreferences;
import com.zenlevio.patient.utils.Submit;
import com.zenlevio.patient.utils.ToolMD5;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import server.BackendServer;

/** Starts the backend replacement once per sandbox, points the app at it, and runs the main looper. */
public final class Backend {
	private static BackendServer server;

	public static synchronized BackendServer start() {
		if (server == null) {
			server = BackendServer.start(0);
		}
		System.setProperty("server.url", server.url());
		return server;
	}

	/** Nothing listens at the server's address (port 1) while fn runs; then the app points at the backend again. */
	public static void serverDown(Runnable fn) {
		System.setProperty("server.url", "http://127.0.0.1:1");
		try {
			fn.run();
		} finally {
			start();
		}
	}

	/** Posts a body as the app's Submit builds it, straight to the backend replacement; returns the answer. */
	public static String post(String path, String body) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Makes an account as RegisterAct does (SMS code, then login/reg) and stores its login as LoginAct does. */
	public static UserEntity register(String mobile, String passwd) throws Exception {
		post("/DOnline/mobile/common/vcode", Submit.postSubmitPublic(new JSONObject().put("mobile", mobile)));
		JSONObject d = new JSONObject().put("mobile", mobile).put("passwd", new ToolMD5().getMD5ofStr(passwd))
				.put("vcode", server.store().vcode(mobile));
		if (!post("/DOnline/mobile/patient/login/reg", Submit.postSubmitLogin(new JSONObject(), d)).contains("\"888\"")) {
			throw new IllegalStateException("not registered: " + mobile);
		}
		return signIn(mobile, passwd);
	}

	/** Stores a login as LoginAct does after 888; pages then start signed in. */
	public static UserEntity signIn(String mobile, String passwd) {
		UserEntity user = new UserEntity();
		user.setMobile(mobile);
		user.setPasswd(passwd);
		new MyPreferences(RuntimeEnvironment.getApplication()).setUserInfo(user);
		return user;
	}

	/** Test-only: makes the WeChat pay stand-in answer paid (true) or unpaid, as it always does in the app. */
	public static void payAnswersPaid(boolean paid) {
		ReflectionHelpers.setStaticField(WXPay.class, "answerPaid", paid);
	}

	public static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	public static <T extends Activity> T open(Class<T> type) {
		return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	/** Waits for the list's rows (position 0 is XListView's pull-to-refresh header) and taps row n. */
	public static void tapRow(ListView list, int n) {
		if (!idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > n + 1)) {
			throw new AssertionError("list not loaded");
		}
		list.performItemClick(list.getAdapter().getView(n, null, list), n, n);
	}

	/** Runs the main looper until done holds (Volley answers arrive there) or 10 s pass; a throwing check is "not yet". */
	public static boolean idleUntil(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				if (done.getAsBoolean()) {
					return true;
				}
			} catch (RuntimeException notYet) {
				// a view or list the answer has not filled yet
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}
}
