/*
 * Opens FullScreenSecureActivity with the extras that make up a received photo whose view count is
 * already past its limit. The viewer shows a warning dialog instead of the image and counts down
 * its display time on the main looper. When the count runs out it finishes itself.
 */
package ca.galdanex.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class GallerySecureViewerTest {

	@After
	public void endProcess() throws Exception {
		GalleryTestSupport.endProcess();
	}


	/**
	 * A received photo past its view limit is not shown but warned about, and the viewer counts down
	 * its display time and closes itself (the extras as FullScreenOpener puts them).
	 */
	@Test
	public void viewLimitWarnsAndCountdownCloses() {
		GalleryTestSupport.logIn();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullScreenSecureActivity.class);
		intent.putExtra("isInComing", true);
		intent.putExtra("filename", "42");
		intent.putExtra("QPATH", "42.bdq");
		// The view record 3 is past the view limit 2, which is what brings up the warning.
		intent.putExtra("QSETTINGS-time", 2);
		intent.putExtra("QSETTINGS-duration", 3L);
		intent.putExtra("QVIEWRECORD-time", 3);
		FullScreenSecureActivity viewer = Robolectric.buildActivity(FullScreenSecureActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(viewer.getFragmentManager().findFragmentByTag("warning") instanceof ConfirmDialogFragment);
		// The image view keeps a BitmapDrawable, but one without a bitmap, so nothing is shown.
		assertNull(((BitmapDrawable) ((ImageView) viewer.findViewById(R.id.imgDisplay)).getDrawable()).getBitmap());
		TextView countdown = (TextView) viewer.findViewById(R.id.countdown);
		// The countdown reads 2 after setup and 1 after another 1.5 seconds.
		assertEquals(viewer.getString(R.string.Secondremaining) + ": 2", countdown.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(viewer.getString(R.string.Secondremaining) + ": 1", countdown.getText().toString());
		// The viewer is not finishing at 1.5 seconds, but is by 3.5 seconds.
		assertFalse(viewer.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(viewer.isFinishing());
	}
}
