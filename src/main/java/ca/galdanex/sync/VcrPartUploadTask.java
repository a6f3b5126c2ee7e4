package ca.galdanex.sync;

import ca.galdanex.ParseTreeData.ParseTreeErrorException;
import ca.galdanex.ParseTreeData.ParseTreeHash;
import ca.galdanex.camera.MediaConstants;
import ca.galdanex.camera.VCRActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Uploads the parts of the job's video, in order, with PostVideoForVCR. Each accepted part raises
 * VCRActivity.progressCount. Setting skipNext (the cancel button) stops before the next part.
 */
public class VcrPartUploadTask extends BaseSyncTask {
    public static volatile boolean skipNext = false;

    /**
     * Read when the task is made, because the activity clears the digits when it stops.
     */
    private final String digits = VCRActivity.getRandomDigits();

    @Override
    protected String runTask() throws ParseTreeErrorException, SyncException {
        if (dataStore != null) {
            HashMap<String, String> job;
            ArrayList<HashMap<String, String>> photos;
            synchronized (dataStore) {
                job = dataStore.getJob();
                photos = dataStore.getPhotos(Long.valueOf(job.get("VCRJOBID")));
            }

            // The video is stored on the job's last photo row, as VideoUploadTask left it.
            HashMap<String, String> video = photos.get(photos.size() - 1);
            int pieces = Integer.valueOf(video.get("VCRVIDEOPIECES"));

            for (int i = 1; i <= pieces && !skipNext; i++) {
                HashMap<String, String> part = new HashMap<String, String>();
                part.put("VCRJOBID", job.get("VCRJOBID"));
                part.put("VCRPHOTOID", video.get("VCRPHOTOID"));
                part.put("VCRPHOTOPOSE", video.get("VCRPHOTOPOSE"));
                part.put("filesize", String.valueOf(((byte[]) VCRActivity.pendingPhotos.get(i - 1)).length));
                part.put("extension", MediaConstants.videoExtension);
                part.put("randomnumber", digits);
                // The upload sends QPATH plus the extension of content type 5, the video type.
                part.put("QPATH", video.get("VCRPHOTOPATH") + "_part" + i);
                part.put("QCONTENTTYPE", "5");

                new PostVideoForVCR(new ParseTreeHash(part)).execute();
            }
        }
        return "SUCCESS";
    }
}
