package gr.cydetro.assetgl;

/**
 * Callback for listeners that need to be notified when loading completes.
 */
public interface LoadListener {
    /**
     * Called when loading is complete.
     */
    void onLoaded();
}
