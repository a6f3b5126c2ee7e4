/*
 * Syncs view records for unread queue content. fillRequest groups each owner's unread items in
 * this data center under that owner's cluster. parseResponse flattens the nested owner, content
 * and recipient reply into one map per recipient view record and merges them into the database in
 * a single locked call. SUCCESS is returned only if that merge completes.
 */
package ca.galdanex.sync;

import ca.galdanex.ParseTreeData.ParseTreeErrorException;
import ca.galdanex.ParseTreeData.ParseTreeHash;
import ca.galdanex.ParseTreeData.ParseTreeObject;
import ca.galdanex.ParseTreeData.ParseTreeTemplateKey;
import ca.galdanex.ParseTreeData.ParseTreeTemplateKeyList;

import java.util.ArrayList;
import java.util.HashMap;

public class GetViewRecordForQContentRequest extends TicketTask {

    public GetViewRecordForQContentRequest(Integer dataCenterId, ParseTreeHash request) throws ParseTreeErrorException, SyncException{
        super(dataCenterId,"GetViewRecordForQContent",request,RequestMethod.POST);

        requestTemplate = new ParseTreeTemplateKeyList("header;EMAILID;DATACENTERID;DATACLUSTERID;ticketidonserver;[OWNER;DATACENTERID;DATACLUSTERID;[QLOCALID;QSOURCEMEMO;];];",";");
        responseTemplate = new ParseTreeTemplateKey("[OWNER;[QLOCALID;QSOURCEMEMO;[RECIPIENT;QSERVERVIEWRECORD;];];]",";");
    }

    @Override
    protected String parseResponse(ParseTreeHash requestHash, ParseTreeObject responseObject) throws ParseTreeErrorException {
        // Each entry holds QLOCALID, QSOURCEMEMO, RECIPIENT and QSERVERVIEWRECORD. The content
        // keys are repeated into every recipient row.
        ArrayList<HashMap> viewRecords = new ArrayList();
        for(int i = 0; i < responseObject.ArraySize(); i++) {
            ParseTreeObject contents = responseObject.get(i).get(responseTemplate.getKeyList().getTemplateArrayKeyAt(0).getKey());
            for(int j=0; j< contents.ArraySize(); j++) {
                String qLocalId = contents.get(j).get("QLOCALID").get();
                String qSourceMemo = contents.get(j).get("QSOURCEMEMO").get();
                // The recipient list key is the inner array key nested inside the content array of
                // the template.
                ParseTreeObject viewRecordList = contents.get(j).get(responseTemplate.getKeyList().getTemplateArrayKeyAt(0).getKeyList().getTemplateArrayKeyAt(0).getKey());
                for (int k = 0; k < viewRecordList.ArraySize(); k++) {
                    HashMap viewRecordHash = new HashMap();
                    viewRecordHash.put("QLOCALID", qLocalId);
                    viewRecordHash.put("QSOURCEMEMO",qSourceMemo);
                    viewRecordHash.put("RECIPIENT",viewRecordList.get(k).get("RECIPIENT").get());
                    viewRecordHash.put("QSERVERVIEWRECORD",viewRecordList.get(k).get("QSERVERVIEWRECORD").get());
                    viewRecords.add(viewRecordHash);
                }
            }

        }

        DatabaseHelper db = DatabaseHelper.getInstance(SyncUtils.appContext);
        // Starts as FAIL and becomes SUCCESS only after mergeViewRecords returns without an
        // exception.
        String actionStatus = "FAIL";

        try {
            synchronized (db) {
                db.mergeViewRecords(viewRecords);
            }
            actionStatus = "SUCCESS";
        } catch (Exception e) {

        }
        return actionStatus;
    }

    @Override
    protected void fillRequest(ParseTreeHash request) {
        DatabaseHelper db = DatabaseHelper.getInstance(SyncUtils.appContext);
        try {
            // Maps each owner to the cluster id sent as DATACLUSTERID.
            HashMap<String,Integer> owners = new HashMap();
            synchronized (db) {
                owners = db.getOwnersByDataCenter(DataCenterId.intValue());
            }
            // Cleared only after the owner lookup succeeds. If that lookup throws, needsRun keeps
            // its earlier value.
            needsRun=false;
            for (String owner : owners.keySet()) {
                    ParseTreeHash ownerHash = new ParseTreeHash(requestTemplate.getTemplateArrayKeyAt(0).getKeyList());
                    ownerHash.get("OWNER").set(owner);
                    ownerHash.get("DATACENTERID").set(String.valueOf(DataCenterId));
                    ownerHash.get("DATACLUSTERID").set(String.valueOf(owners.get(owner)));
                    ArrayList<HashMap> messages = new ArrayList<>();
                    synchronized (db) {
                        messages = db.getUnreadContents(owner);
                    }
                    // Owners with no unread items are left out entirely. needsRun becomes true
                    // once any owner is added.
                    if (messages.size() > 0) {
                        for (HashMap message : messages) {
                            // Each unread row becomes a content entry under the owner's nested
                            // array key.
                            ownerHash.get(requestTemplate.getTemplateArrayKeyAt(0).getKeyList().getTemplateArrayKeyAt(0).getKey()).append(new ParseTreeHash(message));
                        }
                        request.get(requestTemplate.getTemplateArrayKeyAt(0).getKey()).append(ownerHash);
                        needsRun=true;
                    }
            }
        } catch (Exception e) {

        }
    }
}
