/*
 * Runs the home screen in one of two layouts, picked by the saved theme: a personal layout with a
 * drag-and-drop tile grid and popup option menus, or a simple layout with a fixed grid, a language
 * label and a notification badge. onCreate looks up the views, wires the click handlers, acts on
 * any notification item or pushed location in the launch intent, shows a background and may ask
 * for location access. The background first comes from the saved link or a bundled drawable, then
 * is replaced when the Parse "BackgroundImage" query returns a row for this device class, whose
 * links are saved for later launches. Menu data arrives through fillMenuPersonalData or
 * fillMenuSimpleData, which merge fresh titles, icons and values into the saved MainMenuModel by
 * object id. Tile removals and reorders write the list back to shared preferences, and the
 * is_editting_menu and is_show_personal flags are shared by the popup menu and the tile callbacks.
 */
package com.ixdeno.cityofottawahelper;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.solart.dragdrop.DragDropListView;
import cc.solart.dragdrop.IDragEntity;
import cc.solart.dragdrop.adapter.AbsTileAdapter;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.ixdeno.cityofottawahelper.adapter.MenuPersonalAdapter;
import com.ixdeno.cityofottawahelper.adapter.MenuSimpleAdapter;
import com.ixdeno.cityofottawahelper.model.LocationModel;
import com.ixdeno.cityofottawahelper.model.MainMenuModel;
import com.ixdeno.cityofottawahelper.model.MainNotificationModel;
import com.ixdeno.cityofottawahelper.model.MenuModel;
import com.ixdeno.cityofottawahelper.model.NotificationModel;
import com.ixdeno.cityofottawahelper.utils.AppConstants;
import com.ixdeno.cityofottawahelper.utils.AlertPopupListener;
import com.ixdeno.cityofottawahelper.utils.AppSharedPreferences;
import com.ixdeno.cityofottawahelper.utils.LocationDetector;
import com.ixdeno.cityofottawahelper.utils.Utils;
import com.ixdeno.cityofottawahelper.view.TileView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the drag-drop listener so the tile grid can find its list view through
 * getDragDropListView and report a finished reorder through onDataSetChangedForResult.
 */
public class HomeActivity extends BaseActivity implements AbsTileAdapter.DragDropListener {

	Context context;
	ImageView iv_home, iv_notification;
	RelativeLayout lay_menu, lay_language, lay_notification, lay_personal, lay_progress;
	TextView tv_welcome, tv_language;
	ImageLoader imageLoader;
	MenuPersonalAdapter menuPersonalAdapter;
	MenuSimpleAdapter menuSimpleAdapter;
	/**
	 * Set only when a URL background finishes loading in that orientation; onConfigurationChanged
	 * shows the bundled drawable first while the matching flag is still false.
	 */
	boolean isLoadedPortraitBackground = false;
	boolean isLoadedLandscapeBackground = false;
	/**
	 * Created only while the allow-location prompt has not yet been answered, and used by
	 * checkLocation.
	 */
	LocationDetector locationDetector = null;
	DragDropListView gv_menu_personal;

	// Simple
	RelativeLayout layMain;
	LinearLayout laySimple;
	GridView gvSimple;
	LinearLayout laySimpleLanguage;
	TextView tvSimpleLanguage;
	TextView tvSimpleTitle;
	FrameLayout laySimpleNotification;
	TextView tvSimpleNotificationBadgeNumber;
	View vSimpleLine;
	FrameLayout vSimpleBackground;
	TextView tvSimpleNotification;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		if (imageLoader == null) {
			imageLoader = ImageLoader.getInstance();
		}

		Utils.isOnline(context);
		AppSharedPreferences.setIsHomeScreen(context, true);
		// google ana
		String ga_id = AppSharedPreferences.getGA_ID(context);
		getGATracker(ga_id);
		// The layout must be set before any findViewById below, and the views must be found before
		// listener() attaches handlers to them and before getBackground() draws into iv_home.
		setContentView(R.layout.activity_home);

		lay_menu = (RelativeLayout) findViewById(R.id.lay_menu);
		iv_home = (ImageView) findViewById(R.id.ivContent);
		tv_welcome = (TextView) findViewById(R.id.tvTitleBar);
		lay_personal = (RelativeLayout) findViewById(R.id.lay_personal);
		lay_notification = (RelativeLayout) findViewById(R.id.lay_notification);
		lay_language = (RelativeLayout) findViewById(R.id.lay_language);
		tv_language = (TextView) findViewById(R.id.tv_language);
		iv_notification = (ImageView) findViewById(R.id.iv_notification);
		lay_progress = (RelativeLayout) findViewById(R.id.lay_progress);

