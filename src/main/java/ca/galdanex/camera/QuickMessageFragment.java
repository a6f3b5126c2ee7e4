/*
 * A pager page that shows a fixed prompt on a red background and opens the quick-message screen
 * when tapped anywhere on it.
 */
package ca.galdanex.camera;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class QuickMessageFragment extends Fragment implements FragmentSelectable {
	static QuickMessageFragment newInstance(LabelPair template) {
		QuickMessageFragment f = new QuickMessageFragment();
		Bundle args = new Bundle();
		f.setArguments(args);
		// The template is held only in a field, not in the arguments, so a fragment the system
		// recreates from its arguments starts with it null.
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

	//Fragment onCreate
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	}

	//Fragment onCreateView
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v= inflater.inflate(R.layout.fragment_quick_message, container, false);
		v.setBackgroundColor(0xffFD6767);
		// The quick_message view in this layout must be an AutoFitTextView for this cast to
		// succeed.
		messageView=(AutoFitTextView)v.findViewById(R.id.quick_message);
		messageView.setText(R.string.Qmessage_maintext);
		v.setOnClickListener(new QuickMessageClickListener(this));
		return v;
	}
}
