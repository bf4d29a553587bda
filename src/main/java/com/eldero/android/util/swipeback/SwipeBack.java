package com.eldero.android.util.swipeback;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

/**
 * Swipe-back for one activity: a touch that starts at the left edge moves the content with the
 * finger and, let go past a third of the width, finishes the activity.
 */
public class SwipeBack {
    private static final int EDGE_DP = 20;
    private float startX = -1;

    /** Returns true when the swipe takes the event. */
    public boolean dispatch(Activity activity, MotionEvent ev) {
        View content = activity.findViewById(android.R.id.content);
        float edge = EDGE_DP * activity.getResources().getDisplayMetrics().density;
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
                        activity.finish();
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }
}
