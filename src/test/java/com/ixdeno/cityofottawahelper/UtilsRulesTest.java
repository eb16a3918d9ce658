/*
 * Checks three utility rules. End dates in dd-MM-yyyy count as over from the day itself. The
 * ads-list parser fills missing or null fields with empty strings and yields an empty list for
 * malformed input. The manual-ads timer can be stopped, restarted without stacking runs, and
 * cancelled by a change of ads type.
 */
package com.ixdeno.cityofottawahelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ixdeno.cityofottawahelper.model.AdsManualModel;
import com.ixdeno.cityofottawahelper.utils.AppSharedPreferences;
import com.ixdeno.cityofottawahelper.utils.TimerManualAds;
import com.ixdeno.cityofottawahelper.utils.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class UtilsRulesTest extends AppTestBase {

    static boolean over(String date) {
        return Utils.isOverEndDate(Utils.convertStringToDate(date));
    }

    @Test
    public void endDateOfTodayOrAnEarlierYearIsOverTomorrowOrALaterYearIsNot() {
        Calendar day = Calendar.getInstance();
        // Matches the day-month-year order of the literal dates below.
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
        int year = day.get(Calendar.YEAR);
        // An end date of today already counts as over; tomorrow, checked last, does not.
        assertTrue(over(format.format(day.getTime())));
        assertTrue(over("31-12-" + (year - 1)));
        assertFalse(over("01-01-" + (year + 1)));
        day.add(Calendar.DAY_OF_YEAR, 1);
        assertFalse(over(format.format(day.getTime())));
    }

    @Test
    public void adsListKeepsDefaultsForMissingKeysBlanksNullsAndIgnoresMalformedInput() {
        List<AdsManualModel> ads = Utils.getAdsList("[{\"image\":null,\"link\":\"L\"}]").getList_data();
        assertEquals(1, ads.size());
        assertEquals("", ads.get(0).getImage());
        assertEquals("", ads.get(0).getVideo());
        assertEquals("L", ads.get(0).getLink());
        // One non-object element discards the whole list, not just that element.
        assertTrue(Utils.getAdsList("[{\"image\":\"a\"},5]").getList_data().isEmpty());
        assertTrue(Utils.getAdsList("{").getList_data().isEmpty());
    }

    @Test
    public void stoppedTimerSkipsKeepsItsRunnableRestartsOnceAndANewAdsTypeCancelsIt() {
        Context context = RuntimeEnvironment.getApplication();
        int[] runs = {0};
        AppSharedPreferences.setAdsType(context, "manually");
        TimerManualAds.timerTickForAdsManually(context, "2", () -> runs[0]++);
        TimerManualAds.stopTimer();
        idleFor(2000);
        assertEquals(0, runs[0]);
        // Stopping keeps the runnable, so startTimer can resume it without it being passed again.
        assertNotNull(TimerManualAds.r);
        TimerManualAds.startTimer();
        // Two starts plus an update to the same type still give one run, so starts do not stack
        // timers.
        TimerManualAds.startTimer();
        TimerManualAds.updateTimeInterstitialAndAdsType(context, "2", "manually");
        idleFor(2000);
        assertEquals(1, runs[0]);
        TimerManualAds.startTimer();
        // Switching to another ads type cancels the timer and clears its handler, so the started
        // timer never fires.
        TimerManualAds.updateTimeInterstitialAndAdsType(context, "2", "admob");
        idleFor(2000);
        assertEquals(1, runs[0]);
        assertNull(TimerManualAds.handler);
    }
}
