/*
 * Looks up a StringKey's enum name in the ResourceBundle named after this package plus
 * ".Resources", for the current default locale.
 */
package gr.cydetro.permission;

import java.util.Locale;
import java.util.ResourceBundle;

final class BundleStrings {
    private static final String bundleName = BundleStrings.class.getPackage().getName() + ".Resources";

    private BundleStrings() {
    }

    static String getString(StringProvider.StringKey k) {
        // If the key is not found, ResourceBundle.getString throws MissingResourceException.
        return ResourceBundle.getBundle(bundleName, Locale.getDefault()).getString(k.name());
    }
}
