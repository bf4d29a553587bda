/*
 * Sends an HTTP request built from JavaScript arguments through a Retrofit RequestService and
 * passes the response body back to JavaScript. execute stores the URL, the body JSON and the
 * header JSON in fields, and postRequest then reads those fields straight away, so each call
 * overwrites the previous values. Both JSON strings are flattened into string maps before the call
 * is queued. The reply is delivered asynchronously: as parsed JSON when it looks like JSON, and as
 * plain text otherwise.
 */
package com.eldero.android.jssdklib.request;

import android.support.annotation.NonNull;

import com.eldero.android.utils.httputils.RequestService;
import com.eldero.android.utils.httputils.RetrofitWrapper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RequestPlugin extends CordovaPlugin {

    private String url;
    private String data;
    private String header;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean flag = true;
        if ("request".equals(action)) {
            // getString throws JSONException for a missing argument, and that exception leaves
            // execute before any request is made.
            url = args.getString(0).trim();
            data = args.getString(1).trim();
            header = args.getString(2).trim();
            postRequest(callbackContext);
        } else {
            flag = false;
        }
        return flag;
    }

    private void postRequest(final CallbackContext callbackContext) {

        Map<String, String> objData = new HashMap<>();
        Map<String, String> objHead = new HashMap<>();

        try {
            // An empty string or null skips parsing and leaves an empty map; malformed JSON goes
            // to the catch block below.
            if (!("").equals((data)) && data != null) {
                objData = this.jsonObject2Map(new JSONObject(data));
            }
            if (!("").equals((header)) && header != null) {
                objHead = this.jsonObject2Map(new JSONObject(header));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A parse failure reports an error and returns before any network call.
            callbackContext.error("获取数据失败" + e);
            return;
        }

        RequestService rs = RetrofitWrapper.intance.cerate(RequestService.class);
        Call<String> cc;
        // A header JSON of "{}" yields an empty map, so the overload without headers is used.
        if(objHead!=null&&objHead.size()>0) {
             cc = rs.postRequest(objHead, url, objData);
        }else{
            cc = rs.postRequest(url, objData);
        }
        // enqueue returns at once; execute has already returned true by the time a callback
        // arrives.
        cc.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                try {
                    String mesg = response.body();
                    if (mesg != null) {
                        // The type is chosen from the first character: "[1,2]" becomes a
                        // JSONArray, {"a":1} becomes a JSONObject, and "ok" stays a string. A body
                        // that starts with "{" but is not valid JSON throws and is reported as an
                        // error.
                        if (mesg.startsWith("[")) {
                            callbackContext.success(new JSONArray(mesg));
                        } else if (mesg.startsWith("{")) {
                            callbackContext.success(new JSONObject(mesg));
                        } else {
                            callbackContext.success(mesg);
                        }
                    } else {
                        // A null body, as Retrofit gives for non-2xx responses, is reported as an
                        // error.
                        callbackContext.error("获取数据失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callbackContext.error("获取数据失败" + e);
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                callbackContext.error("获取数据失败" + t);
            }

        });
    }

    /**
     * Flattens one level: {"id":5,"tags":[1,2]} becomes id="5" and tags="[1,2]", because
     * String.valueOf turns nested values into their JSON text.
     */
    private Map<String, String> jsonObject2Map(JSONObject jsonObject) {
        Map<String, String> objectMap = new HashMap<>();
        Iterator<String> keys = jsonObject.keys();

        while (keys.hasNext()) {
            String key = null;
            try {
                key = keys.next();
                objectMap.put(key, String.valueOf(jsonObject.get(key)));
            } catch (JSONException e) {
                // A key whose value cannot be read is logged and left out of the map, and the loop
                // goes on.
                e.printStackTrace();
            }
        }
        return objectMap;
    }



}
