package gr.cydetro.map.opengl;

/**
 * Online map providers with the name their tile sources carry.
 */
public enum MapProvider {

    OPENSCIENCEMAP("OpenScienceMap"),
    MAPZEN("Mapzen");

    /**
     * Not the constant's name; compare a tile source's name against this string.
     */
    public final String tileSourceName;

    MapProvider(String tileSourceName) {
        this.tileSourceName = tileSourceName;
    }
}
