/*
 * Group-level task that pulls six parallel lists from a bundle extra, unwraps them through
 * DBService, and inserts them into the shared group object over an index range taken from the
 * intent. It then calls refreshList or refreshTopAdapter, depending on the start index and query
 * offset. Its command step sends a per-level list request for the record index.
 */
package ca.galdanex.camera.intenttasks;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ca.galdanex.camera.DBService;
import ca.galdanex.camera.request.CalListForLevelRequest;

import java.util.ArrayList;

public class ListOfListTask extends GroupLevelOperation {
    
    public ListOfListTask(final Context context, final Intent intent) {
        super(context, intent);
    }
    
    @Override
    protected void runQuery() {
        final Bundle lOLYMDWSBundle = intent.getBundleExtra("ca.galdanex.camera.ListOfListYMDWSBundle");
        // Without the bundle, no groups are inserted and no refresh is made.
        if (lOLYMDWSBundle != null) {
            final ArrayList dIOLOL = DBService.unwrapObjects(lOLYMDWSBundle
                    .getParcelableArrayList("ca.galdanex.camera.DisplayIndexListOfList"));
            final ArrayList sPLOL = DBService.unwrapObjects(lOLYMDWSBundle
                    .getParcelableArrayList("ca.galdanex.camera.SetPartitionListOfList"));
            final ArrayList pNLOL = DBService.unwrapStringLists(lOLYMDWSBundle
                    .getParcelableArrayList("ca.galdanex.camera.PhotoNameListOfList"));
            final ArrayList pPL = DBService.unwrapStringLists(lOLYMDWSBundle
                    .getParcelableArrayList("ca.galdanex.camera.PhotoPathList"));
            final ArrayList fIL = DBService.unwrapObjects(lOLYMDWSBundle.getParcelableArrayList("ca.galdanex.camera.FullIndexList"));
            final ArrayList gIILOL = DBService.unwrapObjects(lOLYMDWSBundle
                    .getParcelableArrayList("ca.galdanex.camera.GroupIDListOfList"));
            int startIndex = intent.getIntExtra("ca.galdanex.camera.StartIndex", 0);
            // When the extra is absent, the current group.lastPosition is passed as the end of the
            // range.
            final int endIndex = intent.getIntExtra("ca.galdanex.camera.EndIndex", group.lastPosition);
            group.insertGroups(dIOLOL, sPLOL, pNLOL, pPL, fIL, gIILOL, startIndex, endIndex);
            intent.getIntExtra("ca.galdanex.camera.QueryLimit", 100);
            final int qO = intent.getIntExtra("ca.galdanex.camera.QueryOffset", 0);
            // Only start index 0 together with query offset 0 calls refreshList. Any other pair,
            // for example start 0 with offset 100, calls refreshTopAdapter.
            if (startIndex == 0 && qO == 0) {
                refreshList();
            }
            else {
                refreshTopAdapter();
            }
            
        }
    }
    
    @Override
    protected void runCommand() {
       
        final CalListForLevelRequest rCalListForLevelTask = new CalListForLevelRequest(context, recordIndex);
        rCalListForLevelTask.send();
    }
    
}
