/*
 * Keeps five lists of per-group metadata (captions, image counts, flags, names and primary group
 * IDs), where index i in each list refers to the same group. merge appends another instance's
 * lists onto this one's. toString prints the captions, counts and primary IDs, each entry followed
 * by "/". The second constructor stores the given list objects themselves, so later merges also
 * change the caller's lists.
 */
package ca.galdanex.camera;

import java.util.ArrayList;

//a collection of general information for groups, 
//including captions, photo counts, grouping flags, names, etc. 
public class GroupInfo{
    public ArrayList captions; 
    public ArrayList numImagePerGroup;
    public ArrayList groupFlags;
    public ArrayList groupNames;
    public ArrayList primaryGroupIds;

    //default value constructor
    public GroupInfo() {
    	this.captions = new ArrayList();
    	this.numImagePerGroup = new ArrayList();
    	this.groupFlags = new ArrayList();
    	this.groupNames = new ArrayList();
    	this.primaryGroupIds = new ArrayList();
    }
    //existing value constructor
    public GroupInfo(ArrayList captions, ArrayList numImagePerGroup, 
    		ArrayList groupFlags, ArrayList groupNames, 
    		ArrayList primaryGroupIds) {
    	this.captions = captions;
    	this.numImagePerGroup = numImagePerGroup;
    	this.groupFlags = groupFlags;
    	this.groupNames = groupNames;
    	this.primaryGroupIds = primaryGroupIds;
    }
    //merge with another group set
    public void merge(GroupInfo set){
        // Sizes are not checked, so the lists stay index-aligned only if both instances were
        // aligned before the merge.
        this.captions.addAll(set.captions);
        this.numImagePerGroup.addAll(set.numImagePerGroup);
        this.groupFlags.addAll(set.groupFlags);
        this.groupNames.addAll(set.groupNames);
        this.primaryGroupIds.addAll(set.primaryGroupIds);
    }
    //string representation
    public String toString(){
        // For example, captions [A, B], counts [3, 2] and primary IDs [7, 9] give "Caption:A/B/;
        // NumImagePerGroup:3/2/; PrimaryGroupID:7/9/". Flags and names are not printed.
        int i = 0;
        String info = new String();
        info += "Caption:";
        for (i=0; i<this.captions.size();i++){
            info += this.captions.get(i) + "/";
        }
        info += "; NumImagePerGroup:";
        for (i=0; i<this.numImagePerGroup.size();i++){
            info += this.numImagePerGroup.get(i) + "/";
        }
        info += "; PrimaryGroupID:";
        for (i=0; i<this.primaryGroupIds.size();i++){
            info += this.primaryGroupIds.get(i) + "/";
        }
        return info;
    }
}
