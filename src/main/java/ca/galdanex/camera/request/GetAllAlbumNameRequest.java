/*
 * Asks the service for all album names. With no extras and no checks, every send starts the
 * service.
 */
package ca.galdanex.camera.request;

import android.content.Context;

public class GetAllAlbumNameRequest extends DBServiceRequest {
    public GetAllAlbumNameRequest(Context context) {
        super(context);
        intent.setAction("GetAllAlbumName");

    }

    @Override
    protected boolean isValid() {
        return true;
    }

    @Override
    protected void addExtras() {

    }
}
