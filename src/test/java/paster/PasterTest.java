/*
 * Tests the sticker rewards. goPaster hands out the lowest sticker number not yet given and stores
 * it in the first free arc<course>PicGotAtIndex<slot> key. The board shows a course's stickers
 * five to a page, with locks over those not yet got. Tapping a got sticker moves it onto the board
 * and adds 100 to its slot's value. The chooser shows two courses a page and opens only courses
 * whose files are present. Time passes only through later(), with frames paused, so each call
 * stands for that many milliseconds.
 */
package paster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import cn.lanbedor.xskjmi.R;

import com.GlobalData;
import com.ReplayMediaPlayer;
import com.Xskj;

import downloader.ZipUtil;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import support.AppTest;

public class PasterTest extends AppTest {
	Context app = RuntimeEnvironment.getApplication();

	/**
	 * The splash has set the screen scale and Home has loaded the app's data. Frames follow the
	 * clock, so the new sticker's endless pulse does not run ahead of it.
	 */
	@Before
	public void startedFromHome() {
		ShadowChoreographer.setPaused(true);
		splashHasRun();
		GlobalData.loadData(app);
	}

	@Test
	public void finishedLessonGivesStickerThatIsPostedOnTheBoardAndKept() {
		int pno = PasterMgr.goPaster(app, 1, 1); // as Day1 does at the lesson's end
		assertEquals(1, pno);
		Paster book = Robolectric.buildActivity(Paster.class, book(1).putExtra(Xskj.INTENT_NEW_GOT_PASTER, pno))
				.setup().get();
		ViewPager pager = book.findViewById(R.id.ID_PAGER);
		// No adapter yet: the board is built after the reward sound, and every sound lasts 1000 ms
		// under AppTest's media setting, so 1100 ms covers it.
		assertNull(pager.getAdapter());
		later(1100); // the reward sound, then the board
		assertEquals(3, pager.getAdapter().getCount()); // 15 stickers, five a page
		ViewGroup page = page(book, 0); // sticker 1 (got), then 12..15 locked
		View dark12 = book.findViewById(book.ID_DARK + 12);
		page.getChildAt(2).performClick(); // the lock over sticker 12
		later(100);
		// 100 ms in, the lock over sticker 12 is turned, so it is moving and still there.
		assertNotEquals(0f, dark12.getRotation(), 0f);

		page.getChildAt(0).performClick(); // sticker 1 flies onto the board
		// ID_DARK + n is sticker n's dark cover: present right after the tap, gone once the 600 ms
		// move ends.
		assertNotNull(book.findViewById(book.ID_DARK + 1));
		later(600);
		assertNull(book.findViewById(book.ID_DARK + 1));
		// Slot 0 held 1 from goPaster; posting adds 100, giving 101.
		assertEquals(101, Xskj.getIntValueByKey(app, "arc1PicGotAtIndex0"));

		// A board opened with no new-sticker extra reads only the stored slots: sticker 1
		// uncovered, sticker 2 still dark.
		Paster again = Robolectric.buildActivity(Paster.class, book(1)).setup().get();
		assertNull(again.findViewById(again.ID_DARK + 1));
		assertNotNull(again.findViewById(again.ID_DARK + 2));
		assertEquals(3, ((ViewPager) again.findViewById(R.id.ID_PAGER)).getAdapter().getCount());
	}

