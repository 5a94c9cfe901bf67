/*
 * Robolectric tests of the hospital, department and doctor-team screens against the backend
 * started before each test. The two pickers are opened with an "Act" extra naming the caller and
 * must return the tapped row through a result code and extras; the hospital picker must also
 * finish. The team list must start an article screen whose web view loads exactly the link it was
 * given.
 */
package com.zenlevio.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.zenlevio.patient.act.main.DoctorTeamAct;
import com.zenlevio.patient.act.main.mainson.DeparListAct;
import com.zenlevio.patient.act.main.mainson.HospitalListAct;
import com.zenlevio.patient.act.main.mainson.TitleWebAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Public-data jobs against the backend replacement: pick a hospital, a department, read the doctor team. */
@RunWith(RobolectricTestRunner.class)
public class PublicDataTest {
	/**
	 * Base URL of the backend; article links must start with it.
	 */
	private String url;

	@Before
	public void startBackend() {
		url = Backend.start().url();
	}

	@Test
	public void pickHospitalReturnsItsIdAndName() {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), HospitalListAct.class).putExtra("Act", "ExpertsOnlineAct");
		HospitalListAct act = Backend.open(HospitalListAct.class, in);
		// Position 1 is hospital h1; the returned id and name must both belong to that row.
		Backend.tapRow((ListView) act.findViewById(R.id.lv_hopitallist), 1);
		ShadowActivity shadow = shadowOf(act);
		assertEquals(11, shadow.getResultCode());
		assertEquals("h1", shadow.getResultIntent().getStringExtra("hospitalId"));
		assertEquals("仁和第一医院", shadow.getResultIntent().getStringExtra("hospitalName"));
		assertTrue(act.isFinishing());
	}

	@Test
	public void pickDepartmentOfThatHospital() {
		// The hospital is passed in, and the result must carry it back with the chosen department,
		// h2d1 of h2.
		Intent in = new Intent(RuntimeEnvironment.getApplication(), DeparListAct.class).putExtra("Act", "TelephoneCounSelingAct")
				.putExtra("hospitalId", "h2").putExtra("hospitalName", "东港中心医院");
		DeparListAct act = Backend.open(DeparListAct.class, in);
		Backend.tapRow((ListView) act.findViewById(R.id.lv_deparlist), 1);
		ShadowActivity shadow = shadowOf(act);
		assertEquals(30, shadow.getResultCode());
		assertEquals("h2d1", shadow.getResultIntent().getStringExtra("deparId"));
		assertEquals("儿科", shadow.getResultIntent().getStringExtra("deparName"));
		assertEquals("h2", shadow.getResultIntent().getStringExtra("hospitalId"));
	}

	@Test
	public void doctorTeamOpensAnArticle() {
		DoctorTeamAct act = Backend.open(DoctorTeamAct.class, new Intent(RuntimeEnvironment.getApplication(), DoctorTeamAct.class));
		Backend.tapRow((ListView) act.findViewById(R.id.lv_titlelist), 1);
		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals(TitleWebAct.class.getName(), next.getComponent().getClassName());
		// The article link must point at the backend started in setup.
		assertTrue(next.getStringExtra("htmUrl").startsWith(url));
		TitleWebAct web = Backend.open(TitleWebAct.class, next);
		WebView view = (WebView) web.findViewById(R.id.wb_details);
		// The shadow records the last URL given to loadUrl, so this proves the screen loads the
		// link from its intent unchanged.
		assertEquals(next.getStringExtra("htmUrl"), shadowOf(view).getLastLoadedUrl());
	}
}
