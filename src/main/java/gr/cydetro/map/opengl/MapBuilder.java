/*
 * Public entry point that creates a MapManager for an activity and a layout and forwards each of
 * its calls to it. Setters return this so calls can be chained. start, stop and destroy map to the
 * manager's onResume, onPause and onDestroy. setLightTheme goes to a static MapManager method and
 * needs no builder instance.
 */
package gr.cydetro.map.opengl;

import android.app.Activity;

import gr.cydetro.map.gl.tiles.MapSettings;

import org.oscim.core.MapPosition;

public final class MapBuilder {

    private final MapManager controller;

    /**
     * Builds a map view.
     *
     * @param activity The current running activity.
     * @param view     The view to contain the map view.
     */
    public MapBuilder(final Activity activity, GLMapLayout view) {
        // create map controller
        controller = new MapManager(activity, view);
    }

    public MapBuilder setCompassEnabled(boolean flag) {
        controller.setCompassEnabled(flag);
        return this;
    }

    public MapPosition getMapPosition() {
        return controller.getMapPosition();
    }

    public MapBuilder setMapPosition(MapPosition position) {
        controller.setMapPosition(position);
        return this;
    }

    public MapBuilder setTiltEnabled(boolean flag) {
        controller.setTiltEnabled(flag);
        return this;
    }

    public MapBuilder setRotateEnabled(boolean flag) {
        controller.setRotationEnabled(flag);
        return this;
    }

    /**
     * Static, so it can be called before any builder exists.
     */
    public static void setLightTheme(boolean lightTheme) {
        MapManager.setLightTheme(lightTheme);
    }

    public void start() {
        controller.onResume();
    }

    public void stop() {
        controller.onPause();
    }

    public void destroy() {
        controller.onDestroy();
    }

    /**
     * Switches location tracking on; the builder has no call that switches it off.
     */
    public void startLocationTracking() {
        controller.setLocationTracking(true);
    }

    public void applySettings(MapSettings settings) {
        controller.applySettings(settings);
    }

}