	@Test
	public void chooserShowsTwoCoursesAPageAndOpensOnlyDownloadedOnes() {
		ActivityController<PasterMgr> chooser = Robolectric.buildActivity(PasterMgr.class).setup();
		PasterMgr mgr = chooser.get();
		// Kept now so the player's state can be checked after the screen is destroyed.
		ReplayMediaPlayer music = mgr.bgmPlayer;
		ViewPager pager = mgr.findViewById(R.id.ID_PAGER);
		// Twelve pages at two courses a page.
		assertEquals(12, pager.getAdapter().getCount());
		pager.setCurrentItem(1);
		// Gives the pager a frame to create page 1's fragment before page() looks it up.
		later(20);
		page(mgr, 1).getChildAt(1).performClick(); // course 4, not downloaded
		assertEquals("请先下载课程资源！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(mgr).getNextStartedActivity());

		page(mgr, 1).getChildAt(0).performClick(); // course 3, built in
		Intent next = shadowOf(mgr).getNextStartedActivity();
		assertEquals(Paster.class.getName(), next.getComponent().getClassName());
		assertEquals(3, next.getIntExtra(Xskj.INTENT_USER_CHOICE_COURSE_NO_INT, 0));
		// Choosing a course finishes the chooser, and taking it through destroy must end its music
		// player.
		assertTrue(mgr.isFinishing());
		chooser.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
	}

	@Test
	public void debugModeGivesAllStickersAndAnAnimatedOnePlays() {
		// AppTest puts TEST_TYPE back after each test.
		Xskj.TEST_TYPE = Xskj.TEST_PASTER;
		PasterMgr mgr = Robolectric.buildActivity(PasterMgr.class).setup().get();
		later(20);
		page(mgr, 0).getChildAt(0).performClick();
		Paster book = Robolectric.buildActivity(Paster.class, shadowOf(mgr).getNextStartedActivity()).setup().get();
		later(20);
		ViewGroup page = page(book, 0); // stickers 1..5, none locked
		assertEquals(5, page.getChildCount());
		page.getChildAt(2).performClick(); // sticker 3 has four frames
		later(600);
		// View 500 plays the frames: running at 600 ms, gone by 1600 ms, when slot 2 reads 103.
		View anim = book.findViewById(500);
		assertTrue(((AnimationDrawable) anim.getBackground()).isRunning());
		later(1000);
		assertNull(book.findViewById(500));
		assertEquals(103, Xskj.getIntValueByKey(app, "arc1PicGotAtIndex2"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the legacy decoder answers a missing file with a bitmap
	public void aDownloadedStickerPlaysTheFramesThatAreThereAndEndsOnItsImage() throws Exception {
		// Unpacks the served course-4 archive into external storage, as a finished download leaves
		// it, so frames can then be removed.
		ZipUtil.upZipFile(new File("stubs/www/dl.example/xskjmi/arc4.zip"), Xskj.EXTERNAL_SAVE_DIR + "arc4");
		new File(Xskj.EXTERNAL_SAVE_DIR, "arc4/pic_4_animate3_1.png").delete(); // sticker 3 lacks its first frame
		for (int k = 1; k <= 4; k++) // and sticker 7 all of its frames
			new File(Xskj.EXTERNAL_SAVE_DIR, "arc4/pic_4_animate7_" + k + ".png").delete();
		// Slot i holds sticker i + 1, so all 15 are got and none has 100 added yet.
		for (int i = 0; i < 15; i++)
			Xskj.setIntValueByKey(app, "arc4PicGotAtIndex" + i, i + 1);
		Paster book = Robolectric.buildActivity(Paster.class, book(4)).setup().get();
		later(20);
		page(book, 0).getChildAt(2).performClick();
		later(600);
		View anim = book.findViewById(500);
		// Four frames minus the deleted first leaves three, and the view still gets a real width
		// from the frames that are there.
		assertEquals(3, ((AnimationDrawable) anim.getBackground()).getNumberOfFrames());
		assertTrue(anim.getLayoutParams().width > 0);
		later(1000);
		assertNull(book.findViewById(500));
		assertEquals(103, Xskj.getIntValueByKey(app, "arc4PicGotAtIndex2"));

		page(book, 1).getChildAt(0).performClick(); // 1, 2, 4, 5 and 6 are left on page 0
		later(700);
		assertNull(book.findViewById(500));
		// With no frames at all, no animation view is left after 700 ms, yet the slot still gains
		// 100: 7 becomes 107.
		assertEquals(107, Xskj.getIntValueByKey(app, "arc4PicGotAtIndex6"));
	}

	@Test
	public void goPasterStoresLowestFreeNumberInFirstFreeSlotOrAnswersAllGot() {
		Xskj.setIntValueByKey(app, "arc2PicGotAtIndex0", 3);
		Xskj.setIntValueByKey(app, "arc2PicGotAtIndex1", 101);
		// Slots 0 and 1 hold 3 and 101 (sticker 1 posted), so the lowest number not yet given is
		// 2, stored in the first free slot, index 2.
		assertEquals(2, PasterMgr.goPaster(app, 2, 1));
		assertEquals(2, Xskj.getIntValueByKey(app, "arc2PicGotAtIndex2"));
		for (int i = 3; i < 15; i++)
			PasterMgr.goPaster(app, 2, 1);
		// Twelve more calls fill slots 3 to 14 with 4 to 15; with every slot taken, the next call
		// answers -2.
		assertEquals(15, Xskj.getIntValueByKey(app, "arc2PicGotAtIndex14"));
		assertEquals(-2, PasterMgr.goPaster(app, 2, 1));
	}

	static Intent book(int course) {
		return new Intent(RuntimeEnvironment.getApplication(), Paster.class)
				.putExtra(Xskj.INTENT_USER_CHOICE_COURSE_NO_INT, course);
	}

	/** The view of the pager's page number n. */
	static ViewGroup page(Activity a, int n) {
		// Works for both the board's and the chooser's fragments; a page that has not been created
		// yet fails the test.
		for (Fragment f : a.getFragmentManager().getFragments())
			if ((f instanceof PasterPageFragment ? ((PasterPageFragment) f).getPageNumber()
					: ((PasterMgrPageFragment) f).getPageNumber()) == n)
				return (ViewGroup) f.getView();
		throw new AssertionError("no page " + n);
	}

	/** Lets ms pass in steps of a frame or so: animations start on the frame after their start. */
	static void later(long ms) {
		// 10 ms steps: 600 runs 60 steps, and a value that is not a multiple of 10 rounds up, so
		// 25 runs three steps, 30 ms.
		for (long t = 0; t < ms; t += 10)
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
	}
}
