package ca.galdanex.sync;

import ca.galdanex.camera.ContactMessageActivity2;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Marks one record as share status 2 in the open chat.
 */
class SyncAckUpdater implements Runnable {
    final SyncSocketClient owner;

    private final ContactMessageActivity2 activity;
    private final String chatId, memo, localId, sourceMemo;

    SyncAckUpdater(SyncSocketClient owner, ContactMessageActivity2 activity, String chatId, String memo, String localId,
            String sourceMemo) {
        this.owner = owner;
        this.activity = activity;
        this.chatId = chatId;
        this.memo = memo;
        this.localId = localId;
        this.sourceMemo = sourceMemo;
    }

    @Override
    public void run() {
        // chatId and memo carry the sender's contact name and chat owner. The update is skipped if
        // the activity now shows a different conversation.
        if (!activity.getContactName().equals(chatId) || !activity.getOwner().equals(memo))
            return;

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("QLOCALID", localId);
        map.put("QSOURCEMEMO", sourceMemo);
        map.put("QSHARESTATUS", String.valueOf(2));

        ArrayList<HashMap<String, String>> records = new ArrayList<HashMap<String, String>>();
        records.add(map);

        activity.updateShareStatuses(records);
    }
}
