package gr.cydetro.map.opengl;

public enum LocationSource {
    /**
     * ALL appears to combine both providers.
     */
    ALL,
    GPS,
    NETWORK
}
