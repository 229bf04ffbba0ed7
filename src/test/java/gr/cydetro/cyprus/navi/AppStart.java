package gr.cydetro.cyprus.navi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Test helper: starts MainActivity as the app's host would and waits for the map.
 */
public final class AppStart {

    private AppStart() {
    }

    /**
     * Storage mounted and, when granted, the manifest's permissions accepted; clears the asset
     * installer's cached preferences, which would otherwise outlive the previous test.
     */
    public static void prepare(boolean granted) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (granted) {
            // Grants exactly the list held in AppPermissions.
            shadowOf(app).grantPermissions(AppPermissions.REQUIRED);
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // VersionStore's fields are set through reflection; setting both static fields to null
        // drops the cached preferences.
        Class<?> store = Class.forName("gr.cydetro.assetgl.VersionStore");
        for (String name : new String[]{"prefs", "editor"}) {
            Field field = store.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Starts MainActivity with permissions granted and waits until the map has loaded. */
    public static ActivityController<MainActivity> withMap() throws Exception {
        prepare(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        View hamburger = controller.get().findViewById(R.id.hamburger);
        // The hamburger turns visible once the map has loaded; after about 10 seconds the loop
        // gives up without failing.
        for (int i = 0; i < 400 && hamburger.getVisibility() != View.VISIBLE; i++) {
            idle(0);
            Thread.sleep(25);
        }
        return controller;
    }

    /** Runs the main looper's due tasks after moving the clock on by the given time. */
    public static void idle(long millis) {
        // Advances the paused main looper's clock; with 0, only tasks already due run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
