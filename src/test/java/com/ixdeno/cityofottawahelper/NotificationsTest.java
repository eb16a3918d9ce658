/*
 * Tests the notification list, its unread badge and the message alert shown after a menu load.
 * launchWithNotifications waits for the side menu's progress to hide. openList taps an opener,
 * builds NotificationListActivity from the started intent, and waits until its startItem matches
 * its menu's. back checks that the list is finishing and hands its result to home. Reading changes
 * show on home only after back has passed the result and idled, which is when the tests check the
 * badge, icons and alert.
 */
package com.ixdeno.cityofottawahelper;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class NotificationsTest extends AppTestBase {

    static HomeActivity launchWithNotifications() {
        HomeActivity home = launchAndLoad();
        waitFor(() -> home.menuLeft.lay_progress.getVisibility() == View.GONE);
        return home;
    }

    static String badge(HomeActivity home) {
        TextView v = home.menuLeft.tv_noti_number;
        // A hidden badge reads as "", so no unread notifications gives "".
        return v.getVisibility() == View.VISIBLE ? v.getText().toString() : "";
    }

    static AlertDialog alert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void press(int button) {
        alert().getButton(button).performClick();
        // The 1 ms idle runs the work the button click posted.
        idleFor(1);
    }

    /**
     * Taps the given notification opener and starts the list screen from the intent it sent; waits
     * for the list screen's own menu load, which shows the message alert there too.
     */
    static NotificationListActivity openList(HomeActivity home, View opener) {
        opener.performClick();
        NotificationListActivity list = Robolectric.buildActivity(NotificationListActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // The comparison is by reference, so it only passes once the list's menu load has set the
        // same object on both.
        waitFor(() -> list.startItem == list.menuLeft.startItem);
        return list;
    }

    /** Closes the list screen and hands its result back to Home. */
    static void back(HomeActivity home, NotificationListActivity list) {
        assertTrue(list.isFinishing());
        // The list's own intent is passed as the request, together with the result it set.
        shadowOf(home).receiveResult(list.getIntent(), Activity.RESULT_OK, shadowOf(list).getResultIntent());
        idleFor(150);
    }

    static int icon(NotificationListActivity list, int row) {
        ImageView v = list.lv_notification.getChildAt(row).findViewById(R.id.iv_icon);
        // Returns the resource the icon was created from, so read and unread icons can be told
        // apart.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tappedNotificationIsReadOffersItsWebsiteStaysReadOnReloadAndMarkAllClearsTheBadge() {
        HomeActivity home = launchWithNotifications();
        // The sample holds four unread notifications.
        assertEquals("4", badge(home));
        NotificationListActivity list = openList(home, home.menuLeft.lay_notification);
        assertEquals(4, list.lv_notification.getCount());
        // Tapping row 2 marks it read; on return home shows its message, and the positive button
        // opens its website with the banner.
        shadowOf(list.lv_notification).performItemClick(2);
        back(home, list);
        assertEquals("3", badge(home));
        assertEquals("Outdoor skating rinks are opening. Check the rink status before you go.",
                shadowOf(alert()).getMessage().toString());
        press(BUTTON_POSITIVE);
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals("https://ottawa.ca/en/recreation-and-parks", web.getStringExtra("url"));
        assertEquals("ca-app-pub-0000000000000000/1111111111", web.getStringExtra("banner_id"));

        // One notification is deleted before relaunch; the badge drops from 3 to 2, so the read
        // state survived the reload.
        backend.remove("Notification", "Ntf0000001");
        home = launchWithNotifications();
        assertEquals("2", badge(home));
        list = openList(home, home.menuLeft.lay_notification);
        // The unread row uses ic_mail and the read one ic_mail_read.
        assertEquals(R.drawable.ic_mail, icon(list, 0));
        assertEquals(R.drawable.ic_mail_read, icon(list, 1));
        // Mark all as read asks for confirmation; the positive button clears every unread mark,
        // which empties the badge.
        list.findViewById(R.id.lay_mark_as_read).performClick();
        press(BUTTON_POSITIVE);
        back(home, list);
        assertEquals("", badge(home));
    }

    @Test
    public void personalThemeShowsUnreadOnHomeIconAndKeepsMenuClosedAfterTheList() {
        // In the Personal theme, unread notifications show on home's own icon rather than on a
        // menu badge.
        setAppInfo("theme", "Personal");
        HomeActivity home = launchWithNotifications();
        assertEquals(R.drawable.icon_notification_on, shadowOf(home.iv_notification.getDrawable()).getCreatedFromResId());
        NotificationListActivity list = openList(home, home.lay_notification);
        list.findViewById(R.id.lay_mark_as_read).performClick();
        press(BUTTON_POSITIVE);
        back(home, list);
        assertEquals(R.drawable.icon_notification_off, shadowOf(home.iv_notification.getDrawable()).getCreatedFromResId());
        // Returning from the list leaves the sliding menu closed in this theme.
        assertFalse(home.getSlidingMenu().isMenuShowing());
    }

    @Test
    public void messageAlertIsRememberedOnlyOnDontShowAgainAndOnlyForItsText() {
        String msg = "Winter overnight parking bans can be called on short notice. Sign up for alerts on ottawa.ca.";
        launchAndLoad();
        assertEquals(msg, shadowOf(alert()).getMessage().toString());
        // The negative button does not remember the message, so the next load shows it again.
        press(BUTTON_NEGATIVE);
        launchAndLoad();
        assertEquals(msg, shadowOf(alert()).getMessage().toString());
        assertTrue(alert().isShowing());
        // The positive button remembers it; the next load shows no alert, so the latest dialog is
        // the dismissed one.
        press(BUTTON_POSITIVE);
        launchAndLoad();
        assertFalse(alert().isShowing());
        // A different text is not covered by the remembered message and is shown again.
        setAppInfo("message", "Pools close early today.");
        launchAndLoad();
        assertEquals("Pools close early today.", shadowOf(alert()).getMessage().toString());
    }
}
