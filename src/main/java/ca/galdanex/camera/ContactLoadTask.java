/*
 * Builds the conversation list off the main thread and hands it to ContactListFragment.
 * doInBackground adds the two fixed channel rows, then one row per stored conversation with more
 * than one member. It then queries per-row counts from the database, locking on the store for each
 * call. onPostExecute copies the lists into the fragment and the adapter and asks the list to
 * redraw. Every list grows by one entry per row, so all of them stay aligned by position.
 */
package ca.galdanex.camera;

import android.os.AsyncTask;

import java.util.ArrayList;

import ca.galdanex.sync.CountSizePair;
import ca.galdanex.sync.DatabaseHelper;
import ca.galdanex.sync.PendingItem;
import ca.galdanex.sync.SyncUtils;

class ContactLoadTask extends AsyncTask<Void, Void, Void> {
	final ContactListFragment fragment;
	DatabaseHelper store = null;
	/**
	 * owners holds each row's vfName, or the title for a fixed channel, and recipients holds the
	 * row's owner. onPostExecute copies them into the fragment's vfNames and owners.
	 */
	ArrayList names = new ArrayList();
	ArrayList owners = new ArrayList();
	ArrayList recipients = new ArrayList();
	ArrayList latestMessages = new ArrayList();
	ArrayList latestTimes = new ArrayList();
	ArrayList types = new ArrayList();
	ArrayList photoCounts = new ArrayList();
	ArrayList voiceCounts = new ArrayList();
	ArrayList textCounts = new ArrayList();
	ArrayList fileCounts = new ArrayList();
	ArrayList flags = new ArrayList();
	ArrayList recipientArrays = new ArrayList();
	ArrayList recipientColorArrays = new ArrayList();
	ArrayList defaultSettings = new ArrayList();
	String newsTitle, teamTitle;
	
	public ContactLoadTask(ContactListFragment fragment, DatabaseHelper store) {
		this.fragment = fragment;
		this.store = store;
		// The titles mark the fixed rows in the count loop and are stored as their owners entries.
		newsTitle = fragment.getActivity().getResources().getString(R.string.Bicdroid_News);
		teamTitle = fragment.getActivity().getResources().getString(R.string.Bicdroid_Team);
	}

	@Override
	protected Void doInBackground(Void... params) {
		names.add(newsTitle);
		types.add(0);
		owners.add(newsTitle);
		recipients.add("news@mail.example");
		String [] t = {AppState.getInstance().getEmailId(),"news@mail.example"};
		recipientArrays.add(t);
		String [] g = {"#33B5E5","#669900"};
		recipientColorArrays.add(g);		
		latestMessages.add("latest message");
		latestTimes.add("latest time");
		CountSizePair p = new CountSizePair(-1, -1L);
		defaultSettings.add(p);
		
		names.add(teamTitle);
		types.add(0);
		owners.add(teamTitle);
		recipients.add("team@mail.example");
		String [] m = {AppState.getInstance().getEmailId(),"team@mail.example"};
		recipientArrays.add(m);
		String [] n = {"#33B5E5","#669900"};
		recipientColorArrays.add(n);
		latestMessages.add("latest message");
		latestTimes.add("latest time");
		p = new CountSizePair(-1, -1L);
		defaultSettings.add(p);
		
		ArrayList vfs = null;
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
				if (item.members.length>1){
					//display name still equals the joined recipients: rebuild it with the recipient names
					String tempAr = DatabaseHelper.joinEncodedRecipients(item.owner, SyncUtils.toArrayList(item.recipients));
					// Any other display name is kept as stored.
					if (tempAr.equals(item.displayName)) {
						String tempStr = DatabaseHelper.joinRecipientDisplayNames(item.owner, SyncUtils.toArrayList(item.recipients), SyncUtils.toArrayList(item.recipientNames));
						item.displayName = tempStr;
					}
					
					
					names.add(item.displayName);
					types.add(item.type);
					owners.add(item.vfName);
					recipients.add(item.owner);
					recipientArrays.add(item.recipients);
					recipientColorArrays.add(item.recipientColors);
					latestMessages.add(item.latestMessage);
					latestTimes.add(item.latestTime);
					defaultSettings.add(item.defaultSetting);
				}
			}
		}
		
		int [] k;
		for (int i=0; i<owners.size(); i++) {
			// Five slots, zero by default, so a failed count leaves that row at zero with no
			// flags. The slots are 0 photo, 1 voice, 2 text, 3 file and 4 flags.
			k = new int[5];
			// Fixed rows are matched by title and counted by channel, using 0 for news and -1 for
			// team. All other rows are counted by vfName and owner.
			if (((String)owners.get(i)).equals(newsTitle)) {
				try {
					synchronized(store) {
						k = store.countChannels(0);
					}
				}
				catch (Exception ex) {
					
				}				
			}
			else if (((String)owners.get(i)).equals(teamTitle)) {
				try {
					synchronized(store) {
						k = store.countChannels(-1);
					}
				}
				catch (Exception ex) {
					
				}				
			}
			else {
				try {
					synchronized(store) {
						k = store.countContents((String)owners.get(i), (String)recipients.get(i));
					}
				}
				catch (Exception ex) {	
					
				}				
			}
			photoCounts.add(k[0]);
			voiceCounts.add(k[1]);
			textCounts.add(k[2]);
			fileCounts.add(k[3]);
			flags.add(k[4]);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// Fresh lists are assigned rather than cleared, so anything still holding the previous
		// lists keeps the old rows.
		fragment.names = new ArrayList();
		fragment.names.addAll(names);
		fragment.types = new ArrayList();
		fragment.types.addAll(types);
		fragment.vfNames = new ArrayList();
		fragment.vfNames.addAll(owners);
		fragment.owners = new ArrayList();
		fragment.owners.addAll(recipients);
		fragment.recipients = new ArrayList();
		fragment.recipients.addAll(recipientArrays);
		fragment.recipientColors = new ArrayList();
		fragment.recipientColors.addAll(recipientColorArrays);
		
		fragment.latestMessages = new ArrayList();
		fragment.latestMessages.addAll(latestMessages);
		fragment.latestTimes = new ArrayList();
		fragment.latestTimes.addAll(latestTimes);
		
		fragment.defaultSettings = new ArrayList();
		fragment.defaultSettings.addAll(defaultSettings);

		// The adapter receives latestTimes as its dates and makes its own copy of every list.
		fragment.adapter.setData(names, types, latestTimes, photoCounts, voiceCounts, textCounts, fileCounts, flags);
		fragment.adapter.notifyDataSetChanged();
	}
	
}
