package ca.galdanex.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives the recognizer's language details and hands the supported languages to the activity;
 * none reported gives an empty list.
 */
class LanguageDetailsReceiver extends BroadcastReceiver {
	final ContactMessageActivity2 activity;

	LanguageDetailsReceiver(ContactMessageActivity2 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle results = getResultExtras(true);
		List languages = results.getStringArrayList(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES);
		if (languages == null) {
			languages = new ArrayList();
		}
		activity.onLanguagesLoaded(languages);
	}
}
