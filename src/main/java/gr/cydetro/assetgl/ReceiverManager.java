package gr.cydetro.assetgl;

import android.content.BroadcastReceiver;

import java.util.Timer;
import java.util.logging.Logger;

/**
 * Manages unregistration of a BroadcastReceiver and can cancel a timer if needed.
 */
class ReceiverManager {
    private static final Logger logger = Logger.getLogger("talent-asset-gl");

    private BroadcastReceiver receiver;
    private Timer timer;
    private final AssetController host;

    ReceiverManager(AssetController host) {
        this.host = host;
    }

    /** Unregisters previously registered receiver (if any) and cancels the timer. */
    void release() {
        if (receiver != null) {
            try {
                // A collected activity or a receiver that was never registered throws here, and
                // the exception is ignored.
                host.activityRef.get().unregisterReceiver(receiver);
            } catch (Exception ignore) {
            }
            receiver = null;
        }

        if (timer != null) {
            // The timer reference is kept after cancel, so a second release cancels it again,
            // which is harmless for Timer.
            timer.cancel();
        }
    }
}
