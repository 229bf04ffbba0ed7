package gr.cydetro.map.opengl;

import android.view.GestureDetector;
import android.view.MotionEvent;

import org.oscim.android.input.AndroidMotionEvent;
import org.oscim.core.GeoPoint;
import org.oscim.event.Gesture;
import org.oscim.map.Map;

/**
 * Hands taps, long presses and double taps to the map's layers as VTM gestures; a tap or long
 * press that no layer takes goes to the controller's point listener, if one is set.
 */
class GestureListener extends GestureDetector.SimpleOnGestureListener {

    private final Map map;
    private final MapController controller;
    /**
     * One wrapper is reused for every gesture rather than created per event.
     */
    private final AndroidMotionEvent motionEvent = new AndroidMotionEvent();

    GestureListener(Map map, MapController controller) {
        this.map = map;
        this.controller = controller;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        // Layers get the tap first; the point listener hears only taps that no layer took.
        if (map.handleGesture(Gesture.TAP, motionEvent.wrap(event))) {
            return true;
        }
        // Without a point listener, an unhandled tap returns false.
        return controller.pointListener != null && controller.pointListener.onTapPoint(toGeoPoint(event));
    }

    @Override
    public void onLongPress(MotionEvent event) {
        if (!map.handleGesture(Gesture.LONG_PRESS, motionEvent.wrap(event)) && controller.pointListener != null) {
            controller.pointListener.onLongPressPoint(toGeoPoint(event));
        }
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        return map.handleGesture(Gesture.DOUBLE_TAP, motionEvent.wrap(event));
    }

    private GeoPoint toGeoPoint(MotionEvent event) {
        // Converts the event's screen pixels to a geographic point in the current viewport.
        return map.viewport().fromScreenPoint(event.getX(), event.getY());
    }
}
