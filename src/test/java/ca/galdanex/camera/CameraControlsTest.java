/*
 * Exercises the camera screen's controls and the rules behind them: flash cycling, the scene and
 * quality selectors, camera switching, tap focus, pinch zoom, orientation codes and which location
 * fix is kept. Setup reuses CameraActivityTest's camera list and openCamera helper, runs
 * AsyncTasks inline and reports a camera flash to the package manager. It then writes the
 * supported scene modes, focus mode and zoom range into the fake camera's parameters. The tests
 * read their results back from AppState, the camera parameters, view visibility and the activity's
 * fields.
 */
package ca.galdanex.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The camera screen's controls, and the rules they rest on: quality, rotation and location.
 */
@RunWith(AppTestRunner.class)
public class CameraControlsTest {
	Context context;
	AndroidCameraActivity activity;
	CameraPreview preview;

	@Before
	public void openCamera() {
		context = RuntimeEnvironment.getApplication();
		// Runnable::run executes each AsyncTask at once on the calling thread, so unlike
		// CameraActivityTest there is no queue to drain.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		AppState state = AppState.getInstance();
		state.setUserName("user1");
		state.setFlashSetting(0);
		state.setFlagBo(false);
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		CameraActivityTest.addCameras();
		ActivityController<AndroidCameraActivity> controller =
				CameraActivityTest.openCamera(new Intent(context, AndroidCameraActivity.class));
		activity = controller.get();
		preview = CameraActivityTest.preview(activity);
		// What the device reports it supports.
		Camera.Parameters parameters = preview.camera.getParameters();
		// These are the raw keys Camera.Parameters parses. Three scene modes give the three
		// selector entries checked later, and max-zoom 2 with zoom 0 leaves room for a pinch to
		// zoom in.
		parameters.set("scene-mode-values", "auto,night,party");
		parameters.set("focus-mode-values", "auto");
		parameters.set("zoom-supported", "true");
		parameters.set("max-zoom", "2");
		parameters.setZoom(0);
		preview.camera.setParameters(parameters);
	}

