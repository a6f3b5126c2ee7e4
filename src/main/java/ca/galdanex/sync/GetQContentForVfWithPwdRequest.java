/*
 * Fetches queue content for every VF in this data center through the password-authenticated
 * account call and stores it locally. fillRequest lists the VFs with their MAXTEXTAUTOID and sends
 * a fixed epoch timestamp. parseResponse upserts each item and its reply link. It collects
 * UploadRecords for clean type-2 shares under the VF name plus owner and raises each VF's
 * MAXTEXTAUTOID. Unlike the ticket-based variant, it sends no notifications or WebSocket view
 * messages.
 */
package ca.galdanex.sync;

import android.content.Context;

import ca.galdanex.ParseTreeData.ParseTreeErrorException;
import ca.galdanex.ParseTreeData.ParseTreeHash;
import ca.galdanex.ParseTreeData.ParseTreeObject;
import ca.galdanex.ParseTreeData.ParseTreeTemplateKey;
import ca.galdanex.ParseTreeData.ParseTreeTemplateKeyList;

import java.util.ArrayList;
import java.util.HashMap;

public class GetQContentForVfWithPwdRequest extends AccountTask {

    /**
     * Keyed by VF name concatenated with owner. Filled during parseResponse and exposed by
     * getSharesByVfOwner.
     */
    protected HashMap sharesByVfOwner = new HashMap();

    public GetQContentForVfWithPwdRequest(Integer dataCenterId, ParseTreeHash request,Context context) throws ParseTreeErrorException, SyncRetryException    {
        super(dataCenterId,"GetQContentForVFwithpwd",request, RequestMethod.POST,context);

        requestTemplate = new ParseTreeTemplateKeyList("header;EMAILID;DATACENTERID;DATACLUSTERID;loginhashed1pwd;DeviceTimeStamp;[VFNAME;OWNER;DATACENTERID;DATACLUSTERID;MAXTEXTAUTOID;];",";");
        responseTemplate = new ParseTreeTemplateKey("[VFNAME;OWNER;[QCONTENTNAME;CONTENTOWNER;QSETTINGS;QSHARETIME;{QLOCALID};{QSOURCEMEMO};QCONTENTTYPE;QDOWNLOADLINK;QDLDCINDEX;QCONTENTAUTOID;QREPLYLOCALID;QREPLYSOURCE;];]",";");

    }

