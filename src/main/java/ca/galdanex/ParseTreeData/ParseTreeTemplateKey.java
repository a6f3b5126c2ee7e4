/*
 * A single template entry: a key name, plus a nested ParseTreeTemplateKeyList when Syntax reports
 * the key as an array template, which is what makes isArray true.
 */
package ca.galdanex.ParseTreeData;

public class ParseTreeTemplateKey {

	String mKey;
	
	ParseTreeTemplateKeyList mList = null;

	public ParseTreeTemplateKey(String key, String dilimeter) throws ParseTreeErrorException{
		mKey = key;
		
		if(Syntax.checkArrayTemplateSyntax(key)){
			mList = new ParseTreeTemplateKeyList(Syntax.stripSyntax(key), dilimeter);
		}
	}
	
	public String getKey(){
		return mKey;
	}
	
	public ParseTreeTemplateKeyList getKeyList(){
		return mList;
	}
	
	public boolean isArray(){
		return mList != null;
	}
	
	public String toFormatString(String dilimiter){
		if(mList == null){
			return mKey;
		}else{
			// Array keys render as the nested list's format wrapped in square brackets; the key
			// name itself is not printed.
			return String.valueOf('[') + mList.toFormatString(dilimiter) +
				String.valueOf(']');
		}
	}
}
