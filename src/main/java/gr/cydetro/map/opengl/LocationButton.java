package gr.cydetro.map.opengl;

import android.graphics.drawable.StateListDrawable;
import android.widget.ImageView;

/**
 * The "my location" button; its image changes while it is activated (follow mode).
 */
class LocationButton extends ImageView {

    LocationButton(MapManager host) {
        super(host.activityRef.get());
        StateListDrawable image = new StateListDrawable();
        // States match in order, so the activated image must come before the empty state set,
        // which matches any state.
        image.addState(new int[]{android.R.attr.state_activated}, host.resources.loadDrawable(MapResources.ImageId.map_location_active));
        image.addState(new int[0], host.resources.loadDrawable(MapResources.ImageId.map_location));
        setImageDrawable(image);
    }
}
