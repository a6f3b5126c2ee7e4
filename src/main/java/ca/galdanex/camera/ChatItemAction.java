/*
 * Callback run on one chat row with its view, holder, message and position.
 */
package ca.galdanex.camera;

import android.view.View;

interface ChatItemAction
{
    void apply(View view, ChatViewHolder holder, Message2 message, int index);
}
