/*
 * Starts MainActivity under Robolectric as a user would, with every requested permission granted
 * and storage mounted. It then prints the dialog, toast, drawer entries, map position, map limit
 * and on-map controls to standard output instead of asserting them. It polls the main looper until
 * the hamburger button shows, because the map only appears once the install reports back.
 */
package gr.cydetro.cyprus.navi;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.oscim.android.MapView;
import org.oscim.core.MapPosition;
import org.oscim.map.Map;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start under its host, Robolectric: the user accepts the permission prompt, the app
 * starts, and what the first screen shows is printed. Not a test: `mvn -q test -Dtest=Launch
 * -Dsurefire.failIfNoSpecifiedTests=false`.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Grants exactly the permissions the package info lists as requested, so the prompt never
        // ends in a denial.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // External storage must read as mounted for getExternalFilesDir, the folder the map is
        // unpacked into.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        printDialog("dialog after the start");
        View hamburger = activity.findViewById(R.id.hamburger);
        // The first-run install runs on its own thread; the map loads when it reports back.
        for (int i = 0; i < 200 && hamburger.getVisibility() != View.VISIBLE; i++) {
            // Each round runs what the install thread posted to the main thread. Up to 200 rounds
            // of 50 ms give it about ten seconds, and after that whatever state was reached gets
            // printed.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        printDialog("dialog once loaded");
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        ExpandableListView list = activity.findViewById(R.id.list);
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            // Each group view is built fresh with no view to reuse, so its text can be read
            // without laying the list out.
            System.out.println("drawer item: " + texts(list.getExpandableListAdapter().getGroupView(i, false, null, list)));
        }
        System.out.println("hamburger shows: " + (hamburger.getVisibility() == View.VISIBLE));
        ViewGroup layout = activity.findViewById(R.id.map);
        Map map = ((MapView) layout.getChildAt(0)).map();
        MapPosition position = map.getMapPosition();
        System.out.printf("map position: latitude %.4f, longitude %.4f, zoom level %d%n",
                position.getLatitude(), position.getLongitude(), position.getZoomLevel());
        System.out.println("map bounding box: " + map.viewport().getMapLimit());
        // Index 0 is the MapView, so the loop starts at 1 to list only the controls laid over it.
        for (int i = 1; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            System.out.println("control " + child.getClass().getSimpleName() + (child.getVisibility() == View.VISIBLE ? ": visible" : ": hidden")
                    + (child instanceof TextView ? " \"" + ((TextView) child).getText() + "\"" : ""));
        }
        controller.pause().stop().destroy();
    }

    private static void printDialog(String label) {
        // ProgressDialog extends AlertDialog, so the cast also holds for the install dialog. The
        // result is null when no dialog was shown.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println(label + ": " + (dialog == null ? "none" : shadowOf(dialog).getTitle() + " - " + shadowOf(dialog).getMessage()
                + (dialog.isShowing() ? " (showing)" : " (dismissed)")));
    }

    /**
     * Joins the text of every TextView under the view depth-first with no separator; a view that
     * has none gives an empty string.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }
}
