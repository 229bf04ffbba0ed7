/*
 * Builds a VTM map view and rebuilds its layer stack each time applySettingsAndTheme receives a
 * MapSettings. That call validates themes if asked, checks the language and loads the render theme
 * with a fallback. It then adds one tile layer per source, merging several map files into one
 * multi-source, and refreshes background, hillshade, grid, zoom limits and map bounds.
 * addLayerOrdered keeps every added layer in a fixed stacking order. The settings field and the
 * cached language list are shared state read by most getters. One MapPosition instance is reused
 * by all position getters, so each call overwrites what the previous one returned.
 */
package gr.cydetro.map.opengl;

import android.graphics.Color;
import android.location.Location;
import android.os.Handler;

import gr.cydetro.map.gl.tiles.MapSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.oscim.android.MapView;
import org.oscim.backend.canvas.Paint;
import org.oscim.core.BoundingBox;
import org.oscim.core.GeoPoint;
import org.oscim.core.MapElement;
import org.oscim.core.MapPosition;
import org.oscim.core.Tag;
import org.oscim.core.Tile;
import org.oscim.layers.Layer;
import org.oscim.layers.MapEventLayer;
import org.oscim.layers.TileGridLayer;
import org.oscim.layers.tile.MapTile;
import org.oscim.layers.tile.TileLayer;
import org.oscim.layers.tile.bitmap.BitmapTileLayer;
import org.oscim.layers.tile.buildings.BuildingLayer;
import org.oscim.layers.tile.buildings.S3DBTileLayer;
import org.oscim.layers.tile.vector.OsmTileLayer;
import org.oscim.layers.tile.vector.VectorTileLayer;
import org.oscim.layers.tile.vector.labeling.LabelLayer;
import org.oscim.map.Layers;
import org.oscim.map.Map;
import org.oscim.renderer.MapRenderer;
import org.oscim.renderer.bucket.RenderBuckets;
import org.oscim.theme.ExternalRenderTheme;
import org.oscim.theme.IRenderTheme;
import org.oscim.theme.ThemeCallback;
import org.oscim.theme.ThemeFile;
import org.oscim.theme.ThemeLoader;
import org.oscim.theme.VtmThemes;
import org.oscim.theme.XmlRenderThemeMenuCallback;
import org.oscim.theme.XmlRenderThemeStyleLayer;
import org.oscim.theme.XmlRenderThemeStyleMenu;
import org.oscim.theme.styles.RenderStyle;
import org.oscim.theme.styles.TextStyle;
import org.oscim.tiling.TileSource;
import org.oscim.tiling.source.bitmap.BitmapTileSource;
import org.oscim.tiling.source.mapfile.IMapFileTileSource;
import org.oscim.tiling.source.mapfile.MapFileTileSource;
import org.oscim.tiling.source.mapfile.MapFileUtils;
import org.oscim.tiling.source.mapfile.MapInfo;
import org.oscim.tiling.source.mapfile.MultiMapFileTileSource;

/**
 * Manages the map view, its layers, the render theme and the map sources.
 */
class MapController {
    private static final Logger LOG = Logger.getLogger("talent-map-gl");

    /**
     * Filled lazily by getLanguages and cleared each time new settings are applied.
     */
    private final List<String> languages = new ArrayList<>();

    /**
     * Matched by the tunnel hook in addTileLayer.
     */
    private static final Tag TUNNEL_TAG = new Tag("tunnel", "yes");
    final MapManager host;
    final Handler handler;
    final Runnable locationRunnable;
    MapSettings settings;
    IRenderTheme renderTheme;
    GeoPointListener pointListener;
    MapView mapView;
    private XmlRenderThemeStyleMenu styleMenu;
    private BitmapTileLayer backgroundLayer;
    private BitmapTileLayer hillshadeLayer;
    private TileGridLayer gridLayer;
    final TouchMapLayer locationLayer;
    private final ThemeCallback themeCallback;

    long followResumeTime = 0L;
    long pendingTime = 0L;
    /**
     * Scratch object reused by every getter; getMapPosition hands out this same instance, so
     * callers that keep it must copy it.
     */
    private final MapPosition mapPosition = new MapPosition();


