/*
 * Public entry point that creates one ActivityHelper for the given activity and forwards each
 * lifecycle, message and back-press call to it unchanged. The static configure and isLightTheme
 * calls reach settings shared by every helper, so they affect all activities and any row views
 * created afterwards.
 */
package gr.cydetro.tool;

import android.app.Activity;

@SuppressWarnings("unused")
public final class ToolFacade {

	private final ActivityHelper helper;

	public ToolFacade(Activity activity) {
		helper = new ActivityHelper(activity);
	}

	public static void configure(boolean lightTheme, int theme) {
		ActivityHelper.configure(lightTheme, theme);
	}

	public static boolean isLightTheme() {
		return ActivityHelper.isLightTheme();
	}

	public void onResume() {
		helper.onResume();
	}

	public void onPause() {
		helper.onPause();
	}

	public void onDestroy() {
		helper.onDestroy();
	}

	public void showMessage(String message) {
		helper.showMessage(message);
	}

	public void dismissDialog() {
		helper.dismissDialog();
	}

	public void onBackPressed() {
		helper.onBackPressed();
	}

}
