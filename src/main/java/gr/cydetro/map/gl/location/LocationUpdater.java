/*
 * Runs a looper thread that receives GPS and/or network fixes and smooths latitude, longitude and
 * altitude, each through its own KalmanFilter. On a fixed tick it posts a synthesized location to
 * the listener on the thread that built it. Fixes and ticks both run on this thread's looper, so
 * the filters, lastLocation and tickPending are touched only there. A tick predicts once and sets
 * tickPending, which makes the next fix skip its own prediction, so each interval gets one
 * prediction step. The constructor starts the thread, and shutdown stops the updates and the
 * looper.
 */
package gr.cydetro.map.gl.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import gr.cydetro.map.gl.location.LocationSource.SourceType;

class LocationUpdater extends Thread {

	private final LocationSource source;
	/**
	 * Built in the constructor, so it belongs to the constructing thread's looper; every listener
	 * callback is posted through it.
	 */
	private final Handler mainHandler;
	private final LocationManager locationManager;
	/**
	 * Set on the updater thread in run and read by shutdown from another thread, which is why it
	 * is volatile.
	 */
	private volatile Looper looper;
	private volatile boolean quit;

	private final SourceType provider;
	private final long tickIntervalMs;
	private final long gpsMinTime;
	private final long netMinTime;
	private final float minDistance;
	private final LocationListener listener;
	private final boolean forwardUpdates;

	private Handler handler;
	private Location lastLocation;
	private boolean tickPending;
	private KalmanFilter latitudeFilter;
	private KalmanFilter longitudeFilter;
	private KalmanFilter altitudeFilter;

	private LocationListener locationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			// Drops fixes from a provider that does not match the source's current type; any other
			// type accepts both providers.
			switch (source.getSourceType()) {
			case GPS:
				if (!LocationManager.GPS_PROVIDER.equals(location.getProvider())) {
					return;
				}
				break;
			case NET:
				if (!LocationManager.NETWORK_PROVIDER.equals(location.getProvider())) {
					return;
				}
				break;
			default:
				break;
			}

			// Scale deviation to degrees deviation (rather arbitrarily)
			final double accuracy = location.getAccuracy();

			// Update Latitude
			final double locationLatitude = location.getLatitude();
			final double latitudeDeviation = accuracy * 8.99078444594291E-6;
			// The first accepted fix seeds the filter at its own value with zero velocity.
			if (latitudeFilter == null) {
				latitudeFilter = new KalmanFilter(1, 3.596313778377164E-5);
				latitudeFilter.reset(locationLatitude, 0, latitudeDeviation);
			}
			if (!tickPending) {
				latitudeFilter.predict(0);
			}
			latitudeFilter.update(locationLatitude, latitudeDeviation);

			// Update Longitude
			final double locationLongitude = location.getLongitude();
			// A degree of longitude is cos(latitude) times as long as one of latitude, so at
			// latitude 60 the deviation is twice the latitude deviation for the same accuracy.
			final double longitudeDeviation = accuracy * 8.99078444594291E-6 / Math.cos(Math.toRadians(location.getLatitude()));
			if (longitudeFilter == null) {
				longitudeFilter = new KalmanFilter(1, 3.596313778377164E-5);
				longitudeFilter.reset(locationLongitude, 0, longitudeDeviation);
			}
			if (!tickPending) {
				longitudeFilter.predict(0);
			}
			longitudeFilter.update(locationLongitude, longitudeDeviation);

			// Update Altitude
			if (location.hasAltitude()) {
				final double locationAltitude = location.getAltitude();
				// Altitude reuses the horizontal accuracy, in meters, directly as its deviation.
				final double altitudeDeviation = accuracy;
				if (altitudeFilter == null) {
					// Each predict advances by a dt of 1, whatever tickIntervalMs is.
					altitudeFilter = new KalmanFilter(1, 10);
					altitudeFilter.reset(locationAltitude, 0, altitudeDeviation);
				}
				if (!tickPending) {
					altitudeFilter.predict(0);
				}
				altitudeFilter.update(locationAltitude, altitudeDeviation);
			}

