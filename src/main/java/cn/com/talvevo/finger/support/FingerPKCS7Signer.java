/*
 * Produces a PKCS#7 signature, with the certificate password released by a fingerprint. sign
 * rejects a missing callback or uninitialised fingerprint support. It then generates the key-store
 * key and starts the sensor with a decrypt-mode CryptoObject. After a match, the cipher is taken,
 * the prompt is closed and cancelled, and a worker thread behind a wait dialog decrypts the
 * password stored under keyType. The worker sets that password on the PKCS7Signer, signs, and
 * returns a FingerAuthRetInfo. setSupport, setKeyType and any setSignType or setDigestAlg calls
 * must come before the fingerprint succeeds.
 */
package cn.com.talvevo.finger.support;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;

import cn.com.talvevo.finger.constant.MessageCodeDec;
import cn.com.talvevo.finger.exception.PNXFingerException;
import cn.com.talvevo.finger.page.FingerDlgWait;
import cn.com.talvevo.finger.page.FingerInterFaceWait;
import cn.com.talvevo.finger.util.FingerAuthRetInfo;
import cn.com.talvevo.finger.util.FingerprintUtil;
import cn.com.talvevo.mctk.exception.MCTKException;
import cn.com.talvevo.mctk.process.PKCS7Signer;

import javax.crypto.Cipher;

public class FingerPKCS7Signer extends FingerSupport
{

	private static String TAG = FingerPKCS7Signer.class.getName();

	/**
	 * Holds the signing settings set through setSignType and setDigestAlg as well as performing
	 * the signature, so it must be assigned before any of them.
	 */
	private PKCS7Signer support;

	public void setSupport(PKCS7Signer support)
	{
		this.support = support;
	}

	public FingerPKCS7Signer(Context context, String bind) throws Exception
	{
		super(context, bind);
	}

	/**
	 * PKCS7签名
	 * 
	 * @param plainData
	 * @param certAilas
	 * @param callBack
	 * @throws MCTKException
	 * @throws PNXFingerException
	 */
	public void sign(final byte[] plainData, final String certAilas,final FingerprintUtil.AuthCallBack callBack) throws MCTKException, PNXFingerException
	{
		// A null callback would leave no way to report any outcome, so it is refused with D0000012
		// immediately.
		if(callBack == null){
			throw new PNXFingerException("D0000012");
		}
		FingerprintUtil fingerUtil = new FingerprintUtil(context);
		if (!fingerUtil.getIsInitFinger()){
			throw new PNXFingerException("D0000002");
		}
		//此自定义接口用于返回指纹识别成功后的结果
		FingerprintManager.AuthenticationCallback fingerCallback = new FingerprintManager.AuthenticationCallback()
		{
			@Override
            public void onAuthenticationError(int errMsgId,
                    CharSequence errString)
			{
				callBack.onAuthenticationError( errMsgId,
				        errString);
            }

			@Override
            public void onAuthenticationFailed()
			{
				callBack.onAuthenticationFailed("指纹识别失败！");
            }

			@Override
            public void onAuthenticationHelp(int helpMsgId,
                    CharSequence helpString)
			{
				callBack.onAuthenticationHelp( helpMsgId,
				        helpString);
            }

			@Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result)
			{
				// The match is announced before the cipher is validated; an error result may
				// follow.
				callBack.onAuthenticationSucceeded(MessageCodeDec.getDec("D0000015"));
				FingerAuthRetInfo retInfo = new FingerAuthRetInfo();
				final Cipher cipher;
				try
				{
					// The finally below runs on every path out, early returns included, so the
					// system prompt never stays open after a match.
					try
					{
						//获取cipher对象
						FingerprintManager.CryptoObject obj = result.getCryptoObject();
						if (null == obj)
						{
							System.out.println(MessageCodeDec
							        .getDec("D0000012"));
							retInfo.setRetCode("D0000012");
							retInfo.setRetMsg(MessageCodeDec
							        .getDec("D0000012"));
							callBack.onAuthenticationResult(retInfo);
							return;
						}
						// Marked final so the worker thread can use the cipher unlocked by this
						// authentication.
						cipher = result.getCryptoObject().getCipher();
					}
					catch (Exception e)
					{
						System.out.println("getCryptoObject error:"
						        + e.getMessage());
						retInfo.setRetCode("D0000012");
						retInfo.setRetMsg(e.getMessage());
						callBack.onAuthenticationResult(retInfo);
						return;
					}
				}
				finally
				{
					fingerUtil.closeDialog();
					fingerUtil.cancel();
				}
				// Signing is moved off the authentication callback onto a new thread wrapped in a
				// wait dialog, which is closed before the caller is notified.
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						FingerDlgWait dlgWait = new FingerDlgWait ();
						dlgWait.ShowWait (context,"请等待。。。", "正在操作...", new FingerInterFaceWait()
						{
							@Override
							public void WaitFucn(FingerDlgWait obj)
							{
								try
								{
									// Decrypts the Base64 entry stored under keyType; no entry
									// gives D0000006 and a decryption failure gives D0000007, both
									// reported by the PNXFingerException catch.
									String pwd = getPwdByKeyStore(cipher ,keyType);
									// The password reaches the signer only through this setter, so
									// it must precede sign.
									support.setCertPwd(pwd);
									byte[] signResult = support.sign(plainData,
									        certAilas);
									// Success is code 0 with the signature bytes; the catches
									// below copy the exception's code and description instead.
									retInfo.setRetCode("0");
									retInfo.setRetMsg("操作成功");
									retInfo.setResult(signResult);
								}
								catch (MCTKException e)
								{
									retInfo.setRetCode(e.getErrorCode());
									retInfo.setRetMsg(e.getErrorDesc());
								}
								catch (PNXFingerException e)
								{
									retInfo.setRetCode(e.getErrorCode());
									retInfo.setRetMsg(e.getErrorDesc());
								}
								obj.Close();
								callBack.onAuthenticationResult(retInfo);
							}
						});
					}
				}).start();
			}
		};
		// Only after printVerify approves is the key generated and the sensor started with a
		// decrypt-mode CryptoObject; otherwise this method returns without prompting.
		if(fingerUtil.printVerify( callBack)){
			//初始化keystore
			mLocalAndroidKeyStore.generateKey("mctkfingerKey");
			//拿出生成好的keystore密钥
			FingerprintManager.CryptoObject cryptoObj = mLocalAndroidKeyStore
					.getCryptoObject(Cipher.DECRYPT_MODE,null);
			//调用系统指纹
			fingerUtil.callFingerPrint(fingerCallback,cryptoObj);
		}
	}
	
	/**
	 * Forwarded to the signer, which must already be set through setSupport.
	 */
	public void setSignType(String signType){
		support.setSignType(signType);
	}

	public void setDigestAlg(String digestAlg){
		support.setDigestAlg(digestAlg);
	}

}
