/*
 * Does the permission work behind PermissionChecker: it asks only for the permissions that are
 * still missing and shows PermissionDialog after a denial. PermissionDialog reads the activity and
 * strings fields directly. lightTheme is a static flag that MainActivity sets before it creates
 * any instance.
 */
package gr.cydetro.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

class PermissionHelper {
    static boolean lightTheme;
    final WeakReference<Activity> activity;
    final StringProvider strings;
    private final PermissionDialog dialog;

    PermissionHelper(Activity activity) {
        this.activity = new WeakReference<>(activity);
        this.strings = new ResourceStringProvider(activity);
        this.dialog = new PermissionDialog(this);
    }

    static void setLightTheme(boolean value) {
        lightTheme = value;
    }

    void showDeniedDialog() {
        dialog.show();
    }

    // Requests the permissions not yet granted; returns true if all were already granted.
    boolean requestPermissions(String[] permissions, int code) {
        List<String> outPermissions = new ArrayList<>();

        for (String permission : permissions) {
            // checkSelfPermission and requestPermissions exist only from API 23; MainActivity
            // calls into here only on M and later.
            if (this.activity.get().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                outPermissions.add(permission);
            }
        }

        if (outPermissions.isEmpty()) {
            return true;
        } else {
            // For example, if two permissions are required and one is already granted, only the
            // missing one is requested. The result goes to the activity's
            // onRequestPermissionsResult with the same code.
            this.activity.get().requestPermissions(outPermissions.toArray(new String[outPermissions.size()]), code);
            return false;
        }
    }
}
