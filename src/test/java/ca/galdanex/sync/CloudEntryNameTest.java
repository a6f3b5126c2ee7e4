/*
 * Checks how a note's local and cloud entry names are built, and that listing a cloud folder keeps
 * only names of the text type that parse back. The names are built first, with no account. Then a
 * Dropbox-backed account writes six empty files to the text folder. A SyncUploadTask lists them,
 * and both its result and the TextCache rows with status 1 must match the single valid name.
 */
package ca.galdanex.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import ca.galdanex.camera.AppTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

@RunWith(AppTestRunner.class)
public class CloudEntryNameTest {

	@After
	public void tearDown() {
		CloudTestAccount.newDevice();
	}

	/**
	 * A note's local name is "ID#SOURCE#TITLE.txt" and its cloud name adds the version before the
	 * title, which may itself hold the separator; a listing keeps only the names of its type that
	 * parse back, and records them as due for download.
	 */
	@Test
	public void cloudNamesParseBackAndOthersAreSkipped() throws Exception {
		String[] fields = new String[RecordField.COLUMN_COUNT];
		fields[RecordField.ID.getIndex()] = "12";
		fields[RecordField.SOURCE.getIndex()] = "SRC=";
		fields[RecordField.VERSION.getIndex()] = "3";
		fields[RecordField.TITLE.getIndex()] = "to do #2";
		// The title "to do #2" holds the separator itself, so parsing must take everything after
		// the fixed fields as the title.
		assertEquals("12#SRC=#to do #2.txt", BackupUtil.buildEntryKey(fields, BackupUtil.separator, ".txt"));
		String name = BackupUtil.buildVersionedEntryKey(fields, BackupUtil.separator, ".txt");
		assertEquals("12#SRC=#3#to do #2.txt", name);

		CloudTestAccount.newAccount();
		CloudTestAccount.signIn();
		CloudTestAccount.chooseSignedInCloud(CloudProvider.Dropbox, "YOUR_APP_KEY");
		StorageBase cloud = CloudUtils.createCloudService();
		cloud.connect(Robolectric.buildActivity(Activity.class).setup().get());
		String folder = FileType.TEXT.getRemoteFolder();
		// Besides the valid name, each candidate differs in one way: a different extension, no
		// separators, an ID of "x", no version field, or a version of "v2".
		for (String file : new String[] { name, "4#SRC=#1#photo.bdq", "readme.txt", "x#SRC=#1#T.txt", "5#SRC=#T.txt", "6#SRC=#v2#T.txt" })
			cloud.write(folder, file, FileType.TEXT, new ByteArrayOutputStream());

		// get() blocks until the task returns its list of parsed entries.
		ArrayList listed = (ArrayList) new SyncUploadTask(cloud, TextCache.getInstance(CloudTestAccount.context()),
				TextHandler.getInstance(), FileType.TEXT).execute().get();
		assertEquals(1, listed.size());
		String[] entry = (String[]) listed.get(0);
		assertArrayEquals(new String[] { "12", "SRC=", "3", "to do #2" }, new String[] { entry[RecordField.ID.getIndex()],
				entry[RecordField.SOURCE.getIndex()], entry[RecordField.VERSION.getIndex()], entry[RecordField.TITLE.getIndex()] });
		// The one parsed entry is stored with status 1, keeping the "#" in its title and version
		// 3.
		String[] stored = (String[]) TextCache.getInstance(CloudTestAccount.context()).query(1).get(0);
		assertEquals("to do #2", stored[RecordField.TITLE.getIndex()]);
		assertEquals("3", stored[RecordField.VERSION.getIndex()]);
	}
}
