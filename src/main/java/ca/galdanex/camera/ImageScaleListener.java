package ca.galdanex.camera;

import android.view.ScaleGestureDetector;

/**
 * Pinch zoom for TouchImageView: the scale stays between minScale and maxScale, and the image is
 * kept in bounds after each step.
 */
class ImageScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    final TouchImageView view;

    ImageScaleListener(TouchImageView view) {
        this.view = view;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // mode 2 is zooming
        view.mode = 2;
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float scaleFactor = detector.getScaleFactor();
        float oldScale = view.currentScale;
        view.currentScale *= scaleFactor;
        if (view.currentScale > view.maxScale) {
            view.currentScale = view.maxScale;
            scaleFactor = view.maxScale / oldScale;
        } else if (view.currentScale < view.minScale) {
            view.currentScale = view.minScale;
            scaleFactor = view.minScale / oldScale;
        }

        // While the image still fits the view it is scaled about the view centre, otherwise about
        // the fingers.
        if (view.displayWidth * view.currentScale <= view.viewWidth
                || view.displayHeight * view.currentScale <= view.viewHeight) {
            view.imageMatrix.postScale(scaleFactor, scaleFactor, view.viewWidth / 2, view.viewHeight / 2);
        } else {
            view.imageMatrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
        }

        view.fixTrans();
        return true;
    }
}
