/*
 * Static UI helpers that hide API-level differences and thread rules: the background and drawable
 * calls branch on the SDK version, and the toast methods show at once on the main thread or post
 * to the activity's UI thread otherwise. setLocale switches the language used by the given
 * context's resources.
 */
package gr.cydetro.tool;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.LocaleList;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import java.util.Locale;
import java.util.logging.Logger;

@SuppressWarnings("WeakerAccess")
public final class UiUtils {

	private static final Logger logger = Logger.getLogger("talent-tool");

	static void setBackground(View view, Drawable background) {
		// Uses View.setBackground on API 16 and later and the deprecated setBackgroundDrawable
		// before that.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackground(background);
		} else {
			//noinspection deprecation
			view.setBackgroundDrawable(background);
		}
	}

	/**
	 * True when the caller runs on the thread of the main Looper.
	 */
	private static boolean isMainThread() {
		return Looper.getMainLooper().getThread() == Thread.currentThread();
	}

	public static Drawable getDrawable(Context context, int resourceId) {
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ?
		       context.getDrawable(resourceId) :
		       context.getResources().getDrawable(resourceId);
	}

	public static void showToast(final Activity activity, final String text, final int duration) {
		if (isMainThread()) {
			Toast.makeText(activity, text, duration).show();
		} else {
			// Toasts must be shown from the UI thread, so off-main calls are posted there and
			// appear after this method returns.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity, text, duration).show();
				}
			});
		}
	}

	public static void showToastAt(final Activity activity,
	                               final String text, final int duration, final int gravity, final int x, final int y) {
		if (isMainThread()) {
			Toast toast = Toast.makeText(activity, text, duration);
			// The offsets are in pixels, e.g. Gravity.TOP with y of 100 places the toast 100 px
			// below the top edge.
			toast.setGravity(gravity, x, y);
			toast.show();
		} else {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast toast = Toast.makeText(activity, text, duration);
					toast.setGravity(gravity, x, y);
					toast.show();
				}
			});
		}
	}

	public static void setLocale(Context context, String language) {
		Configuration configuration = context.getResources().getConfiguration();
		// language is a language code such as el; the Locale is built from it without a country.
		Locale locale = new Locale(language);
		// API 24 and later set a LocaleList holding just this locale; older releases assign the
		// deprecated locale field.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			configuration.setLocales(new LocaleList(locale));
		} else {
			//noinspection deprecation
			configuration.locale = locale;
		}
		// The configuration returned by getConfiguration is changed in place and then applied, so
		// later resource lookups on this context use the new language.
		context.getResources().updateConfiguration(configuration, null);
	}

}
