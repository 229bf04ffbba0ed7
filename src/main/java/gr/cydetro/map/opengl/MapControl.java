package gr.cydetro.map.opengl;

import org.oscim.core.GeoPoint;
import org.oscim.core.MapPosition;

/**
 * Receives the map's bearing, scale, zoom level, position, centre and tilt when they change.
 */
public interface MapControl {
    void setBearing(float bearing);
    void setScale(double scale);
    void setZoomLevel(int theZoomLevel);
    void setPosition(MapPosition theMapPosition);
    void setCenter(GeoPoint theGeoPoint);
    void setTilt(float tilt);
}
