/*
 * Shared cloud helpers: currentCloud holds the active provider as process-wide static state,
 * createCloudService maps it to that provider's singleton, and showCloudChangeDialog resets the
 * choice and asks the user for a new one. The two stream helpers load all data into memory and
 * swallow I/O errors.
 */
package ca.galdanex.sync;

import android.app.Activity;
import android.app.AlertDialog;

import ca.galdanex.camera.AppState;
import ca.galdanex.camera.R;
import ca.galdanex.camera.AccountStore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CloudUtils {
    public static String supportEmail = "support@mail.example";
    public static int retryCount = 0;

    public static CloudProvider currentCloud = CloudProvider.NONE;

    /**
     * NONE and NOTSET match no case, so the result is null for them and callers must check.
     */
    public static StorageBase createCloudService() {
        StorageBase backupService = null;

        switch (currentCloud) {
            case Dropbox:
                backupService = DropboxStorage.getInstance();
                break;

            case GoogleDrive:
                backupService = DriveStorage.getInstance();
                break;

            case OneDrive:
                backupService = OneDriveCloud.getInstance();
                break;

            case KuaiPan:
                backupService = KuaiPanStorage.getInstance();
                break;

            case KuPan:
                backupService = KanboxStorage.getInstance();
                break;
        }

        return backupService;
    }

    /**
     * Reads byte by byte until end of stream; an IOException returns the bytes read so far, and
     * the stream stays open for the caller to close.
     */
    public static ByteArrayOutputStream readAll(InputStream is) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        try {
            int i;
            while ((i = is.read()) != -1)
                out.write(i);
        } catch (IOException ioe) {
        }

        return out;
    }

    /**
     * A bad URL or a failed open leaves incomeSize at -1 with nothing read, so the result is
     * empty.
     */
    public static ByteArrayOutputStream downloadUrl(String destinationUrl) {
        HttpURLConnection conn = null;
        URL url = null;
        int incomeSize = -1;
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        try {
            url = new URL(destinationUrl);
        } catch (Exception ex) {
        }

        if (url != null)
            try {
                conn = (HttpURLConnection) url.openConnection();
            } catch (Exception ex) {
            }

        if (conn != null) {
            try {
                conn.setRequestMethod("GET");
                // Only the connect timeout of 10 s is set; reads use the connection's default.
                conn.setConnectTimeout(10000);
                conn.connect();

                // This is -1 when no length is sent; e.g. 4096 announced and 4096 read returns the
                // data, while 3000 read returns an empty stream.
                incomeSize = conn.getContentLength();

                int bytesRead = 0;
                InputStream stream = conn.getInputStream();
                byte[] cache = new byte[2048];

                while ((bytesRead = stream.read(cache)) > 0) {
                    output.write(cache, 0, bytesRead);
                }

                stream.close();
            } catch (Exception ex) {
            } finally {
                conn.disconnect();
            }
        }

        // a download whose size differs from the announced length yields an empty stream
        return incomeSize != output.size() ? new ByteArrayOutputStream() : output;
    }

    public static void showCloudChangeDialog(
            Activity activity, int title, int description) {
        AccountStore.getInstance(activity.getApplicationContext())
                .setThirdPartyCloudName(AppState.getInstance().getEmailId(),
                        CloudProvider.NOTSET.getLabel());
        CloudUtils.currentCloud = CloudProvider.NOTSET;

        // set up the pop up message
        AlertDialog.Builder message = new AlertDialog.Builder(activity);
        message.setTitle(title).setMessage(description);
        message.setPositiveButton(R.string.chooseothercloud,
                new ChooseCloudListener(activity));
        // Not cancelable, so the button, which opens cloud selection through ChooseCloudListener,
        // is the only way out.
        message.setCancelable(false);

        message.show();
    }
}
