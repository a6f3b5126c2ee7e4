package ca.galdanex.camera;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class LoginActivityTest {

	/** The login screen inflates from the built resources; the terms dialog shows once, until accepted. */
	@Test
	public void termsDialogShowsUntilAccepted() {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertNotNull(activity.findViewById(R.id.btn_Login));
		Dialog terms = ShadowDialog.getLatestDialog();
		assertTrue(terms.isShowing());
		((Button) terms.findViewById(R.id.btn_accept_terms)).performClick();
		assertFalse(terms.isShowing());

		ShadowDialog.reset();
		Robolectric.buildActivity(LoginActivity.class).setup();
		assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}
}
