package ca.galdanex.sync;

import android.os.Handler;
import android.os.Looper;

import ca.galdanex.ParseTreeData.ParseTreeErrorException;
import ca.galdanex.ParseTreeData.ParseTreeHash;
import ca.galdanex.ParseTreeData.ParseTreeObject;
import ca.galdanex.ParseTreeData.Syntax;
import ca.galdanex.camera.AppState;
import ca.galdanex.camera.ContactMessageActivity2;
import ca.galdanex.camera.NetworkState;
import ca.galdanex.camera.NotificationHelper;
import ca.galdanex.receiver.ConnectionChangeReceiver;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.java_websocket.drafts.Draft;
import org.java_websocket.handshake.ServerHandshake;

/**
 * WebSocket client for the sync channel. It routes each incoming message by its first
 * ';'-separated field and keeps the shared WebSocketManager state in step with the connection.
 */
class SyncSocketClient extends BaseSocketClient {

    final WebSocketManager owner;

    SyncSocketClient(WebSocketManager owner, URI serverUri, Draft draft, Map<String, String> headers, int connecttimeout) {
        super(serverUri, draft, headers, connecttimeout);
        this.owner = owner;
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {

        // Mode 0 marks the sync channel as the open one; VcrSocketClient sets 1. Sync tasks are
        // posted to the main looper instead of being started on the socket's callback thread.
        owner.connectedMode = 0;
        (new Handler(Looper.getMainLooper())).post(new SyncOpenNotifier(this));
        setConnected(true);

        // The old watchdog is stopped before the field is overwritten, so its reference is not
        // lost while it still runs.
        owner.stopWatchdog();
        owner.watchdog = new SyncThread();
        // A failed start is ignored, so the pending shares below are still sent.
        try {
            owner.watchdog.start();
        } catch (Exception e) {
        }

        // create and send share msgs
        DatabaseHelper dbhelper = DatabaseHelper.getInstance(owner.context);

        // Messages are built while dbhelper is locked but sent after the lock is released, so no
        // send happens under the database lock. An exception while collecting drops the remaining
        // shares, but those already built are still sent.
        ArrayList<ParseTreeHash> shareMessages = new ArrayList<ParseTreeHash>();
        try {
            synchronized (dbhelper) {
                ArrayList<PendingItem> shares = dbhelper.getAllVfs();
                for (PendingItem curShare : shares) {
                    ParseTreeHash shareMsg = MessageBuilder.createShare(dbhelper, curShare.vfName, curShare.owner);
                    // Shares for which createShare returns null are skipped.
                    if (shareMsg != null) {
                        shareMessages.add(shareMsg);
                    }
                }
            }
        } catch (Exception e) {
        }

        for (ParseTreeHash curShareMsg : shareMessages) {
            // Sent through the manager singleton rather than directly on this client.
            WebSocketManager.getInstance(owner.context).send(
                    Syntax.serializeArrayList(curShareMsg.toList(owner.contentTemplate), ";"));
        }

    }

    /**
     * Dispatches on msgFields[0]: "0" sync, "1" share, "2" view record, "3" remote file update,
     * "4" record update. Any other message is compared with the ping message.
     */
    @Override
    public void onMessage(String msg) {

        DatabaseHelper dbhelper = DatabaseHelper.getInstance(owner.context);
        // Limit -1 keeps trailing empty fields, so positions still line up with the template. For
        // example, "1;a;;" gives four fields, not two.
        String[] msgFields = msg.split("[;]", -1);

        if (msgFields[0].equals("1")) { // share message

            ParseTreeHash parsedShareMsg = null;
            try {
                // A message that does not fit contentTemplate is dropped without any reply or UI
                // update.
                parsedShareMsg = new ParseTreeHash(msgFields, new Integer[] { 0 }, owner.contentTemplate);
            } catch (ParseTreeErrorException e) {
            }
            if (parsedShareMsg == null)
                return;

            CacheEntry entry = null;

            try {

                // Stored columns are all scalar template keys except the header and these routing
                // fields.
                ArrayList<String> contentFields = owner.contentTemplate.getNonListKeysExcept(new String[] { "header",
                        "DATACENTERID", "DATACLUSTERID", "macaddress" });
                ArrayList<String> replyFields = owner.contentTemplate.getTemplateArrayKeyAt(1).getKeyList().getNonListKeys();

                ParseTreeObject contentReplies = parsedShareMsg.get(owner.contentTemplate.getTemplateArrayKeyAt(1).getKey());
                ArrayList<HashMap<String, String>> contentReplyFields = contentReplies.converToListOfNormalHash(replyFields);
                // Primary keys are appended only after the replies are converted. Conversion reads
                // only the reply's own fields, while the insert also writes the key columns set on
                // each reply below.
                replyFields.addAll(owner.downloadTemplate.getPrimaryKeys());
                HashMap<String, String> contentFieldValues = parsedShareMsg.convertToNormalHashMap(contentFields);
                // A received share is always stored with status 2.
                contentFieldValues.put("QSHARESTATUS", String.valueOf(2));

                // The content row and its replies are written under one lock, so other code
                // locking dbhelper sees them together.
                synchronized (dbhelper) {
                    entry = dbhelper.insertOrUpdateContentMap(contentFieldValues, owner.contentTemplate.getPrimaryKeys());
                    for (HashMap<String, String> curReply : contentReplyFields) {
                        // Each reply is tied to its record through the record's QLOCALID and
                        // QSOURCEMEMO.
                        curReply.put("QLOCALID", parsedShareMsg.get("QLOCALID").get());
                        curReply.put("QSOURCEMEMO", parsedShareMsg.get("QSOURCEMEMO").get());
                        dbhelper.insertRow("QREPLYTABLE", "QREPLYID", curReply, replyFields);
                    }

                }

                // The group list is refreshed only for shares owned by someone other than the
                // current user.
                if (!parsedShareMsg.get("CONTENTOWNER").get().equals(AppState.getInstance().getEmailId()))
                    (new ShareSyncTask()).execute();

                // Only records that were not already stored raise a notification, so a repeated
                // share does not notify twice.
                if (!entry.dirty) {
                    NotificationHelper nh = NotificationHelper.getInstance(owner.context);
                    if (nh != null) {
                        nh.addMessage(contentFieldValues);
                    }
                }
            } catch (ParseTreeErrorException e1) {
            }

            // send record sent msg to server
            ParseTreeHash viewRecordMsg = MessageBuilder.buildViewRecordMessage(parsedShareMsg);
            // The view record and the accept ack are sent even if storing above failed, because
            // that try only guards the storage step.
            if (viewRecordMsg != null) {
                owner.send(Syntax.serializeArrayList(viewRecordMsg
                        .toList(owner.viewRecordTemplate), ";"));
            }

            // send ack msg to sender
            ParseTreeHash ack = MessageBuilder.acceptShare(dbhelper, parsedShareMsg);
            if (ack != null) {
                owner.send(Syntax.serializeArrayList(ack.toList(owner.contentTemplate),
                        ";"));
            }

            // Only an open ContactMessageActivity2 is updated. The posted runnables check again
            // that it still shows this conversation.
            if (owner.activity instanceof ContactMessageActivity2) {

                ContactMessageActivity2 activity = (ContactMessageActivity2) owner.activity;

                try {

                    long uploadAutoId = Long.valueOf(parsedShareMsg.get("QCONTENTAUTOID").get());
                    String contactName = parsedShareMsg.get("VFNAME").get();
                    String chatOwner = parsedShareMsg.get("OWNER").get();

                    // A positive auto id, the current user as owner and an existing row mark this
                    // as the echo of the user's own share. Only its status is updated.
                    if (uploadAutoId > 0 && parsedShareMsg.get("CONTENTOWNER").get().equals(AppState.getInstance().getEmailId())
                            && entry.dirty) {
                        String recordLocalId = parsedShareMsg.get("QLOCALID").get();
                        String recordSourceMemo = parsedShareMsg.get("QSOURCEMEMO").get();

                        owner.activity.runOnUiThread(new SyncAckUpdater(this, activity, contactName, chatOwner, recordLocalId,
                                recordSourceMemo));

                    }
                    else if (!entry.dirty) {

                        // A new record is added to the chat history. It is linked to a reply only
                        // when the first reply has a positive local id that resolves to a positive
                        // local reply id.
                        ArrayList<Long> replyId = new ArrayList<Long>();
                        long id = -1;
                        ParseTreeObject contentFieldReplies = parsedShareMsg.get(owner.contentTemplate
                                .getTemplateArrayKeyAt(1).getKey());
                        if (contentFieldReplies.ArraySize() > 0) {
                            long replyLocalId = Long.valueOf(contentFieldReplies.get(0).get("QREPLYLOCALID").get());
                            if (replyLocalId > 0) {
                                String source = contentFieldReplies.get(0).get("QREPLYSOURCE").get();
                                synchronized (dbhelper) {
                                    id = dbhelper.findContentId(replyLocalId, source);
                                }
                            }
                        }
                        if (id > 0) {
                            replyId.add(id);
                        }
                        // add this record to the chat history
                        UploadRecord optionsdialogRecordInfo = new UploadRecord(entry.timestamp,
                                Long.valueOf(uploadAutoId),
                                Long.valueOf(parsedShareMsg.get("QLOCALID").get()),
                                parsedShareMsg.get("QSOURCEMEMO").get(),
                                2,
                                parsedShareMsg.get("QCONTENTNAME").get(),
                                parsedShareMsg.get("QSHARETIME").get(),
                                parsedShareMsg.get("CONTENTOWNER").get(),
                                "",
                                "",
                                new CountSizePair(parsedShareMsg.get("QSETTINGS").get()),
                                new HashMap<FileType, CountSizeTotal>(),
                                new CountSizeTotal(0, 0L), replyId, 2);

                        owner.activity.runOnUiThread(new SyncShareUpdater(this, activity, contactName, chatOwner,
                                optionsdialogRecordInfo));
                    }
                } catch (ParseTreeErrorException e) {
                } catch (NumberFormatException | DataFormatException e) {
                }

            }

        }
        else if (msgFields[0].equals("2")) { // view record update
            ParseTreeHash viewRecordSentMsg = null;
            try {

                // Any failure from parsing through to the UI post is ignored, leaving the view
                // record unapplied.
                viewRecordSentMsg = new ParseTreeHash(msgFields, new Integer[] { 0 }, owner.viewRecordTemplate);

                synchronized (dbhelper) {
                    dbhelper.mergeServerViewRecord(viewRecordSentMsg.get("QLOCALID").get(), viewRecordSentMsg.get(
                            "QSOURCEMEMO").get(), viewRecordSentMsg.get("OWNER").get(), viewRecordSentMsg
                            .get("RECIPIENT").get(), viewRecordSentMsg.get("QVIEWRECORD").get());
                }

                if (owner.activity instanceof ContactMessageActivity2) {

                    ContactMessageActivity2 activity = (ContactMessageActivity2) owner.activity;

                    String localId = viewRecordSentMsg.get("QLOCALID").get();
                    String sourceMemo = viewRecordSentMsg.get("QSOURCEMEMO").get();
                    String recipient = viewRecordSentMsg.get("RECIPIENT").get();
                    String viewRecord = viewRecordSentMsg.get("QVIEWRECORD").get();

                    owner.activity.runOnUiThread(new SyncReplyUpdater(this, activity, localId, sourceMemo, recipient,
                            viewRecord));

                }

            } catch (Exception e) {
            }

        }
        else if (msgFields[0].equals("0")) { // sync message
            // A "0" message carries nothing else; it only starts the sync tasks.
            SyncUtils.startSyncTasks();
        }
        else if (msgFields[0].equals("3")) { // remote file update

            ParseTreeHash remoteUpdate = null;
            try {
                remoteUpdate = new ParseTreeHash(msgFields, new Integer[] { 0 },
                        owner.fileTemplate);

                FileType fileType = FileType.fromTag(remoteUpdate.get("filetype").get());
                // The upload task runs only with a context, a ready SyncingStorage and a file type
                // tag that fromTag recognises.
                if (owner.context != null && CloudUtils.createCloudService() instanceof SyncingStorage
                        && CloudUtils.createCloudService().isRunning() && fileType != null) {
                    (new SyncUploadTask(CloudUtils.createCloudService(), CacheFactory.getCache(fileType, owner.context),
                            ArchiveUtil.getHandler(fileType), fileType)).execute(new ArrayList[] {
                            new ArrayList()
                    });
                }

            }
            catch (ParseTreeErrorException e) {
            }

        }
        else if (msgFields[0].equals("4")) { // record update

            ParseTreeHash parsedShareMsg = null;

            try {
                // Same storage as a share but with downloadTemplate. macaddress is kept and
                // QSHARESTATUS is not forced. MessageSyncTask is posted even if this step fails.
                parsedShareMsg = new ParseTreeHash(msgFields, new Integer[] { 0 },
                        owner.downloadTemplate);

                CacheEntry entry;

                ArrayList<String> contentFields = owner.downloadTemplate.getNonListKeysExcept(new String[] { "header",
                        "DATACENTERID", "DATACLUSTERID" });
                ArrayList<String> replyFields = owner.downloadTemplate.getTemplateArrayKeyAt(1).getKeyList().getNonListKeys();

                ParseTreeObject contentReplies = parsedShareMsg.get(owner.downloadTemplate.getTemplateArrayKeyAt(1).getKey());
                ArrayList<HashMap<String, String>> contentReplyFields = contentReplies.converToListOfNormalHash(replyFields);
                replyFields.addAll(owner.downloadTemplate.getPrimaryKeys());
                HashMap<String, String> contentFieldValues = parsedShareMsg.convertToNormalHashMap(contentFields);

                synchronized (dbhelper) {
                    entry = dbhelper.insertOrUpdateContentMap(contentFieldValues, owner.downloadTemplate.getPrimaryKeys());
                    for (HashMap<String, String> curReply : contentReplyFields) {
                        curReply.put("QLOCALID", parsedShareMsg.get("QLOCALID").get());
                        curReply.put("QSOURCEMEMO", parsedShareMsg.get("QSOURCEMEMO").get());
                        dbhelper.insertRow("QREPLYTABLE", "QREPLYID", curReply, replyFields);
                    }
                }

                if (!entry.dirty) {
                    NotificationHelper nh = NotificationHelper.getInstance(owner.context);
                    if (nh != null) {
                        nh.addMessage(contentFieldValues);
                    }
                }

            } catch (Exception e) {
            }
            (new Handler(Looper.getMainLooper())).post(new SyncTaskStarter(this));

        }
        else { // else check if message was ping
            // A matching ping sets reconnecting to true.
            if (msg.equals(owner.pingMessage)) {
                synchronized (owner.reconnecting) {
                    owner.reconnecting = true;

                }
            }
        }

        // Runs after every message type except a share that fails to parse, which returns early.
        if (owner.activity != null) {
            owner.activity.runOnUiThread(new SyncRefreshRunnable(this));
        }
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        setConnected(false);
        // A close is flagged for a later sync, and the contact screen set to disconnected, only
        // while the device still reports a network.
        if (owner.context != null) {
            if (NetworkState.getState(owner.context) != NetworkState.NONE) {
                if (owner.contactActivity != null) {
                    owner.contactActivity.setViewNamesColor(false);
                }
                ConnectionChangeReceiver.syncPending = true;
            }
        }

    }

    @Override
    public void onError(Exception ex) {
        // An error only clears the connected flag.
        setConnected(false);

    }

}
