/*
 * Tests the splash screen and the first home load. The splash test builds SplashActivity with a
 * pushed NotificationItem in its intent. It then steps the clock to check that home starts only at
 * 1500 ms, receives the same item, and leaves the splash finishing. homeLoadsTheSampleMenu checks
 * that launchAndLoad ends with more than three menu rows.
 */
package com.ixdeno.cityofottawahelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ixdeno.cityofottawahelper.utils.AppSharedPreferences;
import com.ixdeno.cityofottawahelper.utils.TimerManualAds;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchTest extends AppTestBase {

    @Test
    public void splashStoresScreenSizeAndOpensHomeWithThePushAfterOneAndHalfSeconds() throws Exception {
        NotificationItem item = new NotificationItem(new JSONObject("{\"alert\":\"Road closed\",\"type\":\"link\"}"));
        Intent intent = new Intent().putExtra("BUNDLE_SEND_ITEM_NOTI", item);
        // Preset to 5 so that the later assertion of 60000 shows the splash itself set the timer.
        TimerManualAds.time = 5;
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();

        assertTrue(AppSharedPreferences.getScreenWidth(splash) > 0);
        assertEquals(60000, TimerManualAds.time);
        // 1400 ms is short of the delay, so nothing has started yet; the next 100 ms reaches 1500,
        // when the home intent must appear.
        idleFor(1400);
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        idleFor(100);
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The pushed item is passed through to home as a parcelable, and its alert text survives
        // the trip.
        assertEquals("Road closed", ((NotificationItem) home.getParcelableExtra("BUNDLE_SEND_ITEM_NOTI")).getAlert());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void homeLoadsTheSampleMenu() {
        HomeActivity home = launchAndLoad();
        assertTrue(home.menuLeft.list_data.size() > 3);
    }
}
