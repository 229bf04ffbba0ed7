/*
 * Per-activity helper that shows progress messages, handles the double back press to exit, and
 * holds the process-wide theme settings that views read when they are built. The constructor wraps
 * the activity in a WeakReference, builds an AndroidResourceProvider from it for localized
 * strings, and then builds a ProgressHelper that receives this helper, so resources is set before
 * ProgressHelper is made. The static lightTheme and theme fields are shared by every instance and
 * by ChildView and GroupView, so configure has to run before those views are created for its
 * values to show.
 */
package gr.cydetro.tool;

import android.app.Activity;
import android.widget.Toast;

import gr.cydetro.tool.ResourceProvider.StringKey;

import java.io.FileFilter;
import java.lang.ref.WeakReference;

class ActivityHelper {

	/**
	 * Each filter accepts readable directories and readable files whose name ends in a dot plus
	 * one of the listed FileType extensions, ignoring case.
	 */
	private static final FileFilter bookmarkFilter        = new ExtensionFilter(FileType.BOOKMARK         .extension);
	private static final FileFilter bookmarkJsonFilter    = new ExtensionFilter(FileType.BOOKMARK.extension, FileType.JSON.extension);
	private static final FileFilter gpxFilter             = new ExtensionFilter(FileType.GPX              .extension);
	private static final FileFilter gpxGeojsonFilter      = new ExtensionFilter(FileType.GPX.extension, FileType.GEOJSON.extension);
	private static final FileFilter gpxJsonKurvigerFilter = new ExtensionFilter(FileType.GPX.extension, FileType.JSON.extension, FileType.KURVIGER.extension);
	private static final FileFilter gpxKurvigerFilter     = new ExtensionFilter(FileType.GPX.extension, FileType.KURVIGER.extension);
	private static final FileFilter mapFilter             = new ExtensionFilter(FileType.MAP              .extension);
	private static final FileFilter poiFilter             = new ExtensionFilter(FileType.POI              .extension);
	private static final FileFilter xmlFilter             = new ExtensionFilter(FileType.XML              .extension);

	private final ProgressHelper dialogs;

	/**
	 * Global settings written by configure; theme stays Integer.MIN_VALUE until configure is
	 * called.
	 */
	static boolean lightTheme;
	static int theme = Integer.MIN_VALUE;

	final WeakReference<Activity> activity;
	final ResourceProvider resources;

	/**
	 * Time in milliseconds of the last back press that showed the hint; it starts at 0, so the
	 * first press always shows the hint.
	 */
	private long lastBackPress;

	ActivityHelper(Activity activity) {
		this.activity = new WeakReference<>(activity);
		this.resources = new AndroidResourceProvider(this.activity.get());
		dialogs = new ProgressHelper(this);
	}

	static void configure(boolean lightTheme, int theme) {
		ActivityHelper.lightTheme = lightTheme;
		ActivityHelper.theme = theme;
	}

	static boolean isLightTheme() {
		return lightTheme;
	}

	void onResume() {
	}

	void onPause() {
	}

	void onDestroy() {
	}

	void showMessage(String message) {
		dialogs.show(message);
	}

	/**
	 * Dismisses only when ProgressHelper currently holds a dialog; with none shown the call does
	 * nothing.
	 */
	void dismissDialog() {
		if (dialogs.dialog != null) {
			dialogs.dialog.dismiss();
		}
	}

	void onBackPressed() {
		// Two presses within 2000 ms finish the activity: a press at 10000 shows the hint and
		// stores 10000, a press at 11500 (gap 1500) finishes, while one at 12500 (gap 2500) shows
		// the hint again and restarts the window.
		if (System.currentTimeMillis() - lastBackPress > 2000) {
			UiUtils.showToast(activity.get(), resources.getString(StringKey.tool_message_press_again), Toast.LENGTH_SHORT);
			lastBackPress = System.currentTimeMillis();
		} else {
			activity.get().finish();
		}
	}

}
