package gr.cydetro.assetgl;

/** Enumeration of asset directories used by the application at runtime. */
 enum AssetFolder {
    /**
     * Each path is a directory name relative to the app's external files dir and to the APK assets
     * root.
     */
    GRAPHS("graphs"),

    HTML("html"),
    MAPS("maps"),
    POI("poi");

    final String path;

    AssetFolder(String path) {
        this.path = path;
    }

}
