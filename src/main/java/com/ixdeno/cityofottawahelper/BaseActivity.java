/*
 * Base screen built on SlidingFragmentActivity. It installs a left sliding menu (LeftMenuFragment)
 * whose offset depends on screen size and orientation, and it gives helpers that close the menu
 * after a short delay and then open the web, search, map or notification screens for result. It
 * also drives ads: an AdMob interstitial whose load and close events feed TimerManualAds, and a
 * manual path that launches AdvertiseManualActivity when the device is online and an unexpired ad
 * exists. While started it listens for local push broadcasts and shows each one in a DialogCustom.
 * RESULT_OK from the web and map screens reopens the menu and refreshes the notification count,
 * and a Parse "AppInfo" query refreshes the interstitial interval and ad type whenever the timer
 * starts.
 */
package com.ixdeno.cityofottawahelper;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.ixdeno.cityofottawahelper.model.MainAdsManualModel;
import com.ixdeno.cityofottawahelper.model.MenuModel;
import com.ixdeno.cityofottawahelper.model.NotificationModel;
import com.ixdeno.cityofottawahelper.utils.AppConstants;
import com.ixdeno.cityofottawahelper.utils.AlertPopupListener;
import com.ixdeno.cityofottawahelper.utils.AppSharedPreferences;
import com.ixdeno.cityofottawahelper.utils.LocationDetector;
import com.ixdeno.cityofottawahelper.utils.StartManualAdsListener;
import com.ixdeno.cityofottawahelper.utils.TimerManualAds;
import com.ixdeno.cityofottawahelper.utils.Utils;

import java.util.List;

public class BaseActivity extends SlidingFragmentActivity {

    Context context;

    /**
     * Pixel size of the default display, read once in onCreate and used only for the menu offset.
     */
    int screen_width = 0;
    int screen_height = 0;

    SlidingMenu sm;

    /**
     * Static, so it is shared by every subclass instance: onResume sets it true and onPause sets
     * it false, and the last instance to do either decides the value.
     */
    static public boolean isShowing = false;

    InterstitialAd mInterstitialAd;

    String admob_interstitial = "";

    /**
     * Interval handed to TimerManualAds as a string; it starts at "5" and is replaced when AppInfo
     * returns a timeInterstitial row.
     */
    String time_interstitial = "5";

    private Tracker mTracker;

    /**
     * Extra keys the web screen may put on its result; onActivityResult reads them.
     */
    final String OPEN_NOTIFICATION = "open_notification";
    final String UPDATE_NOTIFICATION = "update_notification";

    /**
     * onActivityResult reacts only to the web and map codes; a result for REQUEST_ADS_MANUAL_CODE
     * goes no further than super.
     */
    final int REQUEST_WEB_CODE = 10;
    final int REQUEST_MAP_CODE = 11;
    final int REQUEST_ADS_MANUAL_CODE = 12;

    LeftMenuFragment menuLeft;

    /**
     * Set once in onCreate from the configuration at that time; isOverEndDate uses it to pick the
     * portrait or landscape ad list.
     */
    boolean isPortrait = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=this;

        // get the real screen size.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screen_width = metrics.widthPixels;
        screen_height = metrics.heightPixels;

        setBehindContentView(R.layout.menu_frame);
        // On a fresh start the menu fragment is added. On re-creation the fragment manager has
        // already restored it, so it is looked up instead, which avoids adding a second copy.
        if (savedInstanceState == null) {
            FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
            menuLeft = new LeftMenuFragment();
            t.replace(R.id.menu_frame, menuLeft);
            t.commit();
        } else {
            menuLeft = (LeftMenuFragment)this.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
        }

