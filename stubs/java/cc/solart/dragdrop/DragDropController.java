// Stand-in for the cc.solart drag-drop tile library (not served by any registry): passes the
// grid's drag, in adapter positions, to the listeners added to it.
package cc.solart.dragdrop;

import java.util.ArrayList;
import java.util.List;

public class DragDropController {

    private final List<OnDragDropListener> mListeners = new ArrayList<OnDragDropListener>();
    private boolean mDragging;

    public void addOnDragDropListener(OnDragDropListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public boolean isDragging() {
        return mDragging;
    }

    public void startDrag(int position) {
        mDragging = true;
        for (OnDragDropListener listener : new ArrayList<OnDragDropListener>(mListeners)) {
            listener.onDragStarted(position);
        }
    }

    public void hover(int position) {
        if (!mDragging) {
            return;
        }
        for (OnDragDropListener listener : new ArrayList<OnDragDropListener>(mListeners)) {
            listener.onDragHovered(position);
        }
    }

    public void finishDrag() {
        if (!mDragging) {
            return;
        }
        mDragging = false;
        for (OnDragDropListener listener : new ArrayList<OnDragDropListener>(mListeners)) {
            listener.onDragFinished();
        }
    }
}
