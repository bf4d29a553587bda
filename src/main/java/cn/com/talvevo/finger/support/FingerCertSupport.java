/*
 * Runs a CertSupport's certificate operations behind fingerprint authentication, keeping each
 * certificate password encrypted in shared preferences under a key that the fingerprint unlocks.
 * Each callback-based operation first checks the callback and fingerprint readiness. It then
 * builds an AuthenticationCallback and starts the scanner with a CryptoObject from
 * mLocalAndroidKeyStore. On success the unlocked Cipher either decrypts a stored password
 * (DECRYPT_MODE operations) or encrypts a supplied password for storage (ENCRYPT_MODE operations).
 * Most operations do the certificate work on a new Thread inside a FingerDlgWait dialog and report
 * a FingerAuthRetInfo through onAuthenticationResult. The list and unbind methods read or delete
 * those preference entries, whose presence marks an alias as bound to the fingerprint.
 */
package cn.com.talvevo.finger.support;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager.AuthenticationCallback;
import android.hardware.fingerprint.FingerprintManager.AuthenticationResult;
import android.hardware.fingerprint.FingerprintManager.CryptoObject;
import android.util.Base64;

import cn.com.talvevo.finger.constant.MessageCodeDec;
import cn.com.talvevo.finger.exception.PNXFingerException;
import cn.com.talvevo.finger.fido.FingerFidoprintUtil;
import cn.com.talvevo.finger.page.FingerDlgWait;
import cn.com.talvevo.finger.page.FingerInterFaceWait;
import cn.com.talvevo.finger.util.FingerAuthRetInfo;
import cn.com.talvevo.finger.util.FingerprintUtil;
import cn.com.talvevo.finger.util.FingerprintUtil.AuthCallBack;
import cn.com.talvevo.pnxclient.cert.CertSupport;
import cn.com.talvevo.pnxclient.constant.CertAndroidAttrEnum;
import cn.com.talvevo.pnxclient.constant.PNXConfigConstant;
import cn.com.talvevo.pnxclient.exception.PNXClientException;
import cn.com.talvevo.pnxclient.log.Log;
import cn.com.talvevo.pnxclient.pojo.CertEntry;
import cn.com.talvevo.pnxclient.pojo.CertExportEntry;
import cn.com.talvevo.pnxclient.util.FileUtil;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

/**
 * 本地证书操作类
 */
public class FingerCertSupport extends FingerSupport{
	/**
	 * Every certificate call in this class goes through this delegate. It is assigned only by
	 * setCertSupport, so that setter must run before any method that reads, creates, imports,
	 * deletes or lists certificates.
	 */
	private CertSupport support;

	public void setCertSupport(CertSupport support) {
		this.support = support;
	}

	public FingerCertSupport(Context context) {
		super(context);
	}

	/**
	 * Passes state to the superclass constructor, whose failure is propagated as a checked
	 * Exception.
	 */
	public FingerCertSupport(Context context, String state) throws Exception{
		super(context, state);
	}

