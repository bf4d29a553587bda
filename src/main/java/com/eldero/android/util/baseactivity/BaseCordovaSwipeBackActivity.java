package com.eldero.android.util.baseactivity;

import android.view.MotionEvent;

import com.eldero.android.util.swipeback.SwipeBack;

import org.apache.cordova.CordovaActivity;

/**
 * A Cordova screen the user closes by swiping from the left edge to the right, as the other
 * swipe-back screens.
 */
public class BaseCordovaSwipeBackActivity extends CordovaActivity {
    private final SwipeBack swipeBack = new SwipeBack();

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return swipeBack.dispatch(this, ev) || super.dispatchTouchEvent(ev);
    }
}
