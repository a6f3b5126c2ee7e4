// Stand-in for the Dropbox Sync API (com.dropbox.sync.android), which is not served on Maven Central.
package com.dropbox.sync.android;

import java.io.File;

/**
 * The linked account of one app key; its files live in its own directory.
 */
public class DbxAccount {
	final File directory;
	private final File linkMarker;

	DbxAccount(File directory, File linkMarker) {
		this.directory = directory;
		this.linkMarker = linkMarker;
	}

	public boolean isLinked() {
		return linkMarker.exists();
	}
}
