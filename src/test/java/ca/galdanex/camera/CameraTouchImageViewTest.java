/*
 * Drives the TouchImageView of the full-screen photo layout with synthetic multi-pointer events.
 * It checks the view's matrix and scale fields, the scale it stores in AppState, and its click
 * listener. event() puts every pointer on y=400 and advances the shared time 20 ms per event, so
 * each event is later than the one before.
 */
package ca.galdanex.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * The full-screen photo page: pinch to zoom, drag while zoomed, tap.
 */
@RunWith(AppTestRunner.class)
public class CameraTouchImageViewTest {
	/**
	 * Used as each event's event time, not its down time; pinchDragAndTap() starts it at the
	 * current uptime.
	 */
	long downTime;

	MotionEvent event(int action, float... xs) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
		for (int i = 0; i < xs.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xs[i];
			coords[i].y = 400;
		}
		downTime += 20;
		return MotionEvent.obtain(0, downTime, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/**
	 * Reads the horizontal translation of the image, the MTRANS_X entry of the matrix's nine
	 * values.
	 */
	float translationX(TouchImageView image) {
		float[] values = new float[9];
		image.imageMatrix.getValues(values);
		return values[Matrix.MTRANS_X];
	}

	/** A pinch zooms up to the maximum, a drag pans within the image's edges, a still touch clicks. */
	@Test
	public void pinchDragAndTap() {
		downTime = SystemClock.uptimeMillis();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		View page = LayoutInflater.from(host).inflate(R.layout.layout_fullscreen_image, null);
		host.setContentView(page);
		TouchImageView image = (TouchImageView) page.findViewById(R.id.imgDisplay);
		// A 400x200 bitmap in a view measured and laid out as 400x800 by hand, so the sizes are
		// known without a layout pass.
		image.setImageBitmap(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
		image.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		image.layout(0, 0, 400, 800);
		AtomicInteger clicks = new AtomicInteger();
		image.setOnClickListener(v -> clicks.incrementAndGet());

		image.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 100));
		// The second pointer goes down with index 1 encoded in the action. The pinch then widens
		// about x=200 from 120 to 1200 in steps of 60, far enough to stop at maxScale, and a pinch
		// never counts as a click.
		image.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 300));
		for (float spread = 120; spread <= 1200; spread += 60)
			image.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 200 - spread / 2, 200 + spread / 2));
		image.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 400));
		image.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 0));
		assertEquals(image.maxScale, image.currentScale, 0.01f);
		assertEquals(image.currentScale, AppState.getInstance().getImageScale(), 0.01f);
		assertEquals(0, clicks.get());

		// A drag from 200 to 150 pans the image. Dragging on to -2000 clamps the translation at
		// 400 - 400*maxScale; if maxScale were 3, that limit would be -800.
		image.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 200));
		image.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 150));
		float panned = translationX(image);
		image.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, -2000));
		image.dispatchTouchEvent(event(MotionEvent.ACTION_UP, -2000));
		assertTrue(panned > 400 - 400 * image.maxScale);
		assertEquals(400 - 400 * image.maxScale, translationX(image), 0.5f);

		// A move of one pixel between down and up still counts as a click.
		image.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 200));
		image.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 201));
		assertEquals(1, clicks.get());
	}
}
