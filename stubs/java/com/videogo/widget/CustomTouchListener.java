// Stand-in for the IP-camera cloud SDK (its cloud service and cameras cannot be had here).
package com.videogo.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Gesture decoder for a video surface. It reports single and double taps; zoom and drag are not
 * decoded by the stand-in.
 */
public abstract class CustomTouchListener implements View.OnTouchListener {
    private GestureDetector mDetector;

    public abstract boolean canZoom(float scale);

    public abstract boolean canDrag(int direction);

    public abstract void onSingleClick();

    public abstract void onDoubleClick(MotionEvent e);

    public abstract void onZoom(float scale);

    public abstract void onZoomChange(float scale, CustomRect oRect, CustomRect curRect);

    public abstract void onDrag(int direction, float distance, float rate);

    public abstract void onEnd(int mode);

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (mDetector == null) {
            mDetector = new GestureDetector(v.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    onSingleClick();
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    onDoubleClick(e);
                    return true;
                }
            });
        }
        mDetector.onTouchEvent(event);
        return true;
    }
}
