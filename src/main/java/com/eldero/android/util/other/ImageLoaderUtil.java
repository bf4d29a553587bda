package com.eldero.android.util.other;

import android.app.Activity;
import android.widget.ImageView;

import com.eldero.android.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Loads pictures from URLs into image views (Universal Image Loader, set up by MyApplication),
 * with the placeholder picture while loading and on failure.
 */
public class ImageLoaderUtil {

    private static DisplayImageOptions options() {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.general_default_imagebg3_1)
                .showImageOnFail(R.mipmap.general_default_imagebg3_1)
                .showImageForEmptyUri(R.mipmap.general_default_imagebg3_1)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    public static void loadNetImage(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, options());
    }

    public static void loadNetImage(String url, ImageView imageView, ImageLoadingListener listener) {
        ImageLoader.getInstance().displayImage(url, imageView, options(), listener);
    }

    /** As loadNetImage, for views of an activity that may be closing: nothing is loaded then. */
    public static void loadNetImageListener(String url, ImageView imageView, Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        loadNetImage(url, imageView);
    }
}
