package cn.com.talvevo.mctk.process;

import cn.com.talvevo.mctk.exception.MCTKException;
import cn.com.talvevo.pnxclient.PNXClientSupport;

import java.io.Serializable;

/**
 * Verifies a PKCS#7 signature with the signer certificates it names, then its chain to given
 * root certificates (Base64).
 */
public class PKCS7SignerAndroid extends PNXClientSupport<PKCS7SignerAndroidManager> implements Serializable {

	private static final long serialVersionUID = 8017640474413930287L;

	public PKCS7SignerAndroid() {
		super(new PKCS7SignerAndroidManager());
	}

	/** The signed data (PKCS#7). */
	public void setPkcs7(byte[] pkcs7) {
		pnxManager.setPkcs7(pkcs7);
	}

	/** The original of a detached signature. */
	public void setSrc(byte[] src) {
		pnxManager.setSrc(src);
	}

	/** The signer certificates (Base64). */
	public void setCerts(String[] certs) throws MCTKException {
		pnxManager.setCerts(certs);
	}

	public boolean verify() throws MCTKException {
		return pnxManager.verify();
	}

	/** After verify: whether a signer certificate is issued by one of the roots (Base64). */
	public boolean verifyRoot(String[] rootCerts) throws MCTKException {
		return pnxManager.verifyRoot(rootCerts);
	}

	public boolean verifyRoot(String rootCert) throws MCTKException {
		return pnxManager.verifyRoot(rootCert);
	}
}
