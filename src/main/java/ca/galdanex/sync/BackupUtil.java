package ca.galdanex.sync;

import android.content.Context;

/**
 * Names of backup entries. A local file is named "ID#SOURCE#TITLE" plus its extension; the cloud
 * copy adds the version, "ID#SOURCE#VERSION#TITLE" plus the extension, so a listing tells which
 * version each device holds. The title comes last, so it may itself contain the separator.
 */
public class BackupUtil {
	/**
	 * Application context, set by MainActivity.
	 */
	public static Context context = null;
	public static String separator = "#";

	public static String buildEntryKey(String[] fields, String separator, String extension) {
		return fields[RecordField.ID.getIndex()] + separator + fields[RecordField.SOURCE.getIndex()]
				+ separator + fields[RecordField.TITLE.getIndex()] + extension;
	}

	public static String buildVersionedEntryKey(String[] fields, String separator, String extension) {
		return fields[RecordField.ID.getIndex()] + separator + fields[RecordField.SOURCE.getIndex()]
				+ separator + fields[RecordField.VERSION.getIndex()] + separator
				+ fields[RecordField.TITLE.getIndex()] + extension;
	}

	/**
	 * Splits a cloud entry name made by buildVersionedEntryKey back into record fields. Returns
	 * null for a name with another extension, too few parts or a non-numeric id or version.
	 */
	public static String[] parseEntry(String entry, String separator, String extension) {
		if (!entry.endsWith(extension))
			return null;

		String[] parts = entry.substring(0, entry.length() - extension.length()).split(
				java.util.regex.Pattern.quote(separator), 4);
		if (parts.length < 4 || !parts[0].matches("\\d+") || !parts[2].matches("\\d+"))
			return null;

		String[] fields = new String[RecordField.COLUMN_COUNT.intValue()];
		fields[RecordField.ID.getIndex()] = parts[0];
		fields[RecordField.SOURCE.getIndex()] = parts[1];
		fields[RecordField.VERSION.getIndex()] = parts[2];
		fields[RecordField.TITLE.getIndex()] = parts[3];
		fields[RecordField.CONTENT.getIndex()] = "";
		return fields;
	}
}
