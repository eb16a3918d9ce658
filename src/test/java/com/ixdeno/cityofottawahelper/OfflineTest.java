/*
 * Checks home's offline handling. A connectivity broadcast raises the "please connect" toast only
 * once the shadow ConnectivityManager reports no active network. After that, a menu tap starts
 * nothing and shows the same toast. ShadowToast.reset between the steps ensures the second toast
 * comes from the tap.
 */
package com.ixdeno.cityofottawahelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class OfflineTest extends AppTestBase {

    @Test
    public void offlineTheNetworkReceiverAndAMenuTapAskToConnectAndTheTapOpensNothing() {
        HomeActivity home = launchAndLoad();
        String ask = home.getString(R.string.please_connect_to_the_internet);
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        home.sendBroadcast(change);
        // The idle runs the receiver that the broadcast reached.
        idleFor(0);
        // While a network is still active, the broadcast produces no toast.
        assertNull(ShadowToast.getLatestToast());

        shadowOf(home.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        home.sendBroadcast(change);
        idleFor(0);
        assertEquals(ask, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        assertNull(MenuTest.tap(home, home.menuLeft.lv_menu, 0));
        assertEquals(ask, ShadowToast.getTextOfLatestToast());
    }
}
