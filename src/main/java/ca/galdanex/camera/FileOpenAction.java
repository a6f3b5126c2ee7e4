/*
 * Opens the file attached to a chat message, handling three cases. For an outgoing message whose
 * progress count is not -2, a decrypted copy is written to a q-folder path, recorded with content
 * status 3, opened in a viewer, and a cleanup task is scheduled ten seconds later. Otherwise an
 * existing file at the message's own path is opened directly. Otherwise the decrypted copy is
 * written to an export path, recorded, and the new path is handed to the activity without opening
 * it.
 */
package ca.galdanex.camera;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import ca.galdanex.sync.DatabaseHelper;
import ca.galdanex.sync.SyncUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

class FileOpenAction
        implements ChatItemAction {
    final ContactMessageAdapter adapter;

    FileOpenAction(ContactMessageAdapter param)
    {
        adapter = param;
    }

    @Override
    public void apply(View paramView, ChatViewHolder paramChatViewHolder, Message2 paramMessage2, int paramInt)
    {
        // path must not be null, since new File throws NullPointerException on null.
        String path = paramMessage2.getFilePath();
        File file = new File(path);
        Uri uri;
        Intent intent;

        // If this test passes but the q-folder path is empty, nothing happens; the later branches
        // are not tried.
        if (paramMessage2.getProgress().count.intValue() != -2 && paramMessage2.isOutgoing())
        {
            // The source name is the peer id plus the bdf extension, so peer 42 gives "42.bdf".
            byte[] arrayOfByte = FileHelper.loadDecryptedFile(adapter.activity, "" + paramMessage2.getPeerId() + "." + "bdf");
            String qFolderFilePath = SyncUtils.getQFolderFile(adapter.activity.getContactName(), adapter.activity.getOwner(), paramMessage2.getContent());
            // An empty path skips the write, the database updates, the viewer and the cleanup.
            if (!qFolderFilePath.isEmpty())
            {
                File localFile2 = new File(qFolderFilePath);
                // Any file already at the target path is deleted before writing.
                if (localFile2.exists()) {
                    localFile2.delete();
                }

                // On a write error nothing is recorded and the file is not opened.
                try {
                    FileOutputStream fos = new FileOutputStream(qFolderFilePath);
                    fos.write(arrayOfByte);
                    fos.close();
                } catch (FileNotFoundException ignore) {
                    return;
                } catch (IOException ignore) {
                    return;
                }

                // Both updates run under the helper's lock, so other code that locks it sees them
                // together.
                DatabaseHelper dbHelper = DatabaseHelper.getInstance(this.adapter.context);
                synchronized (dbHelper) {
                    dbHelper.updateFilePortPath(paramMessage2.getMessageId(), qFolderFilePath);
                    dbHelper.updateContentStatus(paramMessage2.getMessageId().longValue(), 3);
                }
                uri = Uri.fromFile(new File(qFolderFilePath));
                intent = new Intent("android.intent.action.VIEW");
                // The extension is the text after the last dot, so "a/b.pdf" gives "pdf". With no
                // dot it is empty, and a dot only in a folder name yields the rest of the path.
                String extension = qFolderFilePath.contains(".") ? qFolderFilePath.substring(1 + qFolderFilePath.lastIndexOf(".")) : "";
                intent.setDataAndType(uri, MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));
                // A viewer is looked up first, because startActivity with no matching activity
                // throws ActivityNotFoundException.
                if (adapter.activity.getPackageManager().queryIntentActivities(intent, 0).size() > 0)
                {
                    adapter.activity.startActivity(intent);
                }
                else
                {
                    Toast.makeText(adapter.context, R.string.file_open_no_app_error, Toast.LENGTH_SHORT).show();
                }
                // The handler uses the current thread's looper, so apply must run on a thread that
                // has one, such as the main thread.
                new Handler(Looper.myLooper()).postDelayed(new TempFileCleanupRunnable(this), 10000L);
            }
        }
        else if (!path.isEmpty() && file.exists())
        {
            // Reached for incoming messages or outgoing ones with count -2, when the message path
            // is non-empty and the file exists.
            uri = Uri.fromFile(file);
            intent = new Intent("android.intent.action.VIEW");
            String extension = path.contains(".") ? path.substring(1 + path.lastIndexOf(".")) : "";
            intent.setDataAndType(uri, MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));
            if (adapter.activity.getPackageManager().queryIntentActivities(intent, 0).size() > 0)
            {
                adapter.activity.startActivity(intent);
            }
            else
            {
                Toast.makeText(adapter.context, R.string.file_open_no_app_error, Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            // No usable local file, so the decrypted copy is exported.
            byte[] arrayOfByte = FileHelper.loadDecryptedFile(adapter.activity, "" + paramMessage2.getPeerId() + "." + "bdf");
            // Unlike the first branch, this path comes from the message content alone.
            String qFolderFilePath = SyncUtils.getExportFile(paramMessage2.getContent());
            if (!qFolderFilePath.isEmpty())
            {
                File localFile2 = new File(qFolderFilePath);
                if (localFile2.exists()) {
                    localFile2.delete();
                }

                try {
                    FileOutputStream fos = new FileOutputStream(qFolderFilePath);
                    fos.write(arrayOfByte);
                    fos.close();
                } catch (FileNotFoundException ignore) {
                    return;
                } catch (IOException ignore) {
                    return;
                }

                // Only the path is updated here; the content status is left unchanged.
                DatabaseHelper dbHelper = DatabaseHelper.getInstance(this.adapter.context);
                synchronized (dbHelper) {
                    dbHelper.updateFilePortPath(paramMessage2.getMessageId(), qFolderFilePath);
                }
                // The activity gets the local chat id, the group key and the new path under these
                // keys.
                HashMap map = new HashMap();
                map.put("QLOCALID", paramMessage2.getChatId() + "");
                map.put("QSOURCEMEMO", paramMessage2.getGroupKey());
                map.put("QFILEPORTPATH", qFolderFilePath);
                this.adapter.activity.updateFilePaths(map);
            }
        }
    }
}
