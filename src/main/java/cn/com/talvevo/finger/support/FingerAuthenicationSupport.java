/*
 * Creates authentication credentials behind a fingerprint check, through an AuthenticationSupport.
 * Both overloads follow the same path: validate the callback and fingerprint readiness, generate
 * the key and start a scan with a decrypt-mode CryptoObject, then on success close the fingerprint
 * dialog and, on a new thread, show a FingerDlgWait while the stored password is decrypted with
 * the scan's cipher and passed to the credential call. The credential comes back to the caller as
 * FingerAuthRetInfo's result with code 0, or an error code and description take its place if the
 * call throws.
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
import cn.com.talvevo.pnxclient.auth.AuthenticationSupport;
import cn.com.talvevo.pnxclient.exception.PNXClientException;

import javax.crypto.Cipher;

/**
 * Keeps the credential client; the context, the key store and the key settings come from
 * FingerSupport.
 */
public class FingerAuthenicationSupport extends FingerSupport {
    private static String TAG = FingerAuthenicationSupport.class.getName();
    /**
     * Read only inside a successful scan, so it must be set through setSupport before then.
     */
    private AuthenticationSupport support;

    public void setSupport(AuthenticationSupport support) {
        this.support = support;
    }

    public FingerAuthenicationSupport(Context context, String bind) throws Exception {
        super(context, bind);
    }

    /**
     * @param alias 证书别名
     * @param certPWD 证书密码
     * @param appId 应用ID
     * @param rebase64 是否重新解析
     * @param callBack 回调接口
     * @throws PNXFingerException
     */
    public void createAuthCredential(final String alias,final String certPWD,final String appId,final boolean rebase64,final FingerprintUtil.AuthCallBack callBack) throws PNXFingerException{
        // This overload passes rebase64 through to the client. A null callback gives D0000012 and
        // an unready fingerprint module D0000002, both thrown before anything is shown.
        if(callBack==null){
            throw new PNXFingerException("D0000012");
        }
        final FingerprintUtil fingerUtil = new FingerprintUtil(context);
        //验证是否初始化成功
        if (!fingerUtil.getIsInitFinger()) {
            throw new PNXFingerException("D0000002");
        }
        //调用指纹成功模块
        android.hardware.fingerprint.FingerprintManager.AuthenticationCallback fingerCallback = new android.hardware.fingerprint.FingerprintManager.AuthenticationCallback() {
            // 当出现错误的时候回调此函数，比如多次尝试都失败了的时候，errString是错误信息
            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString) {
                callBack.onAuthenticationError(errMsgId,errString);
            }

            // 当指纹验证失败的时候会回调此函数，失败之后允许多次尝试，失败次数过多会停止响应一段时间然后再停止sensor的工作
            @Override
            public void onAuthenticationFailed() {

                callBack.onAuthenticationFailed("指纹识别失败！");
            }

            @Override
            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                callBack.onAuthenticationHelp(helpMsgId,helpString);
            }

