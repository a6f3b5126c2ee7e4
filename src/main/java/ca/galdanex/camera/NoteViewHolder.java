/*
 * Holds a row's title TextView and thumbnail ImageView together.
 */
package ca.galdanex.camera;

import android.widget.ImageView;
import android.widget.TextView;

class NoteViewHolder {
    TextView titleView;
    ImageView thumbView;
}
