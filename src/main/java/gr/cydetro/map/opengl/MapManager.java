/*
 * Owns one map screen and wires its parts together: the map view holder, location tracker,
 * compass, scale bar, zoom controls and change notifier are each built with a reference back to
 * this object and call into it. Most map queries and commands are forwarded to the MapController
 * in mapViewHolder. Two listener lists carry events outward: MapListener receives location,
 * rotation, tilt, settings and reset events, and MapControl receives per-property map changes from
 * MapChangeNotifier. The activity is held only through a weak reference.
 */
package gr.cydetro.map.opengl;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import gr.cydetro.map.gl.tiles.MapSettings;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.oscim.core.BoundingBox;
import org.oscim.core.GeoPoint;
import org.oscim.core.MapPosition;
import org.oscim.map.Map;
import org.oscim.scalebar.DefaultMapScaleBar;
import org.oscim.scalebar.ImperialUnitAdapter;
import org.oscim.scalebar.MetricUnitAdapter;
import org.oscim.tiling.TileSource;
import org.oscim.tiling.source.HttpEngine;
import org.oscim.tiling.source.UrlTileSource;
import org.oscim.tiling.source.bitmap.BitmapTileSource;

class MapManager {
    /**
     * Read by LocationTracker's constructor to choose its location source, so it must be set
     * before any MapManager is constructed.
     */
    static boolean useKalmanProvider = true;
    final MapResources resources;
    /**
     * Every activityRef.get() call below assumes the activity is still alive; a collected activity
     * makes get() return null.
     */
    final WeakReference<Activity> activityRef;
    final MapController mapViewHolder;
    final CompassController compassController;
    final ScaleBarLayer scaleBar;
    final GLMapLayout layout;
    final LocationOverlay attributionView;
    final ZoomControlsManager zoomController;
    /**
     * Built only when the caller supplies its own layout; otherwise it stays null.
     */
    ControlLayout controlLayout;
    boolean s3dbEnabled;
    final MapGestures mapGestures;
    /**
     * Seconds after a touch before following resumes: a touch pushes the follow-resume time 10 s
     * ahead.
     */
    int followResumeDelay = 10;
    boolean followMessagesEnabled;
    boolean raiseTunnels;
    /**
     * When true, following resumes only after the follow-resume time set by the last touch. When
     * false, following recentres on every fix even right after a touch.
     */
    boolean touchDelaysFollow = true;
    /**
     * Seconds after a touch that TouchMapView adds to set pendingTime.
     */
    int pendingDelay = 10;
    boolean hillshadeEnabled;
    boolean backgroundEnabled;
    boolean flingEnabled;
    static boolean lightTheme;
    GeoPoint pivotPoint;
    boolean appendDefaultNames;
    boolean rotationSnapEnabled = true;
    BooleanPair gridOverlay = new BooleanPair(false, false);
    boolean buildingsEnabled = true;
    boolean touchLocked;
    boolean themeCallbackEnabled;
    boolean degreesVisible = true;
    BitmapTileSource.Builder<?> tileSourceBuilder = SourceId.DEFAULT;
    final LocationTracker locationController;
    /**
     * Half the arm length of the compass cross, in pixels, from 9 dp.
     */
    private final float crossHalfLength;
    private final Paint strokePaint;
    private final MapChangeNotifier mapNotifier;
    private boolean compassOverlayVisible;
    private float compassPitch;
    private MapMode navigationMode = MapMode.DEFAULT;
    /**
     * Copy-on-write lists let listeners be added or removed while a notification loop is running;
     * each loop walks a snapshot of the list taken when it starts.
     */
    private final List<MapListener> mapListeners = new CopyOnWriteArrayList<>();
    final List<MapControl> controlListeners = new CopyOnWriteArrayList<>();
    private HttpEngine.Factory httpFactory;

