/*
 * Robolectric tests of the map's location features with the whole app running: the location
 * button's tap and long press, the marker layer, and the tracker's provider filter. start uses
 * reflection through field to reach the tracker's kalmanProvider, its updater and that updater's
 * looper. fix can then deliver locations through ShadowLocationManager and run both the updater
 * thread and the main looper to idle. destroy switches following off before it tears the activity
 * down.
 */
package gr.cydetro.map.opengl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import gr.cydetro.cyprus.navi.AppStart;
import gr.cydetro.cyprus.navi.MainActivity;
import gr.cydetro.cyprus.navi.R;
import gr.cydetro.map.gl.location.LocationProvider;
import gr.cydetro.map.gl.location.LocationSource.SourceType;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.ResourceBundle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.oscim.core.MercatorProjection;
import org.oscim.core.Point;
import org.oscim.renderer.MapRenderer;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LocationJobsTest {

    private ActivityController<MainActivity> app;
    /**
     * The map's host from GLMapLayout; it stays null when start fails before reaching it, which
     * destroy checks.
     */
    private MapManager map;
    private LocationProvider provider;
    private ShadowLooper updater;
    private ShadowLocationManager locations;
    /**
     * Counts delivered fixes; each fix's elapsed time is ten seconds times this count.
     */
    private int fixes;

    /** Starts the app with the map loaded and waits until the updater thread listens to GPS and network. */
    private void start() throws Exception {
        app = AppStart.withMap();
        map = ((GLMapLayout) app.get().findViewById(R.id.map)).host;
        // The smoothing provider is a private field of the location tracker.
        provider = (LocationProvider) field(map.locationController, "kalmanProvider");
        locations = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        // The updater registers on its own thread, so this polls up to about ten seconds for the
        // network listener.
        for (int i = 0; i < 2000 && locations.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty(); i++) {
            Thread.sleep(5);
        }
        // Exactly one GPS listener is expected once start returns.
        assertEquals(1, locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        // The updater's own looper, so tick can run its queue.
        updater = shadowOf((Looper) field(field(provider, "updater"), "looper"));
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @After
    public void destroy() {
        // Skipped when start failed before map was set, so teardown does not throw again.
        if (map != null) {
            map.setLocationTracking(false);
        }
        app.pause().stop().destroy();
    }

    /** Delivers a fix (10 s after the previous one) and lets the updater thread and the main looper handle it. */
    private void fix(String source, double latitude, double longitude) {
        Location location = new Location(source);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(10);
        // The counter is incremented first, so the first fix gets 10 s and the next 20 s, and
        // times keep rising.
        location.setElapsedRealtimeNanos(++fixes * 10_000_000_000L);
        locations.simulateLocation(location);
        tick(0);
    }

    /** Moves the clock on, then waits until the updater thread and the main looper are idle. */
    private void tick(long millis) {
        // Runs the main looper first, then the updater's queue, then the main looper again for
        // what the updater posted.
        AppStart.idle(millis);
        updater.idle();
        AppStart.idle(0);
    }

    private static String text(String key) {
        // Expected messages come from this package's English bundle.
        return ResourceBundle.getBundle("gr.cydetro.map.opengl.Resources", Locale.ENGLISH).getString(key);
    }

    @Test
    public void tapCentresOnLastFix() throws Exception {
        start();
        LocationButton button = map.locationController.clickButton;
        button.performClick();
        AppStart.idle(0);
        // With no fix yet, the tap must only show the location-unknown toast.
        assertEquals(text("map_message_my_location_unknown"), ShadowToast.getTextOfLatestToast());

        fix(LocationManager.GPS_PROVIDER, 34.68, 33.04);
        // A fix alone does not move the map: it is still at zoom 9, the default scale 512.
        assertEquals(9, map.getZoomLevel());
        button.performClick();
        // Setting frametime a second past now and reporting a finished frame lets the animator
        // finish. Up to five frames are tried, stopping once the animator is idle.
        for (int i = 0; i < 5 && map.getMap().animator().isActive(); i++) {
            MapRenderer.frametime = System.currentTimeMillis() + 1000;
            map.getMap().doneFrame(false);
            AppStart.idle(0);
        }
        // The tap must zoom to 14 and centre on the fix.
        assertEquals(14, map.getZoomLevel());
        assertEquals(34.68, map.getCenter().getLatitude(), 1e-5);
        assertEquals(33.04, map.getCenter().getLongitude(), 1e-5);

        // Latitude 37.98 lies outside the map limit of 34.5 to 35.7 checked in FirstStartTest, so
        // the tap only toasts and the centre stays on the earlier fix.
        fix(LocationManager.GPS_PROVIDER, 37.98, 23.73);
        button.performClick();
        AppStart.idle(0);
        assertEquals(text("map_message_my_location_outside"), ShadowToast.getTextOfLatestToast());
        assertEquals(34.68, map.getCenter().getLatitude(), 1e-5);
    }

    @Test
    public void longPressFollowsSmoothedGpsFixes() throws Exception {
        start();
        LocationButton button = map.locationController.clickButton;
        fix(LocationManager.GPS_PROVIDER, 34.9, 33.0);
        // The long click must be consumed. It turns following on, activates the button and
        // switches the provider to GPS only with smoothing.
        assertTrue(button.performLongClick());
        AppStart.idle(0);
        assertTrue(ShadowToast.showedToast(text("map_message_my_location_follow")));
        assertTrue(map.isFollowing());
        assertTrue(button.isActivated());
        assertEquals(SourceType.GPS, provider.getSourceType());
        assertTrue(provider.isKalmanEnabled());

        // One 41 ms tick yields the first smoothed fix, at the raw fix's place, and the map
        // centres on it.
        tick(41);
        Location seeded = map.getLastLocation();
        assertEquals("kalman", seeded.getProvider());
        assertEquals(34.9, map.getCenter().getLatitude(), 1e-5);
        assertEquals(33.0, map.getCenter().getLongitude(), 1e-5);

        // A GPS fix to the east pulls the smoothed fix, and the map centre with it.
        fix(LocationManager.GPS_PROVIDER, 34.9, 33.1);
        assertSame("raw fixes are not taken while following", seeded, map.getLastLocation());
        tick(41);
        Location moved = map.getLastLocation();
        assertEquals("kalman", moved.getProvider());
        // The smoothed longitude only has to pass 33.01; the test does not require it to reach the
        // raw 33.1.
        assertTrue(moved.getLongitude() > 33.01);
        assertEquals(moved.getLongitude(), map.getCenter().getLongitude(), 1e-5);

        // A network fix far south is dropped: the smoothed latitude stays where GPS put it.
        fix(LocationManager.NETWORK_PROVIDER, 34.6, 32.5);
        tick(41);
        assertEquals("kalman", map.getLastLocation().getProvider());
        // Latitude still 34.9 within 1e-9 shows the network fix never reached the filter.
        assertEquals(34.9, map.getLastLocation().getLatitude(), 1e-9);
        assertEquals(34.9, map.getCenter().getLatitude(), 1e-5);

        // A plain tap while following ends it and puts back GPS_AND_NET without smoothing.
        button.performClick();
        AppStart.idle(0);
        assertFalse(map.isFollowing());
        assertFalse(button.isActivated());
        assertEquals(SourceType.GPS_AND_NET, provider.getSourceType());
        assertFalse(provider.isKalmanEnabled());
    }

    @Test
    public void markerMovesToEachFix() throws Exception {
        start();
        TouchMapLayer marker = map.mapViewHolder.locationLayer;
        // The renderer's private mLocation point is read once, and the later checks expect that
        // same object to be updated in place for each fix.
        Field field = marker.locationRenderer.getClass().getDeclaredField("mLocation");
        field.setAccessible(true);
        Point point = (Point) field.get(marker.locationRenderer);
        assertFalse(marker.isEnabled());

        fix(LocationManager.GPS_PROVIDER, 34.9, 33.0);
        // The marker layer must switch on with the first fix.
        assertTrue(marker.isEnabled());
        assertEquals(MercatorProjection.latitudeToY(34.9), point.y, 1e-12);
        assertEquals(MercatorProjection.longitudeToX(33.0), point.x, 1e-12);

        // Nothing is being followed here, so a network fix moves the marker just as a GPS fix
        // does, unlike the smoothed path that drops it.
        fix(LocationManager.NETWORK_PROVIDER, 35.1, 33.4);
        assertEquals(MercatorProjection.latitudeToY(35.1), point.y, 1e-12);
        assertEquals(MercatorProjection.longitudeToX(33.4), point.x, 1e-12);
    }

    @Test
    public void trackerProviderFilter() throws Exception {
        start();
        // Calling onLocationChanged directly skips the updater, so only the tracker's own filter
        // decides what is stored.
        LocationTracker tracker = map.locationController;
        assertFalse(tracker.isKalmanEnabled());
        Location gps = new Location(LocationManager.GPS_PROVIDER);
        Location network = new Location(LocationManager.NETWORK_PROVIDER);
        gps.setLatitude(35.0);
        network.setLatitude(35.0);
        gps.setLongitude(33.0);
        network.setLongitude(33.0);

        // LocationSource resolves to the type in this package, because only the nested SourceType
        // of the gl.location LocationSource is imported.
        tracker.setProviderFilter(LocationSource.GPS);
        tracker.onLocationChanged(network);
        // Under the GPS filter the network fix is dropped, so nothing has been stored yet.
        assertNull(tracker.getLastLocation());
        tracker.onLocationChanged(gps);
        assertSame(gps, tracker.getLastLocation());

        tracker.setProviderFilter(LocationSource.NETWORK);
        tracker.onLocationChanged(network);
        assertSame(network, tracker.getLastLocation());
        tracker.onLocationChanged(gps);
        // Under the NETWORK filter a GPS fix is ignored and the earlier network fix stays.
        assertSame(network, tracker.getLastLocation());

        // ALL accepts either kind, and each fix replaces the last.
        tracker.setProviderFilter(LocationSource.ALL);
        tracker.onLocationChanged(gps);
        assertSame(gps, tracker.getLastLocation());
        tracker.onLocationChanged(network);
        assertSame(network, tracker.getLastLocation());
    }
}
