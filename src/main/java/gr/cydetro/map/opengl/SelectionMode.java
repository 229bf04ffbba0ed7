package gr.cydetro.map.opengl;

public enum SelectionMode {
    /**
     * BOTH comes first.
     */
    BOTH,
    SINGLE
}
