/*
 * A pager page that reuses the quick-message layout with a green background and note text, opening
 * the quick-note screen when tapped.
 */
package ca.galdanex.camera;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class QuickNoteFragment extends Fragment implements FragmentSelectable {
	static QuickNoteFragment newInstance(LabelPair template) {
		QuickNoteFragment f = new QuickNoteFragment();

		Bundle args = new Bundle();
		f.setArguments(args);
		// The template is kept in a field only, so it is not restored when the system recreates
		// the fragment from its arguments.
		f.template=template;
		return f;
	}
TextView messageView;
public LabelPair template;
	@Override
	public void setActive(boolean b) {
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View v= inflater.inflate(R.layout.fragment_quick_message, container, false);
		v.setBackgroundColor(0xff98CB00);
		messageView=(AutoFitTextView)v.findViewById(R.id.quick_message);
		messageView.setText(R.string.Qnote_maintext);
		// The listener sits on the root view, so a tap anywhere on the page opens the note screen.
		v.setOnClickListener(new QuickNoteClickListener(this));
		return v;
	}
}
