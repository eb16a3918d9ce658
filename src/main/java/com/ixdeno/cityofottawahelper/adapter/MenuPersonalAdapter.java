/*
 * Binds draggable TileView tiles for the personal menu on top of the drag-and-drop base adapter,
 * which supplies the entries, the context and the drag handling. setEditting switches edit mode,
 * and a tile picks up the change only when getView binds it again. In edit mode each tile shows
 * its remove button and wiggles; outside it, every tracked animator is cancelled. Taps on a tile
 * go to the OnSelectedListener, and taps on its remove button go to the OnRemoveListener with the
 * tile's position.
 */
package com.ixdeno.cityofottawahelper.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import cc.solart.dragdrop.IDragEntity;
import cc.solart.dragdrop.adapter.AbsTileAdapter;

import com.ixdeno.cityofottawahelper.R;
import com.ixdeno.cityofottawahelper.view.TileView;

import java.util.ArrayList;
import java.util.List;

public class MenuPersonalAdapter extends AbsTileAdapter {

	private TileView.OnSelectedListener mListener;
	private TileView.OnRemoveListener mListenerRemove;
	private Context context;
	/**
	 * getView reads this on each bind, so changing it does not update tiles that are already on
	 * screen.
	 */
	boolean is_editting = false;
	List<ObjectAnimator> list_anim = new ArrayList<ObjectAnimator>();

	public MenuPersonalAdapter(Context context, DragDropListener listener,
			TileView.OnSelectedListener mListener,
			TileView.OnRemoveListener mListenerRemove) {
		super(context, listener);
		this.context = context;
		this.mListener = mListener;
		this.mListenerRemove = mListenerRemove;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		TileView view = null;
		// A recycled view is reused only when it is a TileView. Anything else is replaced by a
		// freshly inflated tile.
		if (convertView != null && convertView instanceof TileView) {
			view = (TileView) convertView;
		}

		if (view == null) {
			view = (TileView) View.inflate(mContext, R.layout.row_personal_menu,
					null);
		}

		view.setListener(mListener);
		view.renderData(getItem(position));

		if (is_editting)
			view.iv_remove.setVisibility(View.VISIBLE);
		else
			view.iv_remove.setVisibility(View.GONE);

		// the last tile can never be removed
		if (position == mDragEntries.size() - 1)
			view.iv_remove.setVisibility(View.GONE);

		// wiggle tiles while editing, stop all animations otherwise
		if (is_editting) {
			// getAnimator builds a new animator on every call, so the one an earlier bind started on
			// this view is cancelled first. The rest are kept in list_anim so they can be cancelled.
			for (int i = list_anim.size() - 1; i >= 0; i--) {
				if (list_anim.get(i).getTarget() == view)
					list_anim.remove(i).cancel();
			}
			ObjectAnimator anim = getAnimator(view);
			anim.start();
			if (!list_anim.contains(anim))
				list_anim.add(anim);
		} else {
			// The loop walks backwards so that removing index i never shifts entries still to be
			// visited. Null entries are left in place.
			for (int i = list_anim.size() - 1; i >= 0; i--) {
				if (list_anim.get(i) != null) {
					list_anim.get(i).cancel();
					list_anim.remove(i);
				}
			}
		}
		view.iv_remove.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Uses the position captured when this view was bound. A tile rebound at another
				// position gets a new listener with the new value.
				mListenerRemove.onTileRemove(position);
			}
		});
		return view;
	}

	/**
	 * Rotates the view through 0, -2, 0, 2 and 0 degrees over 300 ms and repeats without end, so
	 * it runs until it is cancelled.
	 */
	public ObjectAnimator getAnimator(View tv) {
		ObjectAnimator anim = ObjectAnimator.ofFloat(tv, "rotation",
				0.0F, -2.0F, 0.0F, 2.0F, 0.0F);
		anim.setDuration(300L);
		anim.setRepeatCount(Animation.INFINITE);
		return anim;
	}

	@Override
	protected IDragEntity getDragEntity(View view) {
		// Relies on the view being a TileView, as every view from getView is. Any other view type
		// would throw ClassCastException.
		return ((TileView) view).getDragEntity();
	}

	public void setEditting(boolean is_editting) {
		this.is_editting = is_editting;
	}
}
