package cn.com.talvevo.finger.crypto;

import android.hardware.fingerprint.FingerprintManager;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.security.AlgorithmParameters;
import java.security.Key;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;

/**
 * Creates the CryptoObject instances required by the fingerprint authentication APIs.
 */
public class CryptoObjectHelper {
    // Alias of the key in the keystore. Should be unique for the app.
	
    static final String KEY_NAME = "cn.com.talvevo.finger.demo_authentication_key11";

    // We always use this keystore on Android.
    static final String KEYSTORE_NAME = "AndroidKeyStore";

    /**
     * These must match TRANSFORMATION, because the key is generated with exactly this block mode
     * and padding and Cipher.init rejects any other.
     */
    static final String KEY_ALGORITHM = android.security.keystore.KeyProperties.KEY_ALGORITHM_AES;
    static final String BLOCK_MODE = android.security.keystore.KeyProperties.BLOCK_MODE_CBC;
    static final String ENCRYPTION_PADDING = android.security.keystore.KeyProperties.ENCRYPTION_PADDING_PKCS7;
    // Key algorithm, block mode and encryption padding joined with "/".
    static final String TRANSFORMATION = "AES/CBC/PKCS7Padding";

    private final KeyStore _keystore;

    public AlgorithmParameters generateIV() throws Exception {
 
	 byte[] iv = new byte[16];

	 new SecureRandom().nextBytes(iv); // fill with random bytes

	 AlgorithmParameters params = AlgorithmParameters.getInstance("AES");

	 params.init(new IvParameterSpec(iv));

	 return params;

	}
    /**
     * Only obtains the keystore instance; it is loaded in createCipher.
     */
    public CryptoObjectHelper() throws Exception {
        _keystore = KeyStore.getInstance(KEYSTORE_NAME);
    }

    /**
     * Mode passed to Cipher.init in createCipher; it defaults to encrypt.
     */
    private int purpose = KeyProperties.PURPOSE_ENCRYPT;
    public  int getPurpose() {
		return purpose;
	}
	public  void setPurpose(int purpose) {
		this.purpose = purpose;
	}

	/**
	 * The wrapped cipher cannot be used until fingerprint authentication succeeds, because the key
	 * requires user authentication.
	 */
	public FingerprintManager.CryptoObject buildCryptoObject() throws Exception {
        Cipher cipher = createCipher(true);
        return new FingerprintManager.CryptoObject(cipher);
    }

    /**
     * If init throws while encrypting, the key entry is deleted so the next attempt generates a new
     * key. With retry true this happens once; with false the failure is rethrown.
     */
    public Cipher createCipher(boolean retry) throws Exception {
        // The Android keystore must be loaded with null before any entry is read.
        _keystore.load(null);
        Key key=GetKey();
        System.out.println("TRANSFORMATION："+TRANSFORMATION);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        try {
        	System.out.println("cipher.init.purpose:"+getPurpose());
        	cipher.init(getPurpose(), key);
		} catch (Exception e) {
			System.out.println("cipher.init exception:"+e.toString());
			if (getPurpose() != KeyProperties.PURPOSE_ENCRYPT) {
				throw new Exception("Could not create the cipher for fingerprint authentication.", e);
			}
		     _keystore.deleteEntry(KEY_NAME);
		     System.out.println("===>KEY_NAME："+ KEY_NAME+" ,deleted");
		     if(!retry){
		     throw new Exception("Could not create the cipher for fingerprint authentication.", e);
		     }
		     // retry once with a freshly generated key
		     return createCipher(false);
		}
       
        return cipher;
    }
    
    /**
     * Creates the key on first use, so this either returns the stored key or throws.
     */
    public Key GetKey() throws Exception {
        //获取key  失败的话新建一个
        System.out.println("======isexitsKeyname:" +_keystore.isKeyEntry(KEY_NAME) );
        if (!_keystore.isKeyEntry(KEY_NAME)) {
        	CreateKey();
		}
		return _keystore.getKey(KEY_NAME, null);
    }

	public void CreateKey() throws Exception {
		System.out.println("======CreateKey new key ====");
		KeyGenerator keyGenerator = KeyGenerator.getInstance(
				KEY_ALGORITHM, KEYSTORE_NAME);

		// The key permits both encryption and decryption, but only after the user authenticates.
		KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(KEY_NAME, KeyProperties.PURPOSE_ENCRYPT |
				KeyProperties.PURPOSE_DECRYPT)
				.setUserAuthenticationRequired(true);
		builder.setBlockModes(BLOCK_MODE);
		builder.setEncryptionPaddings(ENCRYPTION_PADDING);
		keyGenerator.init(builder.build());

		keyGenerator.generateKey();

	}
}
