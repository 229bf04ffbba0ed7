/*
 * Platform zoom-in and zoom-out buttons built on the host's activity; each setter passes straight
 * to ZoomControls to enable or disable one button.
 */
package gr.cydetro.map.opengl;

import android.widget.ZoomControls;

/**
 * The + and - buttons of the map.
 */
class ZoomControlsView extends ZoomControls {

    ZoomControlsView(MapManager host) {
        super(host.activityRef.get());
    }

    void setZoomInEnabled(boolean enabled) {
        setIsZoomInEnabled(enabled);
    }

    void setZoomOutEnabled(boolean enabled) {
        setIsZoomOutEnabled(enabled);
    }
}
