/*
 * Four navigation modes; MapModeDialog indexes its list by their ordinals.
 */
package gr.cydetro.map.opengl;

public enum MapMode {
    DEFAULT,
    GPS,
    COMPASS_2D,
    COMPASS_3D
}