    MapController(MapManager host) {
        this.host = host;
        this.handler = new Handler();

        // Tile size is fixed before the view exists; applySettingsAndTheme later copies Tile.SIZE
        // into the settings and uses it to fit the bounding box.
        Tile.SIZE = Tile.calculateTileSize();
        mapView = new TouchMapView(this);
        MapRenderer.setBackgroundColor(MapManager.lightTheme ? Color.WHITE : Color.DKGRAY);
        locationLayer = new TouchMapLayer(this);
        locationLayer.setEnabled(false);
        mapView.map().layers().add(locationLayer);

        this.locationRunnable = new Runnable() {
            @Override
            public void run() {
                // Acts only while location listening and follow mode are both on; DEFAULT
                // navigation mode jumps straight to the fix, while every other mode animates
                // there.
                if (host.locationController.isListening() && host.isFollowing()) {
                    Location loc = host.getLastLocation();
                    GeoPoint geoPoint = new GeoPoint(loc.getLatitude(), loc.getLongitude());
                    switch (host.getNavigationMode()) {
                        case DEFAULT:
                            host.setCenter(geoPoint);
                            break;

                        default:
                            host.animateTo(geoPoint);
                            break;
                    }
                }
            }
        };

        // Passes every theme color through ThemeColors; it is handed to ThemeLoader only when
        // host.themeCallbackEnabled is set.
        themeCallback = new ThemeCallback() {
            @Override
            public int getColor(RenderStyle origin, int color) {
                return ThemeColors.getColor(color);
            }
        };
    }

    /**
     * The grid is always torn down and rebuilt. visibleFlag draws red lines and enabledFlag adds
     * bold red captions, while the line color stays 0 when only enabledFlag is set. Line width is
     * 1.2 dp, so density 3 gives 3.6 px.
     */
    void setGridOverlay(BooleanPair grid) {
        Layers layers = getMap().layers();

        if (gridLayer != null) {
            gridLayer.setEnabled(false);
            layers.remove(gridLayer);
            gridLayer = null;
        }

        if (grid.enabledFlag || grid.visibleFlag) {
            float density = host.activityRef.get().getResources().getDisplayMetrics().density;
            int lineColor = 0;
            if (grid.visibleFlag) lineColor = Color.RED;

            gridLayer = new TileGridLayer(getMap(), lineColor, 1.2f * density,
                    grid.enabledFlag
                            ? TextStyle.builder().isCaption(true).color(Color.RED).fontSize(12 * density).fontStyle(Paint.FontStyle.BOLD).build()
                            : null, 1);
            gridLayer.setEnabled(true);
            addLayerOrdered(gridLayer);
        }
    }

    /**
     * Same remove-then-recreate pattern as the grid, with the source built from
     * host.tileSourceBuilder.
     */
    void setBackgroundLayer(boolean backgroundEnabled) {
        Layers layers = getMap().layers();

        if (backgroundLayer != null) {
            backgroundLayer.setEnabled(false);
            layers.remove(backgroundLayer);
            backgroundLayer = null;
        }
        if (backgroundEnabled) {
            backgroundLayer = new BitmapTileLayer(getMap(), host.buildTileSource(host.tileSourceBuilder));
            backgroundLayer.setEnabled(true);
            addLayerOrdered(backgroundLayer);
        }
    }

    /**
     * get the map object
     */
    Map getMap() {
        return mapView.map();
    }

    /**
     * get the current bearing angle
     */
    float getBearing() {
        getMap().getMapPosition(mapPosition);
        // The sign is flipped against the map position, matching setBearing: setBearing(30)
        // rotates the viewport to -30, and this then returns 30.
        return -mapPosition.getBearing();
    }

    /**
     * set the bearing angle
     */
    void setBearing(float angle) {
        getMap().viewport().setRotation(-angle);
    }

    /**
     * get center position
     */
    GeoPoint getCenter() {
        getMap().getMapPosition(mapPosition);
        return mapPosition.getGeoPoint();
    }

