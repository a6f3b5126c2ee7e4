/*
 * Checked exception thrown when a needed key is absent; its message names the owner.
 */
package ca.galdanex.sync;

public class ContentMissingException extends Exception
{
	public ContentMissingException()
	{
		super();
	}

	public ContentMissingException(String message)
	{
		super(message);
	}
}
