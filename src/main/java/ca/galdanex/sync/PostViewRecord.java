/*
 * Uploads buffered content-view records for one data center, grouped by owner. fillRequest asks
 * DatabaseHelper for the owners in DataCenterId along with their cluster ids. It builds one clause
 * per owner from the template's nested group, fills the clause with that owner's view buffers, and
 * appends it only if there are any. parseResponse returns SUCCESS without reading the reply.
 */
package ca.galdanex.sync;

import ca.galdanex.ParseTreeData.ParseTreeErrorException;
import ca.galdanex.ParseTreeData.ParseTreeHash;
import ca.galdanex.ParseTreeData.ParseTreeObject;
import ca.galdanex.ParseTreeData.ParseTreeTemplateKey;
import ca.galdanex.ParseTreeData.ParseTreeTemplateKeyList;
import ca.galdanex.camera.AppState;

import java.util.ArrayList;
import java.util.HashMap;

public class PostViewRecord extends TicketTask {

    public PostViewRecord(Integer dataCenterId, ParseTreeHash _requestHash) throws ParseTreeErrorException, SyncException {
        super(dataCenterId, "PostViewRecord", _requestHash, RequestMethod.POST);

        this.requestTemplate = new ParseTreeTemplateKeyList("header;EMAILID;DATACENTERID;DATACLUSTERID;ticketidonserver;macaddress;[OWNER;DATACENTERID;DATACLUSTERID;[QLOCALID;QSOURCEMEMO;QCONTENTVIEWRECORDBUFFERID;QVIEWRECORD;];];", ";");

        this.responseTemplate = new ParseTreeTemplateKey("[OWNER;[QCONTENTVIEWRECORDBUFFERID;serverackid;];]", ";");
    }

    @Override
    protected String parseResponse(ParseTreeHash _response, ParseTreeObject _fullResponse) {
        return "SUCCESS";
    }

    @Override
    protected void fillRequest(ParseTreeHash _requestHash) throws ParseTreeErrorException {
        _requestHash.get("macaddress").set(AppState.getInstance().buildKey());
        DatabaseHelper db = DatabaseHelper.getInstance(SyncUtils.appContext);
        HashMap<String, Integer> ownerAndLocation = new HashMap<String, Integer>();
        synchronized (db) {
            ownerAndLocation = db.getOwnersByDataCenter(this.DataCenterId.intValue());
        }

        // needsRun starts false and becomes true only when some owner has buffered items. Owners
        // with no buffers add no clause.
        needsRun = false;
        for (String owner : ownerAndLocation.keySet()) {

            // Each clause is a new hash shaped by the outer array's key list: OWNER, DATACENTERID,
            // DATACLUSTERID and the inner array.
            ParseTreeHash sendClause = new ParseTreeHash(requestTemplate.getTemplateArrayKeyAt(0).getKeyList());

            sendClause.get("OWNER").set(owner);
            sendClause.get("DATACENTERID").set(String.valueOf(DataCenterId));
            // The map value is the owner's cluster id. For example, an owner mapped to 3 sends
            // DATACLUSTERID 3.
            sendClause.get("DATACLUSTERID").set(String.valueOf(ownerAndLocation.get(owner)));
            ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
            synchronized (db) {
                items = db.getContentViewBuffers(owner);
            }

            if (items.size() > 0) {
                for (HashMap<String, String> item : items) {
                    // The inner array, which is key 0 of the nested list, receives one entry per
                    // buffer row.
                    sendClause.get(requestTemplate.getTemplateArrayKeyAt(0).getKeyList().getTemplateArrayKeyAt(0).getKey())
                            .append(new ParseTreeHash(item));
                }
                _requestHash.get(requestTemplate.getTemplateArrayKeyAt(0).getKey()).append(sendClause);
                needsRun = true;
            }
        }
    }
}
