/*
 * Default StringProvider that answers every key from the package's ResourceBundle through
 * BundleStrings; ResourceStringProvider extends it and falls back to it when the app has no
 * matching string resource.
 */
package gr.cydetro.permission;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;

import java.util.logging.Logger;

class BaseStringProvider implements StringProvider {
    private static final Logger logger = Logger.getLogger("talent-permission");
    private final Rect bounds = new Rect();
    private Resources resources;

    BaseStringProvider(Context context) {
        // A null context is accepted.
        if (context != null) {
            resources = context.getResources();
        }
    }

    @Override
    public String getString(StringKey k) {
        return BundleStrings.getString(k);
    }
}
