/*
 * Opens a dialog that offers two ways to create an account when a control on the login screen is
 * clicked. The chooser layout holds two buttons. Each button gets a listener that holds this
 * object, through which it reaches the activity, and the dialog itself, which that listener
 * dismisses after it starts the matching account screen.
 */
package ca.galdanex.camera;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

class AccountMethodClickListener implements View.OnClickListener {

    final LoginActivity activity;

    AccountMethodClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        AlertDialog alertDialog = new AlertDialog.Builder(activity).create();

        LayoutInflater li = activity.getLayoutInflater();

        LinearLayout ll = (LinearLayout) li.inflate(R.layout.createaccount_method_select, null);
        TextView title = (TextView) li.inflate(R.layout.dialog_title, null);

        alertDialog.setCustomTitle(title);
        alertDialog.setView(ll);
        // The back key and outside touches cannot close the dialog, so it closes only through one
        // of the two buttons.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setTitle(R.string.emailorphonenumber);
        alertDialog.show();

        // The buttons are looked up in the inflated layout, which is the dialog's view.
        Button p1Btn = (Button) ll.findViewById(R.id.useemail);
        Button p2Btn = (Button) ll.findViewById(R.id.usephonenumber);

        p1Btn.setOnClickListener(new EmailAccountClickListener(this, alertDialog));
        p2Btn.setOnClickListener(new PhoneAccountClickListener(this, alertDialog));
    }
}
