/*
 * Three distance unit systems, each holding a private readable label.
 */
package gr.cydetro.map.opengl;

public enum DistanceUnit {

    IMPERIAL("Imperial"),
    METRIC("Metric"),
    NAUTICAL("Nautical");

    private final String label;

    private DistanceUnit(String theLabel) {
        this.label = theLabel;
    }

}
