/*
 * Asks a data center for its push server URL and saves the returned link as that data center's
 * link in the database. Database errors are ignored, and the request always reports "SUCCESS".
 */
package ca.galdanex.sync;

import ca.galdanex.ParseTreeData.ParseTreeErrorException;
import ca.galdanex.ParseTreeData.ParseTreeHash;
import ca.galdanex.ParseTreeData.ParseTreeObject;
import ca.galdanex.ParseTreeData.ParseTreeTemplateKey;
import ca.galdanex.ParseTreeData.ParseTreeTemplateKeyList;

public class GetPushServerUrlRequest extends TicketTask {

    public GetPushServerUrlRequest(Integer dataCenterId,
                                   ParseTreeHash requestHash) throws ParseTreeErrorException,
            SyncException {
        super(dataCenterId, "GetPushServerURL", requestHash, RequestMethod.POST);

        requestTemplate = new ParseTreeTemplateKeyList("header;EMAILID;DATACENTERID;DATACLUSTERID;ticketidonserver;",";");
        responseTemplate= new ParseTreeTemplateKey("link", ";");
    }

    @Override
    protected void fillRequest(ParseTreeHash requestHash) {
    }

    @Override
    protected String parseResponse(ParseTreeHash requestHash,
                                   ParseTreeObject response) {
        DatabaseHelper database = DatabaseHelper.getInstance(SyncUtils.appContext);
        try {
            synchronized (database) {
                // DataCenterId is the id passed to the constructor, so the returned link is stored
                // against the data center that was queried.
                database.updateDataCenterLink(DataCenterId, response.get());
            }
        } catch (Exception ex) {
        }
        return "SUCCESS";
    }
}
