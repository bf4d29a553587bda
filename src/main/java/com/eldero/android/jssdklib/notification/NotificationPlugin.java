/*
 * Bridges JavaScript calls to native Android dialogs: an alert, a confirm, a text prompt, an
 * action sheet, a loading spinner and a toast. execute picks the handler from the action string
 * and runs every dialog handler on the UI thread through runOnUiThread. Each button dialog reports
 * back a JSON string such as {"buttonIndex":1}, and the prompt also adds its "value". The spinner
 * is kept in the dialog field so that showPreloader and hidePreloader can share it. The prompt is
 * kept in mAlertViewExt and registers this plugin as its dismiss listener, so that the soft
 * keyboard is hidden when it closes.
 */
package com.eldero.android.jssdklib.notification;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnDismissListener;
import com.bigkoo.alertview.OnItemClickListener;
import com.fenghj.android.utilslibrary.InputMethodUtils;
import com.fenghj.android.utilslibrary.JLog;
import com.eldero.android.jssdklib.R;
import com.eldero.android.widget.PreloaderDialog;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 彈框插件 */
public class NotificationPlugin extends CordovaPlugin implements OnDismissListener {
    /**
     * Holds the most recent prompt dialog; each prompt call replaces it.
     */
    private AlertView mAlertViewExt;//窗口拓展例子
    /**
     * The single loading dialog shared by showPreloader and hidePreloader; a new one replaces any
     * that is still showing.
     */
    private PreloaderDialog dialog;
    @Override
    public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        // Stays true for every known action; returning false tells Cordova that this plugin does
        // not handle the action.
        boolean handled = true;
        JLog.v("==弹窗==" + action);
        if ("alert".equals(action)) {
            // Each dialog branch only schedules its work and returns at once, so the JavaScript
            // callback fires later, when the user taps a button.
            cordova.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    alert(args, callbackContext);
                }
            });
        } else if ("confirm".equals(action)) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    confirm(args, callbackContext);
                }
            });
        } else if ("prompt".equals(action)) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    prompt(args, callbackContext);
                }
            });
        } else if ("actionSheet".equals(action)) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    actionSheet(args, callbackContext);
                }
            });
        } else if ("showPreloader".equals(action)) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    showPreloader(args, callbackContext);
                }
            });
        } else if ("hidePreloader".equals(action)) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    // The guard makes hiding harmless when no spinner was ever created or it is
                    // already closed; success is sent in either case.
                    if(dialog!=null&&dialog.isShowing()){
                        dialog.dismiss();
                    }
                    callbackContext.success("success");
                }
            });
        } else if ("toast".equals(action)) {
            // The toast runs on the calling thread, and optString gives a value even when the
            // argument is missing.
            String msg = args.optString(0);
            Toast.makeText(cordova.getActivity(), msg, Toast.LENGTH_SHORT).show();
            callbackContext.success("success");
        } else {
            handled = false;
        }
        return handled;
    }

    /**
     * 用原生的alertview 弹框
     */
    private void alert(JSONArray args, final CallbackContext callbackContext) {
        // Arguments are read by position: title, message, and the single button label.
        String title = args.optString(0);
        String message = args.optString(1);
        String buttonName = args.optString(2);
        // Only one button is passed, so the callback reports whatever position AlertView gives for
        // that button.
        new AlertView(title, message, buttonName, null, null, cordova.getActivity(), AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                JSONObject obj = new JSONObject();
                try {
                    // The index goes back as JSON text built with toString, not as a JSONObject,
                    // so the JavaScript side receives a string to parse.
                    obj.put("buttonIndex", position);
                    callbackContext.success(obj.toString());
                } catch (JSONException e) {
                    // If building the JSON fails, it is only logged, and the JavaScript callback
                    // is never called.
                    e.printStackTrace();
                }
            }
        }).setCancelable(true).show();
    }

    /**
     * 用原生的alertview 弹框
     */
    private void confirm(JSONArray args, final CallbackContext callbackContext) {
        String title = args.optString(0);
        String message = args.optString(1);
        // Argument 2 must be a JSON array of labels; a non-array or missing value leaves
        // buttonlabels null.
        JSONArray buttons = args.optJSONArray(2);
        String[] buttonlabels = null;
        // An empty array is treated like a missing one, so AlertView receives null rather than a
        // zero-length array.
        if(buttons!=null&&buttons.length()>0) {
            buttonlabels = new String[buttons.length()];
            for (int i = 0; i < buttons.length(); i++) {
                // Example: ["OK","Later"] becomes {"OK","Later"}, and the position of the tapped
                // label is sent back.
                buttonlabels[i] = buttons.optString(i);
            }
        }
        new AlertView(title, message, null, null, buttonlabels, cordova.getActivity(), AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("buttonIndex", position);
                    callbackContext.success(obj.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).setCancelable(true).show();
    }

    /**
     * 用原生alertview的弹框
     */
    private void prompt(JSONArray args, final CallbackContext callbackContext) {
        String title = args.optString(0);
        String message = args.optString(1);
        JSONArray buttons = args.optJSONArray(2);
        String[] buttonlabels = null;
        if(buttons!=null&&buttons.length()>0) {
            buttonlabels = new String[buttons.length()];
            for (int i = 0; i < buttons.length(); i++) {
                buttonlabels[i] = buttons.optString(i);
            }
        }
        // The layout is inflated without a parent; it supplies the EditText whose text is read
        // when a button is tapped.
        final ViewGroup extView = (ViewGroup)LayoutInflater.from(cordova.getActivity()).inflate(R.layout.jssdk_alerttext_form,null);
        final EditText editText = (EditText) extView.findViewById(R.id.alert_et);
        // A one-element array lets the anonymous listener refer to the dialog, which is created
        // only after the listener itself exists.
        final AlertView[] promptView = new AlertView[1];
        mAlertViewExt = new AlertView(title, message, null, null, buttonlabels, cordova.getActivity(), AlertView.Style.Alert, new OnItemClickListener(){
            @Override
            public void onItemClick(Object o, int position) {
                //只处理输入框所在的弹框
                if (o == promptView[0]) {
                    String content = editText.getText().toString();
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("buttonIndex", position);
                        // The typed text is read at tap time, so the result reflects what the user
                        // entered last.
                        obj.put("value",content);
                        callbackContext.success(obj.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        promptView[0] = mAlertViewExt;
        // Registers onDismiss so the keyboard opened for the EditText is hidden when the prompt
        // closes.
        mAlertViewExt.setOnDismissListener(this);
        mAlertViewExt.setCancelable(true).show();

        // The input view is added after show() has been called.
        mAlertViewExt.addExtView(extView);
    }

/**
 * 用原生alertview的弹框
 */
    private void actionSheet(JSONArray args, final CallbackContext callbackContext) {
    String title = args.optString(0);
        // Argument 1 is the cancel label; argument 2 is the optional array of other choices,
        // handled the same way as in confirm.
        String cancleButton = args.optString(1);
    JSONArray otherButtons = args.optJSONArray(2);
    String[] otherbuttons = null;
        if(otherButtons!=null&&otherButtons.length()>0) {
        otherbuttons = new String[otherButtons.length()];
        for (int i = 0; i < otherButtons.length(); i++) {
            otherbuttons[i] = otherButtons.optString(i);
        }
    }
    // The ActionSheet style and a null message make this a choice list rather than a centred
    // alert.
    new AlertView(title, null, cancleButton, null, otherbuttons, cordova.getActivity(), AlertView.Style.ActionSheet, new OnItemClickListener() {
        @Override
        public void onItemClick(Object o, int position) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("buttonIndex", position);
                callbackContext.success(obj.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }).setCancelable(true).show();
}

    @Override
    public void onDismiss(Object o) {
        // Runs for the prompt dialog only, since it is the only one that sets this listener.
        InputMethodUtils.hideSoftInput(cordova.getActivity());
    }

    /**
     * 显示等待对话框，以及加载文字
     */
    private void showPreloader(JSONArray args, CallbackContext callbackContext) {
        String text = args.optString(0);
        // A spinner that is still showing is closed first, so that only one is open and the field
        // always points at the visible one.
        if(dialog!=null&&dialog.isShowing()){
            dialog.dismiss();
        }
        dialog = new PreloaderDialog(cordova.getActivity(),text);
        dialog.show();
        callbackContext.success("success");
    }
}
