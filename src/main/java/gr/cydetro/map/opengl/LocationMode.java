package gr.cydetro.map.opengl;

public enum LocationMode {

    /**
     * These names are used as they stand.
     */
    MY_LOCATION,

    MY_LOCATION_1,

    MY_LOCATION_1_REVERSE,

    MY_LOCATION_2

}
