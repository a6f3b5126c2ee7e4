/*
 * Posts an empty invitation request and passes the invited records to the message screen. A denied
 * response is swallowed, so the records are still read and SUCCESS is returned in that case too.
 */
package ca.galdanex.sync;

import ca.galdanex.ParseTreeData.ParseTreeErrorException;
import ca.galdanex.ParseTreeData.ParseTreeHash;
import ca.galdanex.camera.QMessageActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class MessageListWithErrorTask extends PendingTask{

    ArrayList messages;

    public MessageListWithErrorTask(){
        messages = new ArrayList();
    }

    @Override
    protected String runTask() throws ParseTreeErrorException, SyncException {
        ParseTreeHash sendHash = new ParseTreeHash(new HashMap<String, String>());
        PostInvitationToCLLanguage request = new PostInvitationToCLLanguage(sendHash);
        try{
            request.execute();
        }catch(SyncDeniedException dd){

        }
        ArrayList invitedRows = request.getInvitedRecords();
        messages = invitedRows;
        return "SUCCESS";
    }

    @Override
    protected void onSuccess() {
        if(SyncUtils.currentActivity instanceof QMessageActivity){
            ((QMessageActivity)SyncUtils.currentActivity).updateContacts(messages);
        }
    }
}
