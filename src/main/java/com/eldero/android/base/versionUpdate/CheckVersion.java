/*
 * Asks the update endpoint whether a newer app version exists and reacts to its JSON reply.
 * requestNewVersion sends an asynchronous GET through xUtils. The callback closes the optional
 * progress dialog, parses the reply and, for hasnew "1" or "2", gathers the prompt text and
 * download URL into a map. That map goes to one of two confirmation dialogs, and confirming either
 * one passes the URL to updateApp. Toasts for errors, server messages and the up-to-date case
 * appear only when the caller passes "about" as from, so other callers check silently.
 */
package com.eldero.android.base.versionUpdate;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.fenghj.android.utilslibrary.ToastUtils;
import com.eldero.android.R;
import com.eldero.android.config.BaseRequestUrl;

import java.util.HashMap;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CheckVersion {

    /**
     * Created eagerly and shared by all callers; the instance keeps no per-request state, so
     * concurrent checks do not interfere through fields.
     */
    private static CheckVersion checkVersion = new CheckVersion();
    private static int REQUESTFLAG = 0;
    private CheckVersion() {

    }

    public static CheckVersion getInstance() {
        return checkVersion;
    }


    //请求服务器(0 无最新版本，1 非强制更新，2 强制更新)
    public void requestNewVersion(String from,final Activity context,final ProgressDialog pDialog) {

        String requestUrl = BaseRequestUrl.getInstance().getUpdateUrl();

        RequestParams params = new RequestParams(requestUrl);
        // The call returns at once and results arrive later in this callback, so the activity and
        // dialog are captured as final parameters.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String successJson) {

                // pDialog may be null when the check runs without a spinner; it is dismissed
                // before parsing so it also closes when parsing throws.
                if (pDialog != null) {
                    pDialog.dismiss();
                }
                HashMap<String, String> hashMap = new HashMap<>();
                try {
                    JSONObject isHasNew = new JSONObject(successJson);
                    // A reply carrying both modecode and message is treated as a server message
                    // and wins over hasnew; for example
                    // {"modecode":"x","message":"m","hasnew":"1"} only toasts "m" and never
                    // prompts.
                    if ((!isHasNew.isNull("modecode")) && (!isHasNew.isNull("message"))) {
                        if("about".equals(from)){
                            ToastUtils.showShort(isHasNew.getString("message"));
                        }
                    } else if(!isHasNew.isNull("hasnew")){
                        String hasnew=isHasNew.getString("hasnew");
                        // hasnew is compared as a string, so any value other than "0", "1" or "2"
                        // falls through with no feedback.
                        if("0".equals(hasnew)){
                            if("about".equals(from)){
                                ToastUtils.showShort(R.string.check_version_mostnew_app);
                            }
                        }else if("1".equals(hasnew)){
                            if(!isHasNew.isNull("updatemsg")){
                                // getJSONObject throws if updatemsg is not an object; the catch
                                // below then reports it as a network error.
                                JSONObject newVersionJson = isHasNew.getJSONObject("updatemsg");
                                if(!newVersionJson.isNull("newversion")){
                                    hashMap.put("newversion",newVersionJson.getString("newversion"));
                                }
                                if(!newVersionJson.isNull("prompt")){
                                    hashMap.put("prompt",newVersionJson.getString("prompt"));
                                }
                            }
                            if(!isHasNew.isNull("downloadurl")){
                                hashMap.put("downloadurl",isHasNew.getString("downloadurl"));
                            }
                            if(!isHasNew.isNull("html")){
                                hashMap.put("html",isHasNew.getString("html"));
                            }
                            // Keys missing from the reply stay absent from the map, so the dialog
                            // gets a null message and updateApp a null URL.
                            promptUser(context,hashMap);
                        }else if("2".equals(hasnew)){
                            if(!isHasNew.isNull("updatemsg")){
                                JSONObject newVersionJson = isHasNew.getJSONObject("updatemsg");
                                if(!newVersionJson.isNull("newversion")){
                                    hashMap.put("newversion",newVersionJson.getString("newversion"));
                                }
                                if(!newVersionJson.isNull("prompt")){
                                    hashMap.put("prompt",newVersionJson.getString("prompt"));
                                }
                            }
                            if(!isHasNew.isNull("downloadurl")){
                                hashMap.put("downloadurl",isHasNew.getString("downloadurl"));
                            }
                            if(!isHasNew.isNull("html")){
                                hashMap.put("html",isHasNew.getString("html"));
                            }
                            promptmust_User(context,hashMap);
                        }
                    }
                } catch (Exception e) {
                    // Any parse failure ends here and, from the about screen, shows the same
                    // network-error toast as onError.
                    e.printStackTrace();
                    if("about".equals(from)){
                        ToastUtils.showShort(R.string.net_error);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Dismissed on failure as well, so the spinner closes whether the request succeeds
                // or fails.
                if (pDialog != null) {
                    pDialog.dismiss();
                }
                if("about".equals(from)){
                    ToastUtils.showShort(R.string.net_error);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }


    /**
     * 提示用户更新
     */
    private void promptUser(final Context context,  final HashMap<String,String> hashMap) {
        // Cancelable: a back press or outside tap closes it without downloading, the same as the
        // negative button.
        new AlertDialog.Builder(context).setCancelable(true).setTitle(R.string.check_version_prompt_update)
                .setMessage(hashMap.get("prompt")).setPositiveButton(R.string.sure,((dialog, which) -> {
                    dialog.dismiss();
                    updateApp(context, hashMap.get("downloadurl"));
                })).setNegativeButton(R.string.cancle, ((dialog, which) -> {
                    dialog.dismiss();
                })).show();
    }

    /**
     * 提示用户更新(强制更新)
     */
    private void promptmust_User(final Context context,final HashMap<String,String> hashMap) {
        // Not cancelable, so back presses and outside taps are ignored and the user must press a
        // button; the negative button still only closes the dialog.
        new AlertDialog.Builder(context).setCancelable(false).setTitle(R.string.check_version_prompt_update)
                .setMessage(hashMap.get("prompt"))
                .setPositiveButton(R.string.sure, ((dialog, which) -> {
                    dialog.dismiss();
                    updateApp(context, hashMap.get("downloadurl"));
                }))
                .setNegativeButton(R.string.cancle, ((dialog, which) -> dialog.dismiss())
        ).show();
    }



    private void updateApp(final Context context, final String downloadUrl) {
        // A new DownLoadApp is made for each confirmation and run with execute(); the URL may be
        // null if the reply had no downloadurl.
        DownLoadApp downLoadNewApp = new DownLoadApp(context,downloadUrl);
        downLoadNewApp.execute();
    }


}
