/*
 * Tile in a drag-and-drop grid that shows one menu entry. onFinishInflate binds the child views
 * and installs the click and long-click handlers. renderData then stores the entity that both
 * handlers read, so it must be called before the tile is touched. Taps report the entity to the
 * listener, with an optional border flash. Long presses start a drag, except on the reset tile,
 * and always report a long select.
 */
package com.ixdeno.cityofottawahelper.view;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.solart.dragdrop.IDragEntity;
import cc.solart.dragdrop.adapter.AbsTileAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixdeno.cityofottawahelper.R;
import com.ixdeno.cityofottawahelper.model.MenuModel;
import com.ixdeno.cityofottawahelper.utils.AppSharedPreferences;

public class TileView extends LinearLayout {

	private static final String TAG = "TileView";

	private IDragEntity mIDragEntity;

	protected OnSelectedListener mListener;

	/**
	 * The drag carries an empty clip. The tile is identified by the "FAVORITE_TILE" local state
	 * passed to startDrag instead.
	 */
	private static final ClipData EMPTY_CLIP_DATA = ClipData.newPlainText("",
			"");

	public LinearLayout lay_main;
	TextView tv_title;
	public RoundedImageView iv_icon;
	public ImageView iv_remove;

	Context context;

	ImageLoader imageLoader;

	public TileView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (imageLoader == null)
			imageLoader = ImageLoader.getInstance();
		lay_main = (LinearLayout) findViewById(R.id.lay_main);
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_icon = (RoundedImageView) findViewById(R.id.iv_icon);
		iv_remove = (ImageView) findViewById(R.id.iv_remove);
		setOnClickListener(createClickListener());
		setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(final View v) {
				// The cast requires that renderData has stored a MenuModel. The tile titled with
				// the reset string cannot be dragged but still notifies the listener.
				if (!((MenuModel) mIDragEntity).getTitle().equals(
						context.getString(R.string.reset)))
					v.startDrag(EMPTY_CLIP_DATA, new DragShadowBuilder(),
							"FAVORITE_TILE", 0);

				if (mListener != null) {
					mListener.onTileLongSelected(mIDragEntity);
				}
				// Returning true consumes the long press, so the click listener does not also
				// fire.
				return true;
			}

		});

	}

	protected OnClickListener createClickListener() {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener == null)
					return;
				// A stored preference of "1" turns on the tap flash. The border turns red and a
				// posted task restores the normal border colour after 600 ms. Each tap posts its
				// own restore.
				if (AppSharedPreferences.getTappingAnimation(context).equals(
						"1")) {

					iv_icon.setBorderColor(Color.RED);
					iv_icon.setBorderWidth(R.dimen.item_selected_border_width);
					iv_icon.postDelayed(new Runnable() {

						@Override
						public void run() {
							iv_icon.setBorderColor(context.getResources()
									.getColor(R.color.color_icon_border));

						}
					}, 600);

				}
				mListener.onTileSelected(mIDragEntity);
			}
		};
	}

	public IDragEntity getDragEntity() {
		return mIDragEntity;
	}

	public void renderData(IDragEntity dragEntry) {
		mIDragEntity = dragEntry;
		// INVISIBLE rather than GONE keeps the empty slot's space in the grid.
		if (mIDragEntity == null || mIDragEntity == AbsTileAdapter.BLANK_ENTRY) {
			setVisibility(View.INVISIBLE);
		} else {
			if (mIDragEntity instanceof MenuModel) {
				MenuModel model = (MenuModel) mIDragEntity;
				// An empty URL skips loading, so the icon view keeps whatever image it already
				// had.
				if (!model.getIcon_url().equals(""))
					imageLoader.displayImage(model.getIcon_url(), iv_icon);
				tv_title.setText(model.getTitle());
				// "yes" in any letter case shows the content. Any other value hides the inner
				// layout while the tile itself stays visible.
				if (model.getShow().toLowerCase().equals("yes"))
					lay_main.setVisibility(View.VISIBLE);
				else
					lay_main.setVisibility(View.GONE);
			}
			// A non-MenuModel entity is made visible without binding any of its data to the views.
			setVisibility(View.VISIBLE);
		}
	}

	public void setListener(OnSelectedListener listener) {
		mListener = listener;
	}

	public interface OnSelectedListener {
		void onTileSelected(IDragEntity entry);

		void onTileLongSelected(IDragEntity entry);
	}

	public interface OnRemoveListener {
		void onTileRemove(int index);
	}

}
