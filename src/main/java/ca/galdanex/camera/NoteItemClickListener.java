/*
 * Opens NoteEdit for the tapped row. It copies the row's fields into intent extras with type 1 and
 * starts the editor for a result with request code 1.
 */
package ca.galdanex.camera;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

class NoteItemClickListener implements AdapterView.OnItemClickListener {
    final QNoteActivity activity;

    NoteItemClickListener(QNoteActivity act, ArrayList list) {
        activity = act;
        this.noteList = list;
    }
    private final ArrayList noteList;
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each list element must be a String array with at least seven fields. Field 0 is parsed
        // as a long and fields 4 and 5 as ints, so a non-numeric value in any of them throws
        // NumberFormatException before the editor starts.
        Intent viewIntent = new Intent(activity, NoteEdit.class);
        viewIntent.putExtra("type", 1);
        viewIntent.putExtra("QNOTEID", Long.valueOf(((String[])noteList.get(position))[0]));
        viewIntent.putExtra("NOTETITLE", ((String[])noteList.get(position))[1]);
        viewIntent.putExtra("NOTECONTENT", ((String[])noteList.get(position))[2]);
        viewIntent.putExtra("NOTESOURCE", ((String[])noteList.get(position))[3]);
        viewIntent.putExtra("NOTEVERSION", Integer.valueOf(((String[])noteList.get(position))[4]));
        viewIntent.putExtra("NOTESTATUS", Integer.valueOf(((String[])noteList.get(position))[5]));
        viewIntent.putExtra("NOTEDATE", ((String[])noteList.get(position))[6]);
        // Request code 1 is what the activity's result handling receives when the editor returns.
        activity.startActivityForResult(viewIntent, 1);
    }
}
