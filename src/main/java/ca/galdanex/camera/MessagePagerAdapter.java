/*
 * Supplies the five pages of a looping pager: notes at 0 and 3, messages at 1 and 4, and photos at
 * 2. The edge pages therefore copy the inner pages that PageLoopListener jumps to. Each fragment
 * that getItem creates is kept by position, so setFragmentSelected can forward selection changes
 * to pages 1, 2 and 4.
 */
package ca.galdanex.camera;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

public class MessagePagerAdapter extends FragmentPagerAdapter{


	Fragment[] fragments;
	static LabelPair recipientMessage;
	static LabelPair titleBody;

	 public void setFragmentSelected(int pos,boolean active)
	 {
		 // This does nothing for a page the pager has not created yet.
		 if(fragments[pos]==null)
			 return;

		 switch(pos)
		 {
		 case 0:
			 break;
		 case 1:
			 ((FragmentSelectable)fragments[pos]).setActive(active);
			 break;
		 case 2:
			 ((FragmentSelectable)fragments[pos]).setActive(active);
			 break;
		 case 3:
			 break;
		 case 4:
			 ((FragmentSelectable)fragments[pos]).setActive(active);
			 break;
		 }

	 }
	
	 public MessagePagerAdapter(FragmentActivity activity, ViewPager pager) {
		super(activity.getSupportFragmentManager());
		// These static templates are replaced on every construction and shared by all pages
		// created afterwards.
		recipientMessage = new LabelPair("recipients","message");
		titleBody = new LabelPair("title","body");
		fragments = new Fragment[5];
		notifyDataSetChanged();
	}
	 
	@Override
	public int getCount() {
		return 5;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment f=null;
		switch(position)
		{
		case 0:
			f=QuickNoteFragment.newInstance(titleBody);
			break;
		case 1:
			f=QuickMessageFragment.newInstance(recipientMessage);
			break;
		case 2:
			f=QuickPhotoFragment.newInstance(0xffBBBBBB);
			break;
		case 3:
			f=QuickNoteFragment.newInstance(titleBody);
			break;
		case 4:
			f=QuickMessageFragment.newInstance(recipientMessage);
			break;
		}
		fragments[position]=f;
		return f;
	}
	
	@Override
	public int getItemPosition(Object object) {
		// Reports every page as changed, so notifyDataSetChanged makes the pager rebind all of
		// them.
		return POSITION_NONE;
	}
}
