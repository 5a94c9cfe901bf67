/*
 * Starts the backend and launches the main activity on a fixed 360x640 dp xhdpi screen, then waits
 * for content to load. It then prints every visible non-empty text and writes the whole window to
 * target/start.png. Native graphics mode is needed so that drawing the window produces real
 * pixels.
 */
package com.zenlevio.patient;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlevio.patient.chat.chatui.act.MainActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The start command: the backend replacement, then the launcher; prints the screen's texts, saves target/start.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
	@Test
	public void start() throws Exception {
		System.out.println("backend replacement at " + Backend.start().url());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A fixed three-second wait, given to idleUntil as its condition, leaves time for the
		// first requests to answer.
		long loaded = System.currentTimeMillis() + 3000;
		Backend.idleUntil(() -> System.currentTimeMillis() > loaded);
		ViewPager banner = (ViewPager) activity.findViewById(R.id.vp_show_info);
		// Then waits until the current banner page's image has a drawable, so the screenshot does
		// not catch an empty banner.
		Backend.idleUntil(() -> ((ImageView) banner.getChildAt(banner.getCurrentItem())).getDrawable() != null);
		View root = activity.getWindow().getDecorView();
		print(root);
		// The bitmap takes the decor view's laid-out size, which the qualifiers fix.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// FileOutputStream does not create directories, so target must already exist.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/start.png");
	}

	private static void print(View v) {
		// A hidden view is skipped together with all its children, which are not shown either.
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
