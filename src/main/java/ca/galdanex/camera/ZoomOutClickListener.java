/*
 * Lowers the shared zoomScale by 0.4 while it is at least 0.5. From 1 it goes to 0.6 and then 0.2,
 * where it stops, pausing rendering before each new scale is applied.
 */
package ca.galdanex.camera;

import android.view.View;

class ZoomOutClickListener implements View.OnClickListener {
    final GalleryZoomClickListener owner;

    ZoomOutClickListener(GalleryZoomClickListener zoom) {
        owner = zoom;
    }

    @Override
    public void onClick(View v) {
        if (owner.zoomScale >= 0.5) {
            owner.zoomScale -= 0.4;
            owner.pageView.pauseRender();
            owner.pageView.setRenderScale(owner.zoomScale);
        }
    }
}
