/*
 * Static helpers shared across the app. They convert dp and px, show a styled two-button dialog,
 * and round-trip the menu, message, notification, location and ads models to JSON strings. They
 * also check end dates, check connectivity, and start, stop and detect the location tracking
 * service. The menu, message, notification and location models go through Gson, paired so that
 * each getStringFrom* output can be fed back to its matching get*List method. The ads list is
 * instead parsed by hand from a JSON array with org.json. No state is kept in the class itself,
 * but startTrackingLocationService also writes its interval to AppSharedPreferences.
 */
package com.ixdeno.cityofottawahelper.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.parse.ParseInstallation;
import com.ixdeno.cityofottawahelper.NotificationItem;
import com.ixdeno.cityofottawahelper.R;
import com.ixdeno.cityofottawahelper.model.AdsManualModel;
import com.ixdeno.cityofottawahelper.model.LocationModel;
import com.ixdeno.cityofottawahelper.model.MainAdsManualModel;
import com.ixdeno.cityofottawahelper.model.MainLocationModel;
import com.ixdeno.cityofottawahelper.model.MainMenuModel;
import com.ixdeno.cityofottawahelper.model.MainMessageModel;
import com.ixdeno.cityofottawahelper.model.MainNotificationModel;
import com.ixdeno.cityofottawahelper.service.TrackingLocationService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
	public static int dpToPx(int dp, Context context) {

		DisplayMetrics displayMetrics = context.getResources()
				.getDisplayMetrics();
		// Scales by densityDpi over DENSITY_DEFAULT (160). At 480 dpi the factor is 3, so 20 dp
		// gives 60 px.
		int px = Math.round(dp
				* (displayMetrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));

		return px;
	}

	public static int pxToDp(int px, Context context) {

		DisplayMetrics displayMetrics = context.getResources()
				.getDisplayMetrics();
		// The inverse of dpToPx, rounded to the nearest dp, so at 480 dpi 61 px gives round(20.33)
		// = 20.
		int dp = Math.round(px
				/ (displayMetrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));

		return dp;
	}

	public static void sendNotificationToActivity(Context ctx,
			NotificationItem noti) {
		Intent notificationIntent = new Intent(
				"com.TTI.obj.pushnotification");
		sendNotificationBroadcast(ctx, notificationIntent, noti);
	}

	private static void sendNotificationBroadcast(Context ctx, Intent intent,
			NotificationItem item) {
		intent.putExtra("com.TTI.obj.objectnoti", item);
		LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
	}

	/**
	 * check current device is tablet or not.
	 */
	public static boolean isTablet(Context context) {
		// The mask keeps only the screen-size bits of screenLayout, so both LARGE and XLARGE
		// screens count as tablets.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static void showAlert(Context context, String title, String message,
			int textPositive, int textNegative, final AlertPopupListener listener) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context,
				AlertDialog.THEME_HOLO_LIGHT);

		// An empty title leaves the dialog without a title area, and the message padding below
		// then uses 15 dp at the top instead of 2 dp.
		if (!title.equals("")) {
			alertDialog.setTitle(title);
		}
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton(textPositive,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listener.positiveButtonClick();
					}
				});
		alertDialog.setNegativeButton(textNegative,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listener.nagativeButtonClick();
					}
				});
		// Back and outside taps cannot close the dialog, so it ends only through one of the two
		// buttons, each of which calls the listener.
		alertDialog.setCancelable(false);
		AlertDialog alertDialog1 = alertDialog.show();

		// The message view only exists after show() has built the dialog, which is why styling
		// happens after showing it.
		TextView textView = (TextView) alertDialog1
				.findViewById(android.R.id.message);
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		if (title.equals("")) {
			textView.setPadding(dpToPx(20, context), dpToPx(15, context),
					dpToPx(20, context), dpToPx(15, context));
		} else {
			textView.setPadding(dpToPx(20, context), dpToPx(2, context),
					dpToPx(20, context), dpToPx(15, context));
		}

		try {
			// alertTitle and titleDivider are platform ids looked up by name. If either is
			// missing, findViewById returns null and the resulting exception is caught, so the
			// title and divider styling is skipped while the dialog stays shown.
			Resources resources = alertDialog1.getContext().getResources();

			int color = resources.getColor(R.color.color_black);
			int alertTitleId = resources.getIdentifier("alertTitle", "id",
					"android");
			TextView alertTitle = (TextView) alertDialog1.getWindow()
					.getDecorView().findViewById(alertTitleId);
			alertTitle.setTextColor(color);
			alertTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			alertTitle.setGravity(Gravity.CENTER);
			alertTitle.setTypeface(null, Typeface.BOLD);

			int titleDividerId = resources.getIdentifier("titleDivider", "id",
					"android");
			View titleDivider = alertDialog1.getWindow().getDecorView()
					.findViewById(titleDividerId);
			titleDivider.setBackgroundColor(resources
					.getColor(R.color.color_white));
			titleDivider.setVisibility(View.GONE);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getStringFromLocationList(MainLocationModel location) {
		Gson gson = new Gson();
		String json = gson.toJson(location);
		return json;
	}

	public static MainLocationModel getLocationList(String location) {
		MainLocationModel item = new MainLocationModel();
		// An empty string yields a fresh, default model without going through Gson. The same guard
		// is used for the notification, menu and message lists.
		if (location.equals("")) {
			return item;
		}
		Gson gson = new Gson();
		item = gson.fromJson(location, MainLocationModel.class);
		return item;
	}

	public static String getStringFromNotificationList(
			MainNotificationModel notification) {
		Gson gson = new Gson();
		String json = gson.toJson(notification);
		return json;
	}

	public static MainNotificationModel getNotificationList(
			String notificationResult) {
		MainNotificationModel item = new MainNotificationModel();
		if (notificationResult.equals("")) {
			return item;
		}
		Gson gson = new Gson();
		item = gson.fromJson(notificationResult, MainNotificationModel.class);
		return item;
	}

	public static float getDistance(double latitude, double longtitude,
			LocationModel item) {

		// Both points use an empty provider name because only their coordinates matter. distanceTo
		// returns the distance between them in metres.
		final Location location = new Location("");
		location.setLatitude(latitude);
		location.setLongitude(longtitude);
		final Location target = new Location("");
		target.setLatitude(item.getLatitude());
		target.setLongitude(item.getLongitude());
		return target.distanceTo(location);
	}

	public static final boolean isTrackingLocationServiceRunning(Context context) {
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE puts no limit on how many running services are listed. The match is by
		// fully qualified class name.
		for (RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (TrackingLocationService.class.getName().equals(
					service.service.getClassName())) {
				return true;
			}
		}

		return false;
	}

	public static final void startTrackingLocationService(Context context,
			long startIn) {
		Intent intent = new Intent(context, TrackingLocationService.class);
		// The interval goes to the service as an extra and is also stored in preferences. If the
		// service is already running, startService just delivers this new intent to it.
		intent.putExtra(TrackingLocationService.TIME_GET_LOCATION, startIn);
		context.startService(intent);
		AppSharedPreferences.setTimeGetLocation(context, startIn);
	}

	public static final void stopTrackingLocationService(Context context) {
		Intent intent = new Intent(context, TrackingLocationService.class);
		context.stopService(intent);
	}

	/*
	 * add current location of device to parse server
	 */
	public static final void updateUserLocation(double latitude,
			double longtitude) {
		ParseInstallation installation = ParseInstallation
				.getCurrentInstallation();
		installation.put("latitude", latitude);
		installation.put("longitude", longtitude);
		// The save is asynchronous, so this returns before the coordinates reach the server.
		installation.saveInBackground();
	}

	// convert model to json string
	public static String getStringFromAdsList(MainAdsManualModel model) {
		Gson gson = new Gson();
		String json = gson.toJson(model);
		return json;
	}

	/**
	 * Unlike the other get*List methods, the input must be a bare JSON array of ad objects. If
	 * parsing fails anywhere, including on an element that is not an object, setList_data is never
	 * called and the model keeps its default list.
	 */
	public static MainAdsManualModel getAdsList(String result) {
		MainAdsManualModel model = new MainAdsManualModel();
		if (result.equals("")) {
			return model;
		}
		try {
			JSONArray jsonArray = new JSONArray(result);
			List<AdsManualModel> list_item = new ArrayList<AdsManualModel>();
			AdsManualModel item;
			for (int i = 0; i < jsonArray.length(); i++) {
				item = getAdsModel(jsonArray.getJSONObject(i));
				list_item.add(item);
			}
			model.setList_data(list_item);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return model;
	}

	public static AdsManualModel getAdsModel(JSONObject object) {
		AdsManualModel item = new AdsManualModel();

		// Each key follows the same rule. If it is absent, the setter is skipped. If it is JSON
		// null, the field is set to "". Otherwise the field gets the value as text. So
		// {"image":null,"link":"x"} sets image "" and link "x", and leaves video and endDate
		// untouched.
		if (object.has("image")) {
			item.setImage(object.isNull("image") ? "" : object
					.optString("image"));
		}

		if (object.has("video")) {
			item.setVideo(object.isNull("video") ? "" : object
					.optString("video"));
		}

		if (object.has("link")) {
			item.setLink(object.isNull("link") ? "" : object.optString("link"));
		}

		if (object.has("endDate")) {
			item.setEndDate(object.isNull("endDate") ? "" : object
					.optString("endDate"));
		}

		return item;
	}

	public static Date convertStringToDate(String StringDate) {
		Date date = null;
		// The pattern is day-month-four-digit-year with dashes. Unparseable input leaves date
		// null, and since isOverEndDate passes its argument to Calendar.setTime, callers must
		// check for null before calling it.
		SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
		try {
			date = format.parse(StringDate);
		} catch (ParseException e) {
		}

		return date;
	}

	public static boolean isOverEndDate(Date endDate) {
		Date currentDate = new Date();
		Calendar current = Calendar.getInstance();
		Calendar end = Calendar.getInstance();
		current.setTime(currentDate);
		end.setTime(endDate);
		if (end.get(Calendar.YEAR) < current.get(Calendar.YEAR)) {
			// End year < current year => IGNORE end.MONTH && end.DAY!!!
			return true;
		} else if (end.get(Calendar.YEAR) == current.get(Calendar.YEAR)) {
			// Within the same year only the day of year is compared, and time of day is ignored.
			// An end date falling on today counts as over, while any date in a later year returns
			// false.
			if (end.get(Calendar.DAY_OF_YEAR) <= current
					.get(Calendar.DAY_OF_YEAR))
				return true;
		}
		return false;
	}

	public static void showToastShort(Context ctx, String message) {
		Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
	}

	public static void showToastLong(Context ctx, String message) {
		Toast.makeText(ctx, message, Toast.LENGTH_LONG).show();
	}

	public static boolean isOnline(Context mContext) {
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A network must be both connected and available. Every false result also shows a short
		// toast, so this should be called where a toast can be shown.
		if (info != null && info.isConnected() && info.isAvailable()) {
			return true;
		}
		Utils.showToastShort(mContext,
				mContext.getString(R.string.please_connect_to_the_internet));
		return false;
	}

	public static String getStringFromMenuList(MainMenuModel model) {
		Gson gson = new Gson();
		String json = gson.toJson(model);
		return json;
	}

	public static MainMenuModel getMenuList(String menuString) {
		MainMenuModel item = new MainMenuModel();
		if (menuString.equals("")) {
			return item;
		}
		Gson gson = new Gson();
		item = gson.fromJson(menuString, MainMenuModel.class);
		return item;
	}

	public static String getStringFromMessageList(MainMessageModel model) {
		Gson gson = new Gson();
		String json = gson.toJson(model);
		return json;
	}

	public static MainMessageModel getMessageList(String messageString) {
		MainMessageModel item = new MainMessageModel();
		if (messageString.equals("")) {
			return item;
		}
		Gson gson = new Gson();
		item = gson.fromJson(messageString, MainMessageModel.class);
		return item;
	}
}
