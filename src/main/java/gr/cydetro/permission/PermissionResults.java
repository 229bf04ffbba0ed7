package gr.cydetro.permission;

import android.content.pm.PackageManager;

/**
 * Returns true only if grantResults is non-empty and every entry is PERMISSION_GRANTED.
 */
public final class PermissionResults {

    public static boolean allGranted(int[] grantResults) {
        boolean allGranted = false;
        // An empty array, as from an interrupted request, gives false; {GRANTED, DENIED} returns
        // false when it reaches the second entry.
        if (grantResults.length >= 1) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    return allGranted;
                }
            }
            allGranted = true;
        }
        return allGranted;
    }
}
