package com.parse;

/**
 * Clears the Parse SDK's static state, so the next test's Application can initialize Parse again.
 */
public class ParseTestReset {
    public static void reset() {
        ParseCorePlugins.getInstance().reset();
        ParsePlugins.reset();
        Parse.eventuallyQueue = null;
    }
}
