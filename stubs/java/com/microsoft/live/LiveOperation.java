// Stand-in for the Live SDK for Android (com.microsoft.live), which is not served on Maven Central.
package com.microsoft.live;

import org.json.JSONObject;

/**
 * The finished result of a LiveConnectClient request.
 */
public class LiveOperation {
	private final JSONObject result;

	LiveOperation(JSONObject result) {
		this.result = result;
	}

	public JSONObject getResult() {
		return result;
	}
}
