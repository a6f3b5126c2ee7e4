package ca.galdanex.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.PopupWindow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import ca.galdanex.sync.CloudTestAccount;

import java.lang.reflect.Field;
import java.time.Duration;

/** The main screen: carousel and looping quick pages, their targets, the menu and the hint. */
@RunWith(AppTestRunner.class)
public class MainScreenTest {
	MainActivity main;

	@Before
	public void setUp() {
		CloudTestAccount.newAccount();
		CloudTestAccount.signIn();
		AppState.getInstance().setBm(false); // process-wide: the app is not running yet
		AccountStore.getInstance(CloudTestAccount.context()).updateServerDates("2026-12-15", "2015-03-20", "2", "12", "0", "0");
		main = Robolectric.buildActivity(MainActivity.class, ServerAccount.launcherIntent()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(main).getNextStartedActivityForResult(); // the PIN screen
	}

	@After
	public void tearDown() {
		CloudTestAccount.newDevice();
	}

	@Test
	public void pagesAndCarouselOpenTheirScreensAndStayInStep() throws Exception {
		main.pagerAdapter.fragments[1].getView().performClick();
		assertStarted(QMessageActivity.class);
		main.pagerAdapter.fragments[3].getView().performClick();
		assertStarted(QNoteActivity.class);
		((ScreenItemView) main.mainScreen.menuViews.get(2)).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertStarted(GalleryActivity.class);

		// Moving the pages turns the carousel: the photo page shows carousel index 1, and the
		// first page (notes) wraps to its twin, page 3.
		main.pager.setCurrentItem(2);
		settle();
		assertEquals(1, main.mainScreen.getCurrentItem());
		main.pager.setCurrentItem(0);
		Field listener = ViewPager.class.getDeclaredField("mOnPageChangeListener");
		listener.setAccessible(true);
		((PageLoopListener) listener.get(main.pager)).onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
		settle();
		assertEquals(3, main.pager.getCurrentItem());
		assertEquals(2, main.mainScreen.getCurrentItem());
		// Turning the carousel moves the pages: from the note page to the message page.
		main.mainScreen.setInnerRotation(270);
		settle();
		assertEquals(0, main.mainScreen.getCurrentItem());
		assertEquals(4, main.pager.getCurrentItem());
	}

	/** A flick across the carousel turns it on to the next item, and the quick pages follow. */
	@Test
	public void flingTurnsCarouselAndPagesFollow() {
		MainScreenView carousel = main.mainScreen;
		float size = carousel.getWidth();
		long t = SystemClock.uptimeMillis();
		carousel.draw(new Canvas(Bitmap.createBitmap((int) size, (int) size, Bitmap.Config.ARGB_8888))); // places the items
		// Robolectric's pooled velocity trackers keep samples of earlier tests: the carousel gets a new one.
		VelocityTracker.obtain();
		VelocityTracker.obtain();
		// Along its bottom, starting on the item there, from left to right.
		carousel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, size * 0.4f, size * 0.9f, 0));
		carousel.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, size * 0.5f, size * 0.9f, 0));
		carousel.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, size * 0.6f, size * 0.9f, 0));
		settle();
		assertNull(shadowOf(main).getNextStartedActivityForResult()); // the item under the finger stays shut
		assertEquals(1, carousel.getCurrentItem());
		assertEquals(2, main.pager.getCurrentItem());
	}

	@Test
	public void profileItemOpensProfileAndEndsHintAndDateFromServer() {
		Menu menu = shadowOf(main).getOptionsMenu();
		// Registered 2015-03, 2 months and 12 more: paid up to 05/16.
		assertTrue(menu.getItem(1).getTitle().toString(), menu.getItem(1).getTitle().toString().contains("05/16"));
		PopupWindow hint = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(hint.isShowing());

		main.onOptionsItemSelected(new RoboMenuItem(R.id.profile));
		ShadowActivity.IntentForResult profile = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(ProfilePageActivity.class.getName(), profile.intent.getComponent().getClassName());
		assertEquals(4, profile.requestCode);
		assertFalse(hint.isShowing());
		// Once opened, the hint does not come back.
		Robolectric.buildActivity(MainActivity.class, ServerAccount.launcherIntent()).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(hint, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
	}

	/** Lets the carousel's centring animation run to its end. */
	static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	void assertStarted(Class<?> screen) {
		ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(screen.getName(), next.intent.getComponent().getClassName());
		assertEquals(8, next.requestCode);
	}
}
