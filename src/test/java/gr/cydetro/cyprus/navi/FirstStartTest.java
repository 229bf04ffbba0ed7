/*
 * Robolectric tests of how MainActivity starts. A first start is expected to show one progress
 * dialog, unpack the map file under the external files folder, store versionCode 1 in the
 * "talent-asset-gl" preferences and open the map on its default limit and position. A start that
 * finds versionCode 1 already stored must skip all of that. The map position saved on pause must
 * come back on the next start, and city labels read from a tile must follow the language
 * preference.
 */
package gr.cydetro.cyprus.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.oscim.android.MapView;
import org.oscim.backend.canvas.Bitmap;
import org.oscim.core.BoundingBox;
import org.oscim.core.MapElement;
import org.oscim.core.MapPosition;
import org.oscim.core.MercatorProjection;
import org.oscim.layers.Layer;
import org.oscim.layers.tile.MapTile;
import org.oscim.layers.tile.vector.VectorTileLayer;
import org.oscim.map.Map;
import org.oscim.tiling.ITileDataSink;
import org.oscim.tiling.QueryResult;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

    /**
     * Each start assigns a new controller here and destroy tears down only the latest one, so a
     * test that starts twice must destroy the earlier controller itself.
     */
    private ActivityController<MainActivity> app;

    @After
    public void destroy() {
        app.pause().stop().destroy();
        // Tests that store an app language also change the JVM default locale, so English is put
        // back for the next test.
        Locale.setDefault(Locale.ENGLISH);
    }

    private static Map map(Activity activity) {
        // The map layout's first child is the MapView; any other controls come after it.
        return ((MapView) ((ViewGroup) activity.findViewById(R.id.map)).getChildAt(0)).map();
    }

    @Test
    public void firstStartInstallsAndLoadsMap() throws Exception {
        app = AppStart.withMap();
        MainActivity activity = app.get();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        assertEquals(1, shown.size());
        ProgressDialog dialog = (ProgressDialog) shown.get(0);
        assertEquals(activity.getString(R.string.message_initialize), shadowOf(dialog).getMessage().toString());
        // The dialog was shown during the start and is expected to be dismissed again by the time
        // withMap returns.
        assertFalse(dialog.isShowing());

        File file = new File(activity.getExternalFilesDir(null), "maps/cyprus_geometric/cyprus_geometric.map");
        // The file must be non-empty, which shows the map was unpacked and not just created.
        assertTrue(file.isFile() && file.length() > 0);
        assertEquals(1, activity.getSharedPreferences("talent-asset-gl", Context.MODE_PRIVATE).getInt("versionCode", 0));

        Map map = map(activity);
        BoundingBox box = map.viewport().getMapLimit();
        assertEquals(34.5, box.getMinLatitude(), 1e-5);
        assertEquals(35.7, box.getMaxLatitude(), 1e-5);
        assertEquals(32.2, box.getMinLongitude(), 1e-5);
        assertEquals(34.6, box.getMaxLongitude(), 1e-5);
        MapPosition position = map.getMapPosition();
        assertEquals(35.1637, position.getLatitude(), 1e-9);
        assertEquals(33.3635, position.getLongitude(), 1e-9);
        // Scale 512 is 2^9, zoom level 9, the same level LocationJobsTest expects before any tap.
        assertEquals(512, position.getScale(), 1e-9);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.hamburger).getVisibility());
    }

    @Test
    public void secondStartLoadsAtOnce() throws Exception {
        AppStart.prepare(true);
        Context context = RuntimeEnvironment.getApplication();
        // commit writes at once, so the stored versionCode is already in place when setup runs.
        context.getSharedPreferences("talent-asset-gl", Context.MODE_PRIVATE).edit().putInt("versionCode", 1).commit();
        app = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(View.VISIBLE, app.get().findViewById(R.id.hamburger).getVisibility());
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        // The maps folder must not exist at all, which shows the install step did not run.
        assertFalse(new File(app.get().getExternalFilesDir(null), "maps").exists());
    }

    @Test
    public void positionKeptAcrossStarts() throws Exception {
        app = AppStart.withMap();
        // Scale 2048 is zoom level 11, unlike the default 512, so restoring the default instead
        // would fail the checks.
        map(app.get()).setMapPosition(new MapPosition(34.9, 32.9, 2048));
        // Pausing alone is expected to save the position, before stop or destroy.
        app.pause();
        Context context = app.get();
        assertEquals(34.9, AppPreferences.getLatitude(context), 1e-9);
        assertEquals(32.9, AppPreferences.getLongitude(context), 1e-9);
        assertEquals(2048, AppPreferences.getScale(context), 1e-9);
        app.stop().destroy();

        // This is a fresh activity, so the position can only come from what the pause saved.
        app = AppStart.withMap();
        MapPosition position = map(app.get()).getMapPosition();
        assertEquals(34.9, position.getLatitude(), 1e-9);
        assertEquals(32.9, position.getLongitude(), 1e-9);
        assertEquals(2048, position.getScale(), 1e-9);
    }

    @Test
    public void labelsFollowAppLanguage() throws Exception {
        assertEquals("Λευκωσία", nicosiaIn("el"));
        // nicosiaIn replaces app, so the Greek start is torn down here and the German one by
        // destroy.
        app.pause().stop().destroy();
        assertEquals("Nicosia", nicosiaIn("de"));
    }

    /** Starts the app in the given language and reads the name of the city in the map tile over Nicosia. */
    private String nicosiaIn(String language) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The language is stored before the start so the activity reads it while it starts.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.pref_app_language_key), language).commit();
        app = AppStart.withMap();
        final List<String> names = new ArrayList<>();
        for (Layer layer : map(app.get()).layers()) {
            if (layer instanceof VectorTileLayer) {
                // The tile at zoom 12 that holds 35.1856 N, 33.3823 E comes from the Mercator
                // helpers, and only vector layers are asked for its data.
                int zoom = 12;
                MapTile tile = new MapTile(MercatorProjection.longitudeToTileX(33.3823, (byte) zoom),
                        MercatorProjection.latitudeToTileY(35.1856, (byte) zoom), zoom);
                ((VectorTileLayer) layer).getTileSource().getDataSource().query(tile, new ITileDataSink() {
                    public void process(MapElement element) {
                        // Only elements tagged place=city are counted; other labels in the tile
                        // are ignored.
                        if ("city".equals(element.tags.getValue("place"))) {
                            names.add(element.tags.getValue("name"));
                        }
                    }

                    public void setTileImage(Bitmap bitmap) {
                    }

                    public void completed(QueryResult result) {
                    }
                });
            }
        }
        // names is checked straight after the loop with no waiting, so query is expected to
        // deliver its elements before it returns. Exactly one city is expected, so a missing or
        // duplicated label fails here.
        assertEquals(1, names.size());
        return names.get(0);
    }
}
