package com.eldero.android.util.other;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical bar of labels; touching a label tells the listener which one.
 */
public class SideBar extends View {
    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String[] labels = new String[0];
    private OnTouchingLetterChangedListener listener;

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLabels(String[] labels) {
        this.labels = labels;
        invalidate();
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (labels.length == 0) {
            return;
        }
        float rowHeight = getHeight() / (float) labels.length;
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(Math.min(rowHeight * 0.8f, 12 * getResources().getDisplayMetrics().scaledDensity));
        for (int i = 0; i < labels.length; i++) {
            String label = labels[i].isEmpty() ? "" : labels[i].substring(0, 1);
            canvas.drawText(label, (getWidth() - paint.measureText(label)) / 2, rowHeight * (i + 0.8f), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (labels.length == 0 || getHeight() == 0) {
            return false;
        }
        int index = (int) (event.getY() / getHeight() * labels.length);
        if (index >= 0 && index < labels.length && listener != null && event.getAction() != MotionEvent.ACTION_UP) {
            listener.onTouchingLetterChanged(labels[index]);
        }
        return true;
    }
}
