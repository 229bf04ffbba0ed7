/*
 * Switches rotation, tilt, move and zoom back on in the map's event layer, undoing any of them
 * that were turned off.
 */
package gr.cydetro.map.opengl;

import org.oscim.layers.AbstractMapEventLayer;

/**
 * Restores the map's default gestures.
 */
class MapGestures {

    private final MapManager host;

    MapGestures(MapManager host) {
        this.host = host;
    }

    void reset() {
        AbstractMapEventLayer events = host.getMap().getEventLayer();
        events.enableRotation(true);
        events.enableTilt(true);
        events.enableMove(true);
        events.enableZoom(true);
    }
}
