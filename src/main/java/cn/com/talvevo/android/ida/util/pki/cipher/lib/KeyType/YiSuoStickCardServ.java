/*
 * Holds a ZDTokenMan built from the given context and exposes its start and stop as onBind and
 * onUnbind, printing whether start succeeded.
 */
package cn.com.talvevo.android.ida.util.pki.cipher.lib.KeyType;

import android.content.Context;

import com.quameto.sonicom.ZDTokenMan;

/***
 * YiSuo STICK card serv
 *
 */
public class YiSuoStickCardServ {
    private ZDTokenMan mZDTokenMan;
    private Context ctx;

    public YiSuoStickCardServ(Context context) {
        this.ctx = context;
        mZDTokenMan = new ZDTokenMan(ctx);
    }

    public void onBind() {
        // A false result is only printed, and the caller receives no return value.
        boolean bind = mZDTokenMan.start();
        if (bind) {
            System.out.println("YISUO STICK Bind service ok --  ");
        } else {
            System.out.println("YISUO STICK Bind service error --  ");
        }
    }

    public void onUnbind() {
        mZDTokenMan.stop();
    }
}
