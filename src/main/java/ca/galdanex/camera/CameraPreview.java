package ca.galdanex.camera;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * Class-level suppression covers the whole android.hardware.Camera API used throughout this view.
 */
@SuppressWarnings("deprecation")
class CameraPreview extends SurfaceView implements
		SurfaceHolder.Callback {

	/**
	 * Set true only in surfaceChanged and false only in surfaceDestroyed; the flash methods
	 * restart the preview without changing it.
	 */
	private boolean previewRunning = false; // Is the preview running

	// Target total size (height * width) used when choosing the preview and
	// picture sizes of the camera.
	final int maxPixels = (AndroidCameraActivity.isQnxOs()) ? 640 * 480
			: 1920 * 1080;

	/**
	 * Null after surfaceDestroyed, so the other methods are only valid while the surface exists.
	 */
	Camera camera; // Camera specified for the preview
	final AndroidCameraActivity activity;

	private SurfaceHolder holder;
	private FrameLayout previewContainer;
	private float zoomDistance;
	private int screenHeight, screenWidth;

	public CameraPreview(AndroidCameraActivity activity, Context context,
			FrameLayout frame) {

		super(context);
		this.activity = activity;
		this.previewContainer = frame;

		final AppState appState = AppState.getInstance();
		holder = getHolder(); // Get the holder
		holder.addCallback(this);

		// Get the height and width of the screen
		DisplayMetrics displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		screenHeight = displayMetrics.heightPixels;
		screenWidth = displayMetrics.widthPixels;

		activity.changeCameraButton
				.setOnClickListener(new ToggleClickListener(this, appState));
		// With fewer than two cameras there is nothing to switch to, so the button is removed from
		// layout as well as disabled.
		if (Camera.getNumberOfCameras() < 2) {
			activity.changeCameraButton.setClickable(false);
			activity.changeCameraButton.setVisibility(View.GONE);
		}

		// Handles the flash command button
		activity.flashModeButton
				.setOnClickListener(new FlashToggleListener(this, appState));
		// Flash modes: 0 off, 1 on, 2 auto. Any other value leaves the button's background
		// unchanged.
		if (appState.getFlashSetting() == 1) {
			activity.flashModeButton.setBackgroundResource(R.drawable.flash_on);
		} else if (appState.getFlashSetting() == 0) {
			activity.flashModeButton
					.setBackgroundResource(R.drawable.flash_off);
		} else if (appState.getFlashSetting() == 2) {
			activity.flashModeButton
					.setBackgroundResource(R.drawable.flash_auto);
		}
		// Handles the scene toggle button
		activity.sceneModeButton.setOnClickListener(new ToggleClickListener2(
				this));

		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		String imageQuality = sharedPrefs.getString("ImageQuality",
				"defaultStringIfNothingFound");

		// The sentinel means no quality was ever saved; the label then shows high quality.
		if (imageQuality.equals("defaultStringIfNothingFound")) {
			activity.qualityButton.setText(R.string.HighQF);
		} else {
			activity.qualityButton.setText(imageQuality);
		}

		activity.qualityButton
				.setOnClickListener(new ToggleMenuClickListener(this, context));
	}


	@SuppressLint("FloatMath")
	private float spacing(MotionEvent event) {
		// Needs at least two pointers; onTouchEvent only calls it when getPointerCount() > 1.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	// Adds the quality selector buttons
	void addQualityButtons(Context context) {
		LinearLayout.LayoutParams params;
		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Both buttons share these fixed 100-pixel params.
		params.height = 100;
		params.width = 100;

		String quality = context.getResources().getString(R.string.HighQF);
		String quality2 = context.getResources().getString(R.string.LowQF);

		Button highQuality = new Button(activity);
		highQuality.setBackgroundResource(R.drawable.high_quality);
		highQuality.setLayoutParams(params);
		highQuality.setOnClickListener(new QualityClickListener(this,
				quality, context));
		activity.qualitySelector.addView(highQuality);

		Button lowQuality = new Button(activity);
		lowQuality.setBackgroundResource(R.drawable.low_quality);
		lowQuality.setLayoutParams(params);
		lowQuality.setOnClickListener(new QualityClickListener(this,
				quality2, context));
		activity.qualitySelector.addView(lowQuality);

		activity.qualitySelector.setVisibility(View.VISIBLE);
		activity.applyRotation(activity.orientation);
	}

	@TargetApi(14)
	@SuppressLint("InlinedApi")
	private void setContinuousFocus() {
		Camera.Parameters parameters = camera.getParameters(); // Get the
																// camera
																// parameters
		List<String> mode = parameters.getSupportedFocusModes(); // Get the
																	// supported
																	// focus
																	// modes

		if (Build.VERSION.SDK_INT >= 14
				&& mode.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters
					.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		} else if (mode.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
			parameters
					.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		}
		camera.setParameters(parameters);
	}

	// Handles the zoom for multitouch
	private void adjustZoom(MotionEvent event, Camera.Parameters parameters) {
		// Get the maximum supported zoom of the device camera
		int maxZoom = parameters.getMaxZoom();
		// Get the current zoom value of the device
		int zoom = parameters.getZoom();
		// Get the distance between the two fingers
		float newDist = spacing(event);
		// Zoom moves one step per event whatever the size of the distance change, clamped to
		// 0..maxZoom. A pinch spread over 10 move events moves at most 10 steps.
		if (newDist > zoomDistance) {
			// check if it goes out of bounds
			if (zoom < maxZoom) {
				// Zoom in
				zoom++;
			}
		} else if (newDist < zoomDistance) {
			// check if it goes out of bounds
			if (zoom > 0) {
				// Zoom out
				zoom--;
			}
		}
		// Stored so the next move event is compared with this one, not with the initial touch.
		zoomDistance = newDist;
		parameters.setZoom(zoom); // Set the zoom value
		camera.setParameters(parameters); // Set the parameters
	}

	// Enables the torch mode of the camera
	private void enableTorch() {
		// Check if the preview is running and stop it if needed
		if (previewRunning) {
			// The preview is stopped before the parameters change and restarted after. If
			// setPreviewDisplay throws, startPreview still runs.
			camera.stopPreview();
		}

		Camera.Parameters parameters = camera.getParameters();
		try {
			// Set the flash mode to "torch" keeps it on until it is turned off
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			// Set the button to on
			activity.flashModeButton
					.setBackgroundResource(R.drawable.flash_on);
			camera.setParameters(parameters);
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
		}
		camera.startPreview();
	}

	// Enables the auto flash mode of the camera
	private void enableAutoFlash() {
		// Check if the preview is running and stop it if needed
		if (previewRunning) {
			camera.stopPreview();
		}

		Camera.Parameters parameters = camera.getParameters();
		try {
			// Set the flash mode to "auto" for the camera to evaluate the
			// light situation
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
			// Set the button to auto
			activity.flashModeButton
					.setBackgroundResource(R.drawable.flash_auto);
			camera.setParameters(parameters);
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
		}
		camera.startPreview();
	}

	// Switches between the front facing and back facing camera
	final void switchCamera() {
		final AppState appState = AppState.getInstance();
		// Check if the preview is running and stop it if needed
		if (previewRunning) {
			// The old camera must be released before another one is opened, or Camera.open fails
			// while the first is still held.
			camera.stopPreview();
		}
		// Release the camera
		camera.release();
		// Get the currently active camera
		if (activity.counter == 0) {
			// counter is both the toggle state and the camera id passed to Camera.open, so it only
			// ever holds 0 or 1.
			activity.counter = 1;
			appState.setFlagBo(true);
		} else {
			activity.counter = 0;
			appState.setFlagBo(false);
		}

		// Camera.open() opens the device camera
		// Passing an int determines which camera is used
		camera = Camera.open(activity.counter);
		// Runs before the getParameters below, so the focus mode is carried into the later
		// setParameters.
		setContinuousFocus();
		Camera.Parameters parameters = camera.getParameters();

        // Choose a supported preset preview size that is best, and use it to set the preview size.
        Camera.Size previewSize = this.chooseBestPreviewSize(parameters.getSupportedPreviewSizes());
        parameters.setPreviewSize(previewSize.width, previewSize.height);

        // Choose a supported picture size that is best and matches the preview size
        Camera.Size pictureSize = this.choosePictureSize(parameters.getSupportedPictureSizes(), previewSize);
        parameters.setPictureSize(pictureSize.width, pictureSize.height);
        // Apply the parameters
        camera.setParameters(parameters);


		// Resize preview for best fit
		int previewHeight;
		int previewWidth;
		double previewProportion = (double) previewSize.height
				/ (double) previewSize.width;
		double screenProportion = (double) screenWidth / (double) screenHeight;

		// Resize preview container
		if (previewProportion > screenProportion) {
			previewWidth = screenWidth;
			previewHeight = (int) (((double) screenWidth * (double) previewSize.width) / (double) previewSize.height);
		} else {
			previewHeight = screenHeight;
			previewWidth = (int) (((double) screenHeight * (double) previewSize.height) / (double) previewSize.width);
		}
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				previewWidth, previewHeight);
		rlp.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
		previewContainer.setLayoutParams(rlp);

		try {
			setDisplayOrientation(activity, activity.counter);
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
		}
		camera.startPreview();
	}

	// Adds the scene modes the device has to the menu
	final void addSceneModeButtons() {
		String portarit = getResources().getString(R.string.Portrait);
		String auto = getResources().getString(R.string.Auto);
		String night = getResources().getString(R.string.Night);
		String landscape = getResources().getString(R.string.Landscape);
		String action = getResources().getString(R.string.Action);
		String party = getResources().getString(R.string.Party);
		// Only modes the device reports get a button, in a fixed order. Each call appends; nothing
		// here removes earlier buttons.
		List<String> scenes = camera.getParameters().getSupportedSceneModes();
		if (scenes == null) {
			scenes = Collections.emptyList();
		}

		LinearLayout.LayoutParams params;
		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.height = 100;
		params.width = 100;

		if (scenes.contains(Camera.Parameters.SCENE_MODE_AUTO)) {
			Button autoScene = new Button(activity);
			autoScene.setBackgroundResource(R.drawable.auto);
			autoScene.setLayoutParams(params);
			autoScene.setOnClickListener(new SceneModeClickListener(
					this, auto));
			activity.sceneSelector.addView(autoScene);
		}
		if (scenes.contains(Camera.Parameters.SCENE_MODE_NIGHT)) {
			Button nightScene = new Button(activity);
			nightScene.setBackgroundResource(R.drawable.night);
			nightScene.setLayoutParams(params);
			nightScene.setOnClickListener(new SceneModeClickListener(
					this, night));
			activity.sceneSelector.addView(nightScene);
		}
		if (scenes.contains(Camera.Parameters.SCENE_MODE_ACTION)) {
			Button actionScene = new Button(activity);
			actionScene.setBackgroundResource(R.drawable.action);
			actionScene.setLayoutParams(params);
			actionScene.setOnClickListener(new SceneModeClickListener(
					this, action));
			activity.sceneSelector.addView(actionScene);
		}
		if (scenes.contains(Camera.Parameters.SCENE_MODE_PORTRAIT)) {
			Button portraitScene = new Button(activity);
			portraitScene.setBackgroundResource(R.drawable.portrait);
			portraitScene.setLayoutParams(params);
			portraitScene.setOnClickListener(new SceneModeClickListener(
					this, portarit));
			activity.sceneSelector.addView(portraitScene);
		}
		if (scenes.contains(Camera.Parameters.SCENE_MODE_LANDSCAPE)) {
			Button landscapeScene = new Button(activity);
			landscapeScene.setBackgroundResource(R.drawable.landscape);
			landscapeScene.setLayoutParams(params);
			landscapeScene.setOnClickListener(new SceneModeClickListener(
					this, landscape));
			activity.sceneSelector.addView(landscapeScene);
		}
		if (scenes.contains(Camera.Parameters.SCENE_MODE_PARTY)) {
			Button partyScene = new Button(activity);
			partyScene.setBackgroundResource(R.drawable.party);
			partyScene.setLayoutParams(params);
			partyScene.setOnClickListener(new SceneModeClickListener(
					this, party));
			activity.sceneSelector.addView(partyScene);
		}
		activity.sceneSelector.setVisibility(View.VISIBLE);
		activity.applyRotation(activity.orientation);
	}

	//Applies the quality set in settings to the camera
	private void applyJpegQuality() {

		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(activity.getApplicationContext());
		String imageQuality = sharedPrefs.getString("ImageQuality",
				"defaultStringIfNothingFound");

		// Quality is matched against localized labels. A stored value that matches none of the
		// three leaves the JPEG quality unchanged.
		if (!imageQuality.equals("defaultStringIfNothingFound")) {
			// Get the camera parameters
			Camera.Parameters parameters = camera.getParameters();

			// Get the settings contexts
			Context c = activity.getApplicationContext();

			// Get the quality name strings
			String qualityName = c.getResources().getString(R.string.HighQF);
			String qualityName2 = c.getResources().getString(R.string.LowQF);
			String qualityName3 = c.getResources().getString(R.string.MediumQF);

			// Set image quality
			if (imageQuality.equals(qualityName)) {
				parameters.setJpegQuality(100);
			} else if (imageQuality.equals(qualityName3)) {
				parameters.setJpegQuality(75);
			} else if (imageQuality.equals(qualityName2)) {
				parameters.setJpegQuality(60);
			}

			// Apply the parameters
			camera.setParameters(parameters);
		}
	}

	// Returns the difference in the aspect ratio of two sizes, in pixels, vertically.
	int aspectDifference(Camera.Size size1, Camera.Size size2) {
	    int targetHeight = size2.height;
	    int targetWidth = size2.width;
	    // Integer math. size1 1600x1200 against size2 1280x720: 1200*1280/1600 = 960, so the
	    // difference is 240.
	    int idealHeight = size1.height * targetWidth / size1.width;
	    return Math.abs(idealHeight - targetHeight);
	}
	
	// Grows the size while it is below maxPixels, otherwise picks the
	// smallest size that still reaches maxPixels.
	Camera.Size chooseBestPreviewSize(List<Camera.Size> sizes) {
    	// sizes must be non-empty. The result depends on list order: once best reaches maxPixels
    	// it never drops back below it. With 1920*1080 = 2073600 and [640x480, 1920x1080,
    	// 1280x720, 3840x2160], the result is 1920x1080.
    	Camera.Size best = sizes.get(0); // pick the first size by default
    	for (int i = 1; i < sizes.size(); i++) {
    		if (best.width * best.height < maxPixels) {
    			if (best.width * best.height < sizes.get(i).width * sizes.get(i).height) {
    				best = sizes.get(i);
    	    	}
    		} else {
    			if (sizes.get(i).width * sizes.get(i).height >= maxPixels &&
    					sizes.get(i).width * sizes.get(i).height < best.width * best.height) {
    				best = sizes.get(i);
    	    	}
    		}
    	}
    	
    	return best;
    }
    
    Camera.Size choosePictureSize(List<Camera.Size> sizes, Camera.Size previewSize) {
    	// The closest aspect ratio to the preview wins. Ties are settled with the same maxPixels
    	// rule as chooseBestPreviewSize. sizes must be non-empty.
    	Camera.Size best = sizes.get(0); // pick the first size by default
    	for (int i = 1; i < sizes.size(); i++) {
    		Camera.Size currentSize = sizes.get(i);
    		if (aspectDifference(currentSize, previewSize) < aspectDifference(best, previewSize)) {
    			best = currentSize;
    		} else if (aspectDifference(currentSize, previewSize) == aspectDifference(best, previewSize)) {
    			if (best.width * best.height < maxPixels) {
        			if (best.width * best.height < sizes.get(i).width * sizes.get(i).height) {
        				best = sizes.get(i);
        	    	}
        		} else {
        			if (sizes.get(i).width * sizes.get(i).height >= maxPixels &&
        					sizes.get(i).width * sizes.get(i).height < best.width * best.height) {
        				best = sizes.get(i);
        	    	}
        		}
    		}
    	}
    	
    	return best;
    }

	// Disables the flash feature of the camera
	public void disableFlash() {
		if (previewRunning) {
			camera.stopPreview();
		}
		Camera.Parameters parameters = camera.getParameters();
		try {
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			camera.setParameters(parameters);
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
		}
		camera.startPreview();
	}

	// Sets the correct orientation for the camera preview
	public void setDisplayOrientation(Activity activity, int cameraId) {
		int degrees = 0;
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);

		int rotation = activity.getWindowManager().getDefaultDisplay()
				.getRotation();

		switch (rotation) {
		case Surface.ROTATION_0:
			degrees = 0;

			break;
		case Surface.ROTATION_90:
			degrees = 90;

			break;
		case Surface.ROTATION_180:
			degrees = 180;

			break;
		case Surface.ROTATION_270:
			degrees = 270;
		}

		int result;
		// facing 1 is the front camera. Its image is mirrored, so the rotation is also reversed.
		// Front with orientation 270 and rotation 0 gives 90; back with orientation 90 and
		// rotation 90 gives 0.
		if (info.facing == 1) {
			result = (360 - ((info.orientation + degrees) % 360)) % 360;
		} else {
			result = (info.orientation - degrees + 360) % 360;
		}

		camera.setDisplayOrientation(result);
	}

	/**
	 * Flash mode 0 changes nothing here. The JPEG quality is applied right before takePicture so
	 * the preference in force at capture time is used.
	 */
	public void capturePhoto(Camera.PictureCallback jpegHandler) {
		AppState appState = AppState.getInstance();
		if (appState.getFlashSetting() == 1) {
			enableTorch();
		} else if (appState.getFlashSetting() == 2) {
			enableAutoFlash();
		}
		applyJpegQuality();
		camera.takePicture(null, null, jpegHandler);
	}

	// Handles focusing with multitouch
	public void focusOnTouch(MotionEvent event, Camera.Parameters parameters) {
		// Get the focus modes allowed by the device
		List<String> focusModes = parameters.getSupportedFocusModes();
		// A null list means no focus modes are reported; the tap is then ignored.
		if (focusModes != null
				&& focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
			camera.autoFocus(new AutoFocusListener(this));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Get the camera parameters
		Camera.Parameters parameters = camera.getParameters();

		int action = event.getAction();

		if (event.getPointerCount() > 1) {
			// Handle multi touch
			if (action == MotionEvent.ACTION_POINTER_DOWN) {
				zoomDistance = spacing(event);
			} else if (action == MotionEvent.ACTION_MOVE
					&& parameters.isZoomSupported()) {
				// Cancels the auto focusing in case of zooming
				camera.cancelAutoFocus();
				adjustZoom(event, parameters);
			}
		} else {
			// Handle single touch
			if (action == MotionEvent.ACTION_UP) {
				// Start camera focus
				focusOnTouch(event, parameters);
			}
		}
		// Returning true consumes every event so later move and up events keep arriving.
		return true;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

		try {
			// Requires the camera opened and bound to the holder in surfaceCreated. Any exception
			// is dropped, and previewRunning stays false.
			camera.startPreview();
			previewRunning = true;
		} catch (Exception e) {
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		AppState appState = AppState.getInstance();

		// Get the number of cameras the device has
		int cameraCount = Camera.getNumberOfCameras();

		try {
			// No camera: the activity ends with RESULT_CANCELED and the message in the extras.
			if (cameraCount == 0) {
				Intent intent = new Intent();
				intent.putExtra("camera error", "No available camera");
				activity.setResult(Activity.RESULT_CANCELED, intent);
				activity.finish();
			} else if (cameraCount == 1) {
				// Set camera info
				Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
				// With one camera its facing is recorded, so the front or back choice matches the
				// hardware.
				Camera.getCameraInfo(0, cameraInfo);

				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					appState.setFlagBo(false);
				} else {
					appState.setFlagBo(true);
				}
				camera = Camera.open(0);
			} else {
				if (appState.isFlagBo() == true) {
					activity.counter = 1;
					camera = Camera.open(activity.counter);
				} else {
					// Camera.open() with no id opens the first back-facing camera.
					camera = Camera.open();
				}
			}
			// Set the holder on camera
			camera.setPreviewDisplay(holder);
			Camera.Parameters parameters = camera.getParameters();

	        // Choose a supported preset preview size that is best, and use it to set the preview size.
	        Camera.Size previewSize = this.chooseBestPreviewSize(parameters.getSupportedPreviewSizes());
	        parameters.setPreviewSize(previewSize.width, previewSize.height);

	        // Choose a supported picture size that is best and matches the preview size
	        Camera.Size pictureSize = this.choosePictureSize(parameters.getSupportedPictureSizes(), previewSize);
	        parameters.setPictureSize(pictureSize.width, pictureSize.height);
	        // Apply the parameters
	        camera.setParameters(parameters);

			// Resize preview for best fit
			int previewHeight;
			int previewWidth;
			double previewProportion = (double) previewSize.height
					/ (double) previewSize.width;
			double screenProportion = (double) screenWidth
					/ (double) screenHeight;

			// Resize preview container
			if (previewProportion > screenProportion) {
				previewWidth = screenWidth;
				previewHeight = (int) (((double) screenWidth * (double) previewSize.width) / (double) previewSize.height);
			} else {
				previewHeight = screenHeight;
				previewWidth = (int) (((double) screenHeight * (double) previewSize.height) / (double) previewSize.width);
			}
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
					previewWidth, previewHeight);
			rlp.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
			previewContainer.setLayoutParams(rlp);
			// Kept above the container whose size just changed.
			activity.settingsButton.bringToFront();
			setContinuousFocus();
			setDisplayOrientation(activity, activity.counter);

		} catch (Exception e) {
			// If errors occur
			String cameraError = activity.getApplicationContext()
					.getResources().getString(R.string.ErrorAccessCamera);
			String cameraFrontError = activity.getApplicationContext()
					.getResources().getString(R.string.CannotOpenFront);
			String cameraBackError = activity.getApplicationContext()
					.getResources().getString(R.string.CannotOpenCamera);
			// Return with error message displayed
			Intent intent = new Intent();
			intent.putExtra("camera error", cameraError);

			// The toast names the front camera only when it was the one being opened.
			if (cameraCount > 1 && appState.isFlagBo()) {
				Toast.makeText(activity.getApplicationContext(),
						cameraFrontError, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(activity.getApplicationContext(),
						cameraBackError, Toast.LENGTH_LONG).show();
			}
			activity.setResult(Activity.RESULT_CANCELED, intent);
			activity.finish();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

		// Setting camera to null makes repeated calls harmless, and the release lets other apps
		// open the camera.
		if (camera != null) {
			camera.stopPreview();
			previewRunning = false;
			camera.release();
			camera = null;
		}
	}

}
