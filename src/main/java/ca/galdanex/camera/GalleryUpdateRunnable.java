package ca.galdanex.camera;

/**
 * {@link Runnable} to return execution to the UI thread to refresh the
 * {@link GalleryActivity} view.
 */
class GalleryUpdateRunnable implements Runnable {

	final GalleryActivity galleryActivity;
	
	GalleryUpdateRunnable(GalleryActivity galleryActivity) {
		this.galleryActivity = galleryActivity;
	}

	@Override
	public void run() {
		// Posted to the UI thread because refreshMenu updates views.
		galleryActivity.refreshMenu();
	}
}
