/*
 * Broadcast receiver that, on any delivered intent, checks connectivity through Utils.isOnline and
 * shows a short toast asking the user to connect when offline.
 */
package com.ixdeno.cityofottawahelper.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixdeno.cityofottawahelper.R;
import com.ixdeno.cityofottawahelper.utils.Utils;

public class NetworkStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent arg1) {
        if (!Utils.isOnline(context)) {
            Utils.showToastShort(context, context.getString(R.string.please_connect_to_the_internet));
        }
    }
}
