// Stand-in for the Live SDK for Android (com.microsoft.live), which is not served on Maven Central.
package com.microsoft.live;

public class LiveAuthException extends Exception {
	public LiveAuthException(String message) {
		super(message);
	}
}
