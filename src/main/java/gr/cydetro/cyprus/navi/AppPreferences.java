/*
 * Keeps the app's language and a saved map position (latitude, longitude and scale) in the default
 * SharedPreferences, with every accessor fetching a fresh handle through prefs. The three position
 * values are written one by one, each with its own apply, so callers should check hasPosition
 * before reading them. A missing key reads back as the double whose bits are 0L, which is 0.0.
 */
package gr.cydetro.cyprus.navi;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings in the default SharedPreferences; the language uses the key that the
 * preferences screen writes.
 */
final class AppPreferences {
    /**
     * These are the three position keys; hasPosition needs all of them present, so a partly
     * written position counts as none.
     */
    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";
    private static final String SCALE = "scale";

    private AppPreferences() {
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    static String getLanguage(Context context) {
        // When no language is stored, the default from the string resources is returned.
        return prefs(context).getString(context.getString(R.string.pref_app_language_key), context.getString(R.string.pref_app_language_default));
    }

    static void setLanguage(Context context, String language) {
        prefs(context).edit().putString(context.getString(R.string.pref_app_language_key), language).apply();
    }

    static boolean hasPosition(Context context) {
        SharedPreferences prefs = prefs(context);
        return prefs.contains(LATITUDE) && prefs.contains(LONGITUDE) && prefs.contains(SCALE);
    }

    static double getLatitude(Context context) {
        return getDouble(context, LATITUDE);
    }

    static void setLatitude(Context context, double value) {
        putDouble(context, LATITUDE, value);
    }

    static double getLongitude(Context context) {
        return getDouble(context, LONGITUDE);
    }

    static void setLongitude(Context context, double value) {
        putDouble(context, LONGITUDE, value);
    }

    static double getScale(Context context) {
        return getDouble(context, SCALE);
    }

    static void setScale(Context context, double value) {
        putDouble(context, SCALE, value);
    }

    // SharedPreferences has no double, so the value is kept as its long bits.
    private static double getDouble(Context context, String key) {
        // A key that was never written gives 0L, and those bits decode to 0.0.
        return Double.longBitsToDouble(prefs(context).getLong(key, 0L));
    }

    private static void putDouble(Context context, String key, double value) {
        // doubleToRawLongBits keeps every bit, NaN payloads included, and longBitsToDouble above
        // reverses it exactly, so any value reads back unchanged.
        prefs(context).edit().putLong(key, Double.doubleToRawLongBits(value)).apply();
    }
}
