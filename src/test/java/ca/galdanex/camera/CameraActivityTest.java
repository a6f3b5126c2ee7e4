/*
 * Drives the camera screen end to end for the three callers that start it: the gallery's Camera
 * menu item, the PIN screen's selfie choice, and a plain intent with "ActionCodeKey" 0. Before
 * each test, login() logs in, enters the PIN and goes offline. It also sends AsyncTasks to the
 * background list, resets AppState and registers two fake cameras. The static helpers are shared
 * with CameraControlsTest and are used in a fixed order: open the camera, shoot, open the editor
 * from the intent the camera started, then hand the editor's result back. Queued background work
 * only runs when runTasks() is called.
 */
package ca.galdanex.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.SurfaceHolder;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;


import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The camera's three jobs, each started with the extras its caller uses, for a user who has just
 * logged in; Robolectric's camera is the device.
 */
@RunWith(AppTestRunner.class)
public class CameraActivityTest {
	/**
	 * The same user the account logs in as; the gallery test also uses it as the name of the photo
	 * table it queries.
	 */
	static final String USER = ServerAccount.USER;

	Context context;
	/**
	 * Filled by the overridden AsyncTask executor, so tasks wait here until runTasks() drains them
	 * or a test drops them with clear().
	 */
	final List<Runnable> background = new ArrayList<Runnable>();

	/** A device after the login and PIN screens and the sync the PIN starts, then offline. */
	@Before
	public void login() throws Exception {
		context = RuntimeEnvironment.getApplication();
		ServerAccount account = new ServerAccount();
		account.logIn();
		ServerAccount.enterPin(PinScreenTest.PIN);
		account.offline();
		// From here on, AsyncTasks are queued rather than run, so each test decides when
		// background work happens.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		// These AppState values are set explicitly so every test starts from the same storage
		// mode, flash setting 0, both flags false and a rect of all -1.
		AppState state = AppState.getInstance();
		state.setStorageMode(1);
		state.setFlashSetting(0);
		state.setFlagBo(false);
		state.setFaceDetectionPending(false);
		state.setRect(-1, -1, -1, -1);
		addCameras();
	}

	@After
	public void endProcess() throws Exception {
		GalleryTestSupport.endProcess();
	}

	/** The two cameras of the device, back (0) and front (1). */
	public static void addCameras() {
		// Clearing first keeps repeated calls from piling up entries, since this runs before every
		// test here and in CameraControlsTest.
		ShadowCamera.clearCameraInfo();
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		back.orientation = 90;
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		front.orientation = 270;
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamera.addCameraInfo(1, front);
	}

