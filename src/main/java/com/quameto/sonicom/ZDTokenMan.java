/*
 * Wraps a ZDTokenClient that talks to a separate token service app. The constructor launches that
 * app and forwards the client's bind events to an optional Listener. start() launches the app if
 * the service is not running, binds, and arms a one-shot 200 ms check that relaunches and rebinds
 * if the service is still down. VSimGetContInfo sends a JSON request carrying a serial number
 * through command() and turns the JSON reply into ContInfo objects, decoding certificates from
 * Base64.
 */
package com.quameto.sonicom;

import android.content.Context;
import android.os.RemoteException;
import android.util.Base64;

import com.quameto.service.ZDTokenClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ZDTokenMan {
    Context mContext = null;
    ZDTokenClient mZDTokenClient;
    public static class Listener {
        public void onServiceConnect() {};
        public void onServiceDisconnect() {};
    }
    private Listener mListener = null;
    Timer timer = null;
    public ZDTokenMan(Context ctx) {
        mContext = ctx;
        mZDTokenClient = new ZDTokenClient(ctx);
        mZDTokenClient.setListener(createListener());
        mZDTokenClient.startApk();
    }
    public void setListener(Listener listener) {
        mListener = listener;
    }
    private ZDTokenClient.Listener createListener() {
        return new ZDTokenClient.Listener() {
            @Override
            public void onBindConnect() {
                // With no Listener set, bind events are dropped; setListener can be called at any
                // time after construction.
                if (mListener != null) mListener.onServiceConnect();
            }
            @Override
            public void onBindDisconnect() {
                if (mListener != null) mListener.onServiceDisconnect();
            }
        };
    }
    /**
     * Synchronized with setTimer because the timer's own thread calls this through bindTimeout
     * while start() may run on another thread.
     */
    public synchronized void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
    public synchronized void setTimer() {
        // Only one check is pending at a time: a second start() within 200 ms reuses the armed
        // timer instead of adding one.
        if (timer == null) {
            timer = new Timer();
            TimerTask task = new TimerTask() {
                public void run() {
                    bindTimeout();
                }
            };
            timer.schedule(task, 200);
        }
    }
    // Called after the start delay: if the token service is still not running, launch it and bind again.
    void bindTimeout() {
        if (ZDTokenClient.isZDTokenServiceWork(mContext) == false) {
            mZDTokenClient.startApk();
            mZDTokenClient.bindTokenService();
        }
        // The one-shot timer is done either way, so the next start() can arm a new check.
        cancelTimer();
    }
    public boolean start() {
        if (ZDTokenClient.isZDTokenServiceWork(mContext) == false)
            mZDTokenClient.startApk();

        setTimer();
        // The result is the immediate bind attempt; the delayed check runs whether it succeeded or
        // not.
        return mZDTokenClient.bindTokenService();
    }
    public boolean stop() {
        mZDTokenClient.unbindTokenService();
        // Always reports success, whatever the unbind did.
        return true;
    }
    public String getVersion() {
        return "Ver 1.0.6";
    }

    public String getSN() throws RemoteException {
        return mZDTokenClient.getSN();
    }
    public boolean isInstalled() {
        return mZDTokenClient.isInstalled();
    }

    /**
     * Inner, non-static class, so each instance belongs to a ZDTokenMan; the certificate arrays
     * stay null when the reply has no such key.
     */
    public class ContInfo {
        public int Type;
        public int Index;
        public int State;
        public String Name;
        public byte[] ExchCert, SignCert;
    }
    static final String J_ERROR = "error", J_RESULT = "result";
    public List<ContInfo> VSimGetContInfo(String SN) {
        try {
            JSONObject j_cmd = new JSONObject();
            j_cmd.put("SN", SN);
            String cmd = j_cmd.toString();
            // The request is the JSON object built above, e.g. SN "A1" gives {"SN":"A1"}, and the
            // reply string is parsed as JSON.
            String result = mZDTokenClient.command(10020, 10006, 0, cmd);
            JSONObject j_response = new JSONObject(result);
            if (j_response.has(J_RESULT) == false) return null;
            JSONObject j_result = j_response.getJSONObject(J_RESULT);
            int Size = j_result.optInt("Size");
            // A missing Size reads as 0 through optInt, so a reply without containers yields null,
            // not an empty list.
            if (Size == 0) return null;
            List<ContInfo> list = new ArrayList<ContInfo>();
            // The list length follows the Conts array; Size only decides the empty case, and a
            // missing Conts throws and yields null.
            JSONArray ja = j_result.getJSONArray("Conts");
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jsonObject = ja.getJSONObject(i);
                ContInfo cont = new ContInfo();
                // Type, Index and State are required, so one bad entry fails the whole call rather
                // than giving a partial list; Name defaults to an empty string.
                cont.Type = jsonObject.getInt("Type");
                cont.Index = jsonObject.getInt("Index");
                cont.State = jsonObject.getInt("State");
                cont.Name = jsonObject.optString("Name");
                cont.ExchCert = null;
                cont.SignCert = null;
                if (jsonObject.has("ExchCert"))
                    cont.ExchCert = Base64_decode(jsonObject.getString("ExchCert"));
                if (jsonObject.has("SignCert"))
                    cont.SignCert = Base64_decode(jsonObject.getString("SignCert"));
                list.add(cont);
            }
            return list;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Reached after any JSON or remote failure.
        return null;
    }

    public static byte[] Base64_encode(byte[] b) {
        byte[] s = null;
        // A null input gives null instead of throwing.
        if(b!=null) s = Base64.encode(b, Base64.NO_WRAP);
        return s;
    }
    public static String Base64_encodeToString(byte[] input) {
        return Base64.encodeToString(input, Base64.NO_WRAP);
    }
    public static byte[] Base64_decode(byte[] input) {
        byte[] s = null;
        // Malformed Base64 makes Android's decoder throw IllegalArgumentException, which
        // VSimGetContInfo does not catch.
        if(input!=null) s = Base64.decode(input, Base64.DEFAULT);
        return s;
    }
    public static byte[] Base64_decode(String input) {
        // Converts with the platform's default charset before decoding.
        return Base64_decode(input.getBytes());
    }
}
