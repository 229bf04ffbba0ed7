package gr.cydetro.permission;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

class PermissionDialog {
    private final PermissionHelper delegate;

    PermissionDialog(PermissionHelper delegate) {
        this.delegate = delegate;
    }

    void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(delegate.activity.get());
        // Below API 21 the older getDrawable without a theme is used.
        builder.setIcon(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? delegate.activity.get().getDrawable(delegate.activity.get().getApplicationInfo().icon) : delegate.activity.get().getResources().getDrawable(delegate.activity.get().getApplicationInfo().icon));
        // Title is the app label, whether a string resource or a literal text.
        builder.setTitle(delegate.activity.get().getApplicationInfo().loadLabel(delegate.activity.get().getPackageManager()));
        builder.setMessage(delegate.strings.getString(StringProvider.StringKey.permission_message_permission_denied));
        builder.setPositiveButton(delegate.strings.getString(StringProvider.StringKey.permission_button_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + delegate.activity.get().getPackageName()));
                // Settings opens in its own task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                delegate.activity.get().startActivity(intent);
                // The activity finishes after opening settings, so on return the app starts fresh
                // and checks permissions again.
                delegate.activity.get().finish();
            }
        });
        builder.setNegativeButton(delegate.strings.getString(StringProvider.StringKey.permission_button_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                delegate.activity.get().finish();
            }
        });
        // Not cancelable, so the user must pick a button and the activity always finishes.
        builder.setCancelable(false);
        builder.show();
    }
}
