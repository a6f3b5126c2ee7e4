/*
 * Runnable that sends a file type request for the task's file type over the web socket.
 */
package ca.galdanex.sync;

import ca.galdanex.ParseTreeData.Syntax;

import java.util.ArrayList;

class ShareSender implements Runnable {
    final BaseShareTask context;
    private final ArrayList pendingList;

    ShareSender(BaseShareTask context, ArrayList pendingList) {
        this.context = context;
        this.pendingList = pendingList;
    }

    public void run() {
        // Sends only when a backup context exists, the storage is a SyncingStorage, the pending
        // list is non-empty and the socket is connected.
        if (BackupUtil.context != null) {
            if (context.cloud instanceof SyncingStorage && pendingList.size() > 0) {
                if (WebSocketManager.getInstance(BackupUtil.context).isConnected()) {
                    WebSocketManager.getInstance(BackupUtil.context).send(Syntax.serializeArrayList(MessageBuilder.buildFileTypeRequest(context.fileType.getTag()).toList(WebSocketManager.fileTemplate), ";"));
                }
            }
        }
    }
}
