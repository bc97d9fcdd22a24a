/*
 * Tests the parent screens: the center's web page and its three buttons, the statistics screen's
 * progress, number images and stars per played lesson, settings saved on pause and shown again,
 * and the recommendations page turning a package link into a store intent. Pictures are checked by
 * decoding the named raw resource the way the app draws it and comparing bitmaps pixel for pixel.
 * Every test starts from the state the splash and Home leave behind.
 */
package parent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.lanbedor.xskjmi.R;

import com.GlobalData;
import com.Xskj;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import support.AppTest;

public class ParentTest extends AppTest {
	Context app = RuntimeEnvironment.getApplication();

	/** The splash has set the screen scale and Home has loaded the app's data. */
	@Before
	public void startedFromHome() {
		splashHasRun();
		GlobalData.loadData(app);
	}

	@Test
	public void centerShowsItsPageAndOpensStatisticsSettingsAndRecommendations() {
		PareCenter center = Robolectric.buildActivity(PareCenter.class).setup().get();
		WebView web = find(center.findViewById(R.id.ContextLayout), WebView.class);
		assertEquals("http://downloads.example/android/hdandroid.htm", shadowOf(web).getLastLoadedUrl());
		// Each button is paired by index with the activity it must open; getNextStartedActivity
		// also removes that intent, so each round sees only its own.
		int[] buttons = { center.ID_BTN_2, center.ID_BTN_3, center.ID_BTN_4 };
		Class<?>[] opened = { PareStatistic.class, PareSetting.class, PareRecommend.class };
		for (int i = 0; i < 3; i++) {
			center.findViewById(buttons[i]).performClick();
			assertEquals(opened[i].getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void statisticsShowsPercentAndAStarPerPlayedLesson() {
		Xskj.setIntValueByKey(app, "arcprogress", 10);
		Xskj.setIntValueByKey(app, "arcnewplayed", 1);
		// Reloaded after the writes, because the screens read GlobalData, not the stored keys.
		GlobalData.loadData(app);
		PareStatistic stat = Robolectric.buildActivity(PareStatistic.class).setup().get();
		ViewGroup screen = stat.findViewById(R.id.ContextLayout);
		assertEquals(10, find(screen, ProgressBar.class).getProgress()); // 10 of 96 lessons
		// The percent is drawn as digit images: 10 of 96 is about 10.4 percent, shown as one 1,
		// one 0 and one percent sign.
		assertEquals(1, count(screen, "pare_static_num_1"));
		assertEquals(1, count(screen, "pare_static_num_0"));
		assertEquals(1, count(screen, "pare_static_num_percent"));
		// Sixteen lesson slots a page, as page 0's 10 stars plus 6 holes show, gives 96 / 16 = 6
		// pages.
		assertEquals(6, ((ViewPager) stat.findViewById(R.id.ID_PAGER)).getAdapter().getCount());
		ViewGroup page0 = null;
		// Pager fragments are picked by their page number, not by their place in the fragment
		// list.
		for (Fragment f : stat.getFragmentManager().getFragments())
			if (((StatPageFragment) f).getPageNumber() == 0)
				page0 = (ViewGroup) f.getView();
		// With progress 10, page 0 shows ten stars and fills its other six slots with holes.
		assertEquals(10, count(page0, "pare_statistic_star"));
		assertEquals(6, count(page0, "pare_statistic_hole"));
	}

	@Test
	public void settingsAreSavedOnLeavingAndShownAgain() {
		ActivityController<PareSetting> ctl = Robolectric.buildActivity(PareSetting.class).setup();
		PareSetting set = ctl.get();
		set.findViewById(set.ID_DEGREE_3).performClick();
		set.findViewById(set.ID_STUDMODE_1).performClick();
		set.findViewById(set.ID_INDULGE_2).performClick();
		// Pausing is what stores the choices, so the keys are checked only after pause().
		ctl.pause();
		assertEquals(3, Xskj.getIntValueByKey(app, "arcdegree"));
		assertEquals(1, Xskj.getIntValueByKey(app, "arcplaymode"));
		assertEquals(2, Xskj.getIntValueByKey(app, "arcindulge"));

		// Reloaded so that the new screen starts from the saved values.
		GlobalData.loadData(app);
		PareSetting again = Robolectric.buildActivity(PareSetting.class).setup().get();
		assertTrue(shows(again.findViewById(again.ID_DEGREE_3), "pare_btn_hard_2"));
		assertTrue(shows(again.findViewById(again.ID_STUDMODE_1), "pare_btn_daybyday_2"));
		assertTrue(shows(again.findViewById(again.ID_INDULGE_2), "pare_btn_m45_2"));
		// Clicked buttons show their _2 picture; the unclicked ID_INDULGE_1 keeps its _1 picture,
		// so one choice per group is marked.
		assertTrue(shows(again.findViewById(again.ID_INDULGE_1), "pare_btn_m30_1"));
	}

	@Test
	public void recommendationsShowItsPageAndOpenTheMarketForAnApp() {
		PareRecommend rec = Robolectric.buildActivity(PareRecommend.class).setup().get();
		WebView web = find(rec.findViewById(R.id.ContextLayout), WebView.class);
		ShadowWebView shadow = shadowOf(web);
		assertEquals("http://downloads.example/recommend/android/andmi.htm", shadow.getLastLoadedUrl());
		// Calls the page's link handler directly; a link carrying pkgname becomes a store intent
		// for that package.
		shadow.getWebViewClient().shouldOverrideUrlLoading(web, "http://downloads.example/app.htm?pkgname=com.example.game");
		Intent market = shadowOf(rec).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.example.game", market.getDataString());
	}

	/** Whether the image view shows the raw picture, drawn as the app draws it. */
	static boolean shows(View v, String raw) {
		Context c = v.getContext();
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// sameAs compares size, config and pixels, so the decode must use the app's RGB_565
		// config, or even the same picture would not match.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap want = BitmapFactory.decodeStream(c.getResources().openRawResource(Xskj.getRawResourceIdByName(c, raw)), null, opt);
		return ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap().sameAs(want);
	}

	/**
	 * Counts only direct children that are ImageViews with a drawable, so nested images are
	 * skipped and shows never meets a null drawable.
	 */
	static int count(ViewGroup g, String raw) {
		int n = 0;
		for (int i = 0; i < g.getChildCount(); i++)
			if (g.getChildAt(i) instanceof ImageView && ((ImageView) g.getChildAt(i)).getDrawable() != null
					&& shows(g.getChildAt(i), raw))
				n++;
		return n;
	}
}
