// Stand-in for Google Analytics' Tracker (play-services-analytics, not served by any registry):
// each hit is written to the log (tag "GAStandIn") instead of being sent, e.g.
// "tracker UA-1: {type=screenview, screen=Android_Menu}" or
// "tracker UA-1: {type=event, category=C, action=A, label=L, screen=Android_Menu}".
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class Tracker {

    public static final String LOG_TAG = "GAStandIn";

    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    /** The screen name is kept and added to every later hit, as "screen". */
    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new LinkedHashMap<>(params);
        if (screenName != null) {
            hit.put("screen", screenName);
        }
        Log.i(LOG_TAG, "tracker " + trackingId + ": " + hit);
    }
}
