// Stand-in for the Live SDK for Android (com.microsoft.live), which is not served on Maven Central.
package com.microsoft.live;

public interface LiveAuthListener {
	void onAuthComplete(LiveStatus status, LiveConnectSession session, Object userState);

	void onAuthError(LiveAuthException exception, Object userState);
}
