/*
 * Group-level task that copies an integer list from the intent into the shared group object, then
 * sends a per-level list request for the inherited record index.
 */
package ca.galdanex.camera.intenttasks;

import android.content.Context;
import android.content.Intent;

import ca.galdanex.camera.request.CalListForLevelRequest;

import java.util.ArrayList;

public class EventDayPartitionTask extends GroupLevelOperation {
    
    public EventDayPartitionTask(final Context context, final Intent intent) {
        super(context, intent);
    }
    
    @Override
    protected void runQuery() {
        final ArrayList<Integer> sPL = intent.getIntegerArrayListExtra("ca.galdanex.camera.EventDayPartitionList");
        // The list is stored as given, so an intent without this extra leaves photoTags null.
        group.photoTags = sPL;
        
    }
    
   
    @Override
    protected void runCommand() {
       
        final CalListForLevelRequest rCalListForLevelTask = new CalListForLevelRequest(context, recordIndex);
        rCalListForLevelTask.send();
    }
    
}
