/*
 * Registers this listener with one of two location sources, chosen once at construction from the
 * static MapManager.useKalmanProvider flag, and filters each incoming fix before storing it as
 * lastLocation. An accepted fix moves the host's location layer and goes to the host's map
 * listeners and the compass controller. It may also recentre the map and then triggers a redraw.
 * The locate button calls back into the host: a tap centres once or leaves follow mode, and a long
 * press enters follow mode. Follow, listening and last-fix state are read and written under this
 * object's lock, since location callbacks and UI calls both reach them.
 */
package gr.cydetro.map.opengl;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import gr.cydetro.map.gl.location.LocationProvider;

import java.util.List;

import org.oscim.core.GeoPoint;
import org.oscim.core.MapPosition;

/**
 * Receives fixes from either the Kalman LocationProvider or the system LocationManager, as
 * selected by MapManager.useKalmanProvider, and drives the location marker and follow
 * mode.
 */
class LocationTracker implements LocationListener {
    /**
     * Marker style applied by the constructor.
     */
    private static final LocationMode defaultLocationShader = LocationMode
        .MY_LOCATION_1;
    private final MapManager host;
    private LocationMode markerStyle;
    private LocationSource providerFilter;
    private boolean useKalmanFilter;
    private boolean accuracyVisible;
    private int markerColor;
    /**
     * Thresholds passed to whichever source is registered when listening starts: no distance
     * threshold and a 1000 ms interval, so fixes are requested at most about once a second however
     * far the device moves.
     */
    private float minDistance = 0f;
    private long minTime = 1000L;
    private boolean listening;
    /**
     * followMode recentres on every accepted fix. followPending recentres once on the next fix
     * that passes the touch-delay check.
     */
    private boolean followMode, followPending;
    private Location lastLocation;
    final LocationButton clickButton;
    private LocationManager systemLocationManager;
    private LocationProvider kalmanProvider;

    LocationTracker(MapManager host) {
        this.providerFilter = LocationSource.ALL;
        this.useKalmanFilter = true;
        this.host = host;
        // Only one of the two source fields is set. Every later use checks the same static flag to
        // pick the one that exists.
        if (MapManager.useKalmanProvider) {
            kalmanProvider = new LocationProvider(host.activityRef.get());
        } else {
            systemLocationManager = (LocationManager) host.activityRef.get()
                .getSystemService(Context.LOCATION_SERVICE);
        }
        // These setters write to host.mapViewHolder.locationLayer's renderer, so the host must
        // build mapViewHolder before constructing this tracker.
        setAccuracyVisible(false);
        setMarkerColor(0xFF3333CC);
        setMarkerStyle(defaultLocationShader);
        clickButton = new LocationButton(host);
        setupButton();
    }

