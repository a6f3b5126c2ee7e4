/*
 * Maps template key names to ParseTreeObject values, forming one record of the parse tree, where
 * array-valued entries hold lists of nested ParseTreeHash records. Constructors fill the map in
 * one of several ways: with empty slots from a template key list, from plain String maps, from
 * parallel arrays, or by consuming a flat String array through a shared cursor.
 * convertToNormalHashMap and getNonListContentsByKeys read scalar values back as Strings. toList
 * flattens the record back into the flat String sequence in template order.
 */
package ca.galdanex.ParseTreeData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class ParseTreeHash {

	HashMap mHash; // String, ParseTreeObject
	
	public ParseTreeHash(ParseTreeTemplateKeyList keys){
		mHash = new HashMap();
		// Each template key gets an empty slot: an empty list for array keys and an empty string
		// otherwise.
		for(ParseTreeTemplateKey key: (ArrayList<ParseTreeTemplateKey>)keys.mObjects){
			mHash.put(key.getKey(), new ParseTreeObject(key));
		}
	}
	
	public ParseTreeHash(String key, ParseTreeObject value){
		mHash = new HashMap();
		mHash.put(key, value);
	}
	
	public ParseTreeHash(HashMap hash){
		mHash = new HashMap();
		for(String key: (Set<String>)hash.keySet()){
			// Each value is cast to String, so a non-String value throws ClassCastException, and a
			// missing key yields a node with null content.
			mHash.put(key, new ParseTreeObject((String)hash.get(key)));
		}
	}


	public ParseTreeHash(HashMap hash, ParseTreeTemplateKeyList keys){
		mHash = new HashMap();
		for(String key: (ArrayList<String>)keys.getKeys()){
			mHash.put(key, new ParseTreeObject((String)hash.get(key)));
		}
	}

	public ParseTreeHash(String[] keys, HashMap hash){
		mHash = new HashMap();
		for(String key: keys){
			mHash.put(key, new ParseTreeObject((String)hash.get(key)));
		}
	}

	public ParseTreeHash(String[] keys, ParseTreeObject[] items){
		mHash = new HashMap();
		// Pairing stops at the shorter array, so extra keys or items are ignored.
		for(int i=0; i<keys.length && i<items.length ;i++){
			mHash.put(keys[i], items[i]);
		}
	}
	/**
	 * index[0] is a cursor shared with ParseTreeObject; each key consumes its entries in template
	 * order and leaves index[0] just past this record.
	 */
	public ParseTreeHash(String[] tree, Integer[] index, ParseTreeTemplateKeyList keys) throws ParseTreeErrorException {
		mHash = new HashMap();
		for(ParseTreeTemplateKey key: (ArrayList<ParseTreeTemplateKey>)keys.mObjects){
			mHash.put(key.getKey(), new ParseTreeObject(tree, index, key));
		}
	}

	public HashMap convertToNormalHashMap() throws ParseTreeErrorException{
		HashMap rc = new HashMap();
		for(String key: (Set<String>)mHash.keySet()){
			// Throws ParseTreeErrorException if any entry is an array node, because get() needs
			// scalar content.
			rc.put(key, ((ParseTreeObject)mHash.get(key)).get());
		}
		return rc;
	}
	
	public HashMap convertToNormalHashMap(ArrayList keys) throws ParseTreeErrorException{
		HashMap rc = new HashMap();
		for(String key: (ArrayList<String>)keys){
			rc.put(key, ((ParseTreeObject)mHash.get(key)).get());
		}
		return rc;
	}
	
	public void copyFrom(ParseTreeHash src){
		// Only keys already present here are overwritten, and only when src holds a non-null
		// value; keys found only in src are not added.
		for(String key: (Set<String>)mHash.keySet()){
			if(src.get(key) != null){
				mHash.put(key, src.get(key));
			}
		}
	}
	
	public void copyFrom(ParseTreeHash src, String[] keys){
		// Unlike copyFrom(src), this writes every listed key even when src lacks it, storing null.
		for(String key: keys){
			mHash.put(key, src.get(key));
		}
	}
	
	public ParseTreeObject get(String key){
		return (ParseTreeObject)mHash.get(key);
	}
	
	public String[] getNonListContentsByKeys(ArrayList keys) throws ParseTreeErrorException{
		String[] rc = new String[keys.size()];
		for(int i =0; i<keys.size();i++){
			rc[i] = ((ParseTreeObject)mHash.get(keys.get(i))).get();
		}
		return rc;
	}
	
	public ArrayList toList(ParseTreeTemplateKeyList keys){
		ArrayList rc = new ArrayList();
		
		// Walks keys in template order rather than map order, so the output matches the order the
		// tree-reading constructor consumes.
		for(ParseTreeTemplateKey key: (ArrayList<ParseTreeTemplateKey>)keys.mObjects){
			ParseTreeObject object = (ParseTreeObject)mHash.get(key.getKey());
			ArrayList list = object.toList(key);
			rc.addAll(list);
		}
	
		return rc;
	}
}
