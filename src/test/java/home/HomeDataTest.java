/*
 * Checks how GlobalData reads and writes the stored state. Packs 1 to 3 always count as fully
 * present (103). A downloaded pack counts only when its stored file count is full. Deleting a pack
 * removes its folder and resets its counts. A first load stores the defaults, and values saved by
 * saveData load back unchanged.
 */
package home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.CzIAP;
import com.GlobalData;
import com.Xskj;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

public class HomeDataTest extends HomeTestBase {

	int pref(String key) {
		return Xskj.getIntValueByKey(app, key);
	}

	@Test
	public void packDatMarksBuiltInPacksDoneAndDownloadedOnesOnlyWhenAllFilesArePresent() throws Exception {
		// Pack 4 gets 122 files and pack 5 gets 121, one short of what the checks below need.
		Xskj.setIntValueByKey(app, "filecount4", 122);
		Xskj.setIntValueByKey(app, "filecount5", 121);
		GlobalData.loadData(app);
		assertEquals(24, GlobalData.gCourseCount);
		for (int p = 1; p <= 3; p++)
			assertEquals(103, pref("percent" + p));
		// IAP_pack is indexed from zero, so IAP_pack[3] is pack 4. Its 122 files give 103, while
		// pack 5's 121 leave it at -1.
		assertEquals(103, GlobalData.IAP_pack[3].percent);
		assertEquals(103, pref("percent4"));
		assertEquals(-1, GlobalData.IAP_pack[4].percent);

		File arc4 = new File(Xskj.EXTERNAL_SAVE_DIR, "arc4");
		arc4.mkdirs();
		new File(arc4, "lesson4.ini").createNewFile();
		CzIAP.IAP_deletepack(app, 4);
		// IAP_deletepack removes the pack's folder and sets its file count to 0 and its stored
		// percent to -1.
		assertFalse(arc4.exists());
		assertEquals(0, GlobalData.IAP_pack[3].localfilecount);
		assertEquals(-1, pref("percent4"));
		assertEquals(0, pref("filecount4"));
	}

	@Test
	public void firstLoadStoresDefaultsAndSavedDataLoadsBack() {
		GlobalData.loadData(app);
		assertEquals(1, GlobalData.gPrg);
		assertEquals(2, GlobalData.gPlayMode);
		assertEquals(1, pref("arcprogress"));
		assertEquals(2, pref("arcplaymode"));
		assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), GlobalData.gRecdDate);

		GlobalData.gPrg = 7;
		GlobalData.gPlayed = 1;
		GlobalData.gRecdDate = "20240131";
		GlobalData.gPlayMode = 1;
		GlobalData.gArcDegree = 3;
		GlobalData.gIndulge = 2;
		GlobalData.gTutorialPlay = 1;
		GlobalData.IAP_pack[5].localfilecount = 122;
		GlobalData.saveData(app);
		// Zeroed so that the assertion below can only pass if loadData reads the values back.
		GlobalData.gPrg = GlobalData.gPlayed = GlobalData.gPlayMode = GlobalData.gArcDegree = GlobalData.gIndulge = GlobalData.gTutorialPlay = 0;
		GlobalData.loadData(app);
		// IAP_pack[5] is pack 6, whose 122 local files are saved and then load back as 103.
		assertEquals("7 1 20240131 1 3 2 1 103", GlobalData.gPrg + " " + GlobalData.gPlayed + " " + GlobalData.gRecdDate + " "
				+ GlobalData.gPlayMode + " " + GlobalData.gArcDegree + " " + GlobalData.gIndulge + " "
				+ GlobalData.gTutorialPlay + " " + GlobalData.IAP_pack[5].percent);
	}
}
