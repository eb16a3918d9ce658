/*
 * Callback that TimerManualAds runs when a manual-ads delay expires.
 */
package com.ixdeno.cityofottawahelper.utils;

public interface StartManualAdsListener {
    void startAds();
}
