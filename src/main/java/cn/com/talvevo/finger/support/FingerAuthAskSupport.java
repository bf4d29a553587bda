/*
 * Runs fingerprint-gated gateway logins through an AuthAskSupport: a plain gateway login and a
 * QR-code login. Each method checks the caller's callback and fingerprint readiness, builds an
 * Android AuthenticationCallback that relays errors, failures and help to the caller, and starts a
 * scan with a decrypt-mode CryptoObject. On success it takes the cipher from the scan result,
 * closes the fingerprint dialog, and moves to a new thread that shows a FingerDlgWait while a
 * stored password is decrypted with that cipher and sent to the gateway. The outcome reaches the
 * caller through onAuthenticationResult in a FingerAuthRetInfo, as a success code or an error
 * code.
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
import cn.com.talvevo.pnxclient.auth.AuthAskSupport;
import cn.com.talvevo.pnxclient.exception.PNXClientException;

import javax.crypto.Cipher;

/**
 * Adds the gateway client to the inherited context, key store and key settings that both methods
 * read.
 */
public class FingerAuthAskSupport extends FingerSupport {
    private static String TAG = FingerAuthAskSupport.class.getName();
    /**
     * Gateway client used after a successful scan; it must be set through setSupport before a scan
     * succeeds, because it is read only then.
     */
    private AuthAskSupport support;

    public void setSupport(AuthAskSupport support) {
        this.support = support;
    }

    public FingerAuthAskSupport(Context context, String bind) throws Exception {
        super(context, bind);
    }

    /**
     * 提问认证登录接口
     * @param gateway_ip
     * @param gateway_port
     * @param cert_alias
     * @param callBack
     * @throws PNXFingerException
     */
    public void authLogin(final String gateway_ip, final int gateway_port, final String cert_alias, final FingerprintUtil.AuthCallBack callBack) throws PNXFingerException{
        // Throws D0000012 for a missing callback and D0000002 when fingerprint setup did not
        // initialise, before any dialog or scan starts. A successful scan leads to
        // onAuthenticationSucceeded and later onAuthenticationResult on the callback.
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
                // Reported before the cipher is checked or the gateway is contacted, so the caller
                // sees this message even when onAuthenticationResult later carries an error code.
                callBack.onAuthenticationSucceeded(MessageCodeDec.getDec("D0000015"));
                final FingerAuthRetInfo retInfo = new FingerAuthRetInfo();
                Cipher tempCipher = null;
                try {
                    // Without a CryptoObject there is no cipher to decrypt the stored password, so
                    // the attempt ends here with code D0000012.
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
                    // Runs on both early returns and the normal path, so the fingerprint dialog is
                    // closed and the scan cancelled before any gateway work begins.
                    fingerUtil.closeDialog();
                    fingerUtil.cancel();
                }
                // tempCipher is assigned twice and so cannot be captured by the anonymous classes
                // below; this final copy can.
                final Cipher cipher = tempCipher;
                // FingerDlgWait.ShowWait calls Looper.prepare and then blocks in Looper.loop until
                // Close, so it gets a fresh thread that has no Looper, leaving this callback's
                // thread free.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        FingerDlgWait dlgWait= new FingerDlgWait();
                        // ShowWait itself starts another thread for WaitFucn, so the gateway call
                        // runs there while this thread sits in the dialog's loop.
                        dlgWait.ShowWait(context, "请等待。。。", "正在连接网关...",
                                new FingerInterFaceWait() {
                                    @Override
                                    public void WaitFucn(FingerDlgWait wait) {
                                        // retInfo is filled by the try or one of the catches, then
                                        // wait.Close ends the dialog loop, and only after that is
                                        // the result passed to the caller.
                                        try {
                                            String pwd;
                                            // The inherited isKeyType flag picks the alias whose
                                            // stored password the cipher decrypts: the inherited
                                            // keyType, or the certificate alias supplied by the
                                            // caller.
                                            if (isKeyType) {
                                                pwd = getPwdByKeyStore(cipher, keyType);
                                            } else {
                                                pwd = getPwdByKeyStore(cipher, cert_alias);
                                            }
                                            boolean isSuc = support.authLogin(gateway_ip, gateway_port, cert_alias, pwd);
                                            // A true reply from the gateway gives code 0 with
                                            // 认证成功, false gives code 1 with 认证失败; the catches
                                            // below replace both with the exception's own code and
                                            // description.
                                            if (isSuc) {
                                                retInfo.setRetCode("0");
                                                retInfo.setRetMsg("认证成功");
                                            } else {
                                                retInfo.setRetCode("1");
                                                retInfo.setRetMsg("认证失败");
                                            }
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

        // printVerify receives the caller's callback; when it returns false no key is generated
        // and no scan starts, and this method returns without further calls.
        if (fingerUtil.printVerify(callBack)) {

            //加密算法
            mLocalAndroidKeyStore.generateKey("mctkfingerKey");

            // The key is generated before the CryptoObject is requested; the decrypt-mode Cipher
            // inside it comes back in the scan result and is the one handed to getPwdByKeyStore.
            FingerprintManager.CryptoObject cryptoObject = mLocalAndroidKeyStore.getCryptoObject(Cipher.DECRYPT_MODE,null);

            // Starts the scan; everything after this happens through fingerCallback.
            fingerUtil.callFingerPrint(fingerCallback,cryptoObject);
        }
    }

    /**
     * 二维码扫描登录
     * @param QRStr
     * @param ip
     * @param port
     * @param CertId
     * @param customAttributes
     * @throws PNXFingerException
     */
    public void QRAuth(final String QRStr,final String ip,final int port,final String CertId,final String customAttributes,final FingerprintUtil.AuthCallBack callBack) throws PNXFingerException{
        // Same checks and flow as authLogin, but the password is decrypted under keyType only and
        // the gateway call is the QR login.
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
                callBack.onAuthenticationSucceeded(MessageCodeDec.getDec("D0000015"));
                final FingerAuthRetInfo retInfo = new FingerAuthRetInfo();
                Cipher tempCipher = null;
                try {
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
                    fingerUtil.closeDialog();
                    fingerUtil.cancel();
                }
                final Cipher cipher = tempCipher;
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

                                            // QRAuth returns nothing, so success here means only
                                            // that no exception was thrown, which then yields code
                                            // 0.
                                            support.QRAuth(QRStr,ip,port,CertId,pwd,customAttributes);

                                            retInfo.setRetCode("0");
                                            retInfo.setRetMsg("认证成功");
                                        } catch (PNXClientException e){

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

        // Same gate as in authLogin: a false result from printVerify means no key, no CryptoObject
        // and no scan.
        if (fingerUtil.printVerify(callBack)) {

            //加密算法
            mLocalAndroidKeyStore.generateKey("mctkfingerKey");

            FingerprintManager.CryptoObject cryptoObject = mLocalAndroidKeyStore.getCryptoObject(Cipher.DECRYPT_MODE,null);

            fingerUtil.callFingerPrint(fingerCallback,cryptoObject);

        }
    }
}
