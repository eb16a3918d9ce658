package com.ixdeno.cityofottawahelper;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.ixdeno.cityofottawahelper.utils.AppConstants;
import com.ixdeno.cityofottawahelper.utils.AppSharedPreferences;

/**
 * Shows the page of the "url" extra inside the app, with the AdMob banner of "banner_id" when
 * one is given. The home button and back close it with RESULT_OK.
 */
public class WebViewActivity extends BaseActivity {

    WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppSharedPreferences.setIsHomeScreen(this, false);
        getGATracker(AppSharedPreferences.getGA_ID(this));
        setContentView(R.layout.activity_web_view);
        // no touch: the menu is not opened by swiping over the page
        getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);

        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // A WebViewClient keeps the links inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));

        String banner_id = getIntent().getStringExtra("banner_id");
        if (banner_id != null && !banner_id.equals("")) {
            AdView adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(banner_id);
            ((LinearLayout) findViewById(R.id.lay_banner)).addView(adView);
            adView.loadAd(new AdRequest.Builder().build());
        }

        findViewById(R.id.lay_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        trackGA(AppConstants.GA_WEBVIEW);
    }

    @Override
    public void onBackPressed() {
        finishActivity();
    }
}
