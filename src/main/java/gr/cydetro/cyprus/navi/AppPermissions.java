package gr.cydetro.cyprus.navi;

import android.Manifest;

/**
 * Runtime permissions the app's jobs need; the manifest declares the same ones.
 */
final class AppPermissions {
    /**
     * Both location permissions; AppStart grants exactly this list before a test starts the map.
     */
    static final String[] REQUIRED = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    private AppPermissions() {
    }
}
