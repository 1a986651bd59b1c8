/*
 * Stand-in for the outside sliding-menu library: a panel over the screen's left side that
 * toggle() shows and hides. Only the members the app calls.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int TOUCHMODE_NONE = 2;

    private int mode = LEFT;
    private int touchModeAbove = TOUCHMODE_NONE;
    private int behindOffset;
    private float fadeDegree;
    private float behindScrollScale;

    public SlidingMenu(Context context) {
        super(context);
        setVisibility(GONE);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setShadowWidthRes(int resId) {
        // The size is read and then dropped; the library sets the shadow width from it.
        getResources().getDimensionPixelSize(resId);
    }

    public void setShadowDrawable(Drawable drawable) {
        setForeground(drawable);
    }

    /** The part of the screen the open menu leaves uncovered, in px. */
    public void setBehindOffset(int px) {
        behindOffset = Math.max(0, px);
        setPadding(0, 0, behindOffset, 0);
    }

    public void setFadeDegree(float fadeDegree) {
        this.fadeDegree = fadeDegree;
    }

    public void setTouchModeAbove(int touchModeAbove) {
        this.touchModeAbove = touchModeAbove;
    }

    public void setBehindScrollScale(float behindScrollScale) {
        this.behindScrollScale = behindScrollScale;
    }

    public boolean isMenuShowing() {
        return getVisibility() == VISIBLE;
    }

    public void toggle() {
        // Flips visibility at once, where the library slides the content aside.
        setVisibility(isMenuShowing() ? GONE : VISIBLE);
    }
}
