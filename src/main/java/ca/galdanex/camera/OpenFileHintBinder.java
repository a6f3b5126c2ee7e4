/*
 * Sets a chat row's content text to the click-to-open-file hint; the view, message and position
 * are not read.
 */
package ca.galdanex.camera;

import android.view.View;

class OpenFileHintBinder implements ChatItemAction
{
    final ContactMessageAdapter adapter;

    OpenFileHintBinder(ContactMessageAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public void apply(View rootView, ChatViewHolder holder, Message2 message, int position)
    {
        holder.content.setText(R.string.click_to_open_file);
    }
}
