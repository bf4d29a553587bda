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

    /** The newest version of the app, for the installed one. */
    public String getUpdateUrl() {
        return url("version").appendQueryParameter("type", "android")
                .appendQueryParameter("version", String.valueOf(versionName())).build().toString();
    }

    private static String versionName() {
        try {
            android.content.Context context = com.fenghj.android.utilslibrary.UtilsInit.getContext();
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Login with the encrypted name and password; usertype "1" a person, "2" an enterprise. */
    public String getUserLoginUrl(String loginname, String password, String usertype) {
        return url("user/login").appendQueryParameter("loginname", loginname)
                .appendQueryParameter("password", password).appendQueryParameter("usertype", usertype).build().toString();
    }

    /** The ticket (and the user) of a session. */
    public String getTicketUrl(String uuid) {
        return url("user/ticket").appendQueryParameter("uuid", uuid).build().toString();
    }

    /** The user's to-dos. */
    public String getUserDothingUrl(String uuid) {
        return url("user/todos").appendQueryParameter("uuid", uuid).build().toString();
    }

    /** Alipay authorisation: a login (no uuid) or the real-name check of a session. */
    public String getAliRealNameUrl(String authcode, String uuid) {
        return url("user/alipay").appendQueryParameter("authcode", authcode)
                .appendQueryParameter("uuid", uuid).build().toString();
    }

    /** Confirms a login of another device (its QR code) for this session. */
    public String getAccreditLoginUrl(String uuid, String qrcode) {
        return url("user/accredit").appendQueryParameter("uuid", uuid)
                .appendQueryParameter("qrcode", qrcode).build().toString();
    }

    /**
     * CA step 1: the applicant, answered with the subject and the codes of the request. The caller
     * URL-encodes the name and the area values; they go into the query as given.
     */
    public String getCaAuthOne(String userName, String identityNumber, String mobile, String areaId, String areaName, String accountId) {
        return url("ca/apply").encodedQuery("username=" + userName + "&identitynumber=" + identityNumber
                + "&mobile=" + mobile + "&areaid=" + areaId + "&areaname=" + areaName + "&accountid=" + accountId)
                .build().toString();
    }

    /** CA step 2: the P10 of the request (URL-encoded by the caller), answered with the certificate (P7b). */
    public String getCaAuthTwo(String reqSN, String authCode, String refCode, String p10) {
        return url("ca/cert").encodedQuery("reqsn=" + reqSN + "&authcode=" + authCode + "&refcode=" + refCode
                + "&p10=" + p10).build().toString();
    }

    /** CA step 3: the signed credential (posted as xml), answered with the session's uuid. */
    public String getCaAuthThree(String xml) {
        return url("ca/login").build().toString();
    }
}
