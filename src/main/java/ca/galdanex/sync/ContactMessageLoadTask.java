/*
 * Requests shared messages from each distinct data center recorded in the local database and
 * merges them into one map. runTask fills messagesByRecipient, and onSuccess reads it. onSuccess
 * gives the open contact screen its list, looked up under the contact name joined to the owner, or
 * refreshes the message tabs.
 */
package ca.galdanex.sync;

import ca.galdanex.ParseTreeData.ParseTreeErrorException;
import ca.galdanex.ParseTreeData.ParseTreeHash;
import ca.galdanex.ParseTreeData.ParseTreeObject;
import ca.galdanex.camera.ContactMessageActivity2;
import ca.galdanex.camera.QMessageActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class ContactMessageLoadTask extends PendingTask{

    /**
     * Filled from each request's getSharesByVfOwner map; because putAll is used, a key returned by
     * a later data center replaces the list an earlier one gave.
     */
    HashMap messagesByRecipient;

    public ContactMessageLoadTask(){
        super();
        messagesByRecipient = new HashMap();
    }

    @Override
    protected String runTask() throws ParseTreeErrorException, SyncException {
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(SyncUtils.appContext);
        ArrayList<Integer> dcIds = new ArrayList<Integer>();
        try{
            // The lookup runs under the helper's lock; any exception leaves dcIds empty, so no
            // request is sent and NONEEDRUN is returned.
            synchronized(dbHelper){
                dcIds = dbHelper.getDistinctDataCenterIds();
            }
        }catch(Exception e){

        }
        for(Integer dcId : dcIds){
            try{
                GetQContentForVfRequest messageRequest = new GetQContentForVfRequest(dcId,
                        new ParseTreeHash(new String[]{}, new ParseTreeObject[]{}));
                messageRequest.execute();
                HashMap messages = messageRequest.getSharesByVfOwner();
                messagesByRecipient.putAll(messages);
            }catch(SyncRetryException e){
                continue;
            }
        }
        // Checked after the loop, so with no data centers the loop sends nothing and the result is
        // NONEEDRUN instead of SUCCESS.
        if(dcIds.size() == 0){
            return "NONEEDRUN";
        }

        return "SUCCESS";
    }

    @Override
    protected void onSuccess() {
        if(SyncUtils.currentActivity instanceof ContactMessageActivity2){
            ContactMessageActivity2 activity = (ContactMessageActivity2)SyncUtils.currentActivity;
            String contactName = activity.getContactName();
            String owner = activity.getOwner();
            // Example: contact "ann" with owner "bob" is looked up under "annbob"; if that key is
            // missing, the result is null and no messages are added.
            ArrayList<HashMap> messages = (ArrayList<HashMap>) messagesByRecipient.get(contactName + owner);
            if(messages != null){
                activity.addMessages(messages);
            }
        }

        if(SyncUtils.currentActivity instanceof QMessageActivity){
            ((QMessageActivity)SyncUtils.currentActivity).refreshTabs();
        }
    }
}
