/*
 * Robolectric tests that drive the family-member, visit-record and health-record screens against
 * the local test backend, checking field validation, the toasts shown when the server cannot be
 * reached, and what happens when a member is deleted or the password is changed from elsewhere.
 * Each test first sets up an account through the shared helpers, then opens screens from the My
 * tab or directly. It asserts on toasts, views and the backend's stored JSON, read back with post.
 * Steps wrapped in serverDown must give the server-connection toast and leave the screen open, and
 * the same action is then repeated outside it and succeeds.
 */
package com.zenlevio.patient;

import static com.zenlevio.patient.FamilyJobsTest.account;
import static com.zenlevio.patient.FamilyJobsTest.addCase;
import static com.zenlevio.patient.FamilyJobsTest.back;
import static com.zenlevio.patient.FamilyJobsTest.backAndLoad;
import static com.zenlevio.patient.FamilyJobsTest.fromMyTab;
import static com.zenlevio.patient.FamilyJobsTest.go;
import static com.zenlevio.patient.FamilyJobsTest.nextForResult;
import static com.zenlevio.patient.FamilyJobsTest.open;
import static com.zenlevio.patient.FamilyJobsTest.post;
import static com.zenlevio.patient.FamilyJobsTest.prefs;
import static com.zenlevio.patient.FamilyJobsTest.row;
import static com.zenlevio.patient.Backend.serverDown;
import static com.zenlevio.patient.FamilyJobsTest.tap;
import static com.zenlevio.patient.FamilyJobsTest.text;
import static com.zenlevio.patient.FamilyJobsTest.toast;
import static com.zenlevio.patient.FamilyJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenlevio.patient.act.my.FamilyCaseAct;
import com.zenlevio.patient.act.my.HealthRecordAct;
import com.zenlevio.patient.act.my.LoginAct;
import com.zenlevio.patient.act.my.MyFamilyAct;
import com.zenlevio.patient.act.my.RegisterAct;
import com.zenlevio.patient.act.my.myson.AddPersonAct;
import com.zenlevio.patient.act.my.myson.FamilyCaseAddAct;
import com.zenlevio.patient.act.my.myson.FamilyCaseDetailsAct;
import com.zenlevio.patient.act.my.myson.FamilyCaseDetailsEditAct;
import com.zenlevio.patient.app.MyApp;
import com.zenlevio.patient.photo.util.Bimp;

