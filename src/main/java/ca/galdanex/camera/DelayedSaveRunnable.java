/*
 * Posted after a save to show the image edit screen's no-face warning.
 */
package ca.galdanex.camera;

class DelayedSaveRunnable implements Runnable {

    final ImageSaveListener owner;

    DelayedSaveRunnable(ImageSaveListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.showNoFaceWarning();
    }
}
