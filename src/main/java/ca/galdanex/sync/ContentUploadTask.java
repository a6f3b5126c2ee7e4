package ca.galdanex.sync;

import ca.galdanex.ParseTreeData.ParseTreeErrorException;
import ca.galdanex.ParseTreeData.ParseTreeHash;
import ca.galdanex.ParseTreeData.ParseTreeObject;
import ca.galdanex.ParseTreeData.Syntax;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Uploads the files of photo, voice and file messages. A file without a download link goes to a
 * free file server (the link is stored) and its recipients are told the link over the socket; a
 * linked content not yet shared gets its record posted, which marks it uploaded.
 */
public class ContentUploadTask extends PendingTask {

    @Override
    protected String runTask() throws ParseTreeErrorException, SyncException {
        DatabaseHelper db = DatabaseHelper.getInstance(SyncUtils.appContext);
        ArrayList<HashMap<String, String>> files = new ArrayList<HashMap<String, String>>();
        try {
            synchronized (db) {
                files = db.getDownloadLinkContents();
            }
        } catch (Exception e) {
        }
        for (HashMap<String, String> file : files) {
            Integer dcId = Integer.valueOf(file.get("VFDATACENTERID"));
            ParseTreeObject server = new GetFreeFileServerNameRequest(dcId,
                    new ParseTreeHash(new String[]{}, new ParseTreeObject[]{})).execute();
            file.put("link", server.get());
            file.put("filesize", String.valueOf(new File(file.get("QPATH") + "."
                    + SyncUtils.extensionFor(Integer.valueOf(file.get("QCONTENTTYPE")))).length()));
            new UploadFile(dcId, new ParseTreeHash(UploadFile.uploadKeys, file)).execute();

            ParseTreeHash share = MessageBuilder.createShareWithContentId(db, file.get("VFNAME"), file.get("OWNER"),
                    Long.valueOf(file.get("QCONTENTID")));
            WebSocketManager socket = WebSocketManager.getInstance(SyncUtils.appContext);
            if (share != null && socket.isConnected()) {
                socket.send(Syntax.serializeArrayList(share.toList(WebSocketManager.downloadTemplate), ";"));
            }
        }

        ArrayList<HashMap<String, String>> records = new ArrayList<HashMap<String, String>>();
        try {
            synchronized (db) {
                records = db.getPendingUploads();
            }
        } catch (Exception e) {
        }
        for (HashMap<String, String> record : records) {
            new UploadFileRecord(Integer.valueOf(record.get("VFDATACENTERID")), new ParseTreeHash(record)).execute();
        }
        if (files.isEmpty() && records.isEmpty()) {
            return "NONEEDRUN";
        }
        return "SUCCESS";
    }
}
