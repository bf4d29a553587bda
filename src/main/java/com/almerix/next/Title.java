/*
 * Provides a reusable title bar view. It inflates a bar layout, adds it as its child and forwards
 * clicks on the back and close views to listeners registered by the host screen. The listeners are
 * stored in fields and read at click time, so onback and onclose may be called at any point before
 * the first click on the matching view.
 */
package com.almerix.next;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Title extends RelativeLayout {
    private View view;
    private TextView mTitleName;
    private TextView mBackBtn;
    private TextView mCloseBtn;
    private TextView shenfenzhengt;
    private TextView namet;
    onchenck backListener;
    onclose closeListener;

    public Title(Context context) {
        super(context);
        init(context);
    }

    public Title(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    /**
     * Both constructors end here, so the child views exist and the click handlers are wired as
     * soon as the view is created, whether from code or from XML.
     */
    private void init(Context context) {
        view = LayoutInflater.from(context).inflate(R.layout.title_bar_normal, null);
        mTitleName = (TextView) view.findViewById(R.id.title_name);
        mCloseBtn = (TextView) view.findViewById(R.id.webclose);
        shenfenzhengt = (TextView) view.findViewById(R.id.shenfenzhengt);
        mBackBtn = (TextView) view.findViewById(R.id.back_btn);
        addView(view);
        onclic();
    }

    public void settitleName(String s) {
        mTitleName.setText(s);
    }


    public void settitleClose(String wenzi, String yanse) {
        mCloseBtn.setText(wenzi);
        // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException for text it cannot parse.
        mCloseBtn.setTextColor(Color.parseColor(yanse));
        mCloseBtn.setVisibility(VISIBLE);
    }

    private void onclic() {
        mBackBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the stored listener directly, so onback must have been called before the
                // back view is clicked.
                backListener.back(v);
            }
        });
        mCloseBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeListener.close(v);
            }
        });
    }

    public void onback(onchenck onchenck) {
        backListener = onchenck;

    }

    public void onclose(onclose onclose) {
        closeListener = onclose;

    }

    public interface onchenck {
        void back(View v);
    }

    public interface onclose {
        void close(View v);
    }
}
