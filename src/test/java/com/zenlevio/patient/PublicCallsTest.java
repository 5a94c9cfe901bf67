/*
 * Robolectric tests of two utilities. FDCT.fDctTransform is checked against the 8x8 DCT-II formula
 * written out directly, and Tools.getActivityView must return the window of a started activity as
 * a view. The second test first patches the SDK 35 environment with a package manager shadow and a
 * field set by reflection, because launching an activity in place reads both.
 */
package com.zenlevio.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.ApplicationPackageManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zenlevio.patient.act.my.CustomerAct;
import com.zenlevio.patient.common.Tools;
import com.zenlevio.patient.utils.ab.FDCT;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.util.ReflectionHelpers;

/** The two public calls: the 8x8 forward DCT and an activity's window as a view. */
@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {
	@Test
	public void forwardDctMatchesTheDefinitionAndLeavesItsArgument() {
		double[][] block = new double[8][8];
		for (int i = 0; i < 8; i++) {
			for (int j = 0; j < 8; j++) {
				// Values (13i + 7j) mod 17 − 8 lie in −8..8; the corner block[0][0] is 0 − 8 = −8.
				block[i][j] = (i * 13 + j * 7) % 17 - 8;
			}
		}
		double[][] out = FDCT.fDctTransform(block);
		// Reference is the 2-D DCT-II, F(u,v) = C(u)C(v)/4 · Σ f(x,y) cos((2x+1)uπ/16)
		// cos((2y+1)vπ/16), with C(0) = √½ and C = 1 otherwise.
		for (int u = 0; u < 8; u++) {
			for (int v = 0; v < 8; v++) {
				double sum = 0;
				for (int x = 0; x < 8; x++) {
					for (int y = 0; y < 8; y++) {
						sum += block[x][y] * Math.cos((2 * x + 1) * u * Math.PI / 16) * Math.cos((2 * y + 1) * v * Math.PI / 16);
					}
				}
				double cu = u == 0 ? Math.sqrt(0.5) : 1, cv = v == 0 ? Math.sqrt(0.5) : 1;
				// The 1e-6 tolerance allows for rounding when the transform sums in another order.
				assertEquals("coefficient " + u + "," + v, cu * cv * sum / 4, out[u][v], 1e-6);
			}
		}
		// The corner still holds −8, so the transform did not write its result over that element
		// of the argument.
		assertEquals(-8, block[0][0], 0);
	}

	/** SDK 35 asks the package manager for the SDK sandbox's name when it launches an activity in place. */
	@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
	public static class SandboxNameShadow extends ShadowApplicationPackageManager {
		@Implementation
		protected String getSdkSandboxPackageName() {
			return "com.android.sdksandbox";
		}
	}

	@Test
	@Config(shadows = SandboxNameShadow.class)
	public void activityViewHoldsTheStartedActivitysWindow() {
		// Robolectric's ActivityThread has no system context, which SDK 35 reads when an activity is launched in place.
		ReflectionHelpers.setField(ActivityThread.currentActivityThread(), "mSystemContext", RuntimeEnvironment.getApplication().getBaseContext());
		Activity parent = Robolectric.buildActivity(Activity.class).setup().get();
		// The parent is a plain Activity set up above; CustomerAct's layout must be inside the
		// returned view, shown by its title view being a TextView.
		View view = Tools.getActivityView(parent, "customer", new Intent(parent, CustomerAct.class), null);
		assertNotNull(view);
		assertTrue(view.findViewById(R.id.title) instanceof TextView);
	}
}
