/*
 * Shows a non-cancelable spinner dialog and blocks the calling thread in its own message loop
 * while FingerInterFaceWait.WaitFucn runs on a new thread. The callback receives this object and
 * must call Close itself; until it does, the loop keeps running and ShowWait does not return.
 * ShowWait calls Looper.prepare, so it must run on a thread with no Looper yet, such as a freshly
 * started thread.
 */
package cn.com.talvevo.finger.page;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 耗费时间操作界面
 */
public class FingerDlgWait {
    private Handler mHandler;
    private ProgressDialog pd = null;
    private FingerInterFaceWait interFaceWait = null;
    /**
     * Holds this so the worker thread can hand the dialog to the callback.
     */
    private FingerDlgWait wait = null;

    public void ShowWait(Context context, String title, String msgData, FingerInterFaceWait interFaceWait) {
        wait = this;
        Looper.prepare();

        mHandler = new Handler() {
            public void handleMessage(Message mesg) {
                pd.dismiss();// 关闭dialog
                throw new RuntimeException();  // 结束这里面的loop()
            }
        };

        this.interFaceWait = interFaceWait;

        CreateWait(context, title, msgData);

        try {
            Looper.loop();  // 循环堵塞，直到Close()触发的消息结束循环
        } catch (RuntimeException e2) {
        }
    }

    public void Close() {
        System.out.println("====ProgressDialog Close===");
        Message m = mHandler.obtainMessage();
        mHandler.sendMessage(m);
    }

    private void CreateWait(Context context, String title, String msgData) {
        pd = new ProgressDialog(context);  // 圆形进度条
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage(msgData);
        pd.setCancelable(false);
        pd.show();
        // 在后台线程中执行耗时操作，由回调自行调用Close()
        new Thread(new Runnable() {
            @Override
            public void run() {
                interFaceWait.WaitFucn(wait);
            }
        }).start();
    }
}
