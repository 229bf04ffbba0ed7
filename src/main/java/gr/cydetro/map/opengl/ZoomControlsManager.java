/*
 * Shows the zoom buttons when a single finger goes down and hides them a system-defined time after
 * it lifts, using a Handler message for the delayed hide. Map events keep each button enabled only
 * while the current zoom is inside the configured limits; button updates run on the main thread.
 */
package gr.cydetro.map.opengl;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import org.oscim.core.MapPosition;
import org.oscim.event.Event;
import org.oscim.map.Map;

class ZoomControlsManager implements Map.UpdateListener {
    /**
     * System zoom-controls timeout in milliseconds, the delay between a lift and the hide.
     */
    private static final long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
    private final MapManager manager;
    private final Handler hideHandler;
    final ZoomControlsView zoomControls;
    /**
     * Touch handling returns early whenever either flag is false.
     */
    private boolean zoomInEnabled = true;
    private boolean zoomOutEnabled = true;
    /**
     * With the defaults 2 and 20, zoom 20 disables zoom-in and zoom 2 disables zoom-out.
     */
    private int maxZoomLimit = 20;
    private int minZoomLimit = 2;

    ZoomControlsManager(final MapManager manager) {
        this.manager = manager;
        zoomControls = new ZoomControlsView(manager);
        zoomControls.setOnZoomInClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                manager.zoomIn();
            }
        });
        zoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                manager.zoomOut();
            }
        });
        zoomControls.setVisibility(View.GONE);
        // Created with no explicit looper, so it delivers hide messages on the constructing
        // thread's looper.
        hideHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                zoomControls.hide();
            }
        };
        manager.getMap().events.bind(this);
    }

    void setMaxZoomLimit(int limit) {
        // Keeps the minimum limit at or below the maximum; equal limits are accepted.
        if (limit < minZoomLimit) {
            throw new IllegalArgumentException();
        }
        maxZoomLimit = limit;
    }

    void setMinZoomLimit(int limit) {
        if (limit > maxZoomLimit) {
            throw new IllegalArgumentException();
        }
        minZoomLimit = limit;
    }

    @Override
    public void onMapEvent(Event event, final MapPosition position) {
        if (event != Map.UPDATE_EVENT) {
            // Button state is set directly on the main thread. From any other thread it is posted
            // to the map view, which runs the same code on the main thread.
            if (ThemeValidator.isMainThread()) {
                zoomControls.setZoomInEnabled(position.getZoomLevel() < maxZoomLimit);
                zoomControls.setZoomOutEnabled(position.getZoomLevel() > minZoomLimit);
            } else {
                manager.mapViewHolder.mapView.post(new Runnable() {
                    @Override
                    public void run() {
                        zoomControls.setZoomInEnabled(position.getZoomLevel() < maxZoomLimit);
                        zoomControls.setZoomOutEnabled(position.getZoomLevel() > minZoomLimit);
                    }
                });
            }
        }
    }

    void destroy() {
        manager.getMap().events.unbind(this);
    }

    void handleTouch(MotionEvent motionEvent) {
        // Multi-finger touches neither show nor hide the controls.
        if (motionEvent.getPointerCount() > 1 || !zoomOutEnabled || !zoomInEnabled) {
            return;
        }
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                showZoomControls();
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves leave both visibility and any pending hide unchanged.
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                scheduleHide();
                break;
        }
    }

    /**
     * Cancels the pending hide and shows the controls.
     */
    private void showZoomControls() {
        // Message code 0 is the only message this handler sends, so removing it cancels any
        // pending hide.
        hideHandler.removeMessages(0);
        if (zoomControls.getVisibility() != View.VISIBLE) {
            zoomControls.show();
        }
    }

    private void scheduleHide() {
        // The controls are shown again first, so a lift or cancel with no preceding down still
        // shows them until the timeout ends.
        showZoomControls();
        hideHandler.sendEmptyMessageDelayed(0, zoomControlsTimeout);
    }
}