		// Simple
		layMain = (RelativeLayout) findViewById(R.id.layMain);
		laySimple = (LinearLayout) findViewById(R.id.laySimple);
		laySimpleLanguage = (LinearLayout) findViewById(R.id.laySimpleLanguage);
		tvSimpleLanguage = (TextView) findViewById(R.id.tvSimpleLanguage);
		tvSimpleTitle = (TextView) findViewById(R.id.tvSimpleTitle);
		gvSimple = (GridView) findViewById(R.id.gvSimple);
		laySimpleNotification = (FrameLayout) findViewById(R.id.laySimpleNotification);
		tvSimpleNotificationBadgeNumber = (TextView) findViewById(R.id.tvSimpleNotificationBadgeNumber);
		vSimpleLine = findViewById(R.id.vSimpleLine);
		vSimpleBackground = (FrameLayout) findViewById(R.id.vSimpleBackground);
		tvSimpleNotification = (TextView) findViewById(R.id.tvSimpleNotification);
		listener();

		// check for a notification item passed in the intent:
		Intent intent = getIntent();
		// When the extra is absent, notificationItem keeps whatever value it already held.
		if (intent != null) {
			if (intent.hasExtra(AppConstants.BUNDLE_SEND_ITEM_NOTI)) {
				notificationItem = getIntent().getParcelableExtra(AppConstants.BUNDLE_SEND_ITEM_NOTI);
			}

			// check have push location:
			if (intent.hasExtra(AppConstants.PUSH_LOCATION_DATA)) {
				LocationModel currentLocationModel = (LocationModel) intent.getSerializableExtra(AppConstants.PUSH_LOCATION_DATA);
				showPushLocationStoreAlert(currentLocationModel);
			}
		}

		// get background for Home screen;
		getBackground();

		// Only a notification whose type is "link", compared case-insensitively, opens a dialog at
		// launch, and not when the activity is already finishing.
		if (!isFinishing() && notificationItem != null
				&& "link".equals(notificationItem.getType().toLowerCase())) {
			showDialog(notificationItem);
		}

		// check allow app location:
		if (!AppSharedPreferences.isShowAllowLocation(context)) {
			locationDetector = new LocationDetector(context);
			checkLocation();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		trackGA(AppConstants.GA_HOME);
		ActiveActivitiesTracker.activityStarted(this);
		// Runs on every resume, so the menu is rebuilt each time the user returns to this screen.
		resetMenu();
	}

	@Override
	public void onPause() {
		super.onPause();
		ActiveActivitiesTracker.activityPause(this);
	}

