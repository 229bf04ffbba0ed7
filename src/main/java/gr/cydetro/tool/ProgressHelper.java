/*
 * Shows an indeterminate progress dialog on the helper's activity, titled with the app's label and
 * icon. The user can neither cancel it nor dismiss it by touching outside. Each show builds a new
 * dialog and stores it in the package-visible field, replacing the previous reference.
 */
package gr.cydetro.tool;

import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Build;

class ProgressHelper {

	private final ActivityHelper helper;
	ProgressDialog dialog;

	ProgressHelper(final ActivityHelper helper) {
		this.helper = helper;
	}

	void show(final String message) {
		dialog = new ProgressDialog(helper.activity.get());

		// On Lollipop and later this uses Context.getDrawable; before that it uses the deprecated
		// Resources.getDrawable.
		@SuppressWarnings("deprecation")
		final Drawable icon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? helper.activity.get().getDrawable(helper.activity.get().getApplicationInfo().icon)
				: helper.activity.get().getResources().getDrawable(helper.activity.get().getApplicationInfo().icon);

		dialog.setIcon(icon);
		dialog.setTitle(helper.activity.get().getString(helper.activity.get().getApplicationInfo().labelRes));
		dialog.setMessage(message);
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
}
