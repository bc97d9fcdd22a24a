/*
 * Checks the first lesson of course 1 through the Lesson harness. It covers the give-up panel,
 * which both the home button and pausing the screen raise, and the video stopping at 30 seconds
 * before the sticker box and book. It also covers leaving through yes, and the debug button that
 * jumps to one second before a part ends.
 */
package course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.Xskj;

import org.junit.Test;

public class Day1Test extends Lesson {

	@Test
	public void videoPartsGiveUpPanelThenStickerBoxAndBook() {
		Day1 d = start(Day1.class);
		click(d.ID_HOME);
		assertTrue(shown(d.ID_PAD));
		assertFalse(video.isPlaying());
		click(d.ID_NO);
		assertFalse(shown(d.ID_PAD));
		assertTrue(video.isPlaying());

		playTo(10);
		assertEquals(10000, video.getCurrentPosition());
		controller.pause();
		assertTrue(shown(d.ID_PAD));
		assertFalse(video.isPlaying());
		controller.resume();
		click(d.ID_NO);
		assertTrue(video.isPlaying());
		playTo(20);
		// Id 500 is the sticker box that openStickerBoxToBook taps; at 20 seconds it must not be
		// there yet.
		assertFalse(shown(500));
		playTo(30);
		assertFalse(video.isPlaying());
		openStickerBoxToBook(1);
	}

	@Test
	public void yesOnTheGiveUpPanelLeavesTheLesson() {
		Day1 d = start(Day1.class);
		controller.pause();
		click(d.ID_YES);
		assertTrue(d.isFinishing());
		assertFalse(stillPolling());
	}

	@Test
	public void debugButtonSkipsToTheLastSecondOfThePart() {
		// TEST_TYPE is static, so it has to be set before the lesson starts for the debug button
		// to be there.
		Xskj.TEST_TYPE = Xskj.TEST_COURSE;
		Day1 d = start(Day1.class);
		click(d.ID_TEST);
		// The debug button seeks to one second before the part ends: 9000 ms in the first part,
		// then 19000 ms once 10 seconds are passed.
		assertEquals(9000, video.getCurrentPosition());
		playTo(10);
		click(d.ID_TEST);
		assertEquals(19000, video.getCurrentPosition());
	}
}
