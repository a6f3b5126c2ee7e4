/*
 * Asks the service to jump a page record to the given group level. That level is sent as passed
 * in, not taken from the record's viewType.
 */
package ca.galdanex.camera.request;

import android.content.Context;

public class JumpToLevelAndListRequest extends GroupLevelRequest {

    int groupLevel;

    public JumpToLevelAndListRequest(Context context, int recordIndex, int groupLevel) {
        super(context, recordIndex);
        this.groupLevel = groupLevel;
        intent.setAction("JumpToLevelAndList");
    }

    @Override
    protected void addLevelExtras() {
        intent.putExtra("ca.galdanex.camera.groupLevel", this.groupLevel);
    }
}
