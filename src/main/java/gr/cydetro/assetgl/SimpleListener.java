package gr.cydetro.assetgl;

/**
 * Convenience {@link gr.cydetro.assetgl.LoadListener} base class with default no-op implementations.
 * Extend this to override only the methods you need.
 */
public abstract class SimpleListener implements LoadListener {
    /**
     * A no-op, so subclasses that ignore completion still compile.
     */
    @Override
    public void onLoaded() { }


}
