/*
 * Shows the preferences defined in R.xml.preferences, using the light or dark theme from the flag
 * MainActivity passed to ToolFacade. The About entry's summary shows the app version, and tapping
 * it opens dialog 0. That dialog lists about_values, and each item opens the URL at the same index
 * in about_urls. The change listener is registered only between onResume and onPause; it shows a
 * restart toast when the language changes. onStart and onStop count through BusyCounter, which
 * MainActivity.onStop checks before it turns off tilt and compass.
 */
package gr.cydetro.cyprus.navi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import gr.cydetro.tool.BusyCounter;
import gr.cydetro.tool.ToolFacade;
import gr.cydetro.tool.UiUtils;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PreferenceActivityImpl extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    private static final Logger logger = Logger.getLogger("NaviCyprus");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it takes effect; this screen uses the
        // variants with an action bar.
        setTheme(ToolFacade.isLightTheme() ? R.style.AppThemeLight : R.style.AppThemeDark);
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        // Any exception, including a failed package lookup or a missing About preference, is only
        // logged, and the summary keeps its XML value.
        try {
            String version = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
            // MessageFormat puts the version name into placeholder {0} of the summary pattern.
            findPreference(getString(R.string.pref_about_key)).setSummary(MessageFormat.format(getString(R.string.pref_about_summary), version));
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 0:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setIcon(UiUtils.getDrawable(this, getApplicationInfo().icon));
                // If the lookup fails, the title still shows the app label, followed by a space.
                String version = "";
                try {
                    version = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
                } catch (Exception e) {
                    logger.log(Level.SEVERE, e.getMessage(), e);
                }
                builder.setTitle(getString(getApplicationInfo().labelRes) + " " + version);
                builder.setItems(R.array.about_values, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the position of the tapped item in about_values; about_urls
                        // must list its URLs in the same order. Items with an empty URL do
                        // nothing.
                        String url = getResources().getStringArray(R.array.about_urls)[which];
                        if (url.length() > 0) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            // Starts the view intent only if some app can handle it, which avoids
                            // ActivityNotFoundException.
                            if (intent.resolveActivity(getPackageManager()) != null) {
                                startActivity(intent);
                            }
                        }
                    }
                });
                // A null listener means OK just dismisses the dialog.
                builder.setPositiveButton(R.string.button_ok, null);
                dialog = builder.create();
                break;
        }
        return dialog;
    }

    @Override
    protected void onStart() {
        super.onStart();
        BusyCounter.begin();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while the screen is in the foreground; onPause unregisters it.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        BusyCounter.end();
        super.onStop();
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        boolean processed = false;
        // Other preferences return false and get the default handling.
        if (getString(R.string.pref_about_key).equals(preference.getKey())) {
            showDialog(0);
            processed = true;
        }
        return processed;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The new language takes effect only when MainActivity.applyLocale next runs, so the user
        // is told to restart.
        if (key.equals(this.getString(R.string.pref_app_language_key))) {
            UiUtils.showToast(this, getString(R.string.message_restart), Toast.LENGTH_SHORT);
        }
    }
}
