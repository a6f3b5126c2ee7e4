/*
 * Chooses what a photo row shows: a negative progress count shows the image and hides the text,
 * and any other count shows a click-to-open hint.
 */
package ca.galdanex.camera;

import android.view.View;

class PhotoStatusBinder implements ChatItemAction
{
    final ContactMessageAdapter adapter;

    PhotoStatusBinder(ContactMessageAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public void apply(View rootView, ChatViewHolder holder, Message2 message, int position)
    {
        if (message.getProgress().count < 0)
        {
            // These two calls use the adapter's current viewHolder, not the holder argument.
            adapter.viewHolder.image.setVisibility(View.VISIBLE);
            adapter.viewHolder.content.setVisibility(View.GONE);
        }
        else
        {
            holder.content.setText(R.string.Click_to_Open_Photo);
        }
    }
}
