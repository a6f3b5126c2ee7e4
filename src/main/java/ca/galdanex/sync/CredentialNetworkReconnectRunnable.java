/*
 * Shows the networkreconnect string through showInfoMessage when the current activity is the
 * credential screen; on any other screen, or when none is current, run has no effect.
 */
package ca.galdanex.sync;

import ca.galdanex.camera.R;
import ca.galdanex.camera.UserCredentialSetAndCheckActivity;

class CredentialNetworkReconnectRunnable implements Runnable{
    final CredentialCheckTask owner;
    CredentialNetworkReconnectRunnable(CredentialCheckTask owner){
        this.owner = owner;
    }

    @Override
    public void run() {
        if(SyncUtils.currentActivity instanceof UserCredentialSetAndCheckActivity){
            ((UserCredentialSetAndCheckActivity)SyncUtils.currentActivity).showInfoMessage(R.string.networkreconnect);
        }
    }
}
