package ca.galdanex.sync;

import ca.galdanex.camera.QNoteActivity;

/**
 * Note files: the encrypted body (.txt) and the record written by TextCache (.info).
 */
public class TextHandler extends ContentHandler {
	/**
	 * The notes list while it is in the foreground, else null.
	 */
	public static QNoteActivity activity = null;
	static TextHandler instance = null;

	TextHandler() {
		super(FileType.TEXT, FileType.TEXT.getExtension(), ".info");
	}

	public static TextHandler getInstance() {
		if (instance == null)
			instance = new TextHandler();

		return instance;
	}

	@Override
	public void refreshView() {
		if (activity != null)
			activity.refreshNoteList();
	}
}
