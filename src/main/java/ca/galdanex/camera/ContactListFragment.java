/*
 * Hosts the conversation list and keeps the per-conversation data in parallel lists: display
 * names, types, vfNames, owners, recipient and colour arrays, latest messages and times, and
 * default settings. onCreate empties the lists and starts a ContactLoadTask; when the task
 * completes it replaces the lists and pushes copies into the adapter. onActivityCreated builds the
 * adapter and fills its counts, possibly before that data has arrived. Clicks read these lists by
 * position to start ContactMessageActivity2, and openContact rebuilds them from the database to
 * open a conversation named in the launching intent. Every rebuild puts the fixed news and team
 * channels first.
 */
package ca.galdanex.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

import ca.galdanex.sync.CountSizePair;
import ca.galdanex.sync.DatabaseHelper;
import ca.galdanex.sync.PendingItem;

public class ContactListFragment extends ListFragment {
	
	/**
	 * Parallel lists indexed by list position. ContactLoadTask and resetLists replace them
	 * together, and ContactSettingsClickListener reads them directly.
	 */
	ArrayList names, types, vfNames;
	ArrayList owners, recipients, recipientColors;
	ArrayList latestMessages, latestTimes;
	ArrayList defaultSettings;
	ContactListAdapter2 adapter;
	/**
	 * Set in onActivityCreated and used by resetLists and to start child activities, so those
	 * calls need onActivityCreated to have run first.
	 */
	private Activity activity;
	
