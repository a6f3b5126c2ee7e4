// Stand-in for the Live SDK for Android (com.microsoft.live), which is not served on Maven Central.
package com.microsoft.live;

import java.io.File;

/**
 * A signed-in session; it lasts until the sign-in marker in the stand-in's folder is removed.
 */
public class LiveConnectSession {
	final File directory;

	LiveConnectSession(File directory) {
		this.directory = directory;
	}

	public boolean isExpired() {
		return !LiveAuthClient.signInMarker(directory).exists();
	}
}
