/*
 * Custom Android View that draws a compass turned by the host's bearing, with an optional degree
 * label beneath it. setCompassType must run for the host's current compass type before measuring
 * or drawing. It loads or paints the bitmaps and their centre pivots, and clears the cached size
 * so that onMeasure recomputes it. onDraw reads the bearing once and passes it both to the type's
 * drawing routine and to drawDegrees. refresh may be called from any thread.
 */
package gr.cydetro.map.opengl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;

@SuppressWarnings("WeakerAccess")
class CompassView extends View {

    // background of compass
    private Bitmap compassImage;
    /**
     * Pivots are each bitmap's centre, the point that rotation turns about and that is moved onto
     * the view's centre.
     */
    private float pivotX, pivotY;

    // fixed background of 3d compass
    private Bitmap baseBitmap;
    private float basePivotX, basePivotY;

    // rotating needle
    private Bitmap needleBitmap;
    private float needlePivotX, needlePivotY;

    // Integer.MIN_VALUE marks a size that has not been computed yet
    private int cachedWidth = Integer.MIN_VALUE, cachedHeight = Integer.MIN_VALUE;

    private final MapManager host;
    /**
     * Display scale factor that multiplies every size below; e.g. 12 * 2.0 gives 24 px text.
     */
    private final float density;

    // for rotating the image
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    private final Paint labelPaint, labelStrokePaint;
    private final Matrix matrix = new Matrix();
    private final Rect textBounds = new Rect();

    CompassView(MapManager host) {
        super(host.activityRef.get());
        this.host = host;
        density = getContext().getResources().getDisplayMetrics().density;

        // normal label text paint
        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setColor(Color.BLACK);
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setTextSize(12 * density);
        labelPaint.setTypeface(Typeface.DEFAULT_BOLD);

        // outline text paint
        labelStrokePaint = new Paint();
        labelStrokePaint.setAntiAlias(true);
        labelStrokePaint.setColor(Color.WHITE);
        labelStrokePaint.setStrokeWidth(2 * density);
        labelStrokePaint.setStyle(Paint.Style.STROKE);
        labelStrokePaint.setTextSize(12 * density);
        labelStrokePaint.setTypeface(Typeface.DEFAULT_BOLD);
    }

    /**
     * Side of the square the compass occupies: the larger dimension of the image for types 1 and
     * 2, or of the base for type 3 (50 * density, e.g. 100 at density 2.0). Throws
     * NullPointerException if setCompassType has not prepared that bitmap.
     */
    private int maxBitmapSize() {
        int maxSize = 0;
        switch (host.getCompassType()) {
            case COMPASS_1:
            case COMPASS_2:
                maxSize = Math.max(compassImage.getWidth(), compassImage.getHeight());
                break;
            case COMPASS_3:
                maxSize = Math.max(baseBitmap.getWidth(), baseBitmap.getHeight());
                break;
        }
        return maxSize;
    }

    // load bitmaps and compute their pivots
    void setCompassType(CompassType type) {
        switch (type) {
            case COMPASS_1:
                compassImage = host.resources.loadBitmap(MapResources.ImageId.map_compass_1);
                pivotX = (compassImage.getWidth() * 0.5f);
                pivotY = (compassImage.getHeight() * 0.5f);
                break;
            case COMPASS_2:
                compassImage = host.resources.loadBitmap(MapResources.ImageId.map_compass_2);
                pivotX = (compassImage.getWidth() * 0.5f);
                pivotY = (compassImage.getHeight() * 0.5f);
                break;
            case COMPASS_3:
                // Type 3 paints both bitmaps in code at the same size, so their pivots coincide
                // and the needle turns over the base's centre.
                createBaseBitmap();
                createNeedleBitmap();
                basePivotX = baseBitmap.getWidth() * 0.5f;
                basePivotY = baseBitmap.getHeight() * 0.5f;
                needlePivotX = needleBitmap.getWidth() * 0.5f;
                needlePivotY = needleBitmap.getHeight() * 0.5f;
                break;
        }
        // Forces onMeasure to recompute, since the new bitmaps may differ in size.
        cachedWidth = Integer.MIN_VALUE;
        cachedHeight = Integer.MIN_VALUE;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // One bearing value drives both the drawing and the label within a frame.
        float rotation = host.getBearing();
        switch (host.getCompassType()) {
            case COMPASS_1:
            case COMPASS_2:
                drawRotatingCompass(canvas, rotation);
                break;
            case COMPASS_3:
                drawCompass3d(canvas, rotation);
                break;
        }
        drawDegrees(canvas, rotation);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure specs are ignored; the size depends only on the bitmaps and the text and is
        // computed once per compass type.
        if (cachedWidth == Integer.MIN_VALUE || cachedHeight == Integer.MIN_VALUE) {
            cachedWidth = maxBitmapSize();
            cachedHeight = maxBitmapSize();
            // Types 1 and 3 add a 5 * density gap between compass and label, type 2 does not; the
            // compound assignment truncates, e.g. 75 + 7.5 becomes 82 at density 1.5.
            switch (host.getCompassType()) {
                case COMPASS_1:
                case COMPASS_3:
                    cachedHeight += 5 * density;
                    break;
            }
            // The height of a "0" in the label font reserves the strip where drawDegrees places
            // its text.
            labelStrokePaint.getTextBounds("0", 0, 1, textBounds);
            cachedHeight += textBounds.height();
        }
        setMeasuredDimension(cachedWidth, cachedHeight);
    }

