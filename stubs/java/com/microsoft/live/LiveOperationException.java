// Stand-in for the Live SDK for Android (com.microsoft.live), which is not served on Maven Central.
package com.microsoft.live;

public class LiveOperationException extends Exception {
	public LiveOperationException(String message) {
		super(message);
	}
}
