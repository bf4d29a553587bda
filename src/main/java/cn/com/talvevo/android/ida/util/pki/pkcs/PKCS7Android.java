/*
 * Opens PKCS#7 enveloped data through a JExtCardLib session. The parsed content supplies the
 * symmetric mechanism, the encrypted data and the recipient infos. For each supplied recipient, it
 * finds the matching info, unwraps the content key with that recipient's private key, and decrypts
 * the data with it, storing the key and plaintext on the info. The constructor casts the session,
 * so only JExtCardLib sessions are accepted.
 */
package cn.com.talvevo.android.ida.util.pki.pkcs;

import cn.com.talvevo.android.ida.util.pki.cipher.lib.JExtCardLib;
import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.ida.util.pki.cipher.Session;
import cn.com.talvevo.ida.util.pki.cipher.param.P7Param;
import cn.com.talvevo.ida.util.pki.cipher.param.p7recCertKey;
import cn.com.talvevo.ida.util.pki.cipher.param.p7recInfo;
import cn.com.talvevo.ida.util.pki.pkcs.PKCS7;

/***
 * Opens PKCS7 envelope data through the Android card session.
 *
 */

public class PKCS7Android extends PKCS7{

    private JExtCardLib androidSession=null;
    public PKCS7Android(Session session) {
        super(session);
        androidSession=(JExtCardLib)session;
    }
    @Override
    public byte[] verifyP7Env(p7recCertKey[] recs, Object iv) throws PKIException  {
        // Padding defaults to enabled.
        return verifyP7Env(recs,true,iv);

    }

    @Override
    public byte[] verifyP7Env(p7recCertKey[] recs,boolean isPad, Object iv) throws PKIException {
        P7Param param = GetP7Cnt();
        if (param == null)
            throw new PKIException("8216","参数不完整,parse p7 error.");
        if (param.GetEncedData() == null)
            throw new PKIException("8216","参数不完整,get encedData error");
        Mechanism mech = param.GetEncMech();
        // Padding and the supplied IV change the mechanism taken from the parsed content. The IV
        // is applied only when that mechanism has no parameter of its own.
        mech.setPad(isPad);
        if(mech.getParam()==null&&iv!=null){
            mech.setParam(iv);
        }
        p7recInfo[] infos = param.GetRecInfos();
        byte[] src = null;
        // Every recipient decrypts the same data, so the result is the last recipient's plaintext,
        // and an empty recs array returns null. A missing match or a failed key unwrap throws code
        // 8216.
        for (int i = 0; i < recs.length; i++) {
            p7recInfo tmp = getRec(recs[i], infos);
            if (tmp == null)
                throw new PKIException("8216","参数不完整,no recipients mached");
            Mechanism EncMech = tmp.getEncMech();
            byte[] EncKey = tmp.getKey();
            byte[] srckey = androidSession.decrypt(EncMech, recs[i].getPriKey(), EncKey, mech);
            if (srckey == null)
                throw new PKIException("8216","参数不完整,dec sys key error.");
            JKey sysKey = new JKey("CKC_KEYTYPE_SYMMETRYID", srckey);
            src = androidSession.decrypt(mech, sysKey, param.GetEncedData());
            // A null plaintext ends the loop and is returned, leaving this recipient's info
            // without an output key or data.
            if (src == null) {
                break;
            }
            tmp.setOutKey(sysKey);
            tmp.setOutSrc(src);
        }
        return src;
    }

}
