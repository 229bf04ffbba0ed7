package gr.cydetro.map.opengl;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Layout that holds the map view and its controls; it draws the host's compass overlay on top
 * and shows the host every touch.
 */
public class GLMapLayout extends RelativeLayout {

    /**
     * Must be set before the first draw or touch; both dispatch methods use it without a null
     * check.
     */
    MapManager host;

    public GLMapLayout(Context context) {
        super(context);
    }

    public GLMapLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first, so the compass overlay lies on top of them.
        super.dispatchDraw(canvas);
        host.drawCompassOverlay(canvas);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The host sees every event before the children, whether or not they consume it.
        host.onTouch(event);
        return super.dispatchTouchEvent(event);
    }
}
