/*
 * Map view that layers this app's touch rules over the library MapView. It blocks all touches
 * while the host is touch-locked, records each touch as a new follow-resume deadline, and offers
 * the touch first to draggable markers, then to a gesture detector, and finally to the map's own
 * input handling.
 */
package gr.cydetro.map.opengl;

import android.view.GestureDetector;
import android.view.MotionEvent;

import org.oscim.android.MapView;
import org.oscim.layers.Layer;
import org.oscim.layers.marker.MarkerInterface;
import org.oscim.map.Layers;

class TouchMapView extends MapView {
    private final MapController controller;
    private final GestureDetector gestureDetector;

    TouchMapView(MapController controller) {
        super(controller.host.activityRef.get());
        this.controller = controller;
        final GestureListener gestureListener = new GestureListener(mMap, this.controller);
        gestureDetector = new GestureDetector(getContext(), gestureListener);
        gestureDetector.setOnDoubleTapListener(gestureListener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the host is touch-locked every event is reported as handled and is not dispatched,
        // so it never reaches onTouchEvent.
        return controller.host.touchLocked ? true : super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (!isClickable()) {
            return false;
        }
        if (!controller.host.touchLocked) {
            // Touch time limits, in seconds from followResumeDelay and pendingDelay: with 10,
            // following resumes 10 000 ms after the last touch.
            controller.followResumeTime = System.currentTimeMillis() + controller.host.followResumeDelay * 1000;
            controller.pendingTime = System.currentTimeMillis() + controller.host.pendingDelay * 1000;
            // While following, the resume callback is cancelled and posted again, so repeated
            // touches keep pushing the resumption back by followResumeDelay seconds.
            if (controller.host.isFollowing()) {
                controller.handler.removeCallbacks(controller.locationRunnable);
                controller.handler.postDelayed(controller.locationRunnable, controller.host.followResumeDelay * 1000);
            }
        }
        // try the topmost item layer first
        Layers layers = map().layers();
        // Walks the layers from the top down and stops at the first TappableItemLayer. The first
        // of its markers whose handleDrag returns true consumes the touch.
        for (int i = layers.size() - 1; i >= 0; i--) {
            Layer layer = layers.get(i);
            if (layer instanceof TappableItemLayer) {
                for (MarkerInterface item : ((TappableItemLayer<? extends DraggableMarkerItem>) layer)
                    .getItemList()) {
                    if (((DraggableMarkerItem) item).handleDrag(motionEvent, mMap)) {
                        return true;
                    }
                }
                // Only the topmost tappable item layer is checked; lower ones never see the touch.
                break;
            }
        }
        // then map
        if (gestureDetector.onTouchEvent(motionEvent)) {
            return true;
        }
        // Touches no gesture claimed are wrapped in the inherited motion-event wrapper and fired
        // into the map's input handling. From here on the event always counts as consumed.
        map().input.fire(null, mMotionEvent.wrap(motionEvent));
        return true;
    }
}
