/*
 * Tests of location smoothing. One test checks KalmanFilter's predict and update against
 * hand-worked numbers. The other drives a LocationUpdater with simulated GPS and network fixes on
 * the updater's own looper thread. A second KalmanFilter replays the steps the updater is expected
 * to take, so the last smoothed fix can be compared with it. The updater's private looper field is
 * read so the test can run that queue step by step.
 */
package gr.cydetro.map.gl.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import gr.cydetro.cyprus.navi.AppStart;
import gr.cydetro.map.gl.location.LocationSource.SourceType;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LocationRulesTest {

    @Test
    public void kalmanPredictAndUpdate() {
        // Q = 100 * [[1/4, 1/2], [1/2, 1]]; reset with deviation 2 gives P = 4 * [[1/4, 1/2], [1/2, 1]].
        KalmanFilter filter = new KalmanFilter(1, 10);
        filter.reset(0, 0, 2);
        filter.predict(0);
        // P = [[1 + 2 + 2 + 4 + 25, 2 + 4 + 50], [56, 4 + 100]] = [[34, 56], [56, 104]]
        assertEquals(0, filter.getPosition(), 1e-12);
        // Measurement 10 with deviation 4 means variance 16, the 16 added in the gain's
        // denominator.
        filter.update(10, 4);
        // gain = (34, 56) / (16 + 34): position 6.8, velocity 11.2; P = [[10.88, 17.92], [17.92, 41.28]]
        assertEquals(6.8, filter.getPosition(), 1e-12);
        filter.predict(2);
        // position 6.8 + 11.2 + 2 / 2 = 19, velocity 13.2; P = [[113, 109.2], [109.2, 141.28]]
        assertEquals(19, filter.getPosition(), 1e-12);
        // Deviation sqrt(113) makes the measurement variance equal P's position variance, so the
        // position gain is exactly one half: 19 + (29 - 19) / 2 = 24.
        filter.update(29, Math.sqrt(113));
        // gain = (113, 109.2) / 226: position 19 + 5 = 24, velocity 13.2 + 10 * 109.2 / 226
        assertEquals(24, filter.getPosition(), 1e-12);
        filter.predict(0);
        // With zero acceleration, predict moves the position by the velocity left after the last
        // update.
        assertEquals(24 + 13.2 + 10 * 109.2 / 226, filter.getPosition(), 1e-12);
    }

    @Test
    public void updaterDropsNetworkFixesAndPredictsOncePerTick() throws Exception {
        AppStart.prepare(true);
        Context app = RuntimeEnvironment.getApplication();
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // A source that always reports type GPS and is always active and ready.
        LocationSource gpsOnly = new LocationSource() {
            public SourceType getSourceType() {
                return SourceType.GPS;
            }

            public boolean isActive() {
                return true;
            }

            public boolean isReady() {
                return true;
            }
        };
        List<Location> received = new ArrayList<>();
        LocationListener listener = received::add;
        // run(looper, 41) below moves the clock by this same 41.
        LocationUpdater updater = new LocationUpdater(gpsOnly, app, SourceType.GPS_AND_NET, 41, 0, 0, 0, listener, true);
        // The updater registers its listeners on its own thread, so the test polls up to 2000
        // times 5 ms, about ten seconds, until a network listener appears.
        for (int i = 0; i < 2000 && locations.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty(); i++) {
            Thread.sleep(5);
        }
        Field field = LocationUpdater.class.getDeclaredField("looper");
        field.setAccessible(true);
        ShadowLooper looper = shadowOf((Looper) field.get(updater));
        try {
            double deviation = 10 * 8.99078444594291E-6;
            // The expected filter starts at the first fix's latitude, and its deviation is the fix
            // accuracy, 10, times the factor used below.
            KalmanFilter expected = new KalmanFilter(1, 3.596313778377164E-5);
            expected.reset(35.0, 0, deviation);

            // The first GPS fix must be passed on raw and also fed to the filter, as one predict
            // followed by an update.
            locations.simulateLocation(fix(LocationManager.GPS_PROVIDER, 35.0));
            expected.predict(0);
            expected.update(35.0, deviation);
            // The tick must emit the prediction as a "kalman" fix, and expected.predict(0) mirrors
            // that step.
            run(looper, 41);
            expected.predict(0);
            // A network fix after the tick is dropped; the GPS fix after it updates without a second predict.
            locations.simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 34.0));
            locations.simulateLocation(fix(LocationManager.GPS_PROVIDER, 35.001));
            expected.update(35.001, deviation);
            run(looper, 41);
            expected.predict(0);

            // Four fixes are expected, two raw GPS and two smoothed; the network fix shows up in
            // neither.
            assertEquals(4, received.size());
            assertEquals(LocationManager.GPS_PROVIDER, received.get(0).getProvider());
            assertEquals("kalman", received.get(1).getProvider());
            assertEquals(LocationManager.GPS_PROVIDER, received.get(2).getProvider());
            assertEquals(35.001, received.get(2).getLatitude(), 0);
            assertEquals("kalman", received.get(3).getProvider());
            assertEquals(expected.getPosition(), received.get(3).getLatitude(), 1e-9);
        } finally {
            // shutdown runs in finally so the updater thread stops even when an assertion fails.
            updater.shutdown();
        }
    }

    private static Location fix(String provider, double latitude) {
        // Accuracy 10 matches the factor 10 in the expected deviation. Longitude stays fixed, so
        // only latitude is compared.
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(33.0);
        location.setAccuracy(10);
        return location;
    }

    /** Moves the clock on, waits until the updater thread is idle and runs what it posted to the main looper. */
    private static void run(ShadowLooper looper, long millis) {
        // The first idle drains the updater's queue before the clock moves. The second runs the
        // tick that the clock made due, and the last runs what that tick posted to the main
        // looper.
        looper.idle();
        AppStart.idle(millis);
        looper.idle();
        AppStart.idle(0);
    }
}
