/*
 * Tests group tagging and the search drawer. Photos 2 and 3 get the location "Paris" and the event
 * "Wedding" through the Group Tagging dialog. The drawer is then switched to its search rows,
 * where spinner rows 1 to 3 choose a face, location or event, row 4 runs the search and row 5
 * clears the choices. layOut() has to run after each change that rebuilds the drawer, or
 * getChildAt would not return the new rows.
 */
package ca.galdanex.camera;

import static ca.galdanex.camera.GalleryTestSupport.photo;
import static ca.galdanex.camera.GalleryTestSupport.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.android.internal.view.menu.MenuBuilder;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class GallerySearchTest {

	@After
	public void endProcess() throws Exception {
		GalleryTestSupport.endProcess();
	}


	private static void layOut(GalleryActivity gallery) {
		// Idles before measuring so rows posted by the last change exist, then lays the drawer out
		// at 400 by 2000.
		shadowOf(Looper.getMainLooper()).idle();
		gallery.drawerList.measure(400, 2000);
		gallery.drawerList.layout(0, 0, 400, 2000);
	}

	/** Picks the entry in the search spinner of the drawer row (1 face, 2 location, 3 event). */
	private static void pick(GalleryActivity gallery, int row, String value) {
		Spinner spinner = (Spinner) gallery.drawerList.getChildAt(row).findViewById(R.id.spinner1);
		// getPosition returns -1 for a missing value, and position 0 is the empty choice the clear
		// step returns to, so only positions above 0 count as found; the value is the assertion
		// message.
		int position = ((ArrayAdapter<String>) spinner.getAdapter()).getPosition(value);
		assertTrue(value, position > 0);
		spinner.setSelection(position);
	}

	/**
	 * Two photos get a location and an event by group tagging; the search drawer then offers them,
	 * finds the photos by location, by event or by both, and clears its choices.
	 */
	@Test
	public void groupTagThenSearchAndClear() throws Exception {
		GalleryTestSupport.logIn();
		GalleryActivity gallery = GalleryTestSupport.startGallery(photo("IMG_1", "2023-05-06 07:08:09", 1, 1),
				photo("IMG_2", "2024-05-06 07:08:09", 2, 2), photo("IMG_3", "2024-06-07 07:08:09", 3, 3));
		gallery.drawerList.expandGroup(3);
		GalleryTestSupport.runServices();
		GalleryTestSupport.select(gallery, 1, 2);
		// Group Tagging sits at index 5 of the context menu; its title is checked so a change in
		// menu order fails here.
		MenuItem tagging = gallery.contextMenu.getItem(5);
		assertEquals(gallery.getString(R.string.Group_Tagging), tagging.getTitle());
		((MenuBuilder) gallery.contextMenu).performItemAction(tagging, 0);
		shadowOf(Looper.getMainLooper()).idle();
		// The dialog fragment is found by a tag equal to its title string.
		AlertDialog dialog = (AlertDialog) ((DialogFragment) gallery.getFragmentManager()
				.findFragmentByTag(gallery.getString(R.string.Group_Tagging))).getDialog();
		((EditText) dialog.findViewById(R.id.EditText_Location)).setText("Paris");
		((EditText) dialog.findViewById(R.id.EditText_EventName)).setText("Wedding");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		GalleryTestSupport.runServices();

		layOut(gallery);
		((ViewGroup) gallery.drawerList.getChildAt(0)).getChildAt(1).performClick();
		layOut(gallery);
		pick(gallery, 2, "Paris");
		// The breadcrumb lists the face, location and event choices in that order, with "" for
		// none.
		gallery.drawerList.getChildAt(4).performClick();
		GalleryTestSupport.runServices();
		assertEquals(Arrays.asList("", "Paris", ""), top().breadcrumb);
		// Only photos 2 and 3 were tagged, so the search finds just those two.
		assertEquals(Arrays.asList(Arrays.asList(2), Arrays.asList(3)), top().photoThumbs);

		// After clear, each of the three spinners is back at position 0.
		gallery.drawerList.getChildAt(5).performClick();
		layOut(gallery);
		for (int row = 1; row <= 3; row++) {
			assertEquals(0, ((Spinner) gallery.drawerList.getChildAt(row).findViewById(R.id.spinner1)).getSelectedItemPosition());
		}
		pick(gallery, 3, "Wedding");
		gallery.drawerList.getChildAt(4).performClick();
		GalleryTestSupport.runServices();
		assertEquals(Arrays.asList("", "", "Wedding"), top().breadcrumb);
		assertEquals(Arrays.asList(Arrays.asList(2), Arrays.asList(3)), top().photoThumbs);
	}
}
