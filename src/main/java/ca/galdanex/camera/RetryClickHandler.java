/*
 * Opens a message's voice file by passing its peer id to the adapter; only the message argument is
 * read.
 */
package ca.galdanex.camera;

import android.view.View;

class RetryClickHandler implements ChatItemAction
{
    final ContactMessageAdapter adapter;

    RetryClickHandler(ContactMessageAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public void apply(View rootView, ChatViewHolder holder, Message2 message, int position)
    {
        adapter.openVoiceFile(message.getPeerId());
    }
}
