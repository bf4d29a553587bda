package cn.com.talvevo.platform.pki;

import cn.com.talvevo.ida.util.pki.PKIException;

/**
 * PKIToolkit 提供ＰＫＩ算法的 JNI 调用接口
 * 
 */
public class PKIToolkits {

    // the toolkit instance
    private static PKIToolkits toolKit;

    // hash算法标识
    public static final String DIGEST_MD5 = "MD5";
    /**
     * Digest output sizes: MD5 16 bytes, SHA1 20, SHA256 32, SM3 32.
     */
    public static final String DIGEST_SHA1 = "SHA1";
    public static final String DIGEST_SHA256 = "SHA256";
    public static final String DIGEST_SM3= "SM3";

    // 对称算法标识
    public static final String SYMMETRICARITHMETICTYPE_RC4 = "RC4";
    /**
     * ECB modes and RC4 take no IV by their standard definitions. The CBC modes need an IV of one
     * cipher block: 8 bytes for DES, DES-EDE3 and RC2, and 16 for AES-128 and SM4.
     */
    public static final String SYMMETRICARITHMETICTYPE_DES_EDE3_CBC = "DES-EDE3-CBC";
    public static final String SYMMETRICARITHMETICTYPE_DES_EDE3 = "DES-EDE3";
    public static final String SYMMETRICARITHMETICTYPE_DES_CBC = "DES-CBC";
    public static final String SYMMETRICARITHMETICTYPE_DES_ECB = "DES-ECB";
    public static final String SYMMETRICARITHMETICTYPE_RC2_CBC = "RC2-CBC";
    public static final String SYMMETRICARITHMETICTYPE_AES_128_CBC = "AES-128-CBC";
    public static final String SYMMETRICARITHMETICTYPE_AES_128_ECB = "AES-128-ECB";
    public static final String SYMMETRICARITHMETICTYPE_SM4_CBC = "SM4-CBC";
    public static final String SYMMETRICARITHMETICTYPE_SM4_ECB = "SM4-ECB";

    /**
     * JNI 库的名称
     */
    private static final String LIB_NAME = "SignServerExJNI";

    /**
     * Load JNI library
     * 
     * @exception PKIException
     *                加载失败时抛出
     */
    private void loadLibrary() throws PKIException {
        // Libraries load once per class loader. A second call in the same loader returns without
        // reloading, so a repeated initialize() only reruns init(). Loading the same library from
        // a second class loader fails with UnsatisfiedLinkError.
        try {
            // The JVM maps the name to the platform file, libSignServerExJNI.so on Linux or
            // SignServerExJNI.dll on Windows, and searches java.library.path for it.
            System.loadLibrary(LIB_NAME);
        } catch (Throwable e) {
            // Throwable is caught so that UnsatisfiedLinkError and SecurityException reach callers
            // as the checked PKIException with code FF1C0402. When this happens init() does not
            // run.
            throw new PKIException("FF1C0402", e.getMessage());
        }
        // 初始化密码环境
        long ret = init();
        if (ret != 0) {
            throw new PKIException(Long.toHexString(ret).toUpperCase(), "init failed: " + ret);
        }
    }

    /**
     * Create the instance of the class <code>PKIToolkit</code> and load the JNI library
     * 
     * @exception PKIException
     *                实例化失败抛出的异常
     */
    public synchronized static void initialize() throws PKIException {
        // The new instance is stored only after its library loads, and every successful call
        // replaces the previous one. Native methods bind to the class, not the object, so an
        // older instance keeps working once the library is loaded.
        PKIToolkits kit = new PKIToolkits();
        kit.loadLibrary();
        toolKit = kit;
    }

    /**
     * Acquire the current instance of the class <code>PKIToolkit</code>
     * 
     * @return the instance of the class <code>PKIToolkit</code>
     */
    public static PKIToolkits getInstance() {

        // Returns null until initialize() has run. It is not synchronized, so it does not wait for
        // an initialize() that is in progress.
        return toolKit;
    }

    /**
     * 初始化密码环境
     * 
     * @return 错误码
     */
    protected native long init();

    /**
     * Calls here report through the HandleResult argument rather than by return value, so check
     * isSuccess() on it after each call. This one digests the whole array at once; digestInit,
     * digestUpdate and digestFinal do the same in pieces.
     */
    public native void digest(String hashAlg, byte[] data, HandleResult result);

