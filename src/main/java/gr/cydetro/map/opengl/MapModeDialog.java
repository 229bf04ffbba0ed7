package gr.cydetro.map.opengl;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Location;

import org.oscim.core.GeoPoint;

class MapModeDialog {

    private final MapManager controller;

    MapModeDialog(final MapManager controller) {
        this.controller = controller;
    }

    /**
     * The list order must match MapMode ordinals, because the checked item and the chosen mode are
     * both mapped by index.
     */
    void showModeDialog() {
        // create dialog builder
        final AlertDialog.Builder theDialogBuilder =
                new AlertDialog.Builder(controller.activityRef.get());

        theDialogBuilder.setIcon(android.R.drawable.ic_menu_mapmode);
        theDialogBuilder.setTitle(controller.resources.getString(MapResources.TextId.map_dialog_mode));

        final String[] mapModes = new String[]{
                controller.resources.getString(MapResources.TextId.map_mode_default),
                controller.resources.getString(MapResources.TextId.map_mode_gps),
                controller.resources.getString(MapResources.TextId.map_mode_compass_2d),
                controller.resources.getString(MapResources.TextId.map_mode_compass_3d)
        };
        theDialogBuilder.setSingleChoiceItems(
                mapModes,
                controller.getNavigationMode().ordinal(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The mode is set before the extra steps, which then act in the new mode.
                        controller.setNavigationMode(MapMode.values()[which]);
                        // additional chores
                        if (which == MapMode.DEFAULT.ordinal()) {
                            // restore default gestures
                            controller.mapGestures.reset();
                            // also reset rotation and tilt
                            controller.setBearing(0f);
                            controller.setTilt(0f);
                            // reset rotate controls
                            controller.setRotationEnabled(true);
                        } else {
                            // Without a known location, the map stays where it is.
                            if (controller.getLastLocation() != null) {
                                // move map to current location
                                Location location = controller.getLastLocation();
                                controller.setCenter(new GeoPoint(location.getLatitude(), location.getLongitude()));
                            }
                        }
                        // remove dialog
                        dialog.dismiss();
                    }
                }
        );

        theDialogBuilder.setNegativeButton(
                controller.resources.getString(MapResources.TextId.map_button_cancel),
                null
        );

        theDialogBuilder.show();
    }

}