    MapManager(Activity context, GLMapLayout mapLayout) {
        activityRef = new WeakReference<>(context);
        // A null layout means a new GLMapLayout is created here. Whichever layout is used gets
        // this manager as its host before any child is built.
        layout = mapLayout != null ? mapLayout : new GLMapLayout(activityRef.get());
        layout.host = this;
        resources = new BitmapResourceLoader(activityRef.get());
        mapGestures = new MapGestures(this);
        // Must precede the location tracker, whose constructor writes to mapViewHolder's location
        // layer.
        mapViewHolder = new MapController(this);
        // Index 0 places the map view beneath every overlay view added to the layout later.
        layout.addView(mapViewHolder.mapView, 0,
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT));
        attributionView = new LocationOverlay(activityRef.get());
        compassController = new CompassController(this);
        locationController = new LocationTracker(this);
        scaleBar = new ScaleBarLayer(this);
        scaleBar.setScaleBarMode(DefaultMapScaleBar.ScaleBarMode.BOTH);
        scaleBar.setDistanceUnitAdapter(MetricUnitAdapter.INSTANCE);
        scaleBar.setSecondaryDistanceUnitAdapter(ImperialUnitAdapter.INSTANCE);
        scaleBar.setVisible(false);
        zoomController = new ZoomControlsManager(this);
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setFilterBitmap(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        // Scaled by display density: on a density-2 screen the stroke is 2 px wide and
        // crossHalfLength is 18 px.
        strokePaint.setStrokeWidth(1f * activityRef.get().getResources().getDisplayMetrics().density);
        strokePaint.setColor(Color.RED);
        crossHalfLength = 9f * activityRef.get().getResources().getDisplayMetrics().density;
        // Built last so that every component it reads through this manager already exists.
        mapNotifier = new MapChangeNotifier(this);
        if (mapLayout != null) {
            controlLayout = new ControlLayout(this);
        }
    }

    void setCompassEnabled(boolean enabled) {
        if (compassController.isEnabled() != enabled) {
            if (enabled) {
                compassController.enable();
            } else {
                compassController.disable();
            }
        }
    }

    float getCompassRotation() {
        return compassController.getCompassRotation();
    }

    boolean isCompassAvailable() {
        return compassController.isCompassAvailable();
    }

    boolean isDegreesVisible() {
        return degreesVisible;
    }

    CompassType getCompassType() {
        return compassController.getCompassType();
    }

    Location getLastLocation() {
        return locationController.getLastLocation();
    }

    void setLocationTracking(boolean enabled) {
        setLocationTracking(enabled, false);
    }

    /**
     * Acts only when the requested state differs from the current one. Enabling goes through
     * setFollowPending, which starts listening and, if centerMap is set, centres on the next
     * usable fix.
     */
    void setLocationTracking(boolean enabled, boolean centerMap) {
        if (locationController.isListening() != enabled) {
            if (enabled) {
                locationController.setFollowPending(centerMap);
            } else {
                locationController.stopListening();
            }
        }
    }

    boolean isFollowing() {
        return locationController.isFollowing();
    }

    void setFollowMode(boolean enabled) {
        // The previous state is captured so that MapListeners receive onReset only on a real
        // change, not when the same mode is set again.
        boolean fire = locationController.isFollowing();
        locationController.setFollowMode(enabled);
        if (enabled != fire) {
            notifyReset();
        }
    }

    Map getMap() {
        return mapViewHolder.getMap();
    }

    void setScaleBarVisible(boolean visible) {
        scaleBar.setVisible(visible);
    }

    static void setLightTheme(boolean value) {
        lightTheme = value;
    }

    int getZoomLevel() {
        return mapViewHolder.getZoomLevel();
    }

    void drawCompassOverlay(Canvas canvas) {
        if (compassOverlayVisible) {
            float x = layout.getWidth() * 0.5F;
            // The cross centre moves down with compassPitch: 0 gives mid-height, 1 the bottom
            // edge; the vertical arm spans crossHalfLength on each side.
            float y = layout.getHeight() * (0.5F * compassPitch + 0.5F) - crossHalfLength;
            float stopX = layout.getWidth() * 0.5F;
            float stopY = layout.getHeight() * (0.5F * compassPitch + 0.5F) + crossHalfLength;
            canvas.drawLine(x, y, stopX, stopY, strokePaint);
            // The horizontal arm sits at the same centre height and spans crossHalfLength either
            // side of mid-width.
            canvas.drawLine(layout.getWidth() * 0.5F - crossHalfLength, layout.getHeight() * (0.5F * compassPitch + 0.5F)
                    , layout.getWidth() * 0.5F + crossHalfLength, layout.getHeight() * (0.5F * compassPitch + 0.5F),
                    strokePaint);
        }
    }

    void onTouch(MotionEvent motionEvent) {
        zoomController.handleTouch(motionEvent);
    }

    float getBearing() {
        return mapViewHolder.getBearing();
    }

    void setBearing(float angle) {
        mapViewHolder.setBearing(angle);
    }

    GeoPoint getCenter() {
        return mapViewHolder.getCenter();
    }

    void setCenter(GeoPoint point) {
        mapViewHolder.setCenter(point);
    }

    BoundingBox getBoundingBox() {
        return mapViewHolder.getBoundingBox();
    }

    MapMode getNavigationMode() {
        return navigationMode;
    }

