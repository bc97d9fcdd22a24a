/*
 * Checks the third lesson: a story runs to 110 seconds, then ten questions come nine seconds
 * apart. Each question shows its four options three seconds in and loops back to that point until
 * it is answered. The last story part runs from 200 to 205 seconds, and leaving during the
 * right-answer sound also ends the lesson.
 */
package course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class Day3Test extends Lesson {

	@Test
	public void storyThenTenQuestionsWithWaitingLoopAndAnswerThenLastStoryPart() {
		Day3 d = start(Day3.class);
		playTo(105);
		assertFalse(shown(d.ID_OPT1));
		playTo(110);
		for (int q = 1; q <= 10; q++) {
			// The first question starts at 110 seconds and the tenth at 191; its options appear at
			// +3, e.g. 113 seconds for the first.
			int question = 110 + 9 * (q - 1);
			assertFalse(shown(d.ID_OPT1));
			playTo(question + 3);
			for (int opt = d.ID_OPT1; opt <= d.ID_OPT4; opt++)
				assertTrue("question " + q, shown(opt));
			assertEquals(question * 1000 + 3000, video.getCurrentPosition());
			playTo(question + 6);
			// Seeking to +6 without an answer still reads the question's third second, e.g. 113000
			// ms for the first question, because the wait loops.
			assertEquals("waiting loops", question * 1000 + 3000, video.getCurrentPosition());
			click(d.ID_OPT2);
			idleFor(1100);
			assertTrue(shown(d.ID_OPT1));
			click(d.ID_OPT1);
			assertFalse(shown(d.ID_OPT2));
			idleFor(1100);
			playTo(question + 9);
		}
		// The tenth question starts at 191 seconds, and 191 + 9 = 200 seconds leaves the video at
		// 200000 ms.
		assertEquals(200000, video.getCurrentPosition());
		playTo(205);
		assertFalse(video.isPlaying());
		openStickerBoxToBook(1);
	}

	@Test
	public void leavingEndsTheLessonAlsoWhileTheRightAnswerSoundPlays() {
		Day3 d = start(Day3.class);
		click(d.ID_HOME);
		click(d.ID_YES);
		assertFalse(stillPolling());
		d = start(Day3.class);
		playTo(105);
		playTo(110);
		playTo(113);
		click(d.ID_OPT1);
		click(d.ID_HOME);
		click(d.ID_YES);
		assertTrue(d.isFinishing());
		assertFalse(stillPolling()); // the sound ends meanwhile
	}
}
