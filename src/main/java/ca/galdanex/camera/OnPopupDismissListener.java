package ca.galdanex.camera;

/**
 * Callback a TrackListPopup invokes once its window has been dismissed.
 */
public interface OnPopupDismissListener {
  /**
   * Method is called when dismissed.
   */
  public void onDismissed();
}
