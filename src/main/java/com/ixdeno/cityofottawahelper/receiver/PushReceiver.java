package com.ixdeno.cityofottawahelper.receiver;

import android.content.Context;
import android.content.Intent;

import com.ixdeno.cityofottawahelper.NotificationActivity;
import com.ixdeno.cityofottawahelper.NotificationItem;
import com.ixdeno.cityofottawahelper.utils.AppConstants;
import com.parse.ParsePushBroadcastReceiver;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives Parse pushes. Parse posts the status-bar notification itself. Opening it hands the
 * push's data (alert, isForce, link, sound, type) to NotificationActivity.
 */
public class PushReceiver extends ParsePushBroadcastReceiver {

    @Override
    protected void onPushOpen(Context context, Intent intent) {
        JSONObject data = null;
        try {
            data = new JSONObject(intent.getStringExtra(KEY_PUSH_DATA));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent i = new Intent(context, NotificationActivity.class);
        i.putExtra(AppConstants.BUNDLE_SEND_ITEM_NOTI, new NotificationItem(data));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
}
