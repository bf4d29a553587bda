package com.eldero.android.config;

import android.net.Uri;

import com.fenghj.android.utilslibrary.SPUtils;

/**
 * Every URL of the app's backend. The base URL is a setting: the default SharedPreferences key
 * "base_url" (for example http://127.0.0.1:8080/app/); with none set the requests fail as offline.
 */
public class BaseRequestUrl {
    public static final String BASE_URL_KEY = "base_url";
    private static final BaseRequestUrl INSTANCE = new BaseRequestUrl();

    public static BaseRequestUrl getInstance() {
        return INSTANCE;
    }

    private Uri.Builder url(String path) {
        String base = SPUtils.init().getString(BASE_URL_KEY, "");
        if (!base.endsWith("/")) {
            base = base + "/";
        }
        return Uri.parse(base + path).buildUpon();
    }

    /** Splash pictures; flag is the one of the pictures shown last ("-1" for none). */
    public String getSplashUrl(String flag) {
        return url("splash").appendQueryParameter("flag", flag).build().toString();
    }

    /** Channels of the bottom bar. */
    public String getChannleUrl() {
        return url("channels").build().toString();
    }

    /** All columns of a channel. */
    public String getAllcolUrl(String channelid, String flag) {
        return url("allcol").appendQueryParameter("channelid", channelid)
                .appendQueryParameter("flag", flag).build().toString();
    }

    /** The columns under a column (all levels). */
    public String getCardColUrl(String cateid, String flag, String type, String key) {
        return url("cates").appendQueryParameter("cateid", cateid).appendQueryParameter("flag", flag)
                .appendQueryParameter("type", type).appendQueryParameter("key", key).build().toString();
    }

    /**
     * A page of an info list: requesttype 1 gives the first page, 2 the page after the item whose
     * orderid is minid.
     */
    public String getUrlInfo(String resourceid, String maxid, String minid, String topid, String flag, int requesttype, int count) {
        return url("infolist").appendQueryParameter("resourceid", resourceid)
                .appendQueryParameter("maxid", maxid).appendQueryParameter("minid", minid)
                .appendQueryParameter("topid", topid).appendQueryParameter("flag", flag)
                .appendQueryParameter("requesttype", String.valueOf(requesttype))
                .appendQueryParameter("count", String.valueOf(count)).build().toString();
    }

    /** One info item. */
    public String getInfoDetailUrl(String titleid, String resourceid) {
        return url("info").appendQueryParameter("titleid", titleid)
                .appendQueryParameter("resourceid", resourceid).build().toString();
    }
}
