/*
 * Activity base that records a power key press in AppState through setFlagBk(true), then lets the
 * default key handling decide the result.
 */
package ca.galdanex.camera;

import android.app.Activity;
import android.view.KeyEvent;

public class KeyAwareActivity extends Activity {

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
       if (keyCode == KeyEvent.KEYCODE_POWER)
        {
    	   AppState.getInstance().setFlagBk(true);
        }      

        return super.onKeyDown(keyCode, event);
    }

	

}
