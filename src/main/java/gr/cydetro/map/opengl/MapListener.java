package gr.cydetro.map.opengl;

import android.location.Location;

import gr.cydetro.map.gl.tiles.MapSettings;

public interface MapListener {
    void onTilt(double angle);
    void onRotate(double angle);
    void onReset();
    /**
     * Receives two MapSettings values, in the order listed.
     */
    void onRange(MapSettings mapSettings, MapSettings mapSettings1);
    void onLocation(Location l);
}
