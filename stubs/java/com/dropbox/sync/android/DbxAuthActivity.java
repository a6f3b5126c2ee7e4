// Stand-in for the Dropbox Sync API (com.dropbox.sync.android), which is not served on Maven Central.
package com.dropbox.sync.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.IOException;

/**
 * Plain stand-in for the sign-in screen: links the account of the app key it was started for and
 * returns RESULT_OK (RESULT_CANCELED if the link cannot be stored).
 */
public class DbxAuthActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String appKey = getIntent().getStringExtra(DbxAccountManager.EXTRA_APP_KEY);
		try {
			DbxAccountManager.forKey(appKey).link();
			setResult(RESULT_OK, new Intent().setData(Uri.parse("db-" + appKey + "://linked")));
		} catch (IOException e) {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
