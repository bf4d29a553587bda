package com.eldero.android.util.alert;

import android.view.Gravity;

import com.eldero.android.R;

/**
 * The animation of an alert's content: sliding from or to the bottom, fading in the centre.
 */
public class AlertAnimateUtil {

    public static int getAnimationResource(int gravity, boolean isInAnimation) {
        if (gravity == Gravity.BOTTOM) {
            return isInAnimation ? R.anim.slide_in_bottom : R.anim.slide_out_bottom;
        }
        return isInAnimation ? R.anim.fade_in : R.anim.fade_out;
    }
}
