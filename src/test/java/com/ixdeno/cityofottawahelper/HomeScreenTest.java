/*
 * Robolectric tests of the home screen's start button and its background image, using
 * AppTestBase's launch helpers and fake backend. waitForImage polls until the home ImageView holds
 * a bitmap of a given "WxH" size. rotate swaps the resource qualifiers and hands the new
 * configuration to the activity, so a test can see which image each orientation and screen size
 * loads. The background test depends on order: while the backend fails, only the bundled image can
 * appear; once it works, the link is saved and used by later loads.
 */
package com.ixdeno.cityofottawahelper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;

import com.ixdeno.cityofottawahelper.utils.AppSharedPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

public class HomeScreenTest extends AppTestBase {

    /**
     * Anything other than a BitmapDrawable counts as not loaded yet. The size is compared as text,
     * so a 36 by 64 bitmap gives "36x64".
     */
    static void waitForImage(HomeActivity home, String size) {
        waitFor(() -> {
            Bitmap b = home.iv_home.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) home.iv_home.getDrawable()).getBitmap() : null;
            return b != null && size.equals(b.getWidth() + "x" + b.getHeight());
        });
    }

    static void rotate(HomeActivity home, String qualifier) {
        // setQualifiers only changes which resources are chosen; the explicit
        // onConfigurationChanged call is what makes the activity load the image for the new
        // orientation.
        RuntimeEnvironment.setQualifiers(qualifier);
        home.onConfigurationChanged(home.getResources().getConfiguration());
    }

    @Test
    public void startButtonOpensTheStartPageOnlyOnline() {
        HomeActivity home = launchAndLoad();
        home.findViewById(R.id.tvStart).performClick();
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://ottawa.ca/en", web.getStringExtra("url"));
        assertEquals("ca-app-pub-0000000000000000/1111111111", web.getStringExtra("banner_id"));
        // After the network info is cleared, the same click must start nothing, which is the "only
        // online" half of the test.
        shadowOf(home.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        home.findViewById(R.id.tvStart).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void backgroundShowsSavedOrBundledImageThenThePhoneRowAndFollowsRotation() {
        // While the BackgroundImage class fails, the first launch can only show the 36x64 image.
        backend.failClass("BackgroundImage", 141, "down");
        HomeActivity home = launch(null);
        waitForImage(home, "36x64");
        backend.stopFailing("BackgroundImage");
        rotate(home, "+land");
        waitForImage(home, "160x90");
        // The landscape load has stored the portrait link, which the later failing launch relies
        // on.
        assertTrue(AppSharedPreferences.getHomePortStraitLink(home).endsWith("/home_android_portrait.png"));
        rotate(home, "+port");
        waitForImage(home, "90x160");
        // The backend fails again, yet a fresh launch still reaches 90x160 rather than 36x64, so
        // the stored link is used instead of the bundled image.
        backend.failClass("BackgroundImage", 141, "down");
        waitForImage(launch(null), "90x160");
    }

    @Test
    @Config(qualifiers = "large")
    public void tabletShowsTheTabletRow() {
        // The "large" qualifier selects the tablet resources, whose image is 120x160.
        waitForImage(launch(null), "120x160");
    }
}