	/** Runs the queued AsyncTasks and what they post until nothing is left. */
	void runTasks() {
		// Idling first lets work already posted to the main looper run. Each task is then followed
		// by another idle, because its posted results may queue more tasks; the loop ends only
		// when a pass leaves the list empty.
		shadowOf(Looper.getMainLooper()).idle();
		while (!background.isEmpty()) {
			background.remove(0).run();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Starts the camera screen and lets the system create its preview surface. */
	public static ActivityController<AndroidCameraActivity> openCamera(Intent intent) {
		// Robolectric does not create the preview surface by itself, so each callback registered
		// on the fake holder is given surfaceCreated and then surfaceChanged with an opaque
		// 480x800 surface. Without these calls, no callback ever sees a surface.
		ActivityController<AndroidCameraActivity> controller =
				Robolectric.buildActivity(AndroidCameraActivity.class, intent).setup();
		CameraPreview preview = preview(controller.get());
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(preview.getHolder());
			callback.surfaceChanged(preview.getHolder(), PixelFormat.OPAQUE, 480, 800);
		}
		return controller;
	}

	static CameraPreview preview(AndroidCameraActivity activity) {
		// Expects the preview to be the first child of the camera_preview frame; the cast fails if
		// another view is placed before it.
		return (CameraPreview) ((FrameLayout) activity.findViewById(R.id.camera_preview)).getChildAt(0);
	}

	public static void pressShutter(AndroidCameraActivity activity) {
		// Both halves of a tap are sent to the capture button as raw touch events at (10,10),
		// inside its bounds.
		activity.captureButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		activity.captureButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	/** The editor the camera started, built from its intent. */
	public static ImageEditActivity openEditor(ActivityController<AndroidCameraActivity> camera) {
		// The camera starts the editor for a result. The camera is paused and stopped as it would
		// be behind the editor, and then the editor is built from the camera's own intent.
		Intent editIntent = shadowOf(camera.get()).getNextStartedActivityForResult().intent;
		camera.pause().stop();
		return Robolectric.buildActivity(ImageEditActivity.class, editIntent).setup().get();
	}

	/** Hands the editor's result back to the camera, which then comes to the front again. */
	public static void returnFromEditor(ActivityController<AndroidCameraActivity> camera, ImageEditActivity editor) {
		// The editor must already have finished. Its result code and data are delivered to the
		// camera as the result of an ImageEditActivity intent, then restart().resume() brings the
		// camera back.
		assertTrue(editor.isFinishing());
		shadowOf(camera.get()).receiveResult(new Intent(camera.get(), ImageEditActivity.class),
				shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		camera.restart().resume();
	}

	/**
	 * Produces a JPEG at quality 90 from a gradient where pixel (x,y) is rgb(x%256, y%256,
	 * (x*y)%256); for example, (3,5) becomes rgb(3,5,15).
	 */
	public static byte[] jpeg(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < width; x++)
			for (int y = 0; y < height; y++)
				bitmap.setPixel(x, y, Color.rgb(x % 256, y % 256, (x * y) % 256));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	static boolean isJpeg(byte[] data) {
		// Checks for the JPEG start-of-image bytes 0xFF 0xD8. Masking with 0xFF turns the signed
		// byte -1 into 255 for the comparison, and null or arrays of two bytes or fewer count as
		// not JPEG.
		return data != null && data.length > 2 && (data[0] & 0xFF) == 0xFF && (data[1] & 0xFF) == 0xD8;
	}

	/** Gallery's Camera item: the photo is encrypted, registered with its location and its TCM extracted, and the gallery shows it. */
	@Test
	public void galleryPhotoIsStoredWithLocationAndTheCameraStaysOpen() {
		// A GPS fix at 43.65, -79.38, stamped now, is in place before the camera opens, so its
		// latitude can reach the stored row's text_tag.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(43.65);
		fix.setLongitude(-79.38);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		GalleryTestSupport.clearPages();
		ActivityController<GalleryActivity> gallery = Robolectric.buildActivity(GalleryActivity.class).setup();
		shadowOf(gallery.get()).clickMenuItem(R.id.camera);
		// The camera is opened from the very intent the gallery started for its menu item.
		Intent intent = shadowOf(gallery.get()).getNextStartedActivityForResult().intent;
		ActivityController<AndroidCameraActivity> camera = openCamera(intent);
		Camera device = preview(camera.get()).camera;

		// Calls onPictureTaken directly with a 640x480 JPEG instead of pressing the shutter;
		// runTasks() then runs the queued save work.
		camera.get().onPictureTaken(jpeg(640, 480), device);
		runTasks();

		// After saving, the camera must be ready for another shot: the shutter is enabled, the
		// preview is running and the activity is not finishing.
		assertTrue(camera.get().captureButton.isEnabled());
		assertTrue(shadowOf(device).isPreviewing());
		assertFalse(camera.get().isFinishing());
		// moveToLast takes the newest row. Its path must decrypt to a JPEG, its tag must hold the
		// latitude, its extraction status must be 1, and a .tcm file over 1000 bytes must sit
		// beside the .bdq file.
		Cursor row = PhotoDatabase.getInstance(context).getReadableDatabase().rawQuery(
				"SELECT LocalPath, text_tag, ExtractTCMStatus FROM " + USER, null);
		assertTrue(row.moveToLast());
		String file = row.getString(0);
		assertTrue(row.getString(1).contains("43.65"));
		assertEquals(1, row.getInt(2));
		assertTrue(isJpeg(FileHelper.loadDecryptedFile(context, file)));
		assertTrue(new File(file.replace(".bdq", ".tcm")).length() > 1000);
		row.close();

		// The gallery gets a cancelled result. Once tasks and services have run, its top page must
		// count one photo.
		shadowOf(gallery.get()).receiveResult(intent, Activity.RESULT_CANCELED, null);
		runTasks();
		GalleryTestSupport.runServices();
		assertEquals(Arrays.asList(1), GalleryTestSupport.top().photoCounts);
	}

	/** The PIN screen's selfie choice: its camera intent, as the screen starts it. */
	ActivityController<UserCredentialSetAndCheckActivity> openPinScreen() {
		// Opens the PIN screen in MODE_SET. Clicking the photo layout shows selfieDialog, whose
		// start button starts the camera for a result.
		Intent intent = new Intent(context, UserCredentialSetAndCheckActivity.class);
		intent.putExtra("PinMode", UserCredentialSetAndCheckActivity.MODE_SET);
		ActivityController<UserCredentialSetAndCheckActivity> pin =
				Robolectric.buildActivity(UserCredentialSetAndCheckActivity.class, intent).setup();
		pin.get().findViewById(R.id.photo_button_layout).performClick();
		pin.get().selfieDialog.findViewById(R.id.start_camera_button).performClick();
		return pin;
	}

	/** Selfie from the PIN screen: front camera, a face, and the photo where the profile page reads it. */
	@Test
	public void selfieWithAFaceIsWrittenForTheProfilePage() {
		ActivityController<UserCredentialSetAndCheckActivity> pin = openPinScreen();
		Intent cameraIntent = shadowOf(pin.get()).getNextStartedActivityForResult().intent;
		ActivityController<AndroidCameraActivity> camera = openCamera(cameraIntent);
		// A selfie intent must open camera 1, the front camera registered in addCameras().
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());

		pressShutter(camera.get());
		ImageEditActivity editor = openEditor(camera);
		editor.findViewById(R.id.btnOK).performClick();
		// OK does not finish the editor while face detection is still pending.
		assertFalse(editor.isFinishing());
		// The detector (a native library Robolectric lacks) reports one face when it finishes.
		background.clear();
		// Dropping the queued tasks removes the real detector run; onPostExecute is then fed a
		// list holding one box, which lets the editor finish.
		BoundingBoxList faces = new BoundingBoxList(0);
		faces.addBox(300, 200, 60, 640, 480, 640, 480);
		new FaceDetectTask(camera.get(), context, null, -1, null, 640, 480).onPostExecute(faces);
		returnFromEditor(camera, editor);

		assertEquals(Activity.RESULT_OK, shadowOf(camera.get()).getResultCode());
		shadowOf(pin.get()).receiveResult(cameraIntent, Activity.RESULT_OK, shadowOf(camera.get()).getResultIntent());
		// The PIN screen must store the profile path for "profile_-1_-1", show the photo, and find
		// a non-empty file at that path plus ".jpg".
		assertEquals(VCRActivity.getProfilePath("profile_-1_-1"), pin.get().photoPath);
		assertNotNull(((ImageView) pin.get().findViewById(R.id.profile_photo)).getDrawable());
		assertTrue(new File(pin.get().photoPath + ".jpg").length() > 0);
	}

	/** A selfie needs a face: without one the editor warns and the PIN screen gets no photo. */
	@Test
	public void selfieWithoutAFaceIsRefused() {
		ActivityController<UserCredentialSetAndCheckActivity> pin = openPinScreen();
		Intent cameraIntent = shadowOf(pin.get()).getNextStartedActivityForResult().intent;
		ActivityController<AndroidCameraActivity> camera = openCamera(cameraIntent);
		pressShutter(camera.get());
		// Unlike the selfie-with-a-face test, the queued tasks run here and no face is supplied,
		// so OK brings up a warning dialog instead of finishing.
		runTasks();
		ImageEditActivity editor = openEditor(camera);
		editor.findViewById(R.id.btnOK).performClick();

		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(warning.isShowing());
		warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling after the dialog's positive button lets posted work settle before the checks. The
		// editor then returns RESULT_BACK, the camera returns RESULT_CANCELED, and the PIN screen
		// keeps no path.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ImageEditActivity.RESULT_BACK.intValue(), shadowOf(editor).getResultCode());
		returnFromEditor(camera, editor);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(camera.get()).getResultCode());
		shadowOf(pin.get()).receiveResult(cameraIntent, Activity.RESULT_CANCELED, shadowOf(camera.get()).getResultIntent());
		assertNull(pin.get().photoPath);
	}

	/** Editor of a chat photo: tag bubbles are added, dragged and cleared; retake keeps the camera open. */
	@Test
	public void editorTagsAndRetake() {
		Intent intent = new Intent(context, AndroidCameraActivity.class);
		intent.putExtra("ActionCodeKey", 0);
		ActivityController<AndroidCameraActivity> camera = openCamera(intent);
		pressShutter(camera.get());
		runTasks();
		ImageEditActivity editor = openEditor(camera);
		// The shot's path is kept so the test can check that retake deletes the file.
		String shot = editor.qPath;
		// Baseline child count: the first tag bubble is added at this index, and clearing must
		// return the count to it.
		int children = editor.rl.getChildCount();

		editor.findViewById(R.id.btnTag).performClick();
		EditText tag = (EditText) editor.rl.getChildAt(children);
		// A long click starts a drag and hides the bubble. A drop at (300,400) shows it again with
		// its left margin centred on x, so a bubble 100 wide would get margin 250.
		tag.performLongClick();
		assertEquals(View.INVISIBLE, tag.getVisibility());
		editor.rl.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED)
				.setLocalState(tag).build());
		editor.rl.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP)
				.setX(300).setY(400).setLocalState(tag).build());
		assertEquals(View.VISIBLE, tag.getVisibility());
		assertEquals(300 - tag.getWidth() / 2, ((RelativeLayout.LayoutParams) tag.getLayoutParams()).leftMargin);
		// A second bubble is added, then Clear must remove both bubbles.
		editor.findViewById(R.id.btnTag).performClick();
		editor.findViewById(R.id.btnClear).performClick();
		assertEquals(children, editor.rl.getChildCount());

		// Close returns RESULT_RETAKE and deletes the shot, and the camera stays open with the
		// shutter enabled.
		editor.findViewById(R.id.btnClose).performClick();
		assertEquals(ImageEditActivity.RESULT_RETAKE.intValue(), shadowOf(editor).getResultCode());
		assertFalse(new File(shot).exists());
		returnFromEditor(camera, editor);
		assertFalse(camera.get().isFinishing());
		assertTrue(camera.get().captureButton.isEnabled());
	}
}
