// Stand-in for Google Mobile Ads' InterstitialAd (play-services-ads, not served by any registry):
// loadAd reports onAdLoaded on the main looper without fetching anything; show() puts up a plain
// dialog over the activity saying it is an ad, and closing that dialog reports onAdClosed.
package com.google.android.gms.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class InterstitialAd {

    static final String LOG_TAG = "AdStandIn";

    /** Tag of the dialog's text view. */
    public static final String TAG_TEXT = "ad_text";
    /** Tag of the dialog's close button. */
    public static final String TAG_CLOSE = "ad_close";

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        loaded = false;
        Log.i(LOG_TAG, "load interstitial ad unit " + adUnitId
                + " (test devices " + request.getTestDevices() + ")");
        mainHandler.post(() -> {
            loaded = true;
            if (listener != null) {
                listener.onAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Shows the placeholder if an ad is loaded and there is a live activity to show it over.
     * The ad is used up: isLoaded() is false until the next loadAd.
     */
    public void show() {
        Activity activity = findActivity(context);
        if (!loaded || activity == null || activity.isFinishing()) {
            return;
        }
        loaded = false;
        Log.i(LOG_TAG, "show interstitial ad unit " + adUnitId);

        final Dialog dialog = new Dialog(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);

        TextView text = new TextView(activity);
        text.setTag(TAG_TEXT);
        text.setGravity(Gravity.CENTER);
        text.setText("Advertisement\n" + adUnitId);
        layout.addView(text);

        Button close = new Button(activity);
        close.setTag(TAG_CLOSE);
        close.setText("Close");
        close.setOnClickListener(v -> dialog.dismiss());
        layout.addView(close);

        dialog.setContentView(layout);
        dialog.setOnDismissListener(d -> {
            Log.i(LOG_TAG, "closed interstitial ad unit " + adUnitId);
            if (listener != null) {
                listener.onAdClosed();
            }
        });
        dialog.show();
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
