package ca.galdanex.camera;

import static ca.galdanex.camera.GalleryTestSupport.photo;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class GalleryProbeTest {
	@Test
	public void probe() throws Exception {
		GalleryTestSupport.logIn();
		GalleryActivity gallery = GalleryTestSupport.startGallery(photo("IMG_1", "2023-05-06 07:08:09", 1, 1),
				photo("IMG_2", "2024-05-06 07:08:09", 2, 2), photo("IMG_3", "2024-06-07 07:08:09", 3, 3));
		gallery.drawerList.expandGroup(3);
		GalleryTestSupport.runServices();
		PageItem p = GalleryTestSupport.top();
		System.out.println("PROBE keys=" + p.photoKeys + " thumbs=" + p.photoThumbs + " dates=" + p.groupDates + " sizes=" + p.groupSizes);
		GalleryTestSupport.clickSet(gallery, 1);
		Intent started = shadowOf(gallery).getNextStartedActivity();
		System.out.println("PROBE started=" + started + " finishing=" + gallery.isFinishing() + " listB=" + AppState.getInstance().getListB() + " C2=" + AppState.getInstance().getListC2());
		FullScreenViewActivity viewer = Robolectric.buildActivity(FullScreenViewActivity.class, started).setup().get();
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.Pager);
		System.out.println("PROBE pager item=" + pager.getCurrentItem() + " count=" + pager.getAdapter().getCount() + " strip=" + FullScreenViewActivity.gallery.getChildCount() + " bitmap=" + viewer.currentBitmap);
	}
}
