/*
 * Shared compile-time constants: intent extra keys, feature switches for purchases and ads,
 * service credential keys, analytics event and screen labels, color keys and theme names.
 */
package com.ixdeno.cityofottawahelper.utils;

public class AppConstants {
    /**
     * Extra key under which TrackingLocationService puts the LocationModel that SplashActivity
     * receives from a notification.
     */
    public static final String PUSH_LOCATION_DATA = "push_location_data";
    public static final String BUNDLE_SEND_ITEM_NOTI = "BUNDLE_SEND_ITEM_NOTI";
    /**
     * Compile-time switches, so any branch on them is fixed when the app is built.
     */
    public static final boolean SHOW_IAP = true;
    public static final boolean SHOW_ADS = true;

    public static final String PARSE_APP_ID = "YOUR_PARSE_APP_ID";
    public static final String PARSE_CLIENT_KEY = "YOUR_PARSE_CLIENT_KEY";

    public static final String APP_LISENCE_KEY = "YOUR_APP_LICENSE_KEY";

    /**
     * Event, category and label strings passed with tracking calls; the screen names follow below.
     */
    public static final String GA_EVENT_ADS_MANUAL = "Ads Manually";

    public static final String GA_EVENT_MENU_EVENT = "Android Select Menu";
    public static final String GA_EVENT_MENU_CATEGORY = "Android Menu";
    public static final String GA_EVENT_START_EVENT = "Android tap on Start";
    public static final String GA_EVENT_START_CATEGORY = "Android Home";
    public static final String GA_EVENT_START_LABEL = "Start";


    public static final String GA_HOME = "Android_Home";
    public static final String GA_MAPS = "Android_Maps";
    public static final String GA_MENU = "Android_Menu";
    public static final String GA_WEBVIEW = "Android_Webview";


    //Color
    public static final String COLOR_GREEN = "color_green";
    public static final String COLOR_RED = "color_red";

    public static final String THEME_STANDARD = "Standard";
    public static final String THEME_SIMPLE = "Simple";
    public static final String THEME_PERSONAL = "Personal";
    public static final String THEME_CIRCLES = "Circles";

}
