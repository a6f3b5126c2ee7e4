package ca.galdanex.sync;

import android.content.Context;

import ca.galdanex.camera.GalleryActivity;
import ca.galdanex.camera.PhotoDatabase;

/**
 * Photo files: the encrypted photo (.bdq), the record written by RecordStore (.info) and the
 * extracted features (.tcm).
 */
public class PhotoHandler extends ContentHandler {
	/**
	 * Application context, set by MainActivity.
	 */
	public static Context context = null;
	/**
	 * The gallery while it is shown, else null.
	 */
	public static GalleryActivity galleryActivity = null;
	static PhotoHandler instance = null;

	PhotoHandler() {
		super(FileType.PHOTO, FileType.PHOTO.getExtension(), PhotoDatabase.infoSuffix, ".tcm");
	}

	public static PhotoHandler getInstance() {
		if (instance == null)
			instance = new PhotoHandler();

		return instance;
	}

	@Override
	public void refreshView() {
		if (galleryActivity != null)
			galleryActivity.reopenCurrent();
	}
}
