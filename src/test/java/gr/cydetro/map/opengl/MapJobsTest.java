/*
 * Drives the map screen of MainActivity under Robolectric from end to end. Each test boots the
 * activity through AppStart.withMap and takes the MapManager from the GL layout. It then feeds
 * that manager touches, clicks, sensor events or location fixes and checks the map state that
 * results. No GL frame is ever drawn, so frame() stands in for the renderer's end-of-frame step,
 * and AppStart.idle advances the looper clock to reach timeouts. The field app is set by start()
 * and torn down by destroy() after each test, so every test calls start() first.
 */
package gr.cydetro.map.opengl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import gr.cydetro.cyprus.navi.AppStart;
import gr.cydetro.cyprus.navi.MainActivity;
import gr.cydetro.cyprus.navi.R;
import gr.cydetro.map.gl.tiles.MapSettings;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.oscim.backend.CanvasAdapter;
import org.oscim.core.BoundingBox;
import org.oscim.core.GeoPoint;
import org.oscim.core.MapPosition;
import org.oscim.core.Point;
import org.oscim.core.Tile;
import org.oscim.layers.AbstractMapEventLayer;
import org.oscim.layers.Layer;
import org.oscim.layers.marker.MarkerSymbol;
import org.oscim.layers.tile.buildings.BuildingLayer;
import org.oscim.layers.tile.vector.VectorTileLayer;
import org.oscim.layers.tile.vector.labeling.LabelLayer;
import org.oscim.renderer.MapRenderer;
import org.oscim.theme.VtmThemes;
import org.oscim.tiling.source.mapfile.MapFileTileSource;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {

    private ActivityController<MainActivity> app;

    /**
     * Builds the activity together with its map and returns the MapManager that the R.id.map
     * layout exposes as host; the tests do all further steps through that manager.
     */
    private MapManager start() throws Exception {
        app = AppStart.withMap();
        return ((GLMapLayout) app.get().findViewById(R.id.map)).host;
    }

    @After
    public void destroy() {
        // Walks the lifecycle back in pause, stop, destroy order, so the next test's start()
        // builds a new activity.
        app.pause().stop().destroy();
    }

    /** What the GL renderer does after each frame; it never draws under Robolectric. */
    private static void frame(MapManager map) {
        // Puts the renderer's frame time one second ahead of the wall clock, so work timed against
        // it reads as elapsed when doneFrame runs.
        MapRenderer.frametime = System.currentTimeMillis() + 1000;
        map.getMap().doneFrame(false);
        // Runs queued UI work without moving the clock (0 ms), so updates posted by the frame land
        // before the caller asserts.
        AppStart.idle(0);
    }

    /**
     * Returns the position of the first layer that is an instance of type, or -1 if there is none.
     * For example, a list whose second entry is a VectorTileLayer gives 1.
     */
    private static int indexOf(MapManager map, Class<? extends Layer> type) {
        for (int i = 0; i < map.getMap().layers().size(); i++) {
            if (type.isInstance(map.getMap().layers().get(i))) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void settingsApplied() throws Exception {
        MapManager map = start();
        MapSettings settings = map.mapViewHolder.settings;
        // The cast fails the test unless the first configured layer is a map file source; a
        // non-null map info shows that the file was opened.
        MapFileTileSource source = (MapFileTileSource) settings.layers.get(0);
        assertNotNull(source.getMapInfo());
        assertEquals(VtmThemes.DEFAULT.name(), settings.theme);
        assertNotNull(map.mapViewHolder.renderTheme);
        int tiles = indexOf(map, VectorTileLayer.class);
        // Requires tiles, then buildings, then labels. A missing building layer (-1) fails tiles <
        // -1, and a missing label layer fails building < -1, so a missing layer also fails the
        // chain.
        assertTrue(tiles >= 0 && tiles < indexOf(map, BuildingLayer.class) && indexOf(map, BuildingLayer.class) < indexOf(map, LabelLayer.class));
        BoundingBox box = source.getMapInfo().boundingBox;
        BoundingBox limit = map.getMap().viewport().getMapLimit();
        assertEquals(box.getMinLatitude(), limit.getMinLatitude(), 1e-5);
        assertEquals(box.getMaxLongitude(), limit.getMaxLongitude(), 1e-5);
        MapPosition fit = new MapPosition();
        // Derives the expected minimum zoom by fitting the file's box into a square of 4 tiles (4
        // * Tile.SIZE pixels) and stepping one level out, but never below 2. A fit at level 9
        // expects 8; a fit at level 2 still expects 2.
        fit.setByBoundingBox(box, 4 * Tile.SIZE, 4 * Tile.SIZE);
        assertEquals(Math.max(2, fit.getZoomLevel() - 1), map.getMap().viewport().getMinZoomLevel());
        assertEquals(app.get().getString(R.string.attribution), map.attributionView.getText().toString());
        // All four overlay controls must be visible once the map is up.
        for (View control : new View[]{map.attributionView, map.compassController.view, map.locationController.clickButton, map.scaleBar.updater}) {
            assertEquals(View.VISIBLE, control.getVisibility());
        }
    }

    @Test
    public void themeBesideTheMapIsUsedOnlyWhenValid() throws Exception {
        MapManager map = start();
        String mapFile = map.mapViewHolder.settings.layers.get(0).getOption("file");
        // All three cases write to or delete this one file beside the map file, so each case sees
        // the state the previous one left.
        File theme = new File(new File(mapFile).getParent(), "cyprus_geometric.xml");
        // Three cases in order: a minimal valid render theme, text that is not a theme, and null,
        // which means delete the file. The null case must come last, because it deletes the file
        // that the first two wrote.
        String[] contents = {
                "<rendertheme xmlns=\"http://opensciencemap.org/rendertheme\" version=\"1\">"
                        + "<m e=\"way\" k=\"highway\"><line stroke=\"#ff0000\" width=\"1\"/></m></rendertheme>",
                "not a theme", null};
        // The expected theme for each case: the file's absolute path when it is valid, otherwise
        // the built-in default theme name.
        String[] expected = {theme.getAbsolutePath(), VtmThemes.DEFAULT.name(), VtmThemes.DEFAULT.name()};
        for (int i = 0; i < contents.length; i++) {
            if (contents[i] == null) {
                // The delete succeeds only because earlier iterations created the file.
                assertTrue(theme.delete());
            } else {
                try (FileWriter writer = new FileWriter(theme)) {
                    writer.write(contents[i]);
                }
            }
            // Fresh settings in each case, so a theme chosen in an earlier case cannot carry over.
            MapSettings settings = new MapSettings();
            MapFileTileSource source = new MapFileTileSource();
            source.setMapFile(mapFile);
            settings.layers.add(source);
            // The result is empty for the valid file (i = 0) and for the missing file (i = 2), and
            // non-empty only for the malformed one (i = 1). So a missing file falls back to the
            // default without any report.
            assertEquals(i != 1, map.mapViewHolder.applySettingsAndTheme(settings, false).isEmpty());
            assertEquals(expected[i], settings.theme);
            // A render theme ends up loaded in every case, including the fallback cases.
            assertNotNull(map.mapViewHolder.renderTheme);
        }
    }

    /** A marker that counts the ends of its drags. */
    static class Pin extends DraggableMarkerItem {
        /**
         * Raised once per onDragEnd call; the drag test expects exactly 1 after a single release.
         */
        int dragEnds;

        Pin(GeoPoint point) {
            // The drag test reads geoPoint back after release to learn where the pin ended up.
            geoPoint = point;
        }

        protected boolean isTapEnabled() {
            return true;
        }

        /**
         * Left empty: the tests check only the final position and the count of drag ends.
         */
        protected void onDragMove() {
        }

        protected void onDragEnd() {
            dragEnds++;
        }
    }

    @Test
    public void longPressedMarkerIsDraggedWithItsGrip() throws Exception {
        MapManager map = start();
        // The trailing braces make an anonymous subclass of TappableItemLayer. The symbol is a
        // blank 40x40 bitmap centred on the point, so a touch 5 px off the anchor still lands on
        // it.
        TappableItemLayer<Pin> layer = new TappableItemLayer<Pin>(map.getMap(),
                new MarkerSymbol(CanvasAdapter.newBitmap(40, 40, 0), MarkerSymbol.HotspotPlace.CENTER)) {
        };
        // Puts the pin at the current map centre.
        Pin pin = new Pin(map.getMap().getMapPosition().getGeoPoint());
        layer.addItem(pin);
        map.getMap().layers().add(layer);
        Point anchor = new Point();
        map.getMap().viewport().toScreenPoint(pin.geoPoint, false, anchor);
        // Touches 5 px right and 5 px below the pin's screen anchor, which gives a grip offset of
        // (5, 5).
        float x = (float) anchor.x + 5, y = (float) anchor.y + 5;
        long now = SystemClock.uptimeMillis();
        map.layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holds the finger down for 100 ms past the long-press timeout, so the press counts as
        // long before any move arrives.
        AppStart.idle(ViewConfiguration.getLongPressTimeout() + 100);
        map.layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 700, MotionEvent.ACTION_MOVE, x + 60, y + 30, 0));
        map.layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 800, MotionEvent.ACTION_UP, x + 60, y + 30, 0));
        // The expected end point is the anchor shifted by the same (60, 30), not the touch point.
        // This shows that the pin keeps its 5 px grip offset and does not snap its centre onto the
        // finger.
        GeoPoint expected = map.getMap().viewport().fromScreenPoint((float) anchor.x + 60, (float) anchor.y + 30);
        assertEquals(expected.getLatitude(), pin.geoPoint.getLatitude(), 1e-6);
        assertEquals(expected.getLongitude(), pin.geoPoint.getLongitude(), 1e-6);
        // One up event must give exactly one drag end.
        assertEquals(1, pin.dragEnds);
    }

    @Test
    public void zoomControls() throws Exception {
        MapManager map = start();
        ZoomControlsView zoom = map.zoomController.zoomControls;
        // The test takes child 1 as zoom in and child 0 as zoom out.
        View zoomIn = zoom.getChildAt(1);
        View zoomOut = zoom.getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // A finger down on the map shows the controls; the matching up at the end starts their
        // hide timer.
        map.layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(View.VISIBLE, zoom.getVisibility());

        int level = map.getZoomLevel();
        zoomIn.performClick();
        // Each click is followed by frame() so the zoom change lands before the level is read; one
        // click moves the level by exactly one.
        frame(map);
        assertEquals(level + 1, map.getZoomLevel());
        zoomOut.performClick();
        frame(map);
        assertEquals(level, map.getZoomLevel());

        // A scale of 1 << 20 is zoom level 20, where zoom in is expected to be disabled.
        map.setMapPosition(new MapPosition(35.0, 33.0, 1 << 20));
        frame(map);
        assertFalse(zoomIn.isEnabled());
        assertTrue(zoomOut.isEnabled());
        // A scale of 2 to the power of the minimum zoom puts the map at its lower limit, so only
        // zoom in stays enabled.
        map.setMapPosition(new MapPosition(35.0, 33.0, 1 << map.getMap().viewport().getMinZoomLevel()));
        frame(map);
        assertTrue(zoomIn.isEnabled());
        assertFalse(zoomOut.isEnabled());

        map.layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        // At 100 ms before the timeout the controls are still visible; 200 ms later (100 ms past
        // it) they must be gone.
        AppStart.idle(ViewConfiguration.getZoomControlsTimeout() - 100);
        assertEquals(View.VISIBLE, zoom.getVisibility());
        AppStart.idle(200);
        assertEquals(View.GONE, zoom.getVisibility());
    }

    @Test
    public void compassAndMapModes() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The orientation sensor is added before start(), so it exists when the map screen is
        // built and the compass reports itself enabled.
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sensors).addSensor(orientation);
        MapManager map = start();
        CompassController compass = map.compassController;
        assertTrue(compass.isEnabled());

        // A heading of 90 moves the compass rotation, but in the default mode the map bearing
        // stays 0.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(orientation, new float[]{90f, 0f, 0f}).build());
        assertEquals(90f, compass.getCompassRotation(), 0.001f);
        assertEquals(0f, map.getBearing(), 0.001f);

        // Compass 2D turns rotation gestures off, keeps tilt on, and makes the map bearing follow
        // the heading (45).
        chooseMode(map, MapMode.COMPASS_2D);
        AbstractMapEventLayer gestures = map.getMap().getEventLayer();
        assertFalse(gestures.rotationEnabled());
        assertTrue(gestures.tiltEnabled());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(orientation, new float[]{45f, 0f, 0f}).build());
        assertEquals(45f, map.getBearing(), 0.001f);

        // Compass 3D also turns off tilt gestures.
        chooseMode(map, MapMode.COMPASS_3D);
        assertFalse(gestures.rotationEnabled());
        assertFalse(gestures.tiltEnabled());

        // Sets a tilt and disables move before returning to DEFAULT. This shows that DEFAULT
        // resets bearing and tilt to 0 and re-enables all four gestures.
        map.setTilt(-20f);
        gestures.enableMove(false);
        chooseMode(map, MapMode.DEFAULT);
        assertEquals(MapMode.DEFAULT, map.getNavigationMode());
        assertEquals(0f, map.getBearing(), 0.001f);
        assertEquals(0f, map.getTilt(), 0.001f);
        assertTrue(gestures.rotationEnabled() && gestures.tiltEnabled() && gestures.moveEnabled() && gestures.zoomEnabled());
    }

    /**
     * Opens the picker from the compass view and clicks the entry at mode.ordinal(), so the
     * dialog's four items must follow MapMode's declaration order. The chosen mode must apply and
     * the dialog must close.
     */
    private static void chooseMode(MapManager map, MapMode mode) {
        map.compassController.view.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(4, dialog.getListView().getCount());
        shadowOf(dialog).clickOnItem(mode.ordinal());
        assertEquals(mode, map.getNavigationMode());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void mapPositionRoundTrip() throws Exception {
        MapManager map = start();
        // Reflection reaches MainActivity's field controller and that object's field map to get
        // the MapBuilder the activity holds; renaming either field breaks this test.
        Field controller = MainActivity.class.getDeclaredField("controller");
        controller.setAccessible(true);
        Object appController = controller.get(app.get());
        Field builderField = appController.getClass().getDeclaredField("map");
        builderField.setAccessible(true);
        MapBuilder builder = (MapBuilder) builderField.get(appController);

        // A scale of 1 << 12 (zoom 12) must read back unchanged, together with latitude and
        // longitude, to 1e-6.
        builder.setMapPosition(new MapPosition(35.0, 33.0, 1 << 12));
        MapPosition position = builder.getMapPosition();
        assertEquals(35.0, position.getLatitude(), 1e-6);
        assertEquals(33.0, position.getLongitude(), 1e-6);
        assertEquals(1 << 12, position.getScale(), 1e-6);

        map.setBearing(30f);
        assertEquals(30f, map.getBearing(), 0.001f);
        // The manager and the builder use opposite signs: a bearing of 30 reads as -30 through the
        // builder, and a tilt of -20 reads as 20.
        assertEquals(-30f, builder.getMapPosition().getBearing(), 0.001f);
        map.setTilt(-20f);
        assertEquals(-20f, map.getTilt(), 0.001f);
        assertEquals(20f, builder.getMapPosition().getTilt(), 0.001f);
    }

    @Test
    public void compassHeadingTakesTheDeclinationOfTheLastFix() throws Exception {
        MapManager map = start();
        Location fix = new Location("gps");
        fix.setLatitude(35.0);
        fix.setLongitude(33.0);
        fix.setTime(System.currentTimeMillis());
        // Feeds the fix straight to the compass's location listener, with no sensor event sent.
        map.compassController.locationListener.onLocation(fix);
        // The expected value comes from Android's GeomagneticField for the same place and time at
        // altitude 0. Requiring more than 1 degree keeps the check from passing on a zero
        // declination.
        float declination = new android.hardware.GeomagneticField(35f, 33f, 0f, fix.getTime()).getDeclination();
        assertTrue(declination > 1f);
        // With no heading received, the compass rotation equals the declination alone.
        assertEquals(declination, map.getCompassRotation(), 0.001f);
    }
}
