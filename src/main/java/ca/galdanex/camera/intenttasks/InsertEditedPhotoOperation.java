/*
 * Registers an edited photo with the database. A command copies the edited photo's ID, new file
 * name, path and access time from the intent into an InsertEditedPhotoRequest. The service's query
 * reply only reopens the current gallery view.
 */
package ca.galdanex.camera.intenttasks;

import android.content.Context;
import android.content.Intent;

import ca.galdanex.camera.request.InsertEditedPhotoRequest;

public class InsertEditedPhotoOperation extends DBOperation {

    public InsertEditedPhotoOperation(Context context, Intent intent) {
        super(context, intent);
    }

    @Override
    protected boolean isValid() {
        return true;
    }

    @Override
    protected void runQuery() {
        this.refreshPhotos();
    }

    @Override
    protected void runCommand() {
        // A missing ID defaults to -1.
        int photoId = intent.getIntExtra("ca.galdanex.camera.EditedPhotoID", -1);
        String newFileName = intent.getStringExtra("ca.galdanex.camera.NewFileName");
        String newFilePath = intent.getStringExtra("ca.galdanex.camera.NewFilePath");
        String accessTime = intent.getStringExtra("ca.galdanex.camera.NewAccessTime");

        new InsertEditedPhotoRequest(this.context, photoId, newFileName, newFilePath, accessTime).send();
    }
}
