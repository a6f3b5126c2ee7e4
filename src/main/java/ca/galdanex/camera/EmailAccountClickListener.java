/*
 * Handles the email choice in the account method dialog. It starts the email account creation
 * screen from the login activity with a slide transition, then closes the chooser.
 */
package ca.galdanex.camera;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

class EmailAccountClickListener implements View.OnClickListener {

    final AccountMethodClickListener accountMethod;
    private final AlertDialog dialog;

    EmailAccountClickListener(AccountMethodClickListener accountMethod, AlertDialog dialog) {
        this.accountMethod = accountMethod;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View arg0) {
        Intent createAccount = new Intent(accountMethod.activity,
                CreateAccount.class);
        createAccount.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        accountMethod.activity.startActivity(createAccount);
        new ActivityTransitions().slideRight(accountMethod.activity);
        // The chooser cannot be cancelled by the user, so dismissing it here is how it closes.
        dialog.dismiss();
    }
}
