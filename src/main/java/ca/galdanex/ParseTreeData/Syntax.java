package ca.galdanex.ParseTreeData;

import java.util.ArrayList;

/**
 * Bracket syntax of the templates and the ";" wire format of the parse trees.
 */
public class Syntax {

	/**
	 * True when the whole string is one array "[...]": it starts with '[' and the bracket that
	 * closes it is the last character. "[a;[b;];]" passes, "[a;];[b;];" does not.
	 */
	public static boolean checkArrayTemplateSyntax(String template){
		if(template == null || !template.startsWith("[")){
			return false;
		}
		int depth = 0;
		for(int i = 0; i < template.length(); i++){
			char c = template.charAt(i);
			if(c == '['){
				depth++;
			}else if(c == ']'){
				depth--;
				if(depth == 0){
					return i == template.length() - 1;
				}
			}
		}
		return false;
	}

	/**
	 * Drops the outer brackets of an array template.
	 */
	public static String stripSyntax(String template){
		return template.substring(1, template.length() - 1);
	}

	/**
	 * Writes each entry followed by the delimiter, so [a, b] gives "a;b;".
	 */
	public static String serializeArrayList(ArrayList list, String delimiter){
		StringBuilder rc = new StringBuilder();
		for(Object entry: list){
			rc.append(entry).append(delimiter);
		}
		return rc.toString();
	}
}