    @Override
    protected String parseResponse(ParseTreeHash requestHash, ParseTreeObject responseObject) throws ParseTreeErrorException  {
        String actionStatus = "SUCCESS";
        // The reply fields are kept out of the content row and written to QREPLYTABLE through
        // replyKeys.
        ArrayList<String> contentKeys = responseTemplate.getKeyList().getTemplateArrayKeyAt(0).getKeyList().getNonListKeysExcept(new String[]{"QREPLYLOCALID","QREPLYSOURCE"});
        ArrayList<String> replyKeys = new ArrayList();
        replyKeys.add("QLOCALID");replyKeys.add("QSOURCEMEMO");replyKeys.add("QREPLYLOCALID");replyKeys.add("QREPLYSOURCE");

        DatabaseHelper db = DatabaseHelper.getInstance(SyncUtils.appContext);

        for (int index = 0; index < responseObject.ArraySize(); index++) {
            String VFName = responseObject.get(index).get("VFNAME").get();
            String VFOwner = responseObject.get(index).get("OWNER").get();
            ParseTreeObject contentList = responseObject.get(index).get(responseTemplate.getKeyList().getTemplateArrayKeyAt(0).getKey());
            // -1 means no positive auto id has been seen for this VF, so no update is made.
            Integer newMaxAuto = -1;
            for (int j=0; j<contentList.ArraySize(); j++) {
                HashMap contentMap = contentList.get(j).convertToNormalHashMap(contentKeys);
                contentMap.put("VFNAME",VFName);
                contentMap.put("OWNER",VFOwner);
                // A non-numeric type throws outside the try and ends parseResponse.
                if ( Integer.valueOf((String) contentMap.get("QCONTENTTYPE")) == 2 ) {
                    contentMap.put("QSHARESTATUS", String.valueOf(2));
                }
                HashMap replyMap = contentList.get(j).convertToNormalHashMap(replyKeys);
                CacheEntry cacheEntry=null;
                try {
                    synchronized (db) {
                        cacheEntry = db.insertOrUpdateContentMap(contentMap, responseTemplate.getKeyList().getTemplateArrayKeyAt(0).getKeyList().getPrimaryKeys());
                        db.insertRow("QREPLYTABLE","QREPLYID",replyMap,replyKeys);
                    }
                    // Dirty entries are stored but produce no UploadRecord.
                    if ( ! cacheEntry.dirty ) {
                        if ((Integer.valueOf((String) contentMap.get("QCONTENTTYPE")) == 2)) {
                            String cacheKey = VFName + VFOwner;
                            if (sharesByVfOwner.get(cacheKey) == null) {
                                sharesByVfOwner.put(cacheKey, new ArrayList<UploadRecord>());
                            }
                            ArrayList<Long> replyIds = new ArrayList<>();
                            Long replyId = -1L;
                            // Only a positive reply local id is looked up; a lookup result of zero
                            // or less adds no reply id.
                            if ( Long.valueOf((String)replyMap.get("QREPLYLOCALID")) > 0L ) {
                                synchronized (db) {
                                    replyId = db.findContentId(Long.valueOf((String)replyMap.get("QREPLYLOCALID")),(String)replyMap.get("QREPLYSOURCE"));
                                }
                            }
                            if ( replyId > 0L ) {
                                replyIds.add(replyId);
                            }
                            ((ArrayList) sharesByVfOwner.get(cacheKey)).add(new UploadRecord(cacheEntry.timestamp, Long.valueOf((String) contentMap.get("QCONTENTAUTOID")),
                                    Long.valueOf((String) contentMap.get("QLOCALID")), (String) contentMap.get("QSOURCEMEMO"),
                                    Integer.valueOf(2), (String) contentMap.get("QCONTENTNAME"), (String) contentMap.get("QSHARETIME"),
                                    (String) contentMap.get("CONTENTOWNER"), "", "", new CountSizePair((String) contentMap.get("QSETTINGS")),
                                    new HashMap(), new CountSizeTotal(0, 0L), replyIds, Integer.valueOf(2)));
                        }
                    }
                } catch (Exception e) {
                    // The item fails alone; processing continues and the final status is FAIL.
                    actionStatus = "FAIL";
                }
                if ((cacheEntry != null) && ( ! cacheEntry.dirty )) {
                }
                // Running maximum over every item of this VF, for example "3", "7" gives 7.
                newMaxAuto = Integer.valueOf((String) contentMap.get("QCONTENTAUTOID")) > newMaxAuto ? Integer.valueOf((String) contentMap.get("QCONTENTAUTOID")) : newMaxAuto;
            }
            // Persists the new high-water mark only when some item carried a positive auto id.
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
        return actionStatus;
    }

    @Override
    protected void fillRequest(ParseTreeHash request) throws ParseTreeErrorException {
        DatabaseHelper db = DatabaseHelper.getInstance(SyncUtils.appContext);
        ArrayList<HashMap> vfs = new ArrayList();

        try {
            synchronized (db)   {
                vfs = db.getVfsByDataCenter(DataCenterId.intValue());
            }
        } catch (Exception e) {

        }
        // With no VFs, or a swallowed database error, needsRun is false.
        needsRun = vfs.size() > 0 ? true : false;

        // Sends a fixed 1970-01-01 00:00:00 timestamp rather than the device time used by the
        // ticket-based request.
        request.get("DeviceTimeStamp").set("1970-01-01 00:00:00");
        for (HashMap vf : vfs) {
            request.get(requestTemplate.getTemplateArrayKeyAt(0).getKey()).append(new ParseTreeHash(vf,requestTemplate.getTemplateArrayKeyAt(0).getKeyList()));
        }
    }

    /**
     * Returns the live map rather than a copy.
     */
    public HashMap getSharesByVfOwner() {
        return sharesByVfOwner;
    }
}
