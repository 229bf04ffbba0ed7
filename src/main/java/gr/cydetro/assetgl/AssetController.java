/*
 * Wraps one Activity behind a weak reference and sends load requests to an AssetInstaller, which
 * calls back notifyListeners once assets are ready. onDestroy hands cleanup to a ReceiverManager.
 * Listeners sit in a copy-on-write list, so notification can iterate while another thread adds a
 * listener.
 */
package gr.cydetro.assetgl;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Controller for asset setup.
 * It owns the lifecycle hooks, listener management, and the installer itself.
 */
class AssetController {


    /**
     * Weak so this controller does not keep the Activity alive; the installer and receiver manager
     * read the Activity through get() each time they need it.
     */
    final WeakReference<Activity> activityRef;
    final AssetSourceHolder assetSource;
    private final List<LoadListener> listeners = new CopyOnWriteArrayList<>();
    private final ReceiverManager receiverManager;
    private final AssetInstaller installer;

    AssetController(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
        assetSource = new ContextResources(activityRef.get());

        // Both helpers receive this before the constructor returns; they only store it.
        installer = new AssetInstaller(this);
        receiverManager = new ReceiverManager(this);
    }


    void onStart() {
    }

    void onStop() {
    }

    void onDestroy() {
        receiverManager.release();
    }

    void addListener(LoadListener listener) {
        if (listener == null) throw new IllegalArgumentException("listener must not be null");
        // Duplicates are rejected rather than ignored, so each listener is called at most once per
        // notifyListeners pass.
        if (this.listeners.contains(listener)) {
            throw new IllegalArgumentException("listener is already registered: " + listener);
        }

        this.listeners.add(listener);
    }

    /**
     * Runs on whichever thread calls it: the caller's thread when assets are already up to date,
     * the UI thread after a background install.
     */
    void notifyListeners() {
        for (LoadListener listener : listeners) {
            listener.onLoaded();
        }
    }

    void load() {
        installer.install();
    }

    boolean isUpToDate() {
        return installer.isUpToDate();
    }
}
