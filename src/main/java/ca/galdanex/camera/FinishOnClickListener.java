/*
 * Click handler that finishes the given FullScreenSecureActivity when any bound view is tapped.
 */
package ca.galdanex.camera;

import android.view.View;

class FinishOnClickListener implements View.OnClickListener {

    final FullScreenSecureActivity self;

    FinishOnClickListener(FullScreenSecureActivity self) {
        this.self = self;
    }

    public void onClick(View view) {
        self.finish();
    }
}
