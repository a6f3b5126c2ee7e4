/*
 * Click handler set on a loaded thumbnail. With encryption off it shows only a toast. Otherwise it
 * marks qualifying messages read and passes them to the adapter's newMessageListener.
 */
package ca.galdanex.camera;

import android.view.View;
import android.widget.Toast;

class ImageClickListener implements View.OnClickListener
{
    final ThumbnailLoadTask task;

    ImageClickListener(ThumbnailLoadTask task)
    {
        this.task = task;
    }

    @Override
    public void onClick(View view)
    {
        if (!task.adapter.activity.isEncryptEnabled())
        {
            Toast.makeText(task.adapter.context, R.string.can_not_open, Toast.LENGTH_SHORT).show();
        }
        else
        {
            // Outgoing messages with a count of zero or more and no unread items do nothing on
            // click.
            if ((!task.mParams.isOutgoing()) || task.mParams.getProgress().count < 0 || task.mParams.getUnreadCount() > 0)
            {
                ContactMessageAdapter.markRead(task.adapter, task.mParams);
                task.adapter.newMessageListener.apply(view, null, task.mParams, task.mParams.getUnreadCount());
            }

        }
    }
}
