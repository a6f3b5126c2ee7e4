/*
 * Fetches view records from each distinct data center and flattens the server's nested arrays
 * (owner, then share, then view) into one list of maps per owner. The array keys below the top
 * level are read from the response template rather than written as literals. runTask fills
 * messagesByOwner. onSuccess gives the current owner's list to the contact screen, or refreshes
 * the message tabs.
 */
package ca.galdanex.sync;

import ca.galdanex.ParseTreeData.ParseTreeErrorException;
import ca.galdanex.ParseTreeData.ParseTreeHash;
import ca.galdanex.ParseTreeData.ParseTreeObject;
import ca.galdanex.ParseTreeData.ParseTreeTemplateKey;
import ca.galdanex.camera.ContactMessageActivity2;
import ca.galdanex.camera.QMessageActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class OwnerMessageLoadTask extends PendingTask{

    /**
     * Maps each owner string to a list of maps keyed QLOCALID, QSOURCEMEMO, RECIPIENT and
     * QSERVERVIEWRECORD; the same owner coming from several data centers shares a single list.
     */
    HashMap messagesByOwner;

    public OwnerMessageLoadTask(){
        super();
        messagesByOwner = new HashMap();
    }

    @Override
    protected String runTask() throws SyncException {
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
                GetViewRecordForQContentRequest viewRequest = new GetViewRecordForQContentRequest(dcId,
                        new ParseTreeHash(new String[]{}, new ParseTreeObject[]{}));

                ParseTreeObject serverObject = viewRequest.execute();
                ParseTreeTemplateKey output = viewRequest.getResponseTemplate();
                for(int x = 0; x < serverObject.ArraySize(); x++){
                    String Owner = serverObject.get(x).get("OWNER").get();
                    // The list is created the first time an owner is seen, so an owner with no
                    // shares still gets an empty list.
                    if(messagesByOwner.get(Owner) == null){
                        messagesByOwner.put(Owner, new ArrayList<HashMap>());
                    }
                    // The share array is found under the first array key of the response
                    // template's key list.
                    ParseTreeObject shareArray = serverObject.get(x).get(output.getKeyList()
                            .getTemplateArrayKeyAt(0).getKey());
                    for(int y = 0; y < shareArray.ArraySize(); y++){
                        String mylocalId = shareArray.get(y).get("QLOCALID").get();
                        String mytext = shareArray.get(y).get("QSOURCEMEMO").get();
                        // The view array is one level deeper, under the first array key inside the
                        // share array's own template.
                        ParseTreeObject viewArray = shareArray.get(y).get(output.getKeyList()
                                .getTemplateArrayKeyAt(0).getKeyList().getTemplateArrayKeyAt(0).getKey());
                        for(int z=0; z < viewArray.ArraySize(); z++){
                            String recipient = viewArray.get(z).get("RECIPIENT").get();
                            String serverviewrecord = viewArray.get(z).get("QSERVERVIEWRECORD").get();
                            // One map is made per recipient. Example: a share with memo "hi"
                            // viewed by two recipients gives two maps that have the same QLOCALID
                            // and QSOURCEMEMO but different RECIPIENT values.
                            HashMap viewRecord = new HashMap();
                            viewRecord.put("QLOCALID", mylocalId);
                            viewRecord.put("QSOURCEMEMO", mytext);
                            viewRecord.put("RECIPIENT", recipient);
                            viewRecord.put("QSERVERVIEWRECORD", serverviewrecord);
                            ((ArrayList<HashMap>)messagesByOwner.get(Owner)).add(viewRecord);
                        }
                    }
                }
            }catch(SyncRetryException | ParseTreeErrorException e){

            }
        }
        // NONEEDRUN is returned only when there are no data centers; when every data center
        // failed, the task still returns SUCCESS.
        if(dcIds.size() == 0){
            return "NONEEDRUN";
        }

        return "SUCCESS";
    }

    @Override
    protected void onSuccess() {
        // Only the open owner's list is passed on, and nothing is added when that owner has no
        // entry.
        if(SyncUtils.currentActivity instanceof ContactMessageActivity2){
            ContactMessageActivity2 activity = (ContactMessageActivity2)SyncUtils.currentActivity;
            String owner = activity.getOwner();
            ArrayList<HashMap> messages = (ArrayList<HashMap>) messagesByOwner.get(owner);
            if(messages != null){
                activity.updateViewRecords(messages);
            }
        }

        if(SyncUtils.currentActivity instanceof QMessageActivity){
            ((QMessageActivity)SyncUtils.currentActivity).refreshTabs();
        }
    }
}
