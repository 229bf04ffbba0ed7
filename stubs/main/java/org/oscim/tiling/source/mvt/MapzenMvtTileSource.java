/*
 * Stand-in for VTM's vtm-mvt MapzenMvtTileSource, a module that Maven Central does not serve. The
 * app only tests tile sources against this type; it serves no tiles.
 */
package org.oscim.tiling.source.mvt;

import org.oscim.tiling.ITileDataSource;
import org.oscim.tiling.TileSource;

public class MapzenMvtTileSource extends TileSource {

    @Override
    public ITileDataSource getDataSource() {
        throw new UnsupportedOperationException("vtm-mvt is not available");
    }

    /**
     * Here open always fails and getDataSource throws; VTM's class is a URL tile source that opens
     * and serves tiles.
     */
    @Override
    public OpenResult open() {
        return new OpenResult("vtm-mvt is not available");
    }

    @Override
    public void close() {
    }
}
