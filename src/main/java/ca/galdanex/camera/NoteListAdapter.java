/*
 * Supplies list rows for notes, where each item is a String array. A row shows the truncated title
 * from field 1 and the first 16 characters of the date in field 6. Item ids are simply positions,
 * and setItems swaps the backing list.
 */
package ca.galdanex.camera;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class NoteListAdapter extends BaseAdapter {


    ArrayList items;
    android.content.Context context;
    final QNoteActivity activity;
    /**
     * Only swaps the reference. Nothing here notifies observers that the data changed.
     */
    public void setItems(ArrayList list) {
        items = list;
    }
    public NoteListAdapter(QNoteActivity act, android.content.Context context1, ArrayList localarray) {
        super();
        activity = act;
        items = localarray;
        context = context1;
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id is not stable once the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row is reused as it is; otherwise notes_list_item is inflated.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            convertView = new View(context);
            convertView = inflater.inflate(R.layout.notes_list_item, null);

        }
        TextView txtview = (TextView)convertView.findViewById(R.id.notes_list_name);
        TextView txtview1 = (TextView)convertView.findViewById(R.id.notes_list_date);

        // The date field must be at least 16 characters long, or substring throws. A 19-character
        // date shows only its first 16 characters.
        txtview1.setText(((String[])items.get(position))[6].substring(0, 16));
        String tmp = ((String[])items.get(position))[1];
        // Titles longer than 16 characters are cut to 16 and followed by "...". A 20-character
        // title shows as 19 characters.
        if(tmp.length()>16) tmp=tmp.substring(0,16)+"...";
        txtview.setText(tmp);


        return convertView;
    }


}
