/*
 * Dialog fragment that lets the user pick an invitation language, kept in
 * AppState.inviteLanguageIndex. Its Next button opens the invite-message dialog. Back and cancel
 * either reopen the new-contact dialog or clear the invite state, as showNewContactNext decides.
 * That flag survives recreation through the saved-instance bundle, which onCreateDialog reads
 * before building the views.
 */
package ca.galdanex.camera;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.util.Locale;

/**
 * Dialog for choosing the language of an invitation message.
 *
 */
public class LanguageSelectDialog extends DialogFragment implements AdapterView.OnItemSelectedListener {
	public static QMessageActivity activity = null;
	/**
	 * True when leaving backwards should return to the new-contact dialog. The framework recreates
	 * fragments through the no-argument constructor, which leaves this at true, so the real value
	 * must come from saved state.
	 */
	boolean showNewContactNext = true;

	public LanguageSelectDialog(){
	}

	public LanguageSelectDialog(boolean showContactNext){
		showNewContactNext = showContactNext;
	}

	private void setupViews(LinearLayout layout) {
		Spinner languageSpin = (Spinner) layout.findViewById(R.id.lang_selection_spin);
		ArrayAdapter<String> languages = new ArrayAdapter<String>(this.getActivity()
				.getBaseContext(), android.R.layout.simple_spinner_dropdown_item,
				getActivity().getResources().getStringArray(
						R.array.QMlanguagesupport));
		languageSpin.setAdapter(languages);
		languageSpin.setOnItemSelectedListener(this);
		// A negative index means no language has been chosen yet. In that case a default locale of
		// zh_CN preselects position 1 and any other locale position 0; otherwise the earlier
		// choice is restored.
		if (AppState.inviteLanguageIndex < 0){
			if ( Locale.getDefault().toString().equals("zh_CN")){
				languageSpin.setSelection(1);
				AppState.inviteLanguageIndex = 1;
			}
			else {
				languageSpin.setSelection(0);
				AppState.inviteLanguageIndex = 0;
			}
		}
		else
			languageSpin.setSelection(AppState.inviteLanguageIndex);

		Button ok = (Button) layout.findViewById(R.id.lang_select_next);
		Button cancel = (Button) layout.findViewById(R.id.lang_select_back);
		View.OnClickListener nextListener = new OpenInviteMsgListener(this);

		cancel.setText(R.string.Back);
		ok.setText(R.string.Next);
		ok.setOnClickListener(nextListener);
		cancel.setOnClickListener(new LangBackListener(this));
	}  


	@Override
	public void onCancel(DialogInterface dialog) {  
		// Cancelling by the back key or by tapping outside follows the same two paths as
		// LangBackListener.
		if (showNewContactNext ){

			dismiss();

			new NewContactDialog().show(getFragmentManager(), "NewContact");

		}
		else{
			dismiss();  
			AppState.inviteLanguageIndex = -1;
			AppState.inviteMessage = "";
			AppState.inviterName = "";
			AppState.getInstance().clearSelectedRecipients();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// After recreation the constructor default has replaced the flag, so the saved value is
		// read back here.
		if (savedInstanceState != null) {
			showNewContactNext = savedInstanceState.getBoolean("showNewContactNext");
		}

		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(
				getActivity());

		LayoutInflater li = (LayoutInflater) this.getActivity().getLayoutInflater();
		LinearLayout layout = (LinearLayout) li.inflate(R.layout.invite_lang_select, null);

		builder.setView(layout);
		setupViews(layout);

		// Create the AlertDialog object and return it
		return  builder.create();  

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("showNewContactNext", showNewContactNext);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Sets the title on the dialog that onCreateDialog built.
		getDialog().setTitle(R.string.Invite_Lang_select);
		View view = super.onCreateView(inflater, container, savedInstanceState);
		return view;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Every spinner selection change updates the shared index that InviteOkListener later uses
		// to choose the default message.
		AppState.inviteLanguageIndex = position;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

}
