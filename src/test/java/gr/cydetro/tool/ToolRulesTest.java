/*
 * Covers the tool package: how ExtensionFilter matches files, the order in which LruCache evicts,
 * whether every StringKey is present in both bundles, and how AndroidResourceProvider returns
 * icons and strings for the current locale. Files come from a TemporaryFolder rule that JUnit
 * creates and removes around each test. resetLocale sets English back after the locale test.
 */
package gr.cydetro.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import gr.cydetro.tool.ResourceProvider.DrawableKey;
import gr.cydetro.tool.ResourceProvider.StringKey;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ToolRulesTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @After
    public void resetLocale() {
        Locale.setDefault(Locale.ENGLISH);
    }

    @Test
    public void extensionFilterMatchesExtensionIgnoringCaseAndAcceptsFolders() throws Exception {
        // Extensions match ignoring case on both sides ("gpx" accepts "track.GPX", "JSON" accepts
        // "route.json"), and folders pass whatever their name. "trackgpx" is rejected because it
        // has no dot, and a file that does not exist is rejected even with a matching extension.
        // An empty list of extensions throws IllegalArgumentException.
        ExtensionFilter filter = new ExtensionFilter("gpx", "JSON");
        assertTrue(filter.accept(temp.newFile("track.GPX")));
        assertTrue(filter.accept(temp.newFile("route.json")));
        assertTrue(filter.accept(temp.newFolder("folder.txt")));
        assertFalse(filter.accept(temp.newFile("notes.txt")));
        assertFalse(filter.accept(temp.newFile("trackgpx")));
        assertFalse(filter.accept(new File(temp.getRoot(), "missing.gpx")));
        assertThrows(IllegalArgumentException.class, () -> new ExtensionFilter());
    }

    @Test
    public void lruCacheDropsLeastRecentlyUsed() {
        // With capacity 2, get("a") makes "a" the most recent entry, so putting "c" evicts "b".
        // keySet runs from least to most recent, which gives [a, c].
        LruCache<String, Integer> cache = new LruCache<>(2);
        cache.put("a", 1);
        cache.put("b", 2);
        cache.get("a");
        cache.put("c", 3);
        assertEquals(List.of("a", "c"), List.copyOf(cache.keySet()));
    }

    @Test
    public void bundlesHaveEveryKeyInBothLanguages() throws Exception {
        for (String file : new String[]{"Resources.properties", "Resources_el.properties"}) {
            Properties strings = new Properties();
            // A missing bundle file fails the test before any key is checked; the message names
            // the file and the key.
            try (InputStream in = ToolRulesTest.class.getResourceAsStream(file)) {
                strings.load(in);
            }
            for (StringKey key : StringKey.values()) {
                assertTrue(file + " " + key, strings.containsKey(key.name()));
            }
        }
    }

    @Test
    public void providerLoadsIconsAndBundleStringsOfTheCurrentLocale() {
        AndroidResourceProvider provider = new AndroidResourceProvider(RuntimeEnvironment.getApplication());
        for (DrawableKey key : DrawableKey.values()) {
            Bitmap bitmap = provider.loadBitmap(key);
            assertTrue(key.name(), bitmap.getWidth() > 0);
            // A loader with a null context must still give a bitmap of non-zero width for each
            // key.
            assertTrue(key.name(), new DrawableLoader(null).loadBitmap(key).getWidth() > 0);
            Drawable drawable = provider.getDrawable(key);
            // Each drawable must have the same width as the bitmap loaded for the same key.
            assertEquals(key.name(), bitmap.getWidth(), drawable.getIntrinsicWidth());
        }
        assertEquals("Press back again to exit", provider.getString(StringKey.tool_message_press_again));
        // The provider was built under English, and after the switch it returns the Greek text, so
        // it reads the locale on each call.
        Locale.setDefault(new Locale("el"));
        assertEquals("Πατήστε ξανά πίσω για έξοδο", provider.getString(StringKey.tool_message_press_again));
    }
}
