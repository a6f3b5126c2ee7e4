package ca.galdanex.camera;

import java.util.ArrayList;

//This class holds image groups together with their metadata
public class ImageSet {
    //photo identifier list per group
    public ImageGroupLists imageLists;
    //metadata for each group: captions, no. of photos,
    //grouping flags, group names and primary group IDs
    public GroupInfo groupInfo;
    //pending entries
    public ArrayList pending; 
    
    //constructors
    public ImageSet(){
    	this.imageLists = new ImageGroupLists();
    	this.groupInfo = new GroupInfo();
        this.pending = new ArrayList();
    }
    public ImageSet(ImageGroupLists imageLists, GroupInfo groupInfo){
    	// The given objects are kept, not copied, so later changes through either reference show
    	// in both.
    	this.imageLists = imageLists;
    	this.groupInfo = groupInfo;
        this.pending = new ArrayList();
    }
    //string representation of the group metadata
    public String toString(){
        // Only group metadata is written; image lists and pending entries are left out.
        String info = new String();
        info += this.groupInfo.toString();
        return info;
    }
    //merge a ImageSet object with the caller
    void merge(ImageSet set){
        // Each part appends the other set's content; see ImageGroupLists.merge for its row rules.
        this.imageLists.merge(set.imageLists);
        this.groupInfo.merge(set.groupInfo);
        this.pending.addAll(set.pending);
    }
}
