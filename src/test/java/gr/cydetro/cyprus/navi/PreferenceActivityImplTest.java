/*
 * Robolectric tests of the preference screen. The language entry must show its current choice as
 * its summary and raise a restart toast when changed. Tapping the about entry opens a dialog whose
 * items open their URLs only when some app resolves the link. A fresh activity is built before
 * each test and destroyed after it.
 */
package gr.cydetro.cyprus.navi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.Preference;

import gr.cydetro.tool.ListPreferenceWithSummary;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PreferenceActivityImplTest {

    private ActivityController<PreferenceActivityImpl> controller;
    private PreferenceActivityImpl activity;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(PreferenceActivityImpl.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private Preference about() {
        // Preferences are looked up by the key string from resources, not by their titles.
        return activity.findPreference(activity.getString(R.string.pref_about_key));
    }

    private ShadowAlertDialog openAbout() {
        // The click must be reported as handled and leave the about dialog showing. Each call
        // opens a new dialog, so callers pick items on the latest one.
        assertTrue(activity.onPreferenceTreeClick(activity.getPreferenceScreen(), about()));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return shadowOf(dialog);
    }

    @Test
    public void listsLanguageAndAboutAndShowsRestartToastAndAboutDialog() {
        ListPreferenceWithSummary language = (ListPreferenceWithSummary) activity.findPreference(activity.getString(R.string.pref_app_language_key));
        assertEquals("English", language.getSummary().toString());
        assertEquals("Version 1.0", about().getSummary().toString());

        // Setting the value alone must update the summary and show the restart toast.
        language.setValue("el");
        assertEquals("Ελληνικά", language.getSummary().toString());
        assertEquals(activity.getString(R.string.message_restart), ShadowToast.getTextOfLatestToast());

        ShadowAlertDialog dialog = openAbout();
        assertEquals("Cyprus Map 1.0", dialog.getTitle().toString());
        // The items are compared against the resource array itself, so the check holds whatever
        // that array contains.
        assertArrayEquals(activity.getResources().getStringArray(R.array.about_values), dialog.getItems());
    }

    @Test
    public void aboutItemOpensItsLinkOnlyWhenAnAppTakesIt() {
        String url = activity.getResources().getStringArray(R.array.about_urls)[0];
        openAbout().clickOnItem(0);
        // No activity handles the URL yet, so the click must start nothing rather than throw.
        assertNull(shadowOf(activity).getNextStartedActivity());

        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Main";
        // Registers a resolver only for a view intent with the first URL; the action and data must
        // both match.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
        openAbout().clickOnItem(1);
        // Item 1's link has no resolver registered, so it still starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        openAbout().clickOnItem(0);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(url, view.getDataString());
    }
}
