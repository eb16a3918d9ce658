// Stand-in for the cc.solart drag-drop tile library (not served by any registry): what the grid's
// drag-drop controller tells its listeners, in adapter positions.
package cc.solart.dragdrop;

public interface OnDragDropListener {

    /** A tile was picked up at the given position. */
    void onDragStarted(int position);

    /** The finger is over the given position. */
    void onDragHovered(int position);

    /** The tile was let go. */
    void onDragFinished();
}