    /**
     * set center position
     */
    void setCenter(GeoPoint center) {
        // Reading the current position first keeps zoom, bearing and tilt, so only the center
        // moves.
        getMap().getMapPosition(mapPosition);
        mapPosition.setPosition(center);
        getMap().setMapPosition(mapPosition);
    }

    /**
     * get the languages available in the map files
     */
    List<String> getLanguages() {
        // Returns null until valid settings exist; afterwards the sorted result is cached until
        // applySettingsAndTheme clears it.
        if (!isReady()) return null;
        if (languages.isEmpty()) {
            // TreeSet merges duplicate codes across map files and sorts them.
            Set<String> set = new TreeSet<>();

            for (TileSource source : settings.layers) {
                if (!(source instanceof MapFileTileSource)) continue;
                MapInfo mapInfo = ((MapFileTileSource) source).getMapInfo();
                if (mapInfo == null) {
                    // map file has not been opened before
                    MapFileTileSource tileSource = new MapFileTileSource();
                    tileSource.setMapFile(source.getOption("file"));
                    tileSource.open();
                    mapInfo = tileSource.getMapInfo();
                    tileSource.close();
                }
                if (mapInfo == null) continue;
                if (mapInfo.languagesPreference == null) {
                    // The empty string stands for the map's default names.
                    set.add("");
                    continue;
                }
                String[] codes = mapInfo.languagesPreference.split(",");
                // A list such as "en,de" yields "", "de", "en" after sorting, while a single code
                // "en" adds only "en" with no default entry.
                if (codes.length > 1) set.add("");  // default language
                Collections.addAll(set, codes);
            }
            languages.addAll(set);
        }

        return languages;
    }

    /**
     * get bounding box of all the map files
     */
    BoundingBox getBoundingBox() {
        BoundingBox bbox = null;

        for (TileSource source : settings.layers) {
            if (!(source instanceof MapFileTileSource)) continue;
            MapInfo mapInfo = ((MapFileTileSource) source).getMapInfo();
            // One unopened map file makes the whole result null, so a partial box is never used;
            // with no map-file sources the result is null as well.
            if (mapInfo == null) {
                // map file has not been opened before
                return null;
            }
            // The result is the union of all map-file boxes.
            bbox = (bbox == null) ? mapInfo.boundingBox : bbox.extendBoundingBox(mapInfo.boundingBox);
        }
        return bbox;
    }

    /**
     * get the current map position
     */
    MapPosition getMapPosition() {
        // Null until settings have been applied at least once.
        if (settings == null) return null;
        getMap().getMapPosition(mapPosition);
        return mapPosition;
    }

    /**
     * set the map position
     */
    void setMapPosition(MapPosition pos) {
        getMap().setMapPosition(pos);
    }

    /**
     * enable/disable rotation gesture
     */
    void setRotationEnabled(boolean enabled) {
        getMap().getEventLayer().enableRotation(enabled);
    }

    /**
     * get the current scale
     */
    double getScale() {
        getMap().getMapPosition(mapPosition);
        return mapPosition.getScale();
    }

    /**
     * get the current tilt angle
     */
    float getTilt() {
        getMap().getMapPosition(mapPosition);
        // Sign flipped the same way as the bearing, to match setTilt.
        return -mapPosition.getTilt();
    }

    /**
     * set the tilt angle
     */
    void setTilt(float angle) {
        getMap().viewport().setTilt(-angle);
    }

    /**
     * enable/disable tilt gesture
     */
    void setTiltEnabled(boolean enabled) {
        getMap().getEventLayer().enableTilt(enabled);
    }

    void setHillshadeLayer(boolean hillshadeEnabled) {
        Layers layers = getMap().layers();
        if (hillshadeLayer != null) {
            hillshadeLayer.setEnabled(false);
            layers.remove(hillshadeLayer);
            hillshadeLayer = null;
        }
        if (hillshadeEnabled) {
            hillshadeLayer = new BitmapTileLayer(getMap(), host.buildTileSource(SourceId.HILLSHADE));
            hillshadeLayer.setEnabled(true);
            addLayerOrdered(hillshadeLayer);
        }
    }

