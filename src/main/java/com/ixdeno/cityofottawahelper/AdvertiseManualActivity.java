/*
 * Shows one full-screen manual ad from the portrait or landscape list stored in
 * AppSharedPreferences, as an image through ImageLoader or as a page in a WebView. On create it
 * reads the saved next index for the current orientation, skips ads whose end date has passed,
 * saves the following index and fills the views. An orientation change reloads from the other
 * orientation's list without advancing the saved index, or finishes if every ad in that list has
 * expired. Tapping the overlay opens the ad's link in a browser, and the close icon finishes with
 * RESULT_OK. Show, tap and close each send an analytics event when a tracker exists.
 */
package com.ixdeno.cityofottawahelper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixdeno.cityofottawahelper.model.AdsManualModel;
import com.ixdeno.cityofottawahelper.model.MainAdsManualModel;
import com.ixdeno.cityofottawahelper.utils.AppConstants;
import com.ixdeno.cityofottawahelper.utils.AppSharedPreferences;
import com.ixdeno.cityofottawahelper.utils.Utils;

public class AdvertiseManualActivity extends Activity {

    ImageView iv_home;
    Context context;
    ImageLoader imageLoader;
    MainAdsManualModel main_model = new MainAdsManualModel();
    AdsManualModel model = new AdsManualModel();
    /**
     * Position in the current orientation's list; after updateNextIndex it holds one past the ad
     * on screen.
     */
    int index = 0;
    /**
     * Set by fillData; the close and tap handlers use it to choose between the image and video
     * event labels.
     */
    boolean isImage = true;
    RelativeLayout lay_overlay;
    ImageView iv_close;
    WebView webView;
    /**
     * Chooses which stored list and saved index getAdsList and isOverEndDate read;
     * onConfigurationChanged keeps it current.
     */
    boolean isPortrait = true;
    private Tracker mTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=this;
        if(imageLoader==null) imageLoader=ImageLoader.getInstance();
        // The tracker must be fetched before getAdsList, because fillData sends the "Show" event
        // at once; with no tracker, events are skipped.
        getGATracker(AppSharedPreferences.getGA_ID(context));
        setContentView(R.layout.activity_ad_manually);
        iv_home = (ImageView) findViewById(R.id.ivContent);
        webView = (WebView) findViewById(R.id.webView);
        lay_overlay=(RelativeLayout)findViewById(R.id.lay_overlay);
        iv_close=(ImageView)findViewById(R.id.iv_close);
        // JavaScript is on, pages are fitted to the view width through overview mode and a wide
        // viewport, and pinch zoom works with the on-screen zoom buttons hidden.
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setAllowFileAccess(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setAppCacheEnabled(true);
        settings.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setWebViewClient(new TTIWebViewClient());
        litener();
        // Any orientation other than landscape, including an undefined one, is treated as
        // portrait.
        isPortrait = getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
        // Passing true advances the saved index, so the next launch shows the ad after this one.
        getAdsList(true);
    }

