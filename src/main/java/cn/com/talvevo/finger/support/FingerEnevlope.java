/*
 * Runs an envelope decryption that is unlocked by a fingerprint. decrypt checks its inputs, builds
 * a system authentication callback, and starts the sensor with a decrypt-mode CryptoObject from
 * the inherited key store. On a match, that callback takes the cipher, closes the prompt and moves
 * to a worker thread. The worker recovers the certificate password stored under keyType, passes it
 * to the Enevlope processor, and reports a FingerAuthRetInfo. setSupport and setKeyType must both
 * be called before a fingerprint succeeds.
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
import cn.com.talvevo.mctk.process.Enevlope;

import javax.crypto.Cipher;

public class FingerEnevlope extends FingerSupport
{

	private static String TAG = FingerEnevlope.class.getName();

	/**
	 * Performs the actual decryption; it is dereferenced only on the worker thread, so a missing
	 * setSupport call surfaces only after a successful fingerprint.
	 */
	private Enevlope support;

	public void setSupport(Enevlope support)
	{
		this.support = support;
	}

	public FingerEnevlope(Context context, String bind) throws Exception
	{
		super(context, bind);
	}

	/**
	 * 信封解析
	 * 
	 * @param resultData
	 * @param certAila
	 * @param callBack
	 * @throws PNXFingerException
	 */
	public void decrypt(final byte[] resultData, final String certAila,final FingerprintUtil.AuthCallBack callBack) throws PNXFingerException
	{
		// Every outcome, including the final result, is delivered only through this callback, so a
		// null one is rejected before anything starts.
		if(callBack == null){
			throw new PNXFingerException("D0000012");
		}
		FingerprintUtil fingerUtil = new FingerprintUtil(context); 
		if (!fingerUtil.getIsInitFinger())
		{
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
				// The caller hears of the match before the cipher is checked, so a failing
				// onAuthenticationResult can still follow this success notice.
				callBack.onAuthenticationSucceeded(MessageCodeDec.getDec("D0000015"));
				FingerAuthRetInfo retInfo = new FingerAuthRetInfo();
				final Cipher cipher;
				try
				{
					// The outer finally runs on every exit, including both early returns, so the
					// prompt is closed and recognition cancelled whether or not a cipher was
					// obtained.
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
						// The cipher comes from the CryptoObject passed to callFingerPrint, which
						// the system unlocks for this one authentication; it is final so the
						// worker thread can capture it.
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
				// Decryption runs off the callback thread inside a wait dialog, and the dialog is
				// closed before the result is reported.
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
									// A missing stored password (D0000006) or a failed decryption
									// (D0000007) arrives here as PNXFingerException and falls into
									// the generic catch below.
									String pwd = getPwdByKeyStore(cipher ,keyType);
									byte[] signResult = support.decrypt(resultData,
									        certAila, pwd);
									retInfo.setRetCode("0");
									retInfo.setRetMsg("操作成功");
									retInfo.setResult(signResult);
								}
								catch (MCTKException e)
								{
									retInfo.setRetCode(e.getErrorCode());
									retInfo.setRetMsg(e.getErrorDesc());
								}
								catch (Exception e)
								{
									retInfo.setRetCode("1");
									retInfo.setRetMsg("操作失败:"
									        + e.toString());
								}
								obj.Close();
								callBack.onAuthenticationResult(retInfo);
							}
						});
					}
				}).start();
			}
		};
		// Only when printVerify accepts is the key created under the fixed alias, wrapped as a
		// decrypt-mode CryptoObject and handed to the sensor; otherwise nothing is started here.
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

}
