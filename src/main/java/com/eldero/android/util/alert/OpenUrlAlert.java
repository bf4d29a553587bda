package com.eldero.android.util.alert;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

/**
 * Asks before opening a link outside the app, in the browser.
 */
public class OpenUrlAlert {
    private final AlertDialog dialog;

    public OpenUrlAlert(Activity activity, String url) {
        dialog = new AlertDialog.Builder(activity)
                .setTitle("是否用浏览器打开此链接？")
                .setMessage(url)
                .setNegativeButton("取消", (d, which) -> d.dismiss())
                .setPositiveButton("打开", (d, which) -> activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))))
                .create();
    }

    public void show() {
        dialog.show();
    }
}
