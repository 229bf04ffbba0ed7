package gr.cydetro.assetgl;

/** Source of runtime assets: embedded {@code assets/} or OBB expansion file. */
public enum AssetSource {
    /**
     * The label is kept but never read in this class.
     */
    ASSETS("Assets"), OBB("OBB");

    private final String label;

    AssetSource(String label) {
        this.label = label;
    }
}
