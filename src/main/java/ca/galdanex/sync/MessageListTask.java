/*
 * Posts an empty confirmation request and keeps the returned contact rows in messages. onSuccess
 * passes those rows to updateContacts when the message screen is current; on any other screen,
 * nothing is shown.
 */
package ca.galdanex.sync;

import ca.galdanex.ParseTreeData.ParseTreeErrorException;
import ca.galdanex.ParseTreeData.ParseTreeHash;
import ca.galdanex.camera.QMessageActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class MessageListTask extends PendingTask{

    /**
     * Holds an empty list until runTask replaces it with the request's contact rows.
     */
    ArrayList messages;

    public MessageListTask(){
        messages = new ArrayList();
    }

    @Override
    protected String runTask() throws ParseTreeErrorException, SyncException {
        ParseTreeHash sendHash = new ParseTreeHash(new HashMap<String, String>());
        PostConfirmationToCL request = new PostConfirmationToCL(sendHash);
        request.execute();
        ArrayList contactRows = request.getContactRows();
        messages = contactRows;
        return "SUCCESS";
    }

    @Override
    protected void onSuccess() {
        if(SyncUtils.currentActivity instanceof QMessageActivity){
            ((QMessageActivity)SyncUtils.currentActivity).updateContacts(messages);
        }
    }
}
