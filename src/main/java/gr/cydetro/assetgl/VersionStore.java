package gr.cydetro.assetgl;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Simple wrapper around SharedPreferences to track the last installed app version.
 * Used to decide whether asset installation should run.
 */
final class VersionStore {

    private static SharedPreferences prefs;
    private static SharedPreferences.Editor editor;

    /**
     * Cached after the first call. Later calls ignore their context argument.
     */
    private static SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("talent-asset-gl", Context.MODE_PRIVATE);
        }

        return prefs;
    }

    private static SharedPreferences.Editor getEditor(Context context) {
        if (editor == null) {
            editor = getPrefs(context).edit();
        }

        return editor;
    }

    /** @return last recorded versionCode or {@link Integer#MIN_VALUE} if not set */
    static int getVersionCode(Context context) {
        // MIN_VALUE means nothing has been stored yet.
        return getPrefs(context).getInt("versionCode", Integer.MIN_VALUE);
    }

    /** Persists the provided versionCode. */
    static void setVersionCode(Context context, int value) {
        // apply writes asynchronously. The value can be read back at once from the same prefs
        // instance.
        getEditor(context).putInt("versionCode", value).apply();
    }
}
