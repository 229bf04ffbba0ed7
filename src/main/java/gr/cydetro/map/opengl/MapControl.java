package gr.cydetro.map.opengl;

import org.oscim.core.GeoPoint;
import org.oscim.core.MapPosition;

/**
 * Utility methods for controlling map.
 */
public interface MapControl {
    /**
     * Takes a distance, not a zoom level; setZoomLevel handles levels.
     */
    void setZoom(float distance);
    void setTilt(double theTilt);
    void setZoomLevel(int theZoomLevel);
    void setPosition(MapPosition theMapPosition);
    void setCenter(GeoPoint theGeoPoint);
    void setRotation(float rotation);
}
