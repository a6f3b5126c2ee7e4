package ca.galdanex.camera;

import java.util.ArrayList;

public class GroupCollection extends IndexHolder{
    //all necessary information
    public GroupInfo info;
    //list of groups, each group can be a list of groups itself
    public ArrayList groupedIds;
    //constructor, one sub list per primary group ID
    public GroupCollection(int index, GroupInfo info){
        // Builds one single-element row per primary group ID, e.g. IDs 4,7 give [[4],[7]].
        super(index);
        this.info = info;
        this.groupedIds = new ArrayList();
        for(Integer i:(ArrayList<Integer>)info.primaryGroupIds){
            //sub ID list
            ArrayList primaryIds = new ArrayList();
            primaryIds.add((int)i);
            groupedIds.add(primaryIds);
        }
    }
    //string representation
    public String toString(){
        String serializedGroupFlags = new String();
        serializedGroupFlags += info.toString();
        serializedGroupFlags += "; PrimaryGroupIDList:";
        // IDs within a group are joined by '|' and each group ends with '/', e.g. [[4,7],[9]]
        // gives "4|7/9/". Every row must be non-empty.
        for (int i=0; i<groupedIds.size();i++){
            //intermediate primary groups
            for (int k=0;k<((ArrayList)groupedIds.get(i)).size()-1;k++){
                serializedGroupFlags += 
                        ((ArrayList)groupedIds.get(i)).get(k) + "|";
            }
            //last primary group
            serializedGroupFlags += 
                    ((ArrayList)groupedIds.get(i)).get(
                    ((ArrayList)groupedIds.get(i)).size()-1) + "/";
        }
        return serializedGroupFlags;
    }
}
