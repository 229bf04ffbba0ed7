/*
 * Holds three shared tile-source builders: the default OpenStreetMap bitmap source, the hike-bike
 * hillshade source and an OSciMap4 source at a fixed URL for 3D buildings. Because they are shared
 * static objects, settings a caller makes on one stay for every later use.
 */
package gr.cydetro.map.opengl;

import org.oscim.tiling.source.UrlTileSource;
import org.oscim.tiling.source.bitmap.BitmapTileSource;
import org.oscim.tiling.source.bitmap.DefaultSources;
import org.oscim.tiling.source.oscimap4.OSciMap4TileSource;

/**
 * Builders of the online tile sources: background, hillshading and 3D buildings.
 */
final class SourceId {

    static final BitmapTileSource.Builder<?> DEFAULT = DefaultSources.OPENSTREETMAP;
    static final BitmapTileSource.Builder<?> HILLSHADE = DefaultSources.HIKEBIKE_HILLSHADE;
    static final UrlTileSource.Builder<?> S3DB = OSciMap4TileSource.builder().url("http://opensciencemap.org/tiles/s3db");

    private SourceId() {
    }
}
