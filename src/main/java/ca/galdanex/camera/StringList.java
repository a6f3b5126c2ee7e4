package ca.galdanex.camera;

import java.util.ArrayList;

//a list of strings serialized with '#' separators
public class StringList{
	ArrayList strings;
    //constructor for a list of empty strings
	public StringList(int count){ 
    	strings = new ArrayList();
    	// A count of zero or less leaves the list empty, which serializes to "".
    	for(int i=0;i<count;++i)
		    strings.add("");
	}
    //get the string representation
	@Override
	public String toString(){
		String serialized = "";
		// Each entry gets a trailing '#', so three empty strings give "###".
		for(String idStr: (ArrayList<String>)strings)
			serialized += idStr + "#";
		return serialized;
	}
}
