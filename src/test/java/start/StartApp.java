/*
 * Walks the real start-up path: builds the splash, fires its video's prepared and completion
 * listeners by hand, builds whichever activity the splash then starts, and prints each screen's
 * view tree. It asserts nothing and fails only if a step throws.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import home.BeginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowVideoView;

import support.AppTest;

/**
 * Starts the app as a user does: the launcher activity from the manifest, the intro video played
 * to its end, then the home screen. Prints what each screen shows.
 */
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		Activity begin = Robolectric.buildActivity(BeginActivity.class).setup().get();
		idle();
		print("Splash (BeginActivity)", begin);
		ShadowVideoView video = shadowOf(find(begin.getWindow().getDecorView(), VideoView.class));
		// The video never plays here, so calling both listeners directly counts as the intro
		// ending.
		video.getOnPreparedListener().onPrepared(null);
		video.getOnCompletionListener().onCompletion(null);
		Intent next = shadowOf(begin).getNextStartedActivity();
		// The class comes from the started intent, so the walk follows whichever screen the splash
		// picks.
		Activity home = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
				.asSubclass(Activity.class), next).setup().get();
		// The half-second sleep gives the image threads time before the looper runs what they
		// posted.
		Thread.sleep(500); // the list's images load on their own threads
		idle();
		print("Home (" + home.getClass().getSimpleName() + ")", home);
	}

	static void print(String title, Activity a) {
		System.out.println("=== " + title + " ===");
		print(a.getWindow().getDecorView(), "");
	}

	static void print(View v, String indent) {
		// GONE views are skipped along with their whole subtree; INVISIBLE ones are printed and
		// marked.
		if (v.getVisibility() == View.GONE)
			return;
		StringBuilder line = new StringBuilder(indent).append(v.getClass().getSimpleName());
		if (v.getId() != View.NO_ID)
			line.append(" #").append(v.getId() >>> 24 == 0x7f ? v.getResources().getResourceEntryName(v.getId()) : "" + v.getId());
		if (v.getTag() instanceof String)
			line.append(" tag=").append(v.getTag());
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			line.append(" \"").append(((TextView) v).getText().toString().replace('\n', ' ')).append('"');
		line.append(String.format(" at %.0f,%.0f size %dx%d", v.getX(), v.getY(), v.getWidth(), v.getHeight()));
		if (v.getVisibility() == View.INVISIBLE)
			line.append(" (invisible)");
		System.out.println(line);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i), indent + "  ");
	}
}