    /**
     * Unlike most methods here, this one returns its error code directly and fills no
     * HandleResult.
     */
    public native long initCert(byte[] license, byte[] hardPin, int pinFlag);

    /**
     * 单数据签名开始接口
     * 
     * @param key
     *            私钥数据
     * @param hashAlg
     *            hash算法标识，"SHA1"
     * @param padding
     *            补位标识
     * @param result
     *            调用结果
     */
    public native void p1SignInit(byte[] key, String hashAlg, int padding, HandleResult result);

    /**
     * 单数据签名更新接口
     * 
     * @param hSign
     *            签名的句柄
     * @param data
     *            需要签名的原文数据
     * @param result
     *            调用结果
     */
    public native void p1SignUpdate(long hSign, byte[] data, HandleResult result);

    /**
     * 单数据签名结束接口
     * 
     * @param hSign
     *            签名的句柄
     * @param result
     *            调用结果
     */
    public native void p1SignFinal(long hSign, HandleResult result);

    /**
     * 单数据签名接口
     * 
     * @param key
     *            私钥数据
     * @param hashAlg
     *            hash算法标识
     * @param padding
     *            补位标识
     * @param data
     *            需要签名的原文数据
     * @param result
     *            调用结果
     */
    public native void p1Sign(byte[] key, String hashAlg, int padding, byte[] data,
            HandleResult result);

    /**
     * 单数据验签开始接口
     * 
     * 
     * @param signCert
     *            签名证书数据
     * @param hashAlg
     *            hash算法标识
     * @param pay
     *            签名数据
     * @param result
     *            调用结果
     * 
     */

    public native void p1VerifyInit(byte[] signCert, String hashAlg, byte[] pay, HandleResult result);

    /**
     * 单数据验签更新接口
     * 
     * @param hVerify
     *            验签句柄
     * @param data
     *            原文数据
     * @param result
     *            调用结果
     */

    public native void p1VerifyUpdate(long hVerify, byte[] data, HandleResult result);

    /**
     * 单数据验签结束接口
     * 
     * @param hVerify
     *            验签句柄
     * @param result
     *            调用结果
     */
    public native void p1VerifyFinal(long hVerify, HandleResult result);

    /**
     * 单数据验签接口
     * 
     * @param signCert
     *            签名证书数据
     * @param hashAlg
     *            hash算法标识
     * @param pay
     *            签名数据
     * @param sigLength
     *            签名数据长度
     * @param p1Data
     *            原文数据
     * @param result
     *            调用结果
     */
    public native void p1Verify(byte[] signCert, String hashAlg, byte[] pay, int sigLength,
            byte[] p1Data, HandleResult result);

    public native void p1VerifyInitZ(byte[] signature, String hashAlg, byte[] skf, int alglen,
            HandleResult result);

    public native void createTsaRequest(byte[] tsaSrc, String hashAlg, int flag,
            HandleResult result);

    public native void applyTsa3161(byte[] cert, byte[] privateKey, byte[] tsaSrc, String hashAlg,
            int flag, HandleResult result);

    public native void signCodeResponse2630(byte[] cert, byte[] privateKey, byte[] request,
            String hashAlg, HandleResult result);

    public native void applyTsa2630(byte[] cert, byte[] privateKey, byte[] tsaSrc, String hashAlg,
            HandleResult result);

    public native void parseTsa2630(byte[] tsaSrc, HandleResult result);

    public native void parseTsa3161(byte[] tsaSrc, HandleResult result);

    public native void p7DecryptSignEnvelopeInit(byte[] envelope, byte[] signCert,
            String symmAlg, HandleResult result);

    /**
     * Init, Update and Final form one sequence. The long passed to Update and Final identifies the
     * sequence its Init opened, and HandleResult.handle is the field documented to carry it. The
     * same holds for every Init/Update/Final group here.
     */
    public native void p7DecryptSignEnvelopeUpdate(long handle, byte[] src, HandleResult result);

    public native void p7DecryptSignEnvelopeFinal(long handle, HandleResult result);

    public native void createTsaResponse(byte[] cert, byte[] privateKey, byte[] req, int flag,
            HandleResult result);

