// Stand-in for the Live SDK for Android (com.microsoft.live), which is not served on Maven Central.
package com.microsoft.live;

import android.app.Activity;
import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * Plain stand-in sign-in. The drive is a folder on this machine: the directory named by the
 * system property "live.sdk.root" (default: live-sdk under java.io.tmpdir); the files live in its
 * "skydrive" subfolder. initialize reports CONNECTED once login has signed in, NOT_CONNECTED
 * before.
 */
public class LiveAuthClient {
	public static final String ROOT_PROPERTY = "live.sdk.root";

	private final File directory;

	public LiveAuthClient(Context context, String clientId) {
		directory = new File(System.getProperty(ROOT_PROPERTY,
				new File(System.getProperty("java.io.tmpdir"), "live-sdk").getPath()));
	}

	static File signInMarker(File directory) {
		return new File(directory, "signed-in");
	}

	public void initialize(Iterable<String> scopes, LiveAuthListener listener) {
		if (signInMarker(directory).exists())
			listener.onAuthComplete(LiveStatus.CONNECTED, new LiveConnectSession(directory), null);
		else
			listener.onAuthComplete(LiveStatus.NOT_CONNECTED, null, null);
	}

	public void login(Activity activity, Iterable<String> scopes, LiveAuthListener listener) {
		File marker = signInMarker(directory);
		try {
			directory.mkdirs();
			if (!marker.exists() && !marker.createNewFile())
				throw new IOException("cannot write " + marker);
		} catch (IOException e) {
			listener.onAuthError(new LiveAuthException(e.getMessage()), null);
			return;
		}
		listener.onAuthComplete(LiveStatus.CONNECTED, new LiveConnectSession(directory), null);
	}
}
