// Stand-in for the cc.solart drag-drop tile library (not served by any registry): the type of an
// entry shown in a tile of the drag-drop grid.
package cc.solart.dragdrop;

/** Marker for the entries of a drag-drop grid; the app's menu items implement it. */
public interface IDragEntity {
}
