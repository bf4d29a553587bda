package com.eldero.android.util.swipeback;

import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;

/**
 * An activity the user closes by swiping from the left edge to the right: the content follows the
 * finger and, let go past a third of the width, the activity finishes.
 */
public class SwipeBackActivity extends AppCompatActivity {
    private static final int EDGE_DP = 20;
    private float startX = -1;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View content = findViewById(android.R.id.content);
        float edge = EDGE_DP * getResources().getDisplayMetrics().density;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = ev.getX() <= edge ? ev.getX() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (startX >= 0 && content != null) {
                    content.setTranslationX(Math.max(0, ev.getX() - startX));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (startX >= 0 && content != null) {
                    boolean far = ev.getX() - startX > content.getWidth() / 3f;
                    content.setTranslationX(0);
                    startX = -1;
                    if (far && ev.getAction() == MotionEvent.ACTION_UP) {
                        finish();
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
