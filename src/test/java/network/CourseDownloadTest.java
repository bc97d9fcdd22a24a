/*
 * Drives course downloads from start to finish against files from the stub server's directory. The
 * first test marks every course bought, then taps and confirms course rows: first with too little
 * free space, then on a row whose download fails, and then on course 4 with enough space. Course
 * 4's archive is fetched, unpacked, opened in its lesson and finally deleted. The second test
 * checks that the downloader continues a partly written file instead of starting over. Progress is
 * read from the percent field of IAP_pack[3], the entry for course 4.
 */
package network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.VideoView;

import alipay.PayTools;

import com.CzIAP;
import com.GlobalData;
import com.Xskj;

import course.Day1;

import downloader.CDownloader;
import downloader.StorageUtil;

import home.BeginActivity;
import home.HomeActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import support.AppTest;

public class CourseDownloadTest extends AppTest {

	/**
	 * The archive the server returns for course 4; the resume test compares the downloaded bytes
	 * with it.
	 */
	static final File SERVED_ZIP = new File("stubs/www/dl.example/xskjmi/arc4.zip");

	@Test
	public void paidCourseDownloadsUnpacksOpensAndIsDeleted() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Xskj.setIntValueByKey(app, "privacy_agree", 1);
		Xskj.setIntValueByKey(app, "arctutorial", 1);
		BeginActivity begin = Robolectric.buildActivity(BeginActivity.class).setup().get();
		File files = begin.getFilesDir();
		StorageUtil.context = null;
		// StatFs blocks are 4096 bytes here, so 1000 available blocks is about 4 MB, under the
		// app's 200 MB floor; 100000 blocks later gives about 410 MB.
		ShadowStatFs.registerStats(files, 100000, 1000, 1000); // 4 MB free
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Every course counts as bought, so tapping a row leads to the download confirmation.
		PayTools.writeAllBuyRecord(home);
		ListView list = find(home.getWindow().getDecorView(), ListView.class);

		// Row 4 is course 4 (row 0 is the title); the space check refuses it with the low-space
		// toast.
		tapRowAndAccept(list, 4);
		assertEquals("下载失败 本机容量不足200MB", ShadowToast.getTextOfLatestToast());
		ShadowStatFs.registerStats(files, 100000, 100000, 100000); // 400 MB free
		tapRowAndAccept(list, 5);
		// This row's download ends in the invalid-resource toast, which arrives from background
		// work, hence the wait.
		waitFor(() -> "无效下载资源".equals(ShadowToast.getTextOfLatestToast()), 20000);
		tapRowAndAccept(list, 4);
		// 103 is the end state this test waits for, after download and unpacking; the resume test
		// waits only for 101, after the download alone.
		waitFor(() -> GlobalData.IAP_pack[3].percent == 103, 20000);
		assertEquals("下载成功", ShadowToast.getTextOfLatestToast());
		assertTrue(new File(files, "arc4/lesson4.ini").isFile());

		// With the files present, the same row opens the day panel instead of a download dialog.
		row(list, 4).performClick(); // downloaded: the day panel opens
		home.findViewById(18001).performClick();
		Intent lesson = shadowOf(home).getNextStartedActivity();
		assertEquals(Day1.class.getName(), lesson.getComponent().getClassName());
		Day1 day1 = Robolectric.buildActivity(Day1.class, lesson).setup().get();
		// The lesson video comes from the unpacked arc4 folder, so the lesson really uses the
		// downloaded files.
		String video = shadowOf(find(day1.getWindow().getDecorView(), VideoView.class)).getVideoURIString();
		assertTrue(video, video.contains("/arc4/"));

		// Deleting and confirming removes the folder and puts percent back to -1, the
		// not-downloaded value.
		home.findViewById(18005).performClick();
		accept();
		assertFalse(new File(files, "arc4").exists());
		assertEquals(-1, GlobalData.IAP_pack[3].percent);
	}

	@Test
	public void downloaderResumesAPartialFileAndMarksItWhole() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		new CzIAP().IAP_init(app);
		byte[] whole = Files.readAllBytes(SERVED_ZIP.toPath());
		int half = whole.length / 2;
		File part = new File(app.getFilesDir(), "arc4.zip");
		Files.write(part.toPath(), new byte[half]); // what is on disk is kept: only the rest is asked for
		new CDownloader(app).download(Xskj.DOWNLOAD_SERVER_ROOT + "arc4.zip", part.getPath(), 4);
		// Read as soon as download() returns, the progress already counts the half on disk: 49,
		// within 1.
		assertEquals(49, GlobalData.IAP_pack[3].percent, 1);
		waitFor(() -> GlobalData.IAP_pack[3].percent == 101, 20000);
		byte[] got = Files.readAllBytes(part.toPath());
		// The first half is still the zeros written above, so the file was appended to, not
		// replaced; the rest matches the served archive.
		assertArrayEquals(new byte[half], Arrays.copyOf(got, half));
		assertArrayEquals(Arrays.copyOfRange(whole, half, whole.length), Arrays.copyOfRange(got, half, got.length));
	}

	static void tapRowAndAccept(ListView list, int row) {
		row(list, row).performClick();
		accept();
	}

	/**
	 * Confirms whatever dialog is latest, then runs what the click posts.
	 */
	static void accept() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * setSelection scrolls the row into view; once the looper has run, the child index is the row
	 * minus the first visible position.
	 */
	static View row(ListView list, int row) {
		list.setSelection(row);
		idle();
		return list.getChildAt(row - list.getFirstVisiblePosition());
	}
}
