/*
 * Stores and reads the app's settings and cached lists in one private SharedPreferences file named
 * by IBOAT_HAWAII, through pairs of static getters and setters. Each method opens that file again
 * from the given Context. Setters stage one key in an editor and commit it, and getters return a
 * fixed default when the key is absent. Plain values are kept as strings, ints, longs or booleans.
 * Location, notification, menu and message models are turned into strings by Utils on write and
 * rebuilt by Utils on read, while the two ads lists are stored as given and only parsed on read.
 * No state is kept between calls.
 */
package com.ixdeno.cityofottawahelper.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixdeno.cityofottawahelper.model.MainAdsManualModel;
import com.ixdeno.cityofottawahelper.model.MainLocationModel;
import com.ixdeno.cityofottawahelper.model.MainMenuModel;
import com.ixdeno.cityofottawahelper.model.MainMessageModel;
import com.ixdeno.cityofottawahelper.model.MainNotificationModel;

/**
 * Has only static members and caches nothing itself, so each getter sees whatever the last
 * committed setter wrote.
 */
public class AppSharedPreferences {

    /**
     * This is the file name, not a key; every method passes it to getSharedPreferences, so
     * changing it opens a fresh empty store and every getter falls back to its default.
     */
    public static final String IBOAT_HAWAII = "IBOAT_HAWAII";
    /**
     * The string values below are what is saved on disk: renaming a constant is harmless, but
     * changing its string leaves earlier saved values unreachable.
     */
    public static final String CURRENT_PUSH_STORE_ID = "current_push_store_id";
    public static final String TIME_GET_LOCATION = "time_get_location";

    /**
     * Holds the string form of a MainLocationModel as produced by Utils.getStringFromLocationList.
     */
    public static final String LOCATION_LIST = "location_list";

    public static final String SHOW_ALLOW_LOCATION = "show_allow_location";

    /**
     * The constant's name and the stored key are spelled differently; "portrait_ads_list" is the
     * key actually written.
     */
    public static final String PORTRAINT_ADS_LIST = "portrait_ads_list";
    public static final String LANDSCAPE_ADS_LIST = "landscape_ads_list";
    /**
     * The two index keys are stored as ints, so they must be read with getInt; reading a key with
     * a different type than it was written with makes SharedPreferences throw ClassCastException.
     */
    public static final String PORTRAIT_ADS_INDEX = "portrait_ads_index";
    public static final String LANDSCAPE_ADS_INDEX = "landscape_ads_index";
    /**
     * Read with a default of true, unlike the other boolean keys here, which default to false.
     */
    public static final String IS_HOME_SCREEN = "is_home_screen";
    public static final String HOME_PORTRAIT_LINK = "home_portrait_link";
    public static final String HOME_LANDSCAPE_LINK = "home_landscape_link";
    public static final String THEME = "theme";
    public static final String GA_ID = "ga_id";
    public static final String BANNER_ID = "banner_id";
    public static final String NOTIFICATION_LIST = "notification_list";
    public static final String MAP_TYPE_SELECTED = "map_type_selected";
    public static final String LANGUAGE_SELECTED = "language_selected";
    public static final String TURN_OF_ADS = "turn_of_ads";
    public static final String ADS_TYPE = "ads_type";
    public static final String SEARCH_CONTEXT = "search_context";
    public static final String MENU_LIST = "menu_list";
    public static final String MESSAGE_LIST = "message_list";
    public static final String SCREEN_WIDTH = "screen_width";
    public static final String SCREEN_HEIGHT = "screen_height";
    public static final String SIMPLE_BOX_COLOR = "simple_box_color";
    public static final String SIMPLE_LINE_COLOR = "simple_line_color";
    /**
     * Stored as a string and read with a default of "0" rather than "".
     */
    public static final String TAPPING_ANIMATION = "tapping_animation";

    /**
     * Returns "" when nothing has been saved for this key.
     */
    public static String getHomeLandscapLink(Context context){
        // MODE_PRIVATE keeps the file readable only by this app; every method repeats this lookup,
        // and Android hands back the same cached instance for the same name within a process.
        SharedPreferences prefs = context.getSharedPreferences(IBOAT_HAWAII, Context.MODE_PRIVATE);
        return prefs.getString(HOME_LANDSCAPE_LINK, "");
    }

