/*
 * Downloads each content item the database lists as downloadable and records a view for it. It
 * groups the downloaded items by folder name plus owner and sends a view-record message to the
 * item's recipients over the web socket. After a successful run, onSuccess gives the open
 * conversation screen any items from its own group and then starts a server acknowledgement task.
 */
package ca.galdanex.sync;

import ca.galdanex.ParseTreeData.ParseTreeErrorException;
import ca.galdanex.ParseTreeData.ParseTreeHash;
import ca.galdanex.ParseTreeData.Syntax;
import ca.galdanex.camera.AppState;
import ca.galdanex.camera.ContactMessageActivity2;

import java.util.ArrayList;
import java.util.HashMap;

public class MessageSyncTask extends PendingTask {

	/**
	 * Keys are VFNAME concatenated with OWNER, e.g. folder docs and owner 42 give docs42; filled
	 * in runTask and read in onSuccess.
	 */
	HashMap<String, ArrayList<UploadRecord>> fileGroups;
	
	public MessageSyncTask() {
		super();
		
		fileGroups = new HashMap<String, ArrayList<UploadRecord>>();
	}

	@Override
	protected String runTask() throws ParseTreeErrorException, SyncException {
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(SyncUtils.appContext);
		
		ArrayList<HashMap<String, String>> contents = new ArrayList<HashMap<String, String>>();
		
		// A database error is treated as nothing to download, so the run ends with NONEEDRUN.
		try{

			synchronized (dbHelper)
			{
				contents = dbHelper.getDownloadableContents();
			}

		}catch (Exception e) {
			contents = new ArrayList<HashMap<String, String>>();
		}
		
		for(HashMap<String, String> cContent: contents){
			
			// Up to five attempts per item; only SyncRetryException is retried, and any other
			// exception leaves runTask at once.
			int tries = 5;
			boolean isDownloaded = false;
			
			while((!isDownloaded) && tries > 0){
				tries--;
				
				try {
					// QDLDCINDEX must parse as an integer data-center index, or Integer.valueOf
					// throws NumberFormatException.
					QFileDownload downloader = 
							new QFileDownload(
									Integer.valueOf((String)cContent.get("QDLDCINDEX")), 
									new ParseTreeHash(cContent));
					downloader.execute();
					isDownloaded = true;
				} catch (SyncRetryException e) {
					isDownloaded = false;
				}
			}
			
			if(isDownloaded){
				
				if(fileGroups.get(cContent.get("VFNAME") + cContent.get("OWNER")) == null){
					fileGroups.put(cContent.get("VFNAME") + cContent.get("OWNER"), new ArrayList<UploadRecord>());
				}
				
				ArrayList<HashMap<String, String>> addedContacts = new ArrayList<HashMap<String, String>>();
				
				UploadRecord aContent = null;
				
				// Recipient lookup, content fetch and view-record save happen under one hold of
				// the helper lock, so no other holder of that lock runs between them.
				synchronized (dbHelper)
				{
					addedContacts = dbHelper.getRecipientsOfVf(cContent.get("VFNAME"), 
										       cContent.get("OWNER"), 
										       Integer.valueOf(cContent.get("ISFORMAL")),
										       null);
					
					aContent = dbHelper.getContentById(Long.valueOf(cContent.get("QCONTENTID")));
					
					dbHelper.saveViewRecord(Long.valueOf(cContent.get("QCONTENTID")), 
									new CountSizeTotal(0, 0L));
				}
				
				// A message is built only when the content row exists and the folder has at least
				// one recipient; otherwise the item is not added to its group.
				if(aContent != null && (!addedContacts.isEmpty())){
					
					fileGroups.get(cContent.get("VFNAME") + cContent.get("OWNER")).add(aContent);
					
					ParseTreeHash msgContent = MessageBuilder.buildRecipientMessage(
							cContent.get("OWNER"), 
							AppState.getInstance().getUserName(), 
							new CountSizeTotal(0, 0L).toString(), 
							aContent.ownerId, 
							aContent.name, 
							SyncUtils.extractFieldArray(addedContacts, "RECIPIENT"));
					
					if(msgContent != null) {
						WebSocketManager ws = WebSocketManager.getInstance(SyncUtils.appContext);
						ws.send(Syntax.serializeArrayList(msgContent.toList(WebSocketManager.viewRecordTemplate), ";"));
					}
				}
			}

		}

		// NONEEDRUN only when the database listed nothing; items that failed all five attempts
		// still give SUCCESS.
		return contents.size() == 0 ? "NONEEDRUN": "SUCCESS";
		
	}
	
	@Override
	protected void onSuccess(){
		
		// The group is looked up with the screen's contact name plus owner, the same key shape
		// runTask used.
		if(SyncUtils.currentActivity instanceof ContactMessageActivity2){
			ContactMessageActivity2 cMsgActPtr = 
					(ContactMessageActivity2) SyncUtils.currentActivity;
			
			ArrayList<UploadRecord> newMessages = fileGroups.get(cMsgActPtr.getContactName() 
									+ cMsgActPtr.getOwner());
			
			if(!(newMessages == null || newMessages.isEmpty())){
				cMsgActPtr.addMessages(newMessages);
			}
		}
		
		// The acknowledgement task starts whether or not a conversation screen was showing.
		new ServerAckTask().execute();

	}

}