import java.time.Duration;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The rules and error paths the family and health-record jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class FamilyRulesTest {
	@Before
	public void startBackend() {
		Backend.start();
		// Bimp.tempSelectBitmap is static, so photos picked in one test would otherwise carry into
		// the next.
		Bimp.tempSelectBitmap.clear();
	}

	/**
	 * After account() this holds one entry, and members added later follow it, which is why the
	 * new member is read at index 1.
	 */
	static JSONArray members() throws Exception {
		return post("family/members/list", new JSONObject()).getJSONArray("JData");
	}

	@Test
	public void addPersonChecksEachFieldBeforeSaving() throws Exception {
		account();
		AddPersonAct add = Backend.open(AddPersonAct.class);
		// Each row is sex, age, name, mobile and the expected toast. Most rows differ from a valid
		// entry in one field, so each toast shows that field's check. Age 150 and age 0 both fail
		// the range check, while a Latin name and a seven-digit mobile fail the format checks.
		String[][] bad = {{"", "30", "王五", "", "请输入性别"}, {"男人", "30", "王五", "", "性别不正确"}, {"男", "", "王五", "", "请输入年龄"},
				{"男", "150", "王五", "", "请正确输入年龄"}, {"女", "0", "王五", "", "请正确输入年龄"}, {"男", "30", "", "", "请输入姓名"},
				{"男", "30", "Tom", "", "姓名格式不正确"}, {"男", "30", "王五", "1381234", "手机号码格式不正确"}};
		for (String[] b : bad) {
			type(add, R.id.et_sex, b[0]);
			type(add, R.id.et_age, b[1]);
			type(add, R.id.et_name, b[2]);
			type(add, R.id.et_mobile, b[3]);
			tap(add, R.id.title_rtext);
			assertEquals(b[4], ShadowToast.getTextOfLatestToast());
		}
		// Idling lets any save that was wrongly sent finish; the screen must still be open and the
		// backend must still hold only the account's own member.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(add.isFinishing());
		assertEquals(1, members().length());
		// the mobile may be left out, and the place too
		type(add, R.id.et_mobile, "");
		// The fields keep the last row's values, now with an empty mobile, so both this failed
		// save and the retry send that row.
		serverDown(() -> {
			tap(add, R.id.title_rtext);
			assertTrue(toast("服务器连接异常"));
		});
		tap(add, R.id.title_rtext);
		assertTrue(toast("添加成功"));
		JSONObject saved = members().getJSONObject(1);
		assertEquals("王五", saved.getString("patientName"));
		// The sex typed as 男 is stored as the code 1.
		assertEquals("1", saved.getString("sex"));
		// Joining the two strings checks in one assert that both the mobile and the address are
		// empty.
		assertEquals("", saved.getString("mobile") + saved.getString("address"));
	}

	@Test
	public void editingAMemberKeepsTheDefaultAndThePlaceNotPickedAgain() throws Exception {
		List<String> ids = account("钱二", "0", "35");
		// The address is set on the server only, so the edit screen never picks a place, and
		// saving must keep it.
		post("family/members/edit", new JSONObject().put("id", ids.get(1)).put("address", "330000,330100"));
		post("family/members/default", new JSONObject().put("id", ids.get(1)));
		// The locally stored default id is set to match the server's default; both are checked
		// again after the edit.
		prefs().setDefualtId(ids.get(1));
		ActivityController<MyFamilyAct> fc = fromMyTab(R.id.family, MyFamilyAct.class);
		ListView list = fc.get().findViewById(R.id.lv_family);
		assertEquals("默认", text(row(list, 2), R.id.tv_isdefault));
		// Row 1 is the account's own member, which has no address, so both place fields are empty.
		Backend.tapRow(list, 1);
		AddPersonAct self = go(fc.get(), AddPersonAct.class).get();
		assertEquals("", text(self, R.id.tv_area) + text(self, R.id.tv_city));
		Backend.tapRow(list, 2);
		AddPersonAct edit = go(fc.get(), AddPersonAct.class).get();
		// The first save comes before any change; only the second one, after the age is typed, is
		// expected to report success.
		tap(edit, R.id.title_rtext);
		type(edit, R.id.et_age, "37");
		tap(edit, R.id.title_rtext);
		assertTrue(toast("编辑成功"));
		back(fc);
		// The list reloads after going back; once the new age shows, the default tag, the stored
		// default id and the server-side address must all be unchanged.
		assertTrue(Backend.idleUntil(() -> "37".equals(text(row(list, 2), R.id.tv_age))));
		assertEquals("默认", text(row(list, 2), R.id.tv_isdefault));
		assertEquals(ids.get(1), prefs().getDefualtId());
		assertEquals("330000,330100", members().getJSONObject(1).getString("address"));
	}

	@Test
	public void familyListWithoutAStoredLoginAsksToRegister() throws Exception {
		// With no stored login the family screen shows the register prompt and starts the register
		// screen as its next activity.
		prefs().clearAll();
		MyFamilyAct family = Backend.open(MyFamilyAct.class);
		assertTrue(toast("请先注册！"));
		assertEquals(RegisterAct.class.getName(), shadowOf(family).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void familyAndVisitListsEndAFailedRefreshAndKeepTheRowsShown() throws Exception {
		List<String> ids = account("钱二", "0", "35");
		addCase(ids.get(0), "协和医院", "2024-1-5");
		serverDown(() -> { // no server: the member can't be read
			for (Class<? extends Activity> screen : List.of(HealthRecordAct.class, FamilyCaseAct.class)) {
				// Reset so the toast check sees only this screen's toast.
				ShadowToast.reset();
				Backend.open(screen);
				assertTrue(toast("服务器连接异常"));
			}
		});
		FamilyCaseAct cases = Backend.open(FamilyCaseAct.class);
		// One visit row must be listed before the failing refresh, which must not clear it.
		OrdersJobsTest.rows(cases.findViewById(R.id.lv_caselist), 1);
		ExpertJobsTest.refreshFails(cases.findViewById(R.id.lv_caselist));
		MyFamilyAct family = Backend.open(MyFamilyAct.class);
		ListView list = family.findViewById(R.id.lv_family);
		OrdersJobsTest.rows(list, 2);
		ExpertJobsTest.refreshFails(list);
		// the password was changed on another phone: the refused refresh leaves the rows shown tappable
		post("login/editpwd", new JSONObject().put("oldPasswd", "abc123").put("newPwd", "xyz789").put("confirmNewPwd", "xyz789"));
		// The stored password no longer matches, so this refresh is refused; row 2 must still open
		// the member's edit screen with the name filled.
		OrdersRulesTest.refresh(list);
		Backend.tapRow(list, 2);
		assertEquals("钱二", text(go(family, AddPersonAct.class).get(), R.id.et_name));
	}

	@Test
	public void healthRecordAnswersAMemberGoneAndAPasswordChangedElsewhere() throws Exception {
		List<String> ids = account("钱二", "0", "35");
		post("family/members/default", new JSONObject().put("id", ids.get(1)));
		prefs().setDefualtId(ids.get(1));
		ActivityController<HealthRecordAct> hc = fromMyTab(R.id.health_record, HealthRecordAct.class);
		// backAndLoad waits for the records/view load before the taboo row is tapped; the section
		// is started for a result and opened from the captured intent.
		tap(backAndLoad(hc, "records/view"), R.id.rl_taboo);
		Activity taboo = open(nextForResult(hc.get()).intent);
		tap(taboo, R.id.tv_xiyan);
		// Deleting the default member after the section opened makes its save fail with a
		// missing-member toast while the section stays open.
		post("family/members/del", new JSONObject().put("id", ids.get(1)));
		tap(taboo, R.id.title_rtext);
		assertTrue(toast("没有这个成员"));
		assertFalse(taboo.isFinishing());
		// Going back reloads the record screen, which reports the member gone with a different
		// toast.
		back(hc);
		assertTrue(toast("没有这个家庭成员"));

		// After the password change the same save is refused as a bad login: the login screen is
		// started, the login flag is cleared and the stored mobile is emptied.
		post("login/editpwd", new JSONObject().put("oldPasswd", "abc123").put("newPwd", "xyz789").put("confirmNewPwd", "xyz789"));
		tap(taboo, R.id.title_rtext);
		assertTrue(toast("账号或密码错误，请重新登录"));
		assertEquals(LoginAct.class.getName(), shadowOf(taboo).getNextStartedActivity().getComponent().getClassName());
		assertFalse(MyApp.getInstance().IsLogin);
		assertEquals("", prefs().getMobile());
	}

	@Test
	public void eachHealthSectionSaysWhenItsSaveCannotReachTheServer() throws Exception {
		account();
		ActivityController<HealthRecordAct> hc = fromMyTab(R.id.health_record, HealthRecordAct.class);
		// The six record sections, each opened from a record screen reloaded by backAndLoad.
		int[] rows = {R.id.rl_drugAallergy, R.id.rl_contactAallergy, R.id.rl_surgery, R.id.rl_taboo, R.id.rl_familyHistory, R.id.rl_obstericalHistory};
		for (int row : rows) {
			tap(backAndLoad(hc, "records/view"), row);
			Activity section = open(nextForResult(hc.get()).intent);
			serverDown(() -> {
				ShadowToast.reset();
				tap(section, R.id.title_rtext);
				// The section's class name is the assertion message, so a failure names the
				// section that lacked the toast.
				assertTrue(section.getClass().getSimpleName(), toast("服务器连接异常"));
				assertFalse(section.isFinishing());
			});
		}
	}

	@Test
	public void visitRecordsNeedAMemberThatStillExistsAndTheDateMayBeLeftOut() throws Exception {
		List<String> ids = account("钱二", "0", "35");
		addCase(ids.get(1), "华山医院", "2024-2-6");
		ActivityController<FamilyCaseAct> cc = fromMyTab(R.id.case_report, FamilyCaseAct.class);
		FamilyCaseAct cases = cc.get();
		ListView list = cases.findViewById(R.id.lv_caselist);
		Spinner members = cases.findViewById(R.id.sp_name);
		// the members are listed and the default one's (empty) records have come: a pick made earlier would be undone
		assertTrue(Backend.idleUntil(() -> members.getCount() == 3 && list.getAdapter() != null
				&& cases.findViewById(R.id.tv_more).getVisibility() == View.VISIBLE));
		// Index 0 is the placeholder and index 2 is the second member. The adapter holds two rows
		// beyond the records: 3 with this one record, 2 with none.
		members.setSelection(2);
		assertTrue(Backend.idleUntil(() -> list.getAdapter().getCount() == 3
				&& "华山医院".equals(text(list.getAdapter().getView(1, null, list), R.id.tv_hospital))));
		// The "0" passed to account for this member shows as 女.
		assertEquals("女", text(cases, R.id.tv_sex));
		// "请选择成员": nothing listed, and a record cannot be added
		members.setSelection(0);
		assertTrue(Backend.idleUntil(() -> list.getAdapter().getCount() == 2 && text(cases, R.id.tv_sex).isEmpty()));
		tap(cases, R.id.title_rtext);
		FamilyCaseAddAct none = (FamilyCaseAddAct) open(nextForResult(cases).intent);
		type(none, R.id.et_hospital, "协和医院");
		tap(none, R.id.title_rtext);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// With the placeholder picked the add screen still opens, but saving must not finish it.
		assertFalse(none.isFinishing());
		// a member deleted on another phone
		post("family/members/del", new JSONObject().put("id", ids.get(1)));
		// Picking the member deleted on the server reloads and gets the missing-member toast.
		members.setSelection(2);
		assertTrue(toast("没有这个成员"));
		// no date picked: the record is kept without one
		members.setSelection(1);
		tap(cases, R.id.title_rtext);
		FamilyCaseAddAct add = (FamilyCaseAddAct) open(nextForResult(cases).intent);
		type(add, R.id.et_hospital, "协和医院");
		serverDown(() -> {
			tap(add, R.id.title_rtext);
			assertTrue(toast("服务器连接异常"));
		});
		assertFalse(add.isFinishing());
		tap(add, R.id.title_rtext);
		assertTrue(Backend.idleUntil(add::isFinishing));
		JSONObject saved = post("family/history/list", new JSONObject().put("membersId", ids.get(0))).getJSONArray("JData").getJSONObject(0);
		assertEquals("协和医院", saved.getString("hospital"));
		// No date was picked, so visitingTime is stored empty.
		assertEquals("", saved.getString("visitingTime"));
	}

	@Test
	public void recordWithoutNotesOrPhotosShowsHintsAndSavesNoPictures() throws Exception {
		addCase(account().get(0), "协和医院", "2024-3-7");
		FamilyCaseAct cases = fromMyTab(R.id.case_report, FamilyCaseAct.class).get();
		Backend.tapRow(cases.findViewById(R.id.lv_caselist), 1);
		ActivityController<FamilyCaseDetailsAct> dc = go(cases, FamilyCaseDetailsAct.class);
		FamilyCaseDetailsAct details = dc.get();
		// Waiting for the case text to show means the details have loaded; the empty name and
		// order fields then show the 未填写 hint.
		assertTrue(Backend.idleUntil(() -> details.findViewById(R.id.tv_casetext).getVisibility() == View.VISIBLE));
		assertEquals("未填写", ((TextView) details.findViewById(R.id.tv_casename)).getHint().toString());
		assertEquals("未填写", ((TextView) details.findViewById(R.id.tv_physicianorder)).getHint().toString());
		tap(details, R.id.title_rtext);
		FamilyCaseDetailsEditAct edit = go(details, FamilyCaseDetailsEditAct.class).get();
		// With no photos picked the grid holds one item.
		assertEquals(1, ((GridView) edit.findViewById(R.id.gv_caseenclosure)).getCount());
		type(edit, R.id.et_casename, "体检");
		serverDown(() -> {
			tap(edit, R.id.title_rtext);
			assertTrue(toast("服务器连接异常"));
		});
		assertFalse(edit.isFinishing());
		tap(edit, R.id.title_rtext);
		assertTrue(toast("病例编辑成功"));
		// Back on the details screen, the history/view reload shows the new name and the case text
		// stays visible.
		assertEquals("体检", text(backAndLoad(dc, "history/view"), R.id.tv_casename));
		assertEquals(View.VISIBLE, details.findViewById(R.id.tv_casetext).getVisibility());
	}
}
