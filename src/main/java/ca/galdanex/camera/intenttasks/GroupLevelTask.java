/*
 * Group-level task that reads a level and a group count from the intent into the shared group
 * object. It then sends a jump-to-level request for the record index, using a level taken from a
 * separate extra.
 */
package ca.galdanex.camera.intenttasks;

import android.content.Context;
import android.content.Intent;

import ca.galdanex.camera.request.JumpToLevelAndListRequest;

public class GroupLevelTask extends GroupLevelOperation {
    
    public GroupLevelTask(final Context context, final Intent intent) {
        super(context, intent);
    }
    
    @Override
    protected void runQuery() {
        final int gL = intent.getIntExtra("ca.galdanex.camera.JumpToLevel", 0);
        final int nOG = intent.getIntExtra("ca.galdanex.camera.NumOfGroups", 0);
        // Both extras default to 0 when absent, so an intent carrying neither sets viewType and
        // lastPosition to 0.
        group.viewType = gL;
        group.lastPosition = nOG;
       
    }
    
    @Override
    protected void runCommand() {
        // The request takes this separate "groupLevel" extra, not the value just stored in
        // group.viewType.
        final int groupLevel = intent.getIntExtra("ca.galdanex.camera.groupLevel", 0);
        
        final JumpToLevelAndListRequest rJumpToLevelAndListTask = new JumpToLevelAndListRequest(context, recordIndex, groupLevel);
        rJumpToLevelAndListTask.send();
    }
    
}
