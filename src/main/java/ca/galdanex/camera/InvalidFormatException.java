/*
 * A checked exception whose message is the input that failed to parse.
 */
package ca.galdanex.camera;

public class InvalidFormatException extends Exception {
    public InvalidFormatException(String content){
    super(content);
    }
}
