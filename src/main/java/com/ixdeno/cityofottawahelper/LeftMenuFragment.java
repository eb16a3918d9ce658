/*
 * Builds the app's side menu from remote Parse tables and keeps settings from the server in shared
 * preferences. getData reads the key/value rows of "AppInfo" into fields and preferences, then
 * starts the menu, location and notification queries, updates the notification label and shows any
 * server message. The selected language picks which column and which link line each "Menu" row
 * supplies, and the stored theme decides whether the entries go to the list, the grid, or to
 * HomeActivity. The three lists are shared by the callbacks and refilled in place, and the menu's
 * language lookup only works once list_languages has been filled.
 */
package com.ixdeno.cityofottawahelper;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.ixdeno.cityofottawahelper.adapter.MenuCircleAdapter;
import com.ixdeno.cityofottawahelper.adapter.MenuStandardAdapter;
import com.ixdeno.cityofottawahelper.model.LanguageModel;
import com.ixdeno.cityofottawahelper.model.LocationModel;
import com.ixdeno.cityofottawahelper.model.MainLocationModel;
import com.ixdeno.cityofottawahelper.model.MainMessageModel;
import com.ixdeno.cityofottawahelper.model.MainNotificationModel;
import com.ixdeno.cityofottawahelper.model.MenuModel;
import com.ixdeno.cityofottawahelper.model.MessageModel;
import com.ixdeno.cityofottawahelper.model.NotificationModel;
import com.ixdeno.cityofottawahelper.utils.AppConstants;
import com.ixdeno.cityofottawahelper.utils.AlertPopupListener;
import com.ixdeno.cityofottawahelper.utils.AppSharedPreferences;
import com.ixdeno.cityofottawahelper.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Keeps its inflated view across onCreateView calls, so the layout is built and the remote data is
 * queried once per fragment instance.
 */
public class LeftMenuFragment extends Fragment {

	/**
	 * Set by casting getActivity(), so the host activity must extend BaseActivity or onCreateView
	 * throws ClassCastException.
	 */
	BaseActivity mActivity;

	Context context;

	View view;
	ListView lv_menu;
	GridView gv_menu;

	RelativeLayout lay_progress;

	/**
	 * Visible menu entries, handed by reference to whichever adapter is created, so the list is
	 * always cleared and refilled in place and never reassigned; otherwise notifyDataSetChanged
	 * would not show the change.
	 */
	List<MenuModel> list_data = new ArrayList<MenuModel>();
	MenuCircleAdapter adapter_circle;
	MenuStandardAdapter adapter_standard;

	RelativeLayout lay_notification;
	RelativeLayout lay_language;
	TextView tv_notification;
	TextView tv_noti_number;

	TextView tv_language;
	ImageView iv_language;

	ImageView iv_hide;

	/**
	 * Receives the "startItem" value from AppInfo and is then handed to the activity.
	 */
	MenuModel startItem = new MenuModel();
	/**
	 * Stays empty until AppInfo supplies "AndroidAdmobBanner", so a menu click before that passes
	 * an empty banner id.
	 */
	String android_admod_banner_id = "";

	/** The Google Analytics tracker. */
	private Tracker mTracker;

	/**
	 * Interval from AppInfo that getLocationStore uses to start, restart or stop the tracking
	 * service; zero means stop.
	 */
	long timeGetLocation = 0;
	String adsType = "";
	String interstitial_id = "";

	/**
	 * One notification label per language, in the same order as list_languages, so language
	 * position p (1-based) reads entry p-1.
	 */
	List<String> list_notification_languages = new ArrayList<String>();

	/**
	 * Languages offered in the popup; getLanguage appends to it, so every caller clears it first.
	 */
	List<LanguageModel> list_languages = new ArrayList<LanguageModel>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mActivity = (BaseActivity) getActivity();
		context = mActivity;

