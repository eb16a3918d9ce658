/*
 * Drives SearchActivity through its list: a query fills the first page, scrolling to the last row
 * loads the next page, and a tap opens WebViewActivity with the row's link and a banner id. The
 * helpers read rows by adapter position. The second test points the search at a page without
 * results to check that the list stays empty and the load ends.
 */
package com.ixdeno.cityofottawahelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SearchTest extends AppTestBase {

    static View row(ListView list, int position) {
        // Runs pending layout so the list's children match its adapter before they are read.
        idleFor(0);
        // Children are indexed from the first visible row, so position 10 with first visible 8 is
        // child 2; null if that row is not laid out.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void queryListsResultsLoadsMoreOnScrollAndOpensTheTappedOne() {
        HomeActivity home = launchAndLoad();
        int item = 0;
        // Walks to the first menu entry flagged as search; throws IndexOutOfBoundsException if
        // none is.
        while (!home.menuLeft.list_data.get(item).isSearch()) {
            item++;
        }
        row(home.menuLeft.lv_menu, item).performClick();
        idleFor(50);
        Intent intent = shadowOf(home).getNextStartedActivity();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();

        search.et_search.setText("parking");
        search.et_search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> search.adapter != null);
        View first = row(search.lv_search, 0);
        assertEquals("Winter Parking Ban - City of Ottawa", text(first, R.id.tv_title));
        assertEquals("https://ottawa.ca/en/parking-roads-and-travel/parking/winter-parking", text(first, R.id.tv_link));
        assertTrue(text(first, R.id.tv_description).startsWith("Overnight winter parking bans are declared"));
        assertEquals(10, search.list_data.size());

        // Selecting the last of the ten rows triggers the next page, which adds three results to
        // make 13.
        search.lv_search.setSelection(9);
        waitFor(() -> search.list_data.size() == 13 && !search.isLoading);
        assertEquals("Contact 311 - City of Ottawa", search.list_data.get(10).getTitle());
        search.lv_search.performItemClick(row(search.lv_search, 10), 10, 10);
        Intent web = shadowOf(search).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://ottawa.ca/en/contact-us", web.getStringExtra("url"));
        assertEquals("ca-app-pub-0000000000000000/1111111111", web.getStringExtra("banner_id"));

        // A blank query is ignored: the list keeps its 13 rows and no progress is shown.
        search.et_search.setText("   ");
        search.et_search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(13, search.list_data.size());
        assertEquals(View.GONE, search.lay_progress.getVisibility());
        search.et_search.setText("parking");
        search.et_search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The second query is sent before the first finishes; once loading ends the list holds
        // only its ten results, not the first query's.
        search.et_search.setText("garbage");
        search.et_search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> !search.isLoading);
        assertEquals("Garbage and Recycling - City of Ottawa", search.list_data.get(0).getTitle());
        assertEquals(10, search.list_data.size());
        search.iv_cancel.performClick();
        assertEquals("", search.et_search.getText().toString());
        search.lay_home.performClick();
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
    }

    @Test
    public void pageWithoutResultsListsNothingAndEndsTheLoad() {
        // Restored right after setup, so the test relies on the activity reading the search URL
        // while it is being created.
        System.setProperty("search.url", backend.url() + "files/ad_video.html?FORM=PERE");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        System.setProperty("search.url", AppTestBase.search.url());
        search.et_search.setText("parking");
        search.et_search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> !search.isLoading);
        assertEquals(0, search.list_data.size());
        assertEquals(View.GONE, search.lay_progress.getVisibility());
    }
}
