/*
 * Lets the user type a query, fetches a search results page over HTTP, scrapes each result entry
 * with Jsoup and shows the entries in a list, opening a tapped entry in the web screen. The
 * keyboard search action resets the offset and calls performSearch. performSearch cancels any
 * running GetData and starts a new one. GetData builds the URL on the UI thread, parses in the
 * background, and appends its batch to list_data in onPostExecute. Scrolling to the end of the
 * list raises the offset and fetches the next batch into the same list. Listeners and the task
 * share page, key_search, isLoading and list_data.
 */
package com.ixdeno.cityofottawahelper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.ixdeno.cityofottawahelper.adapter.SearchAdapter;
import com.ixdeno.cityofottawahelper.model.SearchModel;
import com.ixdeno.cityofottawahelper.utils.AppSharedPreferences;
import com.ixdeno.cityofottawahelper.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class SearchActivity extends BaseActivity {

    Context context;
    EditText et_search;
    ImageView iv_cancel;
    ListView lv_search;
    TextView tv_cancel;
    RelativeLayout lay_progress;
    RelativeLayout lay_load_more;
    RelativeLayout lay_home;

    SearchAdapter adapter;

    /**
     * Handed to the adapter when it is first created. Every change to it is followed by
     * notifyDataSetChanged, and it is only changed on the UI thread.
     */
    List<SearchModel> list_data = new ArrayList<SearchModel>();

    /**
     * The system property "search.url" can replace this default. GetData appends "&q=" and
     * "&first=", so the value must already contain a query string.
     */
    String url_default = System.getProperty("search.url", "https://www.bing.com/search?FORM=PERE");
    /**
     * This is a result offset sent as first=, not a page count: 1, then 11, 21 and so on as each
     * load-more adds 10.
     */
    int page = 1;
    String key_search = "";
    /**
     * True from a task's onPreExecute until its onPostExecute, and the scroll listener checks it
     * so it does not start overlapping loads.
     */
    boolean isLoading = false;
    GetData task;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        AppSharedPreferences.setIsHomeScreen(context,false);
        getGATracker(AppSharedPreferences.getGA_ID(this));
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_search);
        lay_home = (RelativeLayout)findViewById(R.id.lay_home);
        et_search = (EditText)findViewById(R.id.et_search);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        iv_cancel = (ImageView) findViewById(R.id.iv_cancel);
        lv_search = (ListView)findViewById(R.id.lv_search);
        lay_progress = (RelativeLayout)findViewById(R.id.lay_progress);
        lay_load_more = (RelativeLayout)findViewById(R.id.lay_load_more);
        listener();
        // touch mode none: the sliding menu cannot be opened by swiping
        getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK) {
            // On RESULT_OK from the web or map screen, this screen closes itself 150 ms later.
            if(requestCode == REQUEST_WEB_CODE || requestCode == REQUEST_MAP_CODE) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finishActivity();
                    }
                }, 150);
            }
        }
    }

    private void listener(){
        lay_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_search.setText("");
            }
        });
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action with non-blank text starts a query. Returning
                // false for anything else leaves the event to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH && !et_search.getText().toString().trim().equals("")) {
                    InputMethodManager in = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    in.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
                    // An offset of 1 makes onPreExecute clear the previous results and show the
                    // full progress view. isLoading is cleared here and set again by the new task.
                    page =1;
                    key_search = et_search.getText().toString().trim();
                    isLoading = false;
                    performSearch();
                    return true;
                }
                return false;
            }
        });

        lv_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes list_data, which is the list the adapter shows.
                SearchModel model = list_data.get(position);
                openWebActivity(model.getLinkRedirect().trim(), AppSharedPreferences.getBannerId(context));
            }
        });

        lv_search.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // This fires when the last row is visible. firstVisibleItem > 0 requires the list
                // to be scrolled, so a short list that fits on screen does not page by itself. For
                // example, with 10 rows, firstVisibleItem 4 and 6 visible rows, 4 + 6 = 10 and
                // page goes from 1 to 11.
                if (totalItemCount > 0 && (firstVisibleItem + visibleItemCount == totalItemCount)) {
                    // onScroll fires repeatedly while the end is visible. Once onPreExecute sets
                    // isLoading, these calls return here instead of starting duplicate loads.
                    if (isLoading) {
                        return;
                    } else {
                        if (firstVisibleItem > 0) {
                            page = page+10;
                            performSearch();
                        }
                    }
                }
            }
        });


    }

    private void performSearch(){
        // A pending request of an earlier query is cancelled, so its results never reach the list.
        if(task != null) task.cancel(true);
        task = new GetData();
        task.execute();
    }

    private void changeAdapter(){
        // The first call creates and attaches the adapter. Later calls only refresh it.
        if(adapter == null){
            adapter = new SearchAdapter(context, list_data);
            lv_search.setAdapter(adapter);
        }else{
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes only literal <strong> and </strong> tags. Any other markup in the text is kept.
     */
    private String removeStrongTag(String data){
        String result = data.replace("<strong>","");
        result = result.replace("</strong>","");
        return result;
    }

    private class GetData extends AsyncTask<Void,Void,Void>{
        String url = "";
        /** Filled off the UI thread and handed to list_data in onPostExecute. */
        List<SearchModel> results = new ArrayList<SearchModel>();
        boolean failed = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Query and search context are joined with a space and encoded together. For example,
            // key "pool" and context "X" on the second batch give "&q=pool%20X&first=11".
            url = url_default+"&q="+Uri.encode(key_search+" "+AppSharedPreferences.getSearchContext(context))+"&first="+page;
            Log.i("url",url);
            isLoading = true;
            // An offset of 1 means a new query, so old rows are cleared and the full-screen
            // progress view shows. A later offset keeps the rows and shows the load-more footer.
            if(page==1){
                list_data.clear();
                if(adapter!=null){
                    adapter.notifyDataSetChanged();
                }
                lay_progress.setVisibility(View.VISIBLE);
                lay_load_more.setVisibility(View.GONE);
            }else {
                lay_progress.setVisibility(View.GONE);
                lay_load_more.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // On an IOException, or a page without the expected elements, the trace is printed,
            // any results already read are kept and the failure is reported. onPostExecute still
            // runs, so the spinners hide and isLoading is reset.
            try {
                Document document = Jsoup.connect(url).get();
                // Each b_algo entry needs an h2 with a link, a b_attribution with a cite and a
                // b_caption with a p. If any of these, or the #b_results container, is missing,
                // first() yields null and the resulting NullPointerException ends the loop.
                Elements elements = document.select("#b_results").first().getElementsByClass("b_algo");
                for(Element el : elements){
                    SearchModel model = new SearchModel();
                    // The title is the inner HTML of the heading link, and the redirect target is
                    // that same link's href.
                    String title = el.getElementsByTag("h2").first().getElementsByTag("a").first().html();
                    model.setTitle(removeStrongTag(title));
                    String link = el.getElementsByClass("b_attribution").first().getElementsByTag("cite").first().html();
                    model.setLink(removeStrongTag(link));
                    String description= el.getElementsByClass("b_caption").first().getElementsByTag("p").first().text();
                    model.setDescription(removeStrongTag(description));
                    model.setLinkRedirect(el.getElementsByTag("h2").first().getElementsByTag("a").first().attr("href"));
                    results.add(model);
                }
            } catch (IOException | NullPointerException e) {
                e.printStackTrace();
                failed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            isLoading = false;
            lay_progress.setVisibility(View.GONE);
            lay_load_more.setVisibility(View.GONE);
            // The batch is appended even after a failure, so entries parsed before the error still
            // appear below earlier rows.
            list_data.addAll(results);
            changeAdapter();
            if(failed) Utils.showToastShort(context, getString(R.string.search_failed));
        }
    }

}
