/*
 * Binds NotificationModel entries to rows that show a description, a time and a mail icon marking
 * the entry as read or unread. Each getView call inflates a new row and fills it from list_data at
 * that position; this adapter attaches no click handling to rows. The activity and request code
 * passed to the constructor are only stored in fields.
 */
package com.ixdeno.cityofottawahelper.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdeno.cityofottawahelper.BaseActivity;
import com.ixdeno.cityofottawahelper.R;
import com.ixdeno.cityofottawahelper.model.NotificationModel;

import java.util.List;

public class NotificationAdapter extends BaseAdapter {

	BaseActivity baseActivity;
	Context context;
	LayoutInflater layoutInflater;
	/**
	 * getView indexes this list by position, so position must stay below the size that getCount
	 * reports.
	 */
	List<NotificationModel> list_data;
	/**
	 * The default of 10 lasts only until the constructor body runs, which always overwrites it
	 * with the caller's value.
	 */
	int REQUEST_WEB_CODE = 10;

	public NotificationAdapter(Context context, BaseActivity baseActivity,
			int REQUEST_WEB_CODE, List<NotificationModel> list_data) {
		this.context = context;
		this.baseActivity = baseActivity;
		this.list_data = list_data;
		this.REQUEST_WEB_CODE = REQUEST_WEB_CODE;
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	public int getCount() {
		return list_data.size();
	}

	public Object getItem(int position) {
		// Returns the position, not the NotificationModel.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	// inflates a fresh row for every position; convertView is not reused
	@SuppressLint("ViewHolder")
	public View getView(final int position, View convertView, ViewGroup parent) {

		View rowView = layoutInflater.inflate(R.layout.row_notification,
				parent, false);

		// Not final, because no listener captures it.
		ViewHolder holder = new ViewHolder();

		holder.tv_description = (TextView) rowView
				.findViewById(R.id.tv_description);
		holder.tv_time = (TextView) rowView.findViewById(R.id.tv_time);
		holder.iv_icon = (ImageView) rowView.findViewById(R.id.iv_icon);

		rowView.setTag(holder);

		NotificationModel model = list_data.get(position);

		holder.tv_description.setText(model.getDescription());
		holder.tv_time.setText(model.getTime());
		// A read notification gets ic_mail_read and an unread one gets ic_mail. The image is set
		// in both branches, so a row never keeps the layout's default icon.
		if (model.isIs_read())
			holder.iv_icon.setImageResource(R.drawable.ic_mail_read);
		else
			holder.iv_icon.setImageResource(R.drawable.ic_mail);

		return rowView;
	}

	private class ViewHolder {
		ImageView iv_icon;
		TextView tv_description, tv_time;
	}

}
