/*
 * Shared base for the fingerprint-gated operations, holding the context, bind value, a preference
 * store and an Android key-store wrapper. Passwords are kept in the preference store as Base64
 * (URL_SAFE) ciphertext under an alias, normally keyType. saveEncPwdToKeyStore encrypts and stores
 * a password, and getPwdByKeyStore reverses it with the cipher unlocked by a fingerprint.
 * replaceKeyStorePwd moves an entry to a new alias. Only the two-argument constructor creates the
 * stores, so objects built with the one-argument constructor cannot use these password methods.
 */
package cn.com.talvevo.finger.support;

import android.content.Context;
import android.util.Base64;

import cn.com.talvevo.finger.exception.PNXFingerException;
import cn.com.talvevo.finger.util.LocalAndroidKeyStore;
import cn.com.talvevo.finger.util.LocalSharedPreference;
import cn.com.talvevo.pnxclient.log.Log;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

public class FingerSupport
{
	/**
	 * 应用上下文
	 */
	protected Context context;

	/**
	 * bind参数
	 */
	protected String bind;

	/*
	 * 存储加密后的密码
	 */
	protected LocalSharedPreference mLocalSharedPreference;

	/*
	 * 指纹密钥
	 */
	protected LocalAndroidKeyStore mLocalAndroidKeyStore;

    /*
     * 指纹密钥标识，用作存储密码的alias
     */
	protected String keyType;

	/**
	 * Not read or written anywhere in these classes.
	 */
	protected boolean isKeyType = false;

	/**
	 * Leaves bind and both stores null, so the password methods here would fail on an object built
	 * this way.
	 */
	public FingerSupport(Context context)
	{
		this.context = context;
	}

	public FingerSupport(Context context, String bind) throws Exception
	{
		this.context = context;
		this.bind = bind;
		mLocalSharedPreference = new LocalSharedPreference(context);
		mLocalAndroidKeyStore = new LocalAndroidKeyStore();
	}

	/**
	 * 获取keytype
	 */
	public String getKeyType()
	{
		return keyType;
	}

	/**
	 * 设置keyType
	 * 
	 * @param keyType
	 */
	public void setKeyType(String keyType)
	{
		this.keyType = keyType;
	}

	/**
	 * 密码修改，修改keystore的alias
	 * 
	 * @param oldAlias
	 * @param newAlias
	 */
	public void replaceKeyStorePwd(String oldAlias, String newAlias)
	{
		System.out.println("replaceKeyStorePwd oldAlias :" + oldAlias
		        + ",newAlias:" + newAlias);
		// The ciphertext is read before the old entry is deleted so it can be rewritten unchanged
		// under the new alias; the cipher is not involved, so the same key still decrypts it.
		String oldencPwd = mLocalSharedPreference.getData(oldAlias);
		mLocalSharedPreference.delKey(oldAlias);
		mLocalSharedPreference.storeData(newAlias, oldencPwd);
	}

	/**
	 * 通过指纹密文获取原密码
	 * 
	 * @param cipher
	 * @param alias
	 * @return
	 * @throws PNXFingerException
	 */
	protected String getPwdByKeyStore(Cipher cipher, String alias)
	        throws PNXFingerException
	{
		Log.d("FingerCertSupport getPwdByKeyStore alias", alias);
		final String encPwd = mLocalSharedPreference.getData(alias);
		// A null or empty entry means no password was saved for this alias, reported as D0000006
		// rather than passed to the cipher.
		if (encPwd == null || encPwd.isEmpty())
		{
			throw new PNXFingerException("D0000006");
		}
		try
		{
			// 获取密码
			byte[] decryptedPwd = cipher.doFinal(Base64.decode(encPwd,
			        Base64.URL_SAFE));
			// Uses the platform default charset, matching src.getBytes() in saveEncPwdToKeyStore,
			// so a round trip returns the same string.
			return new String(decryptedPwd);
		}
		catch (Exception e)
		{
			Log.e("getPwdByKeyStore", e.toString());
			// Any cipher or Base64 failure, such as a cipher not initialised for decryption, is
			// logged and reported as D0000007.
			throw new PNXFingerException("D0000007");
		}
	}

	/**
	 * 存取密码
	 * 
	 * @param cipher
	 * @param src
	 * @param alias
	 */
	protected void saveEncPwdToKeyStore(Cipher cipher, String src, String alias)
	{
		try
		{
			Log.d("FingerCertSupport saveEncPwdToKeyStore", "alias:" + alias);
			// 存取密码
			final String encPwd = Base64.encodeToString(
			        cipher.doFinal(src.getBytes()), Base64.URL_SAFE);
			// A false return from storeData is only logged; callers get no signal that the
			// password was not saved.
			if (mLocalSharedPreference.storeData(alias, encPwd))
			{
				Log.d("FingerCertSupport saveEncPwdToKeyStore", "alias:" + alias
				        + ",指纹存储成功");
			}
			else
			{
				Log.d("FingerCertSupport saveEncPwdToKeyStore", "alias:" + alias
				        + ",指纹存储失败");
			}
		}
		catch (IllegalBlockSizeException e)
		{
			Log.e("FingerCertSupport saveEncPwdToKeyStore",
			        "IllegalBlockSizeException:" + e.toString());
		}
		catch (BadPaddingException e)
		{
			Log.e("FingerCertSupport saveEncPwdToKeyStore",
			        "BadPaddingException:" + e.toString());
		}
	}
}