    /**
     * Called during theme loading with the theme's style menu. It stores the menu and falls back
     * to the menu's default style when none is set. It returns the style's categories plus those
     * of its overlays: the overlays listed in settings.overlays, or when none are listed, the ones
     * enabled by default. An unknown style id logs a warning, clears style and overlays, and
     * returns null.
     */
    private XmlRenderThemeMenuCallback createStyleMenuCallback() {
        return new XmlRenderThemeMenuCallback() {
            @Override
            public Set<String> getCategories(XmlRenderThemeStyleMenu menu) {
                Set<String> result = null;

                styleMenu = menu;
                if (settings.style == null) {
                    settings.style = menu.getDefaultValue();
                }

                XmlRenderThemeStyleLayer style = menu.getLayer(settings.style);
                if (style == null) {
                    LOG.warning("Invalid style " + settings.style);
                    settings.style = null;
                    settings.overlays = null;
                } else {
                    result = style.getCategories();
                    if (settings.overlays != null) {
                        List<String> list = Arrays.asList(settings.overlays);
                        for (XmlRenderThemeStyleLayer layer : style.getOverlays()) {
                            if (list.contains(layer.getId())) result.addAll(layer.getCategories());
                        }
                    } else {
                        for (XmlRenderThemeStyleLayer layer : style.getOverlays()) {
                            if (layer.isEnabled()) result.addAll(layer.getCategories());
                        }
                    }
                }
                return result;
            }
        };
    }

    private ThemeFile loadTheme(MapSettings baseSettings) {
        ThemeFile theme;
        // Cleared first so a previous theme's menu does not survive when the new theme supplies
        // none.
        styleMenu = null;
        if (baseSettings.themeFile != null) {
            baseSettings.themeFile.setMenuCallback(createStyleMenuCallback());
            theme = baseSettings.themeFile;
        } else if (!baseSettings.theme.toLowerCase(Locale.ENGLISH).endsWith("." + ResourceFormat.XML.extension)) {
            theme = VtmThemes.valueOf(baseSettings.theme);
        } else {
            try {
                theme = new ExternalRenderTheme(baseSettings.theme, createStyleMenuCallback());
            } catch (Exception e) {
                LOG.log(Level.SEVERE, e.getMessage(), e);
                // Rethrown after logging; applySettingsAndTheme catches it and falls back to the
                // default theme.
                throw e;
            }
        }
        return theme;
    }

    /**
     * get the current zoom level
     */
    int getZoomLevel() {
        getMap().getMapPosition(mapPosition);
        return mapPosition.getZoomLevel();
    }

    /**
     * set max allowed zoom level
     *
     * @param zoomLevel max zoom level
     */
    void setMaxZoom(int zoomLevel) {
        // Keeps the viewport limit and the zoom button limit in step.
        getMap().viewport().setMaxZoomLevel(zoomLevel);
        host.zoomController.setMaxZoomLimit(zoomLevel);
    }

    /**
     * set min allowed zoom level
     *
     * @param zoomLevel min zoom level
     */
    void setMinZoom(int zoomLevel) {
        getMap().viewport().setMinZoomLevel(zoomLevel);
        host.zoomController.setMinZoomLimit(zoomLevel);
    }

    void onResume() {
        mapView.onResume();
    }

    void onPause() {
        mapView.onPause();
    }