    private void litener(){
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ad's link is the event label, so it may be null for ads without a link.
                if(isImage) trackGAEvent(AppConstants.GA_EVENT_ADS_MANUAL,"Close image",model.getLink());
                else trackGAEvent(AppConstants.GA_EVENT_ADS_MANUAL,"Close video",model.getLink());
                finishActivity();
            }
        });
        lay_overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing for ads with a null or empty link.
                if(model.getLink()!=null && !model.getLink().equals("")) {
                    if(isImage)  trackGAEvent(AppConstants.GA_EVENT_ADS_MANUAL,"Tap on image",model.getLink());
                    else trackGAEvent(AppConstants.GA_EVENT_ADS_MANUAL,"Tap on video",model.getLink());
                    openChromeBrowser(model.getLink());
                }
            }
        });
    }

    /**
     * The ad screen is started for result, so the caller receives RESULT_OK whether it closes by
     * the icon or because every ad has expired.
     */
    private void finishActivity(){
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Both branches pass false, so a rotation does not advance the saved index a second time.
        // Checking isOverEndDate first keeps getAdsList from being entered when no ad in the new
        // list is still valid.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isPortrait = false;
            if(!isOverEndDate()) getAdsList(false);
            else finishActivity();

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            isPortrait = true;
            if(!isOverEndDate()) getAdsList(false);
            else finishActivity();
        }
    }

    /**
     * Precondition: the chosen list is non-empty and at least one ad in it is unexpired, or the
     * while loop never ends. onConfigurationChanged and BaseActivity.startAdManualActivity check
     * isOverEndDate before this runs. Example: a list of 3 with saved index 3 wraps to 0. If ad 0
     * has expired and ad 1 has not, ad 1 is shown, and with isUpdateNextIndex 2 is saved.
     */
    private void getAdsList(boolean isUpdateNextIndex){
        if(isPortrait){
            main_model = AppSharedPreferences.getPortraitAdsList(context);
            index = AppSharedPreferences.getNextPortraintAdsIndex(context);
        }else{
            main_model = AppSharedPreferences.getLandscapeAdsList(context);
            index = AppSharedPreferences.getNextLandscapetAdsIndex(context);
        }

        // The saved index can equal the list size, because updateNextIndex stores index + 1
        // without wrapping, and the list may also have shrunk since it was saved.
        if(index >= main_model.getList_data().size()) index = 0;
        model = main_model.getList_data().get(index);
        while(Utils.isOverEndDate(Utils.convertStringToDate(model.getEndDate()))){
            index++;
            if(index >= main_model.getList_data().size()) index = 0;
            model = main_model.getList_data().get(index);
        }

        // Runs after the skip loop, so the saved value is one past the ad actually shown rather
        // than one past the index that was read.
        if(isUpdateNextIndex) updateNextIndex();
        fillData();

    }

    private void updateNextIndex(){
        // No wrap happens here: showing the last of 3 ads (index 2) saves 3, which getAdsList
        // resets to 0 on the next read.
        index++;
        if(isPortrait) AppSharedPreferences.setNextPortraintAdsIndex(context, index); //save next ads index
        else AppSharedPreferences.setNextLandscapeAdsIndex(context, index);
    }

    private void fillData(){

        // A non-empty image URL wins. Otherwise the video field is loaded as a URL into the
        // WebView, even when it is empty or null.
        if(model.getImage()!= null && !model.getImage().equals("")){
            isImage = true;
            iv_home.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            loadImage(model.getImage());
            trackGAEvent(AppConstants.GA_EVENT_ADS_MANUAL,"Show image",model.getLink());
        }else{
            isImage = false;
            iv_home.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            loadVideo(model.getVideo());
            trackGAEvent(AppConstants.GA_EVENT_ADS_MANUAL,"Show video",model.getLink());
        }
    }
    private void loadImage(String image){
        imageLoader.displayImage(image, iv_home);
    }

    private void loadVideo(String video){
        webView.loadUrl(video);
    }


    public void getGATracker(String _ga_id){

        mTracker=((MyApplication)getApplication()).getGATracker(_ga_id);

    }

    public void trackGA(String screenName){

        if(mTracker!=null) {
            mTracker.setScreenName(screenName);
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }

    }

    public void trackGAEvent(String category,String action,String label){

        if(mTracker!=null) {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .build());
        }
    }

    /**
     * The NEW_TASK flag starts the browser in its own task, apart from this ad screen. The Chrome
     * package is tried first.
     */
    public void openChromeBrowser(String url){
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage("com.android.chrome");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            // Chrome browser presumably not installed so allow user to choose instead
            intent.setPackage(null);
            startActivity(intent);
        }
    }

    /**
     * The empty body ignores the back button, so the screen is left only through the close icon or
     * a rotation that finds every ad expired.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Returns false as soon as one ad in the current orientation's stored list is not past its end
     * date. It returns true when all have expired, when the list is empty, or when no list is
     * stored.
     */
    public boolean isOverEndDate(){
        MainAdsManualModel main_model;
        if(isPortrait) main_model = AppSharedPreferences.getPortraitAdsList(context);
        else main_model = AppSharedPreferences.getLandscapeAdsList(context);

        if(main_model!= null ){
            for(int i =0 ; i < main_model.getList_data().size() ; i ++){
                if(!Utils.isOverEndDate(Utils.convertStringToDate(main_model.getList_data().get(i).getEndDate()))) return  false;
            }
        }

        return true;
    }

    /**
     * Setting any WebViewClient keeps links clicked inside the ad page loading in this WebView
     * instead of being handed to another app.
     */
    private class TTIWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(final WebView view, final String url) {
        }
    }
}
