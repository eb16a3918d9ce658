package com.parse;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.ThreadPoolExecutor;

import bolts.Task;

/**
 * Clears the Parse SDK's static state, so the next test's Application can initialize Parse again.
 */
public class ParseTestReset {
    public static void reset() throws InterruptedException {
        drain();
        ParseCorePlugins.getInstance().reset();
        ParsePlugins.reset();
        Parse.eventuallyQueue = null;
    }

    /** Lets the requests in flight answer on the main looper now, so none lands in the next test. */
    static void drain() throws InterruptedException {
        ThreadPoolExecutor network = (ThreadPoolExecutor) ParseRequest.NETWORK_EXECUTOR;
        ThreadPoolExecutor background = (ThreadPoolExecutor) Task.BACKGROUND_EXECUTOR;
        long deadline = System.currentTimeMillis() + 5000;
        for (int quiet = 0; quiet < 5 && System.currentTimeMillis() < deadline; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = network.getActiveCount() > 0 || !network.getQueue().isEmpty()
                    || background.getActiveCount() > 0 || !background.getQueue().isEmpty()
                    || !shadowOf(Looper.getMainLooper()).isIdle();
            quiet = busy ? 0 : quiet + 1;
        }
    }
}
