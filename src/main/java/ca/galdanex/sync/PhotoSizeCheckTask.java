/*
 * Reports the profile photo's file size and path to the server. onSuccess refreshes the profile
 * photo when the main screen is current.
 */
package ca.galdanex.sync;

import ca.galdanex.ParseTreeData.ParseTreeErrorException;
import ca.galdanex.ParseTreeData.ParseTreeHash;
import ca.galdanex.camera.MainActivity;
import ca.galdanex.camera.AppState;

import java.io.File;
import java.util.HashMap;

public class PhotoSizeCheckTask extends PendingTask{

    @Override
    protected String runTask() throws ParseTreeErrorException, SyncException {
        HashMap<String,String> map = new HashMap<String, String>();
        String photoName = AppState.getInstance().getProfilePhotoPath();
        // An empty path returns FAIL before any file access or request.
        if(photoName.isEmpty()) {
            return "FAIL";
        }
        // The file measured is the stored path plus ".jpg", while QPATH sends the path without the
        // extension. File.length gives 0 for a missing file, so a size of 0 is sent instead of
        // raising an error.
        File myFile = new File(photoName + "." + "jpg");
        long fileSize = myFile.length();
        map.put("filesize", String.valueOf(fileSize));
        map.put("QCONTENTTYPE",String.valueOf(3));
        map.put("QPATH",photoName);
        ParseTreeHash hash = new ParseTreeHash(map);
        PostOriPhotoForVCR request = new PostOriPhotoForVCR(hash);
        request.execute();
        return "SUCCESS";
    }

    @Override
    protected void onSuccess() {
        if(SyncUtils.currentActivity instanceof MainActivity){
            ((MainActivity)SyncUtils.currentActivity).refreshProfilePhoto();
        }
    }
}
