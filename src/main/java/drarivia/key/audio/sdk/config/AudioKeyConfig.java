/*
 * Loads a set of numbered settings once into a shared static Properties and then applies them to
 * static fields of the player and comm classes. loadProperties starts from defaults passed back
 * through native_method_2. It then tries an encrypted file on external storage, decrypted with
 * DESede using the key array that the same native call received. A successful decrypt is cached in
 * SharedPreferences, and if the file step throws, the cached text is parsed instead. setProperties
 * does nothing while mProperties is null, so it has to run after loadProperties, and each later
 * source replaces the whole Properties object rather than merging keys.
 */
package drarivia.key.audio.sdk.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import drarivia.key.audio.sdk.AudioKeyDevice;
import drarivia.key.audio.sdk.comm.AudioComm;
import drarivia.key.audio.sdk.comm.AudioPlayerFactory;
import drarivia.key.audio.sdk.comm.AudioPlayerStatic;
import drarivia.key.audio.sdk.comm.AudioPlayerStream100Buf;
import drarivia.key.audio.sdk.comm.AudioPlayerStreamMinBuf;
import drarivia.key.audio.sdk.log.L;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

public class AudioKeyConfig {
    
	/**
	 * Shared by both methods; once it is non-null, loadProperties returns at once, so loading
	 * happens at most once unless the field is reset.
	 */
	public static Properties mProperties = null;
	
	public static void loadProperties(Context mContext) {
		
		if(mContext == null) {
			return;
		}
		
		if(mProperties != null) {
			return;
		}
		
		// The same name is used for the external file, the SharedPreferences file and the key
		// under which the decrypted text is stored.
		String fromFileName = "FTAudioKey.config";
		
		Properties defProperties = new Properties();
		byte[] desKey = new byte[16];
		// Both the Properties and the 16-byte key array are passed in, and the key array is then
		// given to DESede.decrypt, so this call comes before the file step.
		AudioKeyDevice.native_method_2(defProperties, desKey);
		// Defaults are kept only when non-empty, so mProperties stays null if nothing came back
		// here and neither the file nor the cache yields any keys.
		if(defProperties != null && defProperties.size() > 0) {
			mProperties = defProperties;
		}
		
		try {
			
			File file = new File(Environment.getExternalStorageDirectory(), fromFileName);
			FileInputStream fis = new FileInputStream(file);
			byte encTmp[] = new byte[1024];
			// A single read of at most 1024 bytes; len is the count actually read and limits what
			// is decrypted.
			int len = fis.read(encTmp);
			fis.close();
			
			byte[] decTmp = DESede.decrypt(desKey, encTmp, len);
			ByteArrayInputStream bais = new ByteArrayInputStream(decTmp);
			Properties prop = new Properties();
			prop.load(bais);
			bais.close();
			// The file's properties replace the defaults wholesale; a key present only in the
			// defaults is dropped.
			if(prop != null && prop.size() > 0) {
				mProperties = prop;
			}
			
			// Caches the decrypted text so a later run without the file can still load it in the
			// catch branch below.
			SharedPreferences sp = mContext.getSharedPreferences(fromFileName, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(fromFileName, new String(decTmp));
			editor.commit();
			
		}catch (Exception e) {
			
			// Any exception from the file step, such as a missing file or a failed parse, lands
			// here, and the cached text from an earlier successful run is tried instead.
			log(e.getMessage());
			
		    try {
		    	
		    	SharedPreferences sp = mContext.getSharedPreferences(fromFileName, Context.MODE_PRIVATE);
		    	String str = sp.getString(fromFileName, null);
		    	if(str != null) {
					// Uses the platform default charset, matching new String(decTmp) used when the
					// cache was written.
					byte decTmp[] = str.getBytes();
					ByteArrayInputStream bais = new ByteArrayInputStream(decTmp);
					Properties prop = new Properties();
					prop.load(bais);
					bais.close();
					if(prop != null && prop.size() > 0) {
						mProperties = prop;
					}
		    	}
			
			} catch (Exception e1) {
				log(e1.getMessage());
			}
		}
	}
	
	/*
	 * conf2 (sample rate):
	 * 1 : 44100
	 * 2 : 22050
	 * 3 : 16000
	 */
	/*
	 * conf3 (PLAY_DATA_APPEND_0):
	 * 1 : false
	 * 2 : true
	 */
	public static void setProperties() {
		
		// Each key maps a string code to a static setting; a missing key or an unknown code leaves
		// the current setting untouched. For example conf1 "3" selects TYPE_STREAM_MIN_BUF, while
		// conf1 "7" changes nothing.
		if(mProperties == null) {
			log("properties is null");
			return;
		}
		
		String conf1 = mProperties.getProperty("conf1");
		String conf2 = mProperties.getProperty("conf2");
		String conf3 = mProperties.getProperty("conf3");
		String conf4 = mProperties.getProperty("conf4");
		
		log("properties : " + conf1 + "," + conf2 + "," + conf3 +"," + conf4);
		
		if(conf1 != null) {
			
			if("1".equals(conf1)) {
				AudioComm.PLAYER_TYPE = AudioPlayerFactory.TYPE_STATIC;
			} else if("2".equals(conf1)) {
				AudioComm.PLAYER_TYPE = AudioPlayerFactory.TYPE_STREAM_100_BUF;
			} else if("3".equals(conf1)) {
				AudioComm.PLAYER_TYPE = AudioPlayerFactory.TYPE_STREAM_MIN_BUF;
			} else if("4".equals(conf1)) {
				AudioComm.PLAYER_TYPE = AudioPlayerFactory.TYPE_STREAM_VAR_BUF;
			} else if("5".equals(conf1)) {
				AudioComm.PLAYER_TYPE = AudioPlayerFactory.TYPE_STREAM_MIN_BUF_NO_STOP;
			}
		}
		
		// The same rate goes to all three player classes so they agree; conf2 "2" sets each RATE
		// to 22050.
		if(conf2 != null) {
			
			if("1".equals(conf2)) {
				AudioPlayerStatic.RATE = 44100;
				AudioPlayerStream100Buf.RATE = 44100;
				AudioPlayerStreamMinBuf.RATE = 44100;
			} else if("2".equals(conf2)) {
				AudioPlayerStatic.RATE = 22050;
				AudioPlayerStream100Buf.RATE = 22050;
				AudioPlayerStreamMinBuf.RATE = 22050;
			} else if("3".equals(conf2)) {
				AudioPlayerStatic.RATE = 16000;
				AudioPlayerStream100Buf.RATE = 16000;
				AudioPlayerStreamMinBuf.RATE = 16000;
			}
		}
		
		if(conf3 != null) {
			
			if("1".equals(conf3)) {
				AudioComm.PLAY_DATA_APPEND_0 = false;
			} else if("2".equals(conf3)) {
				AudioComm.PLAY_DATA_APPEND_0 = true;
			}
		}
		
		if(conf4 != null) {
			
			// For conf4, "1" does nothing and "2" calls native_method_3; any other value is
			// ignored.
			if("1".equals(conf4)) {
				
			} else if("2".equals(conf4)) {
				AudioKeyDevice.native_method_3();
			}
		}
	}
	
	private static void log(String msg) {
		L.d(AudioKeyConfig.class.getSimpleName(), msg);
	}
}
