/*
 * Handles taps on one image-quality option. It sets the activity's quality button text to the
 * option's label and hides the quality selector. When the label matches the high or low resource
 * string, it also saves that label under "ImageQuality" in the default shared preferences.
 */
package ca.galdanex.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

class QualityClickListener implements View.OnClickListener {
    final CameraPreview panel;
    private String qualityValue;
    private Context context;
    public QualityClickListener(CameraPreview thePanel, String text, Context contextT) {
      panel = thePanel;
      qualityValue = text;
      context = contextT;
    }
    
    @Override
    public void onClick(View arg0) {
      panel.activity.qualityButton.setText(qualityValue);
      String high = context.getResources().getString(R.string.HighQF);
      String low = context.getResources().getString(R.string.LowQF);
      // A label that matches neither string changes only the button text and saves nothing.
      if (qualityValue.equals(high)) {
    	  SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
          // commit writes synchronously on the calling thread.
          pref.edit().putString("ImageQuality", high).commit();
      
      }
      else if (qualityValue.equals(low)) {
    	  SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
          pref.edit().putString("ImageQuality", low).commit();
      }
      panel.activity.qualitySelector.setVisibility(View.GONE);
    }

  }
