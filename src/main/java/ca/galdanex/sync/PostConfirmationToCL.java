/*
 * Sends a decision for every pending data-center user row and, on success, updates local user
 * types and notifies peers over the web socket. fillRequest loads the rows, keeps their EMAILID
 * values in emailIds and appends each row with decision set to 1. parseResponse reads the array
 * under the request's array key from _response, sets each LOGINEMAIL's user type to 0, and
 * collects the changed rows for getContactRows. parseResponse reads the emailIds that fillRequest
 * filled, so fillRequest must run first.
 */
package ca.galdanex.sync;

import ca.galdanex.ParseTreeData.ParseTreeErrorException;
import ca.galdanex.ParseTreeData.ParseTreeHash;
import ca.galdanex.ParseTreeData.ParseTreeObject;
import ca.galdanex.ParseTreeData.ParseTreeTemplateKey;
import ca.galdanex.ParseTreeData.ParseTreeTemplateKeyList;
import ca.galdanex.ParseTreeData.Syntax;
import ca.galdanex.camera.AppState;

import java.util.ArrayList;
import java.util.HashMap;

public class PostConfirmationToCL extends BetaLoginTask {
    /**
     * Holds the EMAILID values taken from fillRequest's rows. parseResponse adds the current
     * user's id and uses the list as the web-socket recipients.
     */
    protected ArrayList<String> emailIds = new ArrayList<String>();
    /**
     * Rows returned by updateUserType during parseResponse, exposed through getContactRows.
     */
    protected ArrayList<HashMap<String, String>> contactRows = new ArrayList<HashMap<String, String>>();

    public PostConfirmationToCL(ParseTreeHash _requestHash)
            throws ParseTreeErrorException, SyncRetryException {
        super("PostConfirmationToCL", _requestHash, RequestMethod.POST);
        this.requestTemplate = new ParseTreeTemplateKeyList("header;EMAILID;DATACENTERID;DATACLUSTERID;loginhashed1pwd;beta2;[LOGINEMAIL;EMAILID;DATACENTERID;DATACLUSTERID;decision;];", ";");
        this.responseTemplate = new ParseTreeTemplateKey("response",
                ";");
    }

    @Override
    protected String parseResponse(ParseTreeHash _response,
                                   ParseTreeObject _fullResponse) throws ParseTreeErrorException {
        String result ;
        DatabaseHelper db = DatabaseHelper.getInstance(SyncUtils.appContext);
        // Only the literal reply "succeeded" triggers the local updates and the broadcast. Any
        // other reply returns SUCCESS with no changes.
        if (_fullResponse.get().equals("succeeded")) {
            for (int i = 0; i < _response.get(requestTemplate.getTemplateArrayKeyAt(0).getKey()).ArraySize(); i ++)
            {
                // Each row is updated in its own try, so one failing email does not stop the rest.
                try {
                    HashMap<String, String> row = null;
                    synchronized (db) {
                        row = db.updateUserType(_response.get(requestTemplate.getTemplateArrayKeyAt(0).getKey()).get(i).get("LOGINEMAIL").get(), 0);
                    }
                    if (row != null) {
                        contactRows.add(row);
                    }
                } catch (Exception e) {
                }
            }
            // An empty list means fillRequest found no rows, so no notification is built.
            if (!emailIds.isEmpty())
            {
                // The current user's id is added at most once, so it is among the recipients even
                // when no row named it.
                if (!emailIds.contains(AppState.getInstance().getEmailId()))
                {
                    emailIds.add(AppState.getInstance().getEmailId());
                }
                ParseTreeHash routetoCL = MessageBuilder.buildListMessage(emailIds);
                // The message is sent only when the builder returned a hash and the socket is
                // connected. Otherwise the notification is dropped here.
                if (routetoCL != null && WebSocketManager.getInstance(SyncUtils.appContext).isConnected()){
                    WebSocketManager.getInstance(SyncUtils.appContext).send(Syntax.serializeArrayList(
                            routetoCL.toList(WebSocketManager.recipientTemplate), ";"));
                }
            }
            result = "SUCCESS";
        } else {
            result = "SUCCESS";
        }
        return result;
    }

    @Override
    protected void fillRequest(ParseTreeHash _requestHash)
            throws ParseTreeErrorException {
        DatabaseHelper db = DatabaseHelper.getInstance(SyncUtils.appContext);
        ArrayList<HashMap<String, String>> dataContents = new ArrayList<HashMap<String, String>>();
        try {
            synchronized (db) {
                dataContents = db.getUserDataCenters();
            }
        } catch(Exception e) {

        }

        needsRun = (dataContents.size() > 0);
        // Recorded before the loop, so parseResponse has the recipient list for exactly the rows
        // being sent.
        emailIds = SyncUtils.extractField(dataContents, "EMAILID");
        for (HashMap<String, String> map : dataContents)
        {
            // The same decision value of 1 is written into every row before it is sent.
            map.put("decision", "1");
            // Only the five named fields are copied into each entry, matching the bracketed group
            // of the request template.
            _requestHash.get(requestTemplate.getTemplateArrayKeyAt(0).getKey()).append(
                    new ParseTreeHash(new String[]{"LOGINEMAIL", "EMAILID", "DATACENTERID", "DATACLUSTERID", "decision"}, map));

        }
    }

    public ArrayList<HashMap<String, String>> getContactRows() {
        return contactRows;
    }
}
