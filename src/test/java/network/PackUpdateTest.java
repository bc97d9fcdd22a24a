/*
 * Checks that Home downloads pack.dat into the internal save directory and that its app_vs field
 * decides the update offer. The served value is the app's own version, so Home shows no dialog.
 * Once the field is rewritten to 9.0 and read back through IAP_init, the next Home offers the
 * update. Confirming the offer starts a view intent for the app's store page.
 */
package network;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.CzIAP;
import com.Xskj;

import home.BeginActivity;
import home.HomeActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import support.AppTest;

public class PackUpdateTest extends AppTest {

	@Test
	public void homeRefreshesPackDatAndOffersTheUpdateWhenTheServerVersionIsNewer() throws Exception {
		Robolectric.buildActivity(BeginActivity.class).setup();
		// The splash can leave dialogs of its own; keeping the latest one lets the test prove that
		// Home added none.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		File pack = new File(Xskj.INTERNAL_SAVE_DIR, "pack.dat");
		byte[] served = Files.readAllBytes(new File("stubs/www/dl.example/xskjmi/pack.dat").toPath());
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The download runs in the background, so the bytes are compared only once the file
		// exists.
		waitFor(pack::exists, 20000);
		assertArrayEquals(served, Files.readAllBytes(pack.toPath()));
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog()); // 8.0 is this app's version: no offer

		// the refreshed pack.dat is what the app reads next: a newer app_vs offers the update
		Files.write(pack.toPath(), new String(served, UTF_8).replaceAll("app_vs\\|[0-9.]+", "app_vs|9.0").getBytes(UTF_8));
		new CzIAP().IAP_init(home);
		assertEquals(9.0f, CzIAP.app_version, 0f);
		HomeActivity next = Robolectric.buildActivity(HomeActivity.class).setup().get();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(offer).getMessage().toString().contains("9.0"));
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The store intent is waited for rather than read at once, in case it is started after
		// background work.
		waitFor(() -> shadowOf(next).peekNextStartedActivity() != null, 20000);
		Intent market = shadowOf(next).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=cn.lanbedor.xskjpub", market.getDataString());
	}
}
