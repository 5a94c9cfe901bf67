/*
 * Robolectric tests for the launcher activity against the local backend: the home tab's banner,
 * page dots and entry buttons, switching across all tabs, and the order tab's counts after one
 * order is posted. Each test starts the backend and keeps its URL, which banner image URIs must
 * start with. The tab helper clicks a tab and waits on the main looper until a view belonging to
 * it is shown.
 */
package com.zenlevio.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zenlevio.patient.act.main.ComboProductAct;
import com.zenlevio.patient.act.main.DoctorTeamAct;
import com.zenlevio.patient.act.main.ExpertsFacetofaceAct;
import com.zenlevio.patient.act.main.ExpertsOnlineAct;
import com.zenlevio.patient.act.main.MipcaActivityCapture;
import com.zenlevio.patient.act.main.ServiceReservationAct;
import com.zenlevio.patient.act.main.TelephoneCounSelingAct;
import com.zenlevio.patient.chat.chatui.act.MainActivity;
import com.zenlevio.patient.entity.data.UserEntity;
import com.zenlevio.patient.utils.Submit;

import java.time.LocalDate;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The launcher: the home tab, each tab's content, and a signed-in user's order counts. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {
	/**
	 * Base URL of the backend started for each test.
	 */
	private String url;

	@Before
	public void startBackend() {
		url = Backend.start().url();
	}

	/** Taps a tab; the fragment transaction runs on the main looper. */
	static View tab(MainActivity main, int tab, int shownId) {
		main.findViewById(tab).performClick();
		assertTrue(Backend.idleUntil(() -> main.findViewById(shownId) != null && main.findViewById(shownId).isShown()));
		return main.findViewById(shownId);
	}

	@Test
	public void startsOnTheHomeTabWithBannerAndEntries() {
		ActivityController<MainActivity> started = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = started.get();
		ViewPager banner = (ViewPager) main.findViewById(R.id.vp_show_info);
		// The banner fills asynchronously, so wait for its three pages before checking the first
		// is current.
		assertTrue(Backend.idleUntil(() -> banner.getAdapter() != null && banner.getAdapter().getCount() == 3));
		assertEquals(0, banner.getCurrentItem());
		ViewGroup dots = (ViewGroup) main.findViewById(R.id.viewPager_dots);
		assertFalse(dots.getChildAt(0).isEnabled()); // dot 0 lit
		// Dot sizes exist only after layout, so the check waits until the third dot measures 15 by
		// 15.
		assertTrue(Backend.idleUntil(() -> dots.getChildAt(2).getWidth() == 15 && dots.getChildAt(2).getHeight() == 15));
		SimpleDraweeView first = (SimpleDraweeView) banner.getChildAt(0);
		assertTrue(first.getImageUri().toString().startsWith(url));
		int[] entries = { R.id.rl_expertsonline, R.id.rl_expertsfacetoface, R.id.rl_servicereservation,
				R.id.rl_telephonecounseling, R.id.rl_comboproduct, R.id.rl_floordistribution, R.id.iv_saoyisao };
		Class<?>[] opened = { ExpertsOnlineAct.class, ExpertsFacetofaceAct.class, ServiceReservationAct.class,
				TelephoneCounSelingAct.class, ComboProductAct.class, DoctorTeamAct.class, MipcaActivityCapture.class };
		for (int i = 0; i < entries.length; i++) {
			main.findViewById(entries[i]).performClick();
			// Each home entry must start its own screen, checked as the next started activity.
			assertEquals(opened[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		// Destroying the activity must stop the banner timer; the rest of the test checks the page
		// no longer moves.
		started.pause().stop().destroy();
		Backend.idleUntil(() -> true); // a move the banner's timer asked for before
		int shown = banner.getCurrentItem();
		long end = System.currentTimeMillis() + 5000; // a running banner moves on every 4 s
		Backend.idleUntil(() -> System.currentTimeMillis() > end);
		// Over 5 s a running banner would have moved at least once, so an unchanged page shows the
		// timer stopped.
		assertEquals(shown, banner.getCurrentItem());
	}

	@Test
	public void eachTabOpensAndShowsItsContent() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView doctors = (ListView) tab(main, R.id.tv_tab_experts, R.id.lv_docterlist);
		// The experts tab is index 1 and its doctor list must fill with more than two rows.
		assertTrue(Backend.idleUntil(() -> doctors.getAdapter() != null && doctors.getAdapter().getCount() > 2));
		assertEquals(1, main.getCurrentTab());
		tab(main, R.id.tv_tab_chat, R.id.tv_contactlist_add);
		assertTrue(main.findViewById(R.id.tv_contactlist_empty).isShown());
		tab(main, R.id.tv_tab_order, R.id.ll_expertonlinecount);
		tab(main, R.id.tv_tab_my, R.id.tv_login);
		assertEquals(4, main.getCurrentTab());
		// Views of tabs left behind must no longer be shown.
		assertTrue(!doctors.isShown() && !main.findViewById(R.id.ll_expertonlinecount).isShown());
		tab(main, R.id.tv_tab_home, R.id.vp_show_info);
	}

	@Test
	public void signedInOrdersTabShowsTheServersCounts() throws Exception {
		UserEntity user = Backend.signIn("13800000001", "123456");
		// Tomorrow's date keeps the consulting time in the future.
		String day = LocalDate.now().plusDays(1).toString();
		JSONObject order = new JSONObject().put("doctorId", "doc1").put("patientId", "m1").put("fees", "120")
				.put("title", "头痛").put("consultingTime", day + " 10:00:00").put("orderType", "2");
		// The order is posted straight to the backend with the signed-in user's submit wrapper; a
		// reply containing 888 is taken as saved.
		assertTrue(Backend.post("/DOnline/mobile/patient/consulting/expert/edit", Submit.postSubmit(user, order)).contains("888"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView online = (TextView) tab(main, R.id.tv_tab_order, R.id.tv_expertonlinecount);
		assertTrue(Backend.idleUntil(() -> "1".equals(online.getText().toString())));
		// The order posted with orderType 2 counts under online consulting only, so the phone
		// count stays 0.
		assertEquals("0", ((TextView) main.findViewById(R.id.tv_phoneconsultingcount)).getText().toString());
	}
}
