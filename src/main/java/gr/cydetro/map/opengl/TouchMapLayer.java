/*
 * Location marker layer on the controller's map; setPosition(Location) passes the fix's latitude,
 * longitude and accuracy radius to the layer.
 */
package gr.cydetro.map.opengl;

import android.location.Location;

import org.oscim.layers.LocationLayer;

/**
 * The location marker of the map.
 */
class TouchMapLayer extends LocationLayer {

    TouchMapLayer(MapController controller) {
        super(controller.getMap());
    }

    void setPosition(Location location) {
        setPosition(location.getLatitude(), location.getLongitude(), location.getAccuracy());
    }
}
