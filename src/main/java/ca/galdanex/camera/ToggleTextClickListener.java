/*
 * Toggles a text view between the New label and the activity's reply prefix. Clicking while it
 * shows New switches to the prefix, unless the prefix is exactly ">> ", in which case it stays
 * New. Clicking on any other text switches it back to New.
 */
package ca.galdanex.camera;

import android.view.View;
import android.widget.TextView;

class ToggleTextClickListener
        implements View.OnClickListener
{
    final ContactMessageActivity2 activity;

    ToggleTextClickListener(ContactMessageActivity2 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        TextView textView = (TextView) view;
        if (textView.getText().toString().equals(textView.getContext().getString(R.string.New)))
        {
            if (!activity.replyPrefix.equals(">> "))
            {
                textView.setText(activity.replyPrefix);
            }
        }
        else
        {
            textView.setText(R.string.New);
        }
    }
}
