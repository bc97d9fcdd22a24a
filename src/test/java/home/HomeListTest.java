/*
 * Checks that the home screen plays its music, sets a one-shot sticker animation and lists a title
 * row plus the 24 courses. The lock shows only on courses 4 and up, and the test waits for the
 * locks because they are set after the list is drawn.
 */
package home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;


public class HomeListTest extends HomeTestBase {

	@Test
	public void homeListsTitleAndCoursesWithLocksOnPaidUndownloadedCourses() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertTrue(home.bgPlayer.isPlaying());
		assertTrue(((AnimationDrawable) home.findViewById(HomeActivity.ID_PASTER).getBackground()).isOneShot());
		ListView list = find(home.getWindow().getDecorView(), ListView.class);
		// 25 rows: one title row and 24 courses.
		assertEquals(25, list.getAdapter().getCount());
		waitFor(() -> list.getChildCount() > 4 && lock(list, 4).getVisibility() == View.VISIBLE, 5000);
		for (int row = 1; row < list.getChildCount(); row++)
			assertEquals("row " + row, row >= 4 ? View.VISIBLE : View.INVISIBLE, lock(list, row).getVisibility());
	}

	static View lock(ListView list, int row) {
		// Only visible rows are children of the list, so the row index is offset by the first
		// visible position; 3 is the lock's view id inside a row.
		return list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(3);
	}
}
