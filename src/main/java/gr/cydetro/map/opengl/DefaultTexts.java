package gr.cydetro.map.opengl;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Reads the map library's texts from the "Resources" bundle of this package.
 */
final class DefaultTexts {

    /**
     * Resolves to the "Resources" bundle in this class's package, for example
     * gr.cydetro.map.opengl.Resources.
     */
    private static final String bundleName = DefaultTexts.class.getPackage().getName() + ".Resources";

    private DefaultTexts() {
    }

    static String getText(MapResources.TextId id) {
        // Looked up against the current default locale on every call; a missing key throws.
        return ResourceBundle.getBundle(bundleName, Locale.getDefault()).getString(id.name());
    }
}
