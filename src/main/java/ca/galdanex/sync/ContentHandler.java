package ca.galdanex.sync;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Local files of one file type. Each entry owns a main file and companion files, all named by
 * BackupUtil.buildEntryKey plus their extension; they travel to the cloud as one archive.
 */
public abstract class ContentHandler {
	protected final FileType type;
	/**
	 * The main file's extension first, then the companions'.
	 */
	protected final String[] extensions;

	protected ContentHandler(FileType type, String... extensions) {
		this.type = type;
		this.extensions = extensions;
	}

	protected File getFile(String[] entry, String extension) {
		return new File(SyncUtils.getPathForType(
				BackupUtil.buildEntryKey(entry, BackupUtil.separator, extension), type));
	}

	/**
	 * Archives the entry's files, each stored under its extension, behind the four-byte length
	 * header that ArchiveUtil.isComplete checks. Returns null when the main file is missing.
	 */
	public ByteArrayOutputStream packFiles(String[] entry) {
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();

		try {
			ZipOutputStream zip = new ZipOutputStream(zipped);
			for (String extension : extensions) {
				File file = getFile(entry, extension);
				if (!file.exists()) {
					if (extension.equals(extensions[0]))
						return null;
					continue;
				}
				FileInputStream in = new FileInputStream(file);
				zip.putNextEntry(new ZipEntry(extension));
				CloudUtils.readAll(in).writeTo(zip);
				in.close();
				zip.closeEntry();
			}
			zip.close();
		} catch (IOException e) {
			return null;
		}

		ByteArrayOutputStream archive = new ByteArrayOutputStream();
		int length = zipped.size();
		archive.write(length >>> 24);
		archive.write(length >>> 16);
		archive.write(length >>> 8);
		archive.write(length);
		archive.write(zipped.toByteArray(), 0, length);
		return archive;
	}

	/**
	 * Writes the files of a downloaded archive under the entry's local names. Parts with an
	 * unknown extension are skipped.
	 */
	public void unpackFiles(ByteArrayOutputStream archive, String[] entry) {
		byte[] bytes = archive.toByteArray();

		try {
			ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(bytes, 4, bytes.length - 4));
			ZipEntry part;
			while ((part = zip.getNextEntry()) != null) {
				if (Arrays.asList(extensions).contains(part.getName())) {
					FileOutputStream out = new FileOutputStream(getFile(entry, part.getName()));
					CloudUtils.readAll(zip).writeTo(out);
					out.close();
				}
			}
			zip.close();
		} catch (IOException e) {
		}
	}

	/**
	 * 2 (synced) when the entry's main file is present, else 1 (still to download).
	 */
	public int checkState(String[] entry) {
		return getFile(entry, extensions[0]).exists() ? 2 : 1;
	}

	/**
	 * True when none of the entry's files is left.
	 */
	public boolean deleteFiles(String[] entry) {
		boolean deleted = true;
		for (String extension : extensions) {
			File file = getFile(entry, extension);
			if (file.exists() && !file.delete())
				deleted = false;
		}
		return deleted;
	}

	/**
	 * Uploads the local changes of this type to the current cloud, when it is running.
	 */
	public void upload() {
		StorageBase cloud = CloudUtils.createCloudService();
		if (cloud != null && cloud.isRunning() && BackupUtil.context != null)
			new ShareContext(cloud, CacheFactory.getCache(type, BackupUtil.context), this, type)
					.execute(new ArrayList[] { new ArrayList() });
	}

	public void onDeleted() {
		refreshView();
	}

	public abstract void refreshView();
}
