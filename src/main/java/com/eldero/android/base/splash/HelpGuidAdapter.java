package com.eldero.android.base.splash;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.eldero.android.R;

/**
 * Pages of the first-launch guide, one picture each.
 */
public class HelpGuidAdapter extends PagerAdapter {
    private final int[] imgUrls = {R.mipmap.guide_01, R.mipmap.guide_02, R.mipmap.guide_03};
    private final Activity activity;

    public HelpGuidAdapter(Activity activity) {
        this.activity = activity;
    }

    public int[] getImgUrls() {
        return imgUrls;
    }

    @Override
    public int getCount() {
        return imgUrls.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageResource(imgUrls[position]);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
