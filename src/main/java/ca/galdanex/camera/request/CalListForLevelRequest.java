/*
 * Asks the service to compute the list for one page record, sending that record's viewType as the
 * group level.
 */
package ca.galdanex.camera.request;

import android.content.Context;

public class CalListForLevelRequest extends GroupLevelRequest {
    public CalListForLevelRequest(Context context, int recordIndex) {
        super(context, recordIndex);
        intent.setAction("CalListForLevel");
    }

    @Override
    protected void addLevelExtras() {
        intent.putExtra("ca.galdanex.camera.groupLevel", group.viewType);
    }
}
