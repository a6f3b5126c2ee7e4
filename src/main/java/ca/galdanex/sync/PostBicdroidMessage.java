/*
 * Uploads unsynced channel messages and marks them synced from the server's reply. fillRequest
 * reads pending rows from DatabaseHelper, decodes each stored message with a key from QSystem,
 * Base64-encodes it and appends the row to the request's message array. parseResponse then walks
 * the returned array and records the server's auto id against each channel id. Both methods lock
 * the shared DatabaseHelper instance while they touch the database.
 */
package ca.galdanex.sync;

import android.database.sqlite.SQLiteDatabase;

import ca.galdanex.ParseTreeData.ParseTreeErrorException;
import ca.galdanex.ParseTreeData.ParseTreeHash;
import ca.galdanex.ParseTreeData.ParseTreeObject;
import ca.galdanex.ParseTreeData.ParseTreeTemplateKey;
import ca.galdanex.ParseTreeData.ParseTreeTemplateKeyList;
import ca.galdanex.camera.FileHelper;
import ca.galdanex.camera.QSystem;

import java.util.ArrayList;
import java.util.HashMap;
import org.java_websocket.util.Base64;

public class PostBicdroidMessage extends BetaLoginTask {

    public PostBicdroidMessage(ParseTreeHash _requestHash)
            throws ParseTreeErrorException, SyncRetryException {
        super("PostBicdroidMessage", _requestHash, RequestMethod.POST);
        // The bracketed group is the per-message array; fillRequest and the response handling
        // reach it as template array key 0.
        this.requestTemplate = new ParseTreeTemplateKeyList("header;EMAILID;DATACENTERID;DATACLUSTERID;loginhashed1pwd;beta2;[BICCHNID;BICCHNMESSAGE;BICCHNTIMESTAMP;];", ";");
        this.responseTemplate = new ParseTreeTemplateKey("[BICCHNID;BICCHNAUTOID;]",
                ";");
    }

    @Override
    protected String parseResponse(ParseTreeHash _response,
                                   ParseTreeObject _fullResponse) {
        String result;
        DatabaseHelper db = DatabaseHelper.getInstance(SyncUtils.appContext);
        try {
            synchronized (db) {
                SQLiteDatabase sdb = db.getWritableDatabase();
                for (int i = 0; i < _fullResponse.ArraySize(); i ++ )
                {
                    // Only entries with a positive BICCHNAUTOID are marked synced. A non-numeric
                    // value throws into the catch below, which still yields SUCCESS.
                    if ( Integer.valueOf(_fullResponse.get(i).get("BICCHNAUTOID").get()) > 0)
                    {
                        db.markChannelSynced(_fullResponse.get(i).get("BICCHNID").get(), _fullResponse.get(i).get("BICCHNAUTOID").get(), sdb);
                    }
                }
                // The writable handle is closed after the loop, still inside the lock, so every
                // markChannelSynced call in the loop shares that one handle.
                sdb.close();
            }
            result = "SUCCESS";
        } catch (Exception e) {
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
                dataContents = db.getUnsyncedChannels();
            }
        } catch(Exception e) {

        }

        // needsRun stays false when the query threw or returned no rows, because dataContents then
        // remains the empty list created above.
        needsRun = (dataContents.size() > 0);
        for (HashMap<String, String> map : dataContents)
        {
            String messageAddress = map.get("BICCHNMESSAGE");
            ArrayList<String> messageParams = FileHelper.parseNameFields(messageAddress);
            String message;
            // the first three address parts select the key applied to the stored message
            byte[] key = QSystem.decryptSecondaryKeyFromStore(SyncUtils.appContext, messageParams.get(0), messageParams.get(1), Long.valueOf(messageParams.get(2)));

            // The decoded text is written back over the stored address in the same row map, so the
            // appended entry carries the Base64 message text rather than the address.
            message = FileHelper.decodeVerifiedName(key, messageAddress);
            map.put("BICCHNMESSAGE", Base64.encodeBytes(message.getBytes()));
            // Each row map becomes one entry of the request array named by template array key 0.
            _requestHash.get(requestTemplate.getTemplateArrayKeyAt(0).getKey()).append(new ParseTreeHash(map));
        }
    }
}
