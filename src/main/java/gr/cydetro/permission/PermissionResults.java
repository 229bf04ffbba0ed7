package gr.cydetro.permission;

import android.content.pm.PackageManager;

public final class PermissionResults {

    /**
     * An empty array counts as not granted, since the system returns one when a request is
     * cancelled.
     */
    public static boolean allGranted(int[] grantResults) {
        boolean allGranted = false;
        if (grantResults.length >= 1) {
            int[] results = grantResults;
            int count = grantResults.length;
            for (int index = 0; index < count; ++index) {
                if (results[index] != PackageManager.PERMISSION_GRANTED) {
                    // Stops at the first denial; allGranted is still false here.
                    return allGranted;
                }
            }
            allGranted = true;
        }
        return allGranted;
    }
}
