/*
 * Posts the buffered view records of each data center found in the database, then walks the reply
 * to delete each echoed buffer row and to build one ack clause per owner, sent in one AckReplyTask
 * per data center. Every database access locks the DatabaseHelper instance.
 */
package ca.galdanex.sync;

import ca.galdanex.ParseTreeData.ParseTreeErrorException;
import ca.galdanex.ParseTreeData.ParseTreeHash;
import ca.galdanex.ParseTreeData.ParseTreeObject;
import ca.galdanex.ParseTreeData.ParseTreeTemplateKey;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Sends the buffered view records of each data center (PostViewRecord), drops the buffers the
 * server took, and acknowledges the server's ids (AckReplyTask).
 */
public class ServerAckTask extends PendingTask {

    @Override
    protected String runTask() throws ParseTreeErrorException, SyncException {
        DatabaseHelper db = DatabaseHelper.getInstance(SyncUtils.appContext);
        ArrayList<Integer> dcIds = new ArrayList<Integer>();
        // A failed id lookup is swallowed and leaves the list empty, so the task then returns
        // "NONEEDRUN" as if nothing were buffered.
        try {
            synchronized (db) {
                dcIds = db.getDistinctDataCenterIds();
            }
        } catch (Exception e) {
        }
        for (Integer dcId : dcIds) {
            PostViewRecord request = new PostViewRecord(dcId, new ParseTreeHash(new String[]{}, new ParseTreeObject[]{}));
            ParseTreeObject reply;
            try {
                // Any SyncException other than SyncDeniedException leaves runTask, so the later
                // data centers are not visited in this run.
                reply = request.execute();
            } catch (SyncDeniedException e) {
                // nothing buffered for this data center
                continue;
            }
            HashMap clusters;
            synchronized (db) {
                // Owner to cluster id, read once per data center; an owner missing from it becomes
                // the text "null" through String.valueOf below.
                clusters = db.getOwnersByDataCenter(dcId.intValue());
            }
            // The reply is [OWNER;[QCONTENTVIEWRECORDBUFFERID;serverackid;];], the ack
            // [OWNER;DATACENTERID;DATACLUSTERID;[serverackid;];].
            String recordsKey = request.getResponseTemplate().getKeyList().getTemplateArrayKeyAt(0).getKey();
            ParseTreeTemplateKey ackKey = new ParseTreeTemplateKey(AckReplyTask.copyKeys[0], ";");
            String ackIdsKey = ackKey.getKeyList().getTemplateArrayKeyAt(0).getKey();
            ParseTreeObject acks = new ParseTreeObject(ackKey);
            for (int i = 0; i < reply.ArraySize(); i++) {
                String owner = reply.get(i).get("OWNER").get();
                ParseTreeHash clause = new ParseTreeHash(ackKey.getKeyList());
                clause.get("OWNER").set(owner);
                clause.get("DATACENTERID").set(String.valueOf(dcId));
                clause.get("DATACLUSTERID").set(String.valueOf(clusters.get(owner)));
                ParseTreeObject records = reply.get(i).get(recordsKey);
                for (int j = 0; j < records.ArraySize(); j++) {
                    synchronized (db) {
                        // The buffer row is deleted as soon as the reply lists it, before the ack
                        // is sent.
                        db.deleteViewRecordBuffer(Integer.valueOf(records.get(j).get("QCONTENTVIEWRECORDBUFFERID").get()));
                    }
                    clause.get(ackIdsKey).append(new ParseTreeHash(new String[]{"serverackid"},
                            new ParseTreeObject[]{new ParseTreeObject(records.get(j).get("serverackid").get())}));
                }
                // Each owner in the reply appends a clause, even one with no records.
                acks.append(clause);
            }
            if (acks.ArraySize() > 0) {
                new AckReplyTask(dcId, new ParseTreeHash(AckReplyTask.copyKeys[0], acks)).execute();
            }
        }
        // Only an empty id list gives "NONEEDRUN"; a run where every data center was denied still
        // returns "SUCCESS".
        if (dcIds.size() == 0) {
            return "NONEEDRUN";
        }
        return "SUCCESS";
    }
}
