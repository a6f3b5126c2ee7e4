/*
 * Dialog that picks a color for one row of a MemberColorPickerAdapter, either from eight preset
 * buttons or from a typed hex value. configure must run before the dialog is shown, because
 * onCreateDialog reads currentColor for the hint and the Done button writes into adapter at
 * colorIndex. onCreateDialog inflates the layout and routes all ten buttons to onClick. A preset
 * button only fills the text field. Done checks the typed value, stores the result in the
 * adapter's colors array and closes. Cancel closes without writing anything.
 */
package ca.galdanex.camera;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

public class ColorPickerDialogFragment extends DialogFragment implements View.OnClickListener{
	String currentColor;
	int colorIndex;
	EditText colorField;
	MemberColorPickerAdapter adapter;
	
	public void configure(String currentColor, int colorIndex, MemberColorPickerAdapter adapter){
		this.currentColor = currentColor;
		this.colorIndex = colorIndex;
		this.adapter = adapter;
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		// Each preset copies one entry of ContactSettingsActivity.colors into the field without
		// committing it; buttons 1 to 8 read indexes 0 to 7, so that array needs at least eight
		// entries.
		case R.id.color_button1:
			colorField.setText(ContactSettingsActivity.colors[0]);
			break;
		case R.id.color_button2:
			colorField.setText(ContactSettingsActivity.colors[1]);
			break;
		case R.id.color_button3:
			colorField.setText(ContactSettingsActivity.colors[2]);
			break;
		case R.id.color_button4:
			colorField.setText(ContactSettingsActivity.colors[3]);
			break;
		case R.id.color_button5:
			colorField.setText(ContactSettingsActivity.colors[4]);
			break;
		case R.id.color_button6:
			colorField.setText(ContactSettingsActivity.colors[5]);
			break;
		case R.id.color_button7:
			colorField.setText(ContactSettingsActivity.colors[6]);
			break;
		case R.id.color_button8:
			colorField.setText(ContactSettingsActivity.colors[7]);
			break;
		case R.id.picker_cancel_button:
			this.dismiss();	
			break;
			
		case R.id.picker_done_button:
			// An empty field skips validation entirely, so the setColor call below writes back the
			// color given to configure unchanged.
			if(!colorField.getText().toString().equals("")){
				try{
					// The value is checked only by parsing it after prefixing #; e.g. "ff0000"
					// parses as #ff0000, while "red" becomes "#red" and throws, so currentColor is
					// replaced only after a successful parse.
					Color.parseColor("#"+colorField.getText().toString());
					currentColor = "#"+colorField.getText().toString();			
					adapter.notifyDataSetChanged();
				}catch(Exception e){
					// On an unreadable value the user sees a short toast and currentColor keeps
					// its old value, so the write below leaves the row's color as it was.
					Toast.makeText(adapter.getContext(), "Invalid Color", Toast.LENGTH_SHORT).show();
				}
			}

			// Runs on every Done press, valid or not, and changes the adapter's colors array in
			// place; a row shows the new color the next time getView builds it.
			adapter.setColor(currentColor, colorIndex);
			this.dismiss();
			break;
			
		default:
			break;
		}
		
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    // Get the layout inflater
	    LayoutInflater inflater = getActivity().getLayoutInflater();

	    // Inflated without a parent because the AlertDialog hosts the view; the field and all
	    // buttons are looked up in this layout rather than in the activity.
	    LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.color_picker_dialogue, null);
	    
	    builder.setView(layout);
	    
	    colorField = (EditText)layout.findViewById(R.id.color_field);
	    // The current color appears only as a hint, so the field starts empty and pressing Done
	    // without typing keeps the current color.
	    colorField.setHint(currentColor);

	    Button colorButton1 = (Button)layout.findViewById(R.id.color_button1);
	    Button colorButton2 = (Button)layout.findViewById(R.id.color_button2);
	    Button colorButton3 = (Button)layout.findViewById(R.id.color_button3);
	    Button colorButton4 = (Button)layout.findViewById(R.id.color_button4);
	    Button colorButton5 = (Button)layout.findViewById(R.id.color_button5);
	    Button colorButton6 = (Button)layout.findViewById(R.id.color_button6);
	    Button colorButton7 = (Button)layout.findViewById(R.id.color_button7);
	    Button colorButton8 = (Button)layout.findViewById(R.id.color_button8);
	    Button confirmButton = (Button)layout.findViewById(R.id.picker_done_button);
	    Button cancelButton = (Button)layout.findViewById(R.id.picker_cancel_button);


	    // All ten buttons share this fragment's onClick, which tells them apart by view id.
	    colorButton1.setOnClickListener(this);
	    colorButton2.setOnClickListener(this);
	    colorButton3.setOnClickListener(this);
	    colorButton4.setOnClickListener(this);
	    colorButton5.setOnClickListener(this);
	    colorButton6.setOnClickListener(this);
	    colorButton7.setOnClickListener(this);
	    colorButton8.setOnClickListener(this);
	    confirmButton.setOnClickListener(this);
	    cancelButton.setOnClickListener(this);
	    
	    
	    // Create the AlertDialog object and return it
	    return builder.create();
	}

}
