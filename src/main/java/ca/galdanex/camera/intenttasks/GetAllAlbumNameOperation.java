/*
 * Asks the database service for every album name. When the reply arrives as a query, it hands the
 * name list to the gallery's selection list and ignores any failure in that call.
 */
package ca.galdanex.camera.intenttasks;

import android.content.Context;
import android.content.Intent;

import ca.galdanex.camera.request.GetAllAlbumNameRequest;

import java.util.ArrayList;

public class GetAllAlbumNameOperation extends DBOperation{

    public GetAllAlbumNameOperation(Context context, Intent intent) {
        super(context, intent);
    }

    @Override
    protected boolean isValid() {
        return true;
    }

    @Override
    protected void runQuery() {
        ArrayList allAlbumNames = intent.getStringArrayListExtra("ca.galdanex.camera.AlbumList");
        // A reply that lacks the AlbumList extra leaves the gallery unchanged.
        if(allAlbumNames != null) {
            try {
                this.gallery.setSelectedList(allAlbumNames);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    protected void runCommand() {
        new GetAllAlbumNameRequest(context).send();
    }

    public static String handlerName = "DBReturnAllAlbumNameOperationHandler";
}
