/*
 * Holds six lists of rows, where each row is itself a list: group IDs, sizes, flags, names,
 * primary IDs and extras. merge takes over the other set's rows when this one has no group-ID
 * rows. When both have the same number of group-ID rows, it appends each of the other set's rows
 * onto the matching row here. With differing nonzero row counts it changes nothing.
 */
package ca.galdanex.camera;

import java.util.ArrayList;
import java.util.Collection;

/*this is a collection of related images clusters, 
one cluster per row*/
public class ImageGroupLists{
   public ArrayList groupIds;
   public ArrayList sizes; 
   public ArrayList flags; 
   public ArrayList names;
   public ArrayList primaryIds; 
   public ArrayList extras;
   //default value constructor
    public ImageGroupLists() {
    	this.groupIds = new ArrayList();
    	this.sizes = new ArrayList();
    	this.flags = new ArrayList();
    	this.names = new ArrayList();
    	this.primaryIds = new ArrayList();
    	this.extras = new ArrayList();
    }
    //existing value constructor
    public ImageGroupLists(ArrayList groupIds, ArrayList sizes, 
    		ArrayList flags, ArrayList names, ArrayList primaryIds, 
    		ArrayList extras) {
    	this.groupIds = groupIds;
    	this.sizes = sizes;
    	this.flags = flags;
    	this.names = names;
    	this.primaryIds = primaryIds;
    	this.extras = extras;
    }
    //merge with another group set, row by row if both have the same rows
    public void merge(ImageGroupLists set){
        // Only groupIds is tested for emptiness. The rows are added by reference, so a later
        // row-wise merge into this object also changes the rows held by set.
        if (this.groupIds.size() == 0){
            this.groupIds.addAll(set.groupIds);
            this.sizes.addAll(set.sizes);
            this.flags.addAll(set.flags);
            this.names.addAll(set.names);
            this.primaryIds.addAll(set.primaryIds);
            this.extras.addAll(set.extras);
        }else if(this.groupIds.size()
        		 ==set.groupIds.size()){
        	// For example, rows [[1,2],[3]] merged with [[4],[5,6]] give [[1,2,4],[3,5,6]]. The
        	// same index is used for all six lists, so each of them needs at least as many rows as
        	// groupIds.
        	for(int i=0; i<this.groupIds.size();i++){
        	    ((ArrayList)this.groupIds.get(i)).addAll(
        	    		(Collection)set.groupIds.get(i));
        	    ((ArrayList)this.sizes.get(i)).addAll(
        	    		(Collection)set.sizes.get(i));
        	    ((ArrayList)this.flags.get(i)).addAll(
        	    		(Collection)set.flags.get(i));
        	    ((ArrayList)this.names.get(i)).addAll(
        	    		(Collection)set.names.get(i));
        	    ((ArrayList)this.primaryIds.get(i)).addAll(
        	    		(Collection)set.primaryIds.get(i));
        	    ((ArrayList)this.extras.get(i)).addAll(
        	    		(Collection)set.extras.get(i));
        	}
        }
    }
}
