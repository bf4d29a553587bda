/*
 * Exposes PKCS#1 signing and verification by delegating every call to the PKCS1SignerManager built
 * in the constructor. The digest algorithm and certificate password are written straight into that
 * manager's fields, so the setters act on the same instance that sign and verify use.
 */
package cn.com.talvevo.mctk.process;

import android.content.Context;

import cn.com.talvevo.mctk.exception.MCTKException;
import cn.com.talvevo.pnxclient.PNXClientSupport;
import cn.com.talvevo.pnxclient.pojo.CertEntry;

import java.io.Serializable;

/**
 * PKCS1Signer PKCS1签名
 */
public class PKCS1Signer extends PNXClientSupport<PKCS1SignerManager> implements
        Serializable {
	private static final long serialVersionUID = 2789722242009262725L;

	public PKCS1Signer() {
		super(new PKCS1SignerManager());
	}

    /**
     * @param digestAlg 摘要算法标识 SHA1 / SHA256 / MD5 / SM3
     */
    public PKCS1Signer(String digestAlg) {
        // this() must run first so that pnxManager exists before the digest field is set.
        this();
        setDigestAlg(digestAlg);
    }

    /**
     * 构造函数
     *
     * @param context   上下文
     * @param bind      包名
     * @param digestAlg 摘要算法标识
     */
    public PKCS1Signer(Context context, String bind, String digestAlg) {
        // Here the digest goes in through the manager's constructor, together with the context and
        // bind, rather than through setDigestAlg.
        super(new PKCS1SignerManager(context, bind, digestAlg));
    }

    public byte[] sign(byte[] plainData, String certAilas) throws MCTKException {
        return pnxManager.sign(plainData, certAilas);
    }

    /**
     * 签名
     *
     * @param plainData 要签名的明文信息，Base64编码
     */
    public byte[] sign(byte[] plainData) throws MCTKException {
        return pnxManager.sign(plainData);
    }

    public boolean verify(byte[] plainData, byte[] signedData, String certAilas)
            throws MCTKException {
        return pnxManager.verify(plainData, signedData, certAilas);
    }

    public CertEntry getCertEntry() {
        return pnxManager.getCertEntry();
    }
    
    public void setDigestAlg(String digestAlg){
    	this.pnxManager.digestAlg = digestAlg;
    }

    /**
     * 设置证书密码
     * @param certPwd
     */
    public void setCertPwd(String certPwd)
    {
    	this.pnxManager.certPwd = certPwd;
    }
}
