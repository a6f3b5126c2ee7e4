/*
 * Toggles a play/pause button whose text holds its state. The text "0" switches the button to the
 * pause drawable and the text "1". Any other text switches it to the play drawable and the text
 * "0".
 */
package ca.galdanex.camera;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

class PlayPauseClickListener implements View.OnClickListener {
    final PhotoGridAdapter owner;

    PlayPauseClickListener(PhotoGridAdapter adapter, LinearLayout lLayout, Button btn) {
        owner = adapter;
        this.lLayout = lLayout;
        this.btn = btn;
    }

    private final LinearLayout lLayout;
    private final Button btn;
    @Override
    public void onClick(View view) {

        // Assumes lLayout's first child is a PhotoGridView; rendering is cancelled on every toggle.
        PhotoGridView ov = (PhotoGridView)lLayout.getChildAt(0);
        ov.cancelRender();
        // Only the exact text "0" counts as the first state, so any other label flips the button
        // back to "0".
        if (btn.getText().equals("0")) {

            btn.setBackgroundResource(R.drawable.pause_button);
            btn.setText("1");
        } else {

            btn.setBackgroundResource(R.drawable.play_button);
            btn.setText("0");

        }
    }
}
