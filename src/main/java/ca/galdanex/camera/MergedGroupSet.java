/*
 * Extends GroupCollection, which starts with one single-ID sub-list per primary group ID, and then
 * folds runs of groups flagged 1: each group flagged 1 that directly follows a group flagged 1 is
 * joined into the group before it. Joining adds the image counts, combines captions and names
 * through PhotoDatabase.formatDateRange, appends the ID sub-lists, and removes the joined entries.
 * The metadata lists belong to the GroupInfo passed in, so that object is changed in place.
 */
package ca.galdanex.camera;

import java.util.ArrayList;
import java.util.Collection;

public class MergedGroupSet extends GroupCollection{
    
    public MergedGroupSet(int index, GroupInfo info){
        super(index, info);
        //merge each group flagged 1 that follows another group 
        //flagged 1 into the preceding group
        GroupInfo groupInfo = super.info;
        ArrayList numImagePerGroup = groupInfo.numImagePerGroup;
        ArrayList groupFlags = groupInfo.groupFlags;
        ArrayList captions = groupInfo.captions;
        ArrayList groupNames = groupInfo.groupNames;
        int i = 0;
        int lastFlag = 0;
        int groupIndex = 0;
        // i walks the unchanged flag list, while groupIndex is the current group's position in the
        // shrinking lists. Example: flags [1,1,0,1,1,1] leave groups {0,1}, {2} and {3,4,5}. Any
        // flag other than 1 resets lastFlag to 0.
        for (i=0;i<groupFlags.size();i++){
            int curFlag = (Integer)groupFlags.get(i);
            if (lastFlag != 0 && curFlag == 1){//to merge
                //numbers merged
                numImagePerGroup.set(groupIndex-1, 
                  (Integer)(numImagePerGroup.get(groupIndex-1)) +
                        (Integer)(numImagePerGroup.get(groupIndex)));
                numImagePerGroup.remove(groupIndex);
                //captions merged
                captions.set(groupIndex-1, PhotoDatabase.formatDateRange(index, 
                        (String)(captions.get(groupIndex-1)), 
                        (String)(captions.get(groupIndex))));
                captions.remove(groupIndex);
                //group names merged
                groupNames.set(groupIndex-1, PhotoDatabase.formatDateRange(index, 
                        (String)(groupNames.get(groupIndex-1)), 
                        (String)(groupNames.get(groupIndex))));
                groupNames.remove(groupIndex);
                //final groups merged
                ((ArrayList)groupedIds.get(groupIndex-1)).addAll(
                        ((Collection)groupedIds.get(groupIndex)));
                groupedIds.remove(groupIndex);
            }else{
                groupIndex++;
            }
            lastFlag = curFlag==1 ? 1 : 0;
        }
    }
}