	/**
	 * 导出sm2证书
	 * 
	 * @param certAlias
	 *            别名
	 * @throws PNXFingerException
	 */
	public void exportsm2CertData(final String certAlias,final AuthCallBack callBack) throws PNXFingerException {
		// Rejecting a null callback first means this failure is thrown to the caller
		// synchronously, before any dialog or scanner is started.
		if(callBack==null){
			throw new PNXFingerException("D0000012");
		}
		final FingerprintUtil fingerUtil=new FingerprintUtil(context);
		// When fingerprint support is not initialised, the method throws D0000002 immediately
		// instead of reporting the failure through the callback.
		boolean isfinger=fingerUtil.getIsInitFinger();
		if(!isfinger){
			throw new PNXFingerException("D0000002");
		}
		// The four Android callbacks are adapted onto the caller's AuthCallBack; only success goes
		// on to the certificate work.
		AuthenticationCallback authCallback =new AuthenticationCallback() {
			@Override
			public void onAuthenticationError(int errMsgId, CharSequence errString) {
				// onAuthenticationError ends the fingerprint session, so the dialog is closed
				// here. onAuthenticationFailed and onAuthenticationHelp are non-terminal and leave
				// the scanner and dialog open for another try.
				fingerUtil.closeDialog();
				callBack.onAuthenticationError(errMsgId, errString);
			}

			@Override
			public void onAuthenticationFailed() {
				callBack.onAuthenticationFailed("指纹识别失败！");
			}

			@Override
			public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
				callBack.onAuthenticationHelp(helpMsgId,helpString);
			}
			
			@Override
			public void onAuthenticationSucceeded(AuthenticationResult result) {
				// Success of the fingerprint match is reported at once. The outcome of the export
				// arrives later and separately through onAuthenticationResult.
				callBack.onAuthenticationSucceeded(MessageCodeDec.getDec("D0000015"));
				final FingerAuthRetInfo retInfo=new FingerAuthRetInfo();
				Cipher cipher=null;
				try{
					// Without a CryptoObject there is no cipher to decrypt the stored password.
					// The caller gets code D0000012 and the export never starts.
					if(result.getCryptoObject()==null){
						System.out.println(MessageCodeDec.getDec("D0000012"));
						retInfo.setRetCode("D0000012");
						retInfo.setRetMsg(MessageCodeDec.getDec("D0000012"));
						callBack.onAuthenticationResult(retInfo);
						return;
					}
					cipher=result.getCryptoObject().getCipher();
				}catch(Exception e){
					System.out.println("getCryptoObject error:"+e.getMessage());
					retInfo.setRetCode("D0000012");
					retInfo.setRetMsg(e.getMessage());
					callBack.onAuthenticationResult(retInfo);
					return;
				}finally{
					fingerUtil.closeDialog();
					fingerUtil.cancel();
				}
				// cipher is reassigned above, so it is not effectively final; this copy lets the
				// anonymous Runnable capture it.
				final Cipher cipher2 = cipher;
				
				// The export runs on its own thread while a wait dialog is shown. WaitFucn
				// receives that dialog and must close it before reporting.
				Thread thread=new Thread(new Runnable() {
					@Override
					public void run() {
						FingerDlgWait dlgWait = new FingerDlgWait();
						dlgWait.ShowWait(context, "请等待。。。", "正在导出证书...",
								new FingerInterFaceWait() {
									@Override
									public void WaitFucn(FingerDlgWait obj) {
										try {
											// Decrypts the password stored under the superclass
											// key name keyType with the fingerprint-unlocked
											// cipher; the certificate alias is not used as the key
											// here.
											String pwd=getPwdByKeyStore(cipher2, keyType);//获取特征证书口令
											CertExportEntry entry = support.exportsm2CertData(certAlias,pwd);
											// An entry counts as success only when it is non-null
											// and its data array has at least one byte. A null
											// entry or zero-length data yields code "1".
											if(entry!=null&&entry.getData().length>0){
												retInfo.setRetCode("0");
												retInfo.setRetMsg("操作成功");
												retInfo.setResult(entry);
											}else{
												retInfo.setRetCode("1");
												retInfo.setRetMsg("操作失败");
											}
										} catch (PNXClientException e) {
											// Both exception types copy their own error code and
											// description into retInfo, so the caller sees the
											// underlying code rather than "1".
											Log.e("FingerCertSupport", "exportsm2CertData_exception:" + e.toString());
											retInfo.setRetCode(e.getErrorCode());
											retInfo.setRetMsg(e.getErrorDesc());
										}catch (PNXFingerException e) {
											Log.e("PNXFingerException", "exportsm2CertData_exception:" + e.toString());
											retInfo.setRetCode(e.getErrorCode());
											retInfo.setRetMsg(e.getErrorDesc());
										}
										// The wait dialog is closed before the result is
										// delivered, so the callback never runs with the dialog
										// still showing.
										obj.Close();
										callBack.onAuthenticationResult(retInfo);
									}
								});
					}
				});
				thread.start();
			}

		};
		// printVerify receives the caller's callback. When it returns false, no key is generated
		// and no scan is started, and nothing further happens in this method.
		boolean vety=fingerUtil.printVerify(callBack);
		if(vety){
			// 获取密钥生成器
			mLocalAndroidKeyStore.generateKey("mctkfingerKey");
			// DECRYPT_MODE matches what the success path does: it decrypts a password that was
			// stored earlier. The same key name is used in every method here, so passwords
			// encrypted by the ENCRYPT_MODE operations can be read back.
			CryptoObject crypto = mLocalAndroidKeyStore.getCryptoObject(Cipher.DECRYPT_MODE, null);
			// Starts listening for a fingerprint. All further progress happens asynchronously in
			// authCallback.
			fingerUtil.callFingerPrint(authCallback, crypto);
		}
	}

	/**
	 * 导出RSA证书
	 * 
	 * @param certAlias
	 *            别名
	 * @throws PNXFingerException
	 */
	public void exportRsaCertData(final String certAlias,final AuthCallBack callBack) throws PNXFingerException {
		// Same flow as exportsm2CertData: null callback and uninitialised fingerprint are thrown
		// synchronously, not reported.
		if(callBack==null){
			throw new PNXFingerException("D0000012");
		}
		final FingerprintUtil fingerUtil=new FingerprintUtil(context);
		boolean isfinger=fingerUtil.getIsInitFinger();
		if(!isfinger){
			throw new PNXFingerException("D0000002");
		}
		AuthenticationCallback authCallback =new AuthenticationCallback() {
			@Override
			public void onAuthenticationError(int errMsgId, CharSequence errString) {
				fingerUtil.closeDialog();
				callBack.onAuthenticationError(errMsgId, errString);
			}

			@Override
			public void onAuthenticationFailed() {
				callBack.onAuthenticationFailed("指纹识别失败！");
			}

			@Override
			public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
				callBack.onAuthenticationHelp(helpMsgId,helpString);
			}
			
			@Override
			public void onAuthenticationSucceeded(AuthenticationResult result) {
				// Fingerprint success is reported first; the RSA export result follows through
				// onAuthenticationResult from the worker thread.
				callBack.onAuthenticationSucceeded(MessageCodeDec.getDec("D0000015"));
				final FingerAuthRetInfo retInfo=new FingerAuthRetInfo();
				Cipher cipher=null;
				try{
					if(result.getCryptoObject()==null){
						System.out.println(MessageCodeDec.getDec("D0000012"));
						retInfo.setRetCode("D0000012");
						retInfo.setRetMsg(MessageCodeDec.getDec("D0000012"));
						callBack.onAuthenticationResult(retInfo);
						return;
					}
					cipher=result.getCryptoObject().getCipher();
				}catch(Exception e){
					System.out.println("getCryptoObject error:"+e.getMessage());
					retInfo.setRetCode("D0000012");
					retInfo.setRetMsg(e.getMessage());
					callBack.onAuthenticationResult(retInfo);
					return;
				}finally{
					// Dialog close and cancel happen on every path out of the try, including the
					// early returns for a missing CryptoObject.
					fingerUtil.closeDialog();
					fingerUtil.cancel();
				}
				final Cipher cipher2 = cipher;
				Thread thread=new Thread(new Runnable() {
					@Override
					public void run() {
						FingerDlgWait dlgWait = new FingerDlgWait();
						dlgWait.ShowWait(context, "请等待。。。", "正在导出证书...",
								new FingerInterFaceWait() {
									@Override
									public void WaitFucn(FingerDlgWait obj) {
										try {
											// The RSA export uses the same keyType-keyed password
											// as the SM2 export, decrypted by the unlocked cipher.
											String pwd=getPwdByKeyStore(cipher2, keyType);//获取特征证书口令
											CertExportEntry entry = support.exportRsaCertData(certAlias,pwd);
											// Success requires a non-null entry with non-empty
											// data; otherwise code "1" with a generic failure
											// message.
											if(entry!=null&&entry.getData().length>0){
												retInfo.setRetCode("0");
												retInfo.setRetMsg("操作成功");
												retInfo.setResult(entry);
											}else{
												retInfo.setRetCode("1");
												retInfo.setRetMsg("操作失败");
											}
										} catch (PNXClientException e) {
											Log.e("FingerCertSupport", "exportRsaCertData_exception:" + e.toString());
											retInfo.setRetCode(e.getErrorCode());
											retInfo.setRetMsg(e.getErrorDesc());
										}catch (PNXFingerException e) {
											Log.e("PNXFingerException", "exportRsaCertData_exception:" + e.toString());
											retInfo.setRetCode(e.getErrorCode());
											retInfo.setRetMsg(e.getErrorDesc());
										}
										obj.Close();
										callBack.onAuthenticationResult(retInfo);
									}
								});
					}
				});
				thread.start();
			}

		};
		// Only a true verification goes on to key generation and scanning with a DECRYPT_MODE
		// cipher.
		boolean vety=fingerUtil.printVerify(callBack);
		if(vety){
			// 获取密钥生成器
			mLocalAndroidKeyStore.generateKey("mctkfingerKey");
			CryptoObject crypto = mLocalAndroidKeyStore.getCryptoObject(Cipher.DECRYPT_MODE, null);
			fingerUtil.callFingerPrint(authCallback, crypto);
		}
	}

	/**
	 * 更新全部证书
	 * 
	 * @param certAlias
	 *            证书别名
	 * @param mcsIp
	 *            地址
	 * @param port
	 *            端口
	 * @param upgradeType
	 *            更新标识:delay,cover
	 * @throws PNXFingerException
	 */
	public void upgradeAllCert(final String certAlias,final  String mcsIp,final int port,final String upgradeType,final AuthCallBack callBack) throws PNXFingerException {
		// upgradeType selects both the success message and whether the stored password entry is
		// rewritten afterwards.
		if(callBack==null){
			throw new PNXFingerException("D0000012");
		}
		final FingerprintUtil fingerUtil=new FingerprintUtil(context);
		boolean isfinger=fingerUtil.getIsInitFinger();
		if(!isfinger){
			throw new PNXFingerException("D0000002");
		}
		
		AuthenticationCallback authCallback =new AuthenticationCallback() {
			@Override
			public void onAuthenticationError(int errMsgId, CharSequence errString) {
				fingerUtil.closeDialog();
				callBack.onAuthenticationError(errMsgId, errString);
			}

			@Override
			public void onAuthenticationFailed() {
				callBack.onAuthenticationFailed("指纹识别失败！");
			}

			@Override
			public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
				callBack.onAuthenticationHelp(helpMsgId,helpString);
			}
			
			@Override
			public void onAuthenticationSucceeded(AuthenticationResult result) {
				// The upgrade result is reported separately, after the worker thread finishes.
				callBack.onAuthenticationSucceeded(MessageCodeDec.getDec("D0000015"));
				final FingerAuthRetInfo retInfo=new FingerAuthRetInfo();
				Cipher cipher=null;
				try{
					if(result.getCryptoObject()==null){
						System.out.println(MessageCodeDec.getDec("D0000012"));
						retInfo.setRetCode("D0000012");
						retInfo.setRetMsg(MessageCodeDec.getDec("D0000012"));
						callBack.onAuthenticationResult(retInfo);
						return; 
					}
					cipher=result.getCryptoObject().getCipher();
				}catch(Exception e){
					System.out.println("getCryptoObject error:"+e.getMessage());
					retInfo.setRetCode("D0000012");
					retInfo.setRetMsg(e.getMessage());
					callBack.onAuthenticationResult(retInfo);
					return;
				}finally{
					// Closing and cancelling here ensures the scanner is stopped even when no
					// cipher could be obtained.
					fingerUtil.closeDialog();
					fingerUtil.cancel();
				}
				
				final Cipher cipher2 = cipher;
				
				Thread thread=new Thread(new Runnable() {
					@Override
					public void run() {
						FingerDlgWait dlgWait = new FingerDlgWait();
						dlgWait.ShowWait(context, "请等待。。。", "正在更新证书...",
								new FingerInterFaceWait() {
									@Override
									public void WaitFucn(FingerDlgWait obj) {
										try {
											String pwd="";
											// isKeyType chooses the preference key for the stored
											// password: the shared keyType when true, otherwise
											// the certificate's own alias.
											if(isKeyType){
												pwd=getPwdByKeyStore(cipher2, keyType);//获取特征证书口令
											}else{
												pwd=getPwdByKeyStore(cipher2, certAlias);//获取特征证书口令
											}
											// Server address and port are passed through
											// unchanged; the boolean result decides between code
											// "0" and "1".
											boolean upgrade = support.upgradeAllCert(certAlias, pwd, mcsIp, port,
													upgradeType);
											if(upgrade){
												retInfo.setRetCode("0");
												// A literal "delay" produces the extension message;
												// any other type, such as "cover", produces the
												// update message.
												if("delay".equals(upgradeType)){
													retInfo.setRetMsg("延期证书成功！");
												}else{
													retInfo.setRetMsg("更新证书成功");
												}
											}else{
												retInfo.setRetCode("1");
												retInfo.setRetMsg("操作失败");
											}
											// Runs after the result code is set, and whether or
											// not the upgrade returned true. For every type other
											// than PNXConfigConstant.CERT_DELAY, the stored
											// password entry for certAlias is rewritten against
											// PNXConfigConstant.CERT_ALIAS. An exception thrown
											// here overwrites a "0" code set just above.
											if(!PNXConfigConstant.CERT_DELAY.equals(upgradeType)){
												replaceKeyStorePwd(certAlias,PNXConfigConstant.CERT_ALIAS);
											}
										} catch (PNXClientException e) {
											retInfo.setRetCode(e.getErrorCode());
											retInfo.setRetMsg(e.getErrorDesc());
										}catch (PNXFingerException e) {
											retInfo.setRetCode(e.getErrorCode());
											retInfo.setRetMsg(e.getErrorDesc());
										}
										obj.Close();
										callBack.onAuthenticationResult(retInfo);
									}
								});
					}
				});
				thread.start();
			}

		};
		
		// A DECRYPT_MODE cipher is requested because the upgrade needs the previously stored
		// password.
		boolean vety=fingerUtil.printVerify(callBack);
		if(vety){
			// 获取密钥生成器
			mLocalAndroidKeyStore.generateKey("mctkfingerKey");
			CryptoObject crypto = mLocalAndroidKeyStore.getCryptoObject(Cipher.DECRYPT_MODE, null);
			fingerUtil.callFingerPrint(authCallback, crypto);
		}
	}


	/**
	 * 申请证书，证书口令取自指纹保存的口令
	 * @param vertificationCode
	 *            激活码
	 * @param gatewayIP
	 *            申请支持接口的ip
	 * @param gatewayPort
	 *            申请支持端口
	 * @param keySize
	 *            key大小
	 * @param attrMap
	 *            属性集合
	 * @throws PNXFingerException
	 * @throws PNXClientException
	 */
	public void requestCert(String vertificationCode, String gatewayIP,int gatewayPort,
			int keySize, EnumMap<CertAndroidAttrEnum, String> attrMap, final AuthCallBack callBack) throws PNXFingerException, PNXClientException {
		// This overload never receives a password. The certificate password comes from the
		// fingerprint-protected store, so a password must already be stored under keyType.
		if(callBack==null){
			throw new PNXFingerException("D0000012");
		}
		final FingerprintUtil fingerUtil=new FingerprintUtil(context);
		boolean isfinger=fingerUtil.getIsInitFinger();
		if(!isfinger){
			throw new PNXFingerException("D0000002");
		}
		
		AuthenticationCallback authCallback =new AuthenticationCallback() {
			@Override
			public void onAuthenticationError(int errMsgId, CharSequence errString) {
				fingerUtil.closeDialog();
				callBack.onAuthenticationError(errMsgId, errString);
			}

			@Override
			public void onAuthenticationFailed() {
				callBack.onAuthenticationFailed("指纹识别失败！");
			}

			@Override
			public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
				callBack.onAuthenticationHelp(helpMsgId,helpString);
			}
			
			@Override
			public void onAuthenticationSucceeded(AuthenticationResult result) {
				// The outer parameters are not declared final but are effectively final, which
				// lets the nested anonymous classes below capture them.
				callBack.onAuthenticationSucceeded(MessageCodeDec.getDec("D0000015"));
				
				final FingerAuthRetInfo retInfo=new FingerAuthRetInfo();
				Cipher cipher=null;
				try{
					if(result.getCryptoObject()==null){
						System.out.println(MessageCodeDec.getDec("D0000012"));
						retInfo.setRetCode("D0000012");
						retInfo.setRetMsg(MessageCodeDec.getDec("D0000012"));
						callBack.onAuthenticationResult(retInfo);
						return; 
					}
					cipher=result.getCryptoObject().getCipher();
				}catch(Exception e){
					System.out.println("getCryptoObject error:"+e.getMessage());
					retInfo.setRetCode("D0000012");
					retInfo.setRetMsg(e.getMessage());
					callBack.onAuthenticationResult(retInfo);
					return;
				}finally{
					// Stops the fingerprint session on every path before the request thread
					// starts.
					fingerUtil.closeDialog();
					fingerUtil.cancel();
				}
				
				final Cipher cipher2 = cipher;
				Thread thread=new Thread(new Runnable() {
					@Override
					public void run() {
						FingerDlgWait dlgWait = new FingerDlgWait();
						dlgWait.ShowWait(context, "请等待。。。", "正在申请证书...",
								new FingerInterFaceWait() {
									@Override
									public void WaitFucn(FingerDlgWait obj) {
										// Logs only the cipher object's string form, which shows
										// whether a cipher was captured.
										Log.d("FingerCertSupport requestCert", "cipher:"+String.valueOf(cipher2));
										try {
											// The decrypted password is handed straight to
											// certificate generation and is not stored again.
											String pwd=getPwdByKeyStore(cipher2, keyType);//获取特征证书口令
											
											// The alias this call returns is ignored. Success is
											// code "0" whenever neither exception type is thrown.
											support.genRSACertWithAlias(vertificationCode, pwd, gatewayIP, gatewayPort, 
													 keySize, attrMap);
											
											retInfo.setRetCode("0");
											retInfo.setRetMsg("操作成功");
										} catch (PNXClientException e) {
											retInfo.setRetCode(e.getErrorCode());
											retInfo.setRetMsg(e.getErrorDesc());
										}catch (PNXFingerException e) {
											retInfo.setRetCode(e.getErrorCode());
											retInfo.setRetMsg(e.getErrorDesc());
										}
										obj.Close();
										callBack.onAuthenticationResult(retInfo);
									}
								});
					}
				});
				thread.start();
			} 

		};
		
		boolean vety=fingerUtil.printVerify(callBack);
		if(vety){
			// 获取密钥生成器
			mLocalAndroidKeyStore.generateKey("mctkfingerKey");
			CryptoObject crypto = mLocalAndroidKeyStore.getCryptoObject(Cipher.DECRYPT_MODE, null);
			fingerUtil.callFingerPrint(authCallback, crypto);
		}
	}
	/**
	 * 以证书口令申请证书，并将口令加密保存到指纹
	 */
	public void requestCert(String vertificationCode, String certPwd,String gatewayIP,int gatewayPort,
			int keySize, EnumMap<CertAndroidAttrEnum, String> attrMap, final AuthCallBack callBack) throws PNXFingerException, PNXClientException {
		if(callBack==null){
			throw new PNXFingerException("D0000012");
		}
		final FingerprintUtil fingerUtil=new FingerprintUtil(context);
		boolean isfinger=fingerUtil.getIsInitFinger();
		if(!isfinger){
			throw new PNXFingerException("D0000002");
		}
		
		AuthenticationCallback authCallback =new AuthenticationCallback() {
			@Override
			public void onAuthenticationError(int errMsgId, CharSequence errString) {
				fingerUtil.closeDialog();
				callBack.onAuthenticationError(errMsgId, errString);
			}

			@Override
			public void onAuthenticationFailed() {
				callBack.onAuthenticationFailed("指纹识别失败！");
			}

			@Override
			public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
				callBack.onAuthenticationHelp(helpMsgId,helpString);
			}
			
			@Override
			public void onAuthenticationSucceeded(AuthenticationResult result) {
				callBack.onAuthenticationSucceeded(MessageCodeDec.getDec("D0000015"));
				
				final FingerAuthRetInfo retInfo=new FingerAuthRetInfo();
				Cipher cipher=null;
				try{
					if(result.getCryptoObject()==null){
						System.out.println(MessageCodeDec.getDec("D0000012"));
						retInfo.setRetCode("D0000012");
						retInfo.setRetMsg(MessageCodeDec.getDec("D0000012"));
						callBack.onAuthenticationResult(retInfo);
						return; 
					}
					// Here the cipher is an encrypting cipher, used below to protect certPwd
					// rather than to read a stored one.
					cipher=result.getCryptoObject().getCipher();
				}catch(Exception e){
					System.out.println("getCryptoObject error:"+e.getMessage());
					retInfo.setRetCode("D0000012");
					retInfo.setRetMsg(e.getMessage());
					callBack.onAuthenticationResult(retInfo);
					return;
				}finally{
					fingerUtil.closeDialog();
					fingerUtil.cancel();
				}
				
				final Cipher cipher2 = cipher;
				Thread thread=new Thread(new Runnable() {
					@Override
					public void run() {
						FingerDlgWait dlgWait = new FingerDlgWait();
						dlgWait.ShowWait(context, "请等待。。。", "正在申请证书...",
								new FingerInterFaceWait() {
									@Override
									public void WaitFucn(FingerDlgWait obj) {
										Log.d("FingerCertSupport requestCert", "cipher:"+String.valueOf(cipher2));
										try {
											// The returned alias becomes the preference key, so
											// the new certificate is bound to the fingerprint
											// under its own alias.
											String alias = support.genRSACertWithAlias(vertificationCode, certPwd, gatewayIP, gatewayPort, 
													 keySize, attrMap);
											retInfo.setRetCode("0");
											retInfo.setRetMsg("操作成功");
											// The password is saved only after generation
											// succeeds; a PNXClientException from generation skips
											// it, so the alias stays unbound. This block catches
											// only PNXClientException.
											saveEncPwdToKeyStore(cipher2,certPwd,alias);
										} catch (PNXClientException e) {
											retInfo.setRetCode(e.getErrorCode());
											retInfo.setRetMsg(e.getErrorDesc());
										}
										obj.Close();
										callBack.onAuthenticationResult(retInfo);
									}
								});
					}
				});
				thread.start();
			} 

		};
		
		boolean vety=fingerUtil.printVerify(callBack);
		if(vety){
			// 获取密钥生成器
			mLocalAndroidKeyStore.generateKey("mctkfingerKey");
			// ENCRYPT_MODE because the success path stores an encrypted password rather than
			// reading one.
			CryptoObject crypto = mLocalAndroidKeyStore.getCryptoObject(Cipher.ENCRYPT_MODE, null);
			fingerUtil.callFingerPrint(authCallback, crypto);
		}
	}
	/**
	 * 导入证书，并将证书口令加密保存到指纹
	 * @param fileName 证书文件
	 * @param certPwd
	 *            证书密码
	 * @throws PNXFingerException
	 */
	public void importCertWithSuffix(final String fileName, final String certPwd,final AuthCallBack callBack) throws PNXFingerException {
		// Same preconditions as the other operations: a non-null callback and initialised
		// fingerprint support, both enforced by throwing.
		if(callBack==null){
			throw new PNXFingerException("D0000012");
		}
		final FingerprintUtil fingerUtil=new FingerprintUtil(context);
		boolean isfinger=fingerUtil.getIsInitFinger();
		if(!isfinger){
			throw new PNXFingerException("D0000002");
		}
		
		AuthenticationCallback authCallback =new AuthenticationCallback() {
			@Override
			public void onAuthenticationError(int errMsgId, CharSequence errString) {
				fingerUtil.closeDialog();
				callBack.onAuthenticationError(errMsgId, errString);
			}

			@Override
			public void onAuthenticationFailed() {
				callBack.onAuthenticationFailed("指纹识别失败！");
			}

			@Override
			public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
				callBack.onAuthenticationHelp(helpMsgId,helpString);
			}
			
			@Override
			public void onAuthenticationSucceeded(AuthenticationResult result) {
				callBack.onAuthenticationSucceeded(MessageCodeDec.getDec("D0000015"));
				final FingerAuthRetInfo retInfo=new FingerAuthRetInfo();
				Cipher cipher=null;
				try{
					if(result.getCryptoObject()==null){
						System.out.println(MessageCodeDec.getDec("D0000012"));
						retInfo.setRetCode("D0000012");
						retInfo.setRetMsg(MessageCodeDec.getDec("D0000012"));
						callBack.onAuthenticationResult(retInfo);
						return;
					}
					// The encrypting cipher obtained here is used only after the import has
					// succeeded.
					cipher=result.getCryptoObject().getCipher();
				}catch(Exception e){
					System.out.println("getCryptoObject error:"+e.getMessage());
					retInfo.setRetCode("D0000012");
					retInfo.setRetMsg(e.getMessage());
					callBack.onAuthenticationResult(retInfo);
					return;
				}finally{
					fingerUtil.closeDialog();
					fingerUtil.cancel();
				}
				final Cipher cipher2 = cipher;
				
				Thread thread=new Thread(new Runnable() {
					@Override
					public void run() {
						FingerDlgWait dlgWait = new FingerDlgWait();
						dlgWait.ShowWait(context, "请等待。。。", "正在导入证书...",
								new FingerInterFaceWait() {
									@Override
									public void WaitFucn(FingerDlgWait obj) {
										try {
											// The file name and password are passed directly to
											// the import; a failure lands in the catch with the
											// client's error code.
											support.importCertWithSuffix(fileName, certPwd);
											retInfo.setRetCode("0");
											retInfo.setRetMsg("操作成功");
											// The imported certificate's password is stored under
											// the fixed PNXConfigConstant.CERT_ALIAS key, not
											// under a per-certificate alias.
											saveEncPwdToKeyStore(cipher2,certPwd,PNXConfigConstant.CERT_ALIAS);
										} catch (PNXClientException e) {
											retInfo.setRetCode(e.getErrorCode());
											retInfo.setRetMsg(e.getErrorDesc());
										}
										obj.Close();
										callBack.onAuthenticationResult(retInfo);
									}
								});
					}
				});
				thread.start();
			}

		};
		
		boolean vety=fingerUtil.printVerify(callBack);
		if(vety){
			// 获取密钥生成器
			mLocalAndroidKeyStore.generateKey("mctkfingerKey");
			// ENCRYPT_MODE, matching the store step after import.
			CryptoObject crypto = mLocalAndroidKeyStore.getCryptoObject(Cipher.ENCRYPT_MODE, null);
			fingerUtil.callFingerPrint(authCallback, crypto);
		}
	}
	
	/**
	 * 申请SM2证书，证书口令取自指纹保存的口令
	 * 
	 * @param credential
	 *            申请凭证
	 * @param gatewayIP
	 *            申请支持接口的ip
	 * @param gatewayPort
	 *            申请支持端口 端口
	 * @param attrMap
	 *            属性集合
	 * @throws PNXClientException
	 * @throws PNXFingerException
	 */
	public void requestSM2Cert(String credential, String gatewayIP, int gatewayPort,
			 EnumMap<CertAndroidAttrEnum, String> attrMap, final AuthCallBack callBack) throws PNXClientException, PNXFingerException {
		
		// The SM2 request that takes no password relies on a password previously stored under
		// keyType.
		if(callBack==null){
			throw new PNXFingerException("D0000012");
		}
		final FingerprintUtil fingerUtil=new FingerprintUtil(context);
		boolean isfinger=fingerUtil.getIsInitFinger();
		if(!isfinger){
			throw new PNXFingerException("D0000002");
		}
		
		AuthenticationCallback authCallback =new AuthenticationCallback() {
			@Override
			public void onAuthenticationError(int errMsgId, CharSequence errString) {
				fingerUtil.closeDialog();
				callBack.onAuthenticationError(errMsgId, errString);
			}

			@Override
			public void onAuthenticationFailed() {
				callBack.onAuthenticationFailed("指纹识别失败！");
			}

			@Override
			public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
				callBack.onAuthenticationHelp(helpMsgId,helpString);
			}
			
			@Override
			public void onAuthenticationSucceeded(AuthenticationResult result) {
				// Fingerprint success is reported first; the SM2 request result follows from the
				// worker thread.
				callBack.onAuthenticationSucceeded(MessageCodeDec.getDec("D0000015"));
				final FingerAuthRetInfo retInfo=new FingerAuthRetInfo();
				Cipher cipher=null;
				try{
					if(result.getCryptoObject()==null){
						System.out.println(MessageCodeDec.getDec("D0000012"));
						retInfo.setRetCode("D0000012");
						retInfo.setRetMsg(MessageCodeDec.getDec("D0000012"));
						callBack.onAuthenticationResult(retInfo);
						return; 
					}
					cipher=result.getCryptoObject().getCipher();
				}catch(Exception e){
					System.out.println("getCryptoObject error:"+e.getMessage());
					retInfo.setRetCode("D0000012");
					retInfo.setRetMsg(e.getMessage());
					callBack.onAuthenticationResult(retInfo);
					return;
				}finally{
					fingerUtil.closeDialog();
					fingerUtil.cancel();
				}
				
				final Cipher cipher2 = cipher;
				
				Thread thread=new Thread(new Runnable() {
					@Override
					public void run() {
						FingerDlgWait dlgWait = new FingerDlgWait();
						dlgWait.ShowWait(context, "请等待。。。", "正在申请证书...",
								new FingerInterFaceWait() {
									@Override
									public void WaitFucn(FingerDlgWait obj) {
										try {
											// The decrypted password becomes the SM2 certificate
											// password; the alias returned by the request is not
											// kept.
											String pwd=getPwdByKeyStore(cipher2, keyType);//获取特征证书口令
											
											support.requestSM2CertWitchAlias(credential, pwd, gatewayIP, gatewayPort, attrMap);
											retInfo.setRetCode("0");
											retInfo.setRetMsg("操作成功");
										} catch (PNXClientException e) {
											retInfo.setRetCode(e.getErrorCode());
											retInfo.setRetMsg(e.getErrorDesc());
										}catch (PNXFingerException e) {
											e.printStackTrace();
											retInfo.setRetCode(e.getErrorCode());
											retInfo.setRetMsg(e.getErrorDesc());
										}
										obj.Close();
										callBack.onAuthenticationResult(retInfo);
									}
								});
					}
				});
				thread.start();
			}

		};
		boolean vety=fingerUtil.printVerify(callBack);
		if(vety){
			// 获取密钥生成器
			mLocalAndroidKeyStore.generateKey("mctkfingerKey");
			// DECRYPT_MODE, because the stored password has to be read back.
			CryptoObject crypto = mLocalAndroidKeyStore.getCryptoObject(Cipher.DECRYPT_MODE, null);
			fingerUtil.callFingerPrint(authCallback, crypto);
		}
	}
	
	/**
	 * SM2 request with a caller-supplied password: the certificate is requested first, then the
	 * password is encrypted with the fingerprint cipher and stored. Argument and fingerprint
	 * failures are thrown rather than reported.
	 */
	public void requestSM2Cert(String credential,String pwd, String gatewayIP, int gatewayPort,
			  EnumMap<CertAndroidAttrEnum, String> attrMap,final AuthCallBack callBack) throws PNXClientException, PNXFingerException {
		if(callBack==null){
			throw new PNXFingerException("D0000012");
		}
		final FingerprintUtil fingerUtil=new FingerprintUtil(context);
		boolean isfinger=fingerUtil.getIsInitFinger();
		if(!isfinger){
			throw new PNXFingerException("D0000002");
		}
		
		AuthenticationCallback authCallback =new AuthenticationCallback() {
			@Override
			public void onAuthenticationError(int errMsgId, CharSequence errString) {
				fingerUtil.closeDialog();
				callBack.onAuthenticationError(errMsgId, errString);
			}

			@Override
			public void onAuthenticationFailed() {
				callBack.onAuthenticationFailed("指纹识别失败！");
			}

			@Override
			public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
				callBack.onAuthenticationHelp(helpMsgId,helpString);
			}
			
			@Override
			public void onAuthenticationSucceeded(AuthenticationResult result) {
				callBack.onAuthenticationSucceeded(MessageCodeDec.getDec("D0000015"));
				final FingerAuthRetInfo retInfo=new FingerAuthRetInfo();
				Cipher cipher=null;
				try{
					if(result.getCryptoObject()==null){
						System.out.println(MessageCodeDec.getDec("D0000012"));
						retInfo.setRetCode("D0000012");
						retInfo.setRetMsg(MessageCodeDec.getDec("D0000012"));
						callBack.onAuthenticationResult(retInfo);
						return; 
					}
					// The cipher from this ENCRYPT_MODE CryptoObject encrypts pwd after the
					// request returns.
					cipher=result.getCryptoObject().getCipher();
				}catch(Exception e){
					System.out.println("getCryptoObject error:"+e.getMessage());
					retInfo.setRetCode("D0000012");
					retInfo.setRetMsg(e.getMessage());
					callBack.onAuthenticationResult(retInfo);
					return;
				}finally{
					fingerUtil.closeDialog();
					fingerUtil.cancel();
				}
				final Cipher cipher2 = cipher;
				
				Thread thread=new Thread(new Runnable() {
					@Override
					public void run() {
						FingerDlgWait dlgWait = new FingerDlgWait();
						dlgWait.ShowWait(context, "请等待。。。", "正在申请证书...",
								new FingerInterFaceWait() {
									@Override
									public void WaitFucn(FingerDlgWait obj) {
										try {
											// The returned alias is needed for the storage key
											// below, so it is captured rather than ignored.
											String alias = support.requestSM2CertWitchAlias(credential, pwd, gatewayIP, gatewayPort, attrMap);
											retInfo.setRetCode("0");
											retInfo.setRetMsg("操作成功");
											// The preference key is the returned alias after
											// FileUtil.convertBase64Biagonal, not the alias
											// exactly as returned. Lookups by alias in
											// isFingerByKey and the list methods must therefore
											// use that same converted form.
											saveEncPwdToKeyStore(cipher2,pwd,FileUtil.convertBase64Biagonal(alias));
											
										} catch (PNXClientException e) {
											retInfo.setRetCode(e.getErrorCode());
											retInfo.setRetMsg(e.getErrorDesc());
										}
										obj.Close();
										callBack.onAuthenticationResult(retInfo);
									}
								});
					}
				});
				thread.start();
			}

		};
		
		boolean vety=fingerUtil.printVerify(callBack);
		if(vety){
			//获取密钥生成器
			mLocalAndroidKeyStore.generateKey("mctkfingerKey");
			// ENCRYPT_MODE, matching the store step on success.
			CryptoObject crypto = mLocalAndroidKeyStore.getCryptoObject(Cipher.ENCRYPT_MODE, null);
			fingerUtil.callFingerPrint(authCallback, crypto);
		}
	}
	/**
	 * 删除证书
	 * 
	 * @param certAlias
	 * @throws PNXClientException
	 * @throws PNXFingerException
	 */
	public void deleteCert(final String certAlias,final AuthCallBack callBack) throws PNXClientException, PNXFingerException {
		// Deletion needs the stored password, so a fingerprint-unlocked DECRYPT_MODE cipher is
		// required.
		if(callBack==null){
			throw new PNXFingerException("D0000012");
		}
		final FingerprintUtil fingerUtil=new FingerprintUtil(context);
		boolean isfinger=fingerUtil.getIsInitFinger();
		if(!isfinger){
			throw new PNXFingerException("D0000002");
		}
		
		AuthenticationCallback authCallback =new AuthenticationCallback() {
			@Override
			public void onAuthenticationError(int errMsgId, CharSequence errString) {
				fingerUtil.closeDialog();
				callBack.onAuthenticationError(errMsgId, errString);
			}

			@Override
			public void onAuthenticationFailed() {
				callBack.onAuthenticationFailed("指纹识别失败！");
			}

			@Override
			public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
				callBack.onAuthenticationHelp(helpMsgId,helpString);
			}
			
			@Override
			public void onAuthenticationSucceeded(AuthenticationResult result) {
				callBack.onAuthenticationSucceeded(MessageCodeDec.getDec("D0000015"));
				final FingerAuthRetInfo retInfo=new FingerAuthRetInfo();
				Cipher cipher=null;
				try{
					if(result.getCryptoObject()==null){
						System.out.println(MessageCodeDec.getDec("D0000012"));
						retInfo.setRetCode("D0000012");
						retInfo.setRetMsg(MessageCodeDec.getDec("D0000012"));
						callBack.onAuthenticationResult(retInfo);
						return; 
					}
					// This cipher decrypts the keyType password that authorises the deletion.
					cipher=result.getCryptoObject().getCipher();
				}catch(Exception e){
					System.out.println("getCryptoObject error:"+e.getMessage());
					retInfo.setRetCode("D0000012");
					retInfo.setRetMsg(e.getMessage());
					callBack.onAuthenticationResult(retInfo);
					return;
				}finally{
					fingerUtil.closeDialog();
					fingerUtil.cancel();
				}
				final Cipher cipher2 = cipher;
				
				Thread thread=new Thread(new Runnable() {
					@Override
					public void run() {
						FingerDlgWait dlgWait = new FingerDlgWait();
						dlgWait.ShowWait(context, "请等待。。。", "正在删除证书...",
								new FingerInterFaceWait() {
									@Override
									public void WaitFucn(FingerDlgWait obj) {
										try {
											String pwd=getPwdByKeyStore(cipher2, keyType);//获取特征证书口令
											// The certificate is deleted with the decrypted
											// password; only a true result goes on to remove the
											// fingerprint binding.
											boolean delete = support.deleteCert(certAlias, pwd);
											if(delete){
												// Removing the preference entry unbinds the alias,
												// so it no longer counts as fingerprint-bound in
												// getFingeredCertList or isFingerByKey.
												mLocalSharedPreference.delKey(certAlias);
												System.out.println("alias:"+certAlias+",sp删除成功");
												retInfo.setRetCode("0");
												retInfo.setRetMsg("操作成功");
											}else{
												retInfo.setRetCode("1");
												retInfo.setRetMsg("操作失败");
											}
										} catch (PNXClientException e) {
											retInfo.setRetCode(e.getErrorCode());
											retInfo.setRetMsg(e.getErrorDesc());
										}catch (PNXFingerException e) {
											retInfo.setRetCode(e.getErrorCode());
											retInfo.setRetMsg(e.getErrorDesc());
										}
										obj.Close();
										callBack.onAuthenticationResult(retInfo);
									}
								});
					}
				});
				thread.start();
			}

		};
		
		boolean vety=fingerUtil.printVerify(callBack);
		if(vety){
			// 获取密钥生成器
			mLocalAndroidKeyStore.generateKey("mctkfingerKey");
			// DECRYPT_MODE, because the stored password authorises the deletion.
			CryptoObject crypto = mLocalAndroidKeyStore.getCryptoObject(Cipher.DECRYPT_MODE, null);
			fingerUtil.callFingerPrint(authCallback, crypto);
		}
	}

	
	/**
	 * 口令转换到指纹
	 * @param certAlias
	 * @param pwd
	 * @param callBack
	 * @throws PNXFingerException
	 * @throws PNXClientException
	 */
	public void convertPwdToFinger(final String certAlias, final String pwd, final AuthCallBack callBack) throws PNXFingerException, PNXClientException{
		if(callBack==null){
			throw new PNXFingerException("D0000012");
		}
		// The plain password is checked against the certificate before any fingerprint step. A
		// wrong password throws C0000202 synchronously, so an unverified password is never
		// encrypted and stored.
		boolean pwdSuc = false;
		pwdSuc = support.verifyPwd(certAlias, pwd);
		if(!pwdSuc){
			throw new PNXClientException("C0000202");
		}
		
		final FingerprintUtil fingerUtil=new FingerprintUtil(context);
		// Checked only after the password is verified, so a wrong password is reported even when
		// fingerprint support is not initialised.
		boolean isfinger=fingerUtil.getIsInitFinger();
		if(!isfinger){
			throw new PNXFingerException("D0000002");
		}
		
		AuthenticationCallback authCallback =new AuthenticationCallback() {
			@Override
			public void onAuthenticationError(int errMsgId, CharSequence errString) {
				fingerUtil.closeDialog();
				callBack.onAuthenticationError(errMsgId, errString);
			}

			@Override
			public void onAuthenticationFailed() {
				callBack.onAuthenticationFailed("指纹识别失败！");
			}

			@Override
			public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
				callBack.onAuthenticationHelp(helpMsgId,helpString);
			}
			
			@Override
			public void onAuthenticationSucceeded(AuthenticationResult result) {
				callBack.onAuthenticationSucceeded(MessageCodeDec.getDec("D0000015"));
				final FingerAuthRetInfo retInfo=new FingerAuthRetInfo();
				Cipher cipher=null;
				try{
					if(result.getCryptoObject()==null){
						System.out.println(MessageCodeDec.getDec("D0000012"));
						retInfo.setRetCode("D0000012");
						retInfo.setRetMsg(MessageCodeDec.getDec("D0000012"));
						callBack.onAuthenticationResult(retInfo);
						return;
					}
					// This is an encrypting cipher; convertEncPwdToKeyStore uses it to protect the
					// already-verified password.
					cipher=result.getCryptoObject().getCipher();
				}catch(Exception e){
					System.out.println("getCryptoObject error:"+e.getMessage());
					retInfo.setRetCode("D0000012");
					retInfo.setRetMsg(e.getMessage());
					callBack.onAuthenticationResult(retInfo);
					return;
				}finally{
					fingerUtil.closeDialog();
					fingerUtil.cancel();
				}
				final Cipher cipher2 = cipher;
				
				Thread thread=new Thread(new Runnable() {
					@Override
					public void run() {
						FingerDlgWait dlgWait = new FingerDlgWait();
						dlgWait.ShowWait(context, "请等待。。。", "正在操作...",
								new FingerInterFaceWait() {
									@Override
									public void WaitFucn(FingerDlgWait obj) {
										try {
											// A failed preference write reports "1", as does
											// PNXFingerException.
											if(convertEncPwdToKeyStore(cipher2,pwd,certAlias)){
												retInfo.setRetCode("0");
												retInfo.setRetMsg("操作成功");
											}else{
												retInfo.setRetCode("1");
												retInfo.setRetMsg("操作失败");
											}
										} catch (PNXFingerException e) {
											// A crypto failure surfaces here only as a log line;
											// the caller sees the same generic "1" as for a failed
											// preference write.
											Log.e("convertPwdToFinger", e.toString());
											retInfo.setRetCode("1");
											retInfo.setRetMsg("操作失败");
										}
										obj.Close();
										callBack.onAuthenticationResult(retInfo);
									}
								});
					}
				});
				thread.start();
			}

		};
		
		boolean vety=fingerUtil.printVerify(callBack);
		if(vety){
			// 获取密钥生成器
			mLocalAndroidKeyStore.generateKey("mctkfingerKey");
			// ENCRYPT_MODE, because this operation stores a password rather than reading one.
			CryptoObject crypto = mLocalAndroidKeyStore.getCryptoObject(Cipher.ENCRYPT_MODE, null);
			fingerUtil.callFingerPrint(authCallback, crypto);
		}
	}
	
	/**
	 * 口令转换到指纹
	 * @param certAlias
	 * @param pwd
	 * @param authCallBack
	 * @throws PNXFingerException
	 * @throws PNXClientException
	 */
	public void convertPwdToFinger(final String certAlias, final String pwd, FingerFidoprintUtil.AuthCallBack authCallBack)
			throws PNXFingerException, PNXClientException{
		// This overload takes the FingerFidoprintUtil callback type and scanner helper, but
		// otherwise follows the overload above: the password is verified, then encrypted and
		// stored under certAlias.
		final FingerFidoprintUtil.AuthCallBack callBack = authCallBack;
		if(callBack==null){
			throw new PNXFingerException("D0000012");
		}
		boolean pwdSuc = false;
		// As in the other overload, the password is verified before fingerprint readiness, so
		// C0000202 takes precedence over D0000002.
		pwdSuc = support.verifyPwd(certAlias, pwd);
		if(!pwdSuc){
			throw new PNXClientException("C0000202");
		}
		
		final FingerFidoprintUtil fingerUtil=new FingerFidoprintUtil(context);
		boolean isfinger=fingerUtil.getIsInitFinger();
		if(!isfinger){
			throw new PNXFingerException("D0000002");
		}
		
		AuthenticationCallback authCallback =new AuthenticationCallback() {
			@Override
			public void onAuthenticationError(int errMsgId, CharSequence errString) {
				// This variant neither closes a dialog nor cancels the scanner on error; errors
				// are only forwarded.
				callBack.onAuthenticationError(errMsgId, errString);
			}

			@Override
			public void onAuthenticationFailed() {
				callBack.onAuthenticationFailed("指纹识别失败！");
			}

			@Override
			public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
				callBack.onAuthenticationHelp(helpMsgId,helpString);
			}
			
			@Override
			public void onAuthenticationSucceeded(AuthenticationResult result) {
				callBack.onAuthenticationSucceeded(MessageCodeDec.getDec("D0000015"));
				final FingerAuthRetInfo retInfo=new FingerAuthRetInfo();
				Cipher cipher=null;
				// There is no finally block here, so the scanner is not cancelled from this method
				// on any path.
				try{
					if(result.getCryptoObject()==null){
						System.out.println(MessageCodeDec.getDec("D0000012"));
						retInfo.setRetCode("D0000012");
						retInfo.setRetMsg(MessageCodeDec.getDec("D0000012"));
						callBack.onAuthenticationResult(retInfo);
						return;
					}
					cipher=result.getCryptoObject().getCipher();
				}catch(Exception e){
					System.out.println("getCryptoObject error:"+e.getMessage());
					retInfo.setRetCode("D0000012");
					retInfo.setRetMsg(e.getMessage());
					callBack.onAuthenticationResult(retInfo);
					return;
				}
				final Cipher cipher2 = cipher;
				
				Thread thread=new Thread(new Runnable() {
					@Override
					public void run() {
						FingerDlgWait dlgWait = new FingerDlgWait();
						dlgWait.ShowWait(context, "请等待。。。", "正在操作...",
								new FingerInterFaceWait() {
									@Override
									public void WaitFucn(FingerDlgWait obj) {
										try {
											// Same storage step as the other overload: true means
											// the encrypted password was written under certAlias.
											if(convertEncPwdToKeyStore(cipher2,pwd,certAlias)){
												retInfo.setRetCode("0");
												retInfo.setRetMsg("操作成功");
											}else{
												retInfo.setRetCode("1");
												retInfo.setRetMsg("操作失败");
											}
										} catch (PNXFingerException e) {
											Log.e("convertPwdToFinger", e.toString());
											retInfo.setRetCode("1");
											retInfo.setRetMsg("操作失败");
										}
										obj.Close();
										callBack.onAuthenticationResult(retInfo);
									}
								});
					}
				});
				thread.start();
			}

		};
		
		boolean vety=fingerUtil.printVerify(callBack);
		if(vety){
			// 获取密钥生成器
			mLocalAndroidKeyStore.generateKey("mctkfingerKey");
			CryptoObject crypto = mLocalAndroidKeyStore.getCryptoObject(Cipher.ENCRYPT_MODE, null);
			// The FingerFidoprintUtil scanner also receives the caller's callback alongside the
			// Android callback.
			fingerUtil.callFingerPrint(authCallback, crypto, callBack);
		}
	}
	
	
	/**
	 * 获取已绑定指纹的证书列表
	 * @return
	 */
	public List<CertEntry> getFingeredCertList(){
		// Without a key in the Android key store, no stored password could be decrypted, so the
		// method returns null rather than an empty list.
		System.out.println("getFingeredCertList mLocalAndroidKeyStore.hasKeyByKeyStore="+mLocalAndroidKeyStore.hasKeyByKeyStore());
		if(!mLocalAndroidKeyStore.hasKeyByKeyStore()){
			return null;
		}
		// Preference keys are the bound aliases; only the keys are compared, never the stored
		// values.
		Map<String, ?> fingerdMap = mLocalSharedPreference.getAllAlias();
		Log.i("keystoreMap", fingerdMap.toString());
		List<CertEntry> fingerList = new ArrayList<CertEntry>();
		if(fingerdMap!=null){
			try {
				// Keeps certificates whose alias is a preference key. For example, with keys {a,
				// c} and certificates a, b, c, the result is [a, c]. If getCertList throws, the
				// exception is logged and the empty list is returned.
				List<CertEntry> allList = support.getCertList();
				for(CertEntry cer:allList){
					if(fingerdMap.containsKey(cer.getAilas())) {
						fingerList.add(cer);
					}
				}
			} catch (PNXClientException e) {
				Log.e("FingerCertSupport getFingeredCertList", e.toString());
			}
		}
		return fingerList;
	}
	
	/**
	 * 获取未绑定指纹的证书列表
	 * @return
	 */
	public List<CertEntry> getNoFigeredCertList(){
		// Unlike getFingeredCertList, this method returns every certificate as unbound when the
		// key-store key is missing, because no stored password can be used in that case.
		Map<String, ?> fingerdMap = mLocalSharedPreference.getAllAlias();
		Log.i("keystoreMap", fingerdMap.toString());
		List<CertEntry> fingerList = new ArrayList<CertEntry>();
		try {
			List<CertEntry> allList = support.getCertList();
			System.out.println("getNoFigeredCertList mLocalAndroidKeyStore.hasKeyByKeyStore="+mLocalAndroidKeyStore.hasKeyByKeyStore());
			if(!mLocalAndroidKeyStore.hasKeyByKeyStore()){
				return allList;
			}
			if(fingerdMap!=null){
				// Keeps certificates whose alias is not a preference key. With keys {a, c} and
				// certificates a, b, c, the result is [b].
				for(CertEntry cer: allList){
					if(!fingerdMap.containsKey(cer.getAilas())){
						fingerList.add(cer);
					}
				}
				return fingerList;
			}
		} catch (PNXClientException e) {
			Log.e("FingerCertSupport getNoFigeredCertList", e.toString());
		}
		return fingerList;
	}
	
	
	/**
	 * Encrypts src with the fingerprint-unlocked cipher, Base64-encodes the bytes with the
	 * URL_SAFE flag (which uses - and _ in place of + and /), and stores the text under keyName.
	 * Returns whether the preference write succeeded; cipher block-size or padding failures become
	 * D0000010.
	 */
	private boolean convertEncPwdToKeyStore(Cipher cipher,String src,String keyName) throws PNXFingerException{
		boolean ret=false;
		try{
			// getBytes uses the platform default charset, so decoding the stored password must use
			// the same charset to get the original text back.
			byte[] encData= cipher.doFinal(src.getBytes());
			src=Base64.encodeToString(encData, Base64.URL_SAFE);
			boolean storeData = mLocalSharedPreference.storeData(keyName, src);
			if(storeData){
				Log.d("FingerCertSupport convertEncPwdToKeyStore", "alias:"+keyName+",指纹存储成功");
				ret=true;
			}else{
				Log.d("FingerCertSupport convertEncPwdToKeyStore", "alias:"+keyName+",指纹存储失败");
				ret=false;
			}
		}catch (IllegalBlockSizeException e) {
			Log.e("FingerCertSupport convertEncPwdToKeyStore", "IllegalBlockSizeException:"+e.toString());
			throw new PNXFingerException("D0000010");
		} catch (BadPaddingException e) {
			Log.e("FingerCertSupport convertEncPwdToKeyStore", "BadPaddingException:"+e.toString());
			throw new PNXFingerException("D0000010");
		}
		return ret;
	}

	
	/**
	 * 指纹解绑
	 * @param keyName
	 * @return
	 */
	public boolean unBindFinger(String keyName){
		// Removes the binding without any password or fingerprint check, and reports true whatever
		// delKey did.
		mLocalSharedPreference.delKey(keyName);
		return true;
	}
	
	/**
	 * Unbinds only after the certificate password verifies. A verification exception is printed
	 * and treated as a wrong password, so the method returns false and the preference entry stays.
	 */
	public boolean unBindFinger(String keyName,String pwd){
		boolean unbound=false;
		boolean pwdSuc = false;
		try {
			pwdSuc = support.verifyPwd(keyName, pwd);
		} catch (PNXClientException e) {
			e.printStackTrace();
		}
		if(pwdSuc){
			mLocalSharedPreference.delKey(keyName);
			System.out.println("alias:"+keyName+",sp解绑成功");
			unbound=true;
		}else{
			unbound=false;
		}
		return unbound;
	}
	
	/**
	 * Reads the stored password back through a fingerprint scan and returns it in the result
	 * message. Unlike the other operations, it needs no worker thread or wait dialog.
	 */
	public void getEnvPwd(final String certAlias,final AuthCallBack callBack) throws PNXFingerException{
		if(callBack==null){
			throw new PNXFingerException("D0000012");
		}
		final FingerprintUtil fingerUtil=new FingerprintUtil(context);
		boolean isfinger=fingerUtil.getIsInitFinger();
		if(!isfinger){
			throw new PNXFingerException("D0000002");
		}
		
		AuthenticationCallback authCallback =new AuthenticationCallback() {
			@Override
			public void onAuthenticationError(int errMsgId, CharSequence errString) {
				fingerUtil.closeDialog();
				callBack.onAuthenticationError(errMsgId, errString);
			}

			@Override
			public void onAuthenticationFailed() {
				callBack.onAuthenticationFailed("指纹识别失败！");
			}

			@Override
			public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
				callBack.onAuthenticationHelp(helpMsgId,helpString);
			}
			
			@Override
			public void onAuthenticationSucceeded(AuthenticationResult result) {
				callBack.onAuthenticationSucceeded(MessageCodeDec.getDec("D0000015"));
				final FingerAuthRetInfo retInfo=new FingerAuthRetInfo();
				Cipher cipher=null;
				try{
					if(result.getCryptoObject()==null){
						System.out.println(MessageCodeDec.getDec("D0000012"));
						retInfo.setRetCode("D0000012");
						retInfo.setRetMsg(MessageCodeDec.getDec("D0000012"));
						callBack.onAuthenticationResult(retInfo);
						return;
					}
					cipher=result.getCryptoObject().getCipher();
				}catch(Exception e){
					System.out.println("getCryptoObject error:"+e.getMessage());
					retInfo.setRetCode("D0000012");
					retInfo.setRetMsg(e.getMessage());
					callBack.onAuthenticationResult(retInfo);
					return;
				}finally{
					fingerUtil.closeDialog();
					fingerUtil.cancel();
				}
				// Decryption runs directly in the success callback. On success, code "0" carries
				// the plain password in retMsg. A decryption failure sets code "1" and leaves the
				// message unset.
				try {
					// The password is looked up under keyType, the same key the keyType-based
					// operations use.
					String pwd=getPwdByKeyStore(cipher, keyType);
					retInfo.setRetCode("0");
					retInfo.setRetMsg(pwd);
				} catch (PNXFingerException e) {
					retInfo.setRetCode("1");
				}
				callBack.onAuthenticationResult(retInfo);
			}

		};
		boolean vety=fingerUtil.printVerify(callBack);
		if(vety){
			// 获取密钥生成器
			mLocalAndroidKeyStore.generateKey("mctkfingerKey");
			CryptoObject crypto = mLocalAndroidKeyStore.getCryptoObject(Cipher.DECRYPT_MODE, null);
			fingerUtil.callFingerPrint(authCallback, crypto);
		}
	}

	/**
	 * FingerFidoprintUtil variant of getEnvPwd: same decryption and result format, but without the
	 * dialog close and scanner cancel that the other overload performs.
	 */
	public void getEnvPwd(String certAlias, FingerFidoprintUtil.AuthCallBack authCallBack) throws PNXFingerException{

		final FingerFidoprintUtil.AuthCallBack callBack = authCallBack;
		if(callBack==null){
			throw new PNXFingerException("D0000012");
		}
		final FingerFidoprintUtil fingerUtil=new FingerFidoprintUtil(context);
		boolean isfinger=fingerUtil.getIsInitFinger();
		if(!isfinger){
			throw new PNXFingerException("D0000002");
		}

		AuthenticationCallback authCallback =new AuthenticationCallback() {
			@Override
			public void onAuthenticationError(int errMsgId, CharSequence errString) {
				callBack.onAuthenticationError(errMsgId, errString);
			}

			@Override
			public void onAuthenticationFailed() {
				callBack.onAuthenticationFailed("指纹识别失败！");
			}

			@Override
			public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
				callBack.onAuthenticationHelp(helpMsgId,helpString);
			}

			@Override
			public void onAuthenticationSucceeded(AuthenticationResult result) {
				callBack.onAuthenticationSucceeded(MessageCodeDec.getDec("D0000015"));
				final FingerAuthRetInfo retInfo=new FingerAuthRetInfo();
				Cipher cipher=null;
				try{
					if(result.getCryptoObject()==null){
						System.out.println(MessageCodeDec.getDec("D0000012"));
						retInfo.setRetCode("D0000012");
						retInfo.setRetMsg(MessageCodeDec.getDec("D0000012"));
						callBack.onAuthenticationResult(retInfo);
						return;
					}
					cipher=result.getCryptoObject().getCipher();
				}catch(Exception e){
					System.out.println("getCryptoObject error:"+e.getMessage());
					retInfo.setRetCode("D0000012");
					retInfo.setRetMsg(e.getMessage());
					callBack.onAuthenticationResult(retInfo);
					return;
				}
				try {
					// As in the other overload, code "0" carries the decrypted password as the
					// message, and failure gives "1" with no message.
					String pwd=getPwdByKeyStore(cipher, keyType);
					retInfo.setRetCode("0");
					retInfo.setRetMsg(pwd);
				} catch (PNXFingerException e) {
					retInfo.setRetCode("1");
				}
				callBack.onAuthenticationResult(retInfo);
			}

		};
		boolean vety=fingerUtil.printVerify(callBack);
		if(vety){
			// 获取密钥生成器
			mLocalAndroidKeyStore.generateKey("mctkfingerKey");
			CryptoObject crypto = mLocalAndroidKeyStore.getCryptoObject(Cipher.DECRYPT_MODE, null);
			// The FingerFidoprintUtil scanner receives the caller's callback in addition to the
			// Android callback.
			fingerUtil.callFingerPrint(authCallback, crypto, callBack);
		}
	}

	/**
	 * True exactly when a preference entry exists for keyName, the same test the list methods use
	 * to count an alias as bound.
	 */
	public boolean isFingerByKey(String keyName){
		return mLocalSharedPreference.containsKey(keyName);
	}
}
