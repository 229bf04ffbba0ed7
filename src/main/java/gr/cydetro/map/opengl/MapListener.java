/*
 * Callbacks for tilt and rotation angles, resets, settings changes with old and new settings, and
 * location fixes.
 */
package gr.cydetro.map.opengl;

import android.location.Location;

import gr.cydetro.map.gl.tiles.MapSettings;

public interface MapListener {
    void onTilt(double angle);
    void onRotate(double angle);
    void onReset();
    void onSettingsChanged(MapSettings newSettings, MapSettings oldSettings);
    void onLocation(Location l);
}
