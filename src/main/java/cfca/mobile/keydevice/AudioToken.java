/*
 * Wraps an audio-jack key device as a process-wide singleton. initAudioToken must run first: it
 * stores the context and files directory, creates and initialises the AudioKeyApi, and registers a
 * receiver for headset-plug broadcasts. The static wrappers moduelStart, moduelFinish and
 * isKeyPull act on that single instance. moduelStart returns 0 and moduelFinish does nothing when
 * no instance exists. The receiver and isKeyPull share the static isInsert flag to track whether
 * something is plugged into the jack, and Release unregisters the receiver.
 */
package cfca.mobile.keydevice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.util.Log;

import com.ft.key.audio.AudioKeyApi;

import drarivia.key.audio.sdk.AudioKeyExcep;

public class AudioToken{

    private AudioKeyApi mAudioKeyApi;
    public static boolean TEST_AS_LOCAL_APP=true;
    private static Context mContext;
    private  static AudioManager am = null;
    private static AudioToken instance = null;
    private static String filePath = null;
    private static boolean isInsert = false;
    /**
     * filePath is set before initPlugin, so getFilesDir has a value even if AudioKeyApi.init
     * throws. Field initialisers run before this body, so receiver already exists when initPlugin
     * registers it.
     */
    private AudioToken(Context context) throws AudioKeyExcep {
        mContext=context;
        filePath = mContext.getFilesDir().toString();
        initPlugin(mContext);
        if (TEST_AS_LOCAL_APP) {
        }

    }

    /**
     * Only the first successful call creates the instance, and later calls ignore their context.
     * If construction throws, instance stays null and a later call tries again.
     */
    public static synchronized void initAudioToken(Context context) throws AudioKeyExcep {
        if (instance == null) {
            instance = new AudioToken(context);
        }
    }

    public static synchronized AudioToken getInstance() {
        return instance;
    }
    public static  String getFilesDir() {
        return filePath != null ? filePath : null;
    }

    /**
     * The receiver is registered only after init succeeds. The method always returns true, and
     * failures surface as AudioKeyExcep.
     */
    private boolean initPlugin(Context c) throws AudioKeyExcep {
        mAudioKeyApi = new AudioKeyApi(c);
        mAudioKeyApi.init();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.HEADSET_PLUG");
        c.registerReceiver(receiver, filter);
        return true;
    }

    public String getSn() throws AudioKeyExcep {
        return mAudioKeyApi.getSerialNo(0, 0);
    }
    /**
     * Returns 1 when the module started, -1 when it threw AudioKeyExcep (the exception's info is
     * logged), and 0 when no instance exists.
     */
    public static int moduelStart(){
        int ret=0;
        if( instance!=null)
        {
            try {
                instance.ModuelStart();
                ret = 1;
            } catch (AudioKeyExcep e)
            {
                e.printStackTrace();
                Log.i("AudioToken", "AudioKeyExcep: " + e.info);
                ret = -1;
            }

        }
        return ret;

    }
    public void ModuelStart() throws AudioKeyExcep{
        mAudioKeyApi.moduelStart();
    }
    public void ModuelFinish()
    {
        mAudioKeyApi.moduelFinish();
    }
    public static void moduelFinish(){
        if(instance!=null){
            instance.ModuelFinish();}

    }

    private BroadcastReceiver receiver = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // A broadcast without a state extra reads as 0 and clears the flag. A state other than
            // 0 or 1 leaves the flag unchanged.
            if (intent.getIntExtra("state", 0) == 0) {
                //移除
                isInsert = false;

            }else if (intent.getIntExtra("state", 0) == 1) {
                //插入
                isInsert = true;
            }

        }
    };
    /**
     * Returns 0 when a plug is detected and -1 otherwise. isInsert becomes isWiredHeadsetOn OR its
     * previous value, so once either source reports a plug the flag stays true until a state-0
     * broadcast clears it.
     */
    public static int isKeyPull()
    {
        int wRet = 0;
        am = (AudioManager) mContext.getSystemService(mContext.AUDIO_SERVICE);
        if (!am.isWiredHeadsetOn()&&!isInsert) {
            isInsert = false;
        } else {
            isInsert = true;
        }
        if( isInsert ){
            wRet = 0;
        }
        else
        {
            wRet =  -1;
        }
        return wRet;
    }
    /**
     * Exceptions, such as unregistering twice, are printed and swallowed. The AudioKeyApi and the
     * singleton are left as they are.
     */
    public void Release()
    {
        if(mContext != null)
            try {
                if (receiver != null) {
                    mContext.unregisterReceiver(receiver);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                System.out.println("safeFinalize() cause exception:" + ex.toString());
            }
    }

}
