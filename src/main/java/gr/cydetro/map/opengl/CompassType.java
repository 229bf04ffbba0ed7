package gr.cydetro.map.opengl;

/**
 * The declaration order is not read anywhere here; the view picks its drawing by switch.
 */
public enum CompassType {
    /**
     * This type of compass rotates its background.
     */
    COMPASS_1,
    /**
     * This type of compass rotates its background.
     */
    COMPASS_2,
    /**
     * This type of compass keeps its background fixed but it rotates a red-black needle
     * pointing to north and south.
     */
    COMPASS_3
}
