/*
 * Robolectric tests for the family-member, health-record and visit-record screens reached from the
 * launcher's My tab, run against a local BackendServer started before each test. account()
 * registers a fresh signed-in user and creates members through the server, and post() signs
 * further calls as that user, so each test begins from known data. Screens are built one by one
 * with Robolectric: go() follows the intent a screen started, and results are handed back with
 * receiveResult. The lifecycle helpers back() and backAndLoad() replay the user returning to a
 * covered screen, and the latter waits for the reload request that return makes. Checks compare
 * what the screens show with what the server stores or serves, including the colours of uploaded
 * pictures.
 */
package com.zenlevio.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zenlevio.patient.act.my.FamilyCaseAct;
import com.zenlevio.patient.act.my.HealthRecordAct;
import com.zenlevio.patient.act.my.MyFamilyAct;
import com.zenlevio.patient.act.my.myson.AddAdressSelectAct;
import com.zenlevio.patient.act.my.myson.AddPersonAct;
import com.zenlevio.patient.act.my.myson.ContactAallergyAct;
import com.zenlevio.patient.act.my.myson.DrugAallergyAct;
import com.zenlevio.patient.act.my.myson.FamilyCaseAddAct;
import com.zenlevio.patient.act.my.myson.FamilyCaseDetailsAct;
import com.zenlevio.patient.act.my.myson.FamilyCaseDetailsEditAct;
import com.zenlevio.patient.act.my.myson.FamilyHistoryAct;
import com.zenlevio.patient.act.my.myson.ObstericalHistoryAct;
import com.zenlevio.patient.act.my.myson.SurgeryAct;
import com.zenlevio.patient.act.my.myson.TabooAct;
import com.zenlevio.patient.chat.chatui.act.MainActivity;
import com.zenlevio.patient.entity.data.UserEntity;
import com.zenlevio.patient.photo.act.GalleryActivity;
import com.zenlevio.patient.photo.util.Bimp;
import com.zenlevio.patient.ui.Picture.ShowGalleryAct;
import com.zenlevio.patient.utils.MyPreferences;
import com.zenlevio.patient.utils.Submit;
import com.zenlevio.patient.utils.http.RequestManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.BackendServer;

/** The family and health-record jobs, each from the My tab: members, the health record and its sections, visit records and their photos. */
@RunWith(RobolectricTestRunner.class)
public class FamilyJobsTest {
	/**
	 * Source of the random mobile numbers, so each test registers an account that does not exist
	 * yet.
	 */
	private static final Random RANDOM = new Random();
	/**
	 * The backend of the running test; its url() is used to check where pictures are served from.
	 */
	static BackendServer server;
	/**
	 * The account made by account(); post() signs every request with it, so account() must run
	 * before any post().
	 */
	static UserEntity user;

	@Before
	public void startBackend() {
		// A backend is started before every test.
		server = Backend.start();
		// Bimp.tempSelectBitmap is a static list of selected pictures shared by the photo screens,
		// so it is emptied so that counts such as four pictures after editing start from this
		// test's data.
		Bimp.tempSelectBitmap.clear();
	}

	// ---- helpers ----

	/** A new signed-in account whose own member is 赵本人 (男, 40), with members {name, sex, age}...; the default id stored as LoginAct stores it. Ids, own first. */
	static List<String> account(String... members) throws Exception {
		// The number is "139" plus eight zero-padded random digits, for example nextInt giving 42
		// makes 13900000042.
		user = Backend.register("139" + String.format("%08d", RANDOM.nextInt(100000000)), "abc123");
		// The signed-in user's own member id comes back under the key "defualtId", spelled as the
		// server spells it.
		String self = post("login/view", new JSONObject()).getJSONArray("JData").getJSONObject(0).getString("defualtId");
		// Storing it as the default member is what the screens read to choose whose data to show
		// first.
		prefs().setDefualtId(self);
		// The own member is edited, not created, so its name, sex and age are set and its id goes
		// first in the list.
		List<String> ids = new ArrayList<>(List.of(member(self, "赵本人", "1", "40")));
		// Members are passed as name, sex, age triples; a count that is not a multiple of three
		// runs past the array. An empty id makes the server create a new member.
		for (int i = 0; i < members.length; i += 3) ids.add(member("", members[i], members[i + 1], members[i + 2]));
		return ids;
	}

	static String member(String id, String name, String sex, String age) throws Exception {
		// With an empty id the server creates a member, and with an existing id it edits that
		// member; either way the reply's first JData entry carries the id.
		JSONObject d = new JSONObject().put("id", id).put("patientName", name).put("sex", sex).put("age", age).put("mobile", "").put("cardId", "");
		return post("family/members/edit", d).getJSONArray("JData").getJSONObject(0).getString("id");
	}

