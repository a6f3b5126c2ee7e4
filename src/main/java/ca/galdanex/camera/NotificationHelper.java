/*
 * Keeps in-memory tallies of contact changes, new conversations and incoming messages, and turns
 * each tally into its own status-bar notification; a fourth, fixed notification is used for QM.
 * Each add method appends to its list or count and then rebuilds the matching notification from
 * the whole accumulated state. Entries therefore stay until the matching clear method empties them
 * and cancels the notification. Notification ids and PendingIntent request codes are paired: 0 for
 * contacts, 1 for conversations, 2 for messages and 3 for QM. One shared instance is built from
 * the first non-null context given to getInstance.
 */
package ca.galdanex.camera;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import java.util.ArrayList;
import java.util.HashMap;

public class NotificationHelper{
	/**
	 * Conversation labels; each entry becomes one inbox line and is cast to both String and
	 * CharSequence.
	 */
	private ArrayList newConversations;
	/**
	 * Contact change maps kept by addContactChanges; the notification reads their USERNAME and
	 * USERTYPEAFTER fields.
	 */
	private ArrayList contactChanges;
	/**
	 * Message tallies keyed by a sender id followed by the content type, so a sender's type-2
	 * messages are counted under that id plus "2".
	 */
	private HashMap messageCounts;
	/**
	 * Distinct senders other than the user, in first-seen order; each one gives one line of the
	 * message notification.
	 */
	private ArrayList messageSenders;
	/**
	 * Total shown in the message notification title; only clearMessages sets it back to zero.
	 */
	private int messageCount;
	private static NotificationHelper instance = null;
	private Context context;
	NotificationManager notificationManager;
	
