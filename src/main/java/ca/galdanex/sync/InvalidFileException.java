/*
 * Checked exception for files whose parsed fields are malformed; carries the path.
 */
package ca.galdanex.sync;

public class InvalidFileException extends Exception
{
	public InvalidFileException()
	{
		super();
	}

	public InvalidFileException(String message)
	{
		super(message);
	}
}
