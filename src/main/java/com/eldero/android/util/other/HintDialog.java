package com.eldero.android.util.other;

import android.content.Context;
import android.support.v7.app.AlertDialog;

/**
 * Explains the real-name levels and how each is reached.
 */
public class HintDialog {
    private final AlertDialog dialog;

    public HintDialog(Context context) {
        dialog = new AlertDialog.Builder(context)
                .setTitle("认证说明")
                .setMessage("一级：注册用户\n二级：支付宝实名认证\n三级：人口库实名认证\n四级：现场核验")
                .setPositiveButton("知道了", (d, which) -> d.dismiss())
                .create();
    }

    public void show() {
        dialog.show();
    }
}
