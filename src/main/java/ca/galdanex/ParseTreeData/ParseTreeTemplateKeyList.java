/*
 * Parses a delimiter-separated template string into an ordered list of ParseTreeTemplateKey. It
 * records which positions are primary keys, written inside braces, and which are arrays, written
 * in square brackets and parsed recursively. Every key, including the last, must be followed by
 * the delimiter. The other methods read this list by name, kind or position. toFormatString prints
 * it back with the primary keys grouped in braces first.
 */
package ca.galdanex.ParseTreeData;

import java.util.ArrayList;

public class ParseTreeTemplateKeyList {
	
	ArrayList mObjects;  //ParseTreeTemplateKey
	ArrayList mPrimaryKeyIndices; //Integer
	ArrayList mArrayKeyIndices; // Integer

	public ParseTreeTemplateKeyList(String keylist, String delimeter) throws ParseTreeErrorException{
		mObjects = new ArrayList();
		mPrimaryKeyIndices = new ArrayList();
		mArrayKeyIndices = new ArrayList();
		
		// A string that Syntax reports as a single array template is rejected rather than split
		// into keys.
		if(!Syntax.checkArrayTemplateSyntax(keylist)){
			//parse keys
			int index = 0;
			while(index < keylist.length()){
				boolean isPrimary = false;
				int offset = 0;
				// A leading brace marks a primary key; offset counts that brace so the delimiter
				// check after an array also skips its closing brace.
				if(keylist.charAt(index) == '{'){
					isPrimary = true;
					index++; // skip the primary key opening brace
					offset++;
					mPrimaryKeyIndices.add(mObjects.size());
				}
				if(keylist.charAt(index) == '['){
					// find the closing bracket that matches this array, skipping nested arrays
					int end = -1;
					int depth = 0;
					// For example, in "[a;[b;];];x;" the scan starts at 0, depth goes 1, 2, 1, 0,
					// and it stops at the ']' at 8.
					for(int i = index; i < keylist.length(); i++){
						char c = keylist.charAt(i);
						if(c == '['){
							depth++;
						}else if(c == ']'){
							depth--;
							if(depth == 0){
								end = i;
								break;
							}
						}
					}
					if(end < 0){
						throw new ParseTreeErrorException("template list "+keylist+" contains unmatched array syntax");
					}
					
					// The delimiter must follow the closing bracket directly, or follow the '}'
					// for a primary key; the length test comes first so substring stays in range.
					if(end + offset + delimeter.length() +1 > keylist.length() || !keylist.substring(end + offset + 1, end + offset + 1 + delimeter.length()).equals(delimeter)){
						throw new ParseTreeErrorException("template list "+keylist+" is not well separated by "+delimeter);	
					}
					mArrayKeyIndices.add(mObjects.size());
					mObjects.add(new ParseTreeTemplateKey(keylist.substring(index, end+1),delimeter));
					// Skips the bracketed text, the brace if any, and the delimiter: in the
					// example above with ";", index goes from 0 to 0+0+1+9=10, the 'x'.
					index = index+ offset + delimeter.length()+(end - index+1);
					if(isPrimary){
						if(keylist.charAt(end+1)!='}'){
							throw new ParseTreeErrorException("template list "+keylist+" contains unmatched primary key closure");
						}
					}
				}else{
					// For scalar keys the next delimiter ends the key, so a missing final
					// delimiter is an error.
					int end = keylist.indexOf(delimeter, index);
					if(end < 0){
						throw new ParseTreeErrorException("template list "+keylist+" is not well separated by "+delimeter);	
					}	
					
					if(isPrimary){
						// For a primary scalar the '}' must sit just before the delimiter and is
						// left out of the name: "{id};" gives key "id".
						if(keylist.charAt(end-1)!='}'){
							throw new ParseTreeErrorException("template list "+keylist+" contains unmatched primary key closure");
						}
						mObjects.add(new ParseTreeTemplateKey(keylist.substring(index,end-1), delimeter));
					}else{
						mObjects.add(new ParseTreeTemplateKey(keylist.substring(index,end), delimeter));
					}
					index = end + delimeter.length();
				}
			}
		}else{
			throw new ParseTreeErrorException("template object "+keylist+" parsed as a List");
		}

	}

	public ArrayList getKeys(){
		ArrayList rc = new ArrayList();
		for(ParseTreeTemplateKey key: (ArrayList<ParseTreeTemplateKey>)mObjects){
			rc.add(key.getKey());
		}
		return rc;
	}
	
	public String[] getNonListKeyArray(){
		ArrayList keys = getNonListKeys();
		String[] rc = new String[keys.size()];
		for(int i=0; i<keys.size(); i++){
			rc[i] = (String)keys.get(i);
		}
		return rc;
	}
	
	public ArrayList getNonListKeys(){
		ArrayList rc = new ArrayList();
		for(ParseTreeTemplateKey template:(ArrayList<ParseTreeTemplateKey>)mObjects){
			if(!template.isArray()){
				rc.add(template.getKey());
			}
		}
		return rc;
	}
	
	public ArrayList getNonListKeysExcept(String[] exceptions){
		ArrayList<String> rc = new ArrayList();
		for(ParseTreeTemplateKey template:(ArrayList<ParseTreeTemplateKey>)mObjects){
			if(!template.isArray()){
				rc.add(template.getKey());
			}
		}
		for(String exception: exceptions){
			// remove(Object) drops only the first matching name, so a key name that appears twice
			// would still be listed once.
			rc.remove(exception);
		}
		return rc;
	}
	
	public ArrayList getPrimaryKeys(){
		ArrayList<String> rc = new ArrayList();

		for(int index: (ArrayList<Integer>)mPrimaryKeyIndices){
			// Indices were recorded as mObjects.size() just before each add, so they point at the
			// primary keys' positions.
			rc.add(((ParseTreeTemplateKey)mObjects.get(index)).getKey());				
		}
		return rc;
	}
	
	public ParseTreeTemplateKey getTemplateArrayKeyAt(int index){
		// index counts array keys only, so array key 0 can sit at any position in mObjects.
		return (ParseTreeTemplateKey)mObjects.get((Integer)mArrayKeyIndices.get(index));
	}
	
	public ParseTreeTemplateKey getTemplateKeyAt(int index){
		return (ParseTreeTemplateKey)mObjects.get(index);
	}
	
	public String toFormatString(String delimiter){
		// Primary keys are printed first inside braces, each with a trailing comma; then every
		// key, primary ones included, is printed with the delimiter after it: "{id};x;" printed
		// with ":" gives "{id,}id:x:".
		String rc = String.valueOf('{'); 
		for(int index: (ArrayList<Integer>)mPrimaryKeyIndices){
			rc += ((ParseTreeTemplateKey)mObjects.get(index)).toFormatString(delimiter) + "," ;				
		}
		rc += String.valueOf('}');
		
		for(ParseTreeTemplateKey key: (ArrayList<ParseTreeTemplateKey>)mObjects){
			rc += key.toFormatString(delimiter) + delimiter ;
		}
		return rc;
	}
}
