package ca.galdanex.camera;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class InviteMessageDialog extends DialogFragment {
	
	public static QMessageActivity activity = null;
	
	private TextView whoIamLabel;
	EditText messageBox; 
	EditText inviterIdBox;
	
	/**
	 * Sets up button components in dialog
	 * @param layout
	 */
	private void setupButtons (LinearLayout layout){
		Button doneButton = (Button) layout.findViewById(R.id.invite_done);
		Button backButton = (Button) layout.findViewById(R.id.invite_back);
		
		InviteOkListener okList = new InviteOkListener(this);
		

		//Print inviter ID
		if (AppState.inviterName == null || AppState.inviterName.isEmpty()){	
			inviterIdBox.setHint(AppState.getSessionId());
		}else{	
			inviterIdBox.setText(AppState.inviterName);
		}
		
		
		//Print out whom I am
		switch (AppState.inviteLanguageIndex) {
		case 0: // English
			whoIamLabel.setText(R.string.Iam_en);
			AppState.iAmText = getResources().getString(R.string.Iam_en);
			break;
			
		case 1: // Chinese
			whoIamLabel.setText(R.string.Iam_zh);
			AppState.iAmText = getResources().getString(R.string.Iam_zh);
			break;
			
		default: // Use default of English language
			whoIamLabel.setText(R.string.Iam_en);
			AppState.iAmText = getResources().getString(R.string.Iam_en);
		}
		
		//Print invitation message box
		if (AppState.inviteMessage == null || AppState.inviteMessage.isEmpty()){
			String msgHint = "";
			
			switch (AppState.inviteLanguageIndex) {
			
			case 0: // English
				msgHint = getActivity().getResources().getString(R.string.defaultInviteMsg_en)
							+ "\r\n\r\n ";
				break;

			case 1: // Chinese
				msgHint = getActivity().getResources().getString(R.string.defaultInviteMsg_zh)
							+ "\r\n\r\n ";
				break;
				
			default: // Use default of English language
				msgHint = getActivity().getResources().getString(R.string.defaultInviteMsg_en)
						+ "\r\n\r\n ";
			}
			messageBox.setHint(msgHint);
		}else{
			messageBox.setText(AppState.inviteMessage);
		}
		
		doneButton.setText(R.string.Done);
		doneButton.setOnClickListener(okList);
		backButton.setOnClickListener(new InviteNextListener(this));
	}
	
	/**
	 * 
	 * Handles the back button behavior from invitation msg dialog
	 * Returns to Language Selection dialog
	 * 
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		// The typed text is saved before dismissing, so the next setupButtons call finds it
		// non-empty and restores it as text rather than a hint.
		AppState.inviteMessage = messageBox.getText().toString();
		this.dismiss();
		DialogFragment languageselect = new LanguageSelectDialog(true); 
		languageselect.show(getFragmentManager(), "LangSelect");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// Get the layout inflater
		LayoutInflater inflater = getActivity().getLayoutInflater();
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.invite_msg_input, null);
		
		builder.setView(layout);
		
		// These fields must be set before setupButtons runs, since it reads messageBox,
		// inviterIdBox and whoIamLabel directly.
		messageBox = (EditText) layout.findViewById(R.id.invite_msg_inputbox);
		inviterIdBox = (EditText) layout.findViewById(R.id.inviterID);
		whoIamLabel = (TextView) layout.findViewById(R.id.WhoIam);

		
		setupButtons (layout);

		return builder.create();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// onCreateDialog has already run by this point, so getDialog() returns the dialog built
		// there and its title can be set.
		getDialog().setTitle(R.string.Invite_msg_input);

		View view = super.onCreateView(inflater, container, savedInstanceState);

		return view;
	}

}