			tickPending = false;
			if (forwardUpdates) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// The raw fix is copied before posting, so the main thread gets its own
						// instance.
						listener.onLocationChanged(new Location(location));
					}
				});
			}
			// A GPS fix always becomes lastLocation. A network fix replaces only an empty value or
			// another network fix, so once a GPS fix is stored, network fixes no longer replace
			// it.
			if (location.getProvider().equals(LocationManager.GPS_PROVIDER) || (lastLocation == null) || lastLocation.getProvider().equals(LocationManager.NETWORK_PROVIDER)) {
				lastLocation = new Location(location);
			}

			// setup regular ticks to compute updates
			if (handler == null) {
				// Ticks start only after the first accepted fix, so the tick callback always finds
				// the latitude and longitude filters and lastLocation set.
				handler = new Handler(looper, tickCallback);
				handler.sendEmptyMessageDelayed(0, tickIntervalMs);
			}
		}

		@Override
		public void onStatusChanged(final String provider, final int status, final Bundle extras) {
			mainHandler.post(new Runnable() {

				@Override
				public void run() {
					listener.onStatusChanged(provider, status, extras);
				}
			});
		}

		@Override
		public void onProviderEnabled(final String provider) {
			mainHandler.post(new Runnable() {

				@Override
				public void run() {
					listener.onProviderEnabled(provider);
				}
			});
		}

		@Override
		public void onProviderDisabled(final String provider) {
			mainHandler.post(new Runnable() {

				@Override
				public void run() {
					listener.onProviderDisabled(provider);
				}
			});
		}
	};

	private Handler.Callback tickCallback = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Each tick predicts the filters once, publishes only while the source is active and
			// ready, and always reschedules itself.
			latitudeFilter.predict(0);
			longitudeFilter.predict(0);
			if (lastLocation.hasAltitude()) {
				altitudeFilter.predict(0);
			}
			if (source.isActive() && source.isReady()) {
				// Position comes from the filters; speed, bearing and accuracy are copied
				// unfiltered from lastLocation.
				final Location location = new Location("kalman");
				location.setLatitude(latitudeFilter.getPosition());
				location.setLongitude(longitudeFilter.getPosition());
				if (lastLocation.hasAltitude()) {
					location.setAltitude(altitudeFilter.getPosition());
				}
				if (lastLocation.hasSpeed()) {
					location.setSpeed(lastLocation.getSpeed());
				}
				if (lastLocation.hasBearing()) {
					location.setBearing(lastLocation.getBearing());
				}
				if (lastLocation.hasAccuracy()) {
					location.setAccuracy(lastLocation.getAccuracy());
				}
				location.setTime(System.currentTimeMillis());
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onLocationChanged(location);
					}
				});
			}
			// Removing queued ticks first keeps at most one tick pending.
			handler.removeMessages(0);
			handler.sendEmptyMessageDelayed(0, tickIntervalMs);
			tickPending = true;
			return true;
		}
	};

	LocationUpdater(
			LocationSource source,
			Context context,
			SourceType provider,
			long tickIntervalMs,
			long gpsMinTime,
			long netMinTime,
			float minDistance,
			LocationListener listener,
			boolean forwardUpdates) {
		this.source = source;
		mainHandler = new Handler();
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.provider = provider;
		this.tickIntervalMs = tickIntervalMs;
		this.gpsMinTime = gpsMinTime;
		this.netMinTime = netMinTime;
		this.minDistance = minDistance;
		this.listener = listener;
		this.forwardUpdates = forwardUpdates;
		// Starts the thread last, after every field it reads has been assigned.
		start();
	}

	@Override
	public void run() {
		setPriority(Thread.NORM_PRIORITY);
		Looper.prepare();
		looper = Looper.myLooper();

		// Registers only for providers the device has, with updates delivered on this thread's
		// looper.
		if (provider == SourceType.GPS || provider == SourceType.GPS_AND_NET) {
			if (locationManager.getProvider(LocationManager.GPS_PROVIDER) != null) {
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, gpsMinTime, minDistance, locationListener, looper);
			}
		}
		if (provider == SourceType.NET || provider == SourceType.GPS_AND_NET) {
			if (locationManager.getProvider(LocationManager.NETWORK_PROVIDER) != null) {
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, netMinTime, minDistance, locationListener, looper);
			}
		}
		// Blocks until shutdown() quits the looper; a shutdown before this point skips the loop,
		// and the updates requested above are removed here.
		if (!quit) Looper.loop();
		locationManager.removeUpdates(locationListener);
	}

	public void shutdown() {
		quit = true;
		// Can be called from another thread; the looper is quit only once run has published it.
		locationManager.removeUpdates(locationListener);
		if (looper != null) looper.quit();
	}
}
