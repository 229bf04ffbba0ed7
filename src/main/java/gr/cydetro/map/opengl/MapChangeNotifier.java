/*
 * Listens to the host map's events and turns them into per-property callbacks on the host's
 * MapControl listeners. Each update method compares the current map value with the last value it
 * reported and notifies only on a change. The last-seen fields are shared between the single-value
 * updates and the full-position update, and onMapEvent runs them in a fixed order.
 */
package gr.cydetro.map.opengl;

import org.oscim.core.GeoPoint;
import org.oscim.core.MapPosition;
import org.oscim.event.Event;
import org.oscim.map.Map;

class MapChangeNotifier implements Map.UpdateListener {
    private final MapManager manager;
    /**
     * NaN and Integer.MIN_VALUE sentinels make the first comparison differ from any real value.
     * For example, bearing != NaN is always true, so the first event reports the bearing.
     */
    private float lastBearing = Float.NaN;
    private double lastLatitude = Double.NaN;
    private double lastLongitude = Double.NaN;
    private double lastScale = Double.NaN;
    private float lastTilt = Float.NaN;
    private int lastZoomLevel = Integer.MIN_VALUE;

    MapChangeNotifier(MapManager manager) {
        this.manager = manager;
        manager.getMap().events.bind(this);
    }

    private void updateBearing() {
        float bearing = manager.getBearing();
        if (bearing != lastBearing) {
            lastBearing = bearing;
            manager.notifyBearing(bearing);
        }
    }

    /**
     * Latitude and longitude are compared with ThemeValidator.nearlyEqual rather than exact
     * equality, so only changes beyond its tolerance count.
     */
    private void updatePosition() {
        GeoPoint geoPoint = manager.getCenter();
        if (!ThemeValidator.nearlyEqual(geoPoint.getLatitude(), lastLatitude) || !ThemeValidator
            .nearlyEqual
                (geoPoint.getLongitude(), lastLongitude)) {
            lastLatitude = geoPoint.getLatitude();
            lastLongitude = geoPoint.getLongitude();
            manager.notifyCenter(geoPoint);
        }
    }

    /**
     * Runs after the single-value updates in onMapEvent, which have already stored the current
     * bearing, centre, scale, tilt and zoom in these same fields. It compares the full position
     * against those just-stored values and then overwrites all six fields.
     */
    private void updateMapPosition() {
        final MapPosition position = manager.getMapPosition();
        if (!ThemeValidator.nearlyEqual(position.getLatitude(), lastLatitude) || !ThemeValidator
            .nearlyEqual(position.getLongitude(), lastLongitude) || position.getBearing() !=
                lastBearing || position.getScale() != lastScale || position.getTilt() != lastTilt ||
            position.getZoomLevel() != lastZoomLevel) {
            lastBearing = position.getBearing();
            lastLatitude = position.getLatitude();
            lastLongitude = position.getLongitude();
            lastScale = position.getScale();
            lastTilt = position.getTilt();
            lastZoomLevel = position.getZoomLevel();
            manager.notifyPosition(position);
        }
    }

    private void updateScale() {
        double scale = manager.getScale();
        if (scale != lastScale) {
            lastScale = scale;
            manager.notifyScale(scale);
        }
    }

    private void updateTilt() {
        float tilt = manager.getTilt();
        if (tilt != lastTilt) {
            lastTilt = tilt;
            manager.notifyTilt(tilt);
        }
    }

    private void updateZoomLevel() {
        int zoomLevel = manager.getZoomLevel();
        if (zoomLevel != lastZoomLevel) {
            lastZoomLevel = zoomLevel;
            manager.notifyZoomLevel(zoomLevel);
        }
    }

    @Override
    public void onMapEvent(Event event, final MapPosition position) {
        // The diffing and map queries are skipped entirely while no MapControl is registered. The
        // last-seen fields then keep their old values until a listener is added.
        if (!manager.controlListeners.isEmpty()) {
            // Plain update events are ignored; any other event kind triggers the comparison.
            if (event != Map.UPDATE_EVENT) {
                updateBearing();
                updatePosition();
                updateScale();
                updateTilt();
                updateZoomLevel();
                updateMapPosition();
            }
        }
    }

    void destroy() {
        manager.getMap().events.unbind(this);
    }
}
