// Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu, not served by any registry):
// a support FragmentActivity whose window content is a SlidingMenu (menu behind, the screen above).
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * The SlidingMenu exists from onCreate on, but is only put into the window by the screen's own
 * setContentView (or, for a screen that never calls it, in onStart before fragments attach), so
 * window features can still be requested between super.onCreate and setContentView.
 */
public class SlidingFragmentActivity extends FragmentActivity {

    private SlidingMenu mSlidingMenu;
    private boolean mInstalled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSlidingMenu = new SlidingMenu(this);
    }

    @Override
    protected void onStart() {
        installSlidingMenu();
        super.onStart();
    }

    public SlidingMenu getSlidingMenu() {
        return mSlidingMenu;
    }

    /** Sets the menu's layout; it holds the container the menu fragment goes into. */
    public void setBehindContentView(int layoutResID) {
        mSlidingMenu.setMenu(layoutResID);
    }

    @Override
    public void setContentView(int layoutResID) {
        mSlidingMenu.setContent(layoutResID);
        installSlidingMenu();
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, null);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        mSlidingMenu.setContent(view, params);
        installSlidingMenu();
    }

    private void installSlidingMenu() {
        if (!mInstalled) {
            mInstalled = true;
            super.setContentView(mSlidingMenu, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }
}
