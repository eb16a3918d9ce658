/*
 * Runs TrackingLocationService against a faked GPS fix to check place pushes. When the fix enters
 * a place's radius the service records the place and posts one notification 30000 ms later, and it
 * does not post again until the fix has left and come back. Fix counts latitude reads so that
 * settle can tell when a service tick has finished. The test then taps the notification, expecting
 * Home to show the place's alert and open MapActivity with it, while Home leaves the reported
 * running service alone.
 */
package com.ixdeno.cityofottawahelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.ixdeno.cityofottawahelper.model.LocationModel;
import com.ixdeno.cityofottawahelper.model.MainLocationModel;
import com.ixdeno.cityofottawahelper.service.TrackingLocationService;
import com.ixdeno.cityofottawahelper.utils.AppSharedPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Collections;

public class TrackingTest extends AppTestBase {

    /**
     * Volatile so that an increment made on another thread is seen by settle's polling.
     */
    static volatile int reads;

    /** A GPS fix that counts how often the service reads it. */
    static class Fix extends Location {
        Fix(double lat, double lng) {
            super(LocationManager.GPS_PROVIDER);
            setLatitude(lat);
            setLongitude(lng);
        }

        @Override
        public double getLatitude() {
            // Each tick of the service reads the fix, so this count advancing marks a new tick.
            reads++;
            return super.getLatitude();
        }
    }

    /** Waits until the condition holds and the service's tick that made it hold has ended. */
    static void settle(java.util.function.BooleanSupplier condition) {
        waitFor(condition);
        int seen = reads;
        // A read after the snapshot means a later tick has begun, so the one that met the
        // condition is done.
        waitFor(() -> reads > seen);
    }

    @Test
    public void placeInRadiusPushesOnceUntilLeftAndTapLeadsToItsAlert() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager nm = shadowOf(manager);
        ShadowApplication sa = shadowOf(app);
        gps.setLocationEnabled(true);
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        gps.setLastKnownLocation(LocationManager.GPS_PROVIDER, new Fix(45.4209, -75.6902));
        setAppInfo("timeGetLocation", "1");
        setAppInfo("message", "");
        launchAndLoad();
        // The service is started asynchronously after loading, so the test polls for its start
        // intent.
        waitFor(() -> sa.peekNextStartedService() != null);
        Intent start = sa.getNextStartedService();
        assertEquals(1, start.getLongExtra(TrackingLocationService.TIME_GET_LOCATION, 0));
        ServiceController<TrackingLocationService> service =
                Robolectric.buildService(TrackingLocationService.class, start).create().startCommand(0, 1);
        service.startCommand(0, 2); // a second start intent replaces the timer
        // Reporting the service as running lets the final checks show that Home neither stops it
        // nor starts it again.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = start.getComponent();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));

        settle(() -> !AppSharedPreferences.getCurrentPushStoreId(app).isEmpty());
        // No push for 29900 ms after the place is recorded; the next 100 ms bring it, so the delay
        // is 30000 ms.
        idleFor(29900);
        assertTrue(nm.getAllNotifications().isEmpty());
        idleFor(100);
        Notification pushed = nm.getAllNotifications().get(0);
        assertEquals("Ottawa City Hall", pushed.extras.getString(Notification.EXTRA_TITLE));
        // Staying in the radius for another 30000 ms must not push again.
        manager.cancelAll();
        settle(() -> true);
        idleFor(30000);
        assertTrue(nm.getAllNotifications().isEmpty());
        // A fix outside the radius clears the recorded place; coming back records it anew and
        // pushes again after 30000 ms.
        gps.setLastKnownLocation(LocationManager.GPS_PROVIDER, new Fix(45.0, -75.0));
        settle(() -> AppSharedPreferences.getCurrentPushStoreId(app).isEmpty());
        gps.setLastKnownLocation(LocationManager.GPS_PROVIDER, new Fix(45.4209, -75.6902));
        settle(() -> !AppSharedPreferences.getCurrentPushStoreId(app).isEmpty());
        idleFor(30000);
        pushed = nm.getAllNotifications().get(0);

        // An empty saved list lets the wait below show that Home fills it again after opening from
        // the push.
        AppSharedPreferences.setLocationList(app, new MainLocationModel());
        // Launches Home with the intent the notification would send when tapped.
        HomeActivity home = launch(shadowOf(pushed.contentIntent).getSavedIntent());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Ottawa City Hall", shadowOf(alert).getTitle().toString());
        assertEquals(home.getString(R.string.open_map), alert.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(0);
        Intent map = shadowOf(home).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("Ottawa City Hall", ((LocationModel) map.getSerializableExtra("push_location_data")).getTitle());
        waitFor(() -> !AppSharedPreferences.getLocationList(app).getList_location().isEmpty());
        assertNull(sa.getNextStoppedService());
        assertNull(sa.getNextStartedService());
        service.destroy();
    }
}
