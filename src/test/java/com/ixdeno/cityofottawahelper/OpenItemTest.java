/*
 * Tests what each kind of side-menu row starts: a web page with the banner, Chrome for the trip
 * planner, the map and the search screen. tap clicks a row's lay_main in the default key order and
 * returns the next started intent. Closing the web page returns RESULT_OK, and once home receives
 * that result it reopens the menu. Without Chrome, the trip link goes to Chrome's URL scheme only
 * when something resolves it, and otherwise nothing starts.
 */
package com.ixdeno.cityofottawahelper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class OpenItemTest extends AppTestBase {

    static final String TRIP = "https://www.octranspo.com/en/plan-your-trip";

    /** Taps a side-menu row: by key, 0 news, 1 trip planner (openSafari yes), 4 map, 5 search. */
    static Intent tap(HomeActivity home, int row) {
        idleFor(1);
        home.menuLeft.lv_menu.getChildAt(row).findViewById(R.id.lay_main).performClick();
        // The idle lets the row's delayed start happen before the intent is read.
        idleFor(50);
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void menuItemOpensItsPageWithTheBannerAndClosingReopensTheMenu() {
        HomeActivity home = launchAndLoad();
        Intent started = tap(home, 0);
        assertFalse(home.getSlidingMenu().isMenuShowing());
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
        // The page loads the url passed in the intent extra.
        assertEquals("https://ottawa.ca/en/news", shadowOf(web.webView).getLastLoadedUrl());
        TextView ad = (TextView) ((ViewGroup) web.findViewById(R.id.lay_banner)).getChildAt(0);
        // The banner container's first child shows the banner id passed along from home.
        assertEquals("Ad banner: ca-app-pub-0000000000000000/1111111111", ad.getText().toString());
        web.findViewById(R.id.lay_home).performClick();
        assertTrue(web.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
        shadowOf(home).receiveResult(started, Activity.RESULT_OK, null);
        // Home reopens the menu after handling the result; 150 ms lets that run.
        idleFor(150);
        assertTrue(home.getSlidingMenu().isMenuShowing());
    }

    @Test
    public void safariMapAndSearchItemsOpenTheirScreens() {
        HomeActivity home = launchAndLoad();
        Intent chrome = tap(home, 1);
        // The trip link is sent to the Chrome package with TRIP as its data.
        assertEquals("com.android.chrome", chrome.getPackage());
        assertEquals(TRIP, chrome.getDataString());
        assertEquals(MapActivity.class.getName(), tap(home, 4).getComponent().getClassName());
        Intent search = tap(home, 5);
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("ca-app-pub-0000000000000000/1111111111", search.getStringExtra("banner_id"));
    }

    @Test
    public void withoutChromeTheLinkGoesToChromesSchemeOrNowhere() {
        // With activity checks on, startActivity throws ActivityNotFoundException for any intent
        // no activity resolves, as for the Chrome package here.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        HomeActivity home = launchAndLoad();
        assertNull(tap(home, 1));
        Intent scheme = new Intent(Intent.ACTION_VIEW, Uri.parse("googlechrome://navigate?url=" + TRIP));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.android.chrome";
        info.activityInfo.name = "Main";
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(scheme, info);
        assertEquals(scheme.getData(), tap(home, 1).getData());
    }
}
