/*
 * Checks the permission helpers: PermissionResults.allGranted over arrays of grant results, which
 * permissions PermissionChecker asks for, and the title of its denied dialog. It also checks that
 * both string bundles hold every StringKey and that lookup follows the current default locale.
 * resetLocale sets English back after each test, because the last test switches to Greek.
 */
package gr.cydetro.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import gr.cydetro.permission.StringProvider.StringKey;

import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionRulesTest {

    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;
    private static final String COARSE = Manifest.permission.ACCESS_COARSE_LOCATION;

    @After
    public void resetLocale() {
        Locale.setDefault(Locale.ENGLISH);
    }

    @Test
    public void allGrantedOnlyWhenEveryResultIsGranted() {
        int granted = PackageManager.PERMISSION_GRANTED;
        int denied = PackageManager.PERMISSION_DENIED;
        // An empty array counts as not granted, and one denied result fails the check whether it
        // comes first or last.
        assertFalse(PermissionResults.allGranted(new int[0]));
        assertFalse(PermissionResults.allGranted(new int[]{granted, denied}));
        assertFalse(PermissionResults.allGranted(new int[]{denied, granted}));
        assertTrue(PermissionResults.allGranted(new int[]{granted, granted}));
    }

    @Test
    public void requestsOnlyMissingPermissionsAndNoneWhenAllGranted() {
        // With only fine location granted, requestPermissions returns false and asks for COARSE
        // alone, using the caller's request code 7.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(FINE);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(new PermissionChecker(activity).requestPermissions(new String[]{FINE, COARSE}, 7));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(7, request.requestCode);
        assertArrayEquals(new String[]{COARSE}, request.requestedPermissions);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(COARSE);
        // A new activity is built so that its last requested permission starts out null. With both
        // permissions granted, the call returns true and sends no request.
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(new PermissionChecker(second).requestPermissions(new String[]{FINE, COARSE}, 7));
        assertNull(shadowOf(second).getLastRequestedPermission());
    }

    @Test
    public void deniedDialogIsTitledWithALiteralAppLabel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With labelRes set to 0, the label comes from nonLocalizedLabel, so the dialog title must
        // be exactly that literal text.
        activity.getApplicationInfo().labelRes = 0;
        activity.getApplicationInfo().nonLocalizedLabel = "Cyprus";
        new PermissionChecker(activity).showDeniedDialog();
        assertEquals("Cyprus", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
    }

    @Test
    public void bundlesHaveEveryKeyInBothLanguages() throws Exception {
        for (String file : new String[]{"Resources.properties", "Resources_el.properties"}) {
            Properties strings = new Properties();
            // Each bundle is read from the classpath next to this class's package; a missing file
            // fails the test before any key is checked.
            try (InputStream in = PermissionRulesTest.class.getResourceAsStream(file)) {
                strings.load(in);
            }
            for (StringKey key : StringKey.values()) {
                // The failure message names both the bundle and the missing key.
                assertTrue(file + " " + key, strings.containsKey(key.name()));
            }
        }
    }

    @Test
    public void stringsFallBackToBundleOfTheCurrentLocale() {
        // The same provider instance answers in Greek after setDefault, so the locale is read on
        // each lookup and not fixed when the provider is constructed.
        StringProvider strings = new ResourceStringProvider(RuntimeEnvironment.getApplication());
        assertEquals("Cancel", strings.getString(StringKey.permission_button_cancel));
        Locale.setDefault(new Locale("el"));
        assertEquals("Άκυρο", strings.getString(StringKey.permission_button_cancel));
    }
}
