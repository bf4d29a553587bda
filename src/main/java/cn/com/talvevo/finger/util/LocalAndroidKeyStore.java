/*
 * Manages an AES key in the Android Keystore and turns it into a Cipher wrapped in a
 * FingerprintManager.CryptoObject. generateKey() creates a key only when its alias is missing.
 * hasKeyByKeyStore() and getCryptoObject() look up the fixed alias keyName, so
 * generateKey(keyName) must have run before a CryptoObject can be built. Because the key requires
 * user authentication, the Cipher from getCryptoObject() can only process data after that
 * CryptoObject has passed through FingerprintManager.authenticate(). Most failures are logged and
 * returned as false or null rather than thrown.
 */
package cn.com.talvevo.finger.util;

import android.hardware.fingerprint.FingerprintManager;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyInfo;
import android.security.keystore.KeyProperties;

import cn.com.talvevo.pnxclient.log.Log;

import java.security.KeyStore;
import java.security.KeyStoreException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;

/**
 * Local keystore backed by the Android Keystore holding an AES key. It hides the Android Keystore
 * operations and provides a Cipher wrapped in a FingerprintManager.CryptoObject.
 */
public class LocalAndroidKeyStore {

    private KeyStore mStore;

    public static final String keyName = "mctkfingerKey";

    public LocalAndroidKeyStore() {
        try {
            mStore = KeyStore.getInstance("AndroidKeyStore");
            // load(null) initialises the store; without it every query throws KeyStoreException.
            // If load fails, mStore stays assigned but unloaded, or stays null if getInstance
            // failed.
            mStore.load(null);
        } catch (Exception e) {
            Log.e("LocalAndroidKeyStore", e.toString());
        }
    }

    /**
     * Check if AES key exists in Android keystore.
     *
     * @return true if key is found, false if not found
     */
    public boolean hasKeyByKeyStore() {
        try {
            // A KeyStoreException is logged and reported as false, the same as a missing key.
            if (mStore.containsAlias(keyName)) {
                return true;
            }
        } catch (KeyStoreException e) {
            Log.e("LocalAndroidKeyStore hasKeyByKeyStore", e.toString());
        }
        return false;
    }

    /**
     * Generate an AES key for AES/ECB/PKCS7Padding in the Android Keystore under the given alias, if it does not exist yet.
     */
    public void  generateKey(String keyAlias) {
        try {
            // An existing key entry is kept, so calling this again never replaces a key.
            if (!mStore.isKeyEntry(keyAlias)) {
                Log.e("LocalAndroidKeyStore generateKey", "keystore keyAlias:"+keyAlias + " is not exists so create new key ");
                try {
                    KeyGenerator keyGen = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
                    KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(
                            keyAlias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT);
                    Log.e("AndroidKeyStore","AuthenticationRequired:"+true);
                    // No validity duration is set, so every use of the key needs a fresh user
                    // authentication.
                    builder.setUserAuthenticationRequired(true);
                    // ECB uses no IV, so the keystore only allows encryption with it when
                    // randomized encryption is not required.
                    builder.setRandomizedEncryptionRequired(false);
                    builder.setBlockModes(KeyProperties.BLOCK_MODE_ECB);
                    builder.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7);
                    keyGen.init(builder.build());
                    // Failures here are only logged. For keyName, hasKeyByKeyStore() afterwards
                    // shows whether a key exists.
                    keyGen.generateKey();
                }catch (Exception e){
                    Log.e("LocalAndroidKeyStore generateKey exception:", e.toString());
                }
            }
            else{
                Log.e("LocalAndroidKeyStore generateKey", "keystore keyAlias:"+keyAlias + " is  exists so no create key");

            }
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a CryptoObject from the stored AES key for the given cipher mode. The IV is not used.
     */
    public FingerprintManager.CryptoObject getCryptoObject(int purpose, byte[] IV) {
        FingerprintManager.CryptoObject mCryptoObject = null;
        try {
            Log.e("LocalAndroidKeyStore getCryptoObject"," is exist key :"+mStore.getKey(keyName, null));
            SecretKey secretKey = (SecretKey) mStore.getKey(keyName, null);
            // A missing key leaves the result null, and so does any exception below, such as a
            // cipher init the keystore refuses.
            if (secretKey != null) {
                String aesProtocol = KeyProperties.KEY_ALGORITHM_AES + '/' + KeyProperties.BLOCK_MODE_ECB
                        + '/' + KeyProperties.ENCRYPTION_PADDING_PKCS7;
                Cipher cipher = Cipher.getInstance(aesProtocol);
                // purpose is used as the Cipher mode. Cipher.ENCRYPT_MODE and DECRYPT_MODE equal
                // KeyProperties.PURPOSE_ENCRYPT and PURPOSE_DECRYPT (1 and 2), so either set of
                // constants works.
                cipher.init(purpose, secretKey);
                Log.d("LocalAndroidKeyStore getCryptoObject", "cipher:" + cipher);
                mCryptoObject = new FingerprintManager.CryptoObject(cipher);
            }
        } catch (Exception e) {
            Log.e("LocalAndroidKeyStore getCryptoObject", e.toString());
        }
        return mCryptoObject;
    }

    public boolean isKeyProtectedEnforcedBySecureHardware() {
        boolean bRet = false;
        try {
            // Deleting first forces generateKey to create a new "temp" key, since it skips
            // existing aliases. The entry is left in the store afterwards and is replaced on the
            // next call.
            mStore.deleteEntry("temp");
            generateKey("temp");

            SecretKey secretKey = (SecretKey) mStore.getKey("temp", null);
            if (secretKey != null) {
                SecretKeyFactory factory = SecretKeyFactory.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
                KeyInfo keyInfo = (KeyInfo) factory.getKeySpec(secretKey, KeyInfo.class);
                // The result is true only when the key lives in secure hardware and that hardware
                // enforces the authentication requirement. Any exception along the way gives
                // false.
                if (keyInfo.isInsideSecureHardware() && keyInfo.isUserAuthenticationRequirementEnforcedBySecureHardware()){
                    bRet = true;
                }
            }
        } catch (Exception e) {
            bRet = false;
        }

        return bRet;
    }

}