	/**
	 * Wires the language and notification controls of both layouts; the notification views of both
	 * themes open the same list. lay_menu and tvStart are handled in onClick(View) instead.
	 */
	private void listener() {
		lay_language.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openMenuLanguage();
			}
		});
		
		laySimpleLanguage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openMenuSimpleLanguage();
			}
		});
		
		lay_notification.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openNotificationList();
			}
		});
		
		laySimpleNotification.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openNotificationList();
			}
		});
	}

	// This method is called everytime the click binded layout, and use to handle the click action
	public void onClick(View v) {
		// v is the View which is clicked
		if (v.getId() == R.id.lay_menu) {
			// With the personal theme the menu button opens the options popup; any other theme
			// slides out the side menu.
			if (AppSharedPreferences.getTheme(context).equals(AppConstants.THEME_PERSONAL)) {
				showMenuPersonal();
			} else {
				getSlidingMenu().showMenu();
			}
		} else if (v.getId() == R.id.tvStart) {
			// Start works only when online; the tracker is fetched again before the event so the
			// current saved GA id is used.
			if (Utils.isOnline(context)) {
				// google ana
				String ga_id = AppSharedPreferences.getGA_ID(context);
				getGATracker(ga_id);

				trackGAEvent(AppConstants.GA_EVENT_START_CATEGORY, AppConstants.GA_EVENT_START_EVENT, AppConstants.GA_EVENT_START_LABEL);
				openWebView(startItem.getValue());
			}
		}
	}

	/**
	 * The device class decides which Parse row is accepted: "tablet" for tablets, "android" for
	 * phones.
	 */
	private void getBackground() {
		if (Utils.isTablet(context)) {
			getBackgroundImageForTable();
		} else {
			getBackgroundImageForPhone();
		}
	}

	public void openWebView(String url) {
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("url", url);
		// push banner id to menu:
		intent.putExtra("banner_id", admob_banner_id);
		// The result comes back to this activity under REQUEST_WEB_CODE.
		startActivityForResult(intent, REQUEST_WEB_CODE);
	}

	/**
	 * Detect background images (portrait and landscape mode) with be displayed for phone.
	 */
	private void getBackgroundImageForPhone() {
		// Shows the saved or bundled image at once, so the screen is not blank while the query
		// runs.
		loadDataDefault();

		ParseQuery<ParseObject> query = ParseQuery.getQuery("BackgroundImage");
		query.findInBackground(new FindCallback<ParseObject>() {
			public void done(List<ParseObject> objectList, ParseException e) {
				// On a query error nothing changes and the image from loadDataDefault stays.
				if (e == null) {
					for (int i = 0; i < objectList.size(); i++) {
						ParseObject object = objectList.get(i);
						String device = object.getString("device");
						// The comparison is case-insensitive, so "Android" matches; the break
						// makes the first matching row win and later rows are ignored.
						if (device.toLowerCase().equals("android")) {
							String landscapeLink = object.getString("landscape");
							String portraitLink = object.getString("portrait");
							// Both links are saved even though only one is shown, so a later
							// rotation or launch can use the other through loadDataDefault.
							AppSharedPreferences.setHomeLandscapeLink(context, landscapeLink);
							AppSharedPreferences.setHomePortraitLink(context, portraitLink);

							Log.i("url", "landscape: " + landscapeLink);
							Log.i("url", "partrait: " + portraitLink);
							// isPortrait is read when the callback runs, not when the query
							// started, so a rotation in between picks the link for the new
							// orientation.
							if (isPortrait) {
								loadImage(portraitLink);
							} else {
								loadImage(landscapeLink);
							}
							break;
						}
					}
				}
			}
		});
	}

	/**
	 * Detect background images (portrait and landscape mode) with be displayed for table.
	 */
	private void getBackgroundImageForTable() {
		// Load data default;
		loadDataDefault();

		ParseQuery<ParseObject> query = ParseQuery.getQuery("BackgroundImage");
		query.findInBackground(new FindCallback<ParseObject>() {
			public void done(List<ParseObject> objectList, ParseException e) {
				if (e == null) {
					for (int i = 0; i < objectList.size(); i++) {
						ParseObject object = objectList.get(i);
						String device = object.getString("device");
						// Same flow as the phone version, but it accepts only the row whose device
						// is "tablet".
						if (device.toLowerCase().equals("tablet")) {
							String landscapeLink = object.getString("landscape");
							String portraitLink = object.getString("portrait");
							AppSharedPreferences.setHomeLandscapeLink(context, landscapeLink);
							AppSharedPreferences.setHomePortraitLink(context, portraitLink);
							if (isPortrait) {
								loadImage(portraitLink);
							} else {
								loadImage(landscapeLink);
							}
							break;
						}
					}
				}
			}
		});
	}

	/**
	 * Load & display background images on-time for Home screen.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Handles rotation in this activity itself: it sets isPortrait, resizes the side menu and
		// swaps the background for the new orientation.
		super.onConfigurationChanged(newConfig);

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			isPortrait = false;
			// The stored width and height may have been taken in either orientation, so landscape
			// uses the larger of the two. For example, with 1080 by 1920 stored and dpToPx(250)
			// giving 750 px, the behind offset is 1920 - 750 = 1170, leaving a 250 dp menu.
			if (screen_height <= screen_width) {
				sm.setBehindOffset(screen_width - Utils.dpToPx(250, this));
			} else {
				sm.setBehindOffset(screen_height - Utils.dpToPx(250, this));
			}
			// The image can be set up to three times here: the bundled drawable if no URL has
			// loaded yet, the saved link, and then getBackground, which loads the default again
			// and queries Parse. The last load to finish is the one that stays.
			if (!isLoadedLandscapeBackground) {
				loadImage(R.drawable.home_landscape);
			}
			if (!AppSharedPreferences.getHomeLandscapLink(context).equals("")) {
				loadImage(AppSharedPreferences.getHomeLandscapLink(context));
			}
			getBackground();
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			isPortrait = true;
			// Portrait uses the smaller stored dimension, so the visible menu stays 250 dp wide
			// whichever way the sizes were stored.
			if (screen_height <= screen_width) {
				sm.setBehindOffset(screen_height - Utils.dpToPx(250, this));
			} else {
				sm.setBehindOffset(screen_width - Utils.dpToPx(250, this));
			}
			if (!isLoadedPortraitBackground) {
				loadImage(R.drawable.home_portrait);
			}
			if (!AppSharedPreferences.getHomePortStraitLink(context).equals("")) {
				loadImage(AppSharedPreferences.getHomePortStraitLink(context));
			}
			getBackground();
		}
	}

	/**
	 * Clears the current image before the load starts. Only a completed load sets a flag, and it
	 * sets the one for the orientation current at completion. Failed or cancelled loads leave both
	 * flags as they were, so the next rotation shows the bundled drawable first.
	 */
	private void loadImage(String url) {
		iv_home.setImageResource(0);
		imageLoader.displayImage(url, iv_home, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (isPortrait) {
					isLoadedPortraitBackground = true;
				} else {
					isLoadedLandscapeBackground = true;
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
	}

	public void loadImage(int id) {
		imageLoader.displayImage("drawable://" + id, iv_home);
	}

	/**
	 * Load the saved background link, or the bundled image when none is saved.
	 */
	private void loadDataDefault() {
		// An empty saved link means no Parse link has been stored for this orientation yet.
		if (isPortrait) {
			if (!AppSharedPreferences.getHomePortStraitLink(context).equals("")) {
				loadImage(AppSharedPreferences.getHomePortStraitLink(context));
			} else {
				loadImage(R.drawable.home_portrait);
			}
		} else {
			if (!AppSharedPreferences.getHomeLandscapLink(context).equals("")) {
				loadImage(AppSharedPreferences.getHomeLandscapLink(context));
			} else {
				loadImage(R.drawable.home_landscape);
			}
		}
	}

	/**
	 * Either button sets the shown flag, so this prompt appears at most until the user answers
	 * once. Allow sends the user to the system location settings screen.
	 */
	private void showAllowLocationAlert() {
		String allow_location_string = context.getString(R.string.allow_app_to_access_your_location);
		String allow_location_info = context.getString(R.string.this_app_will_tracking_your_location);
		Utils.showAlert(context, allow_location_string, allow_location_info,
				R.string.allow, R.string.dont_allow, new AlertPopupListener() {

					@Override
					public void positiveButtonClick() {
						// app location should not show this alert and redirect to setting tab;
						AppSharedPreferences.setShowAllowLocation(context, true);
						Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						context.startActivity(intent);
					}

					@Override
					public void nagativeButtonClick() {
						// app does not allow get location. This alert dont show more this time.
						AppSharedPreferences.setShowAllowLocation(context, true);
					}
				});
	}

	private void checkLocation() {
		// getLocation must run first so canGetLocation reflects the detector's attempt; the prompt
		// appears only when no location could be obtained.
		locationDetector.getLocation();
		if (!locationDetector.canGetLocation()) {
			showAllowLocationAlert();
		}
	}

	private void showPushLocationStoreAlert(final LocationModel model) {
		// Nothing is shown unless showAlert is "yes", ignoring case. With showMaps also "yes" the
		// choices are map or website; otherwise they are website or close.
		if (model.getShowAlert().toLowerCase().equals("yes")) {
			if (model.getShowMaps().toLowerCase().equals("yes")) {
				String title = model.getTitle();
				String message = model.getMessage();
				Utils.showAlert(context, title, message,
						R.string.open_map, R.string.open_website,
						new AlertPopupListener() {

							@Override
							public void positiveButtonClick() {
								// open map actitity:
								Intent intent = new Intent(HomeActivity.this,
										MapActivity.class);
								intent.putExtra(AppConstants.PUSH_LOCATION_DATA, model);
								// REQUEST_MAP_CODE marks the map screen opened from a pushed
								// location. openWebView uses REQUEST_WEB_CODE.
								startActivityForResult(intent, REQUEST_MAP_CODE);
							}

							@Override
							public void nagativeButtonClick() {
								// open web:
								openWebActivity(model.getLink(), AppSharedPreferences.getBannerId(context));
							}
						});
			} else {
				Utils.showAlert(context, model.getTitle(), model.getMessage(), R.string.open_website,
						R.string.close, new AlertPopupListener() {

							@Override
							public void positiveButtonClick() {
								openWebActivity(model.getLink(), AppSharedPreferences.getBannerId(context));
							}

							@Override
							public void nagativeButtonClick() {
							}
						});
			}
		}
	}

	/**
	 * Merges fresh menu data into the saved menu and builds the personal tile grid. For example,
	 * with saved tiles [A id "x1", B id "", Reset] and a fresh item with id "x1" titled "Parks", A
	 * takes the title, icon and value of "Parks", while B and Reset are kept as they are because
	 * an empty id never matches. The saved order then replaces list_data.
	 */
	public void fillMenuPersonalData(final List<MenuModel> list_data) {
		// create default value for adapter:

		lay_progress.setVisibility(View.GONE);
		// A saved language longer than two characters is shown as its first two, for example
		// "English" becomes "En"; a shorter one leaves the label unchanged.
		if (AppSharedPreferences.getLanguageSelected(context).length() > 2) {
			tv_language.setText(AppSharedPreferences.getLanguageSelected(context).substring(0, 2));
		}
		final List<IDragEntity> list_menu_data = new ArrayList<IDragEntity>();
		final MainMenuModel mainMenuModel = AppSharedPreferences.getMenuList(context);
		// An empty saved list means no menu has been stored yet. Then the fresh list plus a Reset
		// tile is saved, and the Reset tile's id is the count before it was added, for example 5
		// for five items.
		if (mainMenuModel.getList_menu().size() > 0) {
			for (int i = 0; i < mainMenuModel.getList_menu().size(); i++) {
				MenuModel model = mainMenuModel.getList_menu().get(i);
				for (int j = 0; j < list_data.size(); j++) {
					if (!model.getObject_id().equals("")
							&& model.getObject_id().equals(list_data.get(j).getObject_id())) {
						mainMenuModel.getList_menu().get(i).setTitle(list_data.get(j).getTitle());
						mainMenuModel.getList_menu().get(i).setIcon_url(list_data.get(j).getIcon_url());
						mainMenuModel.getList_menu().get(i).setValue(list_data.get(j).getValue());
						break;
					}
				}
			}
			// Saving after the merge keeps refreshed titles, icons and values while keeping the
			// user's tile order and removals.
			AppSharedPreferences.setMenuList(context, mainMenuModel);
			list_data.clear();
			list_data.addAll(mainMenuModel.getList_menu());
			list_menu_data.addAll(mainMenuModel.getList_menu());
		} else {
			MenuModel model = new MenuModel();
			model.setId(list_data.size());
			model.setTitle(context.getString(R.string.reset));
			model.setIcon_url("drawable://" + R.drawable.ic_reset);
			list_data.add(model);

			mainMenuModel.setList_menu(list_data);
			AppSharedPreferences.setMenuList(context, mainMenuModel);
			list_menu_data.addAll(list_data);
		}

		menuPersonalAdapter = new MenuPersonalAdapter(context, this, new TileView.OnSelectedListener() {

			@Override
			public void onTileSelected(IDragEntity dragEntity) {
				final MenuModel model = (MenuModel) dragEntity;
				// The Reset tile is recognised by its title alone. Confirming stores an empty
				// MainMenuModel, so the next fill takes the first-run branch and rebuilds the full
				// list, Reset tile included, before the menu is fetched again for the current
				// language.
				if (model.getTitle().equals(context.getString(R.string.reset))) {
					String alert_title = context.getString(R.string.refresh_icon);
					String alert_message = context.getString(R.string.refresh_alert);
					Utils.showAlert(context, alert_title, alert_message, android.R.string.yes,
							android.R.string.no, new AlertPopupListener() {

								@Override
								public void positiveButtonClick() {
									AppSharedPreferences.setMenuList(context, new MainMenuModel());
									menuLeft.getMenuWithLanguage();
								}

								@Override
								public void nagativeButtonClick() {
								}
							});
				} else {
					// Taps are ignored while edit mode is on, so a tile being edited does not also
					// open its page.
					if (!is_editting_menu) {
						onMenuClick(model);
					}
				}
			}

			@Override
			public void onTileLongSelected(IDragEntity dragEntity) {
				current_select_menu = (MenuModel) dragEntity;
				if (!is_editting_menu) {
					is_editting_menu = true;
					if (menuPersonalAdapter != null) {
						menuPersonalAdapter.setEditting(is_editting_menu);
						menuPersonalAdapter.notifyDataSetChanged();
					}
				} else {
					is_editting_menu = false;
					if (menuPersonalAdapter != null) {
						menuPersonalAdapter.setEditting(is_editting_menu);
						menuPersonalAdapter.notifyDataSetChanged();
					}
				}
			}
		}, new TileView.OnRemoveListener() {

			@Override
			public void onTileRemove(int adapterPosition) {
				// Both lists are first refilled in the order the adapter shows, since a drag may
				// have reordered the tiles, then cut at the same index, and the shortened list is
				// saved at once, so the removal lasts across launches.
				list_menu_data.clear();
				for (int i = 0; i < menuPersonalAdapter.getCount(); i++) {
					list_menu_data.add(menuPersonalAdapter.getItem(i));
				}
				list_menu_data.remove(adapterPosition); // remove real position
				list_data.clear();
				for (IDragEntity entry : list_menu_data) {
					list_data.add((MenuModel) entry);
				}

				menuPersonalAdapter.setData(list_menu_data);
				if (menuPersonalAdapter != null) {
					menuPersonalAdapter.notifyDataSetChanged();
				}
				mainMenuModel.setList_menu(list_data);
				AppSharedPreferences.setMenuList(context, mainMenuModel);
			}
		});
		// The data must be set before setAdapter, and the adapter must be registered with the drag
		// controller so it receives drag and drop events.
		menuPersonalAdapter.setData(list_menu_data);

		gv_menu_personal = (DragDropListView) findViewById(R.id.gv_menu_personal);
		gv_menu_personal.setVerticalScrollBarEnabled(false);
		gv_menu_personal.setVerticalScrollbarPosition(DragDropListView.SCROLLBAR_POSITION_RIGHT);
		gv_menu_personal.setScrollBarStyle(DragDropListView.SCROLLBARS_OUTSIDE_OVERLAY);
		gv_menu_personal.getDragDropController().addOnDragDropListener(menuPersonalAdapter);
		ImageView shadow_overlay = (ImageView) findViewById(R.id.tile_drag_shadow_overlay);
		gv_menu_personal.setDragShadowOverlay(shadow_overlay);

		Animation loadAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
		LayoutAnimationController controller = new LayoutAnimationController(loadAnimation);
		// With zero delay every tile fades in at the same time instead of one after another.
		controller.setDelay(0f);
		gv_menu_personal.setLayoutAnimation(controller);
		gv_menu_personal.setAdapter(menuPersonalAdapter);
	}

	public void showDefaultView() {
		laySimple.setVisibility(View.GONE);
		layMain.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Builds the simple layout with the same merge by object id as the personal fill, but it drops
	 * the Reset tile and does not save the merged list back.
	 */
	public void fillMenuSimpleData(List<MenuModel> list_data) {
		lay_progress.setVisibility(View.GONE);
		layMain.setVisibility(View.GONE);
		laySimple.setVisibility(View.VISIBLE);
		tvSimpleTitle.setText("Welcome to \n" + context.getString(R.string.app_name));
		setLineColor();
		setBackgroundColor();

		tvSimpleLanguage.setText(AppSharedPreferences.getLanguageSelected(context));

		final List<MenuModel> list_menu_data = new ArrayList<MenuModel>();
		final MainMenuModel mainMenuModel = AppSharedPreferences.getMenuList(context);
		if (mainMenuModel.getList_menu().size() > 0) {
			for (int i = 0; i < mainMenuModel.getList_menu().size(); i++) {
				MenuModel model = mainMenuModel.getList_menu().get(i);
				// remove reset icon out of menu
				if (model.getTitle().equals(context.getString(R.string.reset))) {
					// The Reset tile belongs only to the personal grid, so it is taken out of the
					// list shown here.
					mainMenuModel.getList_menu().remove(i);
				}
				
				for (int j = 0; j < list_data.size(); j++) {
					if (!model.getObject_id().equals("")
							&& model.getObject_id().equals(list_data.get(j).getObject_id())) {
						mainMenuModel.getList_menu().get(i).setTitle(list_data.get(j).getTitle());
						mainMenuModel.getList_menu().get(i).setIcon_url(list_data.get(j).getIcon_url());
						mainMenuModel.getList_menu().get(i).setValue(list_data.get(j).getValue());
						break;
					}
				}
			}
			
			list_data.clear();
			list_data.addAll(mainMenuModel.getList_menu());
			
			// With nothing left to show, the method returns before an adapter is set, so the grid
			// keeps its previous content.
			if (list_data.size() == 0) {
				return;
			}
			
			// Columns are capped at three: 2 items give 2 columns, while 5 items give 3 columns in
			// two rows. When the saved list is empty, the fresh list is shown as given and the
			// column count is left as it was.
			if(list_data.size() > 2) {
				gvSimple.setNumColumns(3);
			} else {
				gvSimple.setNumColumns(list_data.size());
			}
		}
		
		menuSimpleAdapter = new MenuSimpleAdapter(context, list_data, new MenuSimpleAdapter.OnSimpleItemClickListener() {
			// Routes a tap like onMenuClick does: maps, then search, otherwise a web page, with
			// the saved banner id passed along.
			@Override
			public void onItemClick(MenuModel menu) {
				// google ana
				String ga_id = AppSharedPreferences.getGA_ID(context);
				getGATracker(ga_id);

				trackGAEvent(AppConstants.GA_EVENT_MENU_CATEGORY, AppConstants.GA_EVENT_MENU_EVENT, menu.getTitle());

				if (menu.isMaps()) {
					closeMenuAndopenMapActivity();
				} else if (menu.isSearch()) {
					closeMenuAndopenSearch(AppSharedPreferences.getBannerId(context));
				} else {
					closeMenuAndopenWebView(menu, AppSharedPreferences.getBannerId(context));
				}
			}
		});
		
		gvSimple.setAdapter(menuSimpleAdapter);
	}
	
	private void setBackgroundColor() {
		// The box background must be a GradientDrawable for this cast to work; an empty saved
		// color keeps the color from the layout.
		GradientDrawable sd = (GradientDrawable) vSimpleBackground.getBackground();
		String backgroundColor = AppSharedPreferences.getSimpleBoxColor(context);
		if (!TextUtils.isEmpty(backgroundColor)) {
			sd.setColor(getColorFromHex(backgroundColor));
		}
	}
	
	private void setLineColor() {
		String lineColor = AppSharedPreferences.getSimpleLineColor(context);
		if (!TextUtils.isEmpty(lineColor)) {
			vSimpleLine.setBackgroundColor(getColorFromHex(lineColor));
		}
	}
	
	/**
	 * Adds a missing "#" so Color.parseColor accepts bare hex, for example "336699" becomes
	 * "#336699". parseColor throws IllegalArgumentException for text it cannot read.
	 */
	private int getColorFromHex(String hex) {
		if (!hex.startsWith("#")) {
			hex = "#" + hex;
		}

		int color = Color.parseColor(hex);
		return color;
	}

	@Override
	public DragDropListView getDragDropListView() {
		return gv_menu_personal;
	}

	@Override
	public void onDataSetChangedForResult(ArrayList<IDragEntity> list) {
		boolean contain_reset_item = false;

		for (int i = 0; i < list.size(); i++) {
			MenuModel menu = (MenuModel) list.get(i);
			if (i != list.size() - 1) {
				if (menu.getTitle().equals(context.getString(R.string.reset))) {
					MainMenuModel mainMenuModel = AppSharedPreferences.getMenuList(context);
					if (menuPersonalAdapter != null) {
						ArrayList<IDragEntity> list_menu = new ArrayList<IDragEntity>();
						list_menu.addAll(mainMenuModel.getList_menu());
						menuPersonalAdapter.setData(list_menu);
						menuPersonalAdapter.notifyDataSetChanged();
					}
					contain_reset_item = true;
					break;
				}
			}
		}

		if (!contain_reset_item) {
			List<MenuModel> list_menu = new ArrayList<MenuModel>();
			for (int i = 0; i < list.size(); i++) {
				list_menu.add((MenuModel) list.get(i));
			}
			// A fresh MainMenuModel holding only the new order replaces the saved one.
			MainMenuModel mainMenuModel = new MainMenuModel();
			mainMenuModel.setList_menu(list_menu);
			AppSharedPreferences.setMenuList(context, mainMenuModel);
		}
	}

	private void openMenuLanguage() {
	    // With one or no languages there is nothing to switch to, so no popup is shown.
	    if (menuLeft.list_languages.size() <= 1) {
	        return;
	     }
	    
		PopupMenu popup = new PopupMenu(context, lay_language);

		for (int i = 0; i < menuLeft.list_languages.size(); i++) {
			popup.getMenu().add(menuLeft.list_languages.get(i).getValue());
		}

		MenuInflater inflater = popup.getMenuInflater();
		// The language items are added before the menu resource is inflated, so they come before
		// whatever that resource adds. The current language is found by its saved text and
		// highlighted in blue.
		inflater.inflate(R.layout.menu_language, popup.getMenu());
		String lanuguageText = AppSharedPreferences.getLanguageSelected(context);
		int selectedPosition = menuLeft.getCurrentSelectedLanguageIndex(lanuguageText);
		menuLeft.setMenuTextColor(popup.getMenu(), selectedPosition, menuLeft.list_languages.get(selectedPosition).getValue(), context.getResources()
				.getColor(R.color.text_blue));

		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Picking the language already selected, ignoring case, does nothing. Otherwise
				// the label shows the first two letters in upper case, for example "Français"
				// becomes "FR"; the choice is saved and the menu is fetched again in that
				// language.
				if (!item.getTitle().toString().toLowerCase()
						.equals(AppSharedPreferences.getLanguageSelected(context).toLowerCase())) {
					tv_language.setText(item.getTitle().toString().substring(0, 2).toUpperCase());
					AppSharedPreferences.setLanguageSelected(context, item.getTitle().toString());
					menuLeft.getMenuWithLanguage();
				}
				return true;
			}
		});
		popup.show();
	}
	
	/**
	 * Same popup as openMenuLanguage, but anchored to the simple layout's control, and the label
	 * shows the full language name in upper case.
	 */
	private void openMenuSimpleLanguage() {
	    if (menuLeft.list_languages.size() <= 1) {
	        return;
	     }
	    
		PopupMenu popup = new PopupMenu(context, laySimpleLanguage);

		for (int i = 0; i < menuLeft.list_languages.size(); i++) {
			popup.getMenu().add(menuLeft.list_languages.get(i).getValue());
		}

		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.layout.menu_language, popup.getMenu());
		String lanuguageText = AppSharedPreferences.getLanguageSelected(context);
		int selectedPosition = menuLeft.getCurrentSelectedLanguageIndex(lanuguageText);
		menuLeft.setMenuTextColor(popup.getMenu(), selectedPosition, menuLeft.list_languages.get(selectedPosition).getValue(), context.getResources()
				.getColor(R.color.text_blue));

		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				if (!item.getTitle().toString().toLowerCase()
						.equals(AppSharedPreferences.getLanguageSelected(context).toLowerCase())) {
					tvSimpleLanguage.setText(item.getTitle().toString().toUpperCase());
					AppSharedPreferences.setLanguageSelected(context, item.getTitle().toString());
					menuLeft.getMenuWithLanguage();
				}
				return true;
			}
		});
		popup.show();
	}

	/**
	 * Counts unread notifications and updates the indicators of both layouts together. With 0
	 * unread the icon is off and the badge hidden; with 3 unread the icon is on and the badge
	 * reads "3".
	 */
	public void updateNotificationIcon() {
		MainNotificationModel mainModel = AppSharedPreferences.getNotificationList(context);
		int countNotRead = 0;
		for (int i = 0; i < mainModel.getList_notification().size(); i++) {
			NotificationModel item = mainModel.getList_notification().get(i);
			if (!item.isIs_read()) {
				countNotRead = countNotRead + 1;
			}
		}

		if (countNotRead == 0) {
			iv_notification.setImageResource(R.drawable.icon_notification_off);
			tvSimpleNotificationBadgeNumber.setVisibility(View.GONE);
		} else {
			iv_notification.setImageResource(R.drawable.icon_notification_on);
			tvSimpleNotificationBadgeNumber.setVisibility(View.VISIBLE);
			tvSimpleNotificationBadgeNumber.setText(countNotRead + "");
		}
	}
	
	/**
	 * Whether the personal tile panel is shown; it decides whether the popup offers hide or show.
	 */
	boolean is_show_personal = false;
	/**
	 * Edit mode for the personal tiles, shared by the popup menu and the long-press toggle; while
	 * it is on, tile taps are ignored.
	 */
	boolean is_editting_menu = false;
	/**
	 * The tile most recently long-pressed.
	 */
	MenuModel current_select_menu = new MenuModel();

	/**
	 * Closes the side menu if it is open and turns off swiping it open, leaving the personal tiles
	 * in control.
	 */
	public void turnOffSlidingMenu() {
		if (getSlidingMenu().isMenuShowing()) {
			getSlidingMenu().toggle();
		}
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		is_show_personal = true;
	}

	/**
	 * Opens the side menu and lets it be swiped from the screen edge again.
	 */
	public void turnOnSlidingMenu() {
		getSlidingMenu().showMenu();
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		is_show_personal = false;
	}

	/**
	 * The labels are chosen from the current flags, and the click handler maps a label back to its
	 * action by comparing it with the same string resources, so labels and actions stay in step.
	 */
	private void showMenuPersonal() {
		PopupMenu popup = new PopupMenu(context, lay_menu);
		if (is_show_personal) {
			popup.getMenu().add(context.getString(R.string.hide_items));
		} else {
			popup.getMenu().add(context.getString(R.string.show_items));
		}

		if (is_editting_menu) {
			popup.getMenu().add(context.getString(R.string.done_editing));
		} else {
			popup.getMenu().add(context.getString(R.string.edit_items));
		}
		popup.getMenu().add(context.getString(R.string.help));

		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.layout.menu_personal_option, popup.getMenu());
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				String menuTitle = item.getTitle().toString();
				if (menuTitle.equals(context.getString(R.string.hide_items))) {
					slideToDown();
					lay_personal.setVisibility(View.GONE);
					is_show_personal = false;
				} else if (menuTitle.equals(context.getString(R.string.show_items))) {
					slideToAbove();
					lay_personal.setVisibility(View.VISIBLE);
					is_show_personal = true;
				} else if (menuTitle.equals(context.getString(R.string.edit_items))) {
					is_editting_menu = true;
					if (menuPersonalAdapter != null) {
						menuPersonalAdapter.setEditting(is_editting_menu);
						menuPersonalAdapter.notifyDataSetChanged();
					}
				} else if (menuTitle.equals(context.getString(R.string.done_editing))) {
					is_editting_menu = false;
					if (menuPersonalAdapter != null) {
						menuPersonalAdapter.setEditting(is_editting_menu);
						menuPersonalAdapter.notifyDataSetChanged();
					}
				} else if (menuTitle.equals(context.getString(R.string.help))) {
					showAlert(context.getString(R.string.app_name),
							context.getString(R.string.help_alert));
				}

				return true;
			}
		});
		popup.show();
	}

	public void onMenuClick(MenuModel menu) {
		// google ana
		String ga_id = AppSharedPreferences.getGA_ID(context);
		getGATracker(ga_id);

		trackGAEvent(AppConstants.GA_EVENT_MENU_CATEGORY, AppConstants.GA_EVENT_MENU_EVENT, menu.getTitle());

		if (menu.isMaps()) {
			closeMenuAndopenMapActivity();
		} else if (menu.isSearch()) {
			closeMenuAndopenSearch(AppSharedPreferences.getBannerId(context));
		} else {
			closeMenuAndopenWebView(menu, AppSharedPreferences.getBannerId(context));
		}
	}

	public void showPersonalLayout() {
		if (AppSharedPreferences.getTheme(context).equals(AppConstants.THEME_PERSONAL)) {
			lay_notification.setVisibility(View.VISIBLE);
			lay_language.setVisibility(View.VISIBLE);
			lay_personal.setVisibility(View.VISIBLE);
			// In the personal theme the title sits right of the language control with a 10 dp left
			// margin; otherwise the side controls are hidden and the title is centered.
			RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			parms.addRule(RelativeLayout.RIGHT_OF, R.id.lay_language);
			parms.addRule(RelativeLayout.CENTER_VERTICAL);
			parms.setMargins(Utils.dpToPx(10, context), 0, 0, 0);
			tv_welcome.setLayoutParams(parms);
		} else {
			lay_notification.setVisibility(View.GONE);
			lay_language.setVisibility(View.GONE);
			lay_personal.setVisibility(View.GONE);
			RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			parms.addRule(RelativeLayout.CENTER_IN_PARENT);
			tv_welcome.setLayoutParams(parms);
		}
	}

	public void slideToAbove() {
		// Starts the panel three times its own height below its place and moves it up into view
		// over 500 ms. Clearing the animation at the end drops the kept fill state, leaving the
		// view at its laid-out position.
		Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 3.0f, Animation.RELATIVE_TO_SELF, 0.0f);

		slide.setDuration(500);
		slide.setFillAfter(true);
		slide.setFillEnabled(true);
		lay_personal.startAnimation(slide);

		slide.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				lay_personal.clearAnimation();
			}

		});

	}

	public void slideToDown() {
		// Moves the panel from its place to 3.2 times its height below over 500 ms; the caller
		// sets it to GONE right after starting the animation.
		Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 3.2f);

		slide.setDuration(500);
		slide.setFillAfter(true);
		slide.setFillEnabled(true);
		lay_personal.startAnimation(slide);

		slide.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				lay_personal.clearAnimation();
			}

		});
	}
	
	/**
	 * The position is 1-based. For example, with three texts, position 2 shows the text at index
	 * 1, while position 0 or position 4 returns and leaves the current text.
	 */
	public void updateNotificationLanguageForSimpleView(List<String> notificationListLanguage, int currentNotificationPosition) {
		if (notificationListLanguage.size() <= 0 || currentNotificationPosition <= 0) {
			return;
		}
		
		if (notificationListLanguage.size() <= currentNotificationPosition - 1) {
			return;
		}
		
		String notificationText = notificationListLanguage.get(currentNotificationPosition - 1);
		// update the view for simple 
		tvSimpleNotification.setText(notificationText);
	}
}
