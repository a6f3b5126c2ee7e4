/*
 * Asks the service to regenerate the search list. The request has no extras and is always valid,
 * so every send starts the service.
 */
package ca.galdanex.camera.request;

import android.content.Context;

public class GenerateListForSearchRequest extends DBServiceRequest {
    public GenerateListForSearchRequest(Context context) {
        super(context);
        intent.setAction("GenerateListForSearch");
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
