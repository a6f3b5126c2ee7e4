package ca.galdanex.camera.intenttasks;

import android.content.Context;
import android.content.Intent;

import ca.galdanex.camera.AppSession;
import ca.galdanex.camera.PageItem;

/**
 * Base for operations tied to one AppSession page item.
 */
public abstract class GroupLevelOperation extends DBOperation {

    /**
     * Field initializers run after the super constructor has stored intent. A missing extra gives
     * -1.
     */
    int recordIndex = intent.getIntExtra("ca.galdanex.camera.ListRecordIndex",-1);
    PageItem group = (PageItem) AppSession.pageItems.get(recordIndex);

    public GroupLevelOperation(Context context, Intent intent) {
        super(context, intent);
    }

    @Override
    protected boolean isValid() {
        // With no group found at recordIndex, handle() does nothing.
        return (this.group != null);
    }
}
