/*
 * Raises the shared zoomScale by 0.4 while it is at most 2.4. From 1 it steps through 1.4, 1.8,
 * 2.2 and 2.6, then stops, pausing rendering before each new scale is applied.
 */
package ca.galdanex.camera;

import android.view.View;

class ZoomInClickListener implements View.OnClickListener {
    final GalleryZoomClickListener owner;

    ZoomInClickListener(GalleryZoomClickListener zoom) {
        owner = zoom;
    }

    @Override
    public void onClick(View v) {
        if (owner.zoomScale <= 2.4) {
            owner.zoomScale += 0.4;
            owner.pageView.pauseRender();
            owner.pageView.setRenderScale(owner.zoomScale);
        }
    }
}
