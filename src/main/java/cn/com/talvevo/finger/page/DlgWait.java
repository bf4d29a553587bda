/*
 * Shows a non-cancelable spinner dialog, runs the given InterFaceWait.WaitFucn on a new thread,
 * and blocks the calling thread in Looper.loop() until that work ends. When WaitFucn returns, the
 * worker calls Close, which posts a message to mHandler; handleMessage dismisses the dialog and
 * throws, and ShowWait catches that exception to leave the loop and return. The calling thread
 * must already have a Looper, since neither the Handler nor loop() prepares one here.
 */
package cn.com.talvevo.finger.page;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.com.talvevo.pnxclient.demo.InterFaceWait;

public class DlgWait {

    private Handler mHandler;

    private ProgressDialog pd = null;
    private InterFaceWait interFaceWait = null;

    /**
     * @param context         上下文
     * @param title           标题
     * @param msgData         消息内容
     * @param interFaceWait   耗时操作
     */
    public void ShowWait(Context context, String title, String msgData, InterFaceWait interFaceWait) {

        mHandler = new Handler() {
            public void handleMessage(Message mesg) {
                pd.dismiss();
                // This exception unwinds out of Looper.loop() to the empty catch in ShowWait.
                throw new RuntimeException();
            }
        };

        this.interFaceWait = interFaceWait;

        CreateWait(context, title, msgData);

        try {
            Looper.getMainLooper();
            Looper.loop();
        } catch (RuntimeException e2) {
        }
    }

    public void Close() {
        Message m = mHandler.obtainMessage();
        mHandler.sendMessage(m);
    }

    private void CreateWait(Context context, String title, String msgData) {
        pd = new ProgressDialog(context);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage(msgData);
        pd.setCancelable(false);
        pd.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 在后台线程中执行耗时操作，完成后关闭进度框
                interFaceWait.WaitFucn();
                Close();
            }
        }).start();
    }
}
