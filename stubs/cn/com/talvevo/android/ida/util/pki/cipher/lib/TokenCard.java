/*
 * Stand-in for the token DEVICE behind JExtCardLib (a USB key or TF card that the maker's native
 * library reaches over SKF or PKCS#11), which this machine lacks: a plain in-memory card. It
 * holds containers by CKID (label, signing and exchange private keys, public key, certificate
 * object), generates and uses its keys through the soft library, keeps unwrapped session keys by
 * handle, and guards private-key work with a user PIN and a try counter. One card per hard type
 * (PKIConstant.setJHardType), fresh for each process; a new card's PIN is DEFAULT_PIN. With no
 * hard type named, it answers as the one key that is plugged in.
 */
package cn.com.talvevo.android.ida.util.pki.cipher.lib;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.cipher.JKeyPair;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.ida.util.pki.cipher.lib.JSoftLib;
import cn.com.talvevo.ida.util.pki.cipher.softsm.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class TokenCard {

    public static final String DEFAULT_PIN = "888888";

    public static final int MAX_PIN_TRIES = 6;

    private static final Map<String, TokenCard> CARDS = new HashMap<String, TokenCard>();

    /** One key container. */
    static final class Container {
        String label;
        JKey signKey;
        JKey encKey;
        JKey pubKey;
        byte[] cert;
        String certLabel;
        byte[] encCert;
    }

    private final Map<String, Container> containers = new LinkedHashMap<String, Container>();
    private final Map<String, JKey> sessionKeys = new HashMap<String, JKey>();
    private final JSoftLib soft = new JSoftLib();
    private byte[] pin = DEFAULT_PIN.getBytes();
    private int triesLeft = MAX_PIN_TRIES;
    private boolean loggedIn;

    /** The card of this hard type; without a type, the plugged-in card. */
    public static synchronized TokenCard open(String hardType) throws PKIException {
        if (hardType == null) {
            hardType = "";
        }
        TokenCard card = CARDS.get(hardType);
        if (card == null) {
            card = new TokenCard();
            CARDS.put(hardType, card);
        }
        return card;
    }

    // ---- PIN ----

    public synchronized boolean verifyPin(byte[] given) throws PKIException {
        if (triesLeft == 0) {
            throw new PKIException("C0000701", "pin码已锁定");
        }
        if (!Arrays.equals(pin, given)) {
            triesLeft--;
            loggedIn = false;
            throw new PKIException("C0000701", "pin码错误,剩余重试次数 " + triesLeft);
        }
        triesLeft = MAX_PIN_TRIES;
        loggedIn = true;
        return true;
    }

    public synchronized boolean changePin(byte[] oldPin, byte[] newPin) throws PKIException {
        verifyPin(oldPin);
        pin = newPin.clone();
        return true;
    }

    public synchronized int getPinTries() {
        return triesLeft;
    }

    public synchronized void logout() {
        loggedIn = false;
    }

    private void checkLogin() throws PKIException {
        if (!loggedIn) {
            throw new PKIException("C0000701", "未校验pin码");
        }
    }

    // ---- objects ----

    private Container container(String ckid, boolean create) {
        Container c = containers.get(ckid);
        if (c == null && create) {
            c = new Container();
            containers.put(ckid, c);
        }
        return c;
    }

    /** Generates a key pair ("RSA" or "SM2") in the container (a new one when ckid is null). */
    public synchronized JKeyPair generateKeyPair(String ckid, String label, String alg, int bits) throws PKIException {
        checkLogin();
        JKeyPair pair = soft.generateKeyPair(new Mechanism(alg), bits);
        Container c = container(ckid == null ? UUID.randomUUID().toString() : ckid, true);
        c.label = label;
        c.signKey = pair.getPrivateKey();
        c.encKey = null;
        c.pubKey = pair.getPublicKey();
        return pair;
    }

    public synchronized boolean putPrivateKey(String ckid, String label, JKey key) throws PKIException {
        checkLogin();
        if (key == null || key.getKey() == null || !key.getKeyType().endsWith("_Private")) {
            return false;
        }
        Container c = container(ckid, true);
        c.label = label;
        c.signKey = key;
        return true;
    }

    public synchronized boolean putPublicKey(String ckid, String label, JKey key) {
        if (key == null || key.getKey() == null || !key.getKeyType().endsWith("_Public")) {
            return false;
        }
        Container c = container(ckid, true);
        if (c.label == null) {
            c.label = label;
        }
        c.pubKey = key;
        return true;
    }

    /**
     * Imports an exchange private key sent enveloped to the container's signing key: encSysKey is
     * the session key encrypted to that key (SM2_RAW for SM2, RSA PKCS#1 for RSA), encPriKey the
     * private key under the session key (SM2: SM4 ECB over 32 zero bytes and d; RSA: DESede ECB
     * over a PKCS#8 key).
     */
    public synchronized boolean importEnvelopedKey(String ckid, String encType, byte[] encSysKey, byte[] encPriKey)
            throws PKIException {
        checkLogin();
        Container c = container(ckid, false);
        if (c == null || c.signKey == null) {
            return false;
        }
        boolean sm2 = c.signKey.getKeyType().startsWith("SM2");
        byte[] sysKey = soft.decrypt(new Mechanism(sm2 ? "SM2_RAW" : "RSA/ECB/PKCS1PADDING"), c.signKey, encSysKey);
        JKey encKey;
        if (sm2 && "SM4".equals(encType)) {
            Mechanism sm4 = new Mechanism("SM4_ECB");
            sm4.setPad(false);
            byte[] plain = soft.decrypt(sm4, new JKey("SM4", sysKey), encPriKey);
            byte[] d = Arrays.copyOfRange(plain, plain.length - 32, plain.length);
            try {
                encKey = Util.getPrvKey(d);
            } catch (Exception e) {
                throw new PKIException("8121", "解密操作失败", e);
            }
        } else if (!sm2 && "3DES".equals(encType)) {
            byte[] plain = soft.decrypt(new Mechanism("DESede/ECB/PKCS7Padding"), new JKey("DESede", sysKey), encPriKey);
            encKey = new JKey("RSA_Private", plain);
        } else {
            throw new PKIException("8121", "设备不支持此种算法 " + encType);
        }
        c.encKey = encKey;
        return true;
    }

    public synchronized boolean putCert(String ckid, String label, byte[] data) {
        if (data == null || data.length == 0) {
            return false;
        }
        Container c = container(ckid, true);
        c.cert = data.clone();
        c.certLabel = label;
        return true;
    }

    /** The encryption certificate of a double-certificate container. */
    public synchronized boolean putEncCert(String ckid, byte[] data) {
        Container c = containers.get(ckid);
        if (c == null) {
            return false;
        }
        c.encCert = data.clone();
        return true;
    }

    public synchronized byte[] getEncCert(String ckid) {
        Container c = containers.get(ckid);
        return c == null || c.encCert == null ? null : c.encCert.clone();
    }

    public synchronized byte[] getCert(String ckid) {
        Container c = containers.get(ckid);
        return c == null || c.cert == null ? null : c.cert.clone();
    }

    public synchronized String getCertLabel(String ckid) {
        Container c = containers.get(ckid);
        return c == null ? null : c.certLabel;
    }

    /** The algorithm ("RSA", "SM2") of the container's keys, or null. */
    public synchronized String getKeyAlg(String ckid) {
        Container c = containers.get(ckid);
        JKey k = c == null ? null : c.signKey != null ? c.signKey : c.pubKey;
        return k == null ? null : k.getKeyType().substring(0, k.getKeyType().indexOf('_'));
    }

    public synchronized boolean hasPrivateKey(String ckid) {
        Container c = containers.get(ckid);
        return c != null && c.signKey != null;
    }

    public synchronized boolean destroyKeys(String ckid) throws PKIException {
        checkLogin();
        Container c = containers.get(ckid);
        if (c == null || (c.signKey == null && c.encKey == null && c.pubKey == null)) {
            return false;
        }
        c.signKey = c.encKey = c.pubKey = null;
        dropIfEmpty(ckid, c);
        return true;
    }

    public synchronized boolean destroyCert(String ckid) {
        Container c = containers.get(ckid);
        if (c == null || c.cert == null) {
            return false;
        }
        c.cert = null;
        c.certLabel = null;
        c.encCert = null;
        dropIfEmpty(ckid, c);
        return true;
    }

    private void dropIfEmpty(String ckid, Container c) {
        if (c.signKey == null && c.encKey == null && c.pubKey == null && c.cert == null) {
            containers.remove(ckid);
        }
    }

    /** CKIDs of the containers that hold a certificate object, in the order they were made. */
    public synchronized List<String> getCertIds() {
        List<String> ids = new ArrayList<String>();
        for (Map.Entry<String, Container> e : containers.entrySet()) {
            if (e.getValue().cert != null) {
                ids.add(e.getKey());
            }
        }
        return ids;
    }

    /** CKIDs of the containers that hold a private key. */
    public synchronized List<String> getKeyIds() {
        List<String> ids = new ArrayList<String>();
        for (Map.Entry<String, Container> e : containers.entrySet()) {
            if (e.getValue().signKey != null) {
                ids.add(e.getKey());
            }
        }
        return ids;
    }

    // ---- private-key and session-key work ----

    private JKey key(String ckid, boolean exchange) throws PKIException {
        checkLogin();
        Container c = containers.get(ckid);
        JKey k = c == null ? null : exchange && c.encKey != null ? c.encKey : c.signKey;
        if (k == null) {
            throw new PKIException("8125", "设备中无此私钥 " + ckid);
        }
        return k;
    }

    /** Signs with the container's signing key. */
    public synchronized byte[] sign(String ckid, Mechanism mech, byte[] data) throws PKIException {
        return soft.sign(mech, key(ckid, false), data);
    }

    /** Signs a digest made outside the card with the container's signing key. */
    public synchronized byte[] signHash(String ckid, Mechanism mech, byte[] digest) throws PKIException {
        return soft.signHash(mech, key(ckid, false), digest);
    }

    /** Decrypts with the container's exchange key, or its signing key when it has no other. */
    public synchronized byte[] decrypt(String ckid, Mechanism mech, byte[] data) throws PKIException {
        return soft.decrypt(mech, key(ckid, true), data);
    }

    /** Unwraps a session key of this type into the card and answers its handle. */
    public synchronized byte[] unwrapKey(String ckid, Mechanism mech, byte[] wrapped, String keyType) throws PKIException {
        byte[] plain = decrypt(ckid, mech, wrapped);
        String handle = UUID.randomUUID().toString();
        sessionKeys.put(handle, new JKey(keyType, plain));
        return handle.getBytes();
    }

    public synchronized byte[] sessionCrypt(byte[] handle, Mechanism mech, byte[] data, boolean encrypt) throws PKIException {
        JKey k = sessionKeys.get(new String(handle));
        if (k == null) {
            throw new PKIException("8121", "设备中无此会话密钥");
        }
        return encrypt ? soft.encrypt(mech, k, data) : soft.decrypt(mech, k, data);
    }
}
