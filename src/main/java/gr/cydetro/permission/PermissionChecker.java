/*
 * Public front of the permission module: each call is passed on to the package-private
 * PermissionHelper, and the theme flag is stored in a static field.
 */
package gr.cydetro.permission;

import android.app.Activity;

public final class PermissionChecker {
    private final PermissionHelper delegate;

    public PermissionChecker(Activity activity) {
        delegate = new PermissionHelper(activity);
    }

    public static void setLightTheme(boolean lightTheme) {
        PermissionHelper.setLightTheme(lightTheme);
    }

    public void showDeniedDialog() {
        delegate.showDeniedDialog();
    }

    /**
     * Returns true when every permission is already granted; false means a request with this code
     * is now pending.
     */
    public boolean requestPermissions(String[] permissions, int code) {
        return delegate.requestPermissions(permissions, code);
    }
}
