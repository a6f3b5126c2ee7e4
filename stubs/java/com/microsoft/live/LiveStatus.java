// Stand-in for the Live SDK for Android (com.microsoft.live), which is not served on Maven Central.
package com.microsoft.live;

public enum LiveStatus {
	UNKNOWN, CONNECTED, NOT_CONNECTED
}
