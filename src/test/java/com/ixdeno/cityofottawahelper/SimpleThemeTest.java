/*
 * Checks the Simple home theme, where a grid of menu tiles replaces the main layout and the
 * sliding menu stays closed. simple() sets the theme before launching, then waits for tiles and
 * for the menu's progress view to hide. The tests read tile titles, colours, the language and
 * notification labels and the badge. One test covers the tap highlight, the other a personal menu
 * saved in preferences.
 */
package com.ixdeno.cityofottawahelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixdeno.cityofottawahelper.model.MainMenuModel;
import com.ixdeno.cityofottawahelper.model.MenuModel;
import com.ixdeno.cityofottawahelper.utils.AppSharedPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class SimpleThemeTest extends AppTestBase {

    static HomeActivity simple() {
        setAppInfo("theme", "Simple");
        HomeActivity h = launchAndLoad();
        // The grid fills asynchronously, so it is read only after it has children and loading has
        // ended.
        waitFor(() -> h.gvSimple.getChildCount() > 0 && h.menuLeft.lay_progress.getVisibility() == View.GONE);
        return h;
    }

    static String title(HomeActivity h, int i) {
        return ((TextView) h.gvSimple.getChildAt(i).findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void simpleGridWithColoursLanguageBadgeTapAnimationAndNoSlidingMenu() {
        // Only the part before the comma, Alerts, is expected on the label while the language
        // reads English.
        setAppInfo("notification", "Alerts, Avis");
        HomeActivity h = simple();
        assertEquals(View.GONE, h.layMain.getVisibility());
        assertEquals(View.VISIBLE, h.laySimple.getVisibility());
        assertEquals(7, h.gvSimple.getAdapter().getCount());
        assertEquals("City News", title(h, 0));
        assertEquals(3, h.gvSimple.getNumColumns());
        assertEquals(0xFF1A5276, ((GradientDrawable) h.vSimpleBackground.getBackground()).getColor().getDefaultColor());
        assertEquals(0xFFD4AC0D, ((ColorDrawable) h.vSimpleLine.getBackground()).getColor());
        assertEquals("English", h.tvSimpleLanguage.getText().toString());
        assertEquals("Alerts", h.tvSimpleNotification.getText().toString());
        assertEquals(View.VISIBLE, h.tvSimpleNotificationBadgeNumber.getVisibility());
        assertEquals("4", h.tvSimpleNotificationBadgeNumber.getText().toString());
        assertFalse(h.getSlidingMenu().isMenuShowing());
        assertEquals(2, h.getSlidingMenu().getTouchModeAbove());

        View icon = h.gvSimple.getChildAt(0).findViewById(R.id.iv_icon);
        // The tap gives the tile's icon a red border of the selected width, read here through
        // reflection.
        h.gvSimple.getChildAt(0).findViewById(R.id.lay_main).performClick();
        assertEquals(Color.RED, (int) ReflectionHelpers.getField(icon, "borderColor"));
        assertEquals(h.getResources().getDimension(R.dimen.item_selected_border_width),
                (float) ReflectionHelpers.getField(icon, "borderWidth"), 0);
        // The highlight lasts 600 ms: still red after 599, back to the normal border colour one
        // millisecond later.
        idleFor(599);
        assertEquals(Color.RED, (int) ReflectionHelpers.getField(icon, "borderColor"));
        idleFor(1);
        assertEquals(h.getColor(R.color.color_icon_border), (int) ReflectionHelpers.getField(icon, "borderColor"));
    }

    @Test
    public void savedPersonalMenuLosesResetTileKeepsOrderTakesFreshTitlesAndFitsColumns() {
        MainMenuModel saved = new MainMenuModel();
        for (JsonObject row : backend.objects("Menu")) {
            // The pattern matches a key of exactly 1 or 3, so two backend rows are saved, each
            // with only its id and show set to yes.
            if (row.get("key").getAsString().matches("[13]")) {
                MenuModel m = new MenuModel();
                m.setObject_id(row.get("objectId").getAsString());
                m.setShow("yes");
                saved.getList_menu().add(m);
            }
        }
        // An entry titled Reset with no id, which the grid is expected to drop.
        MenuModel reset = new MenuModel();
        reset.setTitle("Reset");
        saved.getList_menu().add(reset);
        AppSharedPreferences.setMenuList(RuntimeEnvironment.getApplication(), saved);
        // With no notifications the badge hides.
        backend.clear("Notification");

        HomeActivity h = simple();
        // Two tiles fit in two columns instead of three; their titles must come from the backend,
        // since the saved entries carry none.
        assertEquals(2, h.gvSimple.getAdapter().getCount());
        assertEquals(2, h.gvSimple.getNumColumns());
        assertEquals("Garbage and Recycling", title(h, 0));
        assertEquals("City News", title(h, 1));
        assertEquals(View.GONE, h.tvSimpleNotificationBadgeNumber.getVisibility());
    }
}
