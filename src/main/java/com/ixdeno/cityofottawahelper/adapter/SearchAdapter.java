/*
 * Binds SearchModel results to rows that show a title, a description and a link as plain text.
 * getView inflates a new row for each position and copies those three strings from list_data into
 * it. The adapter attaches no click handling, so any reaction to taps belongs to the hosting
 * AdapterView.
 */
package com.ixdeno.cityofottawahelper.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdeno.cityofottawahelper.R;
import com.ixdeno.cityofottawahelper.model.SearchModel;

import java.util.List;

public class SearchAdapter extends BaseAdapter {

	Context context;
	LayoutInflater layoutInflater;
	/**
	 * The constructor stores the caller's list itself, so this adapter and the caller see the same
	 * results. getCount reports its size.
	 */
	List<SearchModel> list_data;

	public SearchAdapter(Context context, List<SearchModel> list_data) {

		this.context = context;
		this.list_data = list_data;
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	public int getCount() {
		return list_data.size();
	}

	public Object getItem(int position) {
		// Returns the position, not the SearchModel. Use list_data to get the result itself.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	// inflates a fresh row for every position; convertView is not reused
	@SuppressLint("ViewHolder")
	public View getView(final int position, View convertView, ViewGroup parent) {

		View row_view = layoutInflater.inflate(R.layout.row_search, parent,
				false);

		final ViewHolder holder = new ViewHolder();

		holder.tv_description = (TextView) row_view
				.findViewById(R.id.tv_description);
		holder.tv_title = (TextView) row_view.findViewById(R.id.tv_title);
		holder.tv_link = (TextView) row_view.findViewById(R.id.tv_link);

		row_view.setTag(holder);

		final SearchModel model = list_data.get(position);

		holder.tv_description.setText(model.getDescription());
		holder.tv_title.setText(model.getTitle());
		holder.tv_link.setText(model.getLink());

		return row_view;
	}

	private class ViewHolder {
		TextView tv_description, tv_title, tv_link;
	}

}
