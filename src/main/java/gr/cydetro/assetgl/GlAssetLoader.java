package gr.cydetro.assetgl;

import android.app.Activity;

/**
 * Public facade for asset setup.
 *
 * Typical usage:
 * <pre>
 *   private final GlAssetLoader loader = new GlAssetLoader(activity);
 *   loader.addListener(listener);
 *   loader.load();       // notifies at once if up to date, else installs in background
 *   loader.destroy();    // cleanup
 * </pre>
 */
public final class GlAssetLoader {
    private final AssetController controller;

    /**
     * The activity is held weakly. The caller must keep it alive until the install has finished.
     */
    public GlAssetLoader(Activity activity) {
        controller = new AssetController(activity);
    }

    /**
     * Lifecycle hook; currently does nothing.
     */
    public void start() {
        // Forwarded to the controller, which does nothing here.
        controller.onStart();
    }

    /**
     * Lifecycle hook; currently does nothing.
     */
    public void stop() {
        controller.onStop();
    }

    /**
     * Optional: to be called at real teardown (e.g., in onDestroy).
     * Unregisters any registered broadcast receiver and cancels the timer.
     */
    public void destroy() {
        // The controller releases its receiver manager here. Install threads that are already
        // running are not stopped.
        controller.onDestroy();
    }

    /**
     * Adds a LoadListener to be notified when loading completes.
     * @param listener The listener to add.
     */
    public void addListener(LoadListener listener) {
        // Throws IllegalArgumentException on null or on a listener that is already registered.
        controller.addListener(listener);
    }

    /**
     * Triggers asset installation if needed. When already up-to-date, listeners
     * are notified at once on the calling thread. Otherwise installation runs on
     * a background thread and listeners are notified on the UI thread.
     */
    public void load() {
        // A failed background install is only logged, and listeners are never notified.
        controller.load();
    }

    /**
     * Returns whether assets for the current app versionCode are already installed.
     */
    public boolean isUpToDate() {
        return controller.isUpToDate();
    }
}