		// A reused view may still be attached to the previous container, and a View can have only
		// one parent, so it is detached before being returned again; getData is not rerun in that
		// case.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		} else {
			view = createView(inflater, container, savedInstanceState);
		}

		return view;
	}

	/**
	 * Finds the views before listener() and getData run, because both the click handlers and the
	 * query callbacks use these fields.
	 */
	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_menu, container, false);
		lv_menu = (ListView) view.findViewById(R.id.lv_menu);
		gv_menu = (GridView) view.findViewById(R.id.gv_menu);

		lay_progress = (RelativeLayout) view.findViewById(R.id.lay_progress);
		// The progress overlay stays visible until the notification query returns, where
		// getListNotification hides it.
		lay_progress.setVisibility(ListView.VISIBLE);

		lay_notification = (RelativeLayout) view
				.findViewById(R.id.lay_notifications);

		tv_noti_number = (TextView) view
				.findViewById(R.id.tv_number_notification);
		tv_notification = (TextView) view.findViewById(R.id.tv_notifications);

		lay_language = (RelativeLayout) view.findViewById(R.id.lay_language);
		tv_language = (TextView) view.findViewById(R.id.tv_language);
		iv_language = (ImageView) view.findViewById(R.id.iv_language);
		iv_hide = (ImageView) view.findViewById(R.id.iv_hide);

		listener();

		getData();

		return view;
	}

	private void listener() {

		// Both header rows open something from the host: the notification list through the
		// activity, the language popup through openMenuLanguage.
		lay_notification.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mActivity.openNotificationList();
			}
		});

		lay_language.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openMenuLanguage();
			}
		});

	}

	/**
	 * Called when item view clicked.
	 * 
	 * @param model
	 */
	public void onMenuClick(MenuModel model) {

		// Fetches the tracker with the stored GA id before sending the event. Maps is checked
		// before search, so an entry flagged as both opens the map.
		mActivity.getGATracker(AppSharedPreferences.getGA_ID(context));
		mActivity.trackGAEvent(AppConstants.GA_EVENT_MENU_CATEGORY, AppConstants.GA_EVENT_MENU_EVENT,
				model.getTitle());

		if (model.isMaps()) {
			mActivity.closeMenuAndopenMapActivity();
		} else {
			if (model.isSearch()) {
				mActivity.closeMenuAndopenSearch(android_admod_banner_id);
			} else {
				mActivity.closeMenuAndopenWebView(model,
						android_admod_banner_id);
			}
		}
	}

	/**
	 * Each AppInfo row is a "key" and a "value"; unmatched keys are ignored. The follow-up loads
	 * after the loop run even when the query fails, and then use whatever values the fields
	 * already hold.
	 */
	private void getData() {

		ParseQuery<ParseObject> query = ParseQuery.getQuery("AppInfo");

		query.findInBackground(new FindCallback<ParseObject>() {

			@Override
			public void done(List<ParseObject> data, ParseException e) {

				// Only the last "message" row is kept, and it is shown after the other loads have
				// been started.
				String message = "";
				
				if (e == null) {

					// Cleared before the loop so a repeated load does not append duplicate
					// languages or labels.
					list_notification_languages.clear();
					list_languages.clear();

					for (int i = 0; i < data.size(); i++) {

						ParseObject object = data.get(i);
						String key = object.getString("key");

						if (key.equals("startItem")) {
							startItem.setValue(object.getString("value"));
						} else if (key.equals("AndroidAdmobBanner")) {
							android_admod_banner_id = object
									.getString("value");
							AppSharedPreferences.setBannerId(context,
									android_admod_banner_id);
						} else if (key.equals("AndroidAdmobInterstitial")) {
							interstitial_id = object.getString("value");
						} else if (key.equals("timeInterstitial")) {
							mActivity.time_interstitial = object
									.getString("value");
						} else if (key.toLowerCase().equals("theme")) {

							String theme = "";

							// When the value field has unsaved local changes, an empty theme is
							// stored instead of the field's value.
							if (object.isDirty("value")) {
								theme = "";
							} else {
								theme = object.getString("value");
							}

							AppSharedPreferences.setTheme(context, theme);

							// Only a HomeActivity host reacts: the personal and simple themes
							// switch the sliding menu off, and every other theme switches it on.
							if (mActivity instanceof HomeActivity) {
								((HomeActivity) mActivity).showPersonalLayout();

								if (AppSharedPreferences.getTheme(context)
										.equals(AppConstants.THEME_PERSONAL)
										|| AppSharedPreferences.getTheme(
												context).equals(AppConstants.THEME_SIMPLE)) {
									((HomeActivity) mActivity)
											.turnOffSlidingMenu();
								} else {
									((HomeActivity) mActivity)
											.turnOnSlidingMenu();
								}
							}
						} else if (key.equals("GA_ID")) {
							String ga = object.getString("value");

							AppSharedPreferences.setGA_ID(context, ga);

							MyApplication application = (MyApplication) mActivity
									.getApplication();
							// Gets the tracker for the server GA id and sends one screen view for
							// the menu.
							mTracker = application.getGATracker(ga);

							mTracker.setScreenName(AppConstants.GA_MENU);
							mTracker.send(new HitBuilders.ScreenViewBuilder()
									.build());

						} else if (key.equals("timeGetLocation")) {

							// Parsed with Long.parseLong, so the value must be whole-number text
							// such as "60000".
							timeGetLocation = Long.parseLong(object
									.getString("value"));

						} else if (key.equals("adsType")) {
							adsType = object.getString("value");
						} else if (key.equals("mapType")) {
							String mapType = object.getString("value");

							if (mapType != null) {
								// The server map type is only a default. It is stored when the
								// user has no selection yet, so it never replaces a choice the
								// user already made.
								if (AppSharedPreferences.getMapTypeSelected(
										context).equals("")) {
									AppSharedPreferences.setMapTypeSelected(
											context, mapType);
								}
							}
						} else if (key.equals("searchContext")) {
							String searchContext = object.getString("value");

							if (searchContext != null) {
								AppSharedPreferences.setSearchContext(context,
										searchContext);
							}
						} else if (key.equals("language")) {
							String languages = object.getString("value");

							getLanguage(languages);
						} else if (key.equals("notification")) {

							String notifications = object.getString("value");

							// The comma list is split and trimmed without dropping blanks, so
							// positions stay aligned with the languages: "Notifications, ,Avis"
							// gives three entries, the second empty. A missing or empty value
							// hides the notification row.
							if (notifications != null
									&& !notifications.equals("")) {
								String[] notifiLanguage = notifications
										.split(",");

								for (int j = 0; j < notifiLanguage.length; j++) {
									String title = notifiLanguage[j].trim();
									list_notification_languages.add(title);
								}
							} else {
								lay_notification.setVisibility(View.GONE);
							}

						} else if (key.equals("message")) {

							String messageString = object.getString("value");
							
							message = messageString;
							
							Log.i("url", "message: " + messageString);

						} else if (key.equals("boxColor")) {

							String color = object.getString("value");
							AppSharedPreferences.setSimpleBoxColor(context,
									color);

						} else if (key.equals("lineColor")) {

							String color = object.getString("value");
							AppSharedPreferences.setSimpleLineColor(context,
									color);

						} else if (key.equals("tappingAnimation")) {

							String animation = object.getString("value");

							AppSharedPreferences.setTappingAnimation(context,
									animation);
						}
					}

					// Hands the collected start item and banner id to the activity after the loop,
					// then sets up interstitial ads for the type read.
					mActivity.setStartItem(startItem);
					mActivity.setAdmobBannerId(android_admod_banner_id);
					checkAdsType(adsType);
				}

				// Runs after the loop so list_languages is filled and the menu query picks the
				// selected language's column.
				getMenuWithLanguage();
				getLocationStore();
				getListNotification();

				updateNotificationLanguage();
				
				showMessage(message);
			}
		});
	}

	/**
	 * Sorts, then shows the entries according to the stored theme. It is called twice per menu
	 * load, once with the list emptied and once after refilling.
	 */
	private void changeAdapter() {

		sortData();

		// HomeActivity switches to its default view only when there is at least one entry.
		if (mActivity instanceof HomeActivity && list_data.size() > 0) {
			((HomeActivity) mActivity).showDefaultView();
		}

		// Themes are compared exactly. An unknown or empty theme changes neither view's visibility
		// and fills nothing.
		if (AppSharedPreferences.getTheme(context).equals(AppConstants.THEME_CIRCLES)) {
			lv_menu.setVisibility(View.GONE);
			gv_menu.setVisibility(View.VISIBLE);

			changeAdapterCircle();

		} else if (AppSharedPreferences.getTheme(context).equals(AppConstants.THEME_STANDARD)) {
			lv_menu.setVisibility(View.VISIBLE);
			gv_menu.setVisibility(View.GONE);

			changeAdapterStandard();
		} else if (AppSharedPreferences.getTheme(context).equals(AppConstants.THEME_PERSONAL)) {
			if (mActivity instanceof HomeActivity && list_data.size() > 0) {
				((HomeActivity) mActivity).fillMenuPersonalData(list_data);
			}
		} else if (AppSharedPreferences.getTheme(context).equals(AppConstants.THEME_SIMPLE)) {

			if (mActivity instanceof HomeActivity && list_data.size() > 0) {
				((HomeActivity) mActivity).fillMenuSimpleData(list_data);
			}

		}

		updateNotificationLanguage();
	}

	private void changeAdapterStandard() {
		// Creates the adapter once around list_data and only notifies it afterwards. Taps are
		// ignored while offline.
		if (adapter_standard == null) {
			adapter_standard = new MenuStandardAdapter(context, list_data,
					new MenuStandardAdapter.OnItemClickListener() {

						@Override
						public void onItemClick(MenuModel model) {

							if (Utils.isOnline(context)) {
								onMenuClick(model);
							}
						}
					});

			lv_menu.setAdapter(adapter_standard);
		} else {
			adapter_standard.notifyDataSetChanged();
		}
	}

	private void changeAdapterCircle() {
		// Grid counterpart of changeAdapterStandard, with the same create-once, notify-later rule
		// and the same offline check.
		if (adapter_circle == null) {
			adapter_circle = new MenuCircleAdapter(context, list_data,
					new MenuCircleAdapter.OnItemClickListener() {

						@Override
						public void onItemClick(MenuModel model) {

							if (Utils.isOnline(context)) {
								onMenuClick(model);
							}
						}
					});

			gv_menu.setAdapter(adapter_circle);
		} else {
			adapter_circle.notifyDataSetChanged();
		}
	}

	/**
	 * Bubble sort by ascending key that swaps only on strictly greater keys, so equal keys keep
	 * their server order. Keys [3,1,2] become [1,3,2] and then [1,2,3] on the first pass.
	 */
	private void sortData() {

		for (int i = 0; i < list_data.size(); i++) {
			for (int j = 0; j < list_data.size() - 1 - i; j++) {

				if (list_data.get(j).getKey() > list_data.get(j + 1).getKey()) {

					MenuModel model = list_data.get(j);
					list_data.set(j, list_data.get(j + 1));
					list_data.set(j + 1, model);
				}
			}
		}
	}

	public void resetMenu() {

		// Handler() binds to the calling thread's Looper, so this must be called on a thread that
		// has one. The refresh starts 500 ms later.
		Handler handler = new Handler();

		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				updateLanguageAndNotification();
			}
		}, 500);
	}

	/**
	 * Rereads AppInfo but handles only the language, notification, color, animation and theme
	 * keys. Ads, GA, location, the start item and the message are left as they are.
	 */
	private void updateLanguageAndNotification() {
		ParseQuery<ParseObject> query = ParseQuery.getQuery("AppInfo");

		query.findInBackground(new FindCallback<ParseObject>() {

			@Override
			public void done(List<ParseObject> data, ParseException e) {

				if (e == null) {
					list_notification_languages.clear();
					list_languages.clear();

					for (int i = 0; i < data.size(); i++) {

						ParseObject object = data.get(i);
						String key = object.getString("key");

						if (key.equals("language")) {
							String languages = object.getString("value");

							getLanguage(languages);
						} else if (key.equals("notification")) {

							String notifications = object.getString("value");

							if (notifications != null
									&& !notifications.equals("")) {
								String[] notifiLanguage = notifications
										.split(",");

								for (int j = 0; j < notifiLanguage.length; j++) {
									String title = notifiLanguage[j].trim();

									list_notification_languages.add(title);
								}
							} else {
								lay_notification.setVisibility(View.GONE);
							}

						} else if (key.equals("boxColor")) {

							String color = object.getString("value");
							AppSharedPreferences.setSimpleBoxColor(context,
									color);

						} else if (key.equals("lineColor")) {

							String color = object.getString("value");
							AppSharedPreferences.setSimpleLineColor(context,
									color);

						} else if (key.equals("tappingAnimation")) {

							String animation = object.getString("value");

							AppSharedPreferences.setTappingAnimation(context,
									animation);
						} else if (key.toLowerCase().equals("theme")) {

							String theme = "";

							if (object.isDirty("value")) {
								theme = "";
							} else {
								theme = object.getString("value");
							}

							AppSharedPreferences.setTheme(context, theme);

							if (mActivity instanceof HomeActivity) {
								((HomeActivity) mActivity).showPersonalLayout();

								if (AppSharedPreferences.getTheme(context)
										.equals(AppConstants.THEME_PERSONAL)
										|| AppSharedPreferences.getTheme(
												context).equals(AppConstants.THEME_SIMPLE)) {
									((HomeActivity) mActivity)
											.turnOffSlidingMenu();
								} else {
									((HomeActivity) mActivity)
											.turnOnSlidingMenu();
								}
							}
						}
					}
				}

				// The menu and notifications reload even if this query failed.
				getMenuWithLanguage();
				getListNotification();

				updateNotificationLanguage();
			}
		});
	}

	/**
	 * Replaces the stored location list with every row of "Location". The coordinates, radius and
	 * time are text fields parsed into numbers, so they must be numeric strings.
	 */
	private void getLocationStore() {

		ParseQuery<ParseObject> query = ParseQuery.getQuery("Location");

		query.findInBackground(new FindCallback<ParseObject>() {

			@Override
			public void done(List<ParseObject> data, ParseException e) {

				if (e == null) {
					List<LocationModel> list_location = new ArrayList<LocationModel>();

					for (int i = 0; i < data.size(); i++) {

						ParseObject object = data.get(i);

						LocationModel model = new LocationModel();

						model.setId(object.getObjectId());
						model.setTitle(object.getString("store"));

						model.setMessage(object.getString("message"));

						model.setLatitude(Double.parseDouble(object
								.getString("latitude")));

						model.setLongitude(Double.parseDouble(object
								.getString("longitude")));

						model.setLink(object.getString("link"));

						model.setRadius(Double.parseDouble(object
								.getString("radius")));

						model.setShowMaps(object.getString("showMaps"));

						model.setShowPush(object.getString("showPush"));

						model.setShowAlert(object.getString("showAlert"));

						model.setTime(Long.parseLong(object.getString("time")));

						model.setPinColor(object.getString("pinColor"));

						// A missing or empty pin color falls back to green through getColor.
						model.setColor(getColor(model.getPinColor()));

						list_location.add(model);

					}

					MainLocationModel mainLocationModel = new MainLocationModel();

					mainLocationModel.setList_location(list_location);

					AppSharedPreferences.setLocationList(context,
							mainLocationModel);

					// A positive interval equal to the stored one only starts the service if it is
					// not running. A different one restarts it: stored 60000 and new 120000 means
					// stop, then start with 120000. Zero or less stops it.
					if (timeGetLocation > 0) {
						if (timeGetLocation == AppSharedPreferences
								.getTimeGetLocation(context)) {

							if (!Utils.isTrackingLocationServiceRunning(context)) {
								Utils.startTrackingLocationService(context,
										timeGetLocation);
							}
						} else {

							if (Utils.isTrackingLocationServiceRunning(context)) {
								Utils.stopTrackingLocationService(context);
							}

							Utils.startTrackingLocationService(context,
									timeGetLocation);
						}

					} else {
						if (Utils.isTrackingLocationServiceRunning(context)) {
							Utils.stopTrackingLocationService(context);
						}
					}
				}
			}
		});
	}

	/**
	 * Returns pinColor unchanged unless it is null or empty, in which case it returns
	 * AppConstants.COLOR_GREEN.
	 */
	private String getColor(String pinColor) {

		String color = AppConstants.COLOR_GREEN;

		if (pinColor != null && !pinColor.equals("")) {
			color = pinColor;
		}

		return color;
	}

	private void getDataAdsManually() {

		// Read before the query so the callback knows which device rows to use.
		final boolean isTablet = Utils.isTablet(context);

		ParseQuery<ParseObject> query = ParseQuery.getQuery("Interstitial");

		query.findInBackground(new FindCallback<ParseObject>() {

			@Override
			public void done(List<ParseObject> data, ParseException e) {

				if (e == null) {

					for (int i = 0; i < data.size(); i++) {

						ParseObject object = data.get(i);

						String device = object.getString("device");

						// Tablets read rows whose device is "Tablet" and other devices read
						// "Android". When several rows match, each one overwrites the preferences,
						// so the last matching row wins.
						if (isTablet) {
							if (device.equals("Tablet")) {
								String portrait = object.getString("portrait");
								String landscape = object
										.getString("landscape");

								AppSharedPreferences.setPortraitAdsList(
										context, portrait);
								AppSharedPreferences.setLandscapeAdsList(
										context, landscape);
							}
						} else {
							if (device.equals("Android")) {
								String portrait = object.getString("portrait");
								String landscape = object
										.getString("landscape");

								AppSharedPreferences.setPortraitAdsList(
										context, portrait);
								AppSharedPreferences.setLandscapeAdsList(
										context, landscape);
							}
						}
					}

					// The ad timer starts after the lists are stored, even when no row matched.
					mActivity.timerTickForAdsManually();
				}
			}
		});
	}

	private void getListNotification() {

		ParseQuery<ParseObject> query = ParseQuery.getQuery("Notification");

		query.findInBackground(new FindCallback<ParseObject>() {

			@Override
			public void done(List<ParseObject> data, ParseException e) {
				// Hidden first, so the progress overlay disappears whether the query succeeded or
				// failed.
				lay_progress.setVisibility(ListView.GONE);

				if (e == null) {
					List<NotificationModel> list_notification = new ArrayList<NotificationModel>();

					for (int i = 0; i < data.size(); i++) {

						ParseObject object = data.get(i);

						NotificationModel model = new NotificationModel();
						model.setId(object.getObjectId());
						model.setDescription(object.getString("alert"));

						Date date = object.getCreatedAt();
						if (date != null) {
							model.setTime(date.toString());
						}

						model.setLink(object.getString("link"));

						list_notification.add(model);

					}

					MainNotificationModel mainNotificationModel = new MainNotificationModel();

					MainNotificationModel oldNotifications = AppSharedPreferences
							.getNotificationList(context);

					// Keeps read flags across reloads: a new notification whose id matches a
					// stored entry marked read is marked read too. Stored [a read, b unread] with
					// new [a, b, c] gives a read and the others unread.
					if (oldNotifications.getList_notification().size() > 0) {

						for (int i = 0; i < list_notification.size(); i++) {

							for (int j = 0; j < oldNotifications
									.getList_notification().size(); j++) {
								if (list_notification
										.get(i)
										.getId()
										.equals(oldNotifications
												.getList_notification().get(j)
												.getId())
										&& oldNotifications
												.getList_notification().get(j)
												.isIs_read()) {

									list_notification.get(i).setIs_read(
											true);

									break;
								}
							}
						}

					}

					// The saved list holds only what the server returned now, so stored
					// notifications no longer on the server are dropped.
					mainNotificationModel
							.setList_notification(list_notification);

					AppSharedPreferences.setNotificationList(context,
							mainNotificationModel);

					updateNotificationNumber();

				}
			}
		});
	}

	/**
	 * The personal and simple themes let HomeActivity draw its own icon. Otherwise unread stored
	 * notifications are counted and the badge is hidden at zero, or shows the count, for example
	 * "3".
	 */
	public void updateNotificationNumber() {

		if (AppSharedPreferences.getTheme(context).equals(AppConstants.THEME_PERSONAL)
				|| AppSharedPreferences.getTheme(context).equals(AppConstants.THEME_SIMPLE)) {

			if (mActivity instanceof HomeActivity) {
				((HomeActivity) mActivity).updateNotificationIcon();
			}
		} else {

			int unreadNumber = 0;

			MainNotificationModel currentNotifications = AppSharedPreferences
					.getNotificationList(context);

			for (int i = 0; i < currentNotifications.getList_notification()
					.size(); i++) {

				if (!currentNotifications.getList_notification().get(i)
						.isIs_read()) {
					unreadNumber++;
				}
			}

			if (unreadNumber == 0) {
				tv_noti_number.setVisibility(View.GONE);
			} else {
				tv_noti_number.setVisibility(View.VISIBLE);
				tv_noti_number.setText("" + unreadNumber);
			}
		}

	}

	// CHANGE THE COLOR OF ITEM MENU
	public void setMenuTextColor(Menu menu, int indexMenu, String title,
			int color) {
		// The color span covers the whole title, from 0 to its length.
		MenuItem currentItem = menu.getItem(indexMenu);
		SpannableString spanString = new SpannableString(title);

		spanString.setSpan(new ForegroundColorSpan(color), 0,
				spanString.length(), 0);
		currentItem.setTitle(spanString);
	}

	/**
	 * Returns the 0-based position of the case-insensitive match, or 0 when nothing matches, so
	 * the first language is highlighted by default.
	 */
	public int getCurrentSelectedLanguageIndex(String currentLanguageSelected) {
		int index = 0;

		for (int i = 0; i < list_languages.size(); i++) {
			if (list_languages.get(i).getValue().toLowerCase()
					.equals(currentLanguageSelected.toLowerCase())) {
				index = i;
				break;
			}
		}

		return index;
	}

	private void getLanguage(String languages) {

		// Takes a comma list, trims each name and drops blank ones: "English, ,Français" yields
		// two languages. A missing or empty value hides the language row.
		if (languages != null && !languages.equals("")) {
			lay_language.setVisibility(RelativeLayout.VISIBLE);

			String[] los = languages.split(",");

			for (int j = 0; j < los.length; j++) {
				String title = los[j].trim();

				if (!title.equals("")) {
					LanguageModel model = new LanguageModel();
					model.setValue(title);

					list_languages.add(model);
				}
			}
			String languageSelected = AppSharedPreferences
					.getLanguageSelected(context);

			// With no stored choice, the first language is saved and no model is flagged as
			// selected; otherwise the case-insensitive match is flagged.
			if (languageSelected.equals("")) {
				if (list_languages.size() > 0) {
					AppSharedPreferences
							.setLanguageSelected(context, list_languages.get(0)
									.getValue());
				}
			} else {

				if (list_languages.size() > 0) {

					for (int i = 0; i < list_languages.size(); i++) {

						if (languageSelected.toLowerCase().equals(
								list_languages.get(i).getValue().toLowerCase())) {
							list_languages.get(i).setIs_selected(true);
							break;
						}
					}
				}
			}

			tv_language.setText(AppSharedPreferences
					.getLanguageSelected(context));
		} else {
			lay_language.setVisibility(RelativeLayout.GONE);
		}
	}

	public void getMenuWithLanguage() {

		// The language index is taken when the query starts, so a language change made while it
		// runs is not reflected in that result.
		final int language_index = getCurrentLanguageIndex();

		ParseQuery<ParseObject> query = ParseQuery.getQuery("Menu");

		query.findInBackground(new FindCallback<ParseObject>() {

			@Override
			public void done(List<ParseObject> data, ParseException e) {

				if (e == null) {

					// Emptying the list and refreshing before the loop clears the visible menu
					// until the rows are added back.
					list_data.clear();
					changeAdapter();

					for (int i = 0; i < data.size(); i++) {

						ParseObject object = data.get(i);

						MenuModel model = new MenuModel();
						// The id is the row's position in the server result, hidden rows included.
						model.setId(i);

						model.setObject_id(object.getObjectId());

						// Parsed with Integer.parseInt; sortData orders entries by this key.
						model.setKey(Integer.parseInt(object.getString("key")));

						String language = "language" + language_index;

						// With index p > 0 the title comes from column "language" + p and the link
						// from line p of "links": languages "English, Français" with Français
						// selected give p = 2, "language2" and the second line. Index 0 uses
						// "name" and "link".
						if (language_index > 0) {
							model.setTitle(object.getString(language));

							String links = object.getString("links");

							model.setValue(getLink(language_index, links));
						} else {
							model.setTitle(object.getString("name"));
							model.setValue(object.getString("link"));
						}

						// When "show" is missing, the model keeps its own default.
						if (object.getString("show") != null) {
							model.setShow(object.getString("show"));
						}

						model.setMaps(object.getBoolean("isMaps"));
						model.setSearch(object.getBoolean("isSearch"));

						if (object.getParseFile("icon") != null) {
							model.setIcon_url(object.getParseFile("icon")
									.getUrl());
						}

						String openSafari = object.getString("openSafari");

						model.setOpenSafari(openSafari);

						// Only rows whose show value is "yes", in any letter case, reach the menu.
						if (model.getShow().toLowerCase().equals("yes")) {
							list_data.add(model);
						}
					}

					changeAdapter();

				}
			}
		});
	}

	/**
	 * Returns 1-based positions, with 0 for no match or no languages, which is why callers
	 * subtract one and treat 0 as "use the defaults".
	 */
	private int getCurrentLanguageIndex() {
		int index = 0;

		String languageSelected = AppSharedPreferences
				.getLanguageSelected(context);

		for (int i = 0; i < list_languages.size(); i++) {
			if (list_languages.get(i).getValue().toLowerCase()
					.equals(languageSelected.toLowerCase())) {
				index = i + 1;
				break;
			}
		}

		return index;
	}

	/**
	 * Only called with an index of 1 or more. Splits on newlines and returns line
	 * language_index-1, or "" when there are too few lines: "a\nb" with index 3 returns "".
	 */
	private String getLink(int language_index, String string) {

		String link = "";

		if (string != null) {

			String[] links = string.split("\n");

			if (links.length > (language_index - 1)) {
				link = links[language_index - 1];
			}
		}

		return link;
	}

	public void updateNotificationLanguage() {

		// The row is visible exactly when labels exist. The label changes only for a 1-based index
		// with a matching entry, so index 0 leaves the current text.
		if (list_notification_languages.size() > 0) {
			lay_notification.setVisibility(RelativeLayout.VISIBLE);

			int index = getCurrentLanguageIndex();

			if (index > 0 && list_notification_languages.size() > (index - 1)) {

				String name = list_notification_languages.get(index - 1);
				tv_notification.setText(name);
			}

		} else {
			lay_notification.setVisibility(RelativeLayout.GONE);
		}

		// The label list and the current index are also passed to a HomeActivity host.
		if (mActivity instanceof HomeActivity) {
			((HomeActivity) mActivity).updateNotificationLanguageForSimpleView(
					list_notification_languages, getCurrentLanguageIndex());
		}

	}

	public void checkAdsType(String adsType) {

		// A null type becomes "" and is stored as received, without trimming or lowercasing;
		// nothing here runs off the home screen.
		if (adsType == null) {
			adsType = "";
		}

		if (AppSharedPreferences.isHomeScreen(context)) {

			if (adsType.toLowerCase().trim().equals("manually")) {
				getDataAdsManually();
			} else if (adsType.toLowerCase().trim().equals("admob")) {

				// Sets up the interstitial in onFinish after a 500 ms countdown. The 200 ms ticks
				// do nothing.
				CountDownTimer myTimer = new CountDownTimer(500, 200) {
					public void onTick(long millisUntilFinished) {

					}

					public void onFinish() {

						mActivity.setAdmobInterstitial(interstitial_id);
					}
				};

				myTimer.start();

			}
			AppSharedPreferences.setAdsType(context, adsType);
		}

	}

	public void openMenuLanguage() {

		// Zero or one language gives nothing to choose from, so no popup opens.
		if (list_languages.size() <= 1) {
			return;
		}

		PopupMenu popup = new PopupMenu(context, iv_hide);

		// The highlight below uses the same index for the popup menu and list_languages, so it
		// relies on these items holding the first positions in list order.
		for (int i = 0; i < list_languages.size(); i++) {
			popup.getMenu().add(list_languages.get(i).getValue());
		}
		popup.getMenuInflater().inflate(R.layout.menu_language,
				popup.getMenu());

		String currentLanguageSelected = AppSharedPreferences
				.getLanguageSelected(context);

		int index = getCurrentSelectedLanguageIndex(currentLanguageSelected);

		// Highlight the currently selected language
		setMenuTextColor(popup.getMenu(), index, list_languages.get(index).getValue(),
				context.getResources().getColor(R.color.text_blue));

		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {

				// Picking the current language does nothing. Otherwise the choice is saved before
				// the notification label and the menu are refreshed, because both read the
				// selection from preferences.
				if (!item
						.getTitle()
						.toString()
						.toLowerCase()
						.equals(AppSharedPreferences.getLanguageSelected(
								context).toLowerCase())) {

					tv_language.setText(item.getTitle().toString());
					AppSharedPreferences.setLanguageSelected(context, item
							.getTitle().toString());

					updateNotificationLanguage();

					getMenuWithLanguage();
				}

				return true;
			}
		});

		// Showing the popup menu
		popup.show();

	}
	
	/**
	 * An empty message is ignored. A message stored with "don't show again" under the exact same
	 * text is skipped, and any change to the text shows it again.
	 */
	private void showMessage(final String message) {
		
		
		if (message != null && !message.equals("")) {
			
			boolean isDontShowAgain = false;
			final MainMessageModel mainMessageModel = AppSharedPreferences.getMessageList(context);
			
			for (int i = 0; i < mainMessageModel.getList_messages().size(); i++) {
				
				MessageModel model = mainMessageModel.getList_messages().get(i);
				
				if (model.getMessage().equals(message) && model.isDont_show_again()) {
					isDontShowAgain = true;
					break;
				}
			}
			
			if (isDontShowAgain) {
				return;
			}
			
			
			Utils.showAlert(context, "", message, R.string.dont_show_again, R.string.remind_later, new AlertPopupListener() {
				
				@Override
				public void positiveButtonClick() {
					
					// The positive button, "don't show again", records the text as suppressed.
					// "Remind later" saves nothing, so the message returns on the next load.
					MessageModel model = new MessageModel();
					model.setMessage(message);
					model.setDont_show_again(true);
					
					mainMessageModel.getList_messages().add(model);
					
					AppSharedPreferences.setMessageList(context, mainMessageModel);
				}
				
				@Override
				public void nagativeButtonClick() {
					
				}
			});
		}
	}

}
