/*
 * Back handler for the language dialog. When showNewContactNext is set it returns to the
 * new-contact dialog; otherwise it closes and clears the invite language, message, inviter name
 * and recipient selection.
 */
package ca.galdanex.camera;

import android.view.View;

class LangBackListener implements View.OnClickListener { 
	final LanguageSelectDialog dialog;
	
	LangBackListener(LanguageSelectDialog dialog){
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		if (dialog.showNewContactNext ){
			dialog.dismiss();
			new NewContactDialog().show(dialog.getFragmentManager(), "NewContact");
		}
		else{
			dialog.dismiss();  
			AppState.inviteLanguageIndex = -1;
			AppState.inviteMessage = "";
			AppState.inviterName = "";
			AppState.getInstance().clearSelectedRecipients();
		}
	}
}
