/*
 * Unit checks for small helpers and data types of the map package. They cover ThemeValidator's
 * angle, comparison, name and theme-file helpers, and which tile sources MapSettings counts as
 * valid, map file or remote. They also check that BitmapResourceLoader supplies every image and
 * every text in English and Greek. resetLocale sets the default locale back to English after each
 * test, because everyTextAndImageShips changes it.
 */
package gr.cydetro.map.opengl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import gr.cydetro.map.gl.tiles.MapSettings;

import java.io.File;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.oscim.tiling.source.bitmap.BitmapTileSource;
import org.oscim.tiling.source.mapfile.MapFileTileSource;
import org.oscim.tiling.source.oscimap4.OSciMap4TileSource;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MapRulesTest {

    @After
    public void resetLocale() {
        Locale.setDefault(Locale.ENGLISH);
    }

    @Test
    public void anglesAndNearlyEqual() {
        // normalizeAngle maps into [0, 360): -90 gives 270, 725 gives 5 (725 - 720), and 360 gives
        // 0, so 360 itself is never returned.
        assertEquals(270f, ThemeValidator.normalizeAngle(-90f), 0f);
        assertEquals(5f, ThemeValidator.normalizeAngle(725f), 0f);
        assertEquals(0f, ThemeValidator.normalizeAngle(360f), 0f);
        // A difference of 1e-12 counts as equal but 1e-3 does not, and NaN is never nearly equal,
        // not even to NaN.
        assertTrue(ThemeValidator.nearlyEqual(1.0, 1.0 + 1e-12));
        assertFalse(ThemeValidator.nearlyEqual(1.0, 1.001));
        assertFalse(ThemeValidator.nearlyEqual(Double.NaN, Double.NaN));
    }

    @Test
    public void themeChecks() throws Exception {
        // Only the folder and the last extension are dropped: "/x/a.b.map" keeps "a.b", and a bare
        // name with no folder or dot comes back whole.
        assertEquals("cyprus", ThemeValidator.getBaseName("/maps/cyprus.map"));
        assertEquals("cyprus", ThemeValidator.getBaseName("cyprus"));
        assertEquals("a.b", ThemeValidator.getBaseName("/x/a.b.map"));
        // Deleting the temp file and making a folder of the same name turns a unique temp name
        // into an empty folder.
        File folder = File.createTempFile("maps", "");
        assertTrue(folder.delete() && folder.mkdir());
        String map = new File(folder, "island.map").getAbsolutePath();
        // A theme path that does not exist gives a non-empty result, while a map with no theme
        // beside it gives an empty one.
        assertFalse(ThemeValidator.validateTheme(new File(folder, "island.xml").getAbsolutePath()).isEmpty());
        assertTrue(ThemeValidator.validateMapTheme(map).isEmpty());
    }

    @Test
    public void settingsSources() {
        MapSettings settings = new MapSettings();
        assertFalse(settings.isValid());
        assertFalse(settings.hasMapFileSource());
        assertFalse(settings.hasRemoteSource());
        // A bitmap source named "local" makes the settings valid, yet it counts as neither a map
        // file source nor a remote source.
        settings.layers.add(BitmapTileSource.builder().url("http://localhost/tiles").name("local").build());
        assertTrue(settings.isValid());
        assertFalse(settings.hasMapFileSource());
        assertFalse(settings.hasRemoteSource());
        settings.layers.add(new MapFileTileSource());
        assertTrue(settings.hasMapFileSource());
        assertFalse(settings.hasRemoteSource());
        assertFalse(settings.hasMultipleMapFileSources());
        // A second map file source turns on the multiple-sources check.
        settings.layers.add(new MapFileTileSource());
        assertTrue(settings.hasMultipleMapFileSources());

        MapSettings remote = new MapSettings();
        remote.layers.add(OSciMap4TileSource.builder().url("http://localhost/tiles").build());
        assertTrue(remote.hasRemoteSource());
        // A bitmap source counts as remote when its name is MapProvider.MAPZEN's tileSourceName,
        // unlike the "local" one above.
        remote.layers.set(0, BitmapTileSource.builder().url("http://localhost/tiles").name(MapProvider.MAPZEN.tileSourceName).build());
        assertTrue(remote.hasRemoteSource());
    }

    @Test
    public void everyTextAndImageShips() {
        BitmapResourceLoader resources = new BitmapResourceLoader(RuntimeEnvironment.getApplication());
        for (MapResources.ImageId id : MapResources.ImageId.values()) {
            assertNotNull(id.name(), resources.loadBitmap(id));
            // A loader built with a null context must still return each bitmap.
            assertNotNull(id.name(), new BitmapResourceLoader(null).loadBitmap(id));
            assertNotNull(id.name(), resources.loadDrawable(id));
        }
        // Every text must be non-empty in both locales. The loop ends on Greek, so the final check
        // reads the Greek text.
        for (Locale locale : new Locale[]{Locale.ENGLISH, new Locale("el")}) {
            Locale.setDefault(locale);
            for (MapResources.TextId id : MapResources.TextId.values()) {
                assertFalse(id.name(), resources.getString(id).isEmpty());
            }
        }
        assertEquals("Άκυρο", resources.getString(MapResources.TextId.map_button_cancel));
    }
}
