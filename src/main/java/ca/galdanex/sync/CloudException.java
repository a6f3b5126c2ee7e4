/*
 * Checked exception type that carries no message or cause.
 */
package ca.galdanex.sync;

class CloudException extends Exception {

	public CloudException() {
		super();
	}

}