        // customize the SlidingMenu
        sm = getSlidingMenu();
        // In landscape the larger of the two reported dimensions is used and in portrait the
        // smaller, whichever way getMetrics reports them. The offset is that size minus
        // dpToPx(250). Example: a landscape screen reported as 1920 by 1080 gets an offset of 1920
        // - dpToPx(250).
        if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
            isPortrait = false;
            if(screen_height <= screen_width){
                sm.setBehindOffset(screen_width - Utils.dpToPx(250, this));
            }else{
                sm.setBehindOffset(screen_height - Utils.dpToPx(250, this));
            }

        }else{
            isPortrait = true;
            if(screen_height <= screen_width){
                sm.setBehindOffset(screen_height - Utils.dpToPx(250, this));
            }else{
                sm.setBehindOffset(screen_width - Utils.dpToPx(250, this));
            }
        }
        sm.setFadeDegree(0.35f);
        sm.setShadowWidth(10);
        sm.setShadowDrawable(R.drawable.shadow);
        sm.setMode(SlidingMenu.LEFT);
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        // checkLocation relies on this detector, so it must exist before
        // closeMenuAndopenMapActivity runs.
        locationDetector = new LocationDetector(context);


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop means only visible screens show push
        // dialogs; the two calls must stay paired on the same receiver instance.
        LocalBroadcastManager.getInstance(BaseActivity.this).registerReceiver(mMessageReceiver,
                new IntentFilter("com.TTI.obj.pushnotification"));
    }

    @Override
    protected void onStop() {
        LocalBroadcastManager.getInstance(BaseActivity.this).unregisterReceiver(mMessageReceiver);
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isShowing = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isShowing = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the web or map screen counts. For any theme other than personal or
        // simple, the menu is shown again after 150 ms.
        if(resultCode == RESULT_OK) {
            if (requestCode == REQUEST_WEB_CODE || requestCode == REQUEST_MAP_CODE) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(!AppSharedPreferences.getTheme(context).equals(AppConstants.THEME_PERSONAL) && !AppSharedPreferences.getTheme(context).equals(AppConstants.THEME_SIMPLE)) getSlidingMenu().showMenu();
                    }
                }, 150);

                // A NotificationModel returned by the web screen is shown as an alert. The
                // notification count is refreshed whether that extra or only UPDATE_NOTIFICATION
                // is present.
                if(requestCode == REQUEST_WEB_CODE && data != null){
                    if(data.hasExtra(OPEN_NOTIFICATION)){
                        NotificationModel model = (NotificationModel) data.getSerializableExtra(OPEN_NOTIFICATION);
                        if(model != null) showAlert(model);
                        menuLeft.updateNotificationNumber();
                    }else if(data.hasExtra(UPDATE_NOTIFICATION)){
                        menuLeft.updateNotificationNumber();
                    }
                }
            }
        }
    }

    /**
     * Each call creates a new InterstitialAd and starts loading it. Once loaded, timerTick hands
     * it to TimerManualAds; once closed, the next ad is requested and the timer restarts for the
     * next showing.
     */
    public void setAdmobInterstitial(String id) {
        admob_interstitial = id;
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(admob_interstitial);
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
                TimerManualAds.startTimer();   // start timer for the next interstitial ads
            }

            @Override
            public void onAdLoaded() {
                timerTick();
            }
        });
        requestNewInterstitial();
    }

    private void requestNewInterstitial() {
        // The device's ANDROID_ID is added as a test device on every ad request.
        String android_id = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(android_id).build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void timerTick() {
        TimerManualAds.timerTick(context, mInterstitialAd, time_interstitial);
    }

    /**
     * The listener is how TimerManualAds triggers the manual ad; startAdManualActivity may still
     * do nothing when offline or when all ads have expired.
     */
    public void timerTickForAdsManually() {
        TimerManualAds.timerTickForAdsManually(context, time_interstitial, new StartManualAdsListener() {
            @Override
            public void startAds() {
                startAdManualActivity();
            }
        });
    }

    public void stopTimer() {
        TimerManualAds.stopTimer();
    }

    /**
     * The Parse query in updateTimeInterstitial runs in the background, so the timer starts with
     * the current time_interstitial before any new value arrives.
     */
    public void startTimer() {
        updateTimeInterstitial();
        TimerManualAds.startTimer();
    }

    /**
     * After 50 ms the menu is toggled closed, except in the personal and simple themes, and then
     * openWebsite decides between the in-app and external browser.
     */
    public void closeMenuAndopenWebView(final MenuModel model, final String banner_id) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!AppSharedPreferences.getTheme(context).equals(AppConstants.THEME_PERSONAL) && !AppSharedPreferences.getTheme(context).equals(AppConstants.THEME_SIMPLE)) getSlidingMenu().toggle();
                openWebsite(model, banner_id);
            }
        }, 50);
    }

    /**
     * The search screen uses REQUEST_WEB_CODE, so its RESULT_OK reopens the menu and can carry
     * notification extras the same way as the web screen.
     */
    public void closeMenuAndopenSearch(final String banner_id) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!AppSharedPreferences.getTheme(context).equals(AppConstants.THEME_PERSONAL) && !AppSharedPreferences.getTheme(context).equals(AppConstants.THEME_SIMPLE)) getSlidingMenu().toggle();
                Intent intent = new Intent(BaseActivity.this, SearchActivity.class);
                intent.putExtra("banner_id", banner_id);
                startActivityForResult(intent, REQUEST_WEB_CODE);
            }
        }, 50);
    }

    /**
     * The map opens only when checkLocation gets a location; otherwise the settings prompt is
     * shown.
     */
    public void closeMenuAndopenMapActivity() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!AppSharedPreferences.getTheme(context).equals(AppConstants.THEME_PERSONAL) && !AppSharedPreferences.getTheme(context).equals(AppConstants.THEME_SIMPLE)) getSlidingMenu().toggle();
                checkLocation();
            }
        }, 50);
    }

    public void openNotificationList() {
        Intent intent = new Intent(context, NotificationListActivity.class);
        startActivityForResult(intent, REQUEST_WEB_CODE);
    }

    MenuModel startItem = new MenuModel();
    public void setStartItem(MenuModel _item) {
        this.startItem = _item;
    }

    String admob_banner_id = "";
    public void setAdmobBannerId(String _id) {
        admob_banner_id = _id;
    }

    /**
     * Delegates to the menu fragment; menuLeft is set in onCreate, so this must not run before it.
     */
    public void resetMenu() {
        menuLeft.resetMenu();
    }

    protected NotificationItem notificationItem = null;
    /**
     * The item is read from the "com.TTI.obj.objectnoti" extra and shown only while this activity
     * is not finishing. It is then cleared, so a later broadcast without the extra does not reuse
     * it.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent!=null){
                notificationItem = intent.getParcelableExtra("com.TTI.obj.objectnoti");
                if(!isFinishing() && notificationItem != null){
                    showDialog(notificationItem);
                    notificationItem = null;
                }
            }
        }
    };
    protected void showDialog(final NotificationItem notificationItem) {
        if(notificationItem!=null) {

            if(notificationItem.getAlert()==null) return;

            int type = notificationItem.getIsForce().toLowerCase().equals("yes") ? 1 : 2;

            DialogCustom dialog = new DialogCustom(this, notificationItem, type);
            dialog.setText(notificationItem.getAlert());
            dialog.setListenerFinishedDialog(
                    new DialogCustom.FinishDialogConfirmListener() {
                        @Override
                        public void onFinishConfirmDialog(int value, NotificationItem notificationItem) {
                            if(value == 1){
                                if(notificationItem != null) {
                                    if(!TextUtils.isEmpty(notificationItem.getLink())) {
                                        String link = notificationItem.getLink();
                                        if(!link.startsWith("http://") && !link.startsWith("https://")) link = "http://" + link;
                                        try {
                                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                                            startActivity(i);
                                        } catch (ActivityNotFoundException e) {
                                            Toast.makeText(BaseActivity.this, getResources().getString(R.string.browser_error), Toast.LENGTH_LONG).show();
                                            e.printStackTrace();
                                        }

                                    }
                                }
                            }
                        }
                    }
            );
            dialog.show();
        }
    }

    LocationDetector locationDetector = null;
    /**
     * getLocation is called first so that canGetLocation and the coordinates reflect a fresh
     * attempt. The position is stored through Utils before the map opens.
     */
    private void checkLocation(){
        locationDetector.getLocation();
        if (locationDetector.canGetLocation()){
            Utils.updateUserLocation(locationDetector.getLatitude() , locationDetector.getLongitude());
            openMapActivity();
        }else{
            locationDetector.showSettingsAlert();
        }
    }

    /**
     * The message view exists only after show(), so centering is done on the shown dialog. The
     * dialog can't be cancelled by tapping outside and closes only with OK.
     */
    public void showAlert(String title, String message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setNegativeButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);

        AlertDialog alertDialog = dialog.show();
        TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
        textView.setGravity(Gravity.CENTER);
    }


    public void getGATracker(String _ga_id){

        mTracker=((MyApplication)getApplication()).getGATracker(_ga_id);

    }

    public void trackGA(String screenName){

        if(mTracker!=null) {
            mTracker.setScreenName(screenName);
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }

    }

    /**
     * Does nothing when getGATracker has not been called or returned null.
     */
    public void trackGAEvent(String category,String action,String label){

        if(mTracker!=null) {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .build());
        }
    }
    public void openMapActivity(){
        Intent intent = new Intent(this,MapActivity.class);
        startActivityForResult(intent,REQUEST_MAP_CODE);
    }

    /**
     * A null OpenSafari value, or any value other than "yes" in any case, opens the page in
     * WebViewActivity with the given banner id.
     */
    public void openWebsite(MenuModel model , String bannerID){
        if(model.getOpenSafari() != null  && model.getOpenSafari().toLowerCase().equals("yes")){
            openChromeBrowser(model.getValue());
        }else{
            openWebActivity(model.getValue(), bannerID);
        }
    }

    public void openWebActivity(String url , String bannerID){
        Intent intent = new Intent(this,WebViewActivity.class);
        intent.putExtra("url",url);
        intent.putExtra("banner_id", bannerID);
        startActivityForResult(intent,REQUEST_WEB_CODE);
    }

    /**
     * Does nothing when offline or when every ad in the current orientation's list has expired.
     * This guard keeps AdvertiseManualActivity's skip loop from running on a list with no valid
     * ad.
     */
    public void startAdManualActivity() {
        if(Utils.isOnline(context)){
            if(!isOverEndDate()){
                Intent intent = new Intent(this,AdvertiseManualActivity.class);
                startActivityForResult(intent,REQUEST_ADS_MANUAL_CODE);
            }
        }
    }

    /**
     * Same rule as in AdvertiseManualActivity: false as soon as one stored ad is unexpired; true
     * when all have expired, the list is empty or none is stored.
     */
    public boolean isOverEndDate(){
        MainAdsManualModel main_model;
        if(isPortrait) main_model = AppSharedPreferences.getPortraitAdsList(context);
        else main_model = AppSharedPreferences.getLandscapeAdsList(context);

        if(main_model!= null ){
            for(int i =0 ; i < main_model.getList_data().size() ; i ++){
                if(!Utils.isOverEndDate(Utils.convertStringToDate(main_model.getList_data().get(i).getEndDate()))) return  false;
            }
        }

        return true;
    }

    public void openChromeBrowser(String url){
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage("com.android.chrome");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            // fall back to Chrome's own URL scheme
            try {
                Uri webpage = Uri.parse("googlechrome://navigate?url=" +url);
                Intent chrome = new Intent(Intent.ACTION_VIEW, webpage );
                chrome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(chrome);
            } catch (ActivityNotFoundException nf) {
                // Chrome browser not installed
            }
        }
    }

    /**
     * The positive button opens the notification's link in WebViewActivity with the stored banner
     * id; the negative button does nothing more.
     */
    private void showAlert(final NotificationModel model) {
        Utils.showAlert(context, "", model.getDescription(), R.string.open_website, R.string.close, new AlertPopupListener() {
            @Override
            public void positiveButtonClick() {
                openWebActivity(model.getLink(), AppSharedPreferences.getBannerId(context));
            }

            @Override
            public void nagativeButtonClick() {

            }
        });


    }

    /**
     * Reads every AppInfo row and keeps the "value" of the rows whose "key" is timeInterstitial or
     * adsType; if either is duplicated, the last row wins. A missing key leaves an empty string,
     * and that string is still passed to TimerManualAds and the menu. A failed query changes
     * nothing.
     */
    private void updateTimeInterstitial(){
        ParseQuery<ParseObject> query = ParseQuery.getQuery("AppInfo");
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> objList, ParseException e) {
                if (e == null) {
                    String timeInterstitial = "";
                    String adsType = "";
                    for (int i = 0; i < objList.size(); i++) {
                        ParseObject obj = objList.get(i);
                        String key = obj.getString("key");
                        if (key.equals("timeInterstitial")) {
                            timeInterstitial = time_interstitial = obj.getString("value");
                        } else if (key.equals("adsType")) {
                            adsType = obj.getString("value");
                        }
                    }

                    TimerManualAds.updateTimeInterstitialAndAdsType(context, timeInterstitial, adsType);
                    menuLeft.checkAdsType(adsType);
                }
            }
        });
    }

    /**
     * Reports RESULT_OK to the activity that started this one for result, then closes it.
     */
    public void finishActivity(){
        setResult(RESULT_OK);
        finish();
    }

}
