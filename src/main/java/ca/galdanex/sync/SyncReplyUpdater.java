package ca.galdanex.sync;

import ca.galdanex.camera.ContactMessageActivity2;

/**
 * Updates a recipient's view record in the open chat, with no check of which conversation is
 * shown.
 */
class SyncReplyUpdater implements Runnable {
    final SyncSocketClient owner;

    private final ContactMessageActivity2 activity;
    private final String chatId, memo, localId, viewRecord;

    SyncReplyUpdater(SyncSocketClient owner, ContactMessageActivity2 activity, String chatId, String memo,
            String localId,  String viewRecord) {
        this.owner = owner;
        this.activity = activity;
        this.chatId = chatId;
        this.memo = memo;
        this.localId = localId;
        this.viewRecord = viewRecord;
    }

    @Override
    public void run() {
        try {
            // Fields are filled by position: chatId holds the record's local id, memo its source
            // memo and localId the recipient. Bad numbers or view record data are ignored.
            activity.updateRecipientRecord(Long.valueOf(chatId),
                    memo, localId, new CountSizeTotal(viewRecord));
        } catch (NumberFormatException | DataFormatException e) {
        }
    }
}
