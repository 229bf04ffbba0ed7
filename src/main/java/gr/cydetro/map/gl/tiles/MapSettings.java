package gr.cydetro.map.gl.tiles;

import gr.cydetro.map.opengl.MapProvider;

import java.util.ArrayList;
import java.util.List;

import org.oscim.core.Tile;
import org.oscim.theme.ThemeFile;
import org.oscim.tiling.TileSource;
import org.oscim.tiling.source.mapfile.MapFileTileSource;
import org.oscim.tiling.source.mvt.MapzenMvtTileSource;
import org.oscim.tiling.source.oscimap4.OSciMap4TileSource;

/**
 * Settings of one map: ordered tile source layers plus display metadata. layers starts empty,
 * tileSize starts at Tile.SIZE and the other fields start null.
 */
public class MapSettings {

	public List<TileSource> layers = new ArrayList<TileSource>();

	public String name = null;
	public String description = null;
	public ThemeFile themeFile = null;
	public String theme = null;
	public String style = null;
	public String[] overlays = null;
	public String attribution = null;
	public String language = null;
	public String[] tags = null;
	public String path = null;
	public int tileSize = Tile.SIZE;

	/**
	 * Settings are valid once they hold at least one layer.
	 */
	public boolean isValid() {
		return !layers.isEmpty();
	}

	/**
	 * An empty layer list gives false.
	 */
	public boolean hasMapFileSource() {
		for (TileSource tileSource : layers) {
			if (tileSource instanceof MapFileTileSource) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Stops at the second match; zero or one match gives false.
	 */
	public boolean hasMultipleMapFileSources() {
		int count = 0;
		for (TileSource tileSource : layers) {
			if (tileSource instanceof MapFileTileSource) {
				count++;
				if(count > 1){
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * A layer matches by class for the listed types or, for others, by a name equal to the MAPZEN
	 * provider's tile source name; a local map file never matches.
	 */
	public boolean hasRemoteSource() {
		for (TileSource tileSource : layers) {
			if (tileSource instanceof MapFileTileSource) {
				continue;
			} else if (tileSource instanceof MapzenMvtTileSource) {
				return true;
			} else if (tileSource instanceof OSciMap4TileSource) {
				return true;
			} else if (MapProvider.MAPZEN.tileSourceName.equals(tileSource.getName())) {
				return true;
			}
		}
		return false;
	}
}
