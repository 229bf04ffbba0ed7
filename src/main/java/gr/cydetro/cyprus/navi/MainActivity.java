/*
 * Runs the map screen and drives a MapController through the activity lifecycle. onCreate picks a
 * theme by API level and hands the same light/dark flag to the permission, map and tool modules.
 * On Android M and later it defers initialize until the required permissions are granted.
 * initialize builds the layout, the drawer and the controller, which either loads the map at once
 * or loads assets first. Because controller stays null until initialize has run, every lifecycle
 * callback checks it before touching the map, the assets or the tools. onStart and onStop share
 * BusyCounter with PreferenceActivityImpl.
 */
package gr.cydetro.cyprus.navi;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import gr.cydetro.permission.PermissionChecker;
import gr.cydetro.permission.PermissionResults;
import gr.cydetro.map.opengl.MapBuilder;
import gr.cydetro.tool.BusyCounter;
import gr.cydetro.tool.GroupItem;
import gr.cydetro.tool.ExpandableListAdapter;
import gr.cydetro.tool.ToolFacade;
import gr.cydetro.tool.UiUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.oscim.core.MapPosition;

public class MainActivity extends Activity {
    private PermissionChecker permissions;
    private MapController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme comes before super.onCreate and setContentView so that the chosen theme applies
        // to the window and to the inflated layout. API 11 (Honeycomb) and later get the light
        // theme; older versions get the dark one.
        setTheme(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? R.style.AppThemeLightNoActionBar : R.style.AppThemeDarkNoActionBar);
        boolean useLightTheme = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
        PermissionChecker.setLightTheme(useLightTheme);
        MapBuilder.setLightTheme(useLightTheme);
        // ToolFacade keeps the flag and the matching theme with an action bar;
        // PreferenceActivityImpl reads the flag back through isLightTheme.
        ToolFacade.configure(useLightTheme, useLightTheme ? R.style.AppThemeLight : R.style.AppThemeDark);

