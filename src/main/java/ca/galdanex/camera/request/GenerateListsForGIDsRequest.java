/*
 * Asks the service to build lists for the given group IDs on one page record. It sends the IDs,
 * plus that record's viewType as the group level, alongside the shared page extras.
 */
package ca.galdanex.camera.request;

import android.content.Context;

import java.util.ArrayList;

public class GenerateListsForGIDsRequest extends GroupLevelRequest {

    ArrayList groupIds;

    public GenerateListsForGIDsRequest(Context context, int recordIndex, ArrayList groupIds) {
        super(context, recordIndex);
        intent.setAction("GenerateListsAndListsOfListsForWSGivenGIDs");
        this.groupIds = groupIds;
    }

    @Override
    protected void addLevelExtras() {
        intent.putIntegerArrayListExtra("ca.galdanex.camera.GroupIDList", this.groupIds);
        intent.putExtra("ca.galdanex.camera.groupLevel", this.group.viewType);
    }
}
