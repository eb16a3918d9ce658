/*
 * Runs the app against the local test backend and checks three things. AdMob interstitials appear
 * after the interval, and only while Home is in the foreground. Manual ads alternate between image
 * and video and keep a separate index for each orientation. Analytics hits reach the tracker named
 * by the GA_ID row. home() starts each timing from a known state, and nextAd steps the main looper
 * up to the 30000 ms interval.
 */
package com.ixdeno.cityofottawahelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.Tracker;
import com.ixdeno.cityofottawahelper.utils.AppSharedPreferences;
import com.ixdeno.cityofottawahelper.utils.TimerManualAds;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class AdsTest extends AppTestBase {

    /** Launches like AppTestBase.launchAndLoad, keeping Home's controller to pause and resume it. */
    static ActivityController<HomeActivity> home() {
        ActivityController<HomeActivity> home = launchController(null);
        // Waits until the menu is loaded, the manual-ad interval is 30000 ms and the AppInfo start
        // item is applied, so later idleFor steps count from a settled Home.
        waitFor(() -> home.get().menuLeft.list_data.size() > 0 && TimerManualAds.time == 30000
                && home.get().startItem == home.get().menuLeft.startItem);
        return home;
    }

    /** The manual ad that Home starts once the interval has passed, with Home paused under it. */
    static AdvertiseManualActivity nextAd(ActivityController<HomeActivity> home) {
        // Idling 29900 ms and then 100 ms more shows the ad starts exactly at the interval and not
        // before.
        idleFor(29900);
        assertNull(shadowOf(home.get()).peekNextStartedActivity());
        idleFor(100);
        Intent ad = shadowOf(home.get()).getNextStartedActivity();
        // Pausing Home matches the ad screen covering it; the caller has to resume Home before the
        // next nextAd, as the manual-ads test does after each close.
        home.pause();
        return Robolectric.buildActivity(AdvertiseManualActivity.class, ad).setup().get();
    }

    /**
     * Matches by prefix, so a test may leave out the end of a hit, as the event check below does
     * with the closing brace.
     */
    static boolean logged(String hit) {
        return ShadowLog.getLogsForTag(Tracker.LOG_TAG).stream().anyMatch(l -> l.msg.startsWith(hit));
    }

    static TextView adText() {
        // Finds the text tagged TAG_TEXT in the latest dialog's window; the tests read null from
        // it as no interstitial being shown.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(InterstitialAd.TAG_TEXT);
    }

    @Test
    public void admobInterstitialShowsAfterIntervalOnlyInForeground() {
        ActivityController<HomeActivity> home = home();
        // With Home paused before the interval, 31000 ms pass without an ad, so the interstitial
        // is not shown in the background.
        home.pause();
        idleFor(31000);
        assertNull(adText());
        // After resume, nothing shows at 29900 ms and the ad shows at 30000 ms, so the interval
        // counts again from the resume.
        home.resume();
        idleFor(29900);
        assertNull(adText());
        idleFor(100);
        // The dialog text carries the interstitial ad unit id from the sample data.
        assertEquals("Advertisement\nca-app-pub-0000000000000000/2222222222", adText().getText().toString());
        Dialog ad = ShadowDialog.getLatestDialog();
        // Closing the ad and running the queued work lets a full new interval bring a second,
        // different dialog.
        ad.getWindow().getDecorView().findViewWithTag(InterstitialAd.TAG_CLOSE).performClick();
        idleFor(0);
        idleFor(30000);
        assertNotSame(ad, ShadowDialog.getLatestDialog());
        assertTrue(adText().isShown());
    }

    @Test
    public void manualAdsShowNextUnexpiredAdForOrientationAfterInterval() {
        // adsType is switched before launch, so Home reads "manually" when it loads AppInfo.
        setAppInfo("adsType", "manually");
        ActivityController<HomeActivity> home = home();
        waitFor(() -> TimerManualAds.r != null);
        AdvertiseManualActivity ad = nextAd(home);
        // The first manual ad is an image: iv_home is shown and the web view is hidden.
        assertEquals(View.VISIBLE, ad.iv_home.getVisibility());
        assertEquals(View.GONE, ad.webView.getVisibility());
        ad.lay_overlay.performClick();
        assertEquals("https://ottawa.ca/en/recreation-and-parks", shadowOf(ad).getNextStartedActivity().getDataString());
        // Back does not close the ad; only iv_close finishes it, with RESULT_OK.
        ad.onBackPressed();
        assertFalse(ad.isFinishing());
        ad.iv_close.performClick();
        assertTrue(ad.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(ad).getResultCode());

        home.resume();
        ad = nextAd(home);
        // The second ad is a video, shown in the web view from a files/ad_video.html page.
        assertEquals(View.VISIBLE, ad.webView.getVisibility());
        assertTrue(shadowOf(ad.webView).getLastLoadedUrl().endsWith("files/ad_video.html"));
        ad.iv_close.performClick();
        home.resume();
        ad = nextAd(home);
        assertEquals(View.VISIBLE, ad.iv_home.getVisibility());
        // After three portrait ads, the stored portrait index reads 1.
        assertEquals(1, AppSharedPreferences.getNextPortraintAdsIndex(ad));
        // In landscape, one ad moves only the landscape index to 1 and leaves the portrait index
        // at 1.
        RuntimeEnvironment.setQualifiers("+land");
        Robolectric.buildActivity(AdvertiseManualActivity.class).setup();
        assertEquals(1, AppSharedPreferences.getNextPortraintAdsIndex(ad));
        assertEquals(1, AppSharedPreferences.getNextLandscapetAdsIndex(ad));
    }

    @Test
    public void screenViewsAndEventsGoToTheTrackerOfGaId() {
        // GA_ID is set before launch, so the screen view and the Start tap both go to the tracker
        // UA-42-7.
        setAppInfo("GA_ID", "UA-42-7");
        HomeActivity home = launchAndLoad();
        assertTrue(logged("tracker UA-42-7: {type=screenview, screen=Android_Menu}"));
        home.findViewById(R.id.tvStart).performClick();
        assertTrue(logged("tracker UA-42-7: {type=event, category=Android Home, action=Android tap on Start, label=Start"));
    }
}
