package ca.galdanex.camera;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * Tells the user a secure photo has been viewed as often as allowed; OK closes the viewer.
 */
public class ConfirmDialogFragment extends DialogFragment {
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		setCancelable(false);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.Warning)
		       .setMessage(R.string.can_not_open)
		       .setPositiveButton(R.string.myOk, new ExitOnClickListener(this));
		return builder.create();
	}
}
