/*
 * Checks a PKCS#7 signature against source bytes and caller-supplied certificates, then checks
 * whether a signer certificate was issued under a given root. Callers set pkcs7, src and certs
 * first, then call verify. verify opens the session and parses the content, keeping both in
 * fields. verifyRoot reads that parsed content and session, so it throws AF000025 if verify has
 * not run.
 */
package cn.com.talvevo.mctk.process;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cipher.JCrypto;
import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.cipher.Session;
import cn.com.talvevo.ida.util.pki.cipher.param.P7Param;
import org.bouncycastle.util.encoders.Base64;
import cn.com.talvevo.ida.util.pki.pkcs.AndPKCS7;
import cn.com.talvevo.mctk.exception.MCTKException;
import cn.com.talvevo.pnxclient.BaseManager;

public class PKCS7SignerAndroidManager extends BaseManager {

	private String[] certs;
	private P7Param param = null;
	public String[] getCerts() {
		return certs;
	}
	
	/**
	 * Each Base64 string is decoded into an X509Cert; a null array leaves x509certs unchanged, and
	 * a bad entry throws AF000024 after the certs field has already been replaced.
	 */
	public void setCerts(String[] certs) throws MCTKException {
		this.certs = certs;
		try{
			if(certs!=null){
				x509certs = new X509Cert[certs.length];
				for(int i=0;i<certs.length;i++){
					x509certs[i] = new X509Cert(Base64.decode(certs[i]));
				}
			}
		}catch(PKIException e){
			throw new MCTKException("AF000024",e);
		}
		
    }
	private byte[] pkcs7;
	public byte[] getPkcs7() {
		return pkcs7;
	}
	public void setPkcs7(byte[] pkcs7) {
		this.pkcs7 = pkcs7;
	}
	private byte[] src;
	public byte[] getSrc() {
		return src;
	}
	public void setSrc(byte[] src) {
		this.src = src;
	}
	private Session session;
	private X509Cert[] x509certs;
	public boolean verify() throws MCTKException{
		boolean res = false;
		
		try {
			// Each call initializes the library and opens a new session, which is kept for
			// verifyRoot.
			JCrypto.getInstance().initialize("JSOFT_LIB", null);
			session = JCrypto.getInstance().openSession("JSOFT_LIB");
			AndPKCS7 andPkcs7 = new AndPKCS7(pkcs7,session);
            // The parsed content is saved before the signature check, so verifyRoot can run even
            // when verification returns false.
            param = andPkcs7.GetP7Cnt();
			res = andPkcs7.verifyP7Sign(src, x509certs);
		} catch (PKIException e) {
			throw new MCTKException("AF000022", e);
		}
		return res;
	}
	public boolean verifyRoot(String rootCert) throws MCTKException{
		boolean res = false;
		try {
			if(param==null){
				throw new MCTKException("AF000025");
			}
			X509Cert[] signCerts = param.GetSignCerts();
			X509Cert root = null;
			root = new X509Cert(Base64.decode(rootCert));
			JKey pubKey = root.getPublicKey();
			
			for(X509Cert sign : signCerts){
				// Only signer certificates whose key type matches the root's are checked, and the
				// first one the root's key verifies ends the loop.
				if(sign.getPublicKey().getKeyType().equals(pubKey.getKeyType())){
					res = sign.verify(pubKey, session);
					if(res){
						break;
					}
				}
			}
		} catch (PKIException e) {
			throw new MCTKException("AF000023", e);
		}
		return res;
	}
	
	public boolean verifyRoot(String[] rootCerts) throws MCTKException {
		boolean res = false;
		// Roots are tried in order until one matches, and an empty array gives false; each attempt
		// goes through the single-root overload and its exceptions.
		for(String rootCert : rootCerts){
			res = this.verifyRoot(rootCert);
			if(res){
				break;
			}
		}
		return res;
	}
}
