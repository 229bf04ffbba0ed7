package gr.cydetro.map.opengl;

public enum LocationSource {
    /**
     * ALL takes fixes from both providers.
     */
    ALL,
    GPS,
    NETWORK
}
