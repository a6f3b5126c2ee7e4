/*
 * Sends pending invitations with a message language and records which ones the server accepted.
 * fillRequest first checks the invited LOGINEMAIL values through ValidateEmailRequest, sets rows
 * without a usable status to user type 6, and appends the rest to the request. parseResponse then
 * sets each accepted row (poststatus 1) to user type 2, upserts it with its EMAILID, and
 * broadcasts a list message over the web socket. Rows changed by either method gather in
 * invitedRecords for getInvitedRecords.
 */
package ca.galdanex.sync;

import android.database.sqlite.SQLiteDatabase;

import ca.galdanex.ParseTreeData.ParseTreeErrorException;
import ca.galdanex.ParseTreeData.ParseTreeHash;
import ca.galdanex.ParseTreeData.ParseTreeObject;
import ca.galdanex.ParseTreeData.ParseTreeTemplateKey;
import ca.galdanex.ParseTreeData.ParseTreeTemplateKeyList;
import ca.galdanex.ParseTreeData.Syntax;
import ca.galdanex.camera.AppState;

import java.util.ArrayList;
import java.util.HashMap;

public class PostInvitationToCLLanguage extends SecondaryLoginTask {
    /**
     * Collects updated user rows from both fillRequest (type 6) and parseResponse (type 2). This
     * class never clears it.
     */
    protected ArrayList<HashMap<String, String>> invitedRecords = new ArrayList<HashMap<String, String>>();
    public PostInvitationToCLLanguage(ParseTreeHash _requestHash)
            throws ParseTreeErrorException, SyncRetryException {
        super("PostInvitationToCL_language", _requestHash, RequestMethod.POST);
        this.requestTemplate = new ParseTreeTemplateKeyList("header;EMAILID;DATACENTERID;DATACLUSTERID;loginhashed1pwd;beta2;[LOGINEMAIL;INVITEMSG;MSGLANGUAGE;];", ";");
        this.responseTemplate = new ParseTreeTemplateKey("[LOGINEMAIL;EMAILID;poststatus;]",
                ";");
    }

    @Override
    protected String parseResponse(ParseTreeHash _response,
                                   ParseTreeObject _fullResponse) throws ParseTreeErrorException {
        DatabaseHelper db = DatabaseHelper.getInstance(SyncUtils.appContext);
        ArrayList<String> emailids = new ArrayList<String>();
        for (int k = 0; k < _fullResponse.ArraySize(); k ++)
        {
            // Only poststatus 1 counts as accepted; other values leave the user untouched. A
            // non-numeric value throws NumberFormatException out of parseResponse, because this
            // line is outside the try.
            if (Integer.valueOf(_fullResponse.get(k).get("poststatus").get()) == 1) {
                String loginemail = _fullResponse.get(k).get("LOGINEMAIL").get();
                String emailid = _fullResponse.get(k).get("EMAILID").get();
                HashMap<String, String> row = null;
                try {
                    // The type update, the upsert and the recipient collection share one lock. If
                    // updateUserType or the upsert throws, that EMAILID is not added to the
                    // recipients.
                    synchronized (db) {
                        row = db.updateUserType(loginemail, 2);
                        db.upsertUserWithType(loginemail, emailid, (SQLiteDatabase) null, 2);
                        emailids.add(_fullResponse.get(k).get("EMAILID").get());
                    }

                } catch (Exception e) {

                }
                if (row != null) {
                    invitedRecords.add(row);
                }
            }
        }
        // The current user's id is appended once before the list message is built, and the message
        // is sent only on a connected socket.
        if (!emailids.isEmpty()) {
            if (!emailids.contains(AppState.getInstance().getEmailId()))
            {
                emailids.add(AppState.getInstance().getEmailId());
            }
            ParseTreeHash invited = MessageBuilder.buildListMessage(emailids);
            if (invited != null && WebSocketManager.getInstance(SyncUtils.appContext).isConnected()) {
                WebSocketManager.getInstance(SyncUtils.appContext).send(Syntax.serializeArrayList(invited.toList(
                        WebSocketManager.recipientTemplate), ";"));
            }
        }

        return "SUCCESS";
    }

    @Override
    protected void fillRequest(ParseTreeHash _requestHash)
            throws ParseTreeErrorException {
        DatabaseHelper db = DatabaseHelper.getInstance(SyncUtils.appContext);
        ArrayList<HashMap<String, String>> sends = new ArrayList<HashMap<String, String>>();
        try {
            synchronized (db) {
                sends = db.getInvitedUsers();
            }
        } catch(Exception e) {

        }
        // The LOGINEMAIL values are extracted in the same order as sends. putColumn depends on
        // that order to pair each returned status with its row.
        ArrayList<String> emails = SyncUtils.extractField(sends, "LOGINEMAIL");
        ParseTreeObject emailsField = new ParseTreeObject(new ParseTreeTemplateKey("[LOGINEMAIL;]", ";"));
        for (String e : emails)
        {
            emailsField.append(new ParseTreeHash(new String[]{"LOGINEMAIL"}, new ParseTreeObject[]{new ParseTreeObject(e)}));
        }

        // The query's single key is the bracketed group itself, holding one entry per email.
        ParseTreeHash query = new ParseTreeHash(new String[]{"[LOGINEMAIL;]"}, new ParseTreeObject[]{emailsField});
        ParseTreeObject response = null;
        try {
            // A SyncException leaves response null, so no statuses are attached and every row is
            // treated as unvalidated below.
            response = new ValidateEmailRequest(query).execute();
        } catch (SyncException e) {

        }
        ArrayList<String> status = new ArrayList<String>();
        if (response != null) {
            for (int j = 0; j < response.ArraySize(); j ++)
            {
                status.add(response.get(j).get("status").get());
            }
            // Statuses are attached only when the counts match exactly. For example, 3 rows with 2
            // statuses leaves all 3 rows without a status, so all 3 become type 6.
            if (status.size() == sends.size()) {
                SyncUtils.putColumn(sends, status, "status");
            }
        }

        ArrayList<HashMap<String, String>> dataContents = new ArrayList<HashMap<String, String>>();
        for (HashMap<String, String> map : sends)
        {
            int validate = -1;
            // A missing status gives -1. A present but non-numeric status throws
            // NumberFormatException.
            validate = map.containsKey("status") ? Integer.valueOf(map.get("status")) : -1;

            // Negative statuses, including the -1 default, are not sent; the user is set to type 6
            // instead.
            if (validate < 0) {
                try {
                    HashMap<String, String> row = null;
                    synchronized (db) {
                        row = db.updateUserType(map.get("LOGINEMAIL"), 6);
                    }
                    if (row != null) {
                        invitedRecords.add(row);
                    }
                } catch (Exception e) {
                }
            } else {
                dataContents.add(map);
            }
        }

        // needsRun reflects only rows that passed validation, so a batch in which every email
        // failed sends nothing.
        needsRun = (dataContents.size() > 0);
        for (HashMap<String, String> map : dataContents)
        {
            _requestHash.get(requestTemplate.getTemplateArrayKeyAt(0).getKey()).append(
                    new ParseTreeHash(map));

        }
    }

    public ArrayList<HashMap<String, String>> getInvitedRecords() {
        return invitedRecords;
    }
}
