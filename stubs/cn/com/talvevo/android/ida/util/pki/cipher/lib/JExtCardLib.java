/*
 * Stand-in for the Android token library, the session JCrypto loads for "JHARD_ANDROID": it
 * drives an SD/TF security card (a DEVICE this machine lacks). No card is present, so Initialize
 * and every card operation report that (PKIException 8100); HardCardManager, and through it the
 * certificate SDK's SDKEY mode, then fails with C0000704.
 */
package cn.com.talvevo.android.ida.util.pki.cipher.lib;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.ida.util.pki.cipher.lib.JSoftLib;
import cn.com.talvevo.ida.util.pki.keystore.KeyEntry;

import java.util.List;

public class JExtCardLib extends JSoftLib {

	private PKIException noCard() {
		return new PKIException("8100", "加密设备不存在 JHARD_ANDROID");
	}

	public void Initialize(String cfgName) throws PKIException {
		throw noCard();
	}

	public void Finalize() throws PKIException {
	}

	public boolean createPublicKeyObject(byte[] ckid, byte[] label, JKey pubKey) throws PKIException {
		throw noCard();
	}

	public boolean createPrivateKeyObject(byte[] ckid, byte[] label, JKey prvKey) throws PKIException {
		throw noCard();
	}

	public List<KeyEntry> getCerts() throws PKIException {
		throw noCard();
	}

	public KeyEntry getEnvCert(byte[] ckid) throws PKIException {
		throw noCard();
	}

	public List<byte[]> getCKIDList() throws PKIException {
		throw noCard();
	}

	/** Decrypts an envelope's symmetric key (of the mechanism symMech) with a card key. */
	public byte[] decrypt(Mechanism mechanism, JKey prvKey, byte[] encKey, Mechanism symMech) throws PKIException {
		throw noCard();
	}

	public boolean verifyPin(byte[] pin) throws PKIException {
		throw noCard();
	}

	public boolean ChangePin(byte[] oldPin, byte[] newPin) throws PKIException {
		throw noCard();
	}
}
