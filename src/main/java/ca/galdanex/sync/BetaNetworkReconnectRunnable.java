/*
 * Shows the networkreconnect string through showInfoMessage when the current activity is the
 * credential screen; on any other screen, or when none is set, run does nothing.
 */
package ca.galdanex.sync;

import ca.galdanex.camera.R;
import ca.galdanex.camera.UserCredentialSetAndCheckActivity;

class BetaNetworkReconnectRunnable implements Runnable{
    final BetaKeyUpdateTask owner;
    BetaNetworkReconnectRunnable(BetaKeyUpdateTask owner){
        this.owner = owner;
    }

    @Override
    public void run() {
        if(SyncUtils.currentActivity instanceof UserCredentialSetAndCheckActivity){
            ((UserCredentialSetAndCheckActivity)SyncUtils.currentActivity).showInfoMessage(R.string.networkreconnect);
        }
    }
}
