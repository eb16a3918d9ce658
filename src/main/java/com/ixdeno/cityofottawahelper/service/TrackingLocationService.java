/*
 * Background service that periodically reads the device location, finds the nearest saved
 * location, and posts a notification when the device is inside that location's radius.
 * onStartCommand starts tracking only when the intent carries TIME_GET_LOCATION, the interval in
 * seconds. startService replaces any running Timer, sends one immediate location update and
 * schedules mainTask at that rate. Each tick runs on the Timer thread, but the notification is
 * posted through the Handler created when the service is constructed, so it runs on that thread's
 * looper. The last pushed location id, kept in AppSharedPreferences, stops repeat notifications
 * until the device leaves the radius.
 */
package com.ixdeno.cityofottawahelper.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.ixdeno.cityofottawahelper.R;
import com.ixdeno.cityofottawahelper.SplashActivity;
import com.ixdeno.cityofottawahelper.model.LocationModel;
import com.ixdeno.cityofottawahelper.model.MainLocationModel;
import com.ixdeno.cityofottawahelper.utils.AppConstants;
import com.ixdeno.cityofottawahelper.utils.AppSharedPreferences;
import com.ixdeno.cityofottawahelper.utils.LocationDetector;
import com.ixdeno.cityofottawahelper.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

public class TrackingLocationService extends Service {

    /**
     * Intent extra key for the polling interval in seconds; startService multiplies it by 1000 for
     * the Timer period.
     */
    public static String TIME_GET_LOCATION = "time_get_location";

    private Timer timer = null;

    Context context;
    LocationDetector locationDetector = null;
    Handler handler = new Handler();

    @Override
    public int onStartCommand(Intent intent, int Flags, int startId) {

        if (intent != null) {
            if (intent.hasExtra(TIME_GET_LOCATION)) {
                // Timer.scheduleAtFixedRate rejects a non-positive period, so this value must be
                // at least 1.
                long time_get_location = intent.getLongExtra(TIME_GET_LOCATION, 0);
                startService(time_get_location);
            }
        }
        return super.onStartCommand(intent, Flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) timer.cancel();
    }

    private void startService(long time) {
        // Cancelling the old Timer first means a repeated start command leaves only one polling
        // task running.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // One detector per start; mainTask reuses this same instance on every tick.
        locationDetector = new LocationDetector(context);
        locationDetector.getLocation();
        if (locationDetector.canGetLocation()) {
            Utils.updateUserLocation(locationDetector.getLatitude(), locationDetector.getLongitude());
        }
        // The first tick runs at once; for example, time = 30 gives a period of 30000 ms.
        timer.scheduleAtFixedRate(new mainTask(), 0, time * 1000);
    }

    private class mainTask extends TimerTask {
        @Override
        public void run() {
            locationDetector.getLocation();
            if (locationDetector.canGetLocation()) {
                final double my_lat = locationDetector.getLatitude();
                final double my_long = locationDetector.getLongitude();


                MainLocationModel model_data = AppSharedPreferences.getLocationList(context);
                // With nothing to compare against, the tick ends without touching the stored
                // pushed-location id.
                if (model_data.getList_location().isEmpty()) {
                    return;
                }
                LocationModel min_store = null;
                float min = 0;
                int index = 0;
                // Find the nearest stored location
                for (int i = 0; i < model_data.getList_location().size(); i++) {
                    LocationModel item = model_data.getList_location().get(i);
                    // The first entry seeds the minimum, and later entries replace it only when
                    // strictly closer, so a tie keeps the earlier one.
                    if (i == 0) {
                        min_store = item;
                        min = Utils.getDistance(my_lat, my_long, item);
                        index = i;
                    } else {
                        float temp = Utils.getDistance(my_lat, my_long, item);
                        if (temp < min) {
                            min = temp;
                            index = i;
                            min_store = item;
                        }
                    }
                }

                min_store = model_data.getList_location().get(index);

                // The device counts as inside when the distance is no more than the radius, in the
                // units getDistance returns; with radius 100, a distance of 80 counts and 120 does
                // not.
                if (min_store.getRadius() >= min) {
                    //Yes, I am at this store

                    //check store, don't push again for the store that was last pushed
                    if (AppSharedPreferences.getCurrentPushStoreId(context).equals(min_store.getId()))
                        return;

                    //check push or not
                    if (!min_store.getShowPush().toLowerCase().equals("yes")) {
                        return;
                    }

                    // The id is saved before the delayed post, so later ticks at this location
                    // return early even while the notification is still pending.
                    AppSharedPreferences.setCurrentPushStoreId(context, min_store.getId());
                    final LocationModel min_store1 = min_store;
                    //Push Now
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            pushNotification(min_store1);
                        }
                    };
                    // The delay is the location's time in seconds, so 5 gives 5000 ms; multiplying
                    // by 1000L does the arithmetic in long.
                    handler.postDelayed(runnable, min_store.getTime() * 1000L);


                } else {
                    // Leaving the nearest radius clears the id, so returning to the same location
                    // can notify again.
                    AppSharedPreferences.setCurrentPushStoreId(context, "");
                }
            }
        }
    }

    /**
     * Builds a notification that opens SplashActivity with the location as an extra; the fixed id
     * 1 makes each new notification replace the previous one.
     */
    public void pushNotification(LocationModel params) {
        Intent notificationIntent = new Intent(context, SplashActivity.class);
        notificationIntent.putExtra(AppConstants.PUSH_LOCATION_DATA, params);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // FLAG_CANCEL_CURRENT discards any earlier PendingIntent with request code 0, so the extra
        // carries the latest location.
        PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // The second setDefaults call overrides the first, leaving sound and lights but not
        // vibration.
        builder.setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(params.getTitle())
                .setContentText(params.getMessage())
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                .setContentIntent(intent);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = builder.build();
        n.flags |= Notification.FLAG_AUTO_CANCEL;
        n.flags |= Notification.FLAG_SHOW_LIGHTS;
        nm.notify(1, n);
    }
}
