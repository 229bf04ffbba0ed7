package gr.cydetro.map.opengl;

/** Styles of the location marker, each drawn by its own shader. */
public enum LocationMode {

    MY_LOCATION,

    MY_LOCATION_1,

    MY_LOCATION_1_REVERSE,

    MY_LOCATION_2

}
