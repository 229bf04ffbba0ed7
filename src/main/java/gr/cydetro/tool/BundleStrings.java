/*
 * Looks up each key by its enum constant name in the bundle named after this package plus
 * ".Resources", for the default locale, fetching the bundle on every call.
 */
package gr.cydetro.tool;

import java.util.Locale;
import java.util.ResourceBundle;

final class BundleStrings {

	private final static String bundleName = BundleStrings.class.getPackage().getName() + ".Resources";

	private BundleStrings() {
	}

	static String getString(ResourceProvider.StringKey key) {
		final ResourceBundle bundle = ResourceBundle.getBundle(bundleName, Locale.getDefault());
		return bundle.getString(key.name());
	}

}
