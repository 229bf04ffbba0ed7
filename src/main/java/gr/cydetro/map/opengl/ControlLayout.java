/*
 * Places the map's overlay controls (attribution text, scale bar, compass, location button and
 * zoom controls) into the host's RelativeLayout. The constructor adds every control hidden, each
 * with its own anchor rules and a margin converted from dip to pixels. layoutCompass can be run
 * again to re-anchor the compass after its type changes. showControls later reveals four of the
 * controls and leaves the zoom controls as they are.
 */
package gr.cydetro.map.opengl;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

class ControlLayout {

  private final MapManager host;

  ControlLayout(MapManager host) {
    this.host = host;
    // Each control starts GONE so nothing appears before settings are applied; showControls is
    // what makes them visible.
    host.attributionView.setVisibility(View.GONE);
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
    // One dip becomes pixels through the display density, so density 2.0 gives a 2 px gap under
    // the attribution; activityRef must still hold the activity here.
    params.setMargins(0, 0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, host.activityRef.get().getResources().getDisplayMetrics()));
    host.layout.addView(host.attributionView, params);

    host.scaleBar.updater.setVisibility(View.GONE);
    params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    // The 5 dip value is kept and reused as the right margin of the zoom controls below.
    int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, host.activityRef.get().getResources().getDisplayMetrics());
    params.setMargins(margin, 0, 0, 0);
    host.layout.addView(host.scaleBar.updater, params);

    layoutCompass();
    host.locationController.clickButton.setVisibility(View.GONE);
    params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    host.layout.addView(host.locationController.clickButton, params);

    host.zoomController.zoomControls.setVisibility(View.GONE);
    params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    params.addRule(RelativeLayout.CENTER_VERTICAL);
    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    params.setMargins(0, 0, margin, 0);
    host.layout.addView(host.zoomController.zoomControls, params);
  }

  void layoutCompass() {
    host.compassController.view.setVisibility(View.GONE);
    // Removing the view first lets this run again after a compass type change; adding a view that
    // already has a parent would throw IllegalStateException.
    host.layout.removeView(host.compassController.view);
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    int margin;
    // COMPASS_1 and COMPASS_3 get a 5 dip inset from the top-left corner, and every other type
    // sits flush with 0 margin.
    switch (host.getCompassType()) {
      case COMPASS_1:
      case COMPASS_3:
        margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, host.activityRef.get().getResources().getDisplayMetrics());
        break;

      default:
        margin = 0;
        break;
    }
    params.setMargins(margin, margin, 0, 0);
    host.layout.addView(host.compassController.view, params);
  }

  /**
   * Zoom controls are not touched here and keep whatever visibility they already have.
   */
  void showControls() {
    host.attributionView.setVisibility(View.VISIBLE);
    host.compassController.view.setVisibility(View.VISIBLE);
    host.locationController.clickButton.setVisibility(View.VISIBLE);
    host.scaleBar.updater.setVisibility(View.VISIBLE);
  }
}
