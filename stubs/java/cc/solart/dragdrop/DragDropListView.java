// Stand-in for the cc.solart drag-drop tile library (not served by any registry): a GridView that
// turns the platform's drag events for a tile into adapter positions for its controller.
package cc.solart.dragdrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

/**
 * Handles only drags whose local state is "FAVORITE_TILE" (a tile's long press starts them with
 * View.startDrag). The tile is picked up where ACTION_DRAG_STARTED (or, failing that, the first
 * ACTION_DRAG_LOCATION) points, follows ACTION_DRAG_LOCATION, and is let go on ACTION_DROP, or on
 * ACTION_DRAG_ENDED if no drop came. Coordinates are the grid's own.
 */
public class DragDropListView extends GridView {

    public static final String DRAG_LOCAL_STATE = "FAVORITE_TILE";

    private final DragDropController mDragDropController = new DragDropController();
    private ImageView mShadowOverlay;
    private boolean mTileDragActive;

    public DragDropListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragDropController getDragDropController() {
        return mDragDropController;
    }

    /** An image view laid over the screen that shows the dragged tile under the finger. */
    public void setDragShadowOverlay(ImageView overlay) {
        mShadowOverlay = overlay;
    }

    @Override
    public boolean dispatchDragEvent(DragEvent event) {
        if (!DRAG_LOCAL_STATE.equals(event.getLocalState())) {
            return super.dispatchDragEvent(event);
        }
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                mTileDragActive = true;
                if (mDragDropController.isDragging()) {
                    endDrag();
                }
                pickUp(x, y);
                return true;
            case DragEvent.ACTION_DRAG_LOCATION:
                moveTo(x, y);
                return true;
            case DragEvent.ACTION_DROP:
                moveTo(x, y);
                endDrag();
                return true;
            case DragEvent.ACTION_DRAG_ENDED:
                endDrag();
                mTileDragActive = false;
                return true;
            default:
                return mTileDragActive;
        }
    }

    private void pickUp(int x, int y) {
        int position = pointToPosition(x, y);
        if (position == INVALID_POSITION) {
            return;
        }
        showShadow(getChildAt(position - getFirstVisiblePosition()), x, y);
        mDragDropController.startDrag(position);
    }

    private void moveTo(int x, int y) {
        if (!mDragDropController.isDragging()) {
            pickUp(x, y);
            return;
        }
        int position = pointToPosition(x, y);
        if (position != INVALID_POSITION) {
            mDragDropController.hover(position);
        }
        moveShadow(x, y);
    }

    private void endDrag() {
        mDragDropController.finishDrag();
        if (mShadowOverlay != null) {
            mShadowOverlay.setVisibility(View.GONE);
            mShadowOverlay.setImageDrawable(null);
        }
    }

    private void showShadow(View tile, int x, int y) {
        if (mShadowOverlay == null || tile == null || tile.getWidth() <= 0 || tile.getHeight() <= 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(tile.getWidth(), tile.getHeight(), Bitmap.Config.ARGB_8888);
        tile.draw(new Canvas(bitmap));
        mShadowOverlay.setImageBitmap(bitmap);
        mShadowOverlay.setVisibility(View.VISIBLE);
        moveShadow(x, y);
    }

    /** Centres the overlay on the finger, converting from the grid's to the overlay parent's coordinates. */
    private void moveShadow(int x, int y) {
        if (mShadowOverlay == null || mShadowOverlay.getDrawable() == null
                || !(mShadowOverlay.getParent() instanceof View)) {
            return;
        }
        int[] grid = new int[2];
        int[] parent = new int[2];
        getLocationInWindow(grid);
        ((View) mShadowOverlay.getParent()).getLocationInWindow(parent);
        mShadowOverlay.setX(grid[0] - parent[0] + x - mShadowOverlay.getDrawable().getIntrinsicWidth() / 2f);
        mShadowOverlay.setY(grid[1] - parent[1] + y - mShadowOverlay.getDrawable().getIntrinsicHeight() / 2f);
    }
}
