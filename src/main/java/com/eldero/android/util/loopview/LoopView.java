package com.eldero.android.util.loopview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A wheel picker of items; OnItemSelectedListener names it.
 */
public class LoopView extends View {

    public LoopView(Context context) {
        super(context);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