        super.onCreate(savedInstanceState);
        // Runtime permissions exist only from API 23; on older versions they are granted at
        // install, so initialize runs straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissions = new PermissionChecker(this);
            // Request code 0 tells onRequestPermissionsResult to call initialize once the
            // permissions are granted; until then the activity has no layout and controller stays
            // null.
            if (!permissions.requestPermissions(AppPermissions.REQUIRED, 0))
                return;
        }
        initialize();
    }

    /**
     * Sets the JVM default locale, which MapController.loadMap reads for map labels and
     * BundleStrings reads for permission texts, together with the UI locale.
     */
    private void applyLocale() {
        String lang = AppPreferences.getLanguage(this);
        AppPreferences.setLanguage(this, lang);
        Locale.setDefault(new Locale(lang));
        UiUtils.setLocale(this, lang);
    }

    @Override
    public void onConfigurationChanged(Configuration newConf) {
        super.onConfigurationChanged(newConf);
        // Applies the chosen language again, so the configuration change does not leave the app in
        // a different language.
        applyLocale();
    }

    @Override
    public void onBackPressed() {
        // Before initialize there is no drawer or controller: back leaves as usual.
        if (controller == null) {
            super.onBackPressed();
            return;
        }
        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer);
        final View contents = findViewById(R.id.layout);
        if (drawer.isDrawerOpen(contents)) {
            drawer.closeDrawer(contents);
        } else {
            // Back goes to the tools only when the drawer is closed.
            controller.tools.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 0 comes from onCreate and code 1 from onResume; any other code is ignored. An empty
        // grantResults array, as when a request is interrupted, counts as a denial.
        switch (requestCode) {
            case 0:
            case 1:
                if (PermissionResults.allGranted(grantResults)) {
                    switch (requestCode) {
                        case 0:
                            initialize();
                            break;
                        case 1:
                            startMap();
                            break;
                    }
                } else {
                    // The qualifier is needed because the parameter named permissions hides the
                    // field. The denied dialog either opens the app's system settings or finishes
                    // the activity.
                    this.permissions.showDeniedDialog();
                }
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with BusyCounter.end in onStop.
        BusyCounter.begin();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The check short-circuits, so below M the permissions field, which is null there, is
        // never read. On M and later the call returns true only if every permission is already
        // granted; otherwise it starts a request with code 1, and startMap waits for the result.
        if (controller != null && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || permissions.requestPermissions(AppPermissions.REQUIRED, 1))) {
            startMap();
        }
    }

    @Override
    protected void onPause() {
        if (controller != null) {
            // The saved latitude, longitude and scale are what loadMap restores on the next start.
            // A null position leaves the previously saved values in place.
            MapPosition position = controller.map.getMapPosition();
            if (position != null) {
                AppPreferences.setLatitude(this, position.getLatitude());
                AppPreferences.setLongitude(this, position.getLongitude());
                AppPreferences.setScale(this, position.getScale());
            }
            // Stops the parts in the reverse of the order startMap starts them.
            controller.tools.onPause();
            controller.assets.stop();
            controller.map.stop();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Android starts the next activity before it stops this one, so when the preference screen
        // opens its begin has already run by the time this end runs. Tilt and compass are turned
        // off only when BusyCounter no longer reports busy.
        BusyCounter.end();
        if (!BusyCounter.isBusy() && controller != null) {
            controller.map.setTiltEnabled(false);
            controller.map.setCompassEnabled(false);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (controller != null) {
            // Releases the tools, the assets and the map in the same order onPause stops them.
            controller.tools.onDestroy();
            controller.assets.destroy();
            controller.map.destroy();
        }
        super.onDestroy();
    }

    /**
     * The order matters: the locale is set before setContentView so the layout inflates in the
     * chosen language. setContentView must run before setupDrawer and MapController, because both
     * find views by id.
     */
    private void initialize() {
        applyLocale();
        // With false, the defaults from the XML are written only if they have not been applied
        // before, so values the user has set are kept.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        setContentView(R.layout.main);
        setupDrawer();
        controller = new MapController(this);
        if (controller.assets.isUpToDate()) {
            // Assets that are already current skip the loading message; otherwise the listener in
            // MapController calls loadMap when assets.load finishes.
            controller.loadMap();
        } else {
            controller.tools.showMessage(getString(R.string.message_initialize));
            controller.assets.load();
        }
    }

    /**
     * Called from MapController.loadMap, from onResume and after permission request 1 is granted.
     * The map and the assets start before the tools resume, and only then are tilt and compass
     * enabled.
     */
    void startMap() {
        controller.map.start();
        controller.assets.start();
        controller.tools.onResume();
        controller.map.setTiltEnabled(true);
        controller.map.setCompassEnabled(true);
    }

    /**
     * The drawer holds a single group, Preferences, at position 0.
     */
    private void setupDrawer() {
        List<GroupItem> menu = new ArrayList<>();
        menu.add(new GroupItem(getString(R.string.drawer_preferences)));
        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer);
        ExpandableListView list = (ExpandableListView) findViewById(R.id.list);
        list.setAdapter(new ExpandableListAdapter(menu));
        list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                boolean intercept;
                switch (groupPosition) {
                    case 0:
                        // Closes the drawer first so that it is already shut when the user comes
                        // back from the preference screen.
                        drawer.closeDrawer(findViewById(R.id.layout));
                        startActivity(new Intent(MainActivity.this, PreferenceActivityImpl.class));
                        // Returning true consumes the click so the group does not try to expand;
                        // any other position falls back to the list's default handling.
                        intercept = true;
                        break;
                    default:
                        intercept = false;
                }
                return intercept;
            }
        });
        // The button stays hidden until MapController.loadMap makes it visible.
        final ImageView button = (ImageView) findViewById(R.id.hamburger);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.openDrawer(findViewById(R.id.layout));
            }
        });
    }
}
