/*
 * Shows places on a Google map. It shows either the single place carried by the launching intent
 * or the rows of the Location class fetched through a Parse query, and each pin gets a hue taken
 * from its stored colour. onCreate sets up views and listeners before it picks a path, then
 * applies the map type stored in shared preferences; a popup menu changes that type later. The
 * device position kept in latitude and longitude feeds the distance subtitles, the clipboard copy
 * and the my-location pin. list_data backs both the pins and the lookup that turns a tapped info
 * window into a web page.
 */
package com.ixdeno.cityofottawahelper;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.GoogleMap.OnMyLocationButtonClickListener;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.ixdeno.cityofottawahelper.model.LocationModel;
import com.ixdeno.cityofottawahelper.utils.AppConstants;
import com.ixdeno.cityofottawahelper.utils.AppSharedPreferences;
import com.ixdeno.cityofottawahelper.utils.LocationDetector;
import com.ixdeno.cityofottawahelper.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class MapActivity extends Activity {
	LocationDetector locationDetector = null;
	/**
	 * These stay 0 until a location fix is read, so distances and the copied text are measured
	 * from 0, 0 when no fix was ever obtained.
	 */
	double latitude = 0, longitude = 0;
	Context context;
	RelativeLayout lay_home, lay_copy, lay_progress;
	private GoogleMap map;
	MapFragment mapFragment;
	/**
	 * Holds the intent's place or the fetched places; getCurrentMarker searches it to map a tapped
	 * marker back to its model.
	 */
	List<LocationModel> list_data = new ArrayList<LocationModel>();
	LocationModel location_data = null;
	ImageView iv_map_types;
	/**
	 * The pin added by checkLocation, kept so that a later tap can remove it.
	 */
	Marker my_location_marker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		Intent intent = getIntent();
		if (intent != null) {
			// An intent carrying a place shows only that place, and the remote query below is
			// skipped.
			if (intent.hasExtra(AppConstants.PUSH_LOCATION_DATA)) {
				location_data = (LocationModel) intent
						.getSerializableExtra(AppConstants.PUSH_LOCATION_DATA);
				list_data.add(location_data);
			}
		}
		// initViews and listener must run after setContentView, because they look up views and the
		// map fragment in this layout.
		setContentView(R.layout.activity_map);
		initViews();
		listener();
		// Created on both paths because checkLocation uses it from the my-location button.
		locationDetector = new LocationDetector(context);
		if (location_data != null) {
			fillPushLocationData();
		} else {
			locationDetector.getLocation();
			// With a fix the copy button appears. Without one it is hidden, and the fetched places
			// get their distances from 0, 0.
			if (locationDetector.canGetLocation()) {
				latitude = locationDetector.getLatitude();
				longitude = locationDetector.getLongitude();
				lay_copy.setVisibility(View.VISIBLE);
			} else {
				lay_copy.setVisibility(View.GONE);
			}
			// The query runs in the background; its callback handles the pins and the progress
			// overlay.
			getData();
		}

		// The stored type is compared case-insensitively with the resource names, and any other
		// value falls back to the normal map.
		if (AppSharedPreferences.getMapTypeSelected(context).toLowerCase()
				.equals(context.getString(R.string.satellite).toLowerCase())) {
			// Satellite
			map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
		} else if (AppSharedPreferences.getMapTypeSelected(context)
				.toLowerCase()
				.equals(context.getString(R.string.hybrid).toLowerCase())) {
			// Hybrid
			map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
		} else {
			// Standard
			map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		}

	}

	@Override
	public void onBackPressed() {
		finishActivity();
	}

	private void initViews() {
		lay_home = (RelativeLayout) findViewById(R.id.lay_home);
		lay_copy = (RelativeLayout) findViewById(R.id.lay_copy);
		mapFragment = ((MapFragment) getFragmentManager().findFragmentById(
				R.id.map));
		// map is used by listener and by both data paths, so it is obtained here first.
		map = mapFragment.getMap();
		map.setMyLocationEnabled(true);
		UiSettings uis = map.getUiSettings();
		uis.setZoomControlsEnabled(true);
		lay_progress = (RelativeLayout) findViewById(R.id.lay_progress);
		iv_map_types = (ImageView) findViewById(R.id.iv_map_types);
	}

	private void listener() {
		lay_home.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});

		map.setOnMyLocationButtonClickListener(new OnMyLocationButtonClickListener() {

			@Override
			public boolean onMyLocationButtonClick() {
				checkLocation();
				// Returning false also lets the map run its default centring on the user after
				// checkLocation.
				return false;
			}
		});

		map.setOnInfoWindowClickListener(new OnInfoWindowClickListener() {

			@Override
			public void onInfoWindowClick(Marker marker) {
				// Matches by exact coordinates, so a marker with no matching model, such as the
				// current-location pin, yields a fresh LocationModel.
				LocationModel locModel = getCurrentMarker(marker.getPosition());
				// Only places with a non-empty link open the web page, which gets the banner id
				// and a flag saying it came from the map.
				if (!locModel.getLink().equals("")) {
					Intent intent = new Intent(MapActivity.this,
							WebViewActivity.class);
					intent.putExtra("url", locModel.getLink());
					intent.putExtra("banner_id",
							AppSharedPreferences.getBannerId(context));
					intent.putExtra("from_map", true);
					startActivity(intent);
				}
			}
		});

		map.setInfoWindowAdapter(new InfoWindowAdapter() {

			@Override
			public View getInfoWindow(Marker marker) {
				// Returning null keeps the default window frame and makes the map call
				// getInfoContents for the body.
				return null;
			}

			@Override
			public View getInfoContents(Marker marker) {
				// Builds a bold black centred title above a grey snippet; the snippet is the
				// distance subtitle, with its second line when a link exists.
				LinearLayout info = new LinearLayout(context);
				info.setOrientation(LinearLayout.VERTICAL);

				TextView title = new TextView(context);
				title.setTextColor(Color.BLACK);
				title.setGravity(Gravity.CENTER);
				title.setTypeface(null, Typeface.BOLD);
				title.setText(marker.getTitle());

				TextView snippet = new TextView(context);
				snippet.setTextColor(Color.GRAY);
				snippet.setGravity(Gravity.CENTER);
				snippet.setText(marker.getSnippet());

				info.addView(title);
				info.addView(snippet);

				return info;
			}
		});

		lay_copy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				// Copies the last read coordinates as plain text; for example, latitude 12.5 and
				// longitude -3.25 give "12.5, -3.25".
				ClipData clip = ClipData.newPlainText("", latitude + ", "
						+ longitude);
				clipboard.setPrimaryClip(clip);
				Utils.showToastShort(
						context,
						context.getString(R.string.copied_your_location));
			}
		});

		iv_map_types.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Creating the instance of PopupMenu
				PopupMenu popup = new PopupMenu(MapActivity.this,
						iv_map_types);
				// Inflating the Popup using xml file
				popup.getMenuInflater().inflate(R.layout.menu_map_types,
						popup.getMenu());

				// The item that matches the stored type is tinted text_blue, so the menu marks the
				// current choice.
				if (AppSharedPreferences.getMapTypeSelected(context)
						.toLowerCase()
						.equals(context.getString(R.string.satellite)
								.toLowerCase())) {
					// Satellite
					setMenuTextColor(popup.getMenu(), R.id.satellite,
							R.string.satellite, context.getResources()
									.getColor(R.color.text_blue));
				} else if (AppSharedPreferences.getMapTypeSelected(context)
						.toLowerCase()
						.equals(context.getString(R.string.hybrid)
								.toLowerCase())) {
					// Hybrid
					setMenuTextColor(popup.getMenu(), R.id.hybrid,
							R.string.hybrid, context.getResources()
									.getColor(R.color.text_blue));
				} else {
					// Standard
					setMenuTextColor(popup.getMenu(), R.id.standard,
							R.string.standard, context.getResources()
									.getColor(R.color.text_blue));
				}

				// registering popup with OnMenuItemClickListener
				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						// Picking the type already stored does nothing. Otherwise the map changes
						// and the title text is saved, which the case-insensitive checks later
						// match.
						if (!item
								.getTitle()
								.toString()
								.toLowerCase()
								.equals(AppSharedPreferences
										.getMapTypeSelected(context)
										.toLowerCase())) {
							changeMapType(item.getTitle().toString());
							AppSharedPreferences.setMapTypeSelected(context,
									item.getTitle().toString());
						}
						return true;
					}
				});

				popup.show();
			}
		});
	}

	/**
	 * Replaces the item's title with the title string wrapped in one colour span that covers all
	 * of its characters.
	 */
	private void setMenuTextColor(Menu menu, int item_res, int title,
			int color) {
		MenuItem item = menu.findItem(item_res);
		SpannableString spanString = new SpannableString(getString(title));
		spanString.setSpan(new ForegroundColorSpan(color), 0,
				spanString.length(), 0);
		item.setTitle(spanString);
	}

	private void getData() {
		// The callback runs after onCreate has read the device position, and the subtitles use
		// latitude and longitude as they stand at that moment.
		ParseQuery<ParseObject> query = ParseQuery.getQuery("Location");
		query.findInBackground(new FindCallback<ParseObject>() {

			@Override
			public void done(List<ParseObject> list, ParseException e) {
				// On a query error nothing is added, the progress overlay hides and a toast says so.
				if (e == null) {
					ParseObject parseObject;
					LocationModel appModel;
					for (int i = 0; i < list.size(); i++) {
						parseObject = list.get(i);
						appModel = new LocationModel();
						appModel.setId(parseObject.getObjectId());
						appModel.setTitle(parseObject.getString("store"));
						appModel.setMessage(parseObject.getString("message"));
						// Coordinates and radius are stored as strings and parsed to doubles here.
						appModel.setLatitude(Double.parseDouble(parseObject
								.getString("latitude")));
						appModel.setLongitude(Double.parseDouble(parseObject
								.getString("longitude")));
						appModel.setLink(parseObject.getString("link"));
						appModel.setRadius(Double.parseDouble(parseObject
								.getString("radius")));
						appModel.setShowMaps(parseObject.getString("showMaps"));
						appModel.setShowPush(parseObject.getString("showPush"));
						appModel.setShowAlert(parseObject
								.getString("showAlert"));
						// The subtitle needs the link and the coordinates set above, so it is
						// built after them.
						appModel.setSubtitle(getSubtitle(appModel));
						appModel.setPinColor(parseObject.getString("pinColor"));
						// Stored after the raw pin colour; getColor puts COLOR_GREEN in place of a
						// null or empty value.
						appModel.setColor(getColor(appModel.getPinColor()));
						list_data.add(appModel);
					}
					// Pins are drawn only after every row is in list_data, and the progress
					// overlay hides after that.
					fillData();
					lay_progress.setVisibility(View.GONE);
				} else {
					lay_progress.setVisibility(View.GONE);
					Utils.showToastShort(context, context.getString(R.string.places_not_loaded));
				}
			}
		});
	}

	/**
	 * Reads a fresh fix, centres the map on it at zoom 15 and pins it; with no fix the copy button
	 * hides and the location settings alert opens.
	 */
	private void checkLocation() {
		locationDetector.getLocation();
		if (locationDetector.canGetLocation()) {
			latitude = locationDetector.getLatitude();
			longitude = locationDetector.getLongitude();

			LatLng myPosition = new LatLng(latitude, longitude);
			CameraUpdate center = CameraUpdateFactory.newLatLngZoom(myPosition, 15);
			map.animateCamera(center);

			// The pin of an earlier tap is replaced, so only the latest location shows.
			if (my_location_marker != null) my_location_marker.remove();
			// Uses a default pin of hue 300 so that it differs from the hue 120 used for green
			// places.
			my_location_marker = map.addMarker(new MarkerOptions()
					.position(myPosition)
					.title("Current Location")
					.icon(BitmapDescriptorFactory.defaultMarker(300)));

			lay_copy.setVisibility(View.VISIBLE);

		} else {
			lay_copy.setVisibility(View.GONE);
			locationDetector.showSettingsAlert();
		}
	}

	/**
	 * Divides the distance from the device to the place by 1000 and shows two decimals, so 1234.5
	 * becomes "Distance: 1.23 km". A place with a link gets a second line inviting a tap.
	 */
	private String getSubtitle(LocationModel appModel) {
		String str_distance = "Distance: "
				+ String.format("%.2f",
						Utils.getDistance(latitude, longitude, appModel) / 1000.0F)
				+ " km";
		if (!appModel.getLink().equals(""))
			str_distance += "\nTap to see More Info";
		return str_distance;
	}

	/**
	 * Returns the colour unchanged, or COLOR_GREEN for null or empty; fillData and
	 * fillPushLocationData compare against that constant to pick the default green pin.
	 */
	private String getColor(String color) {
		if (color != null && !color.equals(""))
			return color;
		else
			return AppConstants.COLOR_GREEN;
	}

	/**
	 * Only models whose showMaps is "yes", in any case, get a pin. Green models, and models whose
	 * colour fails to parse, use hue 120; others use the hue of their colour.
	 */
	private void fillData() {
		boolean is_first = true;
		for (int i = 0; i < list_data.size(); i++) {
			LocationModel appModel = list_data.get(i);
			LatLng pinPosition = new LatLng(appModel.getLatitude(),
					appModel.getLongitude());
			if (appModel.getShowMaps().toLowerCase().equals("yes")) {
				if (appModel.getColor().equals(AppConstants.COLOR_GREEN)) {
					map.addMarker(new MarkerOptions()
							.position(pinPosition)
							.title(appModel.getTitle())
							.snippet(appModel.getSubtitle())
							.icon(BitmapDescriptorFactory.defaultMarker(120)));
				} else {
					BitmapDescriptor customMarker = getMarkerIcon("#"
							+ appModel.getColor());
					if (customMarker != null) {
						map.addMarker(new MarkerOptions()
								.position(pinPosition)
								.title(appModel.getTitle())
								.snippet(appModel.getSubtitle())
								.icon(customMarker));
					} else {
						map.addMarker(new MarkerOptions()
								.position(pinPosition)
								.title(appModel.getTitle())
								.snippet(appModel.getSubtitle())
								.icon(BitmapDescriptorFactory.defaultMarker(120)));
					}
				}
				// The camera moves to the first shown pin only. It uses zoom 10 when list_data
				// holds more than one entry, hidden ones included, and zoom 16 for a single entry.
				if (is_first) {
					if (list_data.size() > 1) {
						CameraUpdate center = CameraUpdateFactory.newLatLngZoom(
								pinPosition, 10);
						map.animateCamera(center);
					} else {
						CameraUpdate center = CameraUpdateFactory.newLatLngZoom(
								pinPosition, 16);
						map.animateCamera(center);
					}
					is_first = false;
				}
			}
		}
	}

	/**
	 * Linear search with exact double equality against each model's coordinates; the first match
	 * wins, and with no match a new LocationModel is returned instead of null.
	 */
	private LocationModel getCurrentMarker(LatLng markerPosition) {
		int position = -1;
		LocationModel appModel;
		for (int i = 0; i < list_data.size(); i++) {
			appModel = list_data.get(i);
			if (appModel.getLatitude() == markerPosition.latitude
					&& appModel.getLongitude() == markerPosition.longitude) {
				position = i;
				break;
			}
		}
		if (position != -1) {
			return list_data.get(position);
		} else
			return new LocationModel();
	}

	/**
	 * Centres on the place at zoom 10 and pins it with a title but no snippet; this path hides the
	 * progress overlay itself because no query runs.
	 */
	private void fillPushLocationData() {
		LatLng pinPosition = new LatLng(location_data.getLatitude(),
				location_data.getLongitude());
		CameraUpdate update = CameraUpdateFactory.newLatLngZoom(pinPosition, 10);
		map.animateCamera(update);

		if (location_data.getColor().equals(AppConstants.COLOR_GREEN)) {
			map.addMarker(new MarkerOptions()
					.position(pinPosition)
					.title(location_data.getTitle())
					.icon(BitmapDescriptorFactory.defaultMarker(120)));
		} else {
			// A colour that Color.parseColor rejects makes getMarkerIcon return null, and the pin
			// falls back to hue 120.
			if (getMarkerIcon("#" + location_data.getColor()) != null) {
				map.addMarker(new MarkerOptions()
						.position(pinPosition)
						.title(location_data.getTitle())
						.icon(getMarkerIcon("#" + location_data.getColor())));
			} else {
				map.addMarker(new MarkerOptions()
						.position(pinPosition)
						.title(location_data.getTitle())
						.icon(BitmapDescriptorFactory.defaultMarker(120)));
			}
		}
		lay_progress.setVisibility(View.GONE);
	}

	/**
	 * The home button and back both report RESULT_OK before closing.
	 */
	private void finishActivity() {
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * The caller adds the "#" prefix, so color must be a string Color.parseColor accepts;
	 * "#0000FF", for example, gives hue 240. Any parse failure returns null. Only the hue is kept,
	 * so saturation and brightness are dropped.
	 */
	public BitmapDescriptor getMarkerIcon(String color) {
		float[] hsv = new float[3];
		int parsedColor;
		try {
			parsedColor = Color.parseColor(color);
		} catch (Exception e) {
			return null;
		}
		Color.colorToHSV(parsedColor, hsv);
		return BitmapDescriptorFactory.defaultMarker(hsv[0]);
	}
	
	/**
	 * Matches the exact title text against the standard and satellite strings, and any other title
	 * selects the hybrid map.
	 */
	private void changeMapType(String mapType) {
		if (mapType.equals(context.getString(R.string.standard))) {
			map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		} else if (mapType.equals(context.getString(R.string.satellite))) {
			map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
		} else {
			// Hybrid
			map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
		}
	}
}