            @Override
            public void onAuthenticationSucceeded(android.hardware.fingerprint.FingerprintManager.AuthenticationResult result) {
                // Sent as soon as the sensor accepts the finger, before the cipher check, so it
                // can be followed by an onAuthenticationResult carrying an error.
                callBack.onAuthenticationSucceeded(MessageCodeDec.getDec("D0000015"));
                final FingerAuthRetInfo retInfo = new FingerAuthRetInfo();
                Cipher tempCipher = null;
                try {
                    // With no CryptoObject there is no cipher to decrypt the password, so the
                    // caller gets D0000012 and no credential.
                    if (result.getCryptoObject() == null) {
                        System.out.println(MessageCodeDec.getDec("D0000012"));
                        retInfo.setRetCode("D0000012");
                        retInfo.setRetMsg(MessageCodeDec.getDec("D0000012"));
                        callBack.onAuthenticationResult(retInfo);
                        return;
                    }
                    tempCipher = result.getCryptoObject().getCipher();
                } catch (Exception e) {
                    System.out.println("getCryptoObject error:" + e.getMessage());
                    retInfo.setRetCode("D0000012");
                    retInfo.setRetMsg(e.getMessage());
                    callBack.onAuthenticationResult(retInfo);
                    return;
                } finally {
                    // Reached on every exit of the try, so the fingerprint dialog is closed and
                    // the scan cancelled whether or not a cipher was obtained.
                    fingerUtil.closeDialog();
                    fingerUtil.cancel();
                }
                // A final copy so the anonymous Runnable can capture it; tempCipher itself is
                // reassigned.
                final Cipher cipher = tempCipher;
                // A new thread is needed because ShowWait prepares a Looper and blocks in loop
                // until Close, which only works on a thread that has no Looper yet.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        FingerDlgWait dlgWait= new FingerDlgWait();
                        dlgWait.ShowWait(context, "请等待。。。", "正在连接网关...",
                                new FingerInterFaceWait() {
                                    @Override
                                    public void WaitFucn(FingerDlgWait wait) {
                                        // Close runs after retInfo is filled and before the result
                                        // is delivered, so the wait dialog is gone when the caller
                                        // hears back.
                                        try {
                                            // The password is decrypted under the inherited
                                            // keyType, not under the alias argument.
                                            String pwd = getPwdByKeyStore(cipher, keyType);
                                            String credential = support.createAuthCredential(alias, pwd, appId, rebase64);

                                            // Reached only if both calls above return; the
                                            // credential string is stored as the result, while the
                                            // error paths below set no result.
                                            retInfo.setRetCode("0");
                                            retInfo.setRetMsg("操作成功");
                                            retInfo.setResult(credential);
                                        }catch (PNXClientException e) {
                                            retInfo.setRetCode(e.getErrorCode());
                                            retInfo.setRetMsg(e.getErrorDesc());
                                        } catch (PNXFingerException e) {
                                            retInfo.setRetCode(e.getErrorCode());
                                            retInfo.setRetMsg(e.getErrorDesc());
                                        }
                                        //关闭界面，公共关闭
                                        wait.Close();
                                        //此处只有调用，返回值应该在手机端认证使用 参考提示：使用认证方法
                                        callBack.onAuthenticationResult(retInfo);
                                    }
                                });
                    }
                }).start();
            }
        };
        // When printVerify returns false nothing further happens here: no key, no CryptoObject, no
        // scan.
        if (fingerUtil.printVerify(callBack)) {
            //加密算法
            mLocalAndroidKeyStore.generateKey("mctkfingerKey");

            // The Cipher inside this decrypt-mode CryptoObject is the one returned in the scan
            // result and used by getPwdByKeyStore.
            FingerprintManager.CryptoObject cryptoObject = mLocalAndroidKeyStore.getCryptoObject(Cipher.DECRYPT_MODE,null);

            // Starts the scan; the rest runs in fingerCallback.
            fingerUtil.callFingerPrint(fingerCallback,cryptoObject);
        }
    }

    /**
     * 生成认证凭证
     * @param alias
     * @param appId
     */
    public void createAuthCredential(final String alias,final String appId,final FingerprintUtil.AuthCallBack callBack) throws PNXFingerException{
        // Same flow as the overload above, but the client call takes only the alias, the decrypted
        // password and appId.
        if(callBack==null){
            throw new PNXFingerException("D0000012");
        }
        final FingerprintUtil fingerUtil = new FingerprintUtil(context);
        //验证是否初始化成功
        if (!fingerUtil.getIsInitFinger()) {
            throw new PNXFingerException("D0000002");
        }
        //调用指纹成功模块
        android.hardware.fingerprint.FingerprintManager.AuthenticationCallback fingerCallback = new android.hardware.fingerprint.FingerprintManager.AuthenticationCallback() {
            // 当出现错误的时候回调此函数，比如多次尝试都失败了的时候，errString是错误信息
            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString) {
                callBack.onAuthenticationError(errMsgId,errString);
            }

            // 当指纹验证失败的时候会回调此函数，失败之后允许多次尝试，失败次数过多会停止响应一段时间然后再停止sensor的工作
            @Override
            public void onAuthenticationFailed() {

                callBack.onAuthenticationFailed("指纹识别失败！");
            }

            @Override
            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                callBack.onAuthenticationHelp(helpMsgId,helpString);
            }

            @Override
            public void onAuthenticationSucceeded(android.hardware.fingerprint.FingerprintManager.AuthenticationResult result) {
                // Sent before the cipher is checked; a later onAuthenticationResult still reports
                // whether a credential was made.
                callBack.onAuthenticationSucceeded(MessageCodeDec.getDec("D0000015"));
                final FingerAuthRetInfo retInfo = new FingerAuthRetInfo();
                Cipher tempCipher = null;
                try {
                    // Same D0000012 outcome as above when the scan result carries no CryptoObject.
                    if (result.getCryptoObject() == null) {
                        System.out.println(MessageCodeDec.getDec("D0000012"));
                        retInfo.setRetCode("D0000012");
                        retInfo.setRetMsg(MessageCodeDec.getDec("D0000012"));
                        callBack.onAuthenticationResult(retInfo);
                        return;
                    }
                    tempCipher = result.getCryptoObject().getCipher();
                } catch (Exception e) {

                    System.out.println("getCryptoObject error:" +e.getMessage());
                    retInfo.setRetCode("D0000012");
                    retInfo.setRetMsg(e.getMessage());
                    callBack.onAuthenticationResult(retInfo);
                    return;
                } finally {
                    // Closes the fingerprint dialog and cancels the scan on every exit from the
                    // try.
                    fingerUtil.closeDialog();
                    fingerUtil.cancel();
                }
                final Cipher cipher = tempCipher;
                // A fresh thread for the same reason as above: FingerDlgWait.ShowWait prepares its
                // own Looper and blocks.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        FingerDlgWait dlgWait= new FingerDlgWait();
                        dlgWait.ShowWait(context, "请等待。。。", "正在连接网关...",
                                new FingerInterFaceWait() {
                                    @Override
                                    public void WaitFucn(FingerDlgWait wait) {
                                        try {
                                            String pwd = getPwdByKeyStore(cipher,keyType);

                                            // On success the credential becomes retInfo's result
                                            // with code 0 and 操作成功; a thrown PNXClientException or
                                            // PNXFingerException supplies the code and description
                                            // instead.
                                            String credential = support.createAuthCredential(alias, pwd, appId);

                                            retInfo.setRetCode("0");
                                            retInfo.setRetMsg("操作成功");
                                            retInfo.setResult(credential);
                                        } catch (PNXClientException e) {

                                            retInfo.setRetCode(e.getErrorCode());
                                            retInfo.setRetMsg(e.getErrorDesc());
                                        } catch (PNXFingerException e) {

                                            retInfo.setRetCode(e.getErrorCode());
                                            retInfo.setRetMsg(e.getErrorDesc());
                                        }

                                        //关闭界面，公共关闭
                                        wait.Close();

                                        //此处只有调用，返回值应该在手机端认证使用 参考提示：使用认证方法
                                        callBack.onAuthenticationResult(retInfo);
                                    }
                                });
                    }
                }).start();
            }
        };

        // No key and no scan unless printVerify returns true.
        if (fingerUtil.printVerify(callBack)) {

            //加密算法
            mLocalAndroidKeyStore.generateKey("mctkfingerKey");

            FingerprintManager.CryptoObject cryptoObject = mLocalAndroidKeyStore.getCryptoObject(Cipher.DECRYPT_MODE,null);

            fingerUtil.callFingerPrint(fingerCallback,cryptoObject);
        }
    }

}
