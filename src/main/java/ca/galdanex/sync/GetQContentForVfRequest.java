/*
 * Fetches new queue content for every VF (virtual folder) held in this data center and stores it
 * locally. fillRequest reads the VFs from the database and sends each one with its MAXTEXTAUTOID;
 * if there are none, needsRun is cleared. parseResponse walks the response VF by VF. It upserts
 * each content item and its reply link. For clean type-2 shares it groups UploadRecords under the
 * VF name plus owner, pushes a view message to the VF's recipients over the WebSocket, and hands
 * the clean items to the notification helper. It then raises the VF's stored MAXTEXTAUTOID to the
 * highest id received.
 */
package ca.galdanex.sync;

import ca.galdanex.ParseTreeData.ParseTreeErrorException;
import ca.galdanex.ParseTreeData.ParseTreeHash;
import ca.galdanex.ParseTreeData.ParseTreeObject;
import ca.galdanex.ParseTreeData.ParseTreeTemplateKey;
import ca.galdanex.ParseTreeData.ParseTreeTemplateKeyList;
import ca.galdanex.ParseTreeData.Syntax;
import ca.galdanex.camera.AppState;
import ca.galdanex.camera.NotificationHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class GetQContentForVfRequest extends TicketTask {
    /**
     * Maps the VF name concatenated with the owner (for example "trip" + "ann" gives "tripann") to
     * a list of UploadRecords. parseResponse fills it and getSharesByVfOwner returns it.
     */
    protected HashMap sharesByVfOwner = new HashMap();
    public GetQContentForVfRequest(Integer dataCenterId, ParseTreeHash request) throws ParseTreeErrorException, SyncException {
        super(dataCenterId,"GetQContentForVF",request,RequestMethod.POST);

        requestTemplate = new ParseTreeTemplateKeyList("header;EMAILID;DATACENTERID;DATACLUSTERID;ticketidonserver;DeviceTimeStamp;[VFNAME;OWNER;DATACENTERID;DATACLUSTERID;MAXTEXTAUTOID;];",";");
        responseTemplate = new ParseTreeTemplateKey("[VFNAME;OWNER;[QCONTENTNAME;CONTENTOWNER;QSETTINGS;QSHARETIME;{QLOCALID};{QSOURCEMEMO};QCONTENTTYPE;QDOWNLOADLINK;QDLDCINDEX;QCONTENTAUTOID;QREPLYLOCALID;QREPLYSOURCE;];]",";");

    }

    @Override
    protected String parseResponse(ParseTreeHash requestHash, ParseTreeObject responseObject) throws ParseTreeErrorException {
        ArrayList<HashMap> messages = new ArrayList();
        String actionStatus = "SUCCESS";
        // Content columns are the item template's non-list keys minus the two reply fields, which
        // go to the reply table instead.
        ArrayList<String> contentKeys = responseTemplate.getKeyList().getTemplateArrayKeyAt(0).getKeyList().getNonListKeysExcept(new String[]{"QREPLYLOCALID","QREPLYSOURCE"});
        ArrayList<String> replyKeys = new ArrayList();
        // The reply row links this item's local id and source memo to the item it answers.
        replyKeys.add("QLOCALID");replyKeys.add("QSOURCEMEMO");replyKeys.add("QREPLYLOCALID");replyKeys.add("QREPLYSOURCE");

        DatabaseHelper db = DatabaseHelper.getInstance(SyncUtils.appContext);

        for (int index = 0; index < responseObject.ArraySize(); index++) {
            String VFName = responseObject.get(index).get("VFNAME").get();
            String VFOwner = responseObject.get(index).get("OWNER").get();
            ParseTreeObject contentList = responseObject.get(index).get(responseTemplate.getKeyList().getTemplateArrayKeyAt(0).getKey());
            // Starts at -1 so that a VF with no items, or only non-positive ids, never triggers
            // updateMaxTextAutoId.
            Integer newMaxAuto = -1;
            for (int j=0; j<contentList.ArraySize(); j++) {
                HashMap contentMap = contentList.get(j).convertToNormalHashMap(contentKeys);
                contentMap.put("VFNAME",VFName);
                contentMap.put("OWNER",VFOwner);
                // This parse sits outside the try, so a missing or non-numeric QCONTENTTYPE throws
                // out of parseResponse and aborts the rest of the response.
                if ( Integer.valueOf((String) contentMap.get("QCONTENTTYPE")) == 2 ) {
                    contentMap.put("QSHARESTATUS", String.valueOf(2));
                }
                HashMap replyMap = contentList.get(j).convertToNormalHashMap(replyKeys);
                CacheEntry cacheEntry=null;
                try {
                    // Holding the lock over both writes keeps the content upsert and its reply row
                    // together with respect to other users of db.
                    synchronized (db) {
                        cacheEntry = db.insertOrUpdateContentMap(contentMap, responseTemplate.getKeyList().getTemplateArrayKeyAt(0).getKeyList().getPrimaryKeys());
                        db.insertRow("QREPLYTABLE","QREPLYID",replyMap,replyKeys);
                    }
                    // Only entries the database does not report as dirty become upload records,
                    // and only for content type 2.
                    if ( (! cacheEntry.dirty) && (Integer.valueOf((String) contentMap.get("QCONTENTTYPE"))) == 2 ) {
                        String cacheKey = VFName+VFOwner;
                        if ( sharesByVfOwner.get(cacheKey) == null ) {
                            sharesByVfOwner.put(cacheKey,new ArrayList<UploadRecord>());
                        }
                        ArrayList<Long> replyIds = new ArrayList<>();
                        Long replyId = -1L;
                        // A positive QREPLYLOCALID marks a reply; it is resolved to a local
                        // content id, and only a positive result is attached.
                        if ( Long.valueOf((String)replyMap.get("QREPLYLOCALID")) > 0L ) {
                            synchronized (db) {
                                replyId = db.findContentId(Long.valueOf((String)replyMap.get("QREPLYLOCALID")),(String)replyMap.get("QREPLYSOURCE"));
                            }
                        }
                        if ( replyId > 0L ) {
                            replyIds.add(replyId);
                        }
                        ((ArrayList)sharesByVfOwner.get(cacheKey)).add(new UploadRecord(cacheEntry.timestamp, Long.valueOf((String) contentMap.get("QCONTENTAUTOID")),
                                Long.valueOf((String) contentMap.get("QLOCALID")), (String) contentMap.get("QSOURCEMEMO"),
                                Integer.valueOf(2), (String) contentMap.get("QCONTENTNAME"), (String) contentMap.get("QSHARETIME"),
                                (String) contentMap.get("CONTENTOWNER"), "", "", new CountSizePair((String) contentMap.get("QSETTINGS")),
                                new HashMap(), new CountSizeTotal(0, 0L), replyIds, Integer.valueOf(2)));
                    }
                } catch (Exception e) {
                    // A failing item marks the whole run FAIL but the loop carries on with the
                    // next item.
                    actionStatus = "FAIL";
                }
                // If the upsert threw, cacheEntry is still null and the item is neither notified
                // nor announced.
                if ( (cacheEntry != null) && ( ! cacheEntry.dirty ) ) {
                    messages.add(contentMap);
                    if (Integer.valueOf((String) contentMap.get("QCONTENTTYPE")) == 2) {
                        ArrayList vfRecipientsList = null;
                        synchronized (db) {
                            Integer vfId = db.getVfFormal((String)contentMap.get("VFNAME"),(String)contentMap.get("OWNER"));
                            // A negative VF id skips the recipient lookup, so no view message is
                            // built.
                            if ( vfId >= 0 ) {
                                vfRecipientsList = db.getRecipientsOfVf((String) contentMap.get("VFNAME"), (String) contentMap.get("OWNER"),vfId,null); //null means from all other recipients
                            }
                        }
                        if ( vfRecipientsList != null ) {

                            // The view message goes to the VF owner from the current user with a
                            // zero count and size. It is sent only while the socket is connected
                            // and is otherwise dropped here.
                            ParseTreeHash viewMessage = MessageBuilder.buildRecipientMessage((String) contentMap.get("OWNER"),
                                    AppState.getInstance().getEmailId(), (new CountSizeTotal(0, 0L)).toString(),
                                    Long.valueOf((String) contentMap.get("QLOCALID")), (String) contentMap.get("QSOURCEMEMO"),
                                    SyncUtils.extractFieldArray(vfRecipientsList, "RECIPIENT"));
                            if (viewMessage != null) {
                                if ( WebSocketManager.getInstance(SyncUtils.appContext).isConnected() ) {
                                    WebSocketManager.getInstance(SyncUtils.appContext).send(Syntax.serializeArrayList(viewMessage.toList(WebSocketManager.viewRecordTemplate), ";"));
                                }
                            }
                        }

                    }
                }
                // Keeps a running maximum of QCONTENTAUTOID. For example, ids "5", "12", "9" leave
                // 12. Items whose database write failed still count.
                newMaxAuto = Integer.valueOf((String) contentMap.get("QCONTENTAUTOID")) > newMaxAuto ? Integer.valueOf((String) contentMap.get("QCONTENTAUTOID")) : newMaxAuto;
            }
            // Advances the VF's stored high-water mark once per VF, after all of its items have
            // been handled.
            if ( newMaxAuto > 0 ) {
                try {
                    synchronized (db) {
                        db.updateMaxTextAutoId(VFName,VFOwner,newMaxAuto);
                    }
                } catch (Exception e) {
                    actionStatus = "FAIL";
                }
            }
        }

        // One call delivers the clean items collected across every VF.
        NotificationHelper nh = NotificationHelper.getInstance(SyncUtils.appContext);
        if ( nh != null ) {
            nh.addMessages(messages);
        }
        return actionStatus;
    }

    @Override
    protected void fillRequest(ParseTreeHash request) throws ParseTreeErrorException {
        DatabaseHelper db = DatabaseHelper.getInstance(SyncUtils.appContext);
        ArrayList<HashMap> vfs = new ArrayList();

        try {
            synchronized (db)   {
                // A database error is swallowed, leaving vfs empty, so needsRun becomes false.
                vfs = db.getVfsByDataCenter(DataCenterId.intValue());
            }
        } catch (Exception e) {

        }
        needsRun = vfs.size() > 0 ? true : false;

        // Stamps the request with the current device time taken from AppState.
        request.get("DeviceTimeStamp").set(AppState.getInstance().getTimestamp());
        for (HashMap vf : vfs) {
            // Each VF row is turned into an array entry that uses the template's per-VF keys.
            request.get(requestTemplate.getTemplateArrayKeyAt(0).getKey()).append(new ParseTreeHash(vf,requestTemplate.getTemplateArrayKeyAt(0).getKeyList()));
        }
    }

    /**
     * Returns the live map, which holds entries only after parseResponse has run.
     */
    public HashMap getSharesByVfOwner() {
        return sharesByVfOwner;
    }
}
