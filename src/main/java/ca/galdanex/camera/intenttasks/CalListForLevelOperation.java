/*
 * Fetches and applies the grouped list for one page record. A command sends CalListForLevelRequest
 * for the record index read from the intent. The service's reply comes back as a query carrying a
 * bundle of lists. These are unwrapped and merged into the record's PageItem, and then either the
 * whole grid or only the top adapter is refreshed.
 */
package ca.galdanex.camera.intenttasks;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ca.galdanex.camera.DBService;
import ca.galdanex.camera.request.CalListForLevelRequest;

import java.util.ArrayList;

public class CalListForLevelOperation extends GroupLevelOperation {

    public CalListForLevelOperation(Context context, Intent intent) {
        super(context, intent);
    }

    @Override
    protected void runQuery() {
        Bundle AllListFBA = intent.getBundleExtra("ca.galdanex.camera.AllListFBABundle");
        // A reply without the bundle is ignored. group is non-null here because handle calls
        // runQuery only after isValid has passed.
        if(AllListFBA != null) {
            ArrayList displayIndexListOfList = DBService.unwrapObjects(AllListFBA.getParcelableArrayList("ca.galdanex.camera.DisplayIndexListOfList"));
            ArrayList setPartitionListOfList = DBService.unwrapObjects(AllListFBA.getParcelableArrayList("ca.galdanex.camera.SetPartitionListOfList"));
            ArrayList photosPathListOfList = DBService.unwrapStringLists(AllListFBA.getParcelableArrayList("ca.galdanex.camera.PhotoNameListOfList"));
            ArrayList photoPathList = DBService.unwrapStringLists(AllListFBA.getParcelableArrayList("ca.galdanex.camera.PhotoPathList"));
            ArrayList fullIndexList = DBService.unwrapObjects(AllListFBA.getParcelableArrayList("ca.galdanex.camera.FullIndexList"));
            ArrayList groupIDListOfList = DBService.unwrapObjects(AllListFBA.getParcelableArrayList("ca.galdanex.camera.GroupIDListOfList"));
            int start = intent.getIntExtra("ca.galdanex.camera.StartIndex", 0);
            // Without explicit bounds the insert spans from 0 to the group's lastPosition.
            int end = intent.getIntExtra("ca.galdanex.camera.EndIndex", group.lastPosition);

            ArrayList<String> captionList = AllListFBA.getStringArrayList("ca.galdanex.camera.CaptionList");
            ArrayList<String> photoDateList = AllListFBA.getStringArrayList("ca.galdanex.camera.PhotoDateList");
            ArrayList<Integer> numImagePerGroupList = AllListFBA.getIntegerArrayList("ca.galdanex.camera.NumImagePerGroupList");
            ArrayList<Integer> numGroupPerGroupList = AllListFBA.getIntegerArrayList("ca.galdanex.camera.NumGroupPerGroupList");
            ArrayList primaryGroupIDListOfList = DBService.unwrapObjects(AllListFBA.getParcelableArrayList("ca.galdanex.camera.PrimaryGroupIDListOfList"));

            // Per-group captions, dates, counts and primary IDs are appended before the
            // list-of-list data is inserted for the start to end range.
            group.appendGroup(captionList, photoDateList, numImagePerGroupList, numGroupPerGroupList, primaryGroupIDListOfList);
            group.insertGroups(displayIndexListOfList, setPartitionListOfList, photosPathListOfList, photoPathList, fullIndexList, groupIDListOfList, start, end);

            // A batch that begins at index 0 rebuilds the grid; a later batch, for example one
            // starting at 40, only refreshes the top adapter.
            if(start == 0) {
                this.refreshList();
            } else {
                this.refreshTopAdapter();
            }
        }
    }

    @Override
    protected void runCommand() {
        new CalListForLevelRequest(context, recordIndex).send();
    }

}
