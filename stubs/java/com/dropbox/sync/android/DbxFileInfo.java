// Stand-in for the Dropbox Sync API (com.dropbox.sync.android), which is not served on Maven Central.
package com.dropbox.sync.android;

/**
 * Metadata of one entry returned by DbxFileSystem.listFolder.
 */
public class DbxFileInfo {
	public final DbxPath path;
	public final boolean isFolder;

	DbxFileInfo(DbxPath path, boolean isFolder) {
		this.path = path;
		this.isFolder = isFolder;
	}
}