	NotificationHelper(Context context){
		newConversations = new ArrayList();
		contactChanges = new ArrayList();
		messageCounts = new HashMap();
		messageSenders = new ArrayList();
		//type, message-sender
		messageCount = 0;
		this.context = context;
		notificationManager =
				(NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	/**
	 * Returns null if no instance exists yet and the context is null; once built, any later
	 * context is ignored.
	 */
	public static NotificationHelper getInstance(Context context) {
		if (instance == null && context != null){
			instance = new NotificationHelper(context);
		}
		return instance;
	}
	
	/**
	 * Probes the keys name+0 through name+4 in messageCounts and joins the ones present with ", ".
	 * For example, counts of 2 under name+0 and 1 under name+2 give "<photo label>: 2, <text
	 * label>: 1". Returns an empty string when the sender has no counts.
	 */
	public String describeCounts(String name){
		String msgTypesDescribe = "";
		Boolean first = true; 
		String audioName = context.getResources().getString(R.string.QAudio);
		String photoName = context.getResources().getString(R.string.QPhoto);
		String textName = context.getResources().getString(R.string.QText);
		String videoName = context.getResources().getString(R.string.QFile);
		for (int i = 0; i < 5; i++){
			Integer c = (Integer)messageCounts.get(name+i);
			String qmType = "";
			switch(i){
			case 0: qmType = photoName;
					break;
			case 1: qmType = audioName;
					break;
			case 2: qmType = textName;
					break;
			case 4: qmType = videoName;
					break;
			}
			if (c != null){
				if (first){
					msgTypesDescribe = qmType+": "+c;
					first = false;
				} else {
					msgTypesDescribe = msgTypesDescribe+", "+qmType+": "+c;
				}
			}
		}
		return msgTypesDescribe;
	}
	
	public String describeFriendRequest(HashMap cc){
		String friendReq = context.getResources().getString(R.string.friendrequest);
		String friendAc = context.getResources().getString(R.string.friendaccept);
		// A USERTYPEAFTER of 1 gives the request text and 0 gives the accept text; any other value
		// gives an empty string. A missing or non-numeric value throws NumberFormatException.
		String friendReqDesc = Integer.parseInt((String)cc.get("USERTYPEAFTER")) == 1 ? (String)cc.get("USERNAME")+" "+friendReq : "";
		friendReqDesc = Integer.parseInt((String)cc.get("USERTYPEAFTER")) == 0 ? (String)cc.get("USERNAME")+" "+friendAc : friendReqDesc;
		return friendReqDesc;
	}
	
	public void cancelQmNotification(){
		// Id 3 is the one showQmNotification posts under.
		notificationManager.cancel(3);
	}
	
	/**
	 * Keeps only two transitions: a before-type of 5 or -1 moving to 1, and 2 moving to 0; all
	 * others are dropped. The notification is rebuilt only if at least one change was kept.
	 */
	public void addContactChanges(ArrayList cc){
		int addExistenceCount = 0;
		for (Object obj:cc){
			HashMap h=(HashMap)obj;
			if ((Integer.parseInt((String)h.get("USERTYPEBEFORE")) == 5 || Integer.valueOf((String)h.get("USERTYPEBEFORE")).intValue() == -1) 
					&& Integer.parseInt((String)h.get("USERTYPEAFTER")) == 1){
				//friend request
				this.contactChanges.add(h);
				addExistenceCount++;
			} else if (Integer.parseInt((String)h.get("USERTYPEBEFORE")) == 2 && Integer.parseInt((String)h.get("USERTYPEAFTER")) == 0){
				//friend accept
				this.contactChanges.add(h);
				addExistenceCount++;
			}
		}
		
		if (addExistenceCount != 0)
			this.showContactNotification();
	}
	
	public void showContactNotification(){
		if (contactChanges.size() == 0)
			return;
		// The sound plays only while the watched activity is not resumed; if playing fails, the
		// error is ignored and the notification is still posted.
		Boolean isActInFront=ActivityLockWatcher.getInstance().isResumed();
		if(!isActInFront&&context!=null){
			try{
				Uri notification=RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				Ringtone r=RingtoneManager.getRingtone(context, notification);
				r.play();
			}
			catch (Exception e){
				//if error
			}
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context).
				setSmallIcon(R.drawable.ic_notification_small).
				setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notification_large)).
				setAutoCancel(true);
		String authorString = "";
		// The size is at least 2 here, since an empty list returned early.
		if (this.contactChanges.size() != 1){ //if more than 1 contact change
			NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
			int moreShowing = 0;
			authorString = (String)((HashMap)contactChanges.get(0)).get("USERNAME");
			inboxStyle.addLine(describeFriendRequest((HashMap)contactChanges.get(0)));
			// Adds up to four more lines, so at most five changes are listed, and moreShowing ends
			// as the number listed. With 7 changes the loop runs i=1..4, moreShowing becomes 5 and
			// the summary reads "+2 <more label>". With 2 changes it stops at moreShowing 2 and no
			// summary is set.
			for (int i = 1; i <= 4 && contactChanges.size() - i > 0; i++){
				moreShowing = i + 1;
				inboxStyle.addLine(describeFriendRequest((HashMap)contactChanges.get(i)));
				authorString = authorString+", "+(String)((HashMap)contactChanges.get(i)).get("USERNAME");
			}
			String moreLabel = context.getResources().getString(R.string.morestr);
			if (contactChanges.size() - moreShowing > 0){
				inboxStyle.setSummaryText("+"+(contactChanges.size() - moreShowing)+" "+moreLabel);
				authorString = authorString+" +"+(contactChanges.size() - moreShowing)+" "+moreLabel;
			}
			String contactNumUpdated = context.getResources().getString(R.string.contactlistchange);
			builder.setStyle(inboxStyle)
				   .setNumber(contactChanges.size())
				   .setContentTitle(contactChanges.size()+" "+contactNumUpdated)
				   .setContentText(authorString)
				   .setTicker(contactChanges.size()+" "+contactNumUpdated);
		} else { //one contact change
			builder
				.setContentTitle((CharSequence)((HashMap)contactChanges.get(0)).get("USERNAME"))
				.setContentText(describeFriendRequest((HashMap)contactChanges.get(0)))
				.setTicker(describeFriendRequest((HashMap)contactChanges.get(0)));
		}
		Intent showIntent = new Intent(context, MainActivity.class);
		showIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 matches notification id 0; FLAG_ONE_SHOT lets the PendingIntent be sent
		// only once.
		builder.setContentIntent(PendingIntent.getActivities(context, 0,
		        new Intent[]{showIntent}, PendingIntent.FLAG_ONE_SHOT));
		
		notificationManager.notify(0, builder.build());
	}
	
