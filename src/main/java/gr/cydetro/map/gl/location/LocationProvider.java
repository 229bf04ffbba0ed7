/*
 * Wraps each requestUpdates call in a fresh LocationUpdater and passes itself as the
 * LocationSource, so the updater reads the source type and Kalman flag set through setSource and
 * setKalmanEnabled. The ready flag is cleared on each request and on removeUpdates, and the
 * wrapping listener sets it when a location arrives. removeUpdates shuts the current updater down
 * and drops it, after which isKalmanActive is false.
 */
package gr.cydetro.map.gl.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Runs a LocationUpdater for one listener at a time; the Kalman flag decides whether the
 * updater publishes its filtered fixes.
 */
public class LocationProvider implements LocationSource {

	private final Context context;
	/**
	 * These flags are volatile so that a write made here is seen by whichever thread reads them
	 * through the LocationSource methods.
	 */
	private volatile SourceType source = SourceType.GPS_AND_NET;
	private volatile boolean kalmanEnabled;
	private volatile boolean ready;
	private LocationUpdater updater;

	public LocationProvider(Context context) {
		this.context = context;
	}

	/**
	 * Starts an updater with the given values; it is ready once its first fix has reached the
	 * listener.
	 */
	public void requestUpdates(SourceType type, long tickIntervalMs, long gpsMinTime, long netMinTime, float minDistance,
			final LocationListener listener, boolean forwardUpdates) {
		// It is cleared before the updater is built, so isReady reports false until the new
		// updater delivers its first fix.
		ready = false;
		updater = new LocationUpdater(this, context, type, tickIntervalMs, gpsMinTime, netMinTime, minDistance,
				new LocationListener() {
					@Override
					public void onLocationChanged(Location location) {
						// It is set before forwarding, so a listener that checks isReady inside
						// onLocationChanged already sees true.
						ready = true;
						listener.onLocationChanged(location);
					}

					@Override
					public void onStatusChanged(String provider, int status, Bundle extras) {
						listener.onStatusChanged(provider, status, extras);
					}

					@Override
					public void onProviderEnabled(String provider) {
						listener.onProviderEnabled(provider);
					}

					@Override
					public void onProviderDisabled(String provider) {
						listener.onProviderDisabled(provider);
					}
				}, forwardUpdates);
	}

	public void removeUpdates(LocationListener listener) {
		if (updater != null) {
			updater.shutdown();
			updater = null;
		}
		ready = false;
	}

	public void setSource(SourceType type) {
		source = type;
	}

	public boolean isKalmanEnabled() {
		return kalmanEnabled;
	}

	public void setKalmanEnabled(boolean enabled) {
		kalmanEnabled = enabled;
	}

	public boolean isKalmanActive() {
		return updater != null;
	}

	@Override
	public SourceType getSourceType() {
		return source;
	}

	@Override
	public boolean isActive() {
		// This reports the Kalman flag the caller set, not whether an updater is running;
		// isKalmanActive answers that.
		return kalmanEnabled;
	}

	@Override
	public boolean isReady() {
		return ready;
	}
}
