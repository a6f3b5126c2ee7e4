package ca.galdanex.sync;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Uploads the entries with local changes (state 0) of one file type, then asks the server to
 * tell the account's other devices (ShareSender).
 */
public class ShareContext extends BaseShareTask {

	public ShareContext(StorageBase cloud, BaseCacheStore callback, ContentHandler store, FileType fileType) {
		super(cloud, callback, store, fileType);
	}

	/**
	 * Each uploaded entry goes to state 2, and the cloud copies of its older versions are
	 * removed, so other devices see one version per entry. Returns the uploaded entries.
	 */
	protected ArrayList uploadChanges() {
		ArrayList<String[]> uploaded = new ArrayList<String[]>();
		ArrayList<String[]> changed = callback.query(Integer.valueOf(0));
		ArrayList<String> existing = cloud.list2(fileType.getRemoteFolder());

		for (String[] entry : changed) {
			callback.writeEntry(entry);
			ByteArrayOutputStream archive = store.packFiles(entry);
			String key = BackupUtil.buildVersionedEntryKey(entry, BackupUtil.separator, fileType.getExtension());

			if (archive != null && cloud.write(fileType.getRemoteFolder(), key, fileType, archive)) {
				callback.setState(entry, 2);
				uploaded.add(entry);

				if (existing != null) {
					for (String name : existing) {
						String[] old = BackupUtil.parseEntry(name, BackupUtil.separator, fileType.getExtension());
						if (old != null && !name.equals(key)
								&& old[RecordField.ID.getIndex()].equals(entry[RecordField.ID.getIndex()])
								&& old[RecordField.SOURCE.getIndex()].equals(entry[RecordField.SOURCE.getIndex()]))
							cloud.delete2(fileType.getRemoteFolder(), name, fileType);
					}
				}
			}
		}
		return uploaded;
	}

	@Override
	protected Object doInBackground(Object... params) {
		return uploadChanges();
	}

	@Override
	protected void onPostExecute(Object result) {
		new Handler(Looper.getMainLooper()).post(new ShareSender(this, (ArrayList) result));
	}
}
