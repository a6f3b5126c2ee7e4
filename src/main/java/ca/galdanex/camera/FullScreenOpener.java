/*
 * Starts FullScreenSecureActivity for a message's media, stored as the peer id with a bdq
 * extension. Outgoing messages also pass their progress count and bytes, and other messages pass
 * the owner and contact name. Every message passes its combined count, and a shared app flag is
 * set just before launch.
 */
package ca.galdanex.camera;

import android.content.Intent;
import android.view.View;

import java.io.File;

class FullScreenOpener implements ChatItemAction
{
    final ContactMessageAdapter adapter;

    FullScreenOpener(ContactMessageAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public void apply(View rootView, ChatViewHolder holder, Message2 message, int position)
    {
        Intent intent = new Intent(adapter.context, FullScreenSecureActivity.class);
        // NEW_TASK lets the adapter's context start the activity even when that context is not an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("isInComing", message.isOutgoing());
        // The regex strips the last extension, so peer 42 gives "42.bdq" and then "42".
        intent.putExtra("filename", new File(message.getPeerId() + "." + "bdq").getName().replaceFirst("[.][^.]+$", ""));
        intent.putExtra("QPATH", message.getPeerId() + "." + "bdq");
        if (message.isOutgoing())
        {
            intent.putExtra("QSETTINGS-time", message.getProgress().count);
            intent.putExtra("QSETTINGS-duration", message.getProgress().bytes);
        }
        else
        {
            intent.putExtra("OWNER", adapter.activity.getOwner());
            intent.putExtra("VFNAME", adapter.activity.getContactName());
        }
        intent.putExtra("QVIEWRECORD-time", message.getCombinedCount().count);

        AppState.getInstance().setFlagM(true);
        adapter.context.startActivity(intent);
    }
}
