/*
 * A dialog button handler on the login screen that turns Wi-Fi on and uses the adapter's MAC
 * address as the device identifier. Once the address can be read, it is stored in the app state
 * and the account manager, and the login fields and buttons are enabled. Until then the handler
 * calls itself again every second.
 */
package ca.galdanex.camera;

import android.content.DialogInterface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.InputType;

class EnableWifiListener implements DialogInterface.OnClickListener {

    final LoginActivity activity;
    private final WifiManager wifiManager;

    EnableWifiListener(LoginActivity activity, WifiManager wifiManager) {
        this.activity = activity;
        this.wifiManager = wifiManager;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // If enabling Wi-Fi fails, nothing else happens and the controls keep their current state.
        if(wifiManager.setWifiEnabled(true))
        {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            String macAddress = wifiInfo.getMacAddress();
            // With a null address the radio is still starting: the controls stay disabled, and the
            // address is read again a second later.
            if(macAddress != null) {
                AppState ss = AppState.getInstance();
                ss.setAk(macAddress);
                LoginActivity.accountManager.setClientUniqueID(macAddress);
                // The email and password fields get their text input types here, together with
                // enabling the buttons.
                activity.emailEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                activity.passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                activity.loginButton.setEnabled(true);
                activity.createAccountButton.setEnabled(true);
                activity.changeLoginMethodButton.setEnabled(true);
            } else {
                // The retry runs this same method with the original dialog and button. Polling
                // therefore continues each second while enabling succeeds and the address stays
                // null.
                activity.loginButton.postDelayed(new Runnable() {
                    public void run() {
                        onClick(dialog, which);
                    }
                }, 1000);
            }
        }

    }
}
