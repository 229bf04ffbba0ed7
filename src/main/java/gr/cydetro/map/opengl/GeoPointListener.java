package gr.cydetro.map.opengl;

import org.oscim.core.GeoPoint;

/**
 * Listen to tap/long press events.
 */
public interface GeoPointListener {

    /**
     * Returns true when the long press is consumed.
     */
    boolean onLongPressPoint(GeoPoint point);

    boolean onTapPoint(GeoPoint point);

}
