package com.eldero.android.base.user.mvp;

import android.app.Activity;

import com.eldero.android.R;
import com.eldero.android.application.MyApplication;
import com.eldero.android.config.BaseRequestUrl;
import com.fenghj.android.utilslibrary.SPUtils;
import com.fenghj.android.utilslibrary.UtilsInit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's session: the logged-in user kept in the database, and the backend's user API (login
 * with the encrypted name and password, the session's ticket, login by a session uuid, to-dos,
 * Alipay login and real-name check, confirming another device's QR login). The session's uuid is
 * kept in SP "uuid". Answers are JSON: {"success":true, ...} or {"success":false,"message":...}.
 */
public class UserModel {
    private DbManager db;

    public UserModel() {
        db = MyApplication.getDb();
    }

    /** The logged-in user, or null when nobody is logged in. */
    public UserEntity getUser() {
        try {
            return db.selector(UserEntity.class).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Forgets the user and the session. */
    public void userLoginOut() {
        try {
            db.delete(UserEntity.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        SPUtils.init().put("uuid", "");
    }

    public void deleteDothing() {
        try {
            db.delete(UserDothing.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /** The kept to-dos (empty when there are none). */
    public List<UserDothing> getUserDothing() {
        try {
            List<UserDothing> list = db.selector(UserDothing.class).findAll();
            return list != null ? list : new ArrayList<>();
        } catch (DbException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /** Logs in: requestBack("success", user) or requestBack(message, null). */
    public void requestUserToken(String loginname, String password, String usertype, UserConstract.RequestUserLoginCallback callback) {
        get(BaseRequestUrl.getInstance().getUserLoginUrl(loginname, password, usertype), new Answer() {
            @Override
            void success(JSONObject json) {
                callback.requestBack("success", keep(json));
            }

            @Override
            void failure(String msg) {
                callback.requestBack(msg, null);
            }
        });
    }

    /** The ticket of the kept session: requestTicket("success", ticket) or (message, ""). */
    public void requestTicket(UserConstract.RequestUserLoginCallback callback) {
        get(BaseRequestUrl.getInstance().getTicketUrl(SPUtils.init().getString("uuid", "")), new Answer() {
            @Override
            void success(JSONObject json) {
                callback.requestTicket("success", json.optString("ticket", ""));
            }

            @Override
            void failure(String msg) {
                callback.requestTicket(msg, "");
            }
        });
    }

    /**
     * Logs in with a session uuid (a CA login's, or the kept one when uuid is empty) and keeps the
     * user; answers requestBack("success", user) or (message, null) when a callback is given.
     */
    public void requestTicket(Activity activity, String uuid, UserConstract.RequestUserLoginCallback callback) {
        String session = uuid == null || uuid.isEmpty() ? SPUtils.init().getString("uuid", "") : uuid;
        get(BaseRequestUrl.getInstance().getTicketUrl(session), new Answer() {
            @Override
            void success(JSONObject json) {
                SPUtils.init().put("uuid", session);
                UserEntity user = keep(json);
                if (callback != null) {
                    callback.requestBack("success", user);
                }
            }

            @Override
            void failure(String msg) {
                if (callback != null) {
                    callback.requestBack(msg, null);
                }
            }
        });
    }

    /** Fetches and keeps the to-dos: requestDothing("", list) or (message, null). */
    public void requestUserDonthing(UserConstract.RequestUserLoginCallback callback) {
        get(BaseRequestUrl.getInstance().getUserDothingUrl(SPUtils.init().getString("uuid", "")), new Answer() {
            @Override
            void success(JSONObject json) {
                List<UserDothing> list = new ArrayList<>();
                JSONArray array = json.optJSONArray("todos");
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    UserDothing dothing = new UserDothing();
                    dothing.setDonthingtitle(item.optString("donthingtitle", ""));
                    dothing.setDothingname(item.optString("dothingname", ""));
                    dothing.setDothingtime(item.optString("dothingtime", ""));
                    list.add(dothing);
                }
                try {
                    db.delete(UserDothing.class);
                    db.save(list);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                callback.requestDothing("", list);
            }

            @Override
            void failure(String msg) {
                callback.requestDothing(msg, null);
            }
        });
    }

    /**
     * An Alipay authorisation code: with no uuid a login (requestBack("success", user)), with the
     * session's uuid its real-name check (realnameSuccessBack, the user kept at the new level).
     */
    public void aliRealName(String authCode, String uuid, UserConstract.RequestUserLoginCallback callback) {
        get(BaseRequestUrl.getInstance().getAliRealNameUrl(authCode, uuid), new Answer() {
            @Override
            void success(JSONObject json) {
                UserEntity user = keep(json);
                if (uuid == null || uuid.isEmpty()) {
                    callback.requestBack("success", user);
                } else {
                    callback.realnameSuccessBack();
                }
            }

            @Override
            void failure(String msg) {
                callback.requestBack(msg, null);
            }
        });
    }

    /** Confirms, for the session uuid, the login of the device that shows qrcode. */
    public void accreditLogin(String uuid, String qrcode, UserConstract.AccreditLoginCallback callback) {
        get(BaseRequestUrl.getInstance().getAccreditLoginUrl(uuid, qrcode), new Answer() {
            @Override
            void success(JSONObject json) {
                callback.successBack();
            }

            @Override
            void failure(String msg) {
                callback.failBack(msg);
            }
        });
    }

    /** Keeps the answer's uuid and user (replacing the kept one); returns the user. */
    private UserEntity keep(JSONObject json) {
        if (json.has("uuid")) {
            SPUtils.init().put("uuid", json.optString("uuid"));
        }
        JSONObject u = json.optJSONObject("user");
        if (u == null) {
            return getUser();
        }
        UserEntity user = new UserEntity();
        user.setUsername(u.optString("username", ""));
        user.setLoginname(u.optString("loginname", ""));
        user.setUsertype(u.optString("usertype", ""));
        user.setAuthlevel(u.optString("authlevel", ""));
        user.setMobile(u.optString("mobile", ""));
        user.setCardid(u.optString("cardid", ""));
        try {
            db.delete(UserEntity.class);
            db.save(user);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return user;
    }

    private abstract static class Answer {
        abstract void success(JSONObject json);

        abstract void failure(String msg);
    }

    private static void get(String url, Answer answer) {
        x.http().get(new RequestParams(url), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                String netError = UtilsInit.getContext().getString(R.string.net_error);
                JSONObject json;
                try {
                    json = new JSONObject(result);
                } catch (JSONException e) {
                    answer.failure(netError);
                    return;
                }
                if (json.optBoolean("success", false)) {
                    answer.success(json);
                } else {
                    answer.failure(json.optString("message", netError));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                answer.failure(UtilsInit.getContext().getString(R.string.net_error));
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