    void onDestroy() {
        try {
            // Pending follow updates are removed before the layers and the view are torn down; any
            // failure is logged and not passed on.
            handler.removeCallbacks(locationRunnable);
            removeLayers(true);
            mapView.onDestroy();
        } catch (Exception e) {
            LOG.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    /**
     * Finds the first layer the new one must sit below and inserts there, or appends when none is
     * found. Given [event, tile, label, location], a building layer skips event and tile and stops
     * at the label (index 2), giving [event, tile, building, label, location]. A grid layer also
     * skips the label and lands at index 3, just before the location layer.
     */
    private void addLayerOrdered(Layer layer) {
        // keeps the layers in this order:
        // MapEventLayer
        // TileLayer
        // BuildingLayer
        // LabelLayer
        // other layers

        Layers layers = getMap().layers();

        int pos = Integer.MIN_VALUE;
        for (int i = 0, n = layers.size(); i < n; i++) {
            Layer other = layers.get(i);

            if (other instanceof MapEventLayer) continue;
            if (other instanceof TileLayer) continue;

            if (!(layer instanceof TileLayer)) {
                if (other instanceof BuildingLayer) continue;

                if (!(layer instanceof BuildingLayer) && other instanceof LabelLayer) continue;
            }

            pos = i;
            break;
        }
        if (pos != Integer.MIN_VALUE) layers.add(pos, layer);
        else layers.add(layer);
    }

    /**
     * animate to a position
     */
    void animateTo(GeoPoint geoPoint) {
        getMap().animator().animateTo(geoPoint);
    }

    void animateToPosition(MapPosition pos) {
        // Animates over 500 ms.
        getMap().animator().animateTo(500, pos);
    }

    void clearMap() {
        getMap().clearMap();
    }

    boolean isReady() {
        return settings != null && settings.isValid();
    }

    /**
     * The preferred language comes from settings. With host.appendDefaultNames, a localized name
     * differing from the default name gets it appended, for example "Munich (München)".
     */
    private void configureSource(IMapFileTileSource source) {
        source.setPreferredLanguage(settings.language);
        source.setCallback(new MapFileTileSource.Callback() {
            @Override
            public String extractLocalized(String names) {
                String result = MapFileUtils.extract(names, settings.language);
                if (!host.appendDefaultNames) return result;
                // add default name if it is not the same
                String defaultName = MapFileUtils.extract(names, null);
                if (result.equals(defaultName)) return result;
                return result + " (" + defaultName + ")";
            }
        });
    }

    /**
     * applies the given settings
     */
    void applySettings(MapSettings baseSettings) {
        applySettingsAndTheme(baseSettings, false);
    }

    /**
     * applies the given settings and themes
     */
    Outcome applySettingsAndTheme(MapSettings baseSettings, boolean validateTheme) {
        // At least one source is required; otherwise this throws before any state changes.
        if (baseSettings.layers == null || baseSettings.layers.isEmpty())
            throw new IllegalArgumentException();

        // validate the themes
        if (validateTheme) {
            // Validation runs before anything is touched; failures are joined one per line as
            // "file: message" and returned without applying the settings.
            String errorMessage = "";

            for (TileSource source : baseSettings.layers) {
                if (source instanceof MapFileTileSource) {
                    String mapFile = source.getOption("file");
                    Outcome outcome = ThemeValidator.validateMapTheme(mapFile);
                    if (!outcome.isEmpty()) {
                        if (errorMessage.length() > 0) errorMessage += "\n";
                        errorMessage += new File(mapFile).getName() + ": " + outcome.getMessage();
                    }
                }
            }
            if (errorMessage.length() > 0) return new Outcome(errorMessage);
        }

        // update the settings
        MapSettings oldSettings = this.settings;
        // Assigned before getLanguages runs, because that method reads this.settings to find the
        // new map files.
        this.settings = baseSettings;
        this.languages.clear();

        // Only on a re-apply: strips the tile, building and label layers of the previous settings,
        // and other layers stay.
        if (oldSettings != null) removeLayers(false);

        // check languages
        List<String> langs = getLanguages();
        // A language missing from every map file is reset to null.
        if (langs != null && !langs.contains(baseSettings.language)) baseSettings.language = null;


        // set the theme
        Outcome outcome = Outcome.EMPTY;
        this.renderTheme = null;
        // Neutral background until a render theme supplies its own.
        MapRenderer.setBackgroundColor(0xffeeeeee);

        if (baseSettings.hasMapFileSource()) {
            // update the render theme
            if (baseSettings.themeFile != null || (!validateTheme && baseSettings.theme != null)) {
                // leave as is
            } else {
                // reset the theme
                outcome = resolveTheme(baseSettings.theme);
                // The theme is resolved when no theme file is given and either validation was
                // asked for or no theme name is set; a resolution error also drops the style and
                // overlays chosen for the old theme.
                if (!outcome.isEmpty()) {
                    // reset the settings parameters
                    baseSettings.style = null;
                    baseSettings.overlays = null;
                }
            }
            try {
                // A failed load is reported in the outcome, but the default theme is loaded so the
                // map still renders.
                this.renderTheme = ThemeLoader.load(this.loadTheme(baseSettings), host.themeCallbackEnabled ? themeCallback : null);
            } catch (Exception e) {
                outcome = new Outcome(e.getMessage());
                this.renderTheme = ThemeLoader.load(VtmThemes.DEFAULT, host.themeCallbackEnabled ? themeCallback : null);
            }
            MapRenderer.setBackgroundColor(this.renderTheme.getMapBackground());
        } else {
            // reset style menu
            this.styleMenu = null;
        }

        // Every source raises this value: bitmap sources to their own maximum, and vector layers
        // to at least 20.
        int maxZoom = Integer.MIN_VALUE;

        // set the sources
        baseSettings.tileSize = Tile.SIZE;
        MultiMapFileTileSource multiTileSource = new MultiMapFileTileSource();
        for (TileSource tileSource : baseSettings.layers) {
            if (tileSource instanceof BitmapTileSource) {
                BitmapTileLayer tileLayer = new BitmapTileLayer(getMap(), tileSource);
                addLayerOrdered(tileLayer);
                maxZoom = Math.max(maxZoom, tileSource.getZoomLevelMax());
            } else if (tileSource instanceof MapFileTileSource) {
                MapFileTileSource mapFileTileSource = (MapFileTileSource) tileSource;
                // Several map files are merged into one multi-source so that a single vector,
                // building and label layer serves them all; configureSource is applied to the
                // merged source after the loop.
                if (baseSettings.hasMultipleMapFileSources()) {
                    multiTileSource.add(mapFileTileSource);
                } else {
                    configureSource(mapFileTileSource);
                    maxZoom = addTileLayer(mapFileTileSource, maxZoom);
                }
            } else {
                maxZoom = addTileLayer(tileSource, maxZoom);
            }
        }
        if (baseSettings.hasMultipleMapFileSources()) {
            configureSource(multiTileSource);
            maxZoom = addTileLayer(multiTileSource, maxZoom);
        }
        // Background and hillshade are tile layers, so addLayerOrdered places them after the
        // source tile layers just added and before buildings and labels.
        setBackgroundLayer(host.backgroundEnabled);
        setHillshadeLayer(host.hillshadeEnabled);

        // get the bounding box
        BoundingBox boundingBox = getBoundingBox();
        // The box is fitted into a square 4 tiles wide, and min zoom is one below the fitted level
        // but never under 2: a fit at level 8 gives min 7, and a fit at 2 gives 2. Only the
        // scratch position is used; the visible map position does not change.
        if (boundingBox != null) {
            getMap().viewport().setMapLimit(boundingBox);
            // find a good place as default
            mapPosition.setByBoundingBox(boundingBox, 4 * Tile.SIZE, 4 * Tile.SIZE);
            setMinZoom(Math.max(2, mapPosition.getZoomLevel() - 1));
        } else {
            // don't bother
            getMap().viewport().setMapLimit(0, 0, 1, 1);
            setMinZoom(2);
        }
        setMaxZoom(maxZoom);

        host.attributionView.setText(baseSettings.attribution);

        // apply and store the grid overlay
        setGridOverlay(host.gridOverlay);

        // change the scale bar if needed
        host.scaleBar.redrawScaleBar();

        // change location helper
        if (host.controlLayout != null) host.controlLayout.showControls();

        // callback
        host.notifySettingsChanged(baseSettings, oldSettings);

        return outcome;
    }

    /**
     * For a null path, the first map file that validates and has a same-named XML theme beside it
     * wins. If none does, the built-in default is used and the last validation outcome is
     * returned. Names without the XML extension are taken as built-in names unchecked. XML paths
     * are validated, and on failure the default theme is set and the error returned.
     */
    private Outcome resolveTheme(String path) {
        Outcome outcome;
        if (path == null) {
            // set default theme
            outcome = Outcome.EMPTY;
            for (TileSource source : settings.layers) {
                if (source instanceof MapFileTileSource) {
                    String mapFile = source.getOption("file");

                    // reset to map specific theme; none beside the map is no error
                    String baseName = ThemeValidator.getBaseName(mapFile);
                    File mapSpecificThemeFile = new File(new File(mapFile).getParent(), baseName + "." + ResourceFormat.XML.extension);
                    outcome = ThemeValidator.validateMapTheme(mapFile);
                    if (outcome.isEmpty() && mapSpecificThemeFile.exists()) {
                        settings.theme = mapSpecificThemeFile.getAbsolutePath();

                        return Outcome.EMPTY;
                    }
                }
            }
            settings.theme = VtmThemes.DEFAULT.name();
        } else if (!path.toLowerCase(Locale.ENGLISH).endsWith("." + ResourceFormat.XML.extension)) {
            settings.theme = path;
            outcome = Outcome.EMPTY;
        } else {
            outcome = ThemeValidator.validateTheme(path);
            if (outcome.isEmpty()) {
                settings.theme = path;
                outcome = Outcome.EMPTY;
            } else {
                settings.theme = VtmThemes.DEFAULT.name();
            }
        }
        return outcome;
    }

    /**
     * Creates a vector layer with the current render theme, then an optional building layer and a
     * label layer, each placed by addLayerOrdered; returns at least 20, so a running maximum of 18
     * becomes 20.
     */
    private int addTileLayer(TileSource tileSource, int maxZoom) {
        VectorTileLayer tileLayer = new OsmTileLayer(getMap());
        // With host.raiseTunnels, highway and railway elements tagged tunnel=yes get layer 7 as
        // each tile is loaded.
        if (isReady() && host.raiseTunnels) {
            tileLayer.addHook(new VectorTileLayer.TileLoaderProcessHook() {
                @Override
                public void complete(MapTile tile, boolean success) {
                    // do nothing
                }

                @Override
                public boolean process(MapTile tile, RenderBuckets bucket, MapElement ele) {
                    if ((ele.tags.containsKey("highway") || ele.tags.containsKey("railway")) && ele.tags.contains(TUNNEL_TAG)) {
                        ele.layer = 7;
                    }
                    return false;
                }
            });
        }
        tileLayer.setTileSource(tileSource);
        tileLayer.setRenderTheme(this.renderTheme);
        addLayerOrdered(tileLayer);

        // use 3D buildings for OpenScienceMap sources
        if (host.buildingsEnabled) {
            boolean openScienceMap = MapProvider.OPENSCIENCEMAP.tileSourceName.equals(tileSource.getName());
            // S3DB buildings are used only for a source named as OpenScienceMap and with the theme
            // callback off; otherwise buildings are extruded from this tile layer.
            if (host.s3dbEnabled && openScienceMap && !host.themeCallbackEnabled) {
                addLayerOrdered(new S3DBTileLayer(getMap(), host.buildTileSource(SourceId.S3DB)));
            } else {
                addLayerOrdered(new BuildingLayer(getMap(), tileLayer));
            }
        }
        addLayerOrdered(new LabelLayer(getMap(), tileLayer));

        maxZoom = Math.max(maxZoom, 20);
        return maxZoom;
    }

    private void removeLayers(boolean all) {
        try {
            final Layers layers = getMap().layers();
            // Walks backwards so each removal cannot shift indices not yet visited; all=true
            // removes every layer, including the event and location layers.
            for (int i = layers.size() - 1; i >= 0; i--) {
                Layer l = layers.get(i);

                if (all ||
                        l instanceof TileLayer ||
                        l instanceof BuildingLayer ||
                        l instanceof LabelLayer
                ) {
                    l.setEnabled(false);
                    layers.remove(l);
                }
            }
        } catch (Exception e) {
            LOG.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    void resetTime() {
        followResumeTime = 0L;
    }

    void updateMap(boolean forceRedraw) {
        getMap().updateMap(forceRedraw);
    }

    void zoomIn() {
        // Doubles the scale over 500 ms around the center; zoomOut halves it.
        getMap().animator().animateZoom(500, 2, 0, 0);
    }

    void zoomOut() {
        getMap().animator().animateZoom(500, 0.5, 0, 0);
    }
}
