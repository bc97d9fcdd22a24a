/*
 * Gives Home screen tests a shared start: the splash's effects are applied before each test, a
 * user can be marked as returning, Home is built fully set up, and course rows and lesson slots
 * are read through HomeActivity's fields.
 */
package home;

import android.content.Context;
import android.widget.ListView;

import com.Xskj;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import support.AppTest;

/** Home as the splash leaves it: the screen scale and save directories are set. */
abstract class HomeTestBase extends AppTest {
	final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void startedFromSplash() {
		splashHasRun();
	}

	/** Consent given and the tutorial seen on an earlier run. */
	void returningUser() {
		Xskj.setIntValueByKey(app, "privacy_agree", 1);
		Xskj.setIntValueByKey(app, "arctutorial", 1);
	}

	ActivityController<HomeActivity> home() {
		return Robolectric.buildActivity(HomeActivity.class).setup();
	}

	/** Taps a row of the course list (row 0 is the title). */
	static void tapRow(HomeActivity home, int row) throws InterruptedException {
		ListView list = home.courseList;
		// Rows fill in asynchronously, so this waits up to five seconds for the row; getChildAt
		// counts only visible children, hence the offset by the first visible position.
		waitFor(() -> list.getChildCount() > row, 5000);
		list.getChildAt(row - list.getFirstVisiblePosition()).performClick();
		idle();
	}

	/** The course panel's four lessons: O open, L locked, * with a star. */
	static String lessons(HomeActivity home) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < 4; i++) {
			// Open content wins over a lock, and a slot with neither shows "-". Example: open with
			// a star, locked, locked, empty builds "O* L L - ", trimmed to "O* L L -".
			s.append(home.dayItemLockContent[i] != null ? "O" : home.dayItemLock[i] != null ? "L" : "-");
			s.append(home.dayItemStar[i] != null ? "* " : " ");
		}
		return s.toString().trim();
	}
}
