// Stand-in for the cc.solart drag-drop tile library (not served by any registry): the base adapter
// of the drag-drop grid; it moves the dragged entry and reports the new order.
package cc.solart.dragdrop.adapter;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import cc.solart.dragdrop.DragDropListView;
import cc.solart.dragdrop.IDragEntity;
import cc.solart.dragdrop.OnDragDropListener;

import java.util.ArrayList;
import java.util.List;

/**
 * While a tile is dragged its entry is taken out and BLANK_ENTRY stands in its place; the blank
 * moves to whichever position the finger is over. On release the entry goes where the blank is
 * and the new order is sent to DragDropListener.onDataSetChangedForResult.
 */
public abstract class AbsTileAdapter extends BaseAdapter implements OnDragDropListener {

    /** The empty slot left by the tile being dragged. */
    public static final IDragEntity BLANK_ENTRY = new IDragEntity() {
    };

    protected Context mContext;
    protected List<IDragEntity> mDragEntries = new ArrayList<IDragEntity>();

    private final DragDropListener mDragDropListener;
    private IDragEntity mDraggedEntry;
    private int mBlankPosition = -1;

    public AbsTileAdapter(Context context, DragDropListener listener) {
        mContext = context;
        mDragDropListener = listener;
    }

    /** Shows a copy of the given entries; any drag in progress is dropped. */
    public void setData(List<IDragEntity> entries) {
        mDragEntries = new ArrayList<IDragEntity>(entries);
        mDraggedEntry = null;
        mBlankPosition = -1;
    }

    @Override
    public int getCount() {
        return mDragEntries.size();
    }

    @Override
    public IDragEntity getItem(int position) {
        return mDragEntries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** The entry a tile view of this adapter shows. */
    protected abstract IDragEntity getDragEntity(View view);

    @Override
    public void onDragStarted(int position) {
        if (!isShownByGrid() || position < 0 || position >= mDragEntries.size()) {
            return;
        }
        mDraggedEntry = mDragEntries.get(position);
        mDragEntries.set(position, BLANK_ENTRY);
        mBlankPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public void onDragHovered(int position) {
        if (mDraggedEntry == null || position < 0 || position >= mDragEntries.size()
                || position == mBlankPosition) {
            return;
        }
        mDragEntries.remove(mBlankPosition);
        mDragEntries.add(position, BLANK_ENTRY);
        mBlankPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public void onDragFinished() {
        if (mDraggedEntry == null) {
            return;
        }
        mDragEntries.set(mBlankPosition, mDraggedEntry);
        mDraggedEntry = null;
        mBlankPosition = -1;
        notifyDataSetChanged();
        mDragDropListener.onDataSetChangedForResult(new ArrayList<IDragEntity>(mDragEntries));
    }

    /**
     * A grid's controller keeps every adapter ever added to it; only the one the grid shows now
     * takes part in a drag.
     */
    private boolean isShownByGrid() {
        DragDropListView grid = mDragDropListener.getDragDropListView();
        return grid == null || grid.getAdapter() == this;
    }

    public interface DragDropListener {

        DragDropListView getDragDropListView();

        void onDataSetChangedForResult(ArrayList<IDragEntity> list);
    }
}
