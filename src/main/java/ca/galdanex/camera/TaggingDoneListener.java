/*
 * Reads the location, event and other-info fields of the group tagging dialog and joins them into
 * one tag string. It saves the two names to the shared app state and refreshes the gallery drawer.
 * A request carrying the tag string is sent for the fragment's items only when at least one field
 * has text.
 */
package ca.galdanex.camera;

import android.content.DialogInterface;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;

import ca.galdanex.camera.request.UpdateTagInfoRequest;

class TaggingDoneListener implements DialogInterface.OnClickListener {

    final GroupTaggingDialog fragment;
    private final AutoCompleteTextView location;
    private final AutoCompleteTextView eventName;
    private final LinearLayout layout;

    TaggingDoneListener(GroupTaggingDialog fragment, LinearLayout layout, AutoCompleteTextView location, AutoCompleteTextView eventName) {
        this.fragment = fragment;
        this.layout = layout;
        this.location = location;
        this.eventName = eventName;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        EditText otherinfo = (EditText) layout.findViewById(R.id.EditText_OtherInfo);
        ArrayList userinput= new ArrayList();
        String tags = "";
        int allempty = 1;

        userinput.add(location.getText().toString());
        userinput.add(eventName.getText().toString());
        userinput.add(otherinfo.getText().toString());

        // Each field is written followed by "#", and any "#" inside a field becomes "?=?". For
        // example, location "a#b", an empty event and info "x" give "a?=?b##x#".
        for (Object obj : userinput) {
            if (obj.toString().contains("#")) {
                obj = obj.toString().replace("#", "?=?");
            }
            // allempty becomes 0 as soon as any field has text.
            if(!obj.toString().isEmpty()) {
                allempty = 0;
            }
            tags = tags + obj.toString() + "#";
        }

        // Both names are stored even when empty, before the empty check. The host activity must be
        // a GalleryActivity for the drawer refresh cast.
        AppState session = AppState.getInstance();
        session.addLocationName(location.getText().toString());
        session.addEventName(eventName.getText().toString());
        ((GalleryActivity)fragment.getActivity()).getDrawerAdapter().notifyDataSetChanged();

        String toast = new String();
        for (int i1 = 0; i1 < fragment.items.size(); i1++) {
            toast += " " + fragment.items.get(i1);
        }

        if(allempty==0)
        {
            // The request gets the raw location and event text separately, alongside the joined
            // tag string.
            new UpdateTagInfoRequest(fragment.getActivity().getApplicationContext(), fragment.items, tags, location.getText().toString(), eventName.getText().toString()).send();
        }
    }
}
