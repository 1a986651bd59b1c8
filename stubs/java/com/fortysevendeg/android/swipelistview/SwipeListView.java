/*
 * Stand-in for the outside swipe-list library: a ListView keeping the swipe settings the app
 * gives it. Rows show their delete control directly, so no swipe is needed to reach it.
 */
package com.fortysevendeg.android.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class SwipeListView extends ListView {

    /**
     * These are only stored, never read, so rows never swipe here, unlike the library, which
     * drives its row swipes by these settings.
     */
    private int swipeMode;
    private int swipeActionLeft;
    private int swipeActionRight;
    private float offsetRight;
    private long animationTime;
    private boolean swipeOpenOnLongPress;

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeMode(int swipeMode) {
        this.swipeMode = swipeMode;
    }

    public void setSwipeActionLeft(int swipeActionLeft) {
        this.swipeActionLeft = swipeActionLeft;
    }

    public void setSwipeActionRight(int swipeActionRight) {
        this.swipeActionRight = swipeActionRight;
    }

    public void setOffsetRight(float offsetRight) {
        this.offsetRight = offsetRight;
    }

    public void setAnimationTime(long animationTime) {
        this.animationTime = animationTime;
    }

    public void setSwipeOpenOnLongPress(boolean swipeOpenOnLongPress) {
        this.swipeOpenOnLongPress = swipeOpenOnLongPress;
    }
}
