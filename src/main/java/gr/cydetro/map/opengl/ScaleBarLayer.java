/*
 * Draws the map's scale bar from a cached bitmap and keeps it current by passing the map's
 * non-update events to a ScaleBarUpdater. It binds itself to the map's events on construction, and
 * destroy unbinds it before releasing the superclass's resources.
 */
package gr.cydetro.map.opengl;

import org.oscim.backend.canvas.Bitmap;
import org.oscim.backend.canvas.Canvas;
import org.oscim.core.MapPosition;
import org.oscim.event.Event;
import org.oscim.map.Map;
import org.oscim.scalebar.DefaultMapScaleBar;

class ScaleBarLayer extends DefaultMapScaleBar implements Map.UpdateListener {
    final ScaleBarUpdater updater;
    private final MapManager host;

    /**
     * @param host The map's host.
     */
    ScaleBarLayer(MapManager host) {
        super(host.getMap());
        this.host = host;
        updater = new ScaleBarUpdater(host);
        this.host.getMap().events.bind(this);
    }

    Bitmap getScaleBitmap() {
        return mapScaleBitmap;
    }

    @Override
    public void destroy() {
        host.getMap().events.unbind(this);
        super.destroy();
    }

    @Override
    public void draw(Canvas canvas) {
        // Draws nothing while hidden or while the map has no height yet.
        if (!isVisible() || map.getHeight() == 0) {
            return;
        }
        // The cached bitmap is re-rendered only when a redraw is flagged, and the flag is cleared
        // afterwards so later frames reuse the cached image.
        if (isRedrawNecessary()) {
            redraw(mapScaleCanvas);
            redrawNeeded = false;
        }
        canvas.drawBitmap(mapScaleBitmap, 0, 0);
    }

    @Override
    public void onMapEvent(Event event, final MapPosition position) {
        if (event != Map.UPDATE_EVENT) {
            updater.update();
        }
    }
}
