/*
 * Checks the second lesson: ten picture questions, each with four options, come every five seconds
 * after 40 seconds. The video waits while a wrong answer plays a sound and leaves the options in
 * place. A right answer clears them and the video resumes after about a second. The tests also
 * check that leaving ends the lesson, even while the right-answer sound plays.
 */
package course;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class Day2Test extends Lesson {

	@Test
	public void tenPictureQuestionsOfFourOptionsThenTheEnd() {
		Day2 d = start(Day2.class);
		playTo(35);
		playTo(40);
		for (int q = 1; q <= 10; q++) {
			// Question q comes at 40 + 5q seconds, so 45 for the first and 90 for the tenth.
			playTo(40 + 5 * q);
			for (int opt = d.ID_OPT1; opt <= d.ID_OPT4; opt++)
				assertTrue("question " + q, shown(opt));
			assertFalse(video.isPlaying());
			// Option 3 is wrong: the effect sound plays and the options stay. Option 1, clicked
			// next, is right and clears them.
			click(d.ID_OPT3);
			assertTrue(d.effectPlayer.isPlaying());
			idleFor(1100);
			assertTrue(shown(d.ID_OPT1));
			assertFalse(video.isPlaying());
			click(d.ID_OPT1);
			assertFalse(shown(d.ID_OPT2));
			idleFor(1100);
			assertTrue(video.isPlaying());
		}
		playTo(95);
		assertFalse(video.isPlaying());
		openStickerBoxToBook(1);
	}

	@Test
	public void leavingEndsTheLessonAlsoWhileTheRightAnswerSoundPlays() {
		Day2 d = start(Day2.class);
		click(d.ID_HOME);
		click(d.ID_YES);
		assertFalse(stillPolling());
		d = start(Day2.class);
		playTo(35);
		playTo(40);
		playTo(45);
		click(d.ID_OPT1);
		click(d.ID_HOME);
		click(d.ID_YES);
		assertTrue(d.isFinishing());
		assertFalse(stillPolling()); // the sound ends meanwhile
	}
}
