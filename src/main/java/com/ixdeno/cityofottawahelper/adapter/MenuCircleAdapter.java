/*
 * Binds a list of MenuModel entries to menu rows with a circular icon. getView inflates each row,
 * loads the icon URL through the shared ImageLoader, sets the title and hides rows whose show flag
 * is not "yes". It also wires a tap that may flash the icon border red before the model is handed
 * to the OnItemClickListener given at construction.
 */
package com.ixdeno.cityofottawahelper.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixdeno.cityofottawahelper.R;
import com.ixdeno.cityofottawahelper.model.MenuModel;
import com.ixdeno.cityofottawahelper.utils.AppSharedPreferences;
import com.ixdeno.cityofottawahelper.view.RoundedImageView;

import java.util.List;

public class MenuCircleAdapter extends BaseAdapter {

	Context context;
	ImageLoader imageLoader;
	LayoutInflater layoutInflater;
	/**
	 * The constructor stores the caller's list itself, so later edits to that list show up once
	 * the adapter is refreshed. getCount reads its size on every call.
	 */
	List<MenuModel> list_data;
	OnItemClickListener listener;

	public MenuCircleAdapter(Context context, List<MenuModel> list_data,
			OnItemClickListener listener) {

		this.context = context;
		this.listener = listener;
		this.list_data = list_data;
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The field is still unset at this point, so every adapter takes the library's shared
		// ImageLoader instance.
		if (imageLoader == null)
			imageLoader = ImageLoader.getInstance();

	}

	public int getCount() {
		return list_data.size();
	}

	public Object getItem(int position) {
		// Returns the position itself, not the MenuModel. Code that needs the model must index
		// list_data.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	// inflates a fresh row for every position; convertView is not reused
	@SuppressLint("ViewHolder")
	public View getView(final int position, View convertView, ViewGroup parent) {

		View row_view = layoutInflater.inflate(R.layout.row_menu_cirlce,
				parent, false);

		final ViewHolder holder = new ViewHolder();

		holder.lay_main = (LinearLayout) row_view.findViewById(R.id.lay_main);
		holder.tv_title = (TextView) row_view.findViewById(R.id.tv_title);
		holder.iv_icon = (RoundedImageView) row_view.findViewById(R.id.iv_icon);

		row_view.setTag(holder);

		final MenuModel model = list_data.get(position);

		// An empty icon URL skips the image load and leaves iv_icon as the layout defines it.
		// getIcon_url and getShow must return non-null strings, because equals and toLowerCase are
		// called on them.
		if (!model.getIcon_url().equals(""))
			imageLoader.displayImage(model.getIcon_url(), holder.iv_icon);

		holder.tv_title.setText(model.getTitle());

		// The match ignores case, so "Yes" and "YES" also show the row. Any other value sets GONE,
		// so the row takes no space.
		if (model.getShow().toLowerCase().equals("yes"))
			holder.lay_main.setVisibility(View.VISIBLE);
		else
			holder.lay_main.setVisibility(View.GONE);

		holder.lay_main.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View vw) {
				// briefly highlight the icon border when tapping animation is enabled
				if (AppSharedPreferences.getTappingAnimation(context).equals(
						"1")) {
					holder.iv_icon.setBorderColor(Color.RED);
					holder.iv_icon.setBorderWidth(R.dimen.item_selected_border_width);
					// After 600 ms the border colour goes back to color_icon_border. The click
					// listener below runs at once and does not wait for the restore.
					holder.iv_icon.postDelayed(new Runnable() {

						@Override
						public void run() {
							holder.iv_icon.setBorderColor(context
									.getResources().getColor(
											R.color.color_icon_border));
						}
					}, 600);
				}
				listener.onItemClick(model);
			}
		});

		return row_view;
	}

	private class ViewHolder {
		RoundedImageView iv_icon;
		LinearLayout lay_main;
		TextView tv_title;
	}

	/**
	 * The host screen implements this to react when a visible row is tapped. It receives the row's
	 * model, not its position.
	 */
	public interface OnItemClickListener {
		public void onItemClick(MenuModel model);
	}

}
