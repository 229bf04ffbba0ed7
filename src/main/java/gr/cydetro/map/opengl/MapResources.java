package gr.cydetro.map.opengl;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * Texts and images of the map library; key names match the bundle keys and image file names.
 */
interface MapResources {

    /**
     * Constant names are the bundle keys, so renaming one makes DefaultTexts throw on the missing
     * key.
     */
    enum TextId {
        map_button_cancel,
        map_dialog_mode,
        map_message_follow_off,
        map_message_follow_on,
        map_message_my_location_follow,
        map_message_my_location_outside,
        map_message_my_location_unknown,
        map_mode_compass_2d,
        map_mode_compass_3d,
        map_mode_default,
        map_mode_gps
    }

    /**
     * Constant names are the image file names; a rename must follow the file.
     */
    enum ImageId {
        map_compass_1,
        map_compass_2,
        map_location,
        map_location_active
    }

    String getString(TextId id);

    Bitmap loadBitmap(ImageId id);

    Drawable loadDrawable(ImageId id);
}
