/*
 * Runs one delayed ad action on a shared static Handler and Runnable, which either shows the
 * latest loaded interstitial or calls a StartManualAdsListener. A tick method builds the pair only
 * while handler is null, posts it once after time milliseconds and sets isRunning, and the
 * runnable clears isRunning when it fires. stopTimer and startTimer toggle time_stop, which is
 * checked only when the runnable runs, and startTimer reposts the same runnable. Clearing handler
 * on an ads type change lets the next tick call build a new pair.
 */
package com.ixdeno.cityofottawahelper.utils;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.ads.InterstitialAd;

public class TimerManualAds {
    public static int time;
    public static boolean time_stop;
    public static Handler handler;
    public static Runnable r;
    public static boolean isRunning;
    /**
     * The interstitial last reported loaded. The runnable shows this one, since an ad that was
     * shown stays used up until it is loaded again.
     */
    static InterstitialAd ad;

    public static void updateTimeInterstitialAndAdsType(Context context, String time_interstitial, String adsType){
        if (time_interstitial != null && !time_interstitial.equals("")){
            // For example "30" gives 30000 ms; a non-numeric string makes parseInt throw
            // NumberFormatException.
            time = Integer.parseInt(time_interstitial) * 1000;
        }

        // A changed ads type cancels the pending timer so it can be restarted
        if (adsType != null && !adsType.equals("") && !adsType.equals(AppSharedPreferences.getAdsType(context))){
            AppSharedPreferences.setAdsType(context, adsType);
            if (handler != null) {
                if (r != null) {
                    handler.removeCallbacks(r);
                }
                // With handler null, startTimer posts nothing, and the next tick call creates a
                // new handler and runnable.
                handler = null;
            }
        }
    }

    public static void timerTick(final Context context, final InterstitialAd mInterstitialAd, String time_interstitial){
        // There is no null or empty check here, so such input throws NumberFormatException; "0"
        // leaves time at 0 and nothing is scheduled.
        TimerManualAds.time = Integer.parseInt(time_interstitial) * 1000;
        ad = mInterstitialAd;

        if (time > 0 && handler == null){
            // The no-argument Handler binds to the calling thread's Looper, so the runnable runs
            // on that thread.
            handler = new Handler();

            r = new Runnable() {
                @Override
                public void run() {
                    isRunning = false;
                    // time_stop is read only at firing time; stopping earlier leaves the callback
                    // queued but makes it do nothing.
                    if(ad.isLoaded() && !time_stop){
                        if (!AppSharedPreferences.isTurnOfAds(context)) {
                            ad.show();
                        }
                    }
                }
            };

            handler.postDelayed(r, time);
            isRunning = true;
        }
    }

    public static void timerTickForAdsManually(final Context context, String time_interstitial, final StartManualAdsListener startAdsListener){
        TimerManualAds.time = Integer.parseInt(time_interstitial) * 1000;
        if (time > 0){
            // handler is shared with timerTick, so whichever tick method runs first owns the
            // runnable until handler is cleared.
            if (time > 0 && handler == null) {
                handler = new Handler();

                r = new Runnable() {
                    @Override
                    public void run() {
                        Log.i("url", "timer run");
                        Log.i("url", "timer run, time stop" + time_stop);
                        isRunning = false;
                        if (!time_stop) {
                            if (!AppSharedPreferences.isTurnOfAds(context)) {
                                startAdsListener.startAds();
                            }
                        }
                    }
                };

                handler.postDelayed(r, time);
                isRunning = true;
            }
        }
    }

    /**
     * Does not remove the posted callback; it still fires and clears isRunning.
     */
    public static void stopTimer(){
        time_stop = true;
        Log.i("url", "stop timer");
    }

    public static void startTimer(){
        time_stop = false;
        // isRunning prevents posting r twice; a repost uses the current value of time.
        if (!isRunning) {
            if (handler != null && r != null) {
                Log.i("url", "start timer");
                handler.postDelayed(r, time);
                isRunning = true;
            }
        }else {
            Log.i("url", "running");
        }
    }
}
