/*
 * Pager adapter that keeps the action-bar tabs and a ViewPager on the same page. Selecting a tab
 * moves the pager through onTabSelected, and swiping a page moves the tab through onPageSelected,
 * which also clears notifications and updates the activity's action button. instantiateItem
 * records each page's fragment by position. The helpers cast index 0 to ContactListFragment and
 * index 1 to InviteContactsFragment, and each does nothing until that page exists.
 */
package ca.galdanex.camera;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import ca.galdanex.sync.DatabaseHelper;

/**
 * Pager adapter that keeps the action bar tabs and the ViewPager in sync.
 */

public class MainTabsAdapter extends FragmentPagerAdapter implements 
	ActionBar.TabListener, ViewPager.OnPageChangeListener{
    private final Context context;

    private final ActionBar actionBar;
    private final ViewPager viewPager;
    /**
     * One TabInfo per tab, in the order added; a tab's position in this list is its page index.
     */
    private final ArrayList<TabInfo> tabInfos = new ArrayList<TabInfo>();

    /**
     * Fragments by page position, filled by instantiateItem; a slot may be null until its page is
     * created.
     */
    private final ArrayList<Fragment> fragments = new ArrayList<Fragment>();

    private int currentPage;

    public final int getCurrentPage(){
    	return currentPage;
    }

    /**
     * Constructor
     * 
     * @param activity
     *            The FragmentActivity to build this
     * @param pager
     *            The ViewPager that will host the fragment content
     */
    public MainTabsAdapter(FragmentActivity activity, ViewPager pager ) {
	super(activity.getSupportFragmentManager());
	context = activity;
	actionBar = activity.getActionBar();
	viewPager = pager;
	// Registers itself as both the pager's adapter and its page listener. Setting another listener
	// through setOnPageChangeListener would replace this one and stop the tab syncing.
	viewPager.setAdapter(this);
	viewPager.setOnPageChangeListener(this);
    }

    /**
     * 
     * @param tab
     *            Tab to add to the adapter.
     * @param clss
     *            Class type of the fragment that belongs to the tab.
     * @param args
     *            Arguments needed to instantiate the fragment.
     */
    public void addTab(ActionBar.Tab tab, Class<?> clss, Bundle args) {

	// The TabInfo also serves as the tab's tag, and onTabSelected matches it by identity to find
	// the page index.
	TabInfo tabInfo = new TabInfo(clss, args);
	tab.setTag(tabInfo);
	tab.setTabListener(this);
	tabInfos.add(tabInfo);
	actionBar.addTab(tab);
	notifyDataSetChanged();
    }

    public void filterFirstTab(String filterString){
	if (fragments.size()>0){
	    ContactListFragment firstFragment = (ContactListFragment) fragments.get(0);
	    firstFragment.openContact(filterString);
	}
    }


    public void setSelectedFriends(ArrayList<String> friends){
	if (fragments.size()>1){
	    InviteContactsFragment secondFragment = (InviteContactsFragment) fragments.get(1);
	    boolean[] groupStatus = secondFragment.categorizeContacts(friends);
	    secondFragment.expandGroups(groupStatus);
	}
    }

    public void refreshSecondTab(){
	if (fragments.size()>1){
	    InviteContactsFragment secondFragment = (InviteContactsFragment) fragments.get(1);
	    secondFragment.cancelLoading();
	}
    }

    /**
     * Shows the number of type-1 users on the second tab's badge and hides the badge at zero. That
     * tab must have a custom view containing contact_badge. The count is read while holding the
     * helper's monitor, as NewConversationDialog also does.
     */
    public void updateContactBadge(){
	DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
	int pendingContactsCount = 0;
	synchronized(dbHelper){
	    pendingContactsCount = dbHelper.countUsersOfType(1);
	}
	TextView badgeText = (TextView)actionBar.getTabAt(1).getCustomView().findViewById(R.id.contact_badge);
	if (pendingContactsCount > 0){
	    badgeText.setVisibility(View.VISIBLE);
	    badgeText.setText(String.valueOf(pendingContactsCount));
	}else
	    badgeText.setVisibility(View.GONE);
    }

    public void refreshFirstTab(){
	if (fragments.size()>0){
	    ContactListFragment firstFragment = (ContactListFragment) fragments.get(0);
	    firstFragment.loadContacts();
	}
    }
    
    @Override
    public int getCount() {
	// Always two pages, so tabInfos must hold entries for positions 0 and 1 before the pager asks
	// for them.
	return 2;
    }

    @Override
    public Fragment getItem(int position) {
	TabInfo info = tabInfos.get(position);
	// Builds a fresh fragment from the tab's class and arguments. FragmentPagerAdapter calls this
	// only for pages it cannot find already in the fragment manager.
	Fragment next = Fragment.instantiate(context, info.fragmentClass.getName(), info.args);
	return next;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
	// Records both newly created and restored fragments by their page position.
	Fragment fragment = (Fragment) super.instantiateItem(container, position);
	// Pads with nulls so that set can write at this position. For example, if position 1 arrives
	// first, the list becomes [null, fragment].
	while (fragments.size() <= position)
	    fragments.add(null);
	fragments.set(position, fragment);
	return fragment;
    }


    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onPageScrolled(int pageNumber, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
	// When the change came from onTabSelected, the tab is already selected, so the action bar
	// reports a reselect, which this adapter ignores.
	actionBar.setSelectedNavigationItem(position);
	currentPage = position;

	// Page 0 clears conversation and message notifications and sets the action button to start a
	// new conversation. Page 1 clears the contact notification and sets the button to add a
	// contact. The activity is updated only when the context is a QMessageActivity.
	if (position==0){

	    NotificationHelper notiClears = NotificationHelper.getInstance(context);
	    notiClears.clearConversations();
	    notiClears.clearMessages();

	    if (context instanceof QMessageActivity){
		QMessageActivity currentActivity = (QMessageActivity) context;
		currentActivity.setNewContactIcon(R.drawable.addchat_white);
		currentActivity.setNewContactTitle(R.string.New_Conversation);
	    }
	}else if (position == 1){

	    NotificationHelper.getInstance(context).clearContactNotification();
	    if (context instanceof QMessageActivity){
		QMessageActivity currentActivity = (QMessageActivity) context;
		currentActivity.setNewContactIcon(R.drawable.addcontact_white);
		currentActivity.setNewContactTitle(R.string.Add_new_contact);
	    }
	}

    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction transaction) {
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction transaction) {
	Object tag = tab.getTag();

	for (int i = 0; i < tabInfos.size(); i++) {
	    if (tabInfos.get(i) == tag) {
		viewPager.setCurrentItem(i);
	    }
	}	

    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction transaction) {
    }

}