    private void setupButton() {
        clickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap leaves follow mode if it is on; otherwise it centres once on the last fix
                // without starting follow mode.
                if (host.isFollowing()) {
                    host.setFollowMode(false);
                } else {
                    moveToLocation();
                }
            }
        });
        clickButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The long press is consumed, by returning true, only when it actually turns
                // follow mode on. Every other path returns false and leaves the event unconsumed.
                if (!useKalmanFilter) {
                    return false;
                }
                if (host.isFollowing()) {
                    return false;
                }
                if (moveToLocation()) {
                    ThemeValidator.showToast(host.activityRef.get(), host
                        .resources
                        .getString(MapResources.TextId.map_message_my_location_follow), Toast
                        .LENGTH_SHORT);
                    host.resetTime();
                    host.setFollowMode(true);
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * Returns true only when a fix exists and lies inside the current visible map area. Each
     * failure shows its own toast and leaves the map untouched.
     */
    private boolean moveToLocation() {
        Location location = host.getLastLocation();
        if (location == null) {
            ThemeValidator.showToast(host.activityRef.get(), host.resources.getString
                (MapResources.TextId.map_message_my_location_unknown), Toast.LENGTH_SHORT);
            return false;
        } else {
            GeoPoint geoPoint = new GeoPoint(location.getLatitude(), location.getLongitude());
            if (!host.isPointVisible(geoPoint)) {
                ThemeValidator.showToast(host.activityRef.get(), host.resources.getString
                    (MapResources.TextId.map_message_my_location_outside), Toast.LENGTH_SHORT);
                return false;
            } else {
                // Below zoom 14 the map zooms in to 14. The scale 1 << 14 = 16384 is 2^14, the
                // scale of zoom level 14. DEFAULT mode animates there; other modes jump by editing
                // the current MapPosition, which keeps its bearing and tilt.
                if (host.getZoomLevel() < 14) {
                    switch (host.getNavigationMode()) {
                        case DEFAULT:
                            host.animateToPosition(new MapPosition(geoPoint.getLatitude(), geoPoint
                                .getLongitude(), 1 << 14));
                            break;
                        default:
                            MapPosition mapPosition = host.getMapPosition();
                            mapPosition.setPosition(geoPoint);
                            mapPosition.setZoomLevel(14);
                            host.setMapPosition(mapPosition);
                            break;
                    }
                } else {
                    // At zoom 14 or deeper only the centre changes and the zoom is kept.
                    switch (host.getNavigationMode()) {
                        case DEFAULT:
                            host.animateTo(geoPoint);
                            break;
                        default:
                            host.setCenter(geoPoint);
                            break;
                    }
                }
                return true;
            }
        }
    }

    void setAccuracyVisible(boolean state) {
        accuracyVisible = state;
        // When shown, the accuracy circle appears from zoom 16 upward. Integer.MAX_VALUE is a
        // threshold no zoom level reaches, so passing false hides it at every zoom.
        host.mapViewHolder.locationLayer.locationRenderer.setShowAccuracyZoom(state ? 16 : Integer
            .MAX_VALUE);
    }

    boolean isKalmanEnabled() {
        // Always false when the system LocationManager path is in use.
        return MapManager.useKalmanProvider ? kalmanProvider.isKalmanEnabled() : false;
    }

    void setKalmanEnabled(boolean enabled) {
        if (MapManager.useKalmanProvider) {
            kalmanProvider.setKalmanEnabled(enabled);
        }
    }

    boolean isKalmanActive() {
        return MapManager.useKalmanProvider ? kalmanProvider.isKalmanActive() : false;
    }

    synchronized Location getLastLocation() {
        return lastLocation;
    }

    void setMarkerColor(int value) {
        markerColor = value;
        host.mapViewHolder.locationLayer.locationRenderer.setColor(markerColor);
    }

    void setProviderFilter(LocationSource value) {
        providerFilter = value;
        // Only the Kalman source is reconfigured here. On the system path the filter is applied to
        // each fix in onLocationChanged instead.
        if (MapManager.useKalmanProvider) {
            switch (providerFilter) {
                case ALL:
                    kalmanProvider.setSource(LocationProvider.SourceType.GPS_AND_NET);
                    break;
                case GPS:
                    kalmanProvider.setSource(LocationProvider.SourceType.GPS);
                    break;
                case NETWORK:
                    kalmanProvider.setSource(LocationProvider.SourceType.NET);
                    break;
            }
        }
    }

    void setMarkerStyle(LocationMode mode) {
        markerStyle = mode;
        // Each style selects a named renderer shader and hides the accuracy circle.
        switch (markerStyle) {
            case MY_LOCATION_2:
                host.mapViewHolder.locationLayer.locationRenderer.setShader("location_2");
                setAccuracyVisible(false);
                break;
            case MY_LOCATION_1:
                host.mapViewHolder.locationLayer.locationRenderer.setShader("location_1");
                setAccuracyVisible(false);
                break;
            case MY_LOCATION_1_REVERSE:
                host.mapViewHolder.locationLayer.locationRenderer.setShader("location_1_reverse");
                setAccuracyVisible(false);
                break;
            case MY_LOCATION:
                host.mapViewHolder.locationLayer.locationRenderer.setShader("location");
                setAccuracyVisible(false);
                break;
        }
    }

    synchronized boolean isFollowing() {
        return followMode;
    }

    synchronized void setFollowMode(boolean value) {
        followMode = value;
        clickButton.setActivated(value);
        // Entering follow mode turns Kalman smoothing on and narrows the source to GPS. Leaving it
        // turns smoothing off and restores ALL.
        setKalmanEnabled(value);
        setProviderFilter(value ? LocationSource.GPS : LocationSource.ALL);
        if (host.followMessagesEnabled) {
            ThemeValidator.showToggleMessage(host.activityRef.get(), value);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        synchronized (this) {
            // The layer's visibility is synced to the listening flag on every callback, even for
            // fixes that are then dropped.
            host.mapViewHolder.locationLayer.setEnabled(listening);
            // While the Kalman filter is both active and enabled, only fixes whose provider string
            // is "kalman" pass; raw GPS or network fixes are dropped. Otherwise providerFilter
            // decides: ALL accepts every fix, and GPS or NETWORK accepts only fixes from the
            // matching LocationManager provider.
            if (MapManager.useKalmanProvider && isKalmanActive() && isKalmanEnabled()) {
                if (!"kalman".equals(location.getProvider())) {
                    return;
                }
            } else {
                switch (providerFilter) {
                    case ALL:
                        break;
                    case GPS:
                        if (!LocationManager.GPS_PROVIDER.equals(location.getProvider())) {
                            return;
                        }
                        break;
                    case NETWORK:
                        if (!LocationManager.NETWORK_PROVIDER.equals(location.getProvider())) {
                            return;
                        }
                        break;
                }
            }
            lastLocation = location;
            host.mapViewHolder.locationLayer.setPosition(lastLocation);
            host.notifyLocation(lastLocation);
            // Centring waits until the delay set by the last touch has passed, unless touches do
            // not delay following; a pending centre is cleared only when that check passes.
            if ((followPending || followMode) && (!host.touchDelaysFollow || System
                .currentTimeMillis() > host.mapViewHolder.followResumeTime)) {
                followPending = false;
                GeoPoint geoPoint = new GeoPoint(lastLocation.getLatitude(), lastLocation
                    .getLongitude());
                // The map is recentred only on a fix inside the current visible area. A pending
                // centre is still cleared when the fix lies outside it.
                if (host.isPointVisible(geoPoint)) {
                    host.setCenter(geoPoint);
                }
            }
            // In GPS navigation mode the map rotates to the fix's direction of travel. Fixes
            // without a bearing leave the rotation as it is.
            if (host.getNavigationMode() == MapMode.GPS && lastLocation.hasBearing()) {
                host.setBearing(lastLocation.getBearing());
            }
            host.compassController.locationListener.onLocation(lastLocation);
            host.updateMap(true);
        }
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    /**
     * Restarts the listener registration, then arms a one-shot centre if centerMap is set.
     */
    synchronized void setFollowPending(boolean centerMap) {
        startListening();
        followPending = centerMap;
    }

    synchronized void stopListening() {
        listening = false;
        if (MapManager.useKalmanProvider) {
            kalmanProvider.removeUpdates(this);
        } else {
            systemLocationManager.removeUpdates(this);
        }
    }

    synchronized boolean isListening() {
        return listening;
    }

    private synchronized void startListening() {
        // Drops any existing registration before registering again, and resets listening to false
        // until the new registration succeeds.
        stopListening();
        if (MapManager.useKalmanProvider) {
            // The Kalman source is asked for GPS and network fixes here whatever providerFilter
            // holds; setProviderFilter narrows it later through setSource.
            kalmanProvider.requestUpdates(LocationProvider.SourceType.GPS_AND_NET, 41, minTime,
                5000, minDistance, this, true);
            listening = true;
        } else {
            boolean init = false;
            List<String> providers = systemLocationManager.getAllProviders();
            // One request per GPS or network provider; any other provider name that
            // getAllProviders reports is skipped.
            for (String provider : providers) {
                if (LocationManager.GPS_PROVIDER.equals(provider) || LocationManager
                    .NETWORK_PROVIDER.equals
                    (provider)) {
                    systemLocationManager.requestLocationUpdates(provider, minTime, minDistance,
                        this);
                    init = true;
                }
            }
            // Stays false when the device reports neither a GPS nor a network provider.
            listening = init;
        }
    }
}