    public native void verifyTsa3161(byte[] cert, byte[] req, HandleResult result);

    public native void verifyTsa2630(byte[] cert, byte[] req, HandleResult result);

    /**
     * p7数字信封
     * 
     * @param enCert
     *            加密证书
     * @param algorithm
     *            对称算法标识
     * @param signCert
     *            签名证书
     * @param flag
     *            标记
     * @param plaintText
     *            需要加密的原文数据
     * @param result
     *            调用结果
     */
    public native void p7Envelope(byte[] enCert, String algorithm, byte[] signCert, int flag,
            byte[] plaintText, HandleResult result);

    public native void randomNumber(int dataLen, HandleResult result);

    public native void p7EnvelopeInit(byte[] enCertBuff, String algorithm, byte[] bpucCertPrivateKey, int selection, int selection1, HandleResult result);

    public native void p7EnvelopeUpdate(long handle, byte[] plaintText, HandleResult result);

    public native void p7EnvelopeFinal(long handle, byte[] resultData, HandleResult result);

    public native void p7SignInit(byte[] verifyCert, byte[] privateKey, String hashAlg, int flag,
            int desLen, HandleResult result);

    public native void p7SignUpdate(long handle, byte[] src, byte[] dst, HandleResult result);

    public native void p7SignFinal(long handle, byte[] tailDst, byte[] headDst, HandleResult result);

    public native void p7Verify(byte[] signature, int flag, byte[] source, HandleResult result);

    public native void p7EnvelopeInitCFCA(byte[] verifyCert, String algorithm, byte[] privateKey,
            int flag, HandleResult result);

    public native void p7verifyWithTsa(byte[] signature, int flag, byte[] source,
            HandleResult result);

    public native void p7SignWithTsa(byte[] source, byte[] verifyCert, String hashAlg, int flag,
            byte[] privateKey, byte[] tsaSrc, HandleResult result);

    public native void p7SignWithTsaUpdate(long handle, byte[] src, byte[] dst, HandleResult result);

    public native void p7SignWithTsaFinal(long handle, byte[] tailDst, byte[] dst, HandleResult result);

    public native void p7SignWithTsaInit(byte[] verifyCert, byte[] privateKey, String hashAlg,
            int flag, int desLen, byte[] tsaSrc, HandleResult result);

    public native void p7attachVerifyWithTsaInit(byte[] signature, int flag, HandleResult result);

    public native void p7attachVerifyWithTsaUpdate(long handle, byte[] data, byte[] dst,
            HandleResult result);

    public native void p7attachVerifyWithTsaFinal(long handle, HandleResult result);

    public native void doSignDataEnvelope(String signHashAlg, byte[] signCert, byte[] privateKey,byte[] source, String symmAlg, byte[] encCert,
            int selection, byte[] outBuff, HandleResult result);

    public native void decryptSignDataEnvelope(byte[] encinfo, int iLen, byte[] bpucCertPrivateKey,
            HandleResult result);

    public native void p7Sign(byte[] source, byte[] verifyCert, String hashAlg, int flag,
            byte[] privateKey, HandleResult result);

    public native void p7detachVerifyWithTsaInit(byte[] data, HandleResult result);

    public native void p7detachVerifyWithTsaUpdate(long handle, byte[] tsaSignature,
            HandleResult result);

    public native void p7detachVerifyWithTsaFinal(long handle, HandleResult result);

    public native void p7DecryptEnvelopeUpdate(long handle, byte[] encinfo, HandleResult result);

    public native void p7DecryptEnvelopeFinal(long handle, HandleResult result);

    public native void p7DecryptEnvelopeInit(byte[] encinfo, HandleResult result);

    public native void p7attachVerifyUpdate(long handle, byte[] source, HandleResult result);

    public native void p7attachVerifyFinal(long handle, HandleResult result);

    public native void p7detachVerifyUpdate(long handle, byte[] source, HandleResult result);

    public native void p7detachVerifyFinal(long handle, HandleResult result);

    public native void p7detachVerifyInit(byte[] signature, HandleResult result);

    public native void p7detachVerifyInitZ(byte[] signature, int signatureLength,
            HandleResult result);

    public native void p7attachVerifyInit(byte[] signature, int signatureLength,
            HandleResult result);

