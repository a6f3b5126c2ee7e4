/*
 * Swaps the chat input buttons as the user types. Any text shows the send button and hides both
 * option buttons; empty input shows the bring-up option button instead.
 */
package ca.galdanex.camera;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class MessageInputWatcher
        implements TextWatcher
{
    final ContactMessageActivity2 activity;

    MessageInputWatcher(ContactMessageActivity2 activity)
    {
        this.activity = activity;
    }


    @Override
    public void afterTextChanged(Editable editable)
    {
        if (editable.length() > 0)
        {
            // INVISIBLE keeps the button's space in the layout, while GONE frees it.
            activity.bringUpOptionButton.setVisibility(View.INVISIBLE);
            activity.bringDownOptionButton.setVisibility(View.GONE);
            activity.sendButton.setVisibility(View.VISIBLE);
        }
        else
        {
            activity.bringUpOptionButton.setVisibility(View.VISIBLE);
            activity.bringDownOptionButton.setVisibility(View.GONE);
            activity.sendButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only the text after each change matters, so the other two callbacks do nothing.
     */
    @Override
    public void beforeTextChanged(CharSequence sequence, int start, int count, int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence sequence, int start, int before, int count)
    {
    }
}
