/*
 * Tests the Personal theme's tile grid: the options popup on lay_menu, edit mode with removal,
 * drag reordering, the language reload and the Reset tile. personal sets the theme, launches, and
 * waits until menuPersonalAdapter is replaced, which marks the delayed reload after the first
 * load. shown reads the adapter and saved reads the list stored in AppSharedPreferences; the tests
 * check both so the grid and the stored order stay the same. drag replays a full drag gesture by
 * dispatching four synthetic DragEvents to the grid.
 */
package com.ixdeno.cityofottawahelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.view.DragEvent;
import android.view.Menu;
import android.view.SurfaceControl;
import android.view.View;
import android.widget.PopupMenu;

import com.ixdeno.cityofottawahelper.model.MenuModel;
import com.ixdeno.cityofottawahelper.utils.AppSharedPreferences;
import com.ixdeno.cityofottawahelper.view.TileView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

public class PersonalThemeTest extends AppTestBase {

    /**
     * The default titles with the Reset tile last; joined with "," and no trailing comma, as shown
     * and saved produce.
     */
    static final String KEYS = "City News,Trip Planner,Garbage and Recycling,Recreation and Parks,"
            + "City Facilities Map,Search,Contact 311,Reset";

    static HomeActivity personal() {
        setAppInfo("theme", "Personal");
        HomeActivity h = launchAndLoad();
        Object first = h.menuPersonalAdapter;
        // The first adapter is remembered, then 500 ms make the reload due; only its new adapter
        // is tested.
        idleFor(500);
        waitFor(() -> h.menuPersonalAdapter != first);
        return h;
    }

    static String saved(HomeActivity h) {
        List<String> t = new ArrayList<>();
        for (MenuModel m : AppSharedPreferences.getMenuList(h).getList_menu()) t.add(m.getTitle());
        return String.join(",", t);
    }

    static String shown(HomeActivity h) {
        List<String> t = new ArrayList<>();
        for (int i = 0; i < h.menuPersonalAdapter.getCount(); i++) t.add(((MenuModel) h.menuPersonalAdapter.getItem(i)).getTitle());
        return String.join(",", t);
    }

    static TileView tile(HomeActivity h, int i) {
        // Idling the main looper lets the grid lay out its children after a change, before
        // getChildAt.
        shadowOf(Looper.getMainLooper()).idle();
        return (TileView) h.gv_menu_personal.getChildAt(i);
    }

    /**
     * The item is found by title, so tests do not depend on popup order; an absent title gives
     * index -1 and getItem fails the test.
     */
    static void pick(View anchor, String title) {
        anchor.performClick();
        PopupMenu p = ShadowPopupMenu.getLatestPopupMenu();
        Menu m = p.getMenu();
        List<String> t = new ArrayList<>();
        for (int i = 0; i < m.size(); i++) t.add(m.getItem(i).getTitle().toString());
        shadowOf(p).getOnMenuItemClickListener().onMenuItemClick(m.getItem(t.indexOf(title)));
    }

    static void drag(HomeActivity h, int a, int b) {
        // Start is sent at tile a, then location, drop and end at tile b.
        int[] act = {DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DRAG_LOCATION, DragEvent.ACTION_DROP,
                DragEvent.ACTION_DRAG_ENDED};
        for (int i = 0; i < 4; i++) {
            View c = tile(h, i == 0 ? a : b);
            // DragEvent.obtain is hidden, so it is called by reflection with its full parameter
            // list. Each event is at a tile's centre, e.g. left 0 and width 100 give x 50.
            h.gv_menu_personal.dispatchDragEvent(ReflectionHelpers.callStaticMethod(DragEvent.class, "obtain",
                    from(int.class, act[i]), from(float.class, c.getLeft() + c.getWidth() / 2f),
                    from(float.class, c.getTop() + c.getHeight() / 2f), from(float.class, 0f), from(float.class, 0f),
                    from(int.class, 0), from(Object.class, "FAVORITE_TILE"), from(ClipDescription.class, null),
                    from(ClipData.class, null), from(SurfaceControl.class, null),
                    from(com.android.internal.view.IDragAndDropPermissions.class, null), from(boolean.class, false)));
        }
    }

