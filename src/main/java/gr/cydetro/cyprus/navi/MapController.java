/*
 * Groups the map, the asset loader and the tool facade for one MainActivity and holds the activity
 * only weakly. loadMap points the map at a tile file in the app's external files directory,
 * restores the last saved position or uses a default one, and then hands control back to
 * MainActivity.startMap. It runs either directly from MainActivity.initialize or from the asset
 * listener once loading has finished.
 */
package gr.cydetro.cyprus.navi;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import gr.cydetro.assetgl.GlAssetLoader;
import gr.cydetro.assetgl.SimpleListener;
import gr.cydetro.map.opengl.GLMapLayout;
import gr.cydetro.map.opengl.MapBuilder;
import gr.cydetro.map.gl.tiles.MapSettings;
import gr.cydetro.tool.ToolFacade;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Locale;

import org.oscim.core.MapPosition;
import org.oscim.tiling.source.mapfile.MapFileTileSource;

class MapController {
    /**
     * A WeakReference does not stop the activity from being garbage-collected; every use goes
     * through activity.get().
     */
    private final WeakReference<Activity> activity;
    final MapBuilder map;
    final GlAssetLoader assets;
    final ToolFacade tools;

    MapController(Activity activity) {
        this.activity = new WeakReference<>(activity);
        this.map = new MapBuilder(activity, (GLMapLayout) activity.findViewById(R.id.map)).setRotateEnabled(true);
        this.assets = new GlAssetLoader(activity);
        this.tools = new ToolFacade(activity);
        setupListener();
    }

    private void setupListener() {
        // This path runs when initialize found the assets out of date and started loading them.
        assets.addListener(new SimpleListener() {
            @Override
            public void onLoaded() {
                loadMap();
            }
        });
    }

    void loadMap() {
        // getExternalFilesDir(null) is the root of the app's external files, so the map file must
        // be at maps/cyprus_geometric/cyprus_geometric.map under it.
        File base = activity.get().getExternalFilesDir(null);
        File maps = new File(base, "maps/cyprus_geometric");
        MapSettings settings = new MapSettings();
        MapFileTileSource tile = new MapFileTileSource();
        tile.setMapFile(new File(maps, "cyprus_geometric.map").getAbsolutePath());
        settings.layers.add(tile);
        // The language comes from the default locale that MainActivity.applyLocale set, so map
        // labels follow the app language.
        settings.language = Locale.getDefault().getLanguage();
        settings.attribution = activity.get().getString(R.string.attribution);
        map.applySettings(settings);
        map.startLocationTracking();
        // Uses the position MainActivity.onPause saved on an earlier run.
        if (AppPreferences.hasPosition(activity.get())) {
            double latitude = AppPreferences.getLatitude(activity.get());
            double longitude = AppPreferences.getLongitude(activity.get());
            double scale = AppPreferences.getScale(activity.get());
            MapPosition position = new MapPosition(latitude, longitude, scale);
            map.setMapPosition(position);
        } else {
            // The default position used when none has been saved; the scale 1 << 9 equals 512.
            MapPosition position = new MapPosition(35.163700, 33.363500, 1 << 9);
            map.setMapPosition(position);
        }
        // The drawer button is shown only once the map is configured.
        ImageView button = (ImageView) activity.get().findViewById(R.id.hamburger);
        button.setVisibility(View.VISIBLE);
        // Dismisses the message that initialize shows while assets load.
        tools.dismissDialog();
        ((MainActivity) activity.get()).startMap();
    }
}
