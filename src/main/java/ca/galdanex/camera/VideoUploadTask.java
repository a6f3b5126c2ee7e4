/*
 * Imports a picked video in the background. It takes the extension from the file's display name
 * and splits the stream into parts no larger than VCRActivity.maxVideoSize. Each part's bytes are
 * loaded into VCRActivity.pendingPhotos, the source is deleted through the content resolver, and
 * the path and part count are saved on the last photo of the current VCR job. On the UI thread,
 * finishUpload clears the shared VCRActivity flags, resets the pending data on failure and
 * refreshes the screen.
 */
package ca.galdanex.camera;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import ca.galdanex.sync.VcrDatabase;

public class VideoUploadTask extends AsyncTask {
    final VCRActivity activity;

    protected VideoUploadTask(final VCRActivity activity) {
      super();
      this.activity = activity;
    }

    /**
     * Only the first URI is used.
     */
    protected String doInBackgroundUris(Uri... uris) {
      String resultStr = "SUCCESS";
      InputStream inStream = null;
      Uri fileUri = uris[0];
      String displayName = null;
      Cursor fileCursor = activity.getContentResolver().query(fileUri, null, null, null, null);
      // When the cursor has no row, nothing is imported and the result stays "SUCCESS".
      if (fileCursor.moveToFirst()) {
        displayName = fileCursor.getString(
            fileCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
        // Takes the text after the last dot, so "clip.v1.mov" gives "mov". A name with no dot
        // keeps the extension from the previous run.
        if (displayName.contains(".")) {
          String fileType = displayName.substring(displayName.lastIndexOf(".") + 1);
          MediaConstants.videoExtension = fileType;
        }
        Long getRand = Long.valueOf(new Random().nextLong());
        // The absolute value of a random long is passed to makeVideoPath to build the base path
        // for the parts.
        VCRActivity.videoPath = activity.makeVideoPath(Math.abs(getRand));
        VCRActivity.pendingPhotos = new ArrayList<byte[]>();
        VcrDatabase vcrDb = VcrDatabase.getInstance(activity.getApplicationContext());
        ContentResolver cr = activity.getContentResolver();
        int count = -1;
        try {
          inStream = cr.openInputStream(fileUri);
          // A negative count from splitIntoParts means failure; otherwise the parts are numbered 1
          // to count.
          count = FileHelper.splitIntoParts(inStream, VCRActivity.videoPath,
              MediaConstants.videoExtension, VCRActivity.maxVideoSize);
          if (count < 0) {
            return "FAIL";
          }
          File tmpFile;
          String partName;
          for (int i = 1; i <= count; i++) {
            // Example: base "/v/123", extension "mp4" and i = 2 give "/v/123_part2.mp4".
            partName = VCRActivity.videoPath + "_part" + i + "." + MediaConstants.videoExtension;
            tmpFile = new File(partName);
            byte[] tmpBytes = FileHelper.readFileBytes(tmpFile.getPath());
            VCRActivity.pendingPhotos.add(tmpBytes);
          }
        } catch (FileNotFoundException noFileException) {
            return "FAIL";
        }
        ContentResolver tmpContentResolver = activity.getContentResolver();
        // The source is deleted only after every part has been read into memory.
        tmpContentResolver.delete(fileUri, null, null);
        // video added now record in VCR database
        synchronized (vcrDb) {
          // update the last record inserted with this media name
          Map tmpJob = vcrDb.getJob();
          // Assumes the current job's last photo entry belongs to this video; an empty photo list
          // would make the get below throw.
          String jobId = (String) tmpJob.get("VCRJOBID");
          ArrayList photos = vcrDb.getPhotos(Long.valueOf(jobId));
          HashMap lastVideo = (HashMap) photos.get(photos.size() - 1);
          String vId = (String) lastVideo.get("VCRPHOTOID");
          // Saves the base path and part count, so each part name can be rebuilt later from
          // "_partN".
          vcrDb.setPhotoPathAndPieces(Long.valueOf(vId), VCRActivity.videoPath, Integer.valueOf(count));
        }
      }
      fileCursor.close();
      return resultStr;
    }

    protected void finishUpload(String result) {
      // Any result other than "SUCCESS" drops the parts loaded so far and the path.
      if (!result.equals("SUCCESS")) {
        VCRActivity.pendingPhotos = new ArrayList<byte[]>();
        VCRActivity.videoPath = null;
      }
      // These flags are cleared on both success and failure, before the screen refresh.
      VCRActivity.processingVideo = false;
      VCRActivity.busy = false;
      VCRActivity.cancelRequested = false;
      activity.refreshScreen();
    }

    @Override
    protected Object doInBackground(Object... arg0) {
      // The raw AsyncTask passes its arguments as Object, so the first one is cast to Uri here and
      // the result is cast back to String in onPostExecute.
      return doInBackgroundUris((Uri) arg0[0]);
    }

    @Override
    protected void onPostExecute(Object result) {
      finishUpload((String) result);
    }
  }