	/**
	 * Starts a reload on the shared thread pool, so several loads may run at once. Database calls
	 * are serialised by locking on the store.
	 */
	public void loadContacts() {
		ContactLoadTask task = new ContactLoadTask(this, DatabaseHelper.getInstance(getActivity()));
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Rebuilds the lists synchronously and then looks up vfName. Only a found entry of type 0
	 * opens ContactMessageActivity2, so an unknown name or any other type does nothing.
	 */
	public void openContact(String vfName) {
		resetLists();
		int pos = -1;
		for (int i=0; i<vfNames.size(); i++) {
			if (((String)vfNames.get(i)).equals(vfName)) {
				pos = i;
				break;
			}
		}
		if (pos != -1 && ((Integer)types.get(pos)).intValue() == 0) {
			Intent intent = new Intent(getActivity().getApplicationContext(), ContactMessageActivity2.class);
			intent.putExtra("VFNAME", vfName);
			intent.putExtra("OWNER", (String)owners.get(pos));
			intent.putExtra("DISPLAYNAME", (String)names.get(pos));
			intent.putExtra("RECIPIENT", (String[])recipients.get(pos));
			intent.putExtra("RECIPIENTCOLOR", (String[])recipientColors.get(pos));
			intent.putExtra("DEFAULTSETTING", ((CountSizePair)defaultSettings.get(pos)).toString());

			// Started from the hosting activity with request code 9, so the result goes to that
			// activity's onActivityResult.
			activity.startActivityForResult(intent,9);
		}
	}
	
	/**
	 * Rebuilds every list from scratch. It first adds two fixed channel entries with placeholder
	 * message and time text and a CountSizePair of -1 and -1, then one entry per stored
	 * conversation that has more than one member.
	 */
	void resetLists() {
		latestMessages = new ArrayList();
		latestTimes = new ArrayList();
		names = new ArrayList();
		types = new ArrayList();
		vfNames = new ArrayList();
		owners = new ArrayList();
		recipients = new ArrayList();
		recipientColors = new ArrayList();
		defaultSettings = new ArrayList();
		DatabaseHelper store = DatabaseHelper.getInstance(activity);
		ArrayList vfs = null;
		
		names.add(activity.getResources().getString(R.string.Bicdroid_News));
		types.add(0);
		vfNames.add(activity.getResources().getString(R.string.Bicdroid_News));
		owners.add("news@mail.example");
		// The recipients of a fixed channel are the signed-in user and the channel address,
		// coloured by the matching entries of the next array.
		String [] t = {AppState.getInstance().getEmailId(),"news@mail.example"};
		recipients.add(t);

		String [] g = {"#33B5E5","#669900"};
		recipientColors.add(g);
		latestMessages.add("latest message");
		latestTimes.add("latest time");
		CountSizePair p = new CountSizePair(-1, -1L);
		defaultSettings.add(p);
		
		names.add(activity.getResources().getString(R.string.Bicdroid_Team));
		types.add(0);
		vfNames.add(activity.getResources().getString(R.string.Bicdroid_Team));
		owners.add("team@mail.example");
		String [] m = {AppState.getInstance().getEmailId(),"team@mail.example"};
		recipients.add(m);

		String [] n = {"#33B5E5","#669900"};
		recipientColors.add(n);
		latestMessages.add("latest message");
		latestTimes.add("latest time");
		p = new CountSizePair(-1, -1L);
		defaultSettings.add(p);

		// A failed database read leaves vfs null, so only the two fixed entries remain.
		try {
			synchronized(store) {
				vfs = store.getAllVfs();
			}
		}
		catch (Exception ex) {
		}
		if (vfs != null) {
			for(int i=0;i<vfs.size();i++)
			{
				PendingItem item = (PendingItem)vfs.get(i);
				// Conversations with one member or none are left out of the list.
				if (item.members.length>1){
					names.add(item.displayName);
					types.add(item.type);
					vfNames.add(item.vfName);
					owners.add(item.owner);
					recipients.add(item.recipients);
					recipientColors.add(item.recipientColors);
					latestMessages.add(item.latestMessage);
					latestTimes.add(item.latestTime);
					defaultSettings.add(item.defaultSetting);
				}
			}
		}		
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        // The adapter is built over whatever names holds at this point; setData from
        // ContactLoadTask later replaces its contents.
        adapter = new ContactListAdapter2(this, activity, R.layout.listitem_mainactivity, names);
        // owners is passed as the per-row argument that countContents receives alongside each
        // vfName.
        adapter.updateCounts(names, types, vfNames, owners, latestTimes);
        setListAdapter(adapter);
        // An ActivitySource extra of 0 asks for the conversation named by TargetVFName to be
        // opened at once; a missing extra counts as 1.
        int source = activity.getIntent().getIntExtra("ActivitySource", 1);
        if (source == 0) {
        	String vfName = activity.getIntent().getStringExtra("TargetVFName");
        	openContact(vfName);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.list_fragment_qmessage, container, false);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The lists start empty so that onActivityCreated has non-null lists even before the load
		// task finishes.
		latestMessages = new ArrayList();
		latestTimes = new ArrayList();
		names = new ArrayList();
		types = new ArrayList();
		vfNames = new ArrayList();
		owners = new ArrayList();
		recipients = new ArrayList();
		recipientColors = new ArrayList();
		defaultSettings = new ArrayList();
		// The task is built here because its constructor reads the channel titles through
		// getActivity, which needs the fragment attached.
		ContactLoadTask task = new ContactLoadTask(this, DatabaseHelper.getInstance(getActivity()));
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// position indexes the fragment's lists, which line up with the adapter's rows because
		// ContactLoadTask fills both from the same data.
		String vfName = (String)vfNames.get(position);		
		
		// Both branches start ContactMessageActivity2 with the same extras and request code 9;
		// only the context used to build the intent differs.
		if (((Integer)types.get(position)).intValue() == 0) {
			Intent intent = new Intent(getActivity().getApplicationContext(), ContactMessageActivity2.class);
			intent.putExtra("VFNAME", vfName);			
			intent.putExtra("OWNER", (String)owners.get(position));
			intent.putExtra("DISPLAYNAME", (String)names.get(position));
			intent.putExtra("RECIPIENT", (String[])recipients.get(position));
			intent.putExtra("RECIPIENTCOLOR", (String[])recipientColors.get(position));
			intent.putExtra("DEFAULTSETTING", ((CountSizePair)defaultSettings.get(position)).toString());

			activity.startActivityForResult(intent,9);				
		}
		else {
			//other chat types open the same activity
			Intent intent = new Intent(activity.getApplicationContext(), ContactMessageActivity2.class);
			intent.putExtra("VFNAME", vfName);
			intent.putExtra("OWNER", (String)owners.get(position));
			intent.putExtra("DISPLAYNAME", (String)names.get(position));
			intent.putExtra("RECIPIENT", (String[])recipients.get(position));
			intent.putExtra("RECIPIENTCOLOR", (String[])recipientColors.get(position));
			intent.putExtra("DEFAULTSETTING", ((CountSizePair)defaultSettings.get(position)).toString());

			activity.startActivityForResult(intent,9);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
}