    private void drawRotatingCompass(Canvas canvas, float rotation) {
        float centerX = getWidth() * 0.5f;
        // The centre height comes from the bitmap square, not the view height, so the compass
        // stays above the label strip.
        float centerY = maxBitmapSize() * 0.5f;
        // Rotates by the negated bearing about the pivot, then moves the pivot to the origin and
        // on to the centre; a bearing of 90 turns the image 90 degrees counter-clockwise on
        // screen.
        matrix.setRotate(-rotation, pivotX, pivotY);
        matrix.postTranslate(-pivotX, -pivotY);
        matrix.postTranslate(centerX, centerY);
        canvas.save();
        canvas.drawBitmap(compassImage, matrix, bitmapPaint);
        canvas.restore();
    }

    private void drawCompass3d(Canvas canvas, float rotation) {
        float centerX = getWidth() * 0.5f;
        float centerY = maxBitmapSize() * 0.5f;
        // base (no rotation)
        matrix.setTranslate(-basePivotX, -basePivotY);
        matrix.postTranslate(centerX, centerY);
        canvas.save();
        canvas.drawBitmap(baseBitmap, matrix, bitmapPaint);
        canvas.restore();
        // needle (rotates)
        matrix.setRotate(-rotation, needlePivotX, needlePivotY);
        matrix.postTranslate(-needlePivotX, -needlePivotY);
        matrix.postTranslate(centerX, centerY);
        canvas.save();
        canvas.drawBitmap(needleBitmap, matrix, bitmapPaint);
        canvas.restore();
    }

    // convert polar coordinates (ang) to (x, y)
    private Point polarToScreen(float originX, float originY, float radius, float ang) {
        // Angles run clockwise from straight up: 0 maps to (originX, originY - radius) and 90 to
        // (originX + radius, originY); screen y grows downward, hence the subtraction. Offsets are
        // truncated to whole pixels.
        double radians = Math.toRadians(-ang + 90f);
        int x = (int) (radius * Math.cos(radians));
        int y = (int) (radius * Math.sin(radians));
        return new Point((int) originX + x, (int) originY - y);
    }

    // base circle
    private void createBaseBitmap() {
        Paint baseCirclePaint = new Paint();
        baseCirclePaint.setColor(Color.WHITE);
        baseCirclePaint.setAntiAlias(true);
        baseCirclePaint.setStyle(Paint.Style.FILL);
        baseCirclePaint.setAlpha(200);
        Paint baseCircleStrokePaint = new Paint();
        baseCircleStrokePaint.setColor(Color.GRAY);
        baseCircleStrokePaint.setAntiAlias(true);
        baseCircleStrokePaint.setStyle(Paint.Style.STROKE);
        baseCircleStrokePaint.setStrokeWidth(2f);
        baseCircleStrokePaint.setAlpha(200);
        // A 50 * density square with a 20 * density circle at its centre, leaving room outside the
        // circle for the ticks.
        int size = (int) (50 * density);
        int cx = size / 2;
        int cy = size / 2;
        float r = 20 * density;
        baseBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(baseBitmap);
        canvas.drawCircle(cx, cy, r, baseCirclePaint);
        canvas.drawCircle(cx, cy, r, baseCircleStrokePaint);
        // Ticks at north, east, south and west, each pointing outward from the circle.
        drawTick(canvas, cx, cy, r, 0f, baseCircleStrokePaint);
        drawTick(canvas, cx, cy, r, 90f, baseCircleStrokePaint);
        drawTick(canvas, cx, cy, r, 180f, baseCircleStrokePaint);
        drawTick(canvas, cx, cy, r, 270f, baseCircleStrokePaint);
    }

