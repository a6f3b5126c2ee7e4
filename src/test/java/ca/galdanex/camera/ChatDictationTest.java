/*
 * Checks dictation in the chat screen under Robolectric. setUp signs in a fresh test account,
 * loads the socket templates and fakes an installed recognition service. That service answers the
 * language-details broadcast with fr-FR and en-US. The test opens the conversation through
 * ChatTextTest.open and starts the microphone from the options grid. It then drives the shadow
 * recognizer directly, first with results and then with an error. tearDown resets the static
 * language fields that ContactMessageActivity2 keeps beyond one activity, then starts a new
 * device.
 */
package ca.galdanex.camera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import ca.galdanex.sync.CloudTestAccount;
import ca.galdanex.sync.WebSocketManager;

@RunWith(AppTestRunner.class)
public class ChatDictationTest {

	@Before
	public void setUp() {
		CloudTestAccount.newAccount();
		CloudTestAccount.signIn();
		WebSocketManager.initTemplates();
		// A recognition service is installed and answers the language-details broadcast.
		ResolveInfo service = new ResolveInfo();
		// The shadow package manager returns this entry for the RecognitionService action, so the
		// app finds a recognizer installed.
		service.serviceInfo = new ServiceInfo();
		service.serviceInfo.packageName = "com.example.recognizer";
		service.serviceInfo.name = "Recognizer";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent("android.speech.RecognitionService"), service);
		// The receiver writes into the ordered broadcast's result extras; getResultExtras(true)
		// creates the bundle when none exists yet.
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// en-US is listed second, so the later check that en-US is requested fails if the
				// activity simply takes the first entry.
				getResultExtras(true).putStringArrayList(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES,
						new ArrayList<>(Arrays.asList("fr-FR", "en-US")));
			}
		}, new IntentFilter("android.speech.action.GET_LANGUAGE_DETAILS"));
	}

	@After
	public void tearDown() {
		// These fields are static, so without this reset a language list from one test would still
		// be set in the next.
		ContactMessageActivity2.supportedLanguages = null;
		ContactMessageActivity2.languageNames = null;
		ContactMessageActivity2.selectedLanguage = -1;
		CloudTestAccount.newDevice();
	}

	/** Dictation appends the best guess to the typed text; a silent try says no speech was heard. */
	@Test
	public void dictatedTextGoesIntoTheTextBox() {
		ContactMessageActivity2 chat = ChatTextTest.open();
		EditText input = chat.findViewById(R.id.et_sendmessage2);
		input.setText("Note: ");
		// The microphone button sits in the options grid, so the grid is opened first.
		chat.findViewById(R.id.bring_up_option_btn).performClick();
		chat.findViewById(R.id.grid_microphone_btn).performClick();
		// Idling runs the posted work, including the language broadcast's result, before the
		// recognizer is inspected.
		shadowOf(Looper.getMainLooper()).idle();

		SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
		assertEquals("en-US", shadowOf(recognizer).getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
		Bundle results = new Bundle();
		// Two candidates are given; only the first is appended after the text already typed, so
		// "Note: " plus "buy milk" gives "Note: buy milk".
		results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("buy milk", "by milk")));
		shadowOf(recognizer).triggerOnResults(results);
		assertEquals("Note: buy milk", input.getText().toString());

		chat.findViewById(R.id.vr_record).performClick();
		// A speech timeout must both toast the no-speech message and put the indicator back to its
		// tap prompt.
		shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_SPEECH_TIMEOUT);
		assertEquals(chat.getString(R.string.vr_error_no_speech_input), ShadowToast.getTextOfLatestToast());
		assertEquals(chat.getString(R.string.vr_indication_click), ((TextView) chat.findViewById(R.id.vr_indication)).getText().toString());
	}
}
