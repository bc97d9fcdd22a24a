/*
 * Runs a lesson of course 1 under Robolectric the way the app would. start builds the activity
 * with the course number in its intent, sets it up and fires the video's prepared callback, so the
 * lesson plays. playTo seeks and then advances main-looper time, so the lesson's periodic checks
 * react. The other helpers tap views, test whether they are present, compare drawn bitmaps, and
 * check that nothing is still queued after leaving. They all work through the controller, day and
 * video fields set by start.
 */
package course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.GlobalData;
import com.Xskj;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import paster.Paster;
import support.AppTest;

/** Starts a lesson of course 1 as HomeActivity does and plays its video as the device would. */
abstract class Lesson extends AppTest {
	ActivityController<? extends Activity> controller;
	Activity day;
	VideoView video;

	<T extends Activity> T start(Class<T> lesson) {
		// Global data is loaded before the lesson is built, because the lesson reads it while it
		// is set up.
		GlobalData.loadData(RuntimeEnvironment.getApplication());
		Intent intent = new Intent().putExtra(Xskj.INTENT_USER_CHOICE_COURSE_NO_INT, 1);
		ActivityController<T> c = Robolectric.buildActivity(lesson, intent);
		// This must run before setup, so the common params are in place when onCreate runs.
		Xskj.setCommonParams(c.get()); // done by BeginActivity when the app starts
		controller = c.setup();
		day = c.get();
		video = find(day.getWindow().getDecorView(), VideoView.class);
		// Robolectric never prepares a video by itself; calling the stored listener is what lets
		// the lesson start playing.
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		assertTrue(video.isPlaying());
		return c.get();
	}

	static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Whether work is still queued a while after the lesson was left, as a poll that goes on. */
	static boolean stillPolling() {
		idleFor(2000);
		// A zero next-task time after two idle seconds means the main queue is empty.
		return !shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero();
	}

	/** The video plays on to the given second; the lesson's poll sees it. */
	void playTo(int second) {
		video.seekTo(second * 1000);
		// Half a second of looper time lets the lesson's periodic checks run on the new position.
		idleFor(500);
	}

	void click(int id) {
		// performClick returns false when the view has no click listener, so taps on dead views
		// fail here; an id not found throws instead.
		assertTrue("view " + id, day.findViewById(id).performClick());
	}

	boolean shown(int id) {
		// "Shown" means present in the view tree, not visible.
		return day.findViewById(id) != null;
	}

	/** Whether the view shows the raw image as the app draws it (scaled by the given factor). */
	static boolean shows(ImageView v, int rawId, float scale) {
		// Builds a reference view of the same raw image in a throwaway layout, so scaling matches
		// the app's, and then compares the two bitmaps pixel by pixel.
		ImageView ref = Xskj.addImageViewWithScale(v.getContext(), rawId, new RelativeLayout(v.getContext()), 0, 0, scale, true);
		return ((BitmapDrawable) v.getDrawable()).getBitmap().sameAs(((BitmapDrawable) ref.getDrawable()).getBitmap());
	}

	/** The closed sticker box of a new sticker opens on a tap, then the sticker book opens with it. */
	void openStickerBoxToBook(int sticker) {
		click(500);
		// Gives the box 2.5 seconds to open before the lesson finishes and starts the sticker
		// book.
		idleFor(2500);
		assertTrue(day.isFinishing());
		Intent book = shadowOf(day).getNextStartedActivity();
		assertEquals(Paster.class.getName(), book.getComponent().getClassName());
		assertEquals(1, book.getIntExtra(Xskj.INTENT_USER_CHOICE_COURSE_NO_INT, 0));
		assertEquals(sticker, book.getIntExtra(Xskj.INTENT_NEW_GOT_PASTER, 0));
	}
}
