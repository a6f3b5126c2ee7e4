/*
 * Handles delete-photo intents. A query result reopens the current view, then passes the file
 * paths carried in the intent to a FileDeleteTask. A command sends a DeletePhotoRequest with the
 * intent's ID list.
 */
package ca.galdanex.camera.intenttasks;

import android.content.Context;
import android.content.Intent;

import ca.galdanex.camera.FileDeleteTask;
import ca.galdanex.camera.request.DeletePhotoRequest;

import java.util.ArrayList;
import java.util.Objects;

public class DeletePhotoOperation extends DBOperation {

    private ArrayList deletePhotoPaths = new ArrayList<String>();

    public DeletePhotoOperation(Context context, Intent intent) {
        super(context, intent);
        // The paths are read once, at construction, and reused by runQuery. The list is null when
        // the extra is absent.
        this.deletePhotoPaths = intent.getStringArrayListExtra("ca.galdanex.camera.DeletePhotoPath");
    }

    @Override
    protected boolean isValid() {
        return true;
    }

    @Override
    protected void runQuery() {
        gallery.reopenCurrent();
        new FileDeleteTask(Objects.requireNonNull(gallery), gallery, this.deletePhotoPaths).execute(new String[0]);
    }

    @Override
    protected void runCommand() {
        ArrayList photoIds =  intent.getIntegerArrayListExtra("ca.galdanex.camera.IDList");
        new DeletePhotoRequest(this.context, photoIds).send();
    }
}
