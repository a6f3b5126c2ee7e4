// Stand-in for the Dropbox Sync API (com.dropbox.sync.android), which is not served on Maven Central.
package com.dropbox.sync.android;

import java.io.IOException;

/**
 * Failure of a file system operation.
 */
public class DbxException extends IOException {

	public DbxException(String message) {
		super(message);
	}

	/**
	 * The account is not (or no longer) linked.
	 */
	public static class Unauthorized extends DbxException {
		public Unauthorized(String message) {
			super(message);
		}
	}
}
