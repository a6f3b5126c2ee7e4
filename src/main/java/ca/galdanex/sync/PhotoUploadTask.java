/*
 * Asks the server for the original profile photo and stores its URL for the signed-in email id.
 * runTask keeps the response text in photoUrl. onSuccess saves it and refreshes the main screen
 * only when it is non-empty. onNoFile clears the stored photo and sets the photo status to 2.
 */
package ca.galdanex.sync;

import ca.galdanex.ParseTreeData.ParseTreeErrorException;
import ca.galdanex.ParseTreeData.ParseTreeHash;
import ca.galdanex.camera.MainActivity;
import ca.galdanex.camera.AccountStore;
import ca.galdanex.camera.AppState;

import java.util.HashMap;

public class PhotoUploadTask extends BaseSyncTask{

    /**
     * Empty by default, so a success that produced no URL leaves the store unchanged.
     */
    String photoUrl = "";

    @Override
    protected String runTask() throws ParseTreeErrorException, SyncException {
        HashMap<String, String> sendHash = new HashMap<String, String>();
        sendHash.put("QCONTENTTYPE", String.valueOf(3));
        sendHash.put("QCONTENTNAME", "profilephoto");
        ParseTreeHash photoHash = new ParseTreeHash(sendHash);
        UserGetOriginalVcrPhotoRequest getPhotoRequest = new UserGetOriginalVcrPhotoRequest(photoHash);
        // The request asks for content type 3 named "profilephoto"; the string value of execute's
        // result becomes the URL.
        photoUrl = getPhotoRequest.execute().get();
        return "SUCCESS";
    }

    @Override
    protected void onSuccess() {
        if(!photoUrl.isEmpty()){
            AccountStore databaseHelper = AccountStore.getInstance(SyncUtils.appContext);
            databaseHelper.setProfilePhoto(AppState.getInstance().getEmailId(), photoUrl, 2);
            if(SyncUtils.currentActivity instanceof MainActivity){
                ((MainActivity)SyncUtils.currentActivity).refreshProfilePhoto();
            }
        }
    }

    @Override
    protected void onNoFile() {
        // Saves an empty URL with the same value 2 used on success.
        AccountStore databaseHelper = AccountStore.getInstance(SyncUtils.appContext);
        databaseHelper.setProfilePhoto(AppState.getInstance().getEmailId(), "", 2);
        AppState.getInstance().setProfilePhotoStatus(2);
    }
}
