/*
 * Builds and shows the dialog that follows a denied permission request, titled with the app's icon
 * and label and using texts from the helper's StringProvider. OK opens this app's page in the
 * system settings and finishes the activity; Cancel only finishes it.
 */
package gr.cydetro.permission;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

class PermissionDialog {
    private final PermissionHelper helper;

    PermissionDialog(PermissionHelper helper) {
        this.helper = helper;
    }

    void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(helper.activity.get());
        // Context.getDrawable(int) exists only from API 21 (Lollipop); older versions use
        // Resources.getDrawable instead.
        builder.setIcon(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? helper.activity.get().getDrawable(helper.activity.get().getApplicationInfo().icon) : helper.activity.get().getResources().getDrawable(helper.activity.get().getApplicationInfo().icon));
        // Title is the app label, whether a string resource or a literal text.
        builder.setTitle(helper.activity.get().getApplicationInfo().loadLabel(helper.activity.get().getPackageManager()));
        // The texts come from ResourceStringProvider, so string resources in the app with the same
        // key names take precedence over the bundle.
        builder.setMessage(helper.strings.getString(StringProvider.StringKey.permission_message_permission_denied));
        builder.setPositiveButton(helper.strings.getString(StringProvider.StringKey.permission_button_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The package: URI selects this app's details page in the settings.
                intent.setData(Uri.parse("package:" + helper.activity.get().getPackageName()));
                // Settings opens in its own task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                helper.activity.get().startActivity(intent);
                // Finishing the activity means that reopening the app goes through onCreate again,
                // which requests the permissions anew.
                helper.activity.get().finish();
            }
        });
        builder.setNegativeButton(helper.strings.getString(StringProvider.StringKey.permission_button_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                helper.activity.get().finish();
            }
        });
        // Since the dialog cannot be cancelled, back or a touch outside cannot dismiss it; only
        // the two buttons can, and both finish the activity.
        builder.setCancelable(false);
        builder.show();
    }
}