    @Test
    public void personalTilesWithOptionsPopupEditingRemovalAndTapAnimation() {
        HomeActivity h = personal();
        assertEquals(KEYS, shown(h));
        assertEquals(KEYS, saved(h));
        assertFalse(h.getSlidingMenu().isMenuShowing());
        // The Reset tile sits at index 7, after the seven menu tiles.
        assertEquals(View.VISIBLE, tile(h, 7).lay_main.getVisibility());

        pick(h.lay_menu, "Hide items");
        // Hide items hides the whole tile area; Show items brings it back.
        assertEquals(View.GONE, h.lay_personal.getVisibility());
        pick(h.lay_menu, "Show items");
        assertEquals(View.VISIBLE, h.lay_personal.getVisibility());

        pick(h.lay_menu, "Edit items");
        // Edit mode shows the remove button on ordinary tiles but not on Reset.
        assertEquals(View.VISIBLE, tile(h, 0).iv_remove.getVisibility());
        assertEquals(View.GONE, tile(h, 7).iv_remove.getVisibility());
        // In edit mode a tile tap starts nothing.
        tile(h, 1).performClick();
        idleFor(100);
        assertNull(shadowOf(h).getNextStartedActivity());
        tile(h, 1).iv_remove.performClick();
        // Removing Trip Planner updates both storage and the grid at once.
        assertEquals(KEYS.replace("Trip Planner,", ""), saved(h));
        assertEquals(KEYS.replace("Trip Planner,", ""), shown(h));
        pick(h.lay_menu, "Done editing");
        assertEquals(View.GONE, tile(h, 0).iv_remove.getVisibility());

        // A long click toggles edit mode on, and a second one turns it off.
        tile(h, 2).performLongClick();
        assertEquals(View.VISIBLE, tile(h, 0).iv_remove.getVisibility());
        tile(h, 2).performLongClick();
        assertEquals(View.GONE, tile(h, 0).iv_remove.getVisibility());

        pick(h.lay_menu, "Help");
        assertEquals(h.getString(R.string.help_alert),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        TileView t = tile(h, 0);
        t.performClick();
        // A tap draws a red border at the selected width; it stays red for 599 ms, the icon border
        // colour returns at 600 ms, and only then does the page start.
        assertEquals(Color.RED, (int) ReflectionHelpers.getField(t.iv_icon, "borderColor"));
        assertEquals(h.getResources().getDimension(R.dimen.item_selected_border_width),
                (float) ReflectionHelpers.getField(t.iv_icon, "borderWidth"), 0);
        idleFor(599);
        assertEquals(Color.RED, (int) ReflectionHelpers.getField(t.iv_icon, "borderColor"));
        idleFor(1);
        assertEquals(h.getColor(R.color.color_icon_border), (int) ReflectionHelpers.getField(t.iv_icon, "borderColor"));
        assertEquals(WebViewActivity.class.getName(),
                shadowOf(h).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dragOrderIsSavedAndKeptByRemovalButResetTileCannotLeaveLastPlace() {
        HomeActivity h = personal();
        // Dropping tile 0 on tile 2 moves City News to index 2, and the two tiles after it shift
        // left.
        drag(h, 0, 2);
        String moved = KEYS.replace("City News,Trip Planner,Garbage and Recycling",
                "Trip Planner,Garbage and Recycling,City News");
        assertEquals(moved, saved(h));
        assertEquals(moved, shown(h));
        // Dropping Contact 311 on Reset changes nothing, so Reset stays last.
        drag(h, 6, 7);
        assertEquals(moved, saved(h));
        assertEquals(moved, shown(h));

        pick(h.lay_menu, "Edit items");
        tile(h, 0).iv_remove.performClick();
        // substring(13) drops "Trip Planner,", which is 13 characters, after removing the first
        // tile.
        assertEquals(moved.substring(13), saved(h));
        assertEquals(moved.substring(13), shown(h));
    }

    @Test
    public void languageReloadKeepsSavedOrderWithNewTitlesAndResetRebuildsFromServer() {
        HomeActivity h = personal();
        // The first two tiles are swapped before the language changes.
        drag(h, 0, 1);
        pick(h.lay_language, "Français");
        // The French titles appear in the saved, dragged order rather than in server order.
        waitFor(() -> shown(h).startsWith("Planificateur de trajet,Nouvelles de la Ville,Ordures"));
        assertEquals(shown(h), saved(h));

        tile(h, 7).performClick();
        // The Reset tile asks for confirmation; the negative button keeps the dragged order.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(saved(h).startsWith("Planificateur"));
        tile(h, 7).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button rebuilds the tiles in server order with French titles, and Reset
        // stays last.
        waitFor(() -> shown(h).startsWith("Nouvelles de la Ville,Planificateur"));
        assertEquals(shown(h), saved(h));
        assertTrue(saved(h).endsWith(",Reset"));
    }
}
