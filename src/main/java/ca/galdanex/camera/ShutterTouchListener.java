package ca.galdanex.camera;

import android.view.MotionEvent;
import android.view.View;

/**
 * Swaps the capture button's background while it is pressed and takes a picture
 * when it is released.
 */
public class ShutterTouchListener implements View.OnTouchListener {
  final AndroidCameraActivity activity;
  public ShutterTouchListener(AndroidCameraActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public boolean onTouch(View v, MotionEvent event) {
    if(event.getAction() == MotionEvent.ACTION_DOWN) {
        activity.captureButton.setBackgroundResource(R.drawable.camera_pressed);
    }
    else if(event.getAction() == MotionEvent.ACTION_UP) {
        activity.captureButton.setBackgroundResource(R.drawable.camera);
        // The picture is taken on release, not on press.
        activity.takePicture();
    }
    // Returning false leaves the event to the view's own touch handling.
    return false;
  }
}
