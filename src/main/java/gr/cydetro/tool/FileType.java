/*
 * Known file types and their extensions, stored without the dot that ExtensionFilter prepends when
 * matching.
 */
package gr.cydetro.tool;

enum FileType {

    BOOKMARK("bookmark"), GEOJSON("geojson"), GPX("gpx"), JSON("json"), KURVIGER("kurviger"), MAP("map"), POI("poi"), XML("xml");

    final String extension;

    FileType(String extension) {
        this.extension = extension;
    }

}