    private void createNeedleBitmap() {
        Paint needlePaintR = new Paint();
        needlePaintR.setColor(Color.rgb(160, 0, 0));
        needlePaintR.setAntiAlias(true);
        needlePaintR.setStyle(Paint.Style.FILL);
        needlePaintR.setAlpha(220);
        Paint needlePaintB = new Paint();
        needlePaintB.setColor(Color.BLACK);
        needlePaintB.setAntiAlias(true);
        needlePaintB.setStyle(Paint.Style.FILL);
        needlePaintB.setAlpha(220);
        Paint needleCircleStrokePaint = new Paint();
        needleCircleStrokePaint.setColor(Color.WHITE);
        needleCircleStrokePaint.setAntiAlias(true);
        needleCircleStrokePaint.setStyle(Paint.Style.FILL);
        needleCircleStrokePaint.setAlpha(220);
        // Same size as the base bitmap so both share one centre.
        int size = (int) (50 * density);
        int cx = size / 2;
        int cy = size / 2;
        needleBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(needleBitmap);
        // north path
        Path path = new Path();
        // Red north triangle with its tip 17 * density above the centre and 8 * density wide along
        // the centre line; the black south triangle mirrors it below.
        path.moveTo(cx, cy - 17 * density);
        path.lineTo(cx + 4 * density, cy);
        path.lineTo(cx - 4 * density, cy);
        path.lineTo(cx, cy - 17 * density);
        path.close();
        canvas.drawPath(path, needlePaintR);
        // south path
        path = new Path();
        path.moveTo(cx, cy + 17 * density);
        path.lineTo(cx + 4 * density, cy);
        path.lineTo(cx - 4 * density, cy);
        path.lineTo(cx, cy + 17 * density);
        path.close();
        canvas.drawPath(path, needlePaintB);
        // fill circle
        canvas.drawCircle(cx, cy, 2, needleCircleStrokePaint);
    }

    private void drawTick(Canvas canvas, float centerX, float centerY, float radius, float ang, Paint paint) {
        canvas.save();
        Point p = polarToScreen(centerX, centerY, radius, ang);
        // Rotating the canvas by the tick's angle about its point on the circle turns the upward
        // triangle so it points away from the centre, e.g. to the right at 90.
        canvas.rotate(ang, p.x, p.y);
        Path path = new Path();
        path.moveTo(p.x - 2 * density, p.y);
        path.lineTo(p.x + 2 * density, p.y);
        path.lineTo(p.x, p.y - 5 * density);
        path.close();
        canvas.drawPath(path, paint);
        canvas.restore();
    }

    private void drawDegrees(Canvas canvas, float rotation) {
        if (host.isDegreesVisible()) {
            // The bearing is normalized with ThemeValidator, rounded to whole degrees and given a
            // degree sign.
            String angle = Math.round(ThemeValidator.normalizeAngle(rotation)) + "\u00B0";
            labelStrokePaint.getTextBounds(angle, 0, angle.length(), textBounds);
            // Centred horizontally by the measured width; y is the view's bottom edge, used as the
            // baseline inside the strip reserved by onMeasure.
            float x = (getWidth() - textBounds.width()) * 0.5f;
            float y = getHeight();
            // Outline first, fill second, so the black text sits on a white border.
            canvas.drawText(angle, x, y, labelStrokePaint);
            canvas.drawText(angle, x, y, labelPaint);
        }
    }

    void refresh() {
        // invalidate may only be called on the UI thread; postInvalidate queues the redraw from
        // any other thread.
        if (ThemeValidator.isMainThread()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

}
