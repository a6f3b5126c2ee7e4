package ca.galdanex.camera;

import java.util.ArrayList;

//a list of photo identifiers
public class IdList {
    //photo identifiers
	ArrayList ids;
    //constructor to resume photo identifier list
	//from an existing string representation
    public IdList(String serialized) throws InvalidFormatException{
    	ids = new ArrayList();
    	// "-1" marks an empty list, the same text toString writes when ids is empty.
    	if(serialized.equals("-1")){
    		//"-1" stands for an empty list
    	}else if(serialized.isEmpty() || 
        		!serialized.contains("#")){
    		// Any other input needs at least one '#', so a lone id without a separator is
    		// rejected.
    		throw new InvalidFormatException(serialized);
    	}else{
    	    String[] idInput = PhotoDatabase.splitString(serialized, "#");
            for(String idStr: idInput){
       		    ids.add(idStr);
            }
    	}
    }
	public ArrayList getIds() {
		return ids;
	}
	//get the string representation
	@Override
	public String toString(){
		String serialized = "-1";
		if(ids.isEmpty())
			return serialized;
		serialized = "";
		// Every id gets a trailing '#', e.g. ids "a" and "b" give "a#b#".
		for(String idStr: (ArrayList<String>)ids){
			serialized += idStr + "#";
		}
		return serialized;
	}
}
