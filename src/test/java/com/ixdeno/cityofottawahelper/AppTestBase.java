package com.ixdeno.cityofottawahelper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.ParseTestReset;
import com.ixdeno.cityofottawahelper.utils.TimerManualAds;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.parse.ParseBackend;
import stubs.search.SearchService;

/**
 * Runs the app on the stand-ins: the Parse backend and the search service start once on 127.0.0.1
 * with the sample data, and the settings point the app at them before its Application starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    static final File PARSE_DATA = new File("stubs/data/parse");
    static ParseBackend backend;
    static SearchService search;

    @BeforeClass
    public static void startStandIns() throws Exception {
        if (backend == null) {
            backend = ParseBackend.start(PARSE_DATA, 0);
            search = SearchService.start(new File("stubs/data/search/pages.json"), 0);
        }
        System.setProperty("parse.server", backend.url());
        System.setProperty("search.url", search.url());
    }

    /** Puts the sample data back, so each test starts from it. */
    @Before
    public void resetBackend() throws Exception {
        JsonObject root = JsonParser.parseString(
                new String(Files.readAllBytes(new File(PARSE_DATA, "data.json").toPath()), "UTF-8")).getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
            backend.clear(entry.getKey());
            backend.stopFailing(entry.getKey());
            for (JsonElement object : entry.getValue().getAsJsonArray()) {
                backend.put(entry.getKey(), object.getAsJsonObject());
            }
        }
    }

    /** Static state of the SDKs and of the app, which a new process would not carry over. */
    @After
    public void resetStatics() throws InterruptedException {
        ParseTestReset.reset();
        ImageLoader.getInstance().destroy();
        BaseActivity.isShowing = false;
        ReflectionHelpers.setStaticField(ActiveActivitiesTracker.class, "sActiveActivities", 0);
        TimerManualAds.handler = null;
        TimerManualAds.r = null;
        TimerManualAds.isRunning = false;
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    /** Sets one AppInfo row's value on the backend. */
    static void setAppInfo(String key, String value) {
        for (JsonObject row : backend.objects("AppInfo")) {
            if (row.get("key").getAsString().equals(key)) {
                row.addProperty("value", value);
                backend.put("AppInfo", row);
            }
        }
    }

    /** Runs the main looper until the condition holds (Parse answers arrive from other threads). */
    static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the app from its launcher screen and returns the Home that the splash starts. */
    static HomeActivity launch(Intent splashIntent) {
        return launchController(splashIntent).get();
    }

    /** As launch, keeping Home's controller to pause and resume it. */
    static ActivityController<HomeActivity> launchController(Intent splashIntent) {
        Activity splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup().get();
        idleFor(1500);
        Intent home = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(HomeActivity.class, home).setup();
    }

    /** Launches and waits until the AppInfo rows are applied and the menu from the backend is shown. */
    static HomeActivity launchAndLoad() {
        HomeActivity home = launch(null);
        waitFor(() -> home.menuLeft.list_data.size() > 0 && home.startItem == home.menuLeft.startItem);
        return home;
    }
}
