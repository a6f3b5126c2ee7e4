/*
 * Group-level task that stores the group count from the intent in the shared group object, then
 * sends a per-level list request for the record index.
 */
package ca.galdanex.camera.intenttasks;

import android.content.Context;
import android.content.Intent;

import ca.galdanex.camera.request.CalListForLevelRequest;

public class NumOfGroupsTask extends GroupLevelOperation {
    
    public NumOfGroupsTask(final Context context, final Intent intent) {
        super(context, intent);
    }
    
    @Override
    protected void runQuery() {
        final int nOG = intent.getIntExtra("ca.galdanex.camera.NumOfGroups", 0);
        // An intent without the extra stores 0 here.
        group.lastPosition = nOG;
        final int oG = group.viewType;
       
    }
    
    @Override
    protected void runCommand() {
        final CalListForLevelRequest rCalListForLevelTask = new CalListForLevelRequest(context, recordIndex);
        rCalListForLevelTask.send();
    }
    
}
