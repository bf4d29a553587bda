/*
 * Shows a modal PIN entry dialog built from the layout and field ids held in Constant, and reports
 * the result through the FidoPinCallIntf given to the constructor. Confirm passes the typed text,
 * or an empty string, to onAuthenticationSucceeded. Cancel passes the cancel label to
 * onAuthenticationFailed. Passing two or more message strings sets the title from the first one
 * and keeps the app running on cancel.
 */
package cn.com.talvevo.fido.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

public class FidoMessageBox {

    private AlertDialog g_dialog = null;
    private Handler mHandler;
    private String strPassword = "";
    private FidoPinCallIntf callFido;
    public FidoMessageBox(FidoPinCallIntf callFido) {
        this.callFido = callFido;
    }

    /**
     * Varargs with no arguments give an empty array, so ShowPassWord(ctx) takes the default-title
     * branch, while ShowPassWord(ctx, "Title", "x") uses "Title".
     */
    public void ShowPassWord(Context context, String... message) {
        CreatePassWord(context, message);
    }

    private void Close() {
    }

    private void CreatePassWord(Context context, final String[] message) {
        g_dialog = null;
        LayoutInflater inflater = LayoutInflater.from(context);
        final View layView = inflater.inflate(Constant.FIDOINPUTPASSWORD, null);

        AlertDialog.Builder dialog = null;
        boolean isSoft = false;
        // Only message[0] is read; the second element just selects this branch, in which cancel
        // does not end the process.
        if (message != null && message.length >= 2) {
            dialog = new AlertDialog.Builder(context,
                    AlertDialog.THEME_HOLO_LIGHT)
                    .setTitle(message[0])
                    .setView(layView);
            isSoft = true;

        } else {
            dialog = new AlertDialog.Builder(context,
                    AlertDialog.THEME_HOLO_LIGHT)
                    .setTitle("请输Pin码")
                    .setView(layView);
        }

        if (isSoft) {
            dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    strPassword = null;
                    dialog.cancel();
                    Close();
                    callFido.onAuthenticationFailed("取消");
                }
            });
        } else {
            dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    strPassword = null;
                    dialog.cancel();
                    Close();
                    callFido.onAuthenticationFailed("取消");
                    // After the failure callback returns, this ends the whole process with status
                    // 0.
                    System.exit(0);
                }
            });
        }

        dialog.setPositiveButton("确认",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialoginterface, int i) {
                        EditText etPwd = (EditText) layView
                                .findViewById(Constant.FIDOETINPUTPASSWORD_PW);
                        // The field is looked up in the inflated layout, not in an activity, using
                        // the id stored in Constant.FIDOETINPUTPASSWORD_PW.
                        strPassword = etPwd.getText().toString();
                        strPassword = TextUtils.isEmpty(strPassword) ? "" : strPassword;
                        dialoginterface.dismiss();
                        Close();
                        callFido.onAuthenticationSucceeded(strPassword);
                    }
                });

        // 非根据是否可以输入进行屏蔽 返回键
        dialog.setCancelable(false);
        // Keeps the shown dialog; CreatePassWord clears this field first, so each call replaces
        // the previous reference.
        g_dialog = dialog.show();
    }


}
