package ca.galdanex.sync;

import java.io.ByteArrayOutputStream;

/**
 * The files of one entry travel to the cloud as one archive: a header of four bytes holding the
 * length of the zip data that follows.
 */
public class ArchiveUtil {

	/**
	 * True when the header (headerSize bytes, big-endian) announces exactly the data that
	 * follows, so a partly synced archive is never unpacked.
	 */
	public static boolean isComplete(ByteArrayOutputStream archive, int headerSize) {
		byte[] bytes = archive.toByteArray();
		if (bytes.length <= headerSize)
			return false;

		long length = 0;
		for (int i = 0; i < headerSize; i++)
			length = (length << 8) | (bytes[i] & 0xFF);

		return length == bytes.length - headerSize;
	}

	public static ContentHandler getHandler(FileType type) {
		if (type == FileType.PHOTO)
			return PhotoHandler.getInstance();
		else if (type == FileType.TEXT)
			return TextHandler.getInstance();

		return null;
	}
}
