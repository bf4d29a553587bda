package com.eldero.android.platform.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.eldero.android.R;

/**
 * A text field with a delete mark at its end while it holds text; tapping the mark clears the text
 * and tells the OnDeleteListener.
 */
public class EditTextWithDelete extends AppCompatEditText {
    public interface OnDeleteListener {
        void onDelete();
    }

    private Drawable deleteMark;
    private OnDeleteListener onDeleteListener;

    public EditTextWithDelete(Context context) {
        super(context);
        init();
    }

    public EditTextWithDelete(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        deleteMark = ContextCompat.getDrawable(getContext(), R.drawable.edit_delete);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                showMark(s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        showMark(false);
    }

    private void showMark(boolean show) {
        Drawable[] d = getCompoundDrawables();
        setCompoundDrawablesWithIntrinsicBounds(d[0], d[1], show ? deleteMark : null, d[3]);
    }

    public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable mark = getCompoundDrawables()[2];
        if (mark != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingRight() - mark.getIntrinsicWidth()) {
            setText("");
            if (onDeleteListener != null) {
                onDeleteListener.onDelete();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
