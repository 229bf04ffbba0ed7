/*
 * Robolectric tests of what the user sees in MainActivity. They cover the permission prompt and
 * what a denial leads to, and the drawer with its single Preferences entry. They also cover the
 * back button before permissions are answered, with the drawer open and pressed twice to leave,
 * plus a start in Greek when that language is stored. Tests that need the map start through
 * AppStart.withMap, while the permission tests build the activity after AppStart.prepare(false)
 * and answer the request themselves.
 */
package gr.cydetro.cyprus.navi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.Locale;
import java.util.ResourceBundle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Each start assigns a new controller here, and tearDown destroys only the latest one.
     */
    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        // greekChosenStartsInGreek changes the JVM default locale, so English is restored for
        // later tests.
        Locale.setDefault(Locale.ENGLISH);
    }

    private static String bundle(String pkg, String key) {
        // Locale.ROOT selects the base bundle, so the expected text is the untranslated one
        // whatever the default locale is.
        return ResourceBundle.getBundle("gr.cydetro." + pkg + ".Resources", Locale.ROOT).getString(key);
    }

    private AlertDialog startDenied() throws Exception {
        AppStart.prepare(false);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        // Request code 0 is also the code passed back to onRequestPermissionsResult below.
        assertEquals(0, request.requestCode);
        assertArrayEquals(AppPermissions.REQUIRED, request.requestedPermissions);
        // Every result is a denial, one entry for each required permission as the test builds it.
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        controller.get().onRequestPermissionsResult(0, AppPermissions.REQUIRED, denied);
        // Drops anything started during setup, so the next getNextStartedActivity only sees what a
        // dialog button started.
        shadowOf(controller.get()).clearNextStartedActivities();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void deniedPermissionShowsDialogThatOpensSettingsOrFinishes() throws Exception {
        AlertDialog dialog = startDenied();
        assertTrue(dialog.isShowing());
        assertEquals("Cyprus Map", shadowOf(dialog).getTitle().toString());
        assertEquals(bundle("permission", "permission_message_permission_denied"), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle(0);
        Intent settings = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        // Settings must open on this app's own details page, addressed by its package URI.
        assertEquals("package:gr.cydetro.cyprus.navi", settings.getDataString());
        assertTrue(controller.get().isFinishing());
        // startDenied builds a new controller, so the first one is torn down here and tearDown
        // handles the second.
        controller.pause().stop().destroy();

        dialog = startDenied();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppStart.idle(0);
        // The negative button starts nothing but still finishes the activity.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void drawerOpensListsPreferencesAndClosesOnTapOrBack() throws Exception {
        controller = AppStart.withMap();
        MainActivity activity = controller.get();
        DrawerLayout drawer = activity.findViewById(R.id.drawer);
        View panel = activity.findViewById(R.id.layout);
        ExpandableListView list = activity.findViewById(R.id.list);

        activity.findViewById(R.id.hamburger).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(panel));
        // The drawer lists a single group, the Preferences entry checked below.
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        View item = list.getChildAt(0);
        assertEquals("Preferences", findText(item));
        // Clicking the entry must both close the drawer and start PreferenceActivityImpl.
        list.performItemClick(item, 0, 0);
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(panel));
        assertEquals(PreferenceActivityImpl.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.hamburger).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(panel));
        // With the drawer open, back only closes it: the activity keeps running and no press-again
        // toast appears, unlike backTwiceWithinTwoSecondsLeaves.
        activity.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(panel));
        assertFalse(activity.isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** No frame is drawn under Robolectric: runs the drawer's per-frame slide step by hand. */
    private static void settle(DrawerLayout drawer) {
        // Twenty rounds of 50 ms give the slide one second of clock, and each computeScroll runs
        // one step of it; a last idle runs whatever the finished slide posted.
        for (int i = 0; i < 20; i++) {
            AppStart.idle(50);
            drawer.computeScroll();
        }
        AppStart.idle(0);
    }

    /**
     * Searches depth-first and returns the first TextView text it finds, or null when the tree
     * holds none.
     */
    private static String findText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = findText(((ViewGroup) view).getChildAt(i));
            if (text != null) {
                return text;
            }
        }
        return null;
    }

    @Test
    public void backBeforePermissionsAreAnsweredLeaves() throws Exception {
        AppStart.prepare(false);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // While permissions are still unanswered, a single back press must finish the activity
        // with no press-again step.
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() throws Exception {
        controller = AppStart.withMap();
        MainActivity activity = controller.get();
        activity.onBackPressed();
        // The first press only shows the warning toast; the second press, right after it, must
        // finish the activity.
        assertEquals(bundle("tool", "tool_message_press_again"), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void greekChosenStartsInGreek() throws Exception {
        // The language is committed before the start so the activity finds it while starting.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(RuntimeEnvironment.getApplication().getString(R.string.pref_app_language_key), "el").commit();
        controller = AppStart.withMap();
        MainActivity activity = controller.get();
        // Both the JVM default locale and the activity's resource configuration must be Greek,
        // which is why tearDown puts the default back.
        assertEquals("el", Locale.getDefault().getLanguage());
        assertEquals("el", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("Χάρτης Κύπρου", activity.getString(R.string.app_name));
        ExpandableListView list = activity.findViewById(R.id.list);
        assertEquals("Ρυθμίσεις", findText(list.getChildAt(0)));
    }
}
