/*
 * Push-to-talk handler for the voice button. Pressing starts a recording into a timestamped file.
 * Releasing stops it and, if the recording is long enough, inserts a content row, adds it to the
 * chat when not dirty, applies the default settings and starts an upload. A cancelled gesture only
 * stops recording. Every event is consumed, so the button's click handler never runs.
 */
package ca.galdanex.camera;

import android.annotation.SuppressLint;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import ca.galdanex.sync.CacheEntry;
import ca.galdanex.sync.ContentUploadTask;
import ca.galdanex.sync.CountSizePair;
import ca.galdanex.sync.CountSizeTotal;
import ca.galdanex.sync.DatabaseHelper;
import ca.galdanex.sync.SyncUtils;
import ca.galdanex.sync.UploadRecord;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

class VoiceRecordTouchListener implements android.view.View.OnTouchListener {
	final ContactMessageActivity2 activity;
	/**
	 * Set on each ACTION_DOWN and reused by the matching UP, so the stored name, the database row
	 * and the recording all refer to the same file.
	 */
	private String voiceFileName;
	/**
	 * True when startRecording threw on the latest press; UP and CANCEL then skip stopRecording,
	 * and every new press resets the flag.
	 */
	private boolean recordingFailed;
	
	VoiceRecordTouchListener(ContactMessageActivity2 activity) {
		this.activity = activity;
		recordingFailed = false;
	}
	
	@Override
	@SuppressLint("SimpleDateFormat")
	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			recordingFailed = false;
			// Press time on the elapsedRealtime clock; the release handler subtracts it from
			// lastSyncTime to get the duration.
			activity.lastSendTime = SystemClock.elapsedRealtime();
    		SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
    		voiceFileName = "VOICE_" + timestampFormat.format(new Date());
    		
    		try{
    			activity.messageSender.startRecording(voiceFileName, activity.contactName, activity.ownerName);
    			String hintMessage = activity.getResources().getString(R.string.StartRecord);
    			Toast.makeText(activity, hintMessage, Toast.LENGTH_SHORT).show();
    		}
    		catch(Exception e){
    			String hintMessage = activity.getResources().getString(R.string.MicError);
    			Toast.makeText(activity, hintMessage, Toast.LENGTH_SHORT).show();
    			
    			recordingFailed = true;
    		}
    	}
    	else if(event.getAction() == MotionEvent.ACTION_UP && !recordingFailed) {
    		activity.messageSender.stopRecording();
    		activity.lastSyncTime = SystemClock.elapsedRealtime();
    		// Milliseconds divided by 100, i.e. tenths of a second; e.g. a 2,350 ms hold gives
    		// 23.5, and the stored filename ends in _23.5.
    		Double elapsedTime = (activity.lastSyncTime - activity.lastSendTime + 0.0) / 100;
    		
    		// Durations below ContactMessageActivity2.disabledAlpha in these units only produce a
    		// too-short toast; nothing is inserted or uploaded.
    		if (elapsedTime < ContactMessageActivity2.disabledAlpha) {
				Toast.makeText(activity.getApplicationContext(), R.string.voice_too_short, Toast.LENGTH_SHORT).show();
			} else {
	    		ArrayList<Integer> replyIds = activity.getReplyIds();
	    		DatabaseHelper myDb = DatabaseHelper.getInstance(activity.getApplicationContext());
	    		// Receive action 5 is stored when no AES key exists for this contact and owner,
	    		// and 0 otherwise; the local UploadRecord gets the same value.
	    		boolean isDirty = !DatabaseHelper.hasAesKey(activity.getApplicationContext(), activity.contactName, activity.ownerName);
	    		
	    		ArrayList<String> newFileNames = new ArrayList<String>();
	    		ArrayList<String> sourceTimes = new ArrayList<String>();
	    		newFileNames.add(voiceFileName + "_" + elapsedTime.toString());
	    		
	    		String timestamp = ContactMessageActivity2.formatTimestamp();
	    		sourceTimes.add(timestamp); 
	    		Long globalId = -1L;
	    		
	    		try {
		    		Long localId;
		    		CacheEntry entry;
		    		// nextLocalId and insertContent run under one lock on the shared helper, so no
		    		// other code locking it can claim the same local id in between.
		    		synchronized(myDb) {
		    			localId = myDb.nextLocalId((SQLiteDatabase) null);
		    	    	entry = myDb.insertContent(-1,
		    					activity.contactName, 						// toMemberName 
		    					activity.ownerName, 					// fromMemberName
		    					voiceFileName + "_" + elapsedTime.toString(),				// filename
		    					SyncUtils.getFolderFilePath(activity.contactName, activity.ownerName, voiceFileName),	// filepath
		    					"", 						// sync locations
		    					1,						// cacheLoc
		    					timestamp,
		    					AppState.getInstance().getEmailId(),
		    					isDirty ? 5 : 0/*recv_action*/,
		    					new CountSizePair(-1, -1L),
		    					0/*viewedTime*/,
		    					AppState.getInstance().buildKey(),
		    					localId,
		    					myDb.getContentSources(replyIds)
								);
		    		}
		    		
		    		// Only a non-dirty entry is added to the chat at once, carrying the entry's
		    		// timestamp, the new local id and the activity's current message ids.
		    		if (!entry.dirty) {
			    		ArrayList<UploadRecord> singleChats = new ArrayList<UploadRecord>();
			    		singleChats.add(new UploadRecord(entry.timestamp, globalId, localId, AppState.getInstance().buildKey(), 1, 
								voiceFileName + "_" + elapsedTime.toString(), timestamp, AppState.getInstance().getEmailId(), 
								SyncUtils.getFolderFilePath(activity.contactName, activity.ownerName, voiceFileName), "", activity.defaultSettings, 
								new HashMap<String, ArrayList<String>>(), new CountSizeTotal(0, 0L), activity.getMessageIds(), 
								isDirty ? 5 : 0));
			    		activity.addMessages(singleChats);
		    		}
	    		} catch (Exception e) {}
	    		
	    		try {
	    			synchronized(myDb) {
		            	// Finds the content by the same filename and timestamp used for the
		            	// insert, then writes the default count and bytes values; exceptions here
		            	// are dropped.
		            	myDb.updateContentSettingsByName(
		            			voiceFileName + "_" + elapsedTime.toString(),
		            			timestamp,
		            			1,
		            			activity.defaultSettings.count,
		            			activity.defaultSettings.bytes);
					}
	    		} catch (Exception e) {}
	            
	            // A new upload task starts after every long-enough recording, even if the insert
	            // above threw.
	            ContentUploadTask uploadTask = new ContentUploadTask();
	            uploadTask.execute();
			}
    	}
    	else if(event.getAction() == MotionEvent.ACTION_CANCEL && !recordingFailed) {
    		activity.messageSender.stopRecording();
    	}
    	return true; // prevent button onClick
	}
}
