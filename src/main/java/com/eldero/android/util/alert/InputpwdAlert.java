package com.eldero.android.util.alert;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;

import com.fenghj.android.utilslibrary.ToastUtils;

/**
 * Asks for the certificate's password and hands it on.
 */
public class InputpwdAlert {
    public interface OnPwdListener {
        void onPwd(String pwd);
    }

    private final AlertDialog dialog;

    public InputpwdAlert(Context context, OnPwdListener listener) {
        EditText pwd = new EditText(context);
        pwd.setId(com.eldero.android.R.id.edt_pwd);
        pwd.setHint("请输入证书密码");
        pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        dialog = new AlertDialog.Builder(context)
                .setTitle("证书密码")
                .setView(pwd)
                .setNegativeButton("取消", (d, which) -> d.dismiss())
                .setPositiveButton("确定", (d, which) -> {
                    String text = pwd.getText().toString();
                    if (text.isEmpty()) {
                        ToastUtils.showShort("请输入证书密码");
                        return;
                    }
                    listener.onPwd(text);
                })
                .create();
    }

    public void show() {
        dialog.show();
    }
}
