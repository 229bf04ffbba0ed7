/*
 * Shows a single-choice dialog of map modes and applies the chosen one to the host MapManager. The
 * list position is used directly as a MapMode ordinal, both for the pre-checked row and for the
 * clicked one. Choosing DEFAULT restores gestures, bearing, tilt and rotation controls. Any other
 * mode recenters the map on the last known location when one exists.
 */
package gr.cydetro.map.opengl;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Location;

import org.oscim.core.GeoPoint;

class MapModeDialog {

    private final MapManager host;

    MapModeDialog(final MapManager host) {
        this.host = host;
    }

    void showModeDialog() {
        // create dialog builder
        final AlertDialog.Builder theDialogBuilder =
                new AlertDialog.Builder(host.activityRef.get());

        theDialogBuilder.setIcon(android.R.drawable.ic_menu_mapmode);
        theDialogBuilder.setTitle(host.resources.getString(MapResources.TextId.map_dialog_mode));

        // Order must match MapMode (DEFAULT, GPS, COMPASS_2D, COMPASS_3D), because the current
        // mode's ordinal checks a row and a click index becomes a mode.
        final String[] mapModes = new String[]{
                host.resources.getString(MapResources.TextId.map_mode_default),
                host.resources.getString(MapResources.TextId.map_mode_gps),
                host.resources.getString(MapResources.TextId.map_mode_compass_2d),
                host.resources.getString(MapResources.TextId.map_mode_compass_3d)
        };
        theDialogBuilder.setSingleChoiceItems(
                mapModes,
                host.getNavigationMode().ordinal(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        host.setNavigationMode(MapMode.values()[which]);
                        // additional chores
                        if (which == MapMode.DEFAULT.ordinal()) {
                            // restore default gestures
                            host.mapGestures.reset();
                            // also reset rotation and tilt
                            host.setBearing(0f);
                            host.setTilt(0f);
                            // reset rotate controls
                            host.setRotationEnabled(true);
                        } else {
                            // The map does not move when no location has been received yet.
                            if (host.getLastLocation() != null) {
                                // move map to current location
                                Location location = host.getLastLocation();
                                host.setCenter(new GeoPoint(location.getLatitude(), location.getLongitude()));
                            }
                        }
                        // remove dialog
                        dialog.dismiss();
                    }
                }
        );

        // A null listener just closes the dialog and leaves the mode unchanged.
        theDialogBuilder.setNegativeButton(
                host.resources.getString(MapResources.TextId.map_button_cancel),
                null
        );

        theDialogBuilder.show();
    }

}
