package gr.cydetro.map.opengl;

import org.oscim.event.MotionEvent;
import org.oscim.layers.marker.ItemizedLayer;

/**
 * Long press on the items of a TappableItemLayer, with the event that selected them: the pressed
 * item starts a drag and goes to the layer's onItemLongPress.
 */
class SelectionState implements ItemizedLayer.ActiveItem {

    /**
     * Set this to the pressing event before run, because the drag starts from its coordinates.
     */
    MotionEvent event;
    private final TappableItemLayer<?> layer;

    SelectionState(TappableItemLayer<?> layer) {
        this.layer = layer;
    }

    @Override
    public boolean run(int index) {
        ((DraggableMarkerItem) layer.getItemList().get(index)).startDrag(event.getX(), event.getY(), layer.map());
        // The drag has already started, even when onItemLongPress returns false.
        return layer.onItemLongPress(index, layer.getItemList().get(index));
    }
}
