/*
 * Resolves the page record named by the intent's ListRecordIndex and treats the operation as valid
 * only when that record exists.
 */
package ca.galdanex.camera.intenttasks;

import android.content.Context;
import android.content.Intent;

import ca.galdanex.camera.AppState;
import ca.galdanex.camera.PageItem;

/**
 * Base for operations tied to one AppState page item.
 */
public abstract class GroupLevelOperation extends DBOperation {

    /**
     * This runs after the DBOperation constructor has stored intent; a missing extra yields -1.
     */
    int recordIndex = intent.getIntExtra("ca.galdanex.camera.ListRecordIndex",-1);
    PageItem group = (PageItem) AppState.pageByIndex.get(recordIndex);

    public GroupLevelOperation(Context context, Intent intent) {
        super(context, intent);
    }

    @Override
    protected boolean isValid() {
        return (this.group != null);
    }
}
