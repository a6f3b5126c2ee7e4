package ca.galdanex.sync;

import ca.galdanex.camera.ContactMessageActivity2;

import java.util.ArrayList;

/**
 * Appends one received record to the open chat.
 */
class SyncShareUpdater implements Runnable {
    final SyncSocketClient owner;

    private final ContactMessageActivity2 activity;
    private final String chatId, memo;
    private final UploadRecord record;

    SyncShareUpdater(SyncSocketClient owner, ContactMessageActivity2 activity, String chatId, String memo,
            UploadRecord record) {
        this.owner = owner;
        this.activity = activity;
        this.chatId = chatId;
        this.memo = memo;
        this.record = record;
    }

    @Override
    public void run() {
        // Skipped if the activity no longer shows the contact and owner the record came from.
        if (!activity.getContactName().equals(chatId) || !activity.getOwner().equals(memo))
            return;
        ArrayList<UploadRecord> uploads = new ArrayList<UploadRecord>();
        uploads.add(record);
        activity.addMessages(uploads);
    }

}