    public native void p7SignEnvelopeInit(byte[] signCert, byte[] privateKey, byte[] encCert, String signHashAlg,
            String symmAlg, int flag, int desLen, HandleResult result);

    public native void p7SignEnvelopeUpdate(long handle, byte[] src, HandleResult result);

    public native void p7SignEnvelopeFinal(long handle, HandleResult result);

    public native void p7DecryptEnvelope(byte[] signCert, int i, byte[] privateKey,
            HandleResult result);

    public native void base64Encode(byte[] src, HandleResult result);

    public native void base64Decode(byte[] src, HandleResult result);

    /**
     * 对称加密初始化
     * 
     * @param symmAlg
     *            对称算法标识
     * @param key
     *            密钥
     * @param iv
     *            向量
     * @param padding
     *            补位标识
     * @param result
     *            调用结果
     */
    public native void symmetricalEncryptionInit(String symmAlg, byte[] key, byte[] iv,
            int padding, HandleResult result);

    /**
     * 对称加密更新
     * 
     * @param hSymmCtx
     *            加密句柄
     * @param source
     *            原文
     * @param result
     *            调用结果
     */
    public native void symmetricalEncryptionUpdate(long hSymmCtx, byte[] source,
            HandleResult result);

    /**
     * 对称加密结束
     * 
     * @param hSymmCtx
     *            加密句柄
     * @param result
     *            调用结果
     */
    public native void symmetricalEncryptionFinal(long hSymmCtx, HandleResult result);

    /**
     * 构建对称加密
     * 
     * @param symmAlg
     *            对称算法标识
     * @param key
     *            密钥
     * @param iv
     *            向量
     * @param padding
     *            补位标识
     * @param source
     *            原文
     * @param result
     *            调用结果
     */
    public native void symmetricalEncryption(String symmAlg, byte[] key, byte[] iv, int padding,
            byte[] source, HandleResult result);

    /**
     * 对称解密初始化
     * 
     * @param symmAlg
     *            对称算法标识
     * @param key
     *            密钥
     * @param iv
     *            向量
     * @param padding
     *            补位标识
     * @param result
     *            调用结果
     */
    public native void symmetricalDecryptionInit(String symmAlg, byte[] key, byte[] iv,
            int padding, HandleResult result);

    /**
     * 对称解密更新
     * 
     * @param hSymmCtx
     *            解密句柄
     * @param source
     *            密文
     * @param result
     *            调用结果
     */
    public native void symmetricalDecryptionUpdate(long hSymmCtx, byte[] source,
            HandleResult result);

    /**
     * 对称解密结束
     * 
     * @param hSymmCtx
     *            解密句柄
     * @param result
     *            调用结果
     */
    public native void symmetricalDecryptionFinal(long hSymmCtx, HandleResult result);

    /**
     * 构建对称解密
     * 
     * @param source
     *            密文
     * @param symmAlg
     *            对称算法
     * @param padding
     *            补位标识
     * @param key
     *            密钥
     * @param iv
     *            向量
     * @param result
     *            调用结果
     */
    public native void symmetricalDecryption(byte[] source, String symmAlg, int padding,
            byte[] key, byte[] iv, HandleResult result);

    /**
     * 非对称加密接口
     * 
     * @param source
     *            需要加密的原文数据
     * @param padding
     *            补位标识
     * @param cert
     *            证书信息
     * @param result
     *            调用结果
     * 
     */
    public native void asymmetricEncryption(byte[] source, int padding, byte[] cert, HandleResult result);

    /**
     * 私钥解密接口
     * 
     * @param source
     *            需要解密的数据
     * @param padding
     *            补位标识
     * @param key
     *            私钥信息
     * @param stResult
     *            调用结果
     */
    public native void asymmetricDecryption(byte[] source, int padding, byte[] key,HandleResult stResult);

    public native void StreamFinal(long handle, HandleResult pResult);

    public native void digestUpdate(long handle, byte[] singleData, HandleResult pResult);

    public native void digestFinal(long handle, HandleResult pResult);

    /**
     * Starts a stream digest. Call digestInit first, then digestUpdate for each piece and
     * digestFinal, both with the same handle.
     */
    public native void digestInit(String hashAlg, HandleResult pResult);

}
