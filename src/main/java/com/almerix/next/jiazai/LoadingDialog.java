package com.almerix.next.jiazai;

import android.app.Dialog;
import android.content.Context;

import com.almerix.next.R;

//加载对话框
public class LoadingDialog {

    private static class SingletonHolder {
        private static final LoadingDialog INSTANCE = new LoadingDialog();
    }

    public static LoadingDialog getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Each call builds and returns a new Dialog without holding on to it; an earlier dialog is not
     * dismissed here.
     */
    public Dialog getLoadingDialog(Context mcontext) {
        Dialog loadingDialog = new Dialog(mcontext,
                R.style.loading_dialog);// 创建自定义样式
        loadingDialog.setContentView(R.layout.loading_dialog);// 设置布局
        loadingDialog.setCancelable(true);// 是否点击返回键退出
        loadingDialog.setCanceledOnTouchOutside(false);

        loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return loadingDialog;
    }
}
