/*
 * Drives push handling end to end: openPush broadcasts the tap intent Parse sends, checks that
 * NotificationActivity was started, builds that activity and returns whatever it starts next.
 * pushDialog finds the showing DialogCustom, and confirm taps its confirm button and reads the
 * link Home opened. The tests cover a push tapped while Home is showing, a forced push with no
 * screen open that goes through SplashActivity, and a restart that shows only pushes of type Link.
 */
package com.ixdeno.cityofottawahelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class PushTest extends AppTestBase {

    /** Hands a push to PushReceiver as Parse's notification does when tapped; returns what it started. */
    static Intent openPush(String force, String link, String type) {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.parse.push.intent.OPEN").setPackage(app.getPackageName())
                .putExtra("com.parse.Data", "{\"alert\":\"Road closed\",\"isForce\":\"" + force
                        + "\",\"link\":\"" + link + "\",\"sound\":\"default\",\"type\":\"" + type + "\"}"));
        // Runs the queued broadcast on the main looper so the receiver has started its activity
        // before it is read.
        idleFor(0);
        Intent noti = shadowOf(app).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), noti.getComponent().getClassName());
        Robolectric.buildActivity(NotificationActivity.class, noti).create();
        idleFor(0);
        // Null when NotificationActivity handled the push without starting anything, as when Home
        // is already showing.
        return shadowOf(app).getNextStartedActivity();
    }

    static Dialog pushDialog() {
        // Returns the first shown DialogCustom that is still showing, so a dismissed dialog reads
        // as null.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof DialogCustom && d.isShowing()) {
                return d;
            }
        }
        return null;
    }

    static String confirm(HomeActivity home) {
        // Throws if no push dialog is showing, since pushDialog returns null then.
        pushDialog().findViewById(R.id.btn_confirm).performClick();
        return shadowOf(home).getNextStartedActivity().getDataString();
    }

    @Test
    public void pushOpenedWhileHomeShowsGivesItsDialogAndConfirmOpensTheLink() {
        HomeActivity home = launch(null);
        assertNull(openPush("no", "https://ottawa.ca/en/snow", "info"));
        Dialog dialog = pushDialog();
        assertEquals("Road closed", ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_close).getVisibility());
        assertEquals("https://ottawa.ca/en/snow", confirm(home));
        assertNull(pushDialog());
    }

    @Test
    public void forcedPushOpenedWithNoScreenRestartsThroughSplashToHomeDialog() {
        Intent splash = openPush("Yes", "ottawa.ca/roads", "Link");
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        HomeActivity home = launch(splash);
        assertEquals(View.GONE, pushDialog().findViewById(R.id.btn_close).getVisibility());
        assertFalse(shadowOf(pushDialog()).isCancelable());
        assertEquals("http://ottawa.ca/roads", confirm(home));
    }

    @Test
    public void restartShowsOnlyLinkPushesAndCloseOpensNothing() {
        // A non-forced push of another type still leads to a start intent, but Home launched from
        // it shows no dialog.
        HomeActivity home = launch(openPush("no", "ottawa.ca/roads", "info"));
        assertNull(pushDialog());
        openPush("no", "ottawa.ca/roads", "info");
        pushDialog().findViewById(R.id.btn_close).performClick();
        assertNull(pushDialog());
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
