/*
 * Thrown when text cannot be parsed; the message is the rejected input.
 */
package ca.galdanex.sync;

public class DataFormatException extends Exception {
	
	public DataFormatException( String data ) {
		super(data);
	}
}