	/**
	 * Plays the sound without checking whether the activity is in front. The builder, labels and
	 * intent use the passed context, while the ringtone uses the stored one.
	 */
	public void showQmNotification(Context context){
		try{
			Uri notification=RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone r=RingtoneManager.getRingtone(this.context, notification);
			r.play();
		}
		catch (Exception e){
			//if error
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context).
				setSmallIcon(R.drawable.ic_notification_small).
				setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notification_large)).
				setAutoCancel(true);
		String msg = context.getResources().getString(R.string.youhavenewQM);
		builder.setContentTitle("QM")
			   .setContentText(msg)
			   .setTicker(msg);
		Intent showIntent = new Intent(context, MainActivity.class);
		showIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		builder.setContentIntent(PendingIntent.getActivities(context, 3,
		        new Intent[]{showIntent}, PendingIntent.FLAG_ONE_SHOT));
		
		notificationManager.notify(3, builder.build());
	}
	
	/**
	 * An empty list changes nothing and does not repost the notification.
	 */
	public void addNewConversations(ArrayList conversations){
		if (conversations.size() == 0)
			return;
		this.newConversations.addAll(conversations);
		this.showConversationNotification();
	}
	
	public void addMessage(HashMap msg){
		String self=AppState.getInstance().getEmailId();
		if(!((String)msg.get("CONTENTOWNER")).equals(self)){
			// put returns the previous count, so an existing key is overwritten again with that
			// count plus one, while a new key stays at 1.
			Integer c = (Integer)messageCounts.put((String)msg.get("CONTENTOWNER")+(String)msg.get("QCONTENTTYPE"), 1);
			if (c != null){
				messageCounts.put((String)msg.get("CONTENTOWNER")+(String)msg.get("QCONTENTTYPE"), c+1);
			}
			if (!messageSenders.contains(msg.get("CONTENTOWNER")))
				messageSenders.add((String)msg.get("CONTENTOWNER"));
		}
		// Counts every message here, the user's own included, and reposts on every call. The
		// notification stays unposted while no other sender has been seen.
		messageCount++;
		showMessageNotification();
	}
	
	public void clearContactNotification(){
		contactChanges.clear();
		notificationManager.cancel(0);
	}
	
	public void addMessages(ArrayList messages){
		String self=AppState.getInstance().getEmailId();
		// Unlike addMessage, only messages from other senders raise messageCount here.
		for (HashMap msg : (ArrayList<HashMap>)messages){
			if(!((String)msg.get("CONTENTOWNER")).equals(self)){
				messageCount++;
				Integer c = (Integer)messageCounts.put((String)msg.get("CONTENTOWNER")+(String)msg.get("QCONTENTTYPE"), 1);
				if (c != null){
					messageCounts.put((String)msg.get("CONTENTOWNER")+(String)msg.get("QCONTENTTYPE"), ++c);
				}
				if (!messageSenders.contains(msg.get("CONTENTOWNER")))
					messageSenders.add((String)msg.get("CONTENTOWNER"));
			}
		}
		
		// Reposts whenever the batch is non-empty, even if every message came from the user.
		if (messages.size() != 0)
			this.showMessageNotification();
	}
	
	public void showConversationNotification(){
		if (newConversations.size() == 0)
			return;
		Boolean isActInFront=ActivityLockWatcher.getInstance().isResumed();
		if(!isActInFront&&context!=null){
			try{
				Uri notification=RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				Ringtone r=RingtoneManager.getRingtone(context, notification);
				r.play();
			}
			catch (Exception e){
				//if error
			}
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context).
				setSmallIcon(R.drawable.ic_notification_small).
				setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notification_large)).
				setAutoCancel(true);
		String authorString = "";
		// Same layout as the contact notification, but lines are joined with "; " and each entry
		// is used directly as its own label.
		if (this.newConversations.size() != 1){ //if more than 1 conversation
			NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
			int moreShowing = 0;
			authorString = (String)newConversations.get(0);
			inboxStyle.addLine((CharSequence)newConversations.get(0));
			for (int i = 1; i <= 4 && newConversations.size() - i > 0; i++){
				moreShowing = i + 1;
				inboxStyle.addLine((CharSequence)newConversations.get(i));
				authorString = authorString+"; "+(String)newConversations.get(i);
			}
			String moreLabel = context.getResources().getString(R.string.morestr);
			if (newConversations.size() - moreShowing > 0){
				inboxStyle.setSummaryText("+"+(newConversations.size() - moreShowing)+" "+moreLabel);
				authorString = authorString+" +"+(newConversations.size() - moreShowing)+" "+moreLabel;
			}
			String newCon = context.getResources().getString(R.string.newconversation);
			builder.setStyle(inboxStyle)
				   .setNumber(newConversations.size())
				   .setContentTitle(newConversations.size()+" "+newCon)
				   .setContentText(authorString)
				   .setTicker(newConversations.size()+" "+newCon);
		} else { //one conversation update
			builder
				.setContentTitle((CharSequence)newConversations.get(0))
				.setContentText("New conversation")
				.setTicker("New conversation: "+(String)newConversations.get(0));
		}
		Intent showIntent = new Intent(context, MainActivity.class);
		showIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		builder.setContentIntent(PendingIntent.getActivities(context, 1,
		        new Intent[]{showIntent}, PendingIntent.FLAG_ONE_SHOT));
		// Posts through a newly fetched manager rather than the stored one; clearConversations
		// cancels the same id 1.
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(1, builder.build());
	}
	
	public void clearConversations(){
		newConversations.clear();
		notificationManager.cancel(1);
	}
	
	public void showMessageNotification(){
		if (messageSenders.size() == 0)
			return;
		Boolean isActInFront=ActivityLockWatcher.getInstance().isResumed();
		if(!isActInFront && context != null){
			try{
				Uri notification=RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				Ringtone r=RingtoneManager.getRingtone(context, notification);
				r.play();
			}
			catch (Exception e){
				//if error
			}
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context).
				setSmallIcon(R.drawable.ic_notification_small).
				setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notification_large)).
				setAutoCancel(true);
		String authorString = "";
		// The title counts messages while setNumber counts senders; 3 senders with 7 messages show
		// a title of 7 and a number of 3.
		if (this.messageSenders.size() != 1){ //if more than 1 sender
			NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
			int moreShowing = 0;
			authorString = (String)messageSenders.get(0);
			inboxStyle.addLine(((String)messageSenders.get(0))+": "+describeCounts((String)messageSenders.get(0)));
			for (int i = 1; i <= 4 && messageSenders.size() - i > 0; i++){
				moreShowing = i + 1;
				inboxStyle.addLine(((String)messageSenders.get(i))+": "+describeCounts((String)messageSenders.get(i)));
				authorString = authorString+", "+(String)messageSenders.get(i);
			}
			String moreLabel = context.getResources().getString(R.string.morestr);
			if (messageSenders.size() - moreShowing > 0){
				inboxStyle.setSummaryText("+"+(messageSenders.size() - moreShowing)+" "+moreLabel);
				authorString = authorString+"+"+(messageSenders.size() - moreShowing)+" "+moreLabel;
			}
			String newMessages = context.getResources().getString(R.string.newmessage);
			builder.setStyle(inboxStyle)
				   .setNumber(messageSenders.size())
				   .setContentTitle(messageCount+" "+newMessages)
				   .setContentText(authorString)
				   .setTicker(messageCount+" "+newMessages);
		} else { //one sender
			// A single sender gets the sender as title and its per-type summary as text, with no
			// inbox style.
			builder
				.setContentTitle((CharSequence)messageSenders.get(0))
				.setContentText(describeCounts((String)messageSenders.get(0)))
				.setTicker(((String)messageSenders.get(0))+": "+describeCounts((String)messageSenders.get(0)));
		}
		Intent showIntent = new Intent(context, MainActivity.class);
		showIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		builder.setContentIntent(PendingIntent.getActivities(context, 2,
		        new Intent[]{showIntent}, PendingIntent.FLAG_ONE_SHOT));
		notificationManager.notify(2, builder.build());
	}
	
	/**
	 * Resets all message state, so the next add starts a fresh tally and the next notification
	 * lists only new senders.
	 */
	public void clearMessages(){
		messageCounts.clear();
		messageSenders.clear();
		messageCount = 0;
		notificationManager.cancel(2);
	}
}
