package com.eldero.android.jssdklib;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * A Cordova plugin that answers through {@link #mCallbackContext} and gets the results of the
 * activities it starts with the activity's own startActivityForResult.
 */
public abstract class BaseCordovaPlugin extends CordovaPlugin {

    protected CallbackContext mCallbackContext;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        mCallbackContext = callbackContext;
        cordova.setActivityResultCallback(this);
        return execute(action, args);
    }

    /** Carries out the action; false if the plugin has no such action. */
    protected abstract boolean execute(String action, JSONArray args) throws JSONException;
}
