package gr.cydetro.map.opengl;

/**
 * Declared from highest to lowest dpi, so fallback lookup prefers sharper images.
 */
enum Density {

    XXHDPI("xxhdpi", 480),
    XHDPI("xhdpi", 320),
    HDPI("hdpi", 240),
    MDPI("mdpi", 160),
    LDPI("ldpi", 120),
    /**
     * NODPI has dpi 0, so fromDpi(0) returns it.
     */
    NODPI("nodpi", 0);

    final String label;
    final int dpi;

    Density(String label, int dpi) {
        this.label = label;
        this.dpi = dpi;
    }

    /**
     * Finds a density type based on value in DPI.
     * @param dpi target DPI value
     * @return Density instance or <b>null</b> if not found
     */
    static Density fromDpi(int dpi) {
        for (Density rs : Density.values()) {
            if (rs.dpi == dpi) return rs;
        }
        return null;
    }

}