    /**
     * commit() writes to storage synchronously before returning, so each setter does disk I/O on
     * the calling thread.
     */
    public static void setHomeLandscapeLink(Context context, String link){
        SharedPreferences prefs = context.getSharedPreferences(IBOAT_HAWAII, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Passing null to putString removes the key, after which getHomeLandscapLink returns ""
        // again.
        editor.putString(HOME_LANDSCAPE_LINK, link);
        editor.commit();
    }

    /**
     * Same pattern as the landscape link, under its own key, with "" as the default.
     */
    public static String getHomePortStraitLink(Context context){
        SharedPreferences prefs = context.getSharedPreferences(IBOAT_HAWAII, Context.MODE_PRIVATE);
        return prefs.getString(HOME_PORTRAIT_LINK, "");
    }

    /**
     * A null link removes the key rather than storing null.
     */
    public static void setHomePortraitLink(Context context, String link){
        SharedPreferences prefs = context.getSharedPreferences(IBOAT_HAWAII, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(HOME_PORTRAIT_LINK, link);
        editor.commit();
    }

    /**
     * Returns "" until setTheme has stored a value.
     */
    public static String getTheme(Context context){
        SharedPreferences prefs = context.getSharedPreferences(IBOAT_HAWAII, Context.MODE_PRIVATE);
        return prefs.getString(THEME, "");
    }

    public static void setTheme(Context context, String theme){
        SharedPreferences prefs = context.getSharedPreferences(IBOAT_HAWAII, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(THEME, theme);
        editor.commit();
    }

    /**
     * Returns "" until setGA_ID has stored a value.
     */
    public static String getGA_ID(Context context){
        SharedPreferences prefs = context.getSharedPreferences(IBOAT_HAWAII, Context.MODE_PRIVATE);
        return prefs.getString(GA_ID, "");
    }

    public static void setGA_ID(Context context, String id){
        SharedPreferences prefs = context.getSharedPreferences(IBOAT_HAWAII, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(GA_ID, id);
        editor.commit();
    }

    /**
     * Returns "" until setBannerId has stored a value.
     */
    public static String getBannerId(Context context){
        SharedPreferences prefs = context.getSharedPreferences(IBOAT_HAWAII, Context.MODE_PRIVATE);
        return prefs.getString(BANNER_ID, "");
    }

    public static void setBannerId(Context context, String id){
        SharedPreferences prefs = context.getSharedPreferences(IBOAT_HAWAII, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(BANNER_ID, id);
        editor.commit();
    }

    /**
     * False until setShowAllowLocation stores true, so a new install reads false.
     */
    public static boolean isShowAllowLocation(Context context){
        SharedPreferences prefs = context.getSharedPreferences(IBOAT_HAWAII, Context.MODE_PRIVATE);
        return prefs.getBoolean(SHOW_ALLOW_LOCATION, false);
    }

    public static void setShowAllowLocation(Context context, boolean isShow){
        SharedPreferences prefs = context.getSharedPreferences(IBOAT_HAWAII, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(SHOW_ALLOW_LOCATION, isShow);
        editor.commit();
    }

    /**
     * The model is turned into a string first, and only that string is stored, so saved data stays
     * readable only while Utils.getLocationList can still parse what earlier versions of
     * getStringFromLocationList wrote.
     */
    public static void setLocationList(Context context, MainLocationModel locationModel) {
        String json = Utils.getStringFromLocationList(locationModel);
        SharedPreferences prefs = context.getSharedPreferences(IBOAT_HAWAII, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(LOCATION_LIST, json);
        editor.commit();
    }

    /**
     * When nothing is stored, the empty string is handed to Utils.getLocationList, so what comes
     * back in that case is decided there. The model is rebuilt on every call.
     */
    public static MainLocationModel getLocationList(Context context){
        SharedPreferences prefs = context.getSharedPreferences(IBOAT_HAWAII, Context.MODE_PRIVATE);
        return Utils.getLocationList(prefs.getString(LOCATION_LIST, ""));
    }

    /**
     * Returns "" until a value is saved.
     */
    public static String getCurrentPushStoreId(Context context){
        SharedPreferences prefs = context.getSharedPreferences(IBOAT_HAWAII, Context.MODE_PRIVATE);
        return prefs.getString(CURRENT_PUSH_STORE_ID, "");
    }

    /**
     * The parameter is named url, but its value is saved under CURRENT_PUSH_STORE_ID as is.
     */
    public static void setCurrentPushStoreId(Context context, String url){
        SharedPreferences prefs = context.getSharedPreferences(IBOAT_HAWAII, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(CURRENT_PUSH_STORE_ID, url);
        editor.commit();
    }

    /**
     * Returns 0 when no time has been saved, so 0 marks the unset case.
     */
    public static long getTimeGetLocation(Context context){
        SharedPreferences prefs = context.getSharedPreferences(IBOAT_HAWAII, Context.MODE_PRIVATE);
        return prefs.getLong(TIME_GET_LOCATION, 0);
    }

    /**
     * Written with putLong, so this key must always be read with getLong.
     */
    public static void setTimeGetLocation(Context context, long time){
        SharedPreferences prefs = context.getSharedPreferences(IBOAT_HAWAII, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(TIME_GET_LOCATION, time);
        editor.commit();
    }

    /**
     * Unlike the model-based setters, this stores the caller's string unchanged; it must already
     * be in the form Utils.getAdsList parses, because no check happens until the next read.
     */
    public static void setPortraitAdsList(Context context, String value) {
        SharedPreferences prefs = context.getSharedPreferences(IBOAT_HAWAII, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PORTRAINT_ADS_LIST, value);
        editor.commit();
    }

    /**
     * Parses the stored string through Utils.getAdsList on each call, with "" passed when nothing
     * is stored; there is no caching between reads.
     */
    public static MainAdsManualModel getPortraitAdsList(Context context){
        SharedPreferences prefs = context.getSharedPreferences(IBOAT_HAWAII, Context.MODE_PRIVATE);
        return Utils.getAdsList(prefs.getString(PORTRAINT_ADS_LIST, ""));
    }

    /**
     * Stores the landscape list string unchanged under its own key, separate from the portrait
     * list.
     */
    public static void setLandscapeAdsList(Context context, String value) {
        SharedPreferences prefs = context.getSharedPreferences(IBOAT_HAWAII, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(LANDSCAPE_ADS_LIST, value);
        editor.commit();
    }

    /**
     * Parsed on each call in the same way as the portrait list.
     */
    public static MainAdsManualModel getLandscapeAdsList(Context context){
        SharedPreferences prefs = context.getSharedPreferences(IBOAT_HAWAII, Context.MODE_PRIVATE);
        return Utils.getAdsList(prefs.getString(LANDSCAPE_ADS_LIST, ""));
    }

    /**
     * Returns 0 when unset. The value comes back as stored, with no check against the length of
     * the portrait ads list.
     */
    public static int getNextPortraintAdsIndex(Context context){
        SharedPreferences prefs = context.getSharedPreferences(IBOAT_HAWAII, Context.MODE_PRIVATE);
        return prefs.getInt(PORTRAIT_ADS_INDEX, 0);
    }

    /**
     * Any int is accepted and saved; no range is enforced here.
     */
    public static void setNextPortraintAdsIndex(Context context, int index){
        SharedPreferences prefs = context.getSharedPreferences(IBOAT_HAWAII, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PORTRAIT_ADS_INDEX, index);
        editor.commit();
    }

    /**
     * Kept separately from the portrait index, so each orientation moves through its own list; 0
     * when unset.
     */
    public static int getNextLandscapetAdsIndex(Context context){
        SharedPreferences prefs = context.getSharedPreferences(IBOAT_HAWAII, Context.MODE_PRIVATE);
        return prefs.getInt(LANDSCAPE_ADS_INDEX, 0);
    }

    /**
     * Any int is accepted and saved; no range is enforced here.
     */
    public static void setNextLandscapeAdsIndex(Context context, int index){
        SharedPreferences prefs = context.getSharedPreferences(IBOAT_HAWAII, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(LANDSCAPE_ADS_INDEX, index);
        editor.commit();
    }

    /**
     * Returns 0 until setScreenWidth has stored a value, so 0 means no width has been recorded.
     */
    public static int getScreenWidth(Context context){
        SharedPreferences prefs = context.getSharedPreferences(IBOAT_HAWAII, Context.MODE_PRIVATE);
        return prefs.getInt(SCREEN_WIDTH, 0);
    }

    public static void setScreenWidth(Context context, int value){
        SharedPreferences prefs = context.getSharedPreferences(IBOAT_HAWAII, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(SCREEN_WIDTH, value);
        editor.commit();
    }

    /**
     * Returns 0 until setScreenHeight has stored a value.
     */
    public static int getScreenHeight(Context context){
        SharedPreferences prefs = context.getSharedPreferences(IBOAT_HAWAII, Context.MODE_PRIVATE);
        return prefs.getInt(SCREEN_HEIGHT, 0);
    }

    public static void setScreenHeight(Context context, int value){
        SharedPreferences prefs = context.getSharedPreferences(IBOAT_HAWAII, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(SCREEN_HEIGHT, value);
        editor.commit();
    }

    /**
     * A fresh install therefore reads true here until setIsHomeScreen(false) is called.
     */
    public static boolean isHomeScreen(Context context){
        SharedPreferences prefs = context.getSharedPreferences(IBOAT_HAWAII, Context.MODE_PRIVATE);
        return prefs.getBoolean(IS_HOME_SCREEN, true);
    }

    public static void setIsHomeScreen(Context context, boolean value){
        SharedPreferences prefs = context.getSharedPreferences(IBOAT_HAWAII, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(IS_HOME_SCREEN, value);
        editor.commit();
    }

    /**
     * The model goes through Utils.getStringFromNotificationList and only the resulting string is
     * saved.
     */
    public static void setNotificationList(Context context, MainNotificationModel notificationModel) {
        String json = Utils.getStringFromNotificationList(notificationModel);
        SharedPreferences prefs = context.getSharedPreferences(IBOAT_HAWAII, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(NOTIFICATION_LIST, json);
        editor.commit();
    }

    /**
     * Rebuilds the model through Utils.getNotificationList, passing "" when nothing is stored.
     */
    public static MainNotificationModel getNotificationList(Context context){
        SharedPreferences prefs = context.getSharedPreferences(IBOAT_HAWAII, Context.MODE_PRIVATE);
        return Utils.getNotificationList(prefs.getString(NOTIFICATION_LIST, ""));
    }

    /**
     * Returns "" until a map type has been saved.
     */
    public static String getMapTypeSelected(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(IBOAT_HAWAII, Context.MODE_PRIVATE);
        return prefs.getString(MAP_TYPE_SELECTED, "");
    }

    public static void setMapTypeSelected(Context context, String value){
        SharedPreferences prefs = context.getSharedPreferences(IBOAT_HAWAII, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(MAP_TYPE_SELECTED, value);
        editor.commit();
    }

    /**
     * Returns "" until a language has been saved.
     */
    public static String getLanguageSelected(Context context){
        SharedPreferences prefs = context.getSharedPreferences(IBOAT_HAWAII, Context.MODE_PRIVATE);
        return prefs.getString(LANGUAGE_SELECTED, "");
    }

    public static void setLanguageSelected(Context context, String value){
        SharedPreferences prefs = context.getSharedPreferences(IBOAT_HAWAII, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(LANGUAGE_SELECTED, value);
        editor.commit();
    }

    /**
     * False by default, so ads stay on until setTurnOfAds(true). TimerManualAds reads this when
     * each timer fires, so a change applies at the next firing without rescheduling.
     */
    public static boolean isTurnOfAds(Context context){
        SharedPreferences prefs = context.getSharedPreferences(IBOAT_HAWAII, Context.MODE_PRIVATE);
        return prefs.getBoolean(TURN_OF_ADS, false);
    }

    public static void setTurnOfAds(Context context, boolean turnOfAds){
        SharedPreferences prefs = context.getSharedPreferences(IBOAT_HAWAII, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(TURN_OF_ADS, turnOfAds);
        editor.commit();
    }

    /**
     * TimerManualAds.updateTimeInterstitialAndAdsType compares an incoming type against this value
     * to decide whether to cancel its pending timer; "" when unset.
     */
    public static String getAdsType(Context context){
        SharedPreferences prefs = context.getSharedPreferences(IBOAT_HAWAII, Context.MODE_PRIVATE);
        return prefs.getString(ADS_TYPE, "");
    }

    /**
     * Also called from TimerManualAds when the ads type changes.
     */
    public static void setAdsType(Context context, String adsType){
        SharedPreferences prefs = context.getSharedPreferences(IBOAT_HAWAII, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(ADS_TYPE, adsType);
        editor.commit();
    }

    /**
     * Returns "" until a search context has been saved.
     */
    public static String getSearchContext(Context context){
        SharedPreferences prefs = context.getSharedPreferences(IBOAT_HAWAII, Context.MODE_PRIVATE);
        return prefs.getString(SEARCH_CONTEXT, "");
    }

    public static void setSearchContext(Context context, String searchContext){
        SharedPreferences prefs = context.getSharedPreferences(IBOAT_HAWAII, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(SEARCH_CONTEXT, searchContext);
        editor.commit();
    }

    /**
     * Stored as the string from Utils.getStringFromMenuList.
     */
    public static void setMenuList(Context context, MainMenuModel mainMenuModel) {
        String json = Utils.getStringFromMenuList(mainMenuModel);
        SharedPreferences prefs = context.getSharedPreferences(IBOAT_HAWAII, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(MENU_LIST, json);
        editor.commit();
    }

    /**
     * Rebuilds the menu model through Utils.getMenuList on each call, passing "" when nothing is
     * stored.
     */
    public static MainMenuModel getMenuList(Context context){
        SharedPreferences prefs = context.getSharedPreferences(IBOAT_HAWAII, Context.MODE_PRIVATE);
        return Utils.getMenuList(prefs.getString(MENU_LIST, ""));
    }

    /**
     * Stored as the string from Utils.getStringFromMessageList.
     */
    public static void setMessageList(Context context, MainMessageModel mainMessageModel) {
        String json = Utils.getStringFromMessageList(mainMessageModel);
        SharedPreferences prefs = context.getSharedPreferences(IBOAT_HAWAII, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(MESSAGE_LIST, json);
        editor.commit();
    }

    /**
     * Rebuilds the message model through Utils.getMessageList on each call, passing "" when
     * nothing is stored.
     */
    public static MainMessageModel getMessageList(Context context){
        SharedPreferences prefs = context.getSharedPreferences(IBOAT_HAWAII, Context.MODE_PRIVATE);
        return Utils.getMessageList(prefs.getString(MESSAGE_LIST, ""));
    }

    /**
     * Returns "" until a box color has been saved.
     */
    public static String getSimpleBoxColor(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(IBOAT_HAWAII, Context.MODE_PRIVATE);
        return prefs.getString(SIMPLE_BOX_COLOR, "");
    }

    public static void setSimpleBoxColor(Context context, String simpleBoxColor){
        SharedPreferences prefs = context.getSharedPreferences(IBOAT_HAWAII, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(SIMPLE_BOX_COLOR, simpleBoxColor);
        editor.commit();
    }

    /**
     * Returns "" until a line color has been saved.
     */
    public static String getSimpleLineColor(Context context){
        SharedPreferences prefs = context.getSharedPreferences(IBOAT_HAWAII, Context.MODE_PRIVATE);
        return prefs.getString(SIMPLE_LINE_COLOR, "");
    }

    public static void setSimpleLineColor(Context context, String simpleLineColor){
        SharedPreferences prefs = context.getSharedPreferences(IBOAT_HAWAII, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(SIMPLE_LINE_COLOR, simpleLineColor);
        editor.commit();
    }

    /**
     * Unlike the other string getters, this falls back to "0" instead of "".
     */
    public static String getTappingAnimation(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(IBOAT_HAWAII, Context.MODE_PRIVATE);
        return prefs.getString(TAPPING_ANIMATION, "0");
    }

    public static void setTappingAnimation(Context context, String tappingAnimation){
        SharedPreferences prefs = context.getSharedPreferences(IBOAT_HAWAII, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(TAPPING_ANIMATION, tappingAnimation);
        editor.commit();
    }
}
