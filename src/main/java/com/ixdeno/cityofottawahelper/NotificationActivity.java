/*
 * Receives a tapped notification's item and passes it straight to the app when
 * BaseActivity.isShowing is true. Otherwise it restarts the app at SplashActivity in a new,
 * cleared task that carries the item. Either way it finishes at once and shows no screen.
 */
package com.ixdeno.cityofottawahelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixdeno.cityofottawahelper.utils.AppConstants;
import com.ixdeno.cityofottawahelper.utils.Utils;

public class NotificationActivity extends Activity {

	NotificationItem notificationItem = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getIntent() != null)
			notificationItem = getIntent().getParcelableExtra(
					AppConstants.BUNDLE_SEND_ITEM_NOTI);
		if (BaseActivity.isShowing) {
			if (notificationItem != null) {
				Utils.sendNotificationToActivity(this, notificationItem);
			}

		} else {
			Intent i = new Intent(this, SplashActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			if (notificationItem != null) {
				i.putExtra(AppConstants.BUNDLE_SEND_ITEM_NOTI, notificationItem);
			}
			startActivity(i);
		}
		finish();
	}
}
