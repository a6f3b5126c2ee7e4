/*
 * Click handler that shows the bottom bar. If the last row was visible at click time, it also
 * reselects the last row 500 ms later.
 */
package ca.galdanex.camera;

import android.view.View;

class ScrollOnClickListener implements android.view.View.OnClickListener{
	final ContactMessageActivity2 activity;
	
	ScrollOnClickListener(ContactMessageActivity2 activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(View arg0) {
		boolean atBottom = false;
		// At bottom means the last visible position equals the adapter's final index, count minus
		// one.
		atBottom = ((activity.messageList.getLastVisiblePosition() == activity.messageList.getAdapter().getCount() -1));
        if (atBottom)
        	activity.messageList.postDelayed(new ScrollToLastItemRunnable(this), 500);
             
    	activity.showBottomBar();
	}
}
