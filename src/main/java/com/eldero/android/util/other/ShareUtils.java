package com.eldero.android.util.other;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;

import java.io.File;

/**
 * The web view's menu: share the page (title, link and picture) with another app, or reload it.
 */
public class ShareUtils {
    public interface OnWebViewRefreshListener {
        void onRefresh();
    }

    private final Activity activity;

    public ShareUtils(Activity activity) {
        this.activity = activity;
    }

    public void show(String title, String url, String imagePath, OnWebViewRefreshListener listener) {
        new AlertDialog.Builder(activity)
                .setItems(new String[]{"分享", "刷新"}, (dialog, which) -> {
                    if (which == 0) {
                        Intent send = new Intent(Intent.ACTION_SEND)
                                .putExtra(Intent.EXTRA_SUBJECT, title)
                                .putExtra(Intent.EXTRA_TEXT, title + " " + url);
                        File image = new File(imagePath);
                        if (image.exists()) {
                            send.setType("image/png").putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity,
                                    activity.getPackageName() + ".fileprovider", image))
                                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } else {
                            send.setType("text/plain");
                        }
                        activity.startActivity(Intent.createChooser(send, "分享到"));
                    } else if (listener != null) {
                        listener.onRefresh();
                    }
                })
                .show();
    }
}
