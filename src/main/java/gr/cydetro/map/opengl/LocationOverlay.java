package gr.cydetro.map.opengl;

import android.content.Context;
import android.widget.TextView;

/**
 * Text at the bottom of the map that shows the map's attribution.
 */
class LocationOverlay extends TextView {

    LocationOverlay(Context context) {
        super(context);
    }
}
