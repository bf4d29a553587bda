/*
 * Feeds a looping image banner from a list of info entities. With more than one item the pager
 * reports Integer.MAX_VALUE pages and maps each position back into the list by modulo, which lets
 * it scroll in either direction without reaching an end. Each page is an ImageView that loads the
 * entity's first image URL with "_middle" replaced by "_big" and falls back to a fixed drawable on
 * failure. A click that is not a double click opens the entity through ListIntentMethod.
 */
package com.eldero.android.base.frist.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenghj.android.utilslibrary.DoubleClickUtils;
import com.eldero.android.R;
import com.eldero.android.base.ListIntentMethod;
import com.eldero.android.base.infolist.mvp.InfoListEntity;
import com.eldero.android.util.other.ImageLoaderUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class InfolistBannerAdapter extends PagerAdapter {
    private List<InfoListEntity.InfoEntity> list = new ArrayList<>();

    private Activity activity;

    public InfolistBannerAdapter(Activity activity, List<InfoListEntity.InfoEntity> changelist) {
        this.activity = activity;
        list = changelist;

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes notifyDataSetChanged drop and rebuild every page instead
        // of keeping stale ones.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        if (list != null && list.size() > 1) {
            // An effectively endless count is what lets scrolling wrap. With 3 items, position 7
            // maps to 7 % 3 = 1, the second item.
            return Integer.MAX_VALUE;
        } else if (list != null && list.size() == 1) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The modulo keeps any pager position inside the list. A single item maps every position
        // to index 0.
        final InfoListEntity.InfoEntity cardInfoEntity = list.get(position % list.size());
        final ImageView img_view = (ImageView) LayoutInflater.from(activity).inflate(R.layout.general_imageview, container, false);
        String imageurl = cardInfoEntity.getImageurl();

        String oneImageurl;
        // For a comma-separated value only the first URL is shown. For example,
        // "a_middle.jpg,b.jpg" becomes "a_big.jpg".
        if (imageurl.contains(",")) {
            String[] imageurls = imageurl.split(",");
            oneImageurl = imageurls[0].replaceAll("_middle", "_big");
        } else {
            oneImageurl = imageurl.replaceAll("_middle", "_big");
        }
        ImageLoaderUtil.loadNetImage(oneImageurl, img_view, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // Replaces the failed image with a fixed default drawable so the page is not left
                // blank.
                img_view.setImageDrawable(activity.getResources().getDrawable(R.mipmap.general_default_imagebg3_1));
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                ((ImageView) view).setImageBitmap(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
        img_view.setOnClickListener(v -> {
            // The debounce stops a quick second tap from opening the same entity twice.
            if (!DoubleClickUtils.isDoubleClick()) {
                ListIntentMethod.intentActivity(activity, cardInfoEntity, "infolist");
            }
        });
        // The ImageView itself is returned as the page key, so isViewFromObject can compare by
        // identity and destroyItem can remove it directly.
        container.addView(img_view);
        return img_view;
    }
}
