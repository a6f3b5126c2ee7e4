// Stand-in for the Dropbox Sync API (com.dropbox.sync.android), which is not served on Maven Central.
package com.dropbox.sync.android;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * An open file of the stand-in file system, kept as a file under its root directory.
 */
public class DbxFile {
	private final File file;

	DbxFile(File file) {
		this.file = file;
	}

	public FileOutputStream getWriteStream() throws IOException {
		return new FileOutputStream(file);
	}

	public FileInputStream getReadStream() throws IOException {
		return new FileInputStream(file);
	}

	public void close() {
	}
}
