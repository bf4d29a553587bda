package com.eldero.android.base;

import android.app.Activity;

import com.eldero.android.base.infolist.mvp.InfoListEntity;
import com.eldero.android.base.webView.HBWebViewActivity;

/**
 * Opens an info item of a list or banner: its page in the web view, titled with the item, the
 * caller named by from ("infolist" offers sharing).
 */
public class ListIntentMethod {

    public static void intentActivity(Activity activity, InfoListEntity.InfoEntity entity, String from) {
        HBWebViewActivity.intentActivity(activity, entity.getUrl(), entity.getInfotitle(), "0", "0", from);
    }
}
