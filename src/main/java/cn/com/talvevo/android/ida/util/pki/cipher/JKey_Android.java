package cn.com.talvevo.android.ida.util.pki.cipher;

import cn.com.talvevo.ida.util.pki.cipher.JKey;

/**
 * A key held on the Android token: its bytes are the id of its container (CKID), its type names
 * the kind of key (e.g. "RSA_Private_CKID").
 */
public class JKey_Android extends JKey {

	public JKey_Android(String keyType, byte[] key) {
		super(keyType, key);
	}
}
