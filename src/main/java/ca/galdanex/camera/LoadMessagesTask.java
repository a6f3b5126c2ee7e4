/*
 * Loads one page of a conversation's messages in the background. onPreExecute runs on the UI
 * thread: it marks the activity as loading, snapshots copies of the records already shown and
 * reads the two channel labels. doInBackground picks the news, system or contact page from the
 * database and keeps only records missing from the snapshot. onPostExecute merges those records
 * into the activity's list, re-sorts it, refreshes the adapter and schedules a scroll. The
 * activity's pageOffset advances after a non-empty page and is set to -1 whenever the filtered
 * page does not hold exactly 100 records.
 */
package ca.galdanex.camera;

import android.os.AsyncTask;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;

import ca.galdanex.sync.DatabaseHelper;
import ca.galdanex.sync.UploadRecord;

class LoadMessagesTask extends AsyncTask<Integer, Void, ArrayList> {
	final ContactMessageActivity2 activity;
	/**
	 * Filled with new UploadRecord(fd) copies in onPreExecute, so the background thread reads this
	 * list instead of activity.messageRecords.
	 */
	protected ArrayList<UploadRecord> existingMessages;
	/**
	 * Both labels are read from string resources in onPreExecute and compared with
	 * activity.contactName to choose between the news channel, the system channel and an ordinary
	 * contact.
	 */
	String newsLabel;
	String teamLabel;
	
	LoadMessagesTask (ContactMessageActivity2 activity) {
		super();
		this.activity = activity;
		this.existingMessages = new ArrayList<UploadRecord>();
		this.newsLabel = "";
		this.teamLabel = "";
	}
	
	protected ArrayList loadMessages(Integer... params) {
		Integer pageNo = params[0];
		ArrayList<UploadRecord> recentMessages = new ArrayList<UploadRecord> ();

		DatabaseHelper myHelper = DatabaseHelper.getInstance(activity.getApplicationContext());
		// Database reads lock the shared DatabaseHelper instance, the same object
		// VoiceRecordTouchListener locks around its inserts.
		synchronized (myHelper) {
			if (activity.contactName.equals(newsLabel))
				recentMessages = myHelper.getNewsChannelPage(pageNo);
			else if(activity.contactName.equals(teamLabel))
				recentMessages = myHelper.getSystemChannelPage(pageNo);
			else 
				recentMessages = myHelper.getContentsPage(activity.contactName, activity.ownerName, pageNo);
		}

		ArrayList<UploadRecord> newUploadRecords = new ArrayList<UploadRecord>();
		Collections.sort(this.existingMessages, activity.chatOrderComparator);
		
		for (UploadRecord fd :  recentMessages) {
			// Membership uses UploadRecord.equals against the snapshot copies; records repeated
			// within the fetched page itself are all kept.
			if (!this.existingMessages.contains(fd))
				newUploadRecords.add(fd);
		}	

		return newUploadRecords;
	}
	
	protected void onMessagesLoaded(ArrayList<UploadRecord> result) {
		// Cleared before anything else, for every result including an empty one.
		this.activity.loading = false;
		    		
		if (activity.chatProgress!=null)
			activity.chatProgress.setVisibility(View.GONE);
		if (result.size() > 0) {			
			synchronized (activity.pageOffset) {
				activity.pageOffset++;
			}
			// The number of newly added records; e.g. 20 new records make ScrollToPositionRunnable
			// select row 19 one second later.
			int pagePreviousView = result.size();
			activity.messageRecords.addAll(result);
						
			Collections.sort(activity.messageRecords, activity.chatOrderComparator);
			if (activity.messageList != null && activity.adapter != null) {
				// The adapter receives the list that QMessageActivity.buildConversationList
				// rebuilds from the sorted records, not messageRecords itself.
				activity.messages = QMessageActivity.buildConversationList(activity.messageRecords);
				activity.adapter.setMessages(activity.messages);
				activity.adapter.notifyDataSetChanged();
				activity.messageList.postDelayed(new ScrollToPositionRunnable(this, pagePreviousView), 1000);
			}
		}

		// The count is taken after filtering out records already shown; e.g. 100 new records keep
		// the incremented offset, while 99 or 0 set it to -1.
		if (result.size() != 100){
			synchronized (activity.pageOffset) {
				activity.pageOffset = -1;
			}
		}
	}
	
	@Override
	protected ArrayList doInBackground(Integer... params) {
		return loadMessages(params);
	}
	@Override
	protected void onPostExecute(ArrayList result) {
		onMessagesLoaded(result);
	}
	@Override
	protected void onPreExecute() {
		// Runs on the UI thread before doInBackground, so messageRecords and the resources are
		// read here and the background step works from these copies.
		activity.loading = true;
		for (UploadRecord fd : (ArrayList<UploadRecord>) activity.messageRecords) {
			this.existingMessages.add(new UploadRecord(fd));
		}
		this.newsLabel = activity.getApplicationContext().getResources().getString(R.string.Bicdroid_News);
		this.teamLabel = activity.getApplicationContext().getResources().getString(R.string.Bicdroid_Team);
	}
}