    void setNavigationMode(MapMode mapMode) {
        // DEFAULT allows rotation and tilt, GPS and COMPASS_2D allow tilt only, and COMPASS_3D
        // allows neither. The stored mode is also read by LocationTracker to choose between
        // animating and jumping and to apply GPS bearings.
        switch (mapMode) {
            case DEFAULT:
                setRotationEnabled(true);
                setTiltEnabled(true);
                break;
            case GPS:
            case COMPASS_2D:
                setRotationEnabled(false);
                setTiltEnabled(true);
                break;
            case COMPASS_3D:
                setRotationEnabled(false);
                setTiltEnabled(false);
                break;
        }
        navigationMode = mapMode;
    }

    MapPosition getMapPosition() {
        return mapViewHolder.getMapPosition();
    }

    void setMapPosition(MapPosition position) {
        mapViewHolder.setMapPosition(position);
    }

    void setRotationEnabled(boolean enabled) {
        mapViewHolder.setRotationEnabled(enabled);
    }

    double getScale() {
        return mapViewHolder.getScale();
    }

    float getTilt() {
        return mapViewHolder.getTilt();
    }

    void setTilt(float tilt) {
        mapViewHolder.setTilt(tilt);
    }

    void setTiltEnabled(boolean enabled) {
        mapViewHolder.setTiltEnabled(enabled);
    }

    void onResume() {
        mapViewHolder.onResume();
    }

    void onPause() {
        mapViewHolder.onPause();
    }

    void onDestroy() {
        // The map is shut down first, then each component that bound itself to the map's events,
        // including the change notifier, is torn down.
        mapViewHolder.onDestroy();
        compassController.destroy();
        scaleBar.destroy();
        zoomController.destroy();
        mapNotifier.destroy();
    }

    void notifyRotate(double value) {
        for (final MapListener listener : mapListeners) {
            listener.onRotate(value);
        }
    }

    void notifyTiltChanged(double value) {
        for (final MapListener listener : mapListeners) {
            listener.onTilt(value);
        }
    }

    void notifyLocation(Location location) {
        for (final MapListener listener : mapListeners) {
            listener.onLocation(location);
        }
    }

    void notifySettingsChanged(MapSettings newSettings, MapSettings oldSettings) {
        for (final MapListener listener : mapListeners) {
            listener.onSettingsChanged(newSettings, oldSettings);
        }
    }

    private void notifyReset() {
        for (final MapListener listener : mapListeners) {
            listener.onReset();
        }
    }

    void notifyBearing(float value) {
        for (final MapControl listener : controlListeners) {
            listener.setBearing(value);
        }
    }

    void notifyCenter(GeoPoint value) {
        for (final MapControl listener : controlListeners) {
            listener.setCenter(value);
        }
    }

    void notifyPosition(MapPosition value) {
        for (final MapControl listener : controlListeners) {
            listener.setPosition(value);
        }
    }

    void notifyScale(double value) {
        for (final MapControl listener : controlListeners) {
            listener.setScale(value);
        }
    }

    void notifyTilt(float value) {
        for (final MapControl listener : controlListeners) {
            listener.setTilt(value);
        }
    }

    void notifyZoomLevel(int value) {
        for (final MapControl listener : controlListeners) {
            listener.setZoomLevel(value);
        }
    }

    void animateTo(GeoPoint point) {
        mapViewHolder.animateTo(point);
    }

    void animateToPosition(MapPosition pos) {
        mapViewHolder.animateToPosition(pos);
    }

    TileSource buildTileSource(UrlTileSource.Builder<?> builder) {
        // Every URL tile source built through here uses the HTTP engine factory stored on this
        // manager.
        return builder.httpFactory(httpFactory).build();
    }


    void clearMap() {
        mapViewHolder.clearMap();
    }

    /**
     * False while no settings are applied or no fix exists. When the bounding box is unavailable,
     * a known fix counts as visible.
     */
    boolean isLocationVisible() {
        if (mapViewHolder.settings != null) {
            Location location = getLastLocation();
            if (location != null) {
                BoundingBox boundingBox = getBoundingBox();
                return boundingBox != null ? boundingBox.contains(new GeoPoint(location.getLatitude(),
                        location.getLongitude())) : true;
            }
        }
        return false;
    }

    /**
     * Same rule without the fix lookup: no settings gives false, and no bounding box gives true.
     */
    boolean isPointVisible(GeoPoint geoPoint) {
        if (mapViewHolder.settings == null) {
            return false;
        } else {
            BoundingBox boundingBox = getBoundingBox();
            return boundingBox != null ? boundingBox.contains(geoPoint) : true;
        }
    }

    void applySettings(MapSettings mapSettings) {
        mapViewHolder.applySettings(mapSettings);
    }

    void resetTime() {
        mapViewHolder.resetTime();
    }

    void updateMap(boolean render) {
        mapViewHolder.updateMap(render);
    }

    void zoomIn() {
        mapViewHolder.zoomIn();
    }

    void zoomOut() {
        mapViewHolder.zoomOut();
    }
}
