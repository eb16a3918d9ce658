/*
 * Lists the notifications stored in shared preferences and returns the user's choice to the
 * calling screen through the result intent. Tapping a row marks it read, saves the whole list back
 * and returns that notification under OPEN_NOTIFICATION. The mark-as-read button asks for
 * confirmation first, then marks every row, saves and returns UPDATE_NOTIFICATION set to 1.
 */
package com.ixdeno.cityofottawahelper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.ixdeno.cityofottawahelper.adapter.NotificationAdapter;
import com.ixdeno.cityofottawahelper.model.MainNotificationModel;
import com.ixdeno.cityofottawahelper.model.NotificationModel;
import com.ixdeno.cityofottawahelper.utils.AlertPopupListener;
import com.ixdeno.cityofottawahelper.utils.AppSharedPreferences;
import com.ixdeno.cityofottawahelper.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class NotificationListActivity extends BaseActivity {
	Context context;
	RelativeLayout lay_home, lay_mark_as_read;
	ListView lv_notification;
	/**
	 * The same list is read from preferences, given to the adapter and written back after changes,
	 * so the read flags set on it are what get saved.
	 */
	List<NotificationModel> list_data = new ArrayList<NotificationModel>();
	NotificationAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Records that the home screen is not the one in front while this list is open.
		AppSharedPreferences.setIsHomeScreen(context, false);
		getGATracker(AppSharedPreferences.getGA_ID(this));
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature has to come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_notification);
		initViews();
		listener();
		getData();

		// disable touch sliding of the menu
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
	}

	private void initViews() {
		lay_home = (RelativeLayout) findViewById(R.id.lay_home);
		lay_mark_as_read = (RelativeLayout) findViewById(R.id.lay_mark_as_read);
		lv_notification = (ListView) findViewById(R.id.lv_notification);
	}

	private void listener() {
		lay_home.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});

		lv_notification.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped model is flagged read before the save, so it is stored as read and
				// returned as read.
				NotificationModel notificationModel = list_data.get(position);
				list_data.get(position).setIs_read(true);
				MainNotificationModel model = new MainNotificationModel();
				model.setList_notification(list_data);
				AppSharedPreferences.setNotificationList(context, model);
				Intent intent = new Intent();
				intent.putExtra(OPEN_NOTIFICATION, notificationModel);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		lay_mark_as_read.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.showAlert(context,
						context.getString(R.string.notifications),
						context.getString(R.string.mark_as_read_alert),
						android.R.string.yes, android.R.string.no,
						new AlertPopupListener() {

							@Override
							public void positiveButtonClick() {
								for (int i = 0; i < list_data.size(); i++) {
									list_data.get(i).setIs_read(true);
								}
								// Saving the whole list keeps every flag in shared preferences for
								// the next visit.
								MainNotificationModel model = new MainNotificationModel();
								model.setList_notification(list_data);
								AppSharedPreferences.setNotificationList(
										context, model);
								Intent intent = new Intent();
								intent.putExtra(UPDATE_NOTIFICATION, 1);
								setResult(RESULT_OK, intent);
								finish();
							}

							// Choosing no leaves every flag unchanged and keeps the screen open.
							@Override
							public void nagativeButtonClick() {
							}
						});
			}
		});
	}

	@Override
	public void onBackPressed() {
		finishActivity();
	}

	private void getData() {
		MainNotificationModel model = AppSharedPreferences
				.getNotificationList(context);
		list_data.addAll(model.getList_notification());
		changeAdapter();
	}

	/**
	 * Creates the adapter on the first call; later calls only ask it to refresh.
	 */
	private void changeAdapter() {
		if (adapter == null) {
			adapter = new NotificationAdapter(context,
					NotificationListActivity.this, REQUEST_WEB_CODE, list_data);
			lv_notification.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}
}
