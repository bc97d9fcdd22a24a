/*
 * Base class that every test extends, run by Robolectric. Before each test it fixes the length of
 * every media clip and makes sure the stub server is up. After each test it resets static switches
 * that would otherwise carry into the next test: TEST_TYPE, platform and gProgress. The helpers
 * tap views, find views, run the main looper and wait for background work.
 */
package support;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.GlobalData;
import com.Platconst;
import com.Xskj;

import stubserver.StubServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Base of the app's tests: the device's media decoder answers every file with a one-second
 * clip, and the stub server of stubs/ answers the app's server names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void setUpDevice() throws Exception {
		// MediaInfo(1000, 0): every clip lasts one second with no delay before it is prepared, so
		// completion listeners fire after 1000 ms of looper time.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// ensureRunning lets all test classes share one server instead of each starting its own.
		StubServer.ensureRunning();
	}

	@After
	public void resetApp() {
		ShadowMediaPlayer.resetStaticState();
		Xskj.TEST_TYPE = Xskj.TEST_CLOSE;
		Platconst.platform = "pub";
		GlobalData.gProgress = null;
	}

	/** What the splash leaves behind: the screen scale and the save directories are set. */
	public static void splashHasRun() {
		// A throwaway Activity is enough for setCommonParams to set the scale and directories.
		Xskj.setCommonParams(Robolectric.buildActivity(Activity.class).setup().get());
	}

	/** Taps the view with this id, as the user does, and runs what that posts. */
	public static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	/** Whether the view with this id is there and shown. */
	public static boolean shown(Activity a, int id) {
		View v = a.findViewById(id);
		return v != null && v.isShown();
	}

	/** Runs what is due on the main looper. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The first view of the given type in the tree under v, or null. */
	public static <T extends View> T find(View v, Class<T> type) {
		// Depth-first in child order, with the view itself checked first.
		if (type.isInstance(v))
			return type.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Runs the main looper until the condition holds, as background work finishes. */
	public static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
		// Uses real time, because background threads keep running; each 20 ms round runs the main
		// looper before checking, and a condition still false after the deadline fails with "timed
		// out".
		long end = System.currentTimeMillis() + millis;
		while (true) {
			idle();
			if (condition.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
