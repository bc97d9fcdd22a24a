/*
 * Checks the splash screen end to end. It checks the channel and version values and the raw intro
 * video. Then it opens the privacy policy, waits for its text to load from assets, and checks that
 * agreeing stores consent. Finally, it finishes the intro video and checks that HomeActivity
 * starts and the splash screen closes.
 */
package home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.widget.VideoView;

import cn.lanbedor.xskjmi.R;

import com.CzIAP;
import com.Platconst;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowVideoView;

import privacy.PrivacyCenter;
import support.AppTest;

public class BeginActivityTest extends AppTest {

	@Test
	public void splashShowsPolicyStoresConsentAndOpensHomeAfterTheIntro() throws Exception {
		BeginActivity begin = Robolectric.buildActivity(BeginActivity.class).setup().get();
		// The channel is read from the manifest meta data MULT_CHANNEL, and Platconst.platform
		// must hold the same value.
		assertEquals("pub", Platconst.getAppMetaData(begin, "MULT_CHANNEL"));
		assertEquals("pub", Platconst.platform);
		assertEquals(8.0f, CzIAP.app_version, 0f);
		VideoView video = find(begin.getWindow().getDecorView(), VideoView.class);
		ShadowVideoView shadowVideo = shadowOf(video);
		assertEquals("android.resource://cn.lanbedor.xskjmi/" + R.raw.mv_begin, shadowVideo.getVideoURIString());
		assertNotNull(begin.getResources().openRawResourceFd(R.raw.mv_begin));

		begin.findViewById(R.id.show_privacy).performClick();
		begin.findViewById(R.id.yszc).performClick();
		TextView content = begin.findViewById(R.id.xq_content);
		String policy = new PrivacyCenter(begin).initAssets("yszc.txt");
		assertTrue(policy.length() > 20);
		// The policy text is filled in asynchronously, so the test waits up to five seconds for it
		// to equal the assets file.
		waitFor(() -> content.getText().toString().equals(policy), 5000);
		begin.findViewById(R.id.btn_agree).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the link's scroll, after the panel closed
		// Consent is stored as 1 under "privacy_agree", in a preferences file of the same name.
		assertEquals(1, begin.getSharedPreferences("privacy_agree", Context.MODE_PRIVATE).getInt("privacy_agree", 0));

		shadowVideo.getOnPreparedListener().onPrepared(null);
		// Completion is what moves on: the next started activity must be HomeActivity, and the
		// splash screen finishes.
		shadowVideo.getOnCompletionListener().onCompletion(null);
		Intent next = shadowOf(begin).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(begin.isFinishing());
	}
}
