/*
 * Asks the service for the time search list of the flat view. It has no extras and sends whenever
 * called.
 */
package ca.galdanex.camera.request;

import android.content.Context;

public class GenerateTimeSearchListRequest extends DBServiceRequest {
    public GenerateTimeSearchListRequest(Context context) {
        super(context);
        intent.setAction("GenerateTimeSearchListForFlatView");
    }

    @Override
    protected boolean isValid() {
        return true;
    }

    @Override
    protected void addExtras() {
        return;
    }
}
