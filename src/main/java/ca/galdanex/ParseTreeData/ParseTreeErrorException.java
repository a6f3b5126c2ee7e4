/*
 * Checked exception carrying a message, thrown by the parse-tree classes when data and template
 * disagree.
 */
package ca.galdanex.ParseTreeData;

public class ParseTreeErrorException extends Exception {

	private static final long serialVersionUID = 568705115254248677L;

	public ParseTreeErrorException(String error){
		super(error);
	}
}
