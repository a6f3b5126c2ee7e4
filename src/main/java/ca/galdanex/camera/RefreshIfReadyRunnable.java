package ca.galdanex.camera;

/**
 * {@link Runnable} that adds the tutorial hints to the gallery if the session
 * still asks for them.
 */
class RefreshIfReadyRunnable implements Runnable {

	final GalleryActivity galleryActivity;
	
	private final AppState state;

	RefreshIfReadyRunnable(GalleryActivity galleryActivity, AppState state) {
		this.galleryActivity = galleryActivity;
		this.state = state;
	}

	@Override
	public void run() {
		// Checked when run, not when posted, so session changes in between are honoured.
		if (state.isHintsShown()) {
			galleryActivity.addTutorialHints();
		}
	}
}
