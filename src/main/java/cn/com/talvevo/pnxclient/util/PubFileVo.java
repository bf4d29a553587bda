/*
 * Holds one public-request file read by FileUtil: its name and path, its first line as the PKCS#10
 * text, and a later line as a Base64 DESede-encrypted copy. isEquals checks a password by
 * decrypting encP10 with a key derived from that password and comparing the result with p10.
 * getP10Alias derives an identifier by hashing the request's public key. The cert, alias and
 * repacleAlias fields are only stored and returned by this class.
 */
package cn.com.talvevo.pnxclient.util;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cipher.JCrypto;
import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.ida.util.pki.cipher.Session;
import org.bouncycastle.util.encoders.Base64;
import cn.com.talvevo.ida.util.pki.pkcs.PKCS10;
import cn.com.talvevo.pnxclient.log.Log;

import java.util.Arrays;

public class PubFileVo {

    private String fileName;
    
    /**
     * PKCS#10 request text; isEquals compares its default-charset bytes and getP10Alias parses
     * them.
     */
    private String p10;
    
    /**
     * Base64 ciphertext that must decrypt to exactly p10's bytes under the password-derived key
     * for isEquals to return true.
     */
    private String encP10;
    
    private X509Cert cert;
    
    private String alias;
    
    public String repacleAlias;
    
    private String path;

    /**
     * 判断是否匹配
     * 
     * @param pwd
     * @return
     */
    public boolean isEquals(String pwd) {
        boolean bIsEquals = false;
        byte[] oldP10;
        try {
            // Derives a 24-byte DESede key from the password; ECB mode with PKCS7 padding needs no
            // IV.
            byte[] pwdByte24 = create3DesByte(pwd);
            JKey key = new JKey();
            key.setKey(pwdByte24);
            key.setKeyType("DESede");
            byte[] decp10 = Base64.decode(encP10);
            Session session = JCrypto.getInstance().openSession("JSOFT_LIB", null);
            oldP10 = session.decrypt(new Mechanism("DESede/ECB/PKCS7Padding"), key, decp10);
            // Compares byte for byte with p10; a PKIException from decryption is logged below and
            // leaves the result false.
            bIsEquals= Arrays.equals(oldP10, p10.getBytes());
        } catch (PKIException e) {
            Log.e("PubFileVoException","decrypt error",e);
        }
        return bIsEquals;
    }
    
    /**
     * 创建3DES 24字节的key
     * 
     * @param pwd
     * @return
     */
    private byte[] create3DesByte(String pwd) {
        // For example, "abc" gives the bytes a, b, c followed by 21 bytes of 0x0a, while a
        // password longer than 24 bytes is cut to its first 24 and the loop does not run; getBytes
        // uses the platform default charset.
        byte[] pwdByte = pwd.getBytes();
        byte[] pwdByte24 = new byte[24];
        System.arraycopy(pwdByte, 0, pwdByte24, 0, Math.min(pwdByte.length, pwdByte24.length));
        for (int i = pwdByte.length; i < pwdByte24.length; i++) {
            pwdByte24[i] = 0x0a;
        }
        return pwdByte24;
    }
    
    
    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getRepacleAlias() {
        return repacleAlias;
    }

    public void setRepacleAlias(String repacleAlias) {
        this.repacleAlias = repacleAlias;
    }

    /**
     * 获得P10的alias
     * 
     * @return
     */
    public String getP10Alias() {
        String digValue = null;
        try {
            Session session = JCrypto.getInstance().openSession("JSOFT_LIB", null);
            PKCS10 pKCS10Parser = new PKCS10(session);
            pKCS10Parser.load(p10.getBytes());
            JKey key = pKCS10Parser.getPubKey();
            Mechanism mech = new Mechanism("SHA1");
            // Takes SHA-1 over the public key's raw bytes and Base64-encodes it, so the same key
            // always gives the same 28-character string; null is returned if parsing or digesting
            // throws a PKIException.
            byte[] dig = session.digest(mech, key.getKey());
            digValue = new String(Base64.encode(dig));
        } catch (PKIException e) {
            Log.e("PubFileVoException","generate P10 pubkey digest error",e);
        }
        return digValue;
    }
    
    
    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getP10() {
        return p10;
    }

    public void setP10(String p10) {
        this.p10 = p10;
    }

    public String getEncP10() {
        return encP10;
    }

    public void setEncP10(String encP10) {
        this.encP10 = encP10;
    }

    public X509Cert getCert() {
        return cert;
    }

    public void setCert(X509Cert cert) {
        this.cert = cert;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public String toString() {
        return "PubFileVo [fileName=" + fileName + ", path=" + path + ", p10=" + p10 + ", encP10=" + encP10 + ", cert="
                + cert + ", alias=" + alias + ", repacleAlias=" + repacleAlias + "]";
    }
    
    
}
