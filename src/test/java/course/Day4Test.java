/*
 * Checks the fourth lesson's timed sums. The difficulty stored under "arcdegree" sets the clock,
 * and each answer shows a true or false stamp. A score board then lists the wrong and unanswered
 * sums. Continue goes on with the video, retry restarts the round, and an all-right round skips
 * the board. The helpers read the drawn clock and board by comparing bitmaps with the app's own
 * images. stopClock cancels any timer a test leaves running.
 */
package course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import cn.lanbedor.xskjmi.R;

import com.Xskj;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class Day4Test extends Lesson {
	/**
	 * The lesson of the running test, kept in a field so stopClock can reach its timer after each
	 * test.
	 */
	Day4 d;

	Day4 startAt(int difficulty) {
		// The lesson reads the difficulty when it starts, so the value must be stored before
		// start.
		Xskj.setIntValueByKey(RuntimeEnvironment.getApplication(), "arcdegree", difficulty);
		d = start(Day4.class);
		assertTrue(d.bgPlayer.isPlaying());
		return d;
	}

	@After
	public void stopClock() {
		// Cancels a clock timer still running, so it does not go on after the test.
		if (d != null && d.clockTimer != null)
			d.clockTimer.cancel();
	}

	/** Answers the sum on screen: the right option or a wrong one; the stamp shows, then the next sum. */
	void answer(boolean right) {
		for (int opt = d.ID_OPT1; opt <= d.ID_OPT4; opt++)
			assertTrue(shown(opt));
		// ID_OPT1 is taken as the right option and ID_OPT2 as a wrong one; the stamp checked next
		// confirms which was which.
		click(right ? d.ID_OPT1 : d.ID_OPT2);
		assertTrue(shows(d.stampPic, right ? R.raw.arc_sign_true : R.raw.arc_sign_false, 1f));
		idleFor(200);
		assertEquals(View.GONE, d.stampPic.getVisibility());
	}

	/** The clock as drawn, e.g. "1:30". */
	String clock() {
		StringBuilder s = new StringBuilder();
		// Positions 1, 3 and 4 of clockImgv hold the digits, each matched against the ten number
		// images. For "1:30" they read 1, 3 and 0, and the colon is inserted after the first
		// digit.
		for (int i : new int[] {1, 3, 4})
			for (int n = 0; n < 10; n++)
				if (shows(d.clockImgv[i], day.getResources().getIdentifier("arc_clock_num_" + n, "raw", day.getPackageName()), 1f))
					s.append(n);
		return s.insert(1, ':').toString();
	}

	/** Whether the score board row shows "?" as the child's answer. */
	boolean unanswered(ListView board, int row) {
		View v = board.getAdapter().getView(row, null, board);
		// The half-scale d4_operator6 image in column ID_ARC_C5 is what the board draws as the "?"
		// of a sum left unanswered.
		return shows(v.findViewById(d.ID_ARC_C5), R.raw.d4_operator6, 0.5f);
	}

	ListView scoreBoard() {
		assertTrue(shown(d.ID_RECORD_TXT1));
		return d.recordList;
	}

	@Test
	public void timedSumsStampsScoreBoardContinueSecondPartAndReward() throws Exception {
		startAt(0);
		playTo(220);
		assertFalse(video.isPlaying());
		// clockImgv[4] is set once the round's clock is drawn, which marks the start of the round.
		waitFor(() -> d.clockImgv[4] != null, 3000);
		for (int q = 1; q <= 10; q++)
			answer(q != 4);
		assertNull(d.clockTimer);
		ListView board = scoreBoard();
		assertEquals(1, board.getAdapter().getCount());
		assertFalse(unanswered(board, 0));
		ImageView first = board.getAdapter().getView(0, null, board).findViewById(d.ID_ARC_C1);
		int width = ((BitmapDrawable) first.getDrawable()).getBitmap().getWidth();
		assertEquals(220 * Xskj.DEV_SCALE_W, first.getX() + width / 2f, 1f); // centred on its place
		click(d.ID_GOON);
		assertFalse(shown(d.ID_RECORD_TXT1));
		assertTrue(video.isPlaying());
		assertEquals(220000, video.getCurrentPosition());
		playTo(230);
		assertFalse(video.isPlaying());
		openStickerBoxToBook(1);
	}

	@Test
	public void backDuringTheVideoEndsTheLesson() {
		startAt(0);
		d.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(d.isFinishing());
		assertFalse(stillPolling());
	}

	@Test
	public void everyAdditionOfTheLessonsOnMakingTenToTwentyMakesTheLessonsNumber() {
		// For courses 14 to 24, every addition must sum to course - 4, i.e. 10 to 20. Course 14's
		// sums, at index 13, must each make 10.
		for (int course = 14; course <= 24; course++)
			for (String sum : CourseConstant.D4Arithmetics[course - 1])
				if (sum.contains("+")) {
					String[] terms = sum.split("\\+");
					assertEquals(sum, course - 4, Integer.parseInt(terms[0]) + Integer.parseInt(terms[1]));
				}
	}

	@Test
	public void timeForEachDifficultyAndRunningOutLeavesTheRemainingSumsUnanswered() throws Exception {
		// Difficulties 1, 2 and 3 give 2:00, 1:30 and 1:00.
		String[] full = {"2:00", "1:30", "1:00"};
		for (int difficulty = 1; difficulty <= 3; difficulty++) {
			startAt(difficulty);
			playTo(220);
			waitFor(() -> d.clockImgv[4] != null, 3000);
			assertEquals(full[difficulty - 1], clock());
			if (difficulty < 3)
				controller.pause().stop().destroy();
		}
		answer(true);
		answer(false);
		d.clockcounter = 0; // the round's last second
		waitFor(() -> shown(d.ID_RECORD_TXT1), 5000);
		assertNull(d.clockTimer);
		assertFalse(shown(d.ID_OPT1));
		ListView board = scoreBoard();
		// One sum was answered right and one wrong, and the eight never reached are listed too: 1
		// + 8 = 9 rows, the wrong one first.
		assertEquals(9, board.getAdapter().getCount());
		assertFalse(unanswered(board, 0));
		for (int row = 1; row < 9; row++)
			assertTrue(unanswered(board, row));
	}

	@Test
	public void scoreBoardOnlyAfterMistakesRetryRestartsTheRoundAndTheClockStopsAfterIt() throws Exception {
		startAt(3);
		playTo(220);
		for (int q = 1; q <= 10; q++)
			answer(q % 3 != 0);
		assertEquals(3, scoreBoard().getAdapter().getCount());
		click(d.ID_HOME);
		click(d.ID_NO);
		// While the board shows, the clock is stopped, even after the give-up panel is opened and
		// closed with no.
		assertNull(d.clockTimer);
		click(d.ID_RETRY);
		assertFalse(shown(d.ID_RECORD_TXT1));
		// Retry redraws the clock at difficulty 3's full time of 1:00.
		waitFor(() -> d.clockImgv[4] != null && d.clockImgv[4].getParent() != null && clock().equals("1:00"), 3000);
		for (int q = 1; q <= 10; q++)
			answer(true);
		// After an all-right round no board shows and the video goes straight on.
		assertFalse(shown(d.ID_RECORD_TXT1));
		assertTrue(video.isPlaying());
		click(d.ID_HOME);
		assertFalse(video.isPlaying());
		click(d.ID_NO);
		assertTrue(video.isPlaying());
		assertNull(d.clockTimer);
	}
}
