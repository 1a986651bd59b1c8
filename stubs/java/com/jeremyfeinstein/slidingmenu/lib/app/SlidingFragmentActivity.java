/*
 * Stand-in for the outside sliding-menu library's activity: a FragmentActivity whose behind
 * view is a SlidingMenu laid over its content.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {

    private SlidingMenu slidingMenu;

    public void setBehindContentView(int layoutResId) {
        getSlidingMenu().removeAllViews();
        getLayoutInflater().inflate(layoutResId, slidingMenu, true);
    }

    public SlidingMenu getSlidingMenu() {
        // Made lazily and laid over the content, where the library builds the menu in onCreate.
        if (slidingMenu == null) {
            slidingMenu = new SlidingMenu(this);
            addContentView(slidingMenu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return slidingMenu;
    }

    public void toggle() {
        getSlidingMenu().toggle();
    }
}
