/*
 * Triple-DES helpers using CBC mode with PKCS5 padding that process the first src_len bytes of src
 * with the given key. Any exception raised while building the cipher or in doFinal is swallowed
 * and null is returned, so callers must handle a null result.
 */
package drarivia.key.audio.sdk.config;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DESede {
    
	public static byte[] encrypt(byte[] src_key, byte[] src, int src_len) {
    	byte result[] = null;
    	try {
    		// A fresh eight-byte IV is built on every call in both methods, so data encrypted here
    		// decrypts with the same key.
    		byte[] PASSWORD_IV = new byte[8];
    		SecretKey deskey = new SecretKeySpec(src_key, "DESede");
    		IvParameterSpec iv = new IvParameterSpec(PASSWORD_IV);
    		Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
    		cipher.init(Cipher.ENCRYPT_MODE, deskey, iv);
    		result = cipher.doFinal(src, 0, src_len);
    	} catch (Exception e) {
    		
    	}
    	return result;
	}
    
	public static byte[] decrypt(byte[] src_key, byte[] src, int src_len) {
		byte result[] = null;
    	try {
    		byte[] PASSWORD_IV = new byte[8];
    		SecretKey deskey = new SecretKeySpec(src_key, "DESede");
    		IvParameterSpec iv = new IvParameterSpec(PASSWORD_IV);
    		Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
    		cipher.init(Cipher.DECRYPT_MODE, deskey, iv);
    		result = cipher.doFinal(src, 0, src_len);
    	} catch (Exception e) {
    		
    	}
    	return result;
	}
}
