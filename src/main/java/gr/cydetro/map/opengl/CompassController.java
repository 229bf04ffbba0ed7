/*
 * Registers for orientation sensor events in enable and unregisters in disable or destroy. Each
 * event stores the azimuth, and the true heading is that azimuth plus the declination that
 * locationListener recomputes from each fix, brought into 0 to 360. In the COMPASS_2D and
 * COMPASS_3D navigation modes each event also sets the map bearing to that heading, and in every
 * mode it refreshes the compass view. Clicking the view opens the map mode dialog.
 */
package gr.cydetro.map.opengl;

import android.content.Context;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.view.View;

import gr.cydetro.map.gl.tiles.MapSettings;

/**
 * Owns the compass view and the orientation sensor; in the compass navigation modes the heading
 * turns the map.
 */
class CompassController implements SensorEventListener {

    private final MapManager host;
    private final SensorManager sensorManager;
    private final Sensor sensor;
    private final CompassType compassType = CompassType.COMPASS_3;
    private boolean enabled;
    private float azimuth;
    /**
     * This stays 0 until the first fix reaches locationListener, so until then the heading is the
     * magnetic one.
     */
    private float declination;
    final CompassView view;

    /**
     * Takes the magnetic declination at each fix, which turns the magnetic heading into a true one.
     */
    final MapListener locationListener = new MapListener() {
        @Override
        public void onTilt(double angle) {
        }

        @Override
        public void onRotate(double angle) {
        }

        @Override
        public void onReset() {
        }

        @Override
        public void onSettingsChanged(MapSettings newSettings, MapSettings oldSettings) {
        }

        @Override
        public void onLocation(Location l) {
            // GeomagneticField takes the fix time in milliseconds and the altitude in metres;
            // Location.getAltitude gives 0.0 for a fix without altitude.
            declination = new GeomagneticField((float) l.getLatitude(), (float) l.getLongitude(),
                    (float) l.getAltitude(), l.getTime()).getDeclination();
        }
    };

    CompassController(final MapManager host) {
        this.host = host;
        // The host's activity must still be reachable through activityRef here, because its result
        // is used at once.
        sensorManager = (SensorManager) host.activityRef.get().getSystemService(Context.SENSOR_SERVICE);
        // A device without the sensor has no compass: enable then does nothing.
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        view = new CompassView(host);
        view.setCompassType(compassType);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MapModeDialog(host).showModeDialog();
            }
        });
    }

    boolean isCompassAvailable() {
        return sensor != null;
    }

    boolean isEnabled() {
        return enabled;
    }

    void enable() {
        if (sensor != null) {
            // registerListener returns false when registration fails, and then enabled stays
            // false.
            enabled = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    void disable() {
        // enabled is cleared whether or not the earlier registration had succeeded.
        sensorManager.unregisterListener(this);
        enabled = false;
    }

    /**
     * The true heading in degrees, 0 to 360, clockwise from north.
     */
    float getCompassRotation() {
        // Azimuth 350 with declination 15 gives 365, which normalizes to 5.
        return ThemeValidator.normalizeAngle(azimuth + declination);
    }

    CompassType getCompassType() {
        return compassType;
    }

    void destroy() {
        disable();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // For the orientation sensor, values[0] is the azimuth in degrees from magnetic north.
        azimuth = event.values[0];
        switch (host.getNavigationMode()) {
            case COMPASS_2D:
            case COMPASS_3D:
                host.setBearing(getCompassRotation());
                break;
            default:
                break;
        }
        // The view is refreshed in every mode, so it follows the heading even when the map does
        // not turn.
        view.refresh();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
