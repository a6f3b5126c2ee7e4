/*
 * Builds the dialog that tags a group of items with a location, an event name and free text. Both
 * name fields get autocomplete lists built from names stored in the shared app state, and touch
 * listeners that open those lists. Done passes the fields and the layout to a listener that reads
 * them and sends the tags for the items given to setItems. Cancel only closes the dialog.
 */
package ca.galdanex.camera;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Set;

public class GroupTaggingDialog extends DialogFragment {
    /**
     * These are the items to tag. They must be set through setItems before Done is pressed,
     * because the done listener reads their size.
     */
    ArrayList items = null;

    public void setItems(ArrayList items) {
        this.items = items;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AppState session = AppState.getInstance();
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View dialogView = inflater.inflate(R.layout.group_tagging, null);
        final AutoCompleteTextView location = (AutoCompleteTextView) dialogView.findViewById(R.id.EditText_Location);
        final AutoCompleteTextView event = (AutoCompleteTextView) dialogView.findViewById(R.id.EditText_EventName);

        // Stored location names are copied into a string array, and the "-1" entry is skipped.
        Set set = session.getLocationNames();
        Object[] objectList = set.toArray();
        ArrayList stringList = new ArrayList();
        for (Object obj : objectList) {
            if (!obj.equals("-1")) {
                stringList.add((String) obj);
            }
        }
        // Passing a sized String array makes toArray return String[], which the adapter
        // constructor takes.
        String[] arr = (String[])stringList.toArray(new String[stringList.size()]);

        final DropdownAdapter areahistory = new DropdownAdapter(getActivity(), R.layout.group_tagging_dropdown, arr);
        location.setAdapter(areahistory);
        // A threshold of 1 shows suggestions after a single typed character.
        location.setThreshold(1);
        location.setOnTouchListener(new LocationTouchListener(this, location, areahistory));

        set = session.getEventNames();
        objectList = set.toArray();
        stringList = new ArrayList();
        // Event names are copied without the "-1" filter that is applied to locations.
        for (Object obj : objectList) {
            stringList.add((String) obj);
        }
        arr = (String[])stringList.toArray(new String[stringList.size()]);

        final DropdownAdapter eventhistory = new DropdownAdapter(getActivity(), R.layout.group_tagging_dropdown, arr);
        event.setAdapter(eventhistory);
        event.setThreshold(1);
        event.setOnTouchListener(new EventTouchListener(this, event, eventhistory));

        // The root is kept as a LinearLayout so the done listener can find the other-info field
        // inside it.
        final LinearLayout dlgLayout = (LinearLayout)dialogView;
        builder.setView(dialogView)
                // Add action buttons
                .setPositiveButton(R.string.Done, new TaggingDoneListener(this, dlgLayout, location, event))
                .setNegativeButton(R.string.Cancel, new TaggingCancelListener(this));
        return builder.create();
    }
}
