/*
 * Checks how the course screen opens lessons by stored progress. In day-by-day mode only lessons
 * up to the progress are open. Progress moves on once the played lesson's date is a day old. It
 * stops at the last of 96 lessons, and play mode 2 opens them all. An unbought course shows a
 * purchase panel that leads to the user center, and the debug button steps progress by one.
 */
package home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.GlobalData;
import com.Xskj;

import course.Day2;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import usercenter.UserAppCenterC;

public class HomeCourseTest extends HomeTestBase {

	static long yesterday() {
		// The date a day ago as yyyyMMdd digits read as a number, since "arcprgcurrdate" is stored
		// as a long.
		return Long.parseLong(new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - 86400000L)));
	}

	@Test
	public void courseOpensLessonsByProgressAndProgressMovesOnADayAfterThePlayedLesson() throws Exception {
		returningUser();
		Xskj.setIntValueByKey(app, "arcplaymode", 1); // day by day
		Xskj.setIntValueByKey(app, "arcprogress", 2);
		ActivityController<HomeActivity> c = home();
		HomeActivity home = c.get();
		tapRow(home, 1);
		assertTrue(home.titlePlayer.isPlaying());
		assertEquals("O* O L L", lessons(home)); // lesson 2 is today's, not yet played

		// A locked lesson only plays a warning sound and starts nothing.
		home.findViewById(HomeActivity.ID_LOCK3).performClick();
		assertTrue(home.warningPlayer.isPlaying());
		assertNull(shadowOf(home).getNextStartedActivity());
		home.findViewById(HomeActivity.ID_LOCK2).performClick();
		Intent lesson = shadowOf(home).getNextStartedActivity();
		assertEquals(Day2.class.getName(), lesson.getComponent().getClassName());
		assertEquals(1, lesson.getIntExtra(Xskj.INTENT_USER_CHOICE_COURSE_NO_INT, 0));

		c.pause().resume(); // back from the lesson the same day
		tapRow(home, 1);
		assertEquals("O* O* L L", lessons(home));
		assertEquals(2, GlobalData.gPrg);

		c.pause();
		// The stored date is moved back while paused, so resume sees a new day and progress goes
		// from 2 to 3.
		Xskj.setLongValueByKey(app, "arcprgcurrdate", yesterday()); // the next day
		c.resume();
		assertEquals(3, GlobalData.gPrg);
		tapRow(home, 1);
		assertEquals("O* O* O L", lessons(home));
	}

	@Test
	public void progressStopsAtTheLastLessonAndPlayModeTwoOpensEveryLesson() throws Exception {
		returningUser();
		Xskj.setIntValueByKey(app, "arcprogress", 96); // 24 courses, four lessons each
		// A played lesson dated yesterday would move progress on, but 96 is the last lesson, so it
		// stays at 96.
		Xskj.setIntValueByKey(app, "arcnewplayed", 1);
		Xskj.setLongValueByKey(app, "arcprgcurrdate", yesterday());
		HomeActivity home = home().get();
		assertEquals(96, GlobalData.gPrg);

		// Progress is reset in memory; play mode is still the default 2, so every lesson of row 2
		// is open anyway.
		GlobalData.gPrg = 1;
		GlobalData.gPlayed = 0;
		tapRow(home, 2);
		assertEquals("O O O O", lessons(home));
	}

	@Test
	public void unboughtPaidCourseShowsThePurchasePanelWhoseButtonOpensTheUserCenter() throws Exception {
		returningUser();
		HomeActivity home = home().get();
		View panel = home.rLayout.findViewWithTag(HomeActivity.TAG_BUY_PANEL);
		View buy = home.rLayout.findViewWithTag(HomeActivity.TAG_BTN_BUY);
		assertTrue(!panel.isShown() && !buy.isShown());
		tapRow(home, 4);
		assertTrue(panel.isShown() && buy.isShown());
		// An unbought course has no lesson row, so no blue frame is drawn.
		assertNull(home.dayItemBlueFrame); // no lessons
		buy.performClick();
		assertTrue(!panel.isShown() && !buy.isShown());
		assertEquals(UserAppCenterC.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void debugButtonMovesProgressOnOneLesson() {
		Xskj.TEST_TYPE = Xskj.TEST_COURSE;
		returningUser();
		HomeActivity home = home().get();
		assertEquals(1, GlobalData.gPrg);
		click(home, HomeActivity.ID_TEST);
		assertEquals(2, GlobalData.gPrg);
		// The debug button adds one to gPrg and marks the lesson played.
		assertEquals(1, GlobalData.gPlayed);
	}
}
