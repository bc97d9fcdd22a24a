/*
 * Checks what the network code reports when things fail. checkNetworkInfo returns -1 once no
 * active network is set. A GET for a missing file answers null. A failed file request reports its
 * id with a null path and leaves the old file in place. Unzipping a file that is not a zip sends
 * message 1 with the parse-failure text.
 */
package network;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import downloader.Async_unzipping;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;

import support.AppTest;

public class NetworkErrorsTest extends AppTest {

	@Test
	public void offlineFailedRequestsAndBrokenZipsAreReported() throws Exception {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		// Robolectric starts with an active network, so the first answer must not be -1.
		assertNotEquals(-1, CzHttpNetworkUtils.checkNetworkInfo(act));
		shadowOf(act.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		assertEquals(-1, CzHttpNetworkUtils.checkNetworkInfo(act));

		// A non-null marker, so the wait can tell a null answer from no answer yet.
		String[] answer = {"none yet"};
		new CzAndHttpGet(act, res -> answer[0] = res, "http://dl.example/xskjmi/missing.dat").execute();
		waitFor(() -> answer[0] == null, 20000);

		// a failed download reports null and leaves the file that was there
		File dir = act.getFilesDir();
		File pack = new File(dir, "pack.dat");
		Files.write(pack.toPath(), "old".getBytes(UTF_8));
		// The path also starts non-null for the same reason; the id stays null until the callback
		// runs.
		Object[] result = {null, "none yet"};
		new CzHttpClient().doRequest(act, 1001, (id, path) -> { result[0] = id; result[1] = path; },
				"http://unknown.example/pack.dat", dir.getPath(), "pack.dat", false);
		waitFor(() -> result[0] != null, 20000);
		assertEquals(1001, result[0]);
		assertNull(result[1]);
		assertEquals("old", new String(Files.readAllBytes(pack.toPath()), UTF_8));

		File zip = new File(dir, "arc9.zip");
		Files.write(zip.toPath(), "not a zip".getBytes(UTF_8));
		Object[] msg = {null, null};
		// The handler is on the main looper, which waitFor idles, so the unzip result is delivered
		// while the test waits.
		Handler handler = new Handler(Looper.getMainLooper(), m -> { msg[0] = m.what; msg[1] = m.obj; return true; });
		new Async_unzipping(act, zip.getPath(), dir + "/arc9", handler).execute("");
		waitFor(() -> msg[0] != null, 20000);
		assertEquals(1, msg[0]);
		assertEquals("文件解析失败", msg[1]);
	}
}
