/*
 * Group-level task that reads five lists from a bundle extra and appends them to the shared group
 * object: captions, photo dates, per-group image counts, per-group group counts and primary group
 * IDs. It then sends a per-level list request for the record index.
 */
package ca.galdanex.camera.intenttasks;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ca.galdanex.camera.DBService;
import ca.galdanex.camera.request.CalListForLevelRequest;

import java.util.ArrayList;

public class StructureListTask extends GroupLevelOperation {
    
    public StructureListTask(final Context context, final Intent intent) {
        super(context, intent);
    }
    
    @Override
    protected void runQuery() {
        final Bundle sLYMDWSBundle = intent.getBundleExtra("ca.galdanex.camera.StructureListYMDWSBundle");
        // Without the bundle, nothing is appended.
        if (sLYMDWSBundle != null) {
            final ArrayList<String> tCL = sLYMDWSBundle.getStringArrayList("ca.galdanex.camera.CaptionList");
            final ArrayList<String> pDL = sLYMDWSBundle.getStringArrayList("ca.galdanex.camera.PhotoDateList");
            final ArrayList<Integer> nIOGL = sLYMDWSBundle.getIntegerArrayList("ca.galdanex.camera.NumImagePerGroupList");
            final ArrayList<Integer> nGOGL = sLYMDWSBundle.getIntegerArrayList("ca.galdanex.camera.NumGroupPerGroupList");
            // Only the group-ID list arrives as parcelables and needs DBService to unwrap it. The
            // other four come straight out of the bundle as string or integer lists.
            final ArrayList pGIL = DBService.unwrapObjects(sLYMDWSBundle.getParcelableArrayList("ca.galdanex.camera.PrimaryGroupIDListOfList"));
            // Any of these lists missing from the bundle is passed on as null.
            group.appendGroup(tCL, pDL, nIOGL, nGOGL, pGIL);
            final int nOG = group.lastPosition;
            int gL;
            if (nOG <= 100) {
                gL = nOG;
            }
            final int nIG = group.maxCount;
            if (nIG <= 100) {
                gL = nIG;
            }
            if (group.viewType == 4) {
               
                gL = nIG;
               
            }
           
        }
    }
    
    @Override
    protected void runCommand() {
       
        final CalListForLevelRequest rCalListForLevelTask = new CalListForLevelRequest(context, recordIndex);
        rCalListForLevelTask.send();
    }
    
}
