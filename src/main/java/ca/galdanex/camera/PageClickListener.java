/*
 * Switches the pager to a thumbnail's page when it is tapped, rate-limited by the activity's
 * startTime and lastPage.
 */
package ca.galdanex.camera;

import android.support.v4.view.ViewPager;
import android.view.View;

import java.sql.Time;

class PageClickListener implements View.OnClickListener {

	private ViewPager viewPager;
	private int position;

	final FullScreenViewActivity activity;
	public PageClickListener(FullScreenViewActivity activity, ViewPager viewPager, int position) {
		this.activity = activity;
		this.viewPager = viewPager;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		Time time = new Time(System.currentTimeMillis());		
		long diff = time.getTime() - activity.startTime;
		// Within 850 ms of the last recorded switch, only lastPage plus or minus one is accepted,
		// and nothing is saved. Later taps accept any page and save it, and restart the timer only
		// if the page changes.
		if(diff < 850L){
			if(position >= activity.lastPage - 1 && position <= activity.lastPage + 1){
				activity.startTime = time.getTime();
				activity.lastPage = position;
				viewPager.setCurrentItem(position);				
			}			
		}		
		else{
			if(position != activity.lastPage){
				activity.startTime = time.getTime();
			}
			activity.lastPage = position;
			viewPager.setCurrentItem(position);
			activity.settings.setPhotoStartIndex(position);
		}
	}
}
