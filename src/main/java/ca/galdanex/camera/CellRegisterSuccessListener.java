/*
 * After a cell number registers, the OK click stores the login in AppState and finishes the form.
 * The login email is the phone number, then "@", then the country code, which is the same email
 * string RegisterCellNumberTask sent to the server.
 */
package ca.galdanex.camera;

import android.content.DialogInterface;

class CellRegisterSuccessListener implements DialogInterface.OnClickListener{
	
final RegisterCellNumberTask task;
	
	CellRegisterSuccessListener(RegisterCellNumberTask task){
		this.task=task;
	}
	
	
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		
		AppState.getInstance().setLoginEmail(
				task.activity.phoneInput.getText().toString() + "@"+task.activity.countryCode);
		AppState.getInstance().setLoginPassword(
				task.activity.password.getText().toString());					
		task.activity.finish();
	}
}
