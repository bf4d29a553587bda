/*
 * Runs digest, sign and verify through the native PKIToolkits bridge, and hands some mechanism
 * types back to the parent JSoftLib instead. For each native call, the Mechanism is mapped to a
 * native digest name by getJniDigestAlgo. The JKey is turned into the bytes the native layer
 * expects, through JKey2JniKey or FidoUtil. A Flag is built, and the outcome is read back from a
 * HandleResult. The constructor initializes the toolkit and caches its singleton in jniKits, which
 * all native calls in this class share.
 */
package cn.com.talvevo.ida.util.pki.cipher.lib;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.Parser;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.ida.util.pki.cipher.softsm.Util;
import cn.com.talvevo.ida.util.pki.util.FidoUtil;
import cn.com.talvevo.platform.pki.Flag;
import cn.com.talvevo.platform.pki.HandleResult;
import cn.com.talvevo.platform.pki.PKIToolkits;

public class JSoftJNILib extends JSoftLib {

    /**
     * Set only in the constructor and used by digest, sign and verifySign, so it is non-null once
     * construction succeeds.
     */
    private PKIToolkits jniKits;
    public JSoftJNILib(){
        super();
        try {
            // initialize has to run before getInstance. A checked PKIException is wrapped in
            // IllegalStateException, so a failed native setup makes the constructor throw instead
            // of leaving jniKits null.
            PKIToolkits.initialize();
            jniKits=PKIToolkits.getInstance();
        } catch (PKIException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * digest()
     *
     * @param mech
     *            Mechanism
     * @param srcData
     *            byte[]
     * @return byte[]
     * @throws PKIException
     */
    @Override
    public byte[] digest(Mechanism mech, byte[] srcData) throws PKIException {
        String type = mech.getMechanismType();
        byte[] result = null;
        // SM3_RAW goes to the parent's digest. SM3 and any mechanism that reports isDigestabled go
        // to the native digest.
        if (type.equals("SM3_RAW"))
            result = super.digest(mech, srcData);
        else if (mech.isDigestabled() || type.equals("SM3")) {
            HandleResult hr = new HandleResult();
            // getJniDigestAlgo throws its own "812…" exception for names outside its table, so a
            // digestable mechanism it cannot map fails before the native call. The 8122 error
            // below covers only native failures.
            jniKits.digest(getJniDigestAlgo(mech), srcData, hr);
            if (!hr.isSuccess())
                throw new PKIException("8122",
                        "文摘操作失败jni error:" + hr.hexErrorCode() + "(in JSoftLib).");
            result = hr.getResultData();
        } else {
            String errMsg = "文摘操作失败" + " 本操作不支持此种机制类型 " + type
                    + "(in JSoftLib).";
            throw new PKIException("8122", errMsg);
        }
        return result;
    }

    /**
     * sign()
     *
     * @param mech
     *            Mechanism
     * @param key
     *            JKey
     * @param srcData
     *            byte[]
     * @return byte[]
     * @throws PKIException
     */
    @Override
    public byte[] sign(Mechanism mech, JKey key, byte[] srcData)
            throws PKIException {
        String type = mech.getMechanismType();
        byte[] result = null;
        // This delegation test runs first, so the listed FIDO raw/der types and
        // SM3withSM2Encryption_RAW always use the parent's sign, even when isSignabled would be
        // true for them.
        if ("ECDSA_secp384r1_raw".equals(type)
                || "ECDSA_secp384r1_der".equals(type)
                || "ECDSA_secp256r1_raw".equals(type)
                || "ECDSA_secp256r1_der".equals(type)
                || "ECDSA_secp256k1_raw".equals(type)
                || "ECDSA_secp256k1_der".equals(type)
                || "SHA256withRSA/PSS_raw".equals(type)
                || "SHA256withRSA/PSS_der".equals(type)
                || "SHA256withRSAEncryption_raw".equals(type)
                || "SHA256withRSAEncryption_der".equals(type)
                ||"SM3withSM2Encryption_RAW".equals(type))
            result = super.sign(mech, key, srcData);
        else if (mech.isSignabled() || type.equals("SM3withSM2Encryption")) {
            // Since SM3withSM2Encryption_RAW was already delegated above, the SM2 bit can only be
            // true here for SM3withSM2Encryption.
            Flag flag = new Flag(false);
            flag.setSM2(isSM2(mech));
            HandleResult hr = new HandleResult();
            String digstr=getJniDigestAlgo(mech);
            if(digstr==null)
            {
                String errMsg = "签名操作失败" + " 本操作不支持此种机制类型 "+ type + "(in JSoftLib).";
                throw new PKIException("8125", errMsg);
            }
            // SM2 public keys and RSA public keys are reshaped, while private keys pass through
            // unchanged (see JKey2JniKey).
            byte [] keybyte= JKey2JniKey(key);
            jniKits.p1Sign(keybyte,digstr , flag.toFlag(), srcData, hr);
            if (!hr.isSuccess())
            {
                // Prints the raw error code to standard output before throwing, so the code shows
                // up even if the caller swallows the exception.
                System.out.println("result.isSuccess is not success."+hr.errorCode);
                throw new PKIException("8125", "签名操作失败 JNI ERROR CODE: " + hr.hexErrorCode() + "(in JSoftLib).");
            }
            result=hr.getResultData();
        } else {
            String errMsg = "签名操作失败" + " 本操作不支持此种机制类型 " + type
                    + "(in JSoftLib).";
            throw new PKIException("8125", errMsg);
        }
        return result;
    }

    /**
     * verifySign()
     *
     * @param mech
     *            Mechanism
     * @param key
     *            JKey
     * @param srcData
     *            byte[]
     * @param sigData
     *            byte[]
     * @return boolean
     * @throws PKIException
     */
    @Override
    public boolean verifySign(Mechanism mech, JKey key, byte[] srcData,
            byte[] sigData) throws PKIException {
        String type = mech.getMechanismType();
        // Unlike sign, there is no delegation to the parent. Every mechanism that passes this
        // test, the FIDO raw/der types included, is verified natively.
        if (mech.isSignabled() || type.equals("SM3withSM2Encryption")) {
            Flag flag = new Flag(false);
            flag.setBase64(false);
            flag.setSM2(isSM2(mech));
            // fidoType selects the native verify variant: 2 for RSA-PSS, 3 for secp256r1, 4 for
            // secp256k1, 5 for secp384r1. Any other type keeps the Flag's default.
            if("SHA256withRSA/PSS_raw".equals(type)||
                    "SHA256withRSA/PSS_der".equals(type))
                flag.setFidoType(2);//PSS验签
            else if ("ECDSA_secp256r1_raw".equals(type) ||
                    "ECDSA_secp256r1_der".equals(type))
                flag.setFidoType(3);//p256r1验签
            else if ("ECDSA_secp256k1_raw".equals(type) ||
                    "ECDSA_secp256k1_der".equals(type))
                flag.setFidoType(4);//p256k1验签
            else if ("ECDSA_secp384r1_raw".equals(type) ||
                    "ECDSA_secp384r1_der".equals(type))
                flag.setFidoType(5);//p384验签
            HandleResult hr = new HandleResult();
            String digstr=getJniDigestAlgo(mech);
            if(digstr==null)
            {
                String errMsg = "签名操作失败" + " 本操作不支持此种机制类型 "+ type + "(in JSoftLib).";
                throw new PKIException("8125", errMsg);
            }
            byte [] keybyte;
            // DER-encoded EC keys are converted to raw form. Raw EC keys, PSS_der,
            // RSAEncryption_der and SM3withSM2Encryption_RAW keys are passed as they are. Raw RSA
            // keys are wrapped into a simple DER key using mech.getKeyLength(). All remaining
            // types go through JKey2JniKey.
            if("ECDSA_secp384r1_der".equals(type) ||
                    "ECDSA_secp256r1_der".equals(type) ||
                    "ECDSA_secp256k1_der".equals(type))
                keybyte= FidoUtil.derKey2RawKey(key).getKey();
            else if("ECDSA_secp384r1_raw".equals(type) ||
                    "ECDSA_secp256r1_raw".equals(type)||
                    "ECDSA_secp256k1_raw".equals(type) ||
                    "SHA256withRSA/PSS_der".equals(type) ||
                    "SHA256withRSAEncryption_der".equals(type)||
                    "SM3withSM2Encryption_RAW".equals(type))
                keybyte=key.getKey();
            else if("SHA256withRSA/PSS_raw".equals(type) ||
                    "SHA256withRSAEncryption_raw".equals(type))
                keybyte=FidoUtil.rawKey2SimpleDerKey(key,mech,mech.getKeyLength()).getKey();
            else
                keybyte= JKey2JniKey(key);
            // The signature is re-encoded per mechanism before the native call, so the caller can
            // pass it in the mechanism's own raw or DER form.
            byte[] signature = FidoUtil.deConvert2JNI(sigData, mech);//转换为JNI所需的签名格式
            jniKits.p1Verify(signature, digstr,keybyte, flag.toFlag(), srcData, hr);
            // A native error and a signature that does not match both come back as false. Only an
            // unsupported mechanism or a key or signature conversion failure throws.
            return hr.isSuccess();

        } else {
            String errMsg = "验证签名操作失败"
                    + " 本操作不支持此种机制类型 " + type;
            throw new PKIException("8126", errMsg);
        }

    }

    public PKIToolkits getJniKits() throws PKIException {
        return jniKits;
    }

    /**
     * Maps a signing or digest mechanism name to a native digest name. For example,
     * "SHA1withRSAEncryption" gives "SHA1". ECDSA types recurse on a new Mechanism built from
     * mech.getSignType(), so an ECDSA_secp256r1_der mechanism whose sign type is "SHA256" resolves
     * to "SHA256". Null mechanisms, null names and unknown names throw, so a normal return is
     * never null.
     */
    public static String getJniDigestAlgo(Mechanism mech)throws PKIException{
        //检查mech 是否为空
        if(mech==null){
            throw new PKIException("812" +  "方法传入参数为空", "invalid mech(in JSoftLib).");
        }
        String mechstr=mech.getMechanismType();
        if(mechstr==null)
            throw new PKIException("812" +  "方法传入参数为空", "change mech error(in JSoftLib).");
        String jnialgo=null;
        if(mechstr.equals("SHA1")||mechstr.equals("SHA1withRSAEncryption"))
            jnialgo="SHA1";
        else if(mechstr.equals("MD5")||mechstr.equals("MD5withRSAEncryption"))
            jnialgo="MD5";
        else if(mechstr.equals("SM3")||
                mechstr.equals("SM3withSM2Encryption")||
                mechstr.equals("SM3withSM2Encryption_RAW"))
            jnialgo="SM3";
        else if(mechstr.equals("SHA256") ||
                mechstr.equals("SHA256withRSAEncryption") )
            jnialgo="SHA256";
        else if("ECDSA_secp384r1_raw".equals(mechstr) ||
                "ECDSA_secp384r1_der".equals(mechstr)||
                "ECDSA_secp256r1_raw".equals(mechstr)||
                "ECDSA_secp256r1_der".equals(mechstr)||
                "ECDSA_secp256k1_raw".equals(mechstr)||
                "ECDSA_secp256k1_der".equals(mechstr))
            jnialgo=getJniDigestAlgo(new Mechanism(mech.getSignType()));
        else if("SHA256withRSA/PSS_raw".equals(mechstr) ||
                "SHA256withRSA/PSS_der".equals(mechstr) ||
                "SHA256withRSAEncryption_raw".equals(mechstr) ||
                "SHA256withRSAEncryption_der".equals(mechstr) )
            jnialgo="SHA256";
        else{
            //throw Exception
            throw new PKIException("812" +  "方法传入参数为空", "unkown mech "+mech.getMechanismType()+"(in JSoftLib).");
        }
        return jnialgo;
    }
    /**
     * Maps symmetric cipher mechanism names to native cipher names. For example,
     * "DESede/CBC/PKCS7Padding" gives "DES-EDE3-CBC". Both AES modes map to 128-bit names whatever
     * the key size is. Unlisted names throw.
     */
    public static String getJniEncAlgo(Mechanism mech)throws PKIException{
        //检查mech 是否为空
        if(mech==null){
            throw new PKIException("812" +  "方法传入参数为空", "invalid mech(in JSoftLib).");
        }
        String mechstr=mech.getMechanismType();
        if(mechstr==null)
            throw new PKIException("812" +  "方法传入参数为空", "change mech error(in JSoftLib).");
        String jnialgo=null;
        if(mechstr.equals("RC4"))
            jnialgo="RC4";
        else if(mechstr.equals("DESede/ECB/PKCS7Padding"))
            jnialgo="DES-EDE3";
        else if(mechstr.equals("DESede/CBC/PKCS7Padding"))
            jnialgo="DES-EDE3-CBC";
        else if(mechstr.equals("DES/ECB/PKCS7Padding"))
            jnialgo="DES-ECB";
        else if(mechstr.equals("DES/CBC/PKCS7Padding"))
            jnialgo="DES-CBC";
        else if(mechstr.equals("AES/ECB/PKCS7Padding"))
            jnialgo="AES-128-ECB";
        else if(mechstr.equals("AES/CBC/PKCS7Padding"))
            jnialgo="AES-128-CBC";
        else if(mechstr.equals("SM4_ECB"))
            jnialgo="SM4-ECB";
        else if(mechstr.equals("SM4_CBC"))
            jnialgo="SM4-CBC";
        else if(mechstr.equals("RC2/CBC/PKCS7Padding"))
            jnialgo="RC2-CBC";
        else{
            //throw Exception
            throw new PKIException("812" +  "方法传入参数为空", "unkown mech "+mech.getMechanismType()+"(in JSoftLib).");
        }
        return jnialgo;
    }
    /**
     * True only for SM3withSM2Encryption and SM3withSM2Encryption_RAW. It throws, rather than
     * returning false, when mech or its type is null.
     */
    public static boolean isSM2(Mechanism mech)throws PKIException{
        //检查mech 是否为空
        if(mech==null){
            throw new PKIException("812" +  "方法传入参数为空", "invalid mech(in JSoftLib).");
        }
        String mechstr=mech.getMechanismType();
        if(mechstr==null)
            throw new PKIException("812" +  "方法传入参数为空", "change mech error(in JSoftLib).");
       return  mechstr.equals("SM3withSM2Encryption")||mechstr.equals("SM3withSM2Encryption_RAW");
    }
    /**
     * Converts a JKey into the byte form the native layer takes, choosing the conversion by
     * getKeyType(). SM2 and RSA private keys are returned as their stored bytes. Unknown key types
     * throw.
     */
    public static byte[] JKey2JniKey(JKey key)throws PKIException{
        //检查key 是否为空
        if(key==null){
            throw new PKIException("812" +  "方法传入参数为空", "invalid mech(in JSoftLib).");
        }
        byte[] jnikey=null;
        if(key.getKeyType().equals("SM2_Public") ){
            try{
                // Any exception from the conversion is replaced by a PKIException, and the
                // original cause is not kept.
                jnikey= Util.hardKey2SoftPubKey(key);
            }
            catch(Exception e){
                throw new PKIException("812" +  "方法传入参数为空", "invalid mech(in JSoftLib).");
            }
        }else if(key.getKeyType().equals("SM2_Private") ){
            jnikey=key.getKey();
        }else if(key.getKeyType().equals("RSA_Private")){
            jnikey=key.getKey();
        }else if(key.getKeyType().equals("RSA_Public")){

            // The stored bytes are parsed as a DER SEQUENCE laid out like a SubjectPublicKeyInfo,
            // whose second element is the key's BIT STRING.
            ASN1Sequence seq= ASN1Sequence.getInstance(Parser.writeBytes2DERObj(key.getKey()));
            if(seq==null){
                throw new PKIException("812" +  "方法传入参数为空", "invalid key(in JSoftLib).");
            }
            // With fewer than two elements, getObjectAt(1) has no element to read, so the check
            // has to come before that call.
            if(seq.size()<2){
                throw new PKIException("812" +  "方法传入参数为空", "invalid key(in JSoftLib).");
            }
            DERBitString bitstr=DERBitString.getInstance(seq.getObjectAt(1));
            if(bitstr==null){
                throw new PKIException("812" +  "方法传入参数为空", "invalid key(in JSoftLib).");
            }
            // Only the BIT STRING contents are returned, which strips the algorithm identifier and
            // leaves the inner RSA public key encoding.
            jnikey=bitstr.getBytes();
        }else{
            throw new PKIException("812" +  "方法传入参数为空", "unsupport JKey type(in JSoftLib).");
        }
        return jnikey;
    }
}
