/*
 * Marks a voice row as playing. The clicked view must be a TextView; its text is cleared and a
 * playing icon is set at its right side.
 */
package ca.galdanex.camera;

import android.view.View;
import android.widget.TextView;

class VoicePlayingBinder implements ChatItemAction
{
    final ContactMessageAdapter adapter;

    VoicePlayingBinder(ContactMessageAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public void apply(View rootView, ChatViewHolder holder, Message2 message, int position)
    {
        ((TextView) rootView).setText("");
        ((TextView) rootView).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.chatto_voice_playing, 0);
    }
}
