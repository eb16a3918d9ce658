/*
 * Counts activities between start and pause in a static counter, starting the timer when the count
 * leaves zero and stopping it when it returns to zero.
 */
package com.ixdeno.cityofottawahelper;

public class ActiveActivitiesTracker {

    private static int sActiveActivities = 0;

    public static void activityStarted(BaseActivity ac) {
        if (sActiveActivities == 0) {
            ac.startTimer();
        }
        sActiveActivities++;
    }

    public static void activityPause(BaseActivity ac) {
        sActiveActivities--;
        if (sActiveActivities == 0) {
            // app is sent to background
            ac.stopTimer();
        }
    }
}
