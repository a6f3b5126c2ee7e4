/*
 * Records in the shared account manager that this device accepted the terms, then closes the
 * dialog that holds the button.
 */
package ca.galdanex.camera;

import android.app.Dialog;
import android.view.View;

class DismissDialogListener2 implements View.OnClickListener {

    final LoginActivity activity;
    private final Dialog dlg;

    DismissDialogListener2(LoginActivity activity, Dialog dlg) {
        this.activity = activity;
        this.dlg = dlg;
    }

    @Override
    public void onClick(View view) {
        LoginActivity.accountManager.setDeviceAcceptedTerms(true);
        dlg.dismiss();
    }
}
