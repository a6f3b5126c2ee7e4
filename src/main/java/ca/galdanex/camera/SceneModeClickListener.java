/*
 * Handles taps on one scene-mode option. It sets the activity's scene button text, maps the label
 * to the matching camera scene-mode constant, picks a focus mode, applies the parameters to the
 * camera and hides the scene selector. The labels are compared with localized resource strings, so
 * the mapping follows the current locale.
 */
package ca.galdanex.camera;

import android.hardware.Camera;
import android.os.Build;
import android.view.View;

import java.util.List;

class SceneModeClickListener implements View.OnClickListener {
	final CameraPreview panel;
	private String sceneMode;
	public SceneModeClickListener(CameraPreview thePanel, String text) {
		panel = thePanel;
		sceneMode = text;
	}
	
	@Override
	public void onClick(View arg0) {
	  panel.activity.sceneModeButton.setText(sceneMode);
	  Camera.Parameters params = panel.camera.getParameters();
	  String portrait = panel.getResources().getString(R.string.Portrait);
	  String auto = panel.getResources().getString(R.string.Auto);
	  String night = panel.getResources().getString(R.string.Night);
	  String landscape = panel.getResources().getString(R.string.Landscape);
	  String action = panel.getResources().getString(R.string.Action);
	  String party = panel.getResources().getString(R.string.Party);
	  // A label that matches none of the six strings leaves the scene mode as the camera already
	  // had it.
	  if (sceneMode.equals(auto)) {
	    params.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
	  }
	  else if (sceneMode.equals(night)) {
	    params.setSceneMode(Camera.Parameters.SCENE_MODE_NIGHT);
	  }
	  else if (sceneMode.equals(action)) {
	    params.setSceneMode(Camera.Parameters.SCENE_MODE_ACTION);
	  }
	  else if (sceneMode.equals(portrait)) {
	    params.setSceneMode(Camera.Parameters.SCENE_MODE_PORTRAIT);
	  }
	  else if (sceneMode.equals(landscape)) {
	    params.setSceneMode(Camera.Parameters.SCENE_MODE_LANDSCAPE);
	  }
	  else if (sceneMode.equals(party)) {
	    params.setSceneMode(Camera.Parameters.SCENE_MODE_PARTY);
	  }
	  // continuous-picture focus is only available from API 14 on
	  List<String> fModes = params.getSupportedFocusModes();
	  // When continuous-picture focus is unavailable, the code falls back to auto focus, and if
	  // neither is supported it leaves the focus mode unchanged.
	  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH &&
	      fModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
	    params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
	  }
	  else if (fModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
        params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
      }
	  // Nothing set on params takes effect until this call hands the parameters back to the
	  // camera.
	  panel.camera.setParameters(params);
	  panel.activity.sceneSelector.setVisibility(View.GONE);
	}

}
