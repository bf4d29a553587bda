package com.eldero.android.util.swipeback;

import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;

/** An activity the user closes by swiping from the left edge to the right (see SwipeBack). */
public class SwipeBackActivity extends AppCompatActivity {
    private final SwipeBack swipeBack = new SwipeBack();

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return swipeBack.dispatch(this, ev) || super.dispatchTouchEvent(ev);
    }
}
