/*
 * Checks that Home applies the AppInfo rows from the local test backend to the stored preferences,
 * the sliding menu and its own fields. It also checks that a failed reload keeps what is already
 * shown. The first test reads the sample values after launchAndLoad. The second stores a map type
 * before launch, then makes AppInfo and Menu fail once and removes one notification before Home's
 * resume reload.
 */
package com.ixdeno.cityofottawahelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.android.gms.analytics.Tracker;
import com.ixdeno.cityofottawahelper.utils.AppSharedPreferences;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class ConfigurationTest extends AppTestBase {

    @Test
    public void appInfoRowsAreApplied() {
        HomeActivity home = launchAndLoad();
        String banner = "ca-app-pub-0000000000000000/1111111111";
        assertEquals("Standard", AppSharedPreferences.getTheme(home));
        // The Standard theme leaves the menu openable by a swipe from the screen margin.
        assertEquals(SlidingMenu.TOUCHMODE_MARGIN, home.getSlidingMenu().getTouchModeAbove());
        assertEquals("English", AppSharedPreferences.getLanguageSelected(home));
        assertEquals("English", home.menuLeft.tv_language.getText().toString());
        assertEquals(banner, AppSharedPreferences.getBannerId(home));
        // The banner id is both stored in the preferences and copied into Home's own field.
        assertEquals(banner, home.admob_banner_id);
        assertEquals("https://ottawa.ca/en", home.startItem.getValue());
        assertEquals("30", home.time_interstitial);
        assertEquals("UA-000000-1", AppSharedPreferences.getGA_ID(home));
        // The first screen view already goes to the tracker named by the sample GA_ID row.
        assertTrue(ShadowLog.getLogsForTag(Tracker.LOG_TAG).stream().anyMatch(
                l -> l.msg.equals("tracker UA-000000-1: {type=screenview, screen=Android_Menu}")));
        assertEquals("Ottawa", AppSharedPreferences.getSearchContext(home));
        assertEquals("Standard", AppSharedPreferences.getMapTypeSelected(home));
        assertEquals("1", AppSharedPreferences.getTappingAnimation(home));
        assertEquals("1A5276", AppSharedPreferences.getSimpleBoxColor(home));
        assertEquals("D4AC0D", AppSharedPreferences.getSimpleLineColor(home));
        assertEquals("admob", AppSharedPreferences.getAdsType(home));
    }

    @Test
    public void storedMapTypeIsKeptAndFailedReloadLeavesTheShownDataInPlace() {
        // A map type stored before launch survives the AppInfo load, whose sample value is
        // Standard as the first test shows.
        AppSharedPreferences.setMapTypeSelected(RuntimeEnvironment.getApplication(), "Hybrid");
        HomeActivity home = launchAndLoad();
        LeftMenuFragment menu = home.menuLeft;
        assertEquals("Hybrid", AppSharedPreferences.getMapTypeSelected(home));
        // With the sample data, the notification badge reads 4.
        waitFor(() -> "4".contentEquals(menu.tv_noti_number.getText()));

        // Each class fails only once, so just the next load of AppInfo and Menu fails.
        backend.failClass("AppInfo", 1, "down");
        backend.failClass("Menu", 1, "down");
        // Removing one notification shows, through the badge moving to 3, that notifications still
        // reload while the other two classes fail.
        backend.remove("Notification", "Ntf0000001");
        idleFor(500); // Home's onResume reload (resetMenu) is due
        waitFor(() -> "3".contentEquals(menu.tv_noti_number.getText()));
        // The menu titles, the language and the notification row stay as they were before the
        // failed reload.
        assertEquals(MenuTest.EN, MenuTest.titles(menu.lv_menu));
        assertEquals("English", menu.tv_language.getText().toString());
        assertEquals(View.VISIBLE, menu.lay_notification.getVisibility());
        // The failed reload does not close the sliding menu.
        assertTrue(home.getSlidingMenu().isMenuShowing());
    }
}
