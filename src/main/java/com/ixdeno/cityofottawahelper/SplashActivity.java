/*
 * Full-screen splash screen. It saves the display size to preferences, keeps any notification item
 * or location extras from the launching intent, and resets the static fields of TimerManualAds.
 * After 1.5 seconds it starts HomeActivity with those extras and finishes itself.
 */
package com.ixdeno.cityofottawahelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import com.ixdeno.cityofottawahelper.model.LocationModel;
import com.ixdeno.cityofottawahelper.utils.AppConstants;
import com.ixdeno.cityofottawahelper.utils.AppSharedPreferences;
import com.ixdeno.cityofottawahelper.utils.TimerManualAds;

public class SplashActivity extends Activity{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_splash);

        // Pixel width and height of the default display, saved to preferences.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        AppSharedPreferences.setScreenWidth(this,screenWidth);
        AppSharedPreferences.setScreenHeight(this, screenHeight);

        Intent _intent = getIntent();
        if (_intent != null) {
            if (_intent
                    .hasExtra(AppConstants.BUNDLE_SEND_ITEM_NOTI)) {
                notificationItem = getIntent()
                        .getParcelableExtra(
                                AppConstants.BUNDLE_SEND_ITEM_NOTI);
            }
            if (_intent.hasExtra(AppConstants.PUSH_LOCATION_DATA)) {
                locationModel = (LocationModel) _intent.getSerializableExtra(AppConstants.PUSH_LOCATION_DATA);
            }

        }

        // Static fields keep their values for as long as the process lives, so they are reset on
        // every launch of this screen.
        TimerManualAds.handler = null;
        TimerManualAds.time = 60000;
        TimerManualAds.r = null;
        TimerManualAds.time_stop = false;

        // Only onFinish does work, 1500 ms after start. The 1000 ms ticks are ignored.
        new CountDownTimer(1500, 1000) {

            @Override
            public void onFinish() {

                Intent i = new Intent(SplashActivity.this, HomeActivity.class);
                if (notificationItem != null) {
                    i.putExtra(AppConstants.BUNDLE_SEND_ITEM_NOTI,
                            notificationItem);
                    // Only notificationItem is cleared after it is forwarded. locationModel keeps
                    // its value.
                    notificationItem = null;
                }
                if (locationModel != null) {
                    i.putExtra(AppConstants.PUSH_LOCATION_DATA,
                            locationModel);
                }
                startActivity(i);
                // Finishing removes the splash from the back stack, so Back from the home screen
                // does not return here.
                finish();

            }

            @Override
            public void onTick(long millisUntilFinished) {
            }
        }.start();
    }
    /**
     * These fields hold the intent extras between onCreate and the timer callback. They stay null
     * when the intent lacks them.
     */
    NotificationItem notificationItem = null;
    LocationModel locationModel = null;
}
