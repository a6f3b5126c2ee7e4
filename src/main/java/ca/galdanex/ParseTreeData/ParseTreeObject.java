/*
 * A parse-tree node that holds either a scalar String in mContent or a list of ParseTreeHash
 * records in mHashArray, and isArray reports which. Accessors check the mode and throw
 * ParseTreeErrorException on a mismatch. The tree-reading constructor consumes a flat String array
 * through the shared index[0] cursor. A scalar takes one entry, while an array takes a count entry
 * followed by that many records parsed with the nested template. toList emits the same sequence
 * back.
 */
package ca.galdanex.ParseTreeData;

import java.util.ArrayList;

public class ParseTreeObject {

	String mContent;
	ArrayList mHashArray; // parseTreeHash
	
	public ParseTreeObject(ParseTreeTemplateKey key){
		mContent = null;
		mHashArray = null;
		
		// The template decides the shape of an empty slot: array keys get an empty list and others
		// get an empty string.
		if(key.isArray()){
			mHashArray = new ArrayList();
		}else{
			mContent = "";
		}
	}
	
	public ParseTreeObject(String content){
		mHashArray = null;
		mContent = content;
	}
	
	public ParseTreeObject(String key, ArrayList strings){
		mContent = null;
		mHashArray = new ArrayList();
		// Each string becomes a one-entry record under the given key.
		for(String string: (ArrayList<String>)strings){
			mHashArray.add(new ParseTreeHash(key, new ParseTreeObject(string)));
		}
	}

	public ParseTreeObject(String key, String[] strings){
		mContent = null;
		mHashArray = new ArrayList();
		for(String string: strings){
			mHashArray.add(new ParseTreeHash(key, new ParseTreeObject(string)));
		}
	}

	
	public ParseTreeObject(ArrayList hashes) {
		mContent = null;
		// The list is stored by reference, not copied, so later changes through either reference
		// are shared.
		mHashArray = hashes;
	}
	
	/**
	 * index is a one-element array used as a mutable cursor into tree; it is advanced past every
	 * consumed entry so the caller continues from there.
	 */
	public ParseTreeObject(String tree[], Integer[] index, ParseTreeTemplateKey template) throws ParseTreeErrorException {
		// Running past the end of tree means the data is shorter than the template demands.
		if(index[0] >= tree.length){
			throw new ParseTreeErrorException("String array does not match the template");
		}
		
		if(!template.isArray()){
			mHashArray = null;
			mContent = tree[index[0]];
			index[0]++;
		}else{
			try{
				// For example, with tree {"2","x","y"} and a template whose nested list has the
				// single scalar key v, this reads size 2 and builds records v=x and v=y, leaving
				// index[0] at 3.
				int size = Integer.valueOf(tree[index[0]]);
				index[0]++;
				mContent = null;
				mHashArray = new ArrayList();
				for(int i=0;i<size;i++){
					mHashArray.add(new ParseTreeHash(tree,index, template.mList));
				}
			}catch(NumberFormatException e){
				e.printStackTrace();
				// index[0] still points at the bad entry here, because the increment comes only
				// after a successful parse.
				throw new ParseTreeErrorException(tree[index[0]]+" at Index "+ index[0] + " is not an integer");
			}
		}
	}

	public int ArraySize() throws ParseTreeErrorException{
		if(mHashArray == null){
			throw new ParseTreeErrorException("get size on a non-array object");
		}
		return mHashArray.size();
	}
	
	public void append(ParseTreeHash hash) throws ParseTreeErrorException{
		if(mHashArray == null){
			throw new ParseTreeErrorException("append entry on an content object");
		}
		mHashArray.add(hash);
	}
	
	public ArrayList converToListOfNormalHash(ArrayList keys) throws ParseTreeErrorException{
		if(isArray()){
			ArrayList rc = new ArrayList();
			for(ParseTreeHash hash: (ArrayList<ParseTreeHash>)mHashArray){
				rc.add(hash.convertToNormalHashMap(keys));
			}
			return rc;
		}else{
			throw new ParseTreeErrorException("convert a non-array object to list of hash");
		}
	}
	
	public ParseTreeHash get(int index) throws ParseTreeErrorException{
		if(mHashArray == null){
			throw new ParseTreeErrorException("Access string as a hash array");
		}
		return (ParseTreeHash)mHashArray.get(index);
	}
	
	public String get() throws ParseTreeErrorException {
		if(mContent == null){
			throw new ParseTreeErrorException("Access hash array as a string");
		}
		
		return mContent;
	}
	
	public boolean isArray(){
		return mHashArray != null;
	}
	
	public void merge(ParseTreeObject obj) throws ParseTreeErrorException{
		if(mHashArray== null || !obj.isArray()){
			throw new ParseTreeErrorException("merge two non-array objects");
		}
		
		// The other object's records are appended without copying, so both objects share those
		// ParseTreeHash instances.
		mHashArray.addAll(obj.mHashArray);
	}
	
	public void set(String content) throws ParseTreeErrorException{
		// Array nodes have null content, so this rejects them.
		if(mContent == null){
			throw new ParseTreeErrorException("set content on an array object");
		}
		
		mContent = content;
	}
	
	public ArrayList toList(ParseTreeTemplateKey key){
		ArrayList rc = new ArrayList();
		// A node with both fields null yields an empty list.
		if(mContent != null){
			rc.add(mContent);
		}
		
		if(mHashArray != null){
			// The count comes before the records, matching the layout the tree-reading constructor
			// expects.
			rc.add(String.valueOf(mHashArray.size()));
			for(ParseTreeHash hash: (ArrayList<ParseTreeHash>) mHashArray){
				rc.addAll(hash.toList(key.mList));
			}
		}else{
			return rc;
		}
		
		return rc;
	}
}
