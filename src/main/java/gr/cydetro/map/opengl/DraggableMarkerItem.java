package gr.cydetro.map.opengl;

import android.view.MotionEvent;

import org.oscim.core.Point;
import org.oscim.layers.Layer;
import org.oscim.layers.marker.MarkerItem;
import org.oscim.map.Layers;
import org.oscim.map.Map;

/**
 * Marker item which can be dragged on map.
 */
public abstract class DraggableMarkerItem extends MarkerItem {

    /**
     * Screen offset between the touch point and the marker anchor, added on each move so the
     * marker keeps its grip point.
     */
    private float offsetX, offsetY;

    private boolean active, dragging;

    protected DraggableMarkerItem() {
        super(null, null, null);
    }

    /**
     * A long press on the marker starts a drag, gripping it where the finger is.
     */
    /*package*/ void startDrag(float x, float y, Map map) {
        Point anchor = new Point();
        map.viewport().toScreenPoint(geoPoint, false, anchor);
        offsetX = (float) anchor.x - x;
        offsetY = (float) anchor.y - y;
        active = dragging = true;
    }

    // test enabled flag
    protected abstract boolean isTapEnabled();

    protected abstract void onDragMove();

    protected abstract void onDragEnd();

    /*package*/ boolean handleDrag(MotionEvent event, Map map) {
        // Only a marker that is both active and dragging takes the event; any other action returns
        // false.
        if (active && dragging) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                dragging = false;
                onDragEnd();
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // update geo-point of this marker
                geoPoint = map.viewport().fromScreenPoint(event.getX() + offsetX, event.getY() + offsetY);
                // find the topmost marker layer
                final Layers layers = map.layers();
                // Scans from the top layer down and repopulates only the first TappableItemLayer
                // so the moved marker is redrawn.
                for (int i = layers.size() - 1; i >= 0; i--) {
                    Layer layer = layers.get(i);
                    if (layer instanceof TappableItemLayer) {
                        TappableItemLayer<?> markerLayer = (TappableItemLayer<?>) layer;
                        // re-populate markers
                        markerLayer.populate();
                        break;
                    }
                }
                onDragMove();
                return true;
            }
        }
        return false;
    }

}
