/*
 * Changes the type of a set of photos. A command sends UpdatePhotoTypeRequest with the intent's ID
 * list and type, and the query reply asks the service to regenerate the search list.
 */
package ca.galdanex.camera.intenttasks;

import android.content.Context;
import android.content.Intent;

import ca.galdanex.camera.request.GenerateListForSearchRequest;
import ca.galdanex.camera.request.UpdatePhotoTypeRequest;

import java.util.ArrayList;

public class UpdatePhotoTypeOperation extends DBOperation {

    public UpdatePhotoTypeOperation(Context context, Intent intent) {
        super(context, intent);
    }

    @Override
    protected boolean isValid() {
        return true;
    }

    @Override
    protected void runQuery() {
        new GenerateListForSearchRequest(this.context).send();
    }

    @Override
    protected void runCommand() {
        ArrayList photoIds = intent.getIntegerArrayListExtra("ca.galdanex.camera.IDList");
        // A missing type defaults to -1, which the request rejects as negative.
        int photoType = intent.getIntExtra("ca.galdanex.camera.PhotoType", -1);

        new UpdatePhotoTypeRequest(this.context, photoIds, photoType).send();
    }
}