	static String addCase(String membersId, String hospital, String day) throws Exception {
		// Each visit record gets the same department and doctor, so tests tell records apart by
		// hospital and date.
		JSONObject d = new JSONObject().put("membersId", membersId).put("hospital", hospital).put("depar", "内科").put("doctor", "王医生").put("visitingTime", day);
		return post("family/history/add", d).getJSONArray("JData").getJSONObject(0).getString("id");
	}

	static JSONObject post(String path, JSONObject d) throws Exception {
		// Every path is under the patient API prefix, and the body is wrapped by Submit.postSubmit
		// for the current user before the reply text is parsed as JSON.
		return new JSONObject(Backend.post("/DOnline/mobile/patient/" + path, Submit.postSubmit(user, d)));
	}

	static MyPreferences prefs() {
		return new MyPreferences(RuntimeEnvironment.getApplication());
	}

	/** A PNG of one colour, as the camera or the album would leave it. */
	static byte[] png(int rgb) throws Exception {
		// A 64 by 48 picture is filled pixel by pixel with the one colour, so its middle pixel
		// later reads back as that colour.
		BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 64; x++) for (int y = 0; y < 48; y++) img.setRGB(x, y, rgb);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ImageIO.write(img, "png", b);
		return b.toByteArray();
	}

	static File file(String name, byte[] data) throws Exception {
		// The file is written in the app's cache directory, where the album result's file URI can
		// point.
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(data);
		}
		return f;
	}

	/** The colour at the middle of a picture the server serves. */
	static int served(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			// The whole reply is read into memory before decoding, so ImageIO gets a complete byte
			// stream.
			BufferedImage img = ImageIO.read(new ByteArrayInputStream(in.readAllBytes()));
			// The middle pixel, (32, 24) for a 64 by 48 picture, is read and masked with 0xffffff
			// to drop the alpha byte before comparing colours.
			return img.getRGB(img.getWidth() / 2, img.getHeight() / 2) & 0xffffff;
		}
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.findViewById(id));
	}

	static String text(View row, int id) {
		return text(row.findViewById(id));
	}

	static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static boolean toast(String text) {
		// Waits until the latest toast has exactly this text; the result is returned rather than
		// asserted, so callers wrap it in assertTrue.
		return Backend.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Row n of a list (XListView: 0 is its header), once the list has it. */
	static View row(ListView list, int n) {
		// The count must exceed n because position 0 is the header, so for example row 3 needs at
		// least four items.
		assertTrue(Backend.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > n));
		return list.getAdapter().getView(n, null, list);
	}

	/** The screen `from` started next, built and shown. */
	static <T extends Activity> ActivityController<T> go(Activity from, Class<T> type) {
		// The next started intent is taken off the shadow's list, so a second go() from the same
		// screen sees the screen started after it.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		// setup() takes the screen through create, start and resume, so its first load has already
		// been sent.
		return Robolectric.buildActivity(type, i).setup();
	}

	/** Opens the launcher's My tab and taps one of its rows. */
	static <T extends Activity> ActivityController<T> fromMyTab(int row, Class<T> type) {
		// A new launcher is built on each call, so its My tab shows the current stored account.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tv_tab_my).performClick();
		// The row may not exist or be shown until the My tab has been built, so the test waits
		// before tapping it.
		assertTrue(Backend.idleUntil(() -> main.findViewById(row) != null && main.findViewById(row).isShown()));
		main.findViewById(row).performClick();
		return go(main, type);
	}

	/** The user comes back to a screen that was covered: onRestart, onStart (initData) and onResume. */
	static <T extends Activity> T back(ActivityController<T> c) {
		// Pause, stop, restart and resume are run in that order because only that path through the
		// lifecycle calls onRestart and onStart again.
		return c.pause().stop().restart().resume().get();
	}

	/** Like back(), then waits until a request to this path made from here on has been answered. */
	static <T extends Activity> T backAndLoad(ActivityController<T> c, String path) {
		AtomicBoolean done = new AtomicBoolean();
		int before = RequestManager.getRequestQueue().getSequenceNumber(); // an older request's answer may still come
		// compareAndSet(false, x) only writes while the flag is still false, so the first matching
		// answer sets it to true and later answers cannot clear it. Only answers to requests
		// numbered after the snapshot and ending with the path count.
		RequestQueue.RequestFinishedListener<Object> l = r -> done.compareAndSet(false, r.getSequence() > before && r.getUrl().endsWith(path));
		// The listener is added before the screen returns, so the answer to the load that the
		// return triggers cannot arrive unseen.
		RequestManager.getRequestQueue().addRequestFinishedListener(l);
		back(c);
		assertTrue(Backend.idleUntil(done::get));
		// The listener is removed so it does not stay on the shared queue for later requests.
		RequestManager.getRequestQueue().removeRequestFinishedListener(l);
		return c.get();
	}

	/** Builds and shows the screen an intent names. */
	@SuppressWarnings("unchecked")
	static Activity open(Intent i) throws Exception {
		// The class named by the intent is looked up by its name and built with that same intent.
		return Robolectric.buildActivity((Class<Activity>) Class.forName(i.getComponent().getClassName()), i).setup().get();
	}

	static boolean near(int rgb, int other) {
		// Each of the three 8-bit channels may differ by at most 8. For 0x00ff00 against 0x05f800
		// the differences are 0, 7 and 5, so they count as near.
		for (int shift = 0; shift < 24; shift += 8) if (Math.abs((rgb >> shift & 0xff) - (other >> shift & 0xff)) > 8) return false;
		return true;
	}

	static ShadowActivity.IntentForResult nextForResult(Activity a) {
		return shadowOf(a).getNextStartedActivityForResult();
	}

	static boolean ticked(Activity a, int id) {
		// A label counts as ticked when its background was created from the focused drawable.
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId() == R.drawable.bg_healthtext_focused;
	}

	// ---- jobs ----

	@Test
	public void familyMembersAreListedOneMadeDefaultAndOnePickedForTheHealthRecord() throws Exception {
		// The ids are the own member, then the two added members in the order given.
		List<String> ids = account("钱二", "0", "35", "孙三", "1", "8");
		MyFamilyAct family = fromMyTab(R.id.family, MyFamilyAct.class).get();
		ListView list = family.findViewById(R.id.lv_family);
		// Row 3 is the third member, because the list's header takes row 0.
		View third = row(list, 3);
		assertEquals("孙三", text(third, R.id.tv_name));
		assertEquals("8", text(third, R.id.tv_age));
		assertEquals("钱二", text(row(list, 2), R.id.tv_name));
		assertEquals("默认", text(row(list, 1), R.id.tv_isdefault));
		// Ticking a member's default box makes it the default, both in the stored preferences and
		// on the server.
		third.findViewById(R.id.cb_isdefault).performClick();
		assertTrue(toast("更改成功"));
		assertEquals(ids.get(2), prefs().getDefualtId());
		assertEquals("默认", text(row(list, 3), R.id.tv_isdefault));
		// Only one member is marked as default; the previous default's label is cleared.
		assertEquals("", text(row(list, 1), R.id.tv_isdefault));
		// The server's list has the same order, so entry 2 is the third member and is now flagged
		// "1".
		assertEquals("1", post("family/members/list", new JSONObject()).getJSONArray("JData").getJSONObject(2).getString("isDefault"));

		HealthRecordAct health = fromMyTab(R.id.health_record, HealthRecordAct.class).get();
		// Opened from the health record, the family list is a picker: ticking a row finishes it
		// with a result instead of changing the default.
		tap(health, R.id.rl_familyperson);
		MyFamilyAct pick = go(health, MyFamilyAct.class).get();
		row(pick.findViewById(R.id.lv_family), 2).findViewById(R.id.cb_isdefault).performClick();
		assertTrue(Backend.idleUntil(pick::isFinishing));
		assertEquals(HealthRecordAct.GETPERSONINFORESULT, shadowOf(pick).getResultCode());
		// Row 2 is the second member, whose id is returned under "id" with the health record's
		// result code.
		assertEquals(ids.get(1), shadowOf(pick).getResultIntent().getStringExtra("id"));
	}

	@Test
	public void memberIsAddedWithProvinceAndCityPicked() throws Exception {
		account("钱二", "0", "35");
		ActivityController<MyFamilyAct> fc = fromMyTab(R.id.family, MyFamilyAct.class);
		// Waits for the list to be loaded before tapping add, so the return later reloads a list
		// that was already filled.
		row(fc.get().findViewById(R.id.lv_family), 2);
		tap(fc.get(), R.id.title_rtext);
		AddPersonAct add = go(fc.get(), AddPersonAct.class).get();
		type(add, R.id.et_name, "周小五");
		type(add, R.id.et_sex, "女");
		type(add, R.id.et_age, "6");
		type(add, R.id.et_mobile, "13912345678");
		type(add, R.id.et_identity, "330102201801011234");
		tap(add, R.id.ll_adrress);
		ShadowActivity.IntentForResult place = nextForResult(add);
		AddAdressSelectAct select = Robolectric.buildActivity(AddAdressSelectAct.class, place.intent).setup().get();
		ListView places = select.findViewById(R.id.lv_adressselect);
		// The province is clicked first and then the city, each found by scanning the adapter for
		// its name.
		for (String name : new String[] {"浙江省", "杭州市"}) {
			int n = 0;
			while (!name.equals(places.getAdapter().getItem(n))) n++;
			places.performItemClick(places.getAdapter().getView(n, null, places), n, n);
		}
		// The picker finishes on its own once a city is chosen.
		assertTrue(select.isFinishing());
		// The picker's result is handed to the add screen by hand, as if the system had delivered
		// it.
		shadowOf(add).receiveResult(place.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		assertEquals("浙江省", text(add, R.id.tv_area));
		assertEquals("杭州市", text(add, R.id.tv_city));
		tap(add, R.id.title_rtext);
		assertTrue(toast("添加成功"));
		assertTrue(add.isFinishing());

		ListView list = back(fc).findViewById(R.id.lv_family);
		// Five items are the three members plus two more rows, one of them the header.
		assertTrue(Backend.idleUntil(() -> list.getAdapter().getCount() == 5));
		View added = row(list, 3);
		assertEquals("周小五", text(added, R.id.tv_name));
		assertEquals("13912345678", text(added, R.id.tv_mobile));
		JSONObject saved = post("family/members/list", new JSONObject()).getJSONArray("JData").getJSONObject(2);
		// The sex typed as "女" is saved as "0", the same code given when adding the second member.
		assertEquals("0", saved.getString("sex"));
		// The chosen places are saved as a pair of area codes joined by a comma, and as names
		// joined the same way.
		assertEquals("330000,330100", saved.getString("address"));
		assertEquals("浙江省,杭州市", saved.getString("addressDesc"));
	}

	@Test
	public void memberIsViewedEditedThenAnotherDeletedAfterConfirming() throws Exception {
		List<String> ids = account("钱二", "0", "35", "孙三", "1", "8");
		// The second member is given an address as codes only; the view screen must turn them into
		// the province and city names.
		post("family/members/edit", new JSONObject().put("id", ids.get(1)).put("address", "330000,330100"));
		ActivityController<MyFamilyAct> fc = fromMyTab(R.id.family, MyFamilyAct.class);
		ListView list = fc.get().findViewById(R.id.lv_family);
		Backend.tapRow(list, 2);
		AddPersonAct view = go(fc.get(), AddPersonAct.class).get();
		// Opened from a row, the screen shows the member read-only, with its title button labelled
		// as edit.
		assertEquals(Arrays.asList("钱二", "女", "35", "浙江省", "杭州市", "编辑"), Arrays.asList(text(view, R.id.et_name),
				text(view, R.id.et_sex), text(view, R.id.et_age), text(view, R.id.tv_area), text(view, R.id.tv_city), text(view, R.id.title_rtext)));
		assertFalse(view.findViewById(R.id.et_name).isEnabled());
		assertEquals(View.VISIBLE, view.findViewById(R.id.bt_delete).getVisibility());
		// The first tap on the title button makes the fields editable, and the second tap saves.
		tap(view, R.id.title_rtext);
		assertTrue(view.findViewById(R.id.et_name).isEnabled());
		type(view, R.id.et_name, "钱二丫");
		type(view, R.id.et_age, "36");
		tap(view, R.id.title_rtext);
		assertTrue(toast("编辑成功"));
		assertTrue(view.isFinishing());

		back(fc);
		assertTrue(Backend.idleUntil(() -> "钱二丫".equals(text(row(list, 2), R.id.tv_name))));
		assertEquals("36", text(row(list, 2), R.id.tv_age));
		// The own member, in row 1, has no delete button.
		Backend.tapRow(list, 1);
		assertEquals(View.GONE, go(fc.get(), AddPersonAct.class).get().findViewById(R.id.bt_delete).getVisibility());
		Backend.tapRow(list, 3);
		AddPersonAct other = go(fc.get(), AddPersonAct.class).get();
		tap(other, R.id.bt_delete);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定删除成员吗？", text(ask.findViewById(R.id.title)));
		// With the server down, confirming the delete shows the connection-error toast.
		Backend.serverDown(() -> {
			ask.findViewById(R.id.btn_sure).performClick();
			assertTrue(toast("服务器连接异常"));
		});
		// The dialog is closed even though the delete failed.
		assertFalse(ask.isShowing());
		tap(other, R.id.bt_delete);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_sure).performClick();
		assertTrue(toast("删除成功"));
		assertTrue(other.isFinishing());
		back(fc);
		// Four items are the two members left plus two more rows, one of them the header.
		assertTrue(Backend.idleUntil(() -> list.getAdapter().getCount() == 4));
		assertEquals(2, post("family/members/list", new JSONObject()).getJSONArray("JData").length());
	}

	@Test
	public void healthRecordShowsTheDefaultMemberOpensItsSectionsAndSwitchesMember() throws Exception {
		List<String> ids = account("钱二", "0", "35");
		ActivityController<HealthRecordAct> hc = fromMyTab(R.id.health_record, HealthRecordAct.class);
		// Returning to the screen reloads the record and waits for that answer, so the fields
		// below hold the loaded member.
		HealthRecordAct health = backAndLoad(hc, "records/view");
		assertEquals("赵本人", text(health, R.id.tv_name));
		assertEquals("男", text(health, R.id.tv_sex));
		assertEquals("40", text(health, R.id.tv_age));
		int[] rows = {R.id.rl_drugAallergy, R.id.rl_contactAallergy, R.id.rl_surgery, R.id.rl_taboo, R.id.rl_familyHistory, R.id.rl_obstericalHistory};
		Class<?>[] screens = {DrugAallergyAct.class, ContactAallergyAct.class, SurgeryAct.class, TabooAct.class, FamilyHistoryAct.class, ObstericalHistoryAct.class};
		for (int i = 0; i < rows.length; i++) {
			tap(health, rows[i]);
			Intent open = nextForResult(health).intent;
			assertEquals(screens[i].getName(), open.getComponent().getClassName());
			assertEquals(ids.get(0), open.getStringExtra("id"));
			// Each section screen is opened for the default member's id, together with a map of
			// six entries.
			assertEquals(6, ((Map<?, ?>) open.getSerializableExtra("textMap")).size());
		}

		tap(health, R.id.rl_familyperson);
		ShadowActivity.IntentForResult req = nextForResult(health);
		assertEquals("HealthRecordAct", req.intent.getStringExtra("Act"));
		// The health record is paused and stopped while the picker covers it, as on a device.
		hc.pause().stop();
		MyFamilyAct pick = Robolectric.buildActivity(MyFamilyAct.class, req.intent).setup().get();
		row(pick.findViewById(R.id.lv_family), 2).findViewById(R.id.cb_isdefault).performClick();
		assertTrue(Backend.idleUntil(pick::isFinishing));
		// Restart, then the result, then resume: the result arrives before the screen resumes, so
		// the member change is handled before its reload.
		hc.restart();
		shadowOf(health).receiveResult(req.intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		hc.resume();
		assertTrue(Backend.idleUntil(() -> "钱二".equals(text(health, R.id.tv_name))));
		assertEquals("女", text(health, R.id.tv_sex));
		assertEquals("35", text(health, R.id.tv_age));
		tap(health, R.id.rl_taboo);
		// Sections opened after switching member belong to the picked member.
		assertEquals(ids.get(1), nextForResult(health).intent.getStringExtra("id"));
	}

	@Test
	public void eachHealthSectionSavesItsLabelsAndNoteAndReopensWithThem() throws Exception {
		String self = account().get(0);
		ActivityController<HealthRecordAct> hc = fromMyTab(R.id.health_record, HealthRecordAct.class);
		int[] rows = {R.id.rl_drugAallergy, R.id.rl_contactAallergy, R.id.rl_surgery, R.id.rl_taboo, R.id.rl_familyHistory, R.id.rl_obstericalHistory};
		int[][] labels = {{R.id.tv_qingmeisu, R.id.tv_asipilin, R.id.tv_dikayin}, {R.id.tv_mangguo, R.id.tv_huafen, R.id.tv_sun},
				{R.id.tv_guzhe, R.id.tv_fubushoushu, R.id.tv_shaoshang}, {R.id.tv_xiyan, R.id.tv_aoye, R.id.tv_jiuzuo},
				{R.id.tv_gaoxueya, R.id.tv_jinshi, R.id.tv_aizheng}, {R.id.tv_yihun, R.id.tv_yishengyu, R.id.tv_weihun}};
		String[][] words = {{"青霉素", "阿司匹林"}, {"芒果", "花粉"}, {"骨折", "腹部手术"}, {"吸烟", "熬夜"}, {"高血压", "近视"}, {"已婚", "已生育"}};
		String[] keys = {"drugAallergy", "contactAallergy", "surgery", "taboo", "familyHistory", "obstericalHistory"};
		for (int s = 0; s < rows.length; s++) {
			// Returning first makes the record load again, so each section opens with what was
			// just saved.
			tap(backAndLoad(hc, "records/view"), rows[s]);
			Activity section = open(nextForResult(hc.get()).intent);
			for (int id : labels[s]) tap(section, id);
			tap(section, labels[s][2]); // the third is ticked and unticked again
			// Only the first five sections get a note; the sixth is filled by its labels alone.
			if (s < 5) type(section, R.id.et_memo, "备注" + s);
			tap(section, R.id.title_rtext);
			assertTrue(Backend.idleUntil(section::isFinishing));
			// The toast is read after the screen has finished, so it is the result of the save.
			assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		}

		JSONObject record = post("health/records/view", new JSONObject().put("id", self)).getJSONArray("JData").getJSONObject(0);
		for (int s = 0; s < rows.length; s++) {
			// Of the three labels tapped, the third was untapped again, so the saved value holds
			// two comma-separated words.
			assertEquals(2, record.getString(keys[s]).split(",").length);
			for (String w : words[s]) assertTrue(keys[s], record.getString(keys[s]).contains(w));
			if (s < 5) assertEquals("备注" + s, record.getString(keys[s] + "Input"));
			tap(backAndLoad(hc, "records/view"), rows[s]);
			Activity section = open(nextForResult(hc.get()).intent);
			// Reopened, each section shows the first two labels ticked and the third not.
			assertTrue(ticked(section, labels[s][0]) && ticked(section, labels[s][1]) && !ticked(section, labels[s][2]));
			if (s < 5) assertEquals("备注" + s, text(section, R.id.et_memo));
		}
	}

	@Test
	public void visitRecordsAreListedForThePickedMember() throws Exception {
		List<String> ids = account("钱二", "0", "35");
		// The own member has one record, and the second member has two on later days.
		addCase(ids.get(0), "协和医院", "2024-1-5");
		addCase(ids.get(1), "华山医院", "2024-2-6");
		addCase(ids.get(1), "瑞金医院", "2024-3-7");
		FamilyCaseAct cases = fromMyTab(R.id.case_report, FamilyCaseAct.class).get();
		ListView list = cases.findViewById(R.id.lv_caselist);
		// The default member's single record is shown first.
		assertEquals("协和医院", text(row(list, 1), R.id.tv_hospital));
		assertEquals("男", text(cases, R.id.tv_sex));
		Spinner members = cases.findViewById(R.id.sp_name);
		assertEquals(Arrays.asList("请选择成员", "赵本人", "钱二"), Arrays.asList(members.getItemAtPosition(0), members.getItemAtPosition(1), members.getItemAtPosition(2)));
		Set<?> inFlight = ReflectionHelpers.getField(RequestManager.getRequestQueue(), "mCurrentRequests");
		// Volley's set of in-flight requests is read by reflection and locked with the set as the
		// monitor while it is read.
		assertTrue(Backend.idleUntil(() -> { synchronized (inFlight) { return inFlight.isEmpty(); } })); // the default member's loads are all answered
		// Picking entry 2 of the spinner, the second member, reloads the list and the sex and age
		// fields.
		members.setSelection(2);
		// Four items are that member's two records plus two more rows, one of them the header.
		assertTrue(Backend.idleUntil(() -> list.getAdapter().getCount() == 4));
		// The newest record comes first in row 1, with the older one in row 2.
		View newest = row(list, 1);
		assertEquals(Arrays.asList("瑞金医院", "2024-3-7", "内科", "王医生"), Arrays.asList(text(newest, R.id.tv_hospital),
				text(newest, R.id.tv_casedate), text(newest, R.id.tv_departments), text(newest, R.id.tv_doctor)));
		assertEquals("华山医院", text(row(list, 2), R.id.tv_hospital));
		assertEquals("女", text(cases, R.id.tv_sex));
		assertEquals("35", text(cases, R.id.tv_age));
		Backend.tapRow(list, 2);
		Intent details = shadowOf(cases).getNextStartedActivity();
		assertEquals(FamilyCaseDetailsAct.class.getName(), details.getComponent().getClassName());
		// The details screen is started for the picked member's id.
		assertEquals(ids.get(1), details.getStringExtra("membersId"));
	}

	@Test
	public void visitRecordsAreAddedWithADateFromThePicker() throws Exception {
		String self = account().get(0);
		ActivityController<FamilyCaseAct> cc = fromMyTab(R.id.case_report, FamilyCaseAct.class);
		FamilyCaseAct cases = cc.get();
		ListView list = cases.findViewById(R.id.lv_caselist);
		// the default member is picked and its (empty) records have come
		assertTrue(Backend.idleUntil(() -> list.getAdapter() != null && cases.findViewById(R.id.tv_more).getVisibility() == View.VISIBLE));
		// Each visit is hospital, department, doctor and the day of the month to pick.
		String[][] visits = {{"协和医院", "心内科", "王医生", "5"}, {"华山医院", "皮肤科", "李医生", "17"}};
		for (String[] v : visits) {
			tap(cases, R.id.title_rtext);
			ShadowActivity.IntentForResult req = nextForResult(cases);
			// The add screen is started for the own member, the one shown by default.
			assertEquals(self, req.intent.getStringExtra("membersId"));
			FamilyCaseAddAct add = Robolectric.buildActivity(FamilyCaseAddAct.class, req.intent).setup().get();
			type(add, R.id.et_hospital, v[0]);
			type(add, R.id.et_depar, v[1]);
			type(add, R.id.et_doctor, v[2]);
			tap(add, R.id.rl_visitingtime);
			DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
			// DatePicker months start at 0, so month 2 shows as month 3, for example day 5 becomes
			// "2024-3-5".
			picker.updateDate(2024, 2, Integer.parseInt(v[3]));
			picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			assertTrue(Backend.idleUntil(() -> ("2024-3-" + v[3]).equals(text(add, R.id.tv_visitingtime))));
			tap(add, R.id.title_rtext);
			assertTrue(Backend.idleUntil(add::isFinishing));
			assertEquals("添加病例成功", ShadowToast.getTextOfLatestToast());
			// The add screen's result is handed back by hand, which makes the list load again.
			shadowOf(cases).receiveResult(req.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
			// After the first visit there are 3 items, one record and two more rows; after the
			// second there are 4.
			assertTrue(Backend.idleUntil(() -> list.getAdapter().getCount() == (v == visits[0] ? 3 : 4)));
			// Each newly added record is listed first.
			assertEquals(v[0], text(row(list, 1), R.id.tv_hospital));
		}
		View older = row(list, 2);
		assertEquals(Arrays.asList("协和医院", "心内科", "王医生", "2024-3-5"), Arrays.asList(text(older, R.id.tv_hospital),
				text(older, R.id.tv_departments), text(older, R.id.tv_doctor), text(older, R.id.tv_casedate)));
		// The "more" row, shown while the list was empty, is hidden once records exist.
		assertEquals(View.GONE, cases.findViewById(R.id.tv_more).getVisibility());
	}

	/** A visit record of the account's own member with two pictures, sent as the edit screen sends them. */
	static String caseWithPictures() throws Exception {
		String id = addCase(account().get(0), "协和医院", "2024-3-7");
		JSONArray att = new JSONArray();
		for (int rgb : new int[] {0xff0000, 0x00ff00}) {
			// Each picture is sent as base64 PNG text with its suffix and a name made from "图" and
			// the colour's decimal value, for example 0x00ff00 gives 图65280.
			att.put(new JSONObject().put("img", Base64.getEncoder().encodeToString(png(rgb))).put("suffix", "png").put("name", "图" + rgb));
		}
		post("family/history/edit", new JSONObject().put("id", id).put("complainedIllness", "感冒").put("pathogenesis", "多喝水").put("attachments", att));
		return id;
	}

	static ActivityController<FamilyCaseDetailsAct> openDetails() {
		FamilyCaseAct cases = fromMyTab(R.id.case_report, FamilyCaseAct.class).get();
		// Row 1 is the only visit record of the own member.
		Backend.tapRow(cases.findViewById(R.id.lv_caselist), 1);
		return go(cases, FamilyCaseDetailsAct.class);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void recordDetailsShowItsPhotosAndOneFullScreen() throws Exception {
		caseWithPictures();
		FamilyCaseDetailsAct details = openDetails().get();
		GridView grid = details.findViewById(R.id.gv_caseenclosure);
		assertTrue(Backend.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2));
		assertEquals(Arrays.asList("赵本人", "协和医院", "2024-3-7", "感冒", "多喝水"), Arrays.asList(text(details, R.id.tv_name),
				text(details, R.id.tv_hospital), text(details, R.id.tv_casedate), text(details, R.id.tv_casename), text(details, R.id.tv_physicianorder)));
		View second = grid.getAdapter().getView(1, null, grid);
		String url = ((SimpleDraweeView) second.findViewById(R.id.item_grida_image)).getImageUri().toString();
		// Uploaded pictures are served from the backend's /files/ path.
		assertTrue(url.startsWith(server.url() + "/files/"));
		// The served picture keeps the colour that was uploaded.
		assertTrue(near(0x00ff00, served(url)));
		assertEquals("图" + 0x00ff00, text(second, R.id.tv_itemcasename));
		grid.performItemClick(second, 1, 1);
		ShowGalleryAct gallery = go(details, ShowGalleryAct.class).get();
		// The full-screen gallery opens at the tapped picture, the second of two, shown as "2/2".
		assertEquals("2/2", text(gallery, R.id.tv_page));
		ViewPager pager = gallery.findViewById(R.id.gallery01);
		assertEquals(1, pager.getCurrentItem());
		// The page views are searched for the one tagged "1", the second picture, and the wait
		// ends once it holds a drawable.
		assertTrue(Backend.idleUntil(() -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				ImageView page = pager.getChildAt(i).findViewById(R.id.page_img);
				if ("1".equals(page.getTag()) && page.getDrawable() != null) return true;
			}
			return false;
		}));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void recordIsEditedWithPhotosFromAlbumAndCameraPreviewedAndOneRemoved() throws Exception {
		String caseId = caseWithPictures();
		ActivityController<FamilyCaseDetailsAct> dc = openDetails();
		GridView shown = dc.get().findViewById(R.id.gv_caseenclosure);
		assertTrue(Backend.idleUntil(() -> shown.getAdapter() != null && shown.getAdapter().getCount() == 2));
		// The details screen fills Bimp with both pictures, and the edit screen starts from that
		// list, so the second bitmap must be loaded before editing.
		assertTrue(Backend.idleUntil(() -> Bimp.tempSelectBitmap.size() == 2 && Bimp.tempSelectBitmap.get(1).getBitmap() != null));
		tap(dc.get(), R.id.title_rtext);
		ActivityController<FamilyCaseDetailsEditAct> ec = go(dc.get(), FamilyCaseDetailsEditAct.class);
		FamilyCaseDetailsEditAct edit = ec.get();
		assertEquals("感冒", text(edit, R.id.et_casename));
		type(edit, R.id.et_casename, "支气管炎");
		type(edit, R.id.et_physicianorder, "按时服药");
		GridView grid = edit.findViewById(R.id.gv_caseenclosure);
		// the album, then the camera: each covers the screen, which comes back (onStart) before the result
		File picked = file("picked.png", png(0x0000ff));
		// Choice 1 is the album and choice 0 is the camera, in that order.
		for (int choice = 1; choice >= 0; choice--) {
			// The cell at the position equal to the picture count is the one that adds a picture.
			grid.getAdapter().getView(Bimp.tempSelectBitmap.size(), null, grid).findViewById(R.id.item_grida_image).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
			ShadowActivity.IntentForResult req = nextForResult(edit);
			Intent data = null;
			if (choice == 1) {
				assertEquals(Intent.ACTION_PICK, req.intent.getAction());
				// The album's result carries the picture's file URI as its data.
				data = new Intent().setData(Uri.fromFile(picked));
			} else {
				assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, req.intent.getAction());
				Uri out = req.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
				// The camera leaves its picture at the EXTRA_OUTPUT path given in the request, so
				// the result carries no data.
				try (FileOutputStream o = new FileOutputStream(out.getPath())) {
					o.write(png(0xffff00));
				}
			}
			ec.pause().stop().restart();
			shadowOf(edit).receiveResult(req.intent, Activity.RESULT_OK, data);
			ec.resume();
		}
		// Two loaded pictures plus the album's and the camera's make four.
		assertEquals(4, Bimp.tempSelectBitmap.size());
		// Five cells are the four pictures plus the add cell.
		assertEquals(5, grid.getCount());

		// preview the first picture and remove it
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.item_grida_image).performClick();
		GalleryActivity preview = go(edit, GalleryActivity.class).get();
		// The edit screen is stopped while the preview covers it.
		ec.pause().stop();
		assertEquals("1/4", text(preview, R.id.title));
		tap(preview, R.id.title_rtext);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After removing the first picture, the preview shows the first of three.
		assertTrue(Backend.idleUntil(() -> "1/3".equals(text(preview, R.id.title))));
		tap(preview, R.id.bt_gallery_finish);
		assertTrue(preview.isFinishing());
		ec.restart().resume();
		// Four cells are the three pictures left plus the add cell.
		assertEquals(4, grid.getCount());
		assertEquals("图" + 0x00ff00, text(grid.getAdapter().getView(0, null, grid).findViewById(R.id.et_itemcasename))); // moved with its picture
		grid.getAdapter().getView(1, grid.getAdapter().getView(0, null, grid), grid); // scrolled: the first cell shows the second
		((EditText) grid.getAdapter().getView(2, null, grid).findViewById(R.id.et_itemcasename)).setText("胸片");
		tap(edit, R.id.title_rtext);
		assertTrue(toast("病例编辑成功"));
		assertTrue(edit.isFinishing());

		// The edited text is checked as stored by the server before checking what the screen
		// shows.
		JSONObject saved = post("family/history/view", new JSONObject().put("familyHistoryId", caseId)).getJSONArray("JData").getJSONObject(0);
		assertEquals("支气管炎", saved.getString("complainedIllness"));
		assertEquals("按时服药", saved.getString("pathogenesis"));
		// Returning to the details screen waits for its history/view reload, so its grid shows the
		// saved pictures.
		FamilyCaseDetailsAct details = backAndLoad(dc, "history/view");
		assertEquals("支气管炎", text(details, R.id.tv_casename));
		assertEquals(3, shown.getAdapter().getCount());
		// The remaining original picture comes first, then the album's and the camera's, in the
		// order they were added.
		int[] colours = {0x00ff00, 0x0000ff, 0xffff00};
		for (int i = 0; i < 3; i++) {
			View cell = shown.getAdapter().getView(i, null, shown);
			String url = ((SimpleDraweeView) cell.findViewById(R.id.item_grida_image)).getImageUri().toString();
			assertTrue(url.startsWith(server.url() + "/files/"));
			assertTrue(near(colours[i], served(url)));
		}
		assertEquals("图" + 0x00ff00, text(shown.getAdapter().getView(0, null, shown), R.id.tv_itemcasename));
		assertEquals("胸片", text(shown.getAdapter().getView(2, null, shown), R.id.tv_itemcasename));
		// the three full screen: swiped from the first to the last, the first page leaves the pager
		shown.performItemClick(shown.getAdapter().getView(0, null, shown), 0, 0);
		ViewPager pager = go(details, ShowGalleryAct.class).get().findViewById(R.id.gallery01);
		// Jumping straight to the third page without animation.
		pager.setCurrentItem(2, false);
		assertTrue(Backend.idleUntil(() -> pager.getChildCount() == 2));
	}
}
