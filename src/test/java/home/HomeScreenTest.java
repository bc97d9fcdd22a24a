/*
 * Checks the home screen's first-run flow. The privacy panel only toasts on the first two refusals
 * and closes the app on the third. Agreeing stores consent, sends one open-app log to the stub
 * server and starts the tutorial. The tutorial blocks the list and the parent button until its
 * pages set play mode and play time, and it is not shown again. Pressing back twice saves progress
 * and closes the screen.
 */
package home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.lanbedor.xskjmi.R;

import com.GlobalData;
import com.Xskj;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class HomeScreenTest extends HomeTestBase {

	@Test
	public void privacyPanelStaysUntilAgreedThenLogsTheOpeningAndStartsTheTutorial() throws Exception {
		HomeActivity refused = home().get();
		assertTrue(shown(refused, R.id.btn_agree));
		assertNull(refused.findViewById(HomeActivity.ID_TUT_BG));
		// The first two refusals only show a toast asking for consent and leave the screen open.
		for (int i = 0; i < 2; i++)
			click(refused, R.id.btn_disagree);
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("请您同意隐私政策，否则无法处理网络请求", ShadowToast.getTextOfLatestToast());
		assertFalse(refused.isFinishing());
		click(refused, R.id.btn_disagree);
		assertTrue(refused.isFinishing());

		HomeActivity home = home().get(); // the next start asks again
		// The stub server counts open-app logs in a private static AtomicInteger, reached by
		// reflection.
		AtomicInteger logs = openAppLogs();
		int before = logs.get();
		click(home, R.id.btn_agree);
		assertEquals(1, app.getSharedPreferences("privacy_agree", Context.MODE_PRIVATE).getInt("privacy_agree", 0));
		assertNull(home.findViewById(R.id.btn_agree));
		assertTrue(shown(home, HomeActivity.ID_TUT_BG));
		// The log is sent in the background, so the test waits for the count to rise by one.
		waitFor(() -> logs.get() == before + 1, 5000);
	}

	@Test
	public void tutorialSetsStudyModeAndPlayTimeThenFreesTheScreenAndIsNotShownAgain() {
		Xskj.setIntValueByKey(app, "privacy_agree", 1);
		ActivityController<HomeActivity> first = home();
		HomeActivity home = first.get();
		// Until the tutorial ends, both the course list and the parent button are disabled.
		assertFalse(home.courseList.isEnabled());
		assertFalse(home.findViewById(HomeActivity.ID_PARENT).isEnabled());
		click(home, HomeActivity.ID_TUT_OK);
		click(home, HomeActivity.ID_TUT_OK);
		assertEquals(2, GlobalData.gPlayMode); // page 3: study mode, all open preselected
		click(home, HomeActivity.ID_BTN_DBD);
		assertEquals(1, GlobalData.gPlayMode);
		click(home, HomeActivity.ID_BTN_ALLOPEN);
		assertEquals(2, GlobalData.gPlayMode);
		click(home, HomeActivity.ID_BTN_DBD);
		click(home, HomeActivity.ID_TUT_OK);
		assertEquals(1, GlobalData.gIndulge); // page 4: play time, 30 minutes preselected
		click(home, HomeActivity.ID_60);
		// ID_30, ID_45 and ID_60 set gIndulge to 1, 2 and 3.
		assertEquals(3, GlobalData.gIndulge);
		click(home, HomeActivity.ID_30);
		assertEquals(1, GlobalData.gIndulge);
		click(home, HomeActivity.ID_45);
		assertEquals(2, GlobalData.gIndulge);
		click(home, HomeActivity.ID_TUT_OK);
		assertNull(home.findViewById(HomeActivity.ID_TUT_OK)); // page 5: a tap anywhere ends it
		click(home, HomeActivity.ID_TUT_BG);
		assertNull(home.findViewById(HomeActivity.ID_TUT_BG));
		assertTrue(home.courseList.isEnabled());
		assertTrue(home.findViewById(HomeActivity.ID_PARENT).isEnabled());

		// Pausing and stopping is what stores the tutorial's choices, read back below.
		first.pause().stop();
		assertEquals(1, Xskj.getIntValueByKey(app, "arctutorial"));
		assertEquals(1, Xskj.getIntValueByKey(app, "arcplaymode"));
		assertEquals(2, Xskj.getIntValueByKey(app, "arcindulge"));
		HomeActivity next = home().get();
		assertNull(next.findViewById(HomeActivity.ID_TUT_BG));
		assertTrue(next.courseList.isEnabled());
	}

	@Test
	public void backTwiceSavesAndCloses() {
		returningUser();
		HomeActivity home = home().get();
		GlobalData.gPrg = 5;
		home.onBackPressed();
		// The first back press only shows a toast; the second one finishes the screen and saves
		// gPrg as "arcprogress".
		assertEquals("再次点击，退出应用。", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		home.onBackPressed();
		assertTrue(home.isFinishing());
		assertEquals(5, Xskj.getIntValueByKey(app, "arcprogress"));
		// not destroyed here: on this exit onDestroy ends the process
	}

	static AtomicInteger openAppLogs() throws Exception {
		Field f = StubServer.class.getDeclaredField("openAppLogs");
		f.setAccessible(true);
		return (AtomicInteger) f.get(null);
	}
}
