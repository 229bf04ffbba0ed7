/*
 * Shows the host's scale bar: the view takes its size from the scale bar's bitmap, and the scale
 * bar draws itself onto the wrapped canvas. update may be called from any thread, since
 * postInvalidate queues the redraw on the UI thread.
 */
package gr.cydetro.map.opengl;

import android.graphics.Canvas;
import android.view.View;

import org.oscim.android.canvas.AndroidCanvas;
import org.oscim.backend.canvas.Bitmap;

/**
 * Shows the scale bar's bitmap; the scale bar redraws it when the map has changed.
 */
class ScaleBarUpdater extends View {

    private final MapManager host;

    ScaleBarUpdater(MapManager host) {
        super(host.activityRef.get());
        this.host = host;
    }

    void update() {
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Bitmap bitmap = host.scaleBar.getScaleBitmap();
        // The view is sized to the bitmap whatever the parent's measure specs ask.
        setMeasuredDimension(bitmap.getWidth(), bitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        host.scaleBar.draw(new AndroidCanvas(canvas));
    }
}
