/*
 * Shows an in-activity overlay that offers to switch to a given province and city, drawn by adding
 * views to the activity's content view rather than by opening a Dialog window. The constructor
 * builds the views and then loads the animations, so show can run straight away. Either button
 * stores the city under "noshow" with SPUtils; the confirm button also calls listener.changeCity.
 * dismiss plays the exit animations and removes the overlay afterwards, while isDismissing ignores
 * repeated dismiss calls. The context must be an Activity.
 */
package com.eldero.android.util.alert;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenghj.android.utilslibrary.SPUtils;
import com.eldero.android.R;
import com.eldero.android.util.loopview.LoopView;
import com.eldero.android.util.loopview.OnItemSelectedListener;

public class ChangeCityAlert implements OnItemSelectedListener {
    /**
     * Centres the dialog body vertically at full width and wrap-content height inside the
     * full-screen overlay.
     */
    private final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
    ViewGroup decorView; //activity的根View
    ViewGroup rootView; //外层容器，'模糊'的灰色背景
    private ViewGroup contentContainer; //内层容器，对话框主题内容
    private Animation inAnim; //弹入动画
    private Animation outAnim; //弹出动画
    private Animation bgAnim; //'模糊'背景弹入动画
    private Animation bgAnimOut; //'模糊'背景弹出动画
    /**
     * True from the start of the exit animation until the overlay has been removed, so a second
     * dismiss in that window does nothing.
     */
    boolean isDismissing;//动画运行时点击无效

    private Context context;
    private OnClickChageListener listener;
    private String city;
    private String province;

    public ChangeCityAlert(Context context, OnClickChageListener listener,String province,String city) {
        this.listener = listener;
        this.context = context;
        this.province = province;
        this.city = city;
        initViews();
        init();

    }

    @Override
    public void onItemSelected(LoopView loopView) {

    }

    private void initViews() {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // The cast throws ClassCastException if the context is not an Activity.
        this.decorView = (ViewGroup) ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
        // The decor view is passed as parent only to resolve layout params; attachToRoot is false,
        // so attaching waits until show.
        this.rootView = (ViewGroup) layoutInflater.inflate(R.layout.layout_alertview, decorView, false);
        rootView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        contentContainer = (ViewGroup) rootView.findViewById(R.id.content_container);
        //拦截触摸事件，避免传到下层
        contentContainer.setOnTouchListener((view, motionEvent) -> {
            return true;
        });
        contentContainer.setLayoutParams(params);

        initDateViews();

    }

    private void initDateViews(){
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // With a parent given, inflate attaches the layout to contentContainer and returns the
        // container, so the findViewById calls below search inside it.
        ViewGroup contentView = (ViewGroup)layoutInflater.inflate(R.layout.change_city_alert, this.contentContainer);
        TextView txt_city = (TextView) contentView.findViewById(R.id.txt_city);
        // Shown as province and city joined by a dot, for example "ProvinceA.CityB".
        txt_city.setText(province + "." + city);
        contentView.findViewById(R.id.txt_login).setOnClickListener(view -> {
            // The city is stored before the listener is called and before dismissing begins.
            SPUtils.init().put("noshow", city);
            listener.changeCity();
            dismiss();

        });
        contentView.findViewById(R.id.txt_cancel).setOnClickListener(view -> {
            SPUtils.init().put("noshow", city);
            dismiss();

        });

    }

    protected void init() {

        inAnim = getInAnimation();
        outAnim = getOutAnimation();
        // The background animations are loaded once here and reused on every show and dismiss.
        bgAnim = AnimationUtils.loadAnimation(context, R.anim.alertview_bgin);
        bgAnimOut = AnimationUtils.loadAnimation(context, R.anim.alertview_bgout);
    }

    public boolean isShowing() {
        // Reports showing whenever a view with the outmost_container id exists under the decor
        // view, whichever alert added it.
        View v = decorView.findViewById(R.id.outmost_container);
        return v != null;
    }

    public void dismiss() {
        if (!isDismissing) {
            // The same outAnim is reused, so its listener is set again on each dismiss.
            outAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Removal is posted so it runs after the end callback returns; isDismissing is
                    // cleared only once rootView is gone.
                    decorView.post(() -> {
                        decorView.removeView(rootView);
                        isDismissing = false;
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            contentContainer.startAnimation(outAnim);
            // Content and background animate out together, and only the content animation's end
            // triggers removal.
            rootView.startAnimation(bgAnimOut);
            isDismissing = true;

        }
    }

    private void onAttached(View view) {
        // addView must come before the animations start, since the views have to be attached to be
        // animated.
        decorView.addView(view);
        rootView.startAnimation(bgAnim);
        contentContainer.startAnimation(inAnim);

    }

    public void show() {
        // The check keeps rootView from being added twice.
        if (isShowing()) {
            return;
        }
        onAttached(rootView);
    }

    public Animation getInAnimation() {
        // Both the enter and exit animations use the resources for bottom gravity, so the content
        // slides in and out along that edge.
        int res = AlertAnimateUtil.getAnimationResource(Gravity.BOTTOM, true);
        return AnimationUtils.loadAnimation(context, res);
    }

    public Animation getOutAnimation() {
        int res = AlertAnimateUtil.getAnimationResource(Gravity.BOTTOM, false);
        return AnimationUtils.loadAnimation(context, res);
    }
}
