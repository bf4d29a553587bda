/*
 * Shows a full-screen popup dialog whose confirm button runs the caller's click listener, while
 * the close icon or the root touch handler dismisses it. The inflated view and its controls live
 * in static fields, so each new instance replaces them and popview returns the view of the most
 * recently built popup.
 */
package com.almerix.next;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

public class popwin_almerix extends PopupWindow {
    public static View view, view2;
    public static ImageView x;
    public static RelativeLayout firstlayout, secondlayout, thirdlayout, fourthlayout;
    public static Button ok;

    public popwin_almerix(Context context, View.OnClickListener itemsOnClick) {
        view = LayoutInflater.from(context).inflate(R.layout.dailog_almerix, null);
        x = (ImageView) view.findViewById(R.id.x);
        ok = (Button) view.findViewById(R.id.ok);
        x.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popwin_almerix.this.dismiss();
            }
        });
        setOutsideTouchable(true);

        // a touch released above the dialog content closes the popup
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getTop is measured from the marker view's parent, while the touch y is relative
                // to the root, so the two agree when that parent is the root. For example, with
                // the marker at top 600, a release at y 400 dismisses and one at y 700 does not.
                int height = popview().findViewById(R.id.height).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true consumes every touch on the root, including downs and moves that
                // never dismiss.
                return true;
            }
        });

        this.setContentView(view);

        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        this.setFocusable(true);

        // Black at alpha 0x30, about 19 percent opacity, dims the screen behind the dialog.
        ColorDrawable dw = new ColorDrawable(0x30000000);

        this.setBackgroundDrawable(dw);

        this.setAnimationStyle(R.style.take_photo_anim);

        ok.setOnClickListener(itemsOnClick);

    }

    public static View popview() {
        return view;
    }

}
