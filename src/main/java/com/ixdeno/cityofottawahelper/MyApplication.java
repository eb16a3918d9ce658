/*
 * Runs once when the process starts. It connects the Parse client, registers this device's
 * installation and sets up the shared image loader before any screen loads. It also lazily creates
 * one analytics tracker on request.
 */
package com.ixdeno.cityofottawahelper;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Build;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.utils.L;
import com.parse.Parse;
import com.parse.ParseInstallation;

public class MyApplication extends Application {

	private Tracker mTracker;
	@Override
	public void onCreate() {
		super.onCreate();
		// The server address comes from the parse.server system property when that is set,
		// otherwise from the built-in default.
		Parse.initialize(new Parse.Configuration.Builder(this)
				.applicationId("YOUR_PARSE_APPLICATION_ID")
				.clientKey("YOUR_PARSE_CLIENT_KEY")
				.server(System.getProperty("parse.server", "https://parseapi.back4app.com")).build());
		// The installation is saved in the background with the device model and sender id
		// attached, and onCreate does not wait for it.
		ParseInstallation installation = ParseInstallation.getCurrentInstallation();
		installation.put("DeviceName",Build.MODEL);
		installation.put("GCMSenderId", "YOUR_GCM_SENDER_ID");
		installation.saveInBackground();

		// Configures the ImageLoader library
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisk(true).displayer(new SimpleBitmapDisplayer())
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();

		// RGB_565 and power-of-two sampling keep decoded bitmaps small, and three threads load
		// images into a weak memory cache.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.threadPoolSize(3)
				.memoryCache(new WeakMemoryCache())
				.defaultDisplayImageOptions(defaultOptions).build();
		ImageLoader.getInstance().init(config);

		L.writeLogs(false);
	}

	/**
	 * Synchronized so that callers on different threads share one tracker. The first non-empty id
	 * creates it and later ids are ignored; an empty id before that returns null.
	 */
	synchronized public Tracker getGATracker(String gaID) {
		if(mTracker == null && !gaID.equals("")){
			mTracker = GoogleAnalytics.getInstance(this).newTracker(gaID);
		}
		return mTracker;
	}

}
