/*
 * Wraps an audio-jack key device. loadLib loads the native library once per process, init starts
 * the device layer and registers a headset-plug receiver, and getSerialNo reads the device serial
 * after a successful init. The receiver is static, so all instances share it, bound to whichever
 * instance registered it first. On unplug it closes the device, resets the native layer and
 * notifies listeners; on plug it only notifies them. moduelStart and moduelFinish bracket a device
 * session, and release unregisters the receiver and clears the initialised state.
 */
package com.ft.key.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cfca.mobile.keydevice.AudioToken;

import com.ft.debug.D;

import drarivia.key.audio.sdk.AudioKeyDevice;
import drarivia.key.audio.sdk.AudioKeyExcep;

import ft.mobile.bank.utils.FTOneKeyTools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AudioKeyApi
{
    /**
     * Set only when Initialize returns 0; checkEnv gates getSerialNo on it.
     */
    private boolean isInitialized = false;
    /**
     * Set by moduelStart and cleared by moduelFinish, marking whether a device session is open.
     */
    private boolean isSessionOpen = false;

    /**
     * Duplicates are refused by addHeadsetPlugListener; the receiver notifies entries in insertion
     * order.
     */
    private List<HeadsetPlugListener> mListeners;
    private static boolean LOG_AUDIO_COMM = false;

    public interface HeadsetPlugListener
    {
        public void onPluged();

        public void onUnpluged();
    }

    private static class HeadsetPlugBR extends BroadcastReceiver
    {
        private AudioKeyApi api;

        public HeadsetPlugBR(AudioKeyApi api)
        {
            this.api = api;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            log("BroadcastReceiver.onReceive() - enter");
            if (api != null)
            {
                if (intent.hasExtra("state"))
                {
                    // ACTION_HEADSET_PLUG reports 0 for unplugged and 1 for plugged. Other values,
                    // and intents without the extra, trigger nothing.
                    int state = intent.getIntExtra("state", 0);
                    if (state == 0)
                    {
                        log("BroadcastReceiver.onReceive() - key out");

                        // The device is closed and the native layer reset before listeners hear of
                        // the unplug.
                        this.api.cancel();
                        this.api.reset();

                        log("mListeners.size() = " + this.api.mListeners.size());
                        for (HeadsetPlugListener listener : this.api.mListeners)
                        {
                            listener.onUnpluged();
                        }
                    }
                    else if (state == 1)
                    {
                        log("BroadcastReceiver.onReceive() - key in");

                        log("mListeners.size() = " + this.api.mListeners.size());
                        for (HeadsetPlugListener listener : this.api.mListeners)
                        {
                            listener.onPluged();
                        }
                    }
                }
            }
        }
    }

    /**
     * Static, so there is one receiver per process. A later instance's init skips registration,
     * and plug events reach only the first registrant's listeners until release clears the field.
     */
    private static BroadcastReceiver receiver;

    private Context mContext;
    private Context mAppContext;

    public AudioKeyApi(Context context)
    {
        this.mContext = context;
        this.mAppContext = context.getApplicationContext();
        this.mListeners = new ArrayList<HeadsetPlugListener>();
    }

    /**
     * Process-wide, so the load runs at most once across instances. A failed attempt leaves it
     * false, so the next call tries again.
     */
    public static boolean isLibLoaded = false;

    public void loadLib()
    {
        if (!isLibLoaded)
        {
            // getDir creates the private directory if needed. The non-test path expects
            // libAudioKeyApi.so to be present there already.
            String libDir = mContext.getDir("ftlib", Context.MODE_PRIVATE).getAbsolutePath();
            try
            {
                if (AudioToken.TEST_AS_LOCAL_APP)
                {
                    System.loadLibrary("audiopass_api");
                }
                else
                {
                    System.load(libDir + File.separator + "libAudioKeyApi" + ".so");
                }
                isLibLoaded = true;
            }
            catch (Throwable e)
            {
                // Throwable is caught, which covers UnsatisfiedLinkError, so a failed load is only
                // printed and never thrown.
                isLibLoaded = false;
                e.printStackTrace();
                System.out.println("libraries file could not found!");
            }
        }
    }

    /**
     * 初始化并返回初始化状态
     * 
     * @return 状态码，0 表示成功
     * @throws AudioKeyExcep
     */
    public int init() throws AudioKeyExcep
    {
        log("init() -- enter");
        // KeyDeviceWrapper's natives live in the library loadLib loads.
        loadLib();
        // The native result is returned unchanged, and the receiver is registered whether or not
        // it is 0.
        int r = KeyDeviceWrapper.Initialize();

        if (receiver == null)
        {
            log("init() -- registerReceiver");
            receiver = new HeadsetPlugBR(this);
            IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
            this.mAppContext.registerReceiver(receiver, filter);
        }

        if (r == 0)
        {
            this.isInitialized = true;
        }

        return r;
    }

    /**
     * 释放资源
     */
    public void release()
    {
        log("release() - enter");
        if (receiver != null)
        {
            // Unregisters through the same application context used to register; nulling the field
            // lets a later init register again.
            this.mAppContext.unregisterReceiver(receiver);
            receiver = null;
        }

        this.isInitialized = false;
    }

    /**
     * 添加插拔事件的监听
     * 
     * @param listener
     */
    public void addHeadsetPlugListener(HeadsetPlugListener listener)
    {
        if (listener != null)
        {
            // contains compares with equals, so a listener equal to one already present is not
            // added twice.
            if (!this.mListeners.contains(listener))
            {
                log("addHeadsetPlugListener()");
                this.mListeners.add(listener);
            }
        }
    }

    /**
     * 删除插拔事件的监听
     * 
     * @param listener
     */
    public void deleteHeadsetPlugListener(HeadsetPlugListener listener)
    {
        log("deleteHeadsetPlugListener()");
        this.mListeners.remove(listener);
    }

    /**
     * 关闭audio会话
     */
    public void cancel()
    {
        AudioKeyDevice.closeDevice();
    }

    /**
     * 底层终端设备复位
     */
    public void reset()
    {
        KeyDeviceWrapper.Reset();
    }

    private static void log(String msg)
    {
        D.d(LOG_AUDIO_COMM, "AudioKeyApi", msg);
    }

    public void moduelStart() throws AudioKeyExcep
    {
        // The native module starts before the device opens; moduelFinish reverses this, finishing
        // the module and then closing the device.
        KeyDeviceWrapper.ModuelStart();
        AudioKeyDevice.openDevice(this.mAppContext);
        this.isSessionOpen = true;
    }

    public void moduelFinish()
    {
        KeyDeviceWrapper.ModuelFinish();
        this.isSessionOpen = false;
        AudioKeyDevice.closeDevice();
    }

    private void checkEnv()
    {
        if (!this.isInitialized)
        {
            // An unchecked exception, so getSerialNo callers get a RuntimeException rather than
            // AudioKeyExcep when init has not succeeded.
            throw new RuntimeException("Api is not initialized.");
        }
    }

    public String getSerialNo(int flag, int bankId) throws AudioKeyExcep
    {
        checkEnv();
        // A fixed 64-byte buffer; the native call fills it and reports the number of bytes used in
        // len[0].
        byte[] sn = new byte[64];
        int[] len = new int[1];

        int r = KeyDeviceWrapper.GetDeviceSerial(flag, sn, len, bankId);
        if (r != 0)
        {
            // Any nonzero native status is wrapped unchanged in AudioKeyExcep.
            throw new AudioKeyExcep(r);
        }

        // Only the first len[0] bytes of the buffer are converted to hex.
        return FTOneKeyTools.Bytes2HexString(sn, len[0]);
    }
}
