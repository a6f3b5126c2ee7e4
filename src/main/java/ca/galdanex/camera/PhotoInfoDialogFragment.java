/*
 * Dialog fragment that opens in one of two modes chosen by AppState.getPhotoDialogMode(). Mode 0
 * shows AppState's bitmap with Done and Cancel handlers and asks for the soft keyboard. Mode 1
 * reuses the same layout to list a photo's name, taken time, size and resolution. Any other mode
 * returns a null dialog. setPosition must run before the dialog is created, because the static
 * selectedPosition picks which photo id is looked up.
 */
package ca.galdanex.camera;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class PhotoInfoDialogFragment extends DialogFragment {
    /**
     * Dialog fragment for tagging a face or showing photo information
     */


    private Dialog buildInfoDialog(View layout, View fragmentLayout) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The face-tag title, image and text field are reused. The title is changed and the image
        // and text field are hidden.
        TextView faceTag = (TextView) layout.findViewById(R.id.faceTag);
        faceTag.setText(R.string.Photo_Information);
        ImageView faceImg = (ImageView) layout.findViewById(R.id.faceDialogImg);
        faceImg.setVisibility(View.GONE);
        EditText faceName = (EditText) layout.findViewById(R.id.EditText_faceTag);
        faceName.setVisibility(View.GONE);

        // The position indexes AppState's photo id list, and the id found there is passed to
        // getRecordFields.
        int pos = selectedPosition;

        String phoneNumber = AppState.getInstance().getUserName();
        ArrayList positions = AppState.getInstance().getPhotoIds();
        PhotoDatabase mDba = PhotoDatabase.getInstance(getActivity());
        ArrayList<String> record = new ArrayList<>();
        // Locking on the shared PhotoDatabase instance keeps this read from overlapping other
        // blocks that synchronize on it.
        synchronized(mDba) {
            record =  mDba.getRecordFields(phoneNumber, ((Integer)positions.get(pos)).intValue());
        }

        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // All four info rows share these parameters. Margins are given in pixels: 15 left, 10 top,
        // 5 right.
        lparams.setMargins(15, 10, 5, 0);

        String photoName = getActivity().getResources().getString(R.string.Photo_Name);
        // Field 0 of the record is shown as the name, field 5 as the taken time and field 4 as the
        // file path.
        TextView nameText = createInfoText(lparams, photoName + ": " + record.get(0));

        ((ViewGroup)layout).addView(nameText);

        String photoTakenTime = getActivity().getResources().getString(R.string.Taken_Time);
        TextView timeText = createInfoText(lparams, photoTakenTime + ": " + record.get(5));
        ((ViewGroup)layout).addView(timeText);

        File f = new File(record.get(4));
        String photoSize = getActivity().getResources().getString(R.string.Photo_Size);
        // The size is the length of the file at that path as stored, floored to KB. For example,
        // 2,560,000 bytes shows as 2500 KB. A missing file has length 0.
        TextView sizeText = createInfoText(lparams, photoSize + ": " + f.length()/1024 + " KB");
        ((ViewGroup)layout).addView(sizeText);

        // Resolution comes from the bytes returned by FileHelper.loadDecryptedFile, not from the
        // stored file length.
        byte[] bytes = FileHelper.loadDecryptedFile(getActivity(), record.get(4));
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decoding fills only outWidth and outHeight and allocates no
        // bitmap.
        options.inJustDecodeBounds=true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);

        String photoResolution = getActivity().getResources().getString(R.string.Photo_Resolution);
        TextView resolutionText = createInfoText(lparams, photoResolution + ": " + options.outWidth +"x" + options.outHeight);
        ((ViewGroup)layout).addView(resolutionText);


        // The rows were added to a child of fragmentLayout, so the whole inflated layout is what
        // the builder shows.
        builder.setView(fragmentLayout).setPositiveButton(R.string.Done, new DoneClickListener(this));

        AlertDialog alert = builder.create();
        return alert;
    }

    private TextView createInfoText(LinearLayout.LayoutParams lparams, String s) {
        TextView textView = new TextView(getActivity());
        textView.setLayoutParams(lparams);
        textView.setText(s);
        return textView;
    }

    /**
     * Static, so the value is shared by every instance and persists between dialogs until
     * setPosition changes it.
     */
    private static int selectedPosition;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Setup message view
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.fragment_layout,null);
        View layout = v.findViewById(R.id.linear);

        Dialog dialog = null;

        AppState appSt = AppState.getInstance();
        if(appSt.getPhotoDialogMode() == 0) {
            ImageView image = (ImageView) layout.findViewById(R.id.faceDialogImg);
            image.setImageBitmap(appSt.getBitmap());
            builder.setView(v)
                    // Add action buttons
                    .setPositiveButton(R.string.Done, new PositiveClickListener(this, layout)).setNegativeButton(R.string.Cancel, new NegativeClickListener(this));
            dialog = builder.create();
            ((AlertDialog)dialog).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            return dialog;
        } else if(appSt.getPhotoDialogMode() == 1)  {
            dialog = buildInfoDialog(layout, v);
        }


        return dialog;
    }

    public void setPosition(TouchImageView selectedPh) {
        selectedPosition = selectedPh.getPosition();
    }
}
