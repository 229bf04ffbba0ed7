package gr.cydetro.map.opengl;

import android.app.Activity;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;

import org.oscim.theme.ExternalRenderTheme;
import org.oscim.theme.ThemeLoader;

/**
 * Static helpers of the map library: theme checks, toasts, threads and angles.
 */
final class ThemeValidator {

    private static final double EPSILON = 1e-9;

    private ThemeValidator() {
    }

    /**
     * Empty when the file loads as a render theme, else an outcome with the reason.
     */
    static Outcome validateTheme(String path) {
        // Any exception during loading counts as invalid, and its message becomes the reason.
        try {
            ThemeLoader.load(new ExternalRenderTheme(path));
            return Outcome.EMPTY;
        } catch (Exception e) {
            // valueOf turns a null message into the text "null", so the outcome never holds null.
            return new Outcome(String.valueOf(e.getMessage()));
        }
    }

    /**
     * Checks the theme that sits beside the map file under the map's base name; a map without one
     * passes.
     */
    static Outcome validateMapTheme(String mapFile) {
        // "/m/city.map" checks "city" with the XML extension in "/m"; a bare file name has no
        // parent, and File then resolves the theme against the working directory.
        File theme = new File(new File(mapFile).getParent(), getBaseName(mapFile) + "." + ResourceFormat.XML.extension);
        return theme.exists() ? validateTheme(theme.getAbsolutePath()) : Outcome.EMPTY;
    }

    /**
     * The file name without its folder and last extension: "/a/b.map" gives "b".
     */
    static String getBaseName(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a name like ".hidden" whole; "a.b.map" gives "a.b".
        return dot > 0 ? name.substring(0, dot) : name;
    }

    static void showToast(final Activity activity, final String text, final int duration) {
        // Toasts must be shown on the UI thread; runOnUiThread runs the task at once when already
        // on it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, text, duration).show();
            }
        });
    }

    static void showToggleMessage(Activity activity, boolean enabled) {
        showToast(activity, DefaultTexts.getText(enabled ? MapResources.TextId.map_message_follow_on
                : MapResources.TextId.map_message_follow_off), Toast.LENGTH_SHORT);
    }

    static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * Brings an angle into 0 (included) to 360 (excluded): -90 gives 270.
     */
    static float normalizeAngle(float angle) {
        // Java's % keeps the sign of the dividend, so negatives need the extra 360; 720 gives 0.
        float normalized = angle % 360f;
        return normalized < 0 ? normalized + 360f : normalized;
    }

    /**
     * NaN is never nearly equal to anything, so a NaN cache always counts as changed.
     */
    static boolean nearlyEqual(double a, double b) {
        // The tolerance is absolute, not relative to the size of the values.
        return Math.abs(a - b) < EPSILON;
    }
}
