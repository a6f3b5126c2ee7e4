/*
 * A pager page that reuses the quick-message layout with a blue background and photo text, opening
 * the gallery when tapped.
 */
package ca.galdanex.camera;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class QuickPhotoFragment extends Fragment implements FragmentSelectable {
	static QuickPhotoFragment newInstance(int num) {
		QuickPhotoFragment f = new QuickPhotoFragment();

		Bundle args = new Bundle();
		// Unlike on the other quick pages, this value travels in the arguments bundle and so
		// survives recreation.
		args.putInt("num", num);
		f.setArguments(args);

		return f;
	}
TextView messageView;
	@Override
	public void setActive(boolean b) {
		
	}
	int pageNumber;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	}

	//Fragment onCreate
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // This needs the arguments that newInstance sets; a fragment built any other way has none
	    // to read.
	    pageNumber = getArguments().getInt("num");
	}

	//Fragment onCreateView
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v= inflater.inflate(R.layout.fragment_quick_message, container, false);
		messageView=(AutoFitTextView)v.findViewById(R.id.quick_message);
		// The color here comes from a resource rather than from a literal as on the other quick
		// pages.
		v.setBackgroundColor(getResources().getColor(R.color.blue));
		messageView.setText(R.string.Qphoto_maintext);
		v.setOnClickListener(new QuickPhotoClickListener(this));
		return v;
	}
}
