package gr.cydetro.map.opengl;

import org.oscim.event.Gesture;
import org.oscim.event.MotionEvent;
import org.oscim.layers.marker.ItemizedLayer;
import org.oscim.layers.marker.MarkerSymbol;
import org.oscim.map.Map;

/**
 * Layer of markers which reacts to taps.
 */
public class TappableItemLayer<Item extends DraggableMarkerItem> extends ItemizedLayer implements ItemizedLayer.OnItemGestureListener {

    /**
     * Created for its map with the symbol of items that have none; long presses need the map.
     */
    protected TappableItemLayer(Map map, MarkerSymbol defaultMarker) {
        super(map, defaultMarker);
        selectionState = new SelectionState(this);
    }

    /**
     * Override this for custom action.
     *
     * @param item selected item
     * @return <b>true</b> if the tap was handled.
     */
    public boolean onSingleTap(int index, Item item) {
        // A tap counts as handled only when the item allows taps.
        return item.isTapEnabled();
    }

    @SuppressWarnings("UnusedParameters")
    public boolean onLongPress(int index, Item item) {
        return false;
    }

    /**
     * Adapter method which handles tap action on selected item.
     */
    @Override
    public boolean onItemSingleTapUp(int index, Object item) {
        return onSingleTap(index, (Item) item);
    }

    /**
     * Adapter method which handles long press action on selected item.
     */
    @Override
    public boolean onItemLongPress(int index, Object item) {
        return onLongPress(index, (Item) item);
    }

    // selection state
    private SelectionState selectionState;

    /**
     * Override to perform custom action.
     */
    @Override
    public boolean onGesture(Gesture gesture, MotionEvent event) {
        // Long presses go straight to item activation and are not passed to the superclass;
        // selectionState must already be set.
        if (gesture instanceof Gesture.LongPress) {
            selectionState.event = event;
            return activateSelectedItems(event, selectionState);
        }
        return super.onGesture(gesture, event);
    }

}
