/*
 * Tests the side menu built from the backend's Menu rows and app info: which rows show and in what
 * order, list versus grid per theme, the language popup, and how a stored language is matched or
 * falls back. titles renders each adapter row and joins the titles with a trailing comma, so
 * expected strings such as EN end in ",". tap clicks a shown child and returns the next started
 * intent, and menuRow edits backend rows by key before launch. Edits made through menuRow and
 * setAppInfo only show up on the next load, so tests make them before launchAndLoad or wait for a
 * reload.
 */
package com.ixdeno.cityofottawahelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixdeno.cityofottawahelper.utils.AppSharedPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

public class MenuTest extends AppTestBase {

    /**
     * English titles of the shown rows in key order; each title is followed by a comma, as titles
     * produces.
     */
    static final String EN = "City News,Trip Planner,Garbage and Recycling,Recreation and Parks,"
            + "City Facilities Map,Search,Contact 311,";

    /** The titles that the menu's adapter shows, in order. */
    static String titles(AdapterView<?> menu) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Rows are built straight from the adapter, so no layout pass is needed.
            View row = menu.getAdapter().getView(i, null, menu);
            s.append(((TextView) row.findViewById(R.id.tv_title)).getText()).append(',');
        }
        return s.toString();
    }

    /** Taps the shown row and returns the screen it starts, if any. */
    static Intent tap(HomeActivity home, AdapterView<?> menu, int position) {
        // The short idle lets the menu lay out its children before getChildAt. The 60 ms
        // afterwards covers the delay between the tap's highlight and the start of the item.
        idleFor(20);
        menu.getChildAt(position).performClick();
        idleFor(60);
        return shadowOf(home).getNextStartedActivity();
    }

    static void menuRow(String key, String field, String value) {
        for (JsonObject row : backend.objects("Menu")) {
            // Every row with the given key is changed and written back, so a duplicate key edits
            // all its rows.
            if (row.get("key").getAsString().equals(key)) {
                row.addProperty(field, value);
                backend.put("Menu", row);
            }
        }
    }

    static void pick(int item) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener with the item at that index instead of clicking through the
        // UI.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(item));
    }

    @Test
    public void standardThemeListsShownRowsByKeyInTheSlidingMenuAndTapOpensTheItem() {
        HomeActivity home = launchAndLoad();
        LeftMenuFragment menu = home.menuLeft;
        assertTrue(home.getSlidingMenu().isMenuShowing());
        assertEquals(View.GONE, menu.gv_menu.getVisibility());
        assertEquals(EN, titles(menu.lv_menu));

        // Idle so the list has laid out its children before getChildAt(0).
        idleFor(20);
        View row = menu.lv_menu.getChildAt(0);
        View icon = row.findViewById(R.id.iv_icon);
        row.performClick();
        // The tap first outlines the icon in red; the page starts only after the 60 ms idle.
        assertEquals(Color.RED, (int) ReflectionHelpers.getField(icon, "borderColor"));
        idleFor(60);
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://ottawa.ca/en/news", web.getStringExtra("url"));
        assertEquals("ca-app-pub-0000000000000000/1111111111", web.getStringExtra("banner_id"));
        // Opening an item closes the sliding menu, and lay_menu opens it again.
        assertFalse(home.getSlidingMenu().isMenuShowing());
        home.findViewById(R.id.lay_menu).performClick();
        assertTrue(home.getSlidingMenu().isMenuShowing());
        // 600 ms after the tap, the border is back to white.
        idleFor(600);
        assertEquals(home.getColor(R.color.color_white), (int) ReflectionHelpers.getField(icon, "borderColor"));
    }

    @Test
    public void circlesThemeShowsTheGridInTheSlidingMenuAndTapOpensTheItem() {
        // The Circles theme hides the list and shows the same rows in the grid.
        setAppInfo("theme", "Circles");
        HomeActivity home = launchAndLoad();
        LeftMenuFragment menu = home.menuLeft;
        assertTrue(home.getSlidingMenu().isMenuShowing());
        assertEquals(View.GONE, menu.lv_menu.getVisibility());
        assertEquals(EN, titles(menu.gv_menu));
        assertEquals("https://ottawa.ca/en/garbage-and-recycling", tap(home, menu.gv_menu, 2).getStringExtra("url"));
        assertFalse(home.getSlidingMenu().isMenuShowing());
    }

    @Test
    public void languageFromTheSideMenuPopupIsStoredAndTheMenuReloadsInIt() {
        HomeActivity home = launchAndLoad();
        LeftMenuFragment menu = home.menuLeft;
        menu.lay_language.performClick();
        // Item 1 of the popup is Français in the default language list.
        pick(1);
        assertEquals("Français", AppSharedPreferences.getLanguageSelected(home));
        assertEquals("Français", menu.tv_language.getText().toString());
        // The notification label is translated along with the language name.
        assertEquals("Avis", menu.tv_notification.getText().toString());
        // The menu reload in the new language is asynchronous, so the test waits for the first
        // French title.
        waitFor(() -> titles(menu.lv_menu).startsWith("Nouvelles"));
        assertEquals("Nouvelles de la Ville,Planificateur de trajet,Ordures et recyclage,Loisirs et parcs,"
                + "Carte des installations,Recherche,Joindre le 311,", titles(menu.lv_menu));
        assertEquals("https://ottawa.ca/fr/ordures-et-recyclage", tap(home, menu.lv_menu, 2).getStringExtra("url"));
    }

    @Test
    public void loadMatchesStoredLanguageInAnyCaseSkipsBlankLanguagesAndKeepsOrderOfEqualKeys() {
        // Stored in upper case, yet it still matches "Français", so matching ignores case.
        AppSharedPreferences.setLanguageSelected(RuntimeEnvironment.getApplication(), "FRANÇAIS");
        // The blank entry between the commas is skipped rather than offered as a language.
        setAppInfo("language", "English, ,Français");
        menuRow("1", "links", "https://ottawa.ca/en/news");
        // Contact 311 is made visible and given key "1", the same as City News; it is listed
        // second, after City News, so rows with equal keys keep their order.
        menuRow("7", "show", "Yes");
        menuRow("7", "key", "1");
        HomeActivity home = launchAndLoad();
        LeftMenuFragment menu = home.menuLeft;
        assertEquals("Nouvelles de la Ville,Joindre le 311,Planificateur de trajet,Ordures et recyclage,"
                + "Loisirs et parcs,Carte des installations,Recherche,", titles(menu.lv_menu));
        assertEquals("", menu.list_data.get(0).getValue());
        assertEquals("Avis", menu.tv_notification.getText().toString());
    }

    @Test
    public void unlistedStoredLanguageFallsBackToNamesThePopupStillOffersTheFirstAndOneLanguageOffersNone() {
        // A language that is not in the list makes titles come from the plain name field, shown by
        // row 1 renamed to "News".
        AppSharedPreferences.setLanguageSelected(RuntimeEnvironment.getApplication(), "Deutsch");
        menuRow("1", "name", "News");
        HomeActivity home = launchAndLoad();
        LeftMenuFragment menu = home.menuLeft;
        assertTrue(titles(menu.lv_menu).startsWith("News,Trip Planner,"));
        menu.lay_language.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup still offers the first listed language, and picking it switches the menu to
        // English.
        assertEquals("English", popup.getMenu().getItem(0).getTitle().toString());
        pick(0);
        assertEquals("English", AppSharedPreferences.getLanguageSelected(home));
        waitFor(() -> titles(menu.lv_menu).startsWith("City News,"));

        // One language and an empty notification text; these only apply on the next reload.
        setAppInfo("language", "English");
        setAppInfo("notification", "");
        idleFor(500); // Home's onResume reload (resetMenu) is due
        // An empty notification text hides the notification row.
        waitFor(() -> menu.lay_notification.getVisibility() == View.GONE);
        menu.lay_language.performClick();
        // With a single language, the tap opens no new popup: the latest one is still the earlier
        // popup.
        assertSame(popup, ShadowPopupMenu.getLatestPopupMenu());
    }
}