	/**
	 * Builds two pointers on y=300, placed symmetrically about x=200. A spread of 50 puts them at
	 * 150 and 250, 100 apart; a spread of 80 puts them at 120 and 280, 160 apart.
	 */
	static MotionEvent twoFingers(int action, float spread) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = 200 + (i == 0 ? -spread : spread);
			coords[i].y = 300;
		}
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** Flash, scene selector, switch camera, tap to focus and pinch zoom, as a user works them. */
	@Test
	public void controlsDriveTheCamera() {
		// One click takes the flash setting from 0 to 1, and two more bring it back to 0, so the
		// button cycles through three settings.
		activity.flashModeButton.performClick();
		assertEquals(1, AppState.getInstance().getFlashSetting());
		activity.flashModeButton.performClick();
		activity.flashModeButton.performClick();
		assertEquals(0, AppState.getInstance().getFlashSetting());

		activity.settingsButton.performClick();
		assertEquals(View.VISIBLE, activity.sceneModeButton.getVisibility());
		activity.sceneModeButton.performClick();
		// The selector has one child per reported scene mode, and child 1 is night. Choosing it
		// applies the mode and hides the selector.
		assertEquals(3, activity.sceneSelector.getChildCount());
		activity.sceneSelector.getChildAt(1).performClick();
		assertEquals(Camera.Parameters.SCENE_MODE_NIGHT, preview.camera.getParameters().getSceneMode());
		assertEquals(View.GONE, activity.sceneSelector.getVisibility());

		// A single-finger UP asks for autofocus. Widening a pinch from 100 to 160 apart then steps
		// zoom from 0 to 1.
		preview.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 100, 0));
		assertTrue(shadowOf(preview.camera).hasRequestedAutoFocus());
		preview.onTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN, 50));
		preview.onTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 80));
		assertEquals(1, preview.camera.getParameters().getZoom());

		// Each switch reopens the other camera and keeps the preview running. Camera 1 sets FlagBo
		// true and camera 0 sets it back to false.
		activity.changeCameraButton.performClick();
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertTrue(AppState.getInstance().isFlagBo());
		assertTrue(shadowOf(preview.camera).isPreviewing());
		activity.changeCameraButton.performClick();
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertFalse(AppState.getInstance().isFlagBo());

		// One more click sets flash setting 1; on a shutter press that setting becomes torch mode
		// in the parameters.
		activity.flashModeButton.performClick();
		CameraActivityTest.pressShutter(activity);
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, preview.camera.getParameters().getFlashMode());
	}

	/** A camera that reports no scene modes opens an empty scene selector. */
	@Test
	public void sceneSelectorWithoutSceneModes() {
		Camera.Parameters parameters = preview.camera.getParameters();
		// With the key removed, getSupportedSceneModes returns null. The selector still opens,
		// visible and with no entries.
		parameters.remove("scene-mode-values");
		preview.camera.setParameters(parameters);
		assertNull(preview.camera.getParameters().getSupportedSceneModes());

		activity.settingsButton.performClick();
		activity.sceneModeButton.performClick();
		assertEquals(0, activity.sceneSelector.getChildCount());
		assertEquals(View.VISIBLE, activity.sceneSelector.getVisibility());
	}

	/** The chosen quality is saved and becomes the JPEG quality at the next capture. */
	@Test
	public void qualityChoiceSetsTheJpegQuality() {
		// At the default high quality a capture leaves "jpeg-quality" unset. Picking low saves the
		// LowQF string under "ImageQuality", hides the selector and gives quality 60; child 0
		// gives 100.
		assertEquals(context.getString(R.string.HighQF), activity.qualityButton.getText().toString());
		preview.capturePhoto(activity);
		assertNull(preview.camera.getParameters().get("jpeg-quality"));

		activity.settingsButton.performClick();
		activity.qualityButton.performClick();
		assertEquals(2, activity.qualitySelector.getChildCount());
		activity.qualitySelector.getChildAt(1).performClick();
		assertEquals(context.getString(R.string.LowQF), PreferenceManager.getDefaultSharedPreferences(context)
				.getString("ImageQuality", ""));
		assertEquals(View.GONE, activity.qualitySelector.getVisibility());
		preview.capturePhoto(activity);
		assertEquals(60, preview.camera.getParameters().getJpegQuality());

		activity.qualityButton.performClick();
		activity.qualitySelector.getChildAt(0).performClick();
		preview.capturePhoto(activity);
		assertEquals(100, preview.camera.getParameters().getJpegQuality());
	}

	/** Device angles map to four codes that turn the buttons, and the photo turns with the device. */
	@Test
	public void rotationFollowsTheDevice() {
		CameraOrientationListener listener = new CameraOrientationListener(activity, context, 0);
		// Each row lists a device angle, the orientation code it gives, and the capture button's
		// rotation in degrees. After the loop the code is 3, and an angle of -1 (unknown
		// orientation) still leaves it at 3.
		int[][] angleCodeDegrees = {{90, 1, 270}, {180, 4, 180}, {270, 2, 90}, {10, 3, 0}};
		for (int[] row : angleCodeDegrees) {
			listener.onOrientationChanged(row[0]);
			assertEquals(row[1], activity.orientation);
			assertEquals(row[2], activity.captureButton.getRotation(), 0f);
		}
		listener.onOrientationChanged(-1);
		assertEquals(3, activity.orientation);

		// A 64x48 landscape shot taken at code 3 is saved turned. Decoding only the bounds of the
		// decrypted QPATH file gives 48 wide and 64 high.
		byte[] landscape = CameraActivityTest.jpeg(64, 48);
		activity.onPictureTaken(landscape, preview.camera);
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		byte[] saved = FileHelper.decryptWithSessionKey(
				shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("QPATH"));
		BitmapFactory.decodeByteArray(saved, 0, saved.length, bounds);
		assertEquals(48, bounds.outWidth);
		assertEquals(64, bounds.outHeight);
	}

	/** A location update replaces the camera's fix only when it is better. */
	@Test
	public void locationUpdatesKeepTheBetterFix() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// The first fix is a network fix with accuracy 100. A GPS fix with accuracy 500 that is
		// one second newer is rejected, while one that is three minutes newer replaces it. Each
		// update needs the looper idled before it reaches the activity.
		Location first = fix(LocationManager.NETWORK_PROVIDER, 100, 0);
		shadowOf(manager).simulateLocation(first);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(first.getTime(), activity.lastLocation.getTime());
		shadowOf(manager).simulateLocation(fix(LocationManager.GPS_PROVIDER, 500, 1000));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(first.getTime(), activity.lastLocation.getTime());
		Location newer = fix(LocationManager.GPS_PROVIDER, 500, 3 * 60 * 1000);
		shadowOf(manager).simulateLocation(newer);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(newer.getTime(), activity.lastLocation.getTime());
	}

	/**
	 * Times each fix ten minutes in the past plus age, and shifts its latitude by age/1000000 so
	 * that fixes differ.
	 */
	static Location fix(String provider, float accuracy, long age) {
		Location location = new Location(provider);
		location.setLatitude(43.65 + age / 1000000.0);
		location.setLongitude(-79.38);
		location.setAccuracy(accuracy);
		location.setTime(System.currentTimeMillis() - 10 * 60 * 1000 + age);
		return location;
	}
}
