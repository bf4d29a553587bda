package cn.com.talvevo.finger;

import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.security.keystore.KeyGenParameterSpec;

import cn.com.talvevo.finger.util.FingerAuthRetInfo;
import cn.com.talvevo.finger.util.FingerprintUtil;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowKeyguardManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * The device side of the fingerprint jobs under Robolectric: a secure lock screen, an enrolled
 * finger (Robolectric's fingerprint shadow) and, as Robolectric has none, an "AndroidKeyStore"
 * provider holding AES keys in memory.
 */
public final class FingerDevice {

    /** Makes the device ready and its key store empty. */
    public static void ready(Context ctx) {
        Security.removeProvider("AndroidKeyStore");
        Security.addProvider(new KeyStoreProvider());
        KEYS.clear();
        fingerprints(ctx).setIsHardwareDetected(true);
        fingerprints(ctx).setDefaultFingerprints(1);
        ((ShadowKeyguardManager) Shadow.extract(ctx.getSystemService(KeyguardManager.class))).setIsKeyguardSecure(true);
    }

    /** The enrolled finger touches the sensor. */
    public static void touch(Context ctx) {
        fingerprints(ctx).authenticationSucceeds();
    }

    public static ShadowFingerprintManager fingerprints(Context ctx) {
        return Shadow.extract(ctx.getSystemService(FingerprintManager.class));
    }

    /** A finger callback that keeps the final result (it may come from a worker thread). */
    public static class Result implements FingerprintUtil.AuthCallBack {
        private final CountDownLatch done = new CountDownLatch(1);
        public volatile FingerAuthRetInfo info;
        public volatile String failure;

        public FingerAuthRetInfo await() throws InterruptedException {
            if (!done.await(20, TimeUnit.SECONDS)) {
                throw new AssertionError("no result; failure: " + failure);
            }
            return info;
        }

        @Override
        public void onAuthenticationResult(FingerAuthRetInfo result) {
            info = result;
            done.countDown();
        }

        @Override
        public void onSupportFailed(String codeDec) {
            failure = codeDec;
        }

        @Override
        public void onEnrollFailed(String codeDec) {
            failure = codeDec;
        }

        @Override
        public void onInsecurity(String codeDec) {
            failure = codeDec;
        }

        @Override
        public void onAuthenticationFailed(String codeDec) {
        }

        @Override
        public void onAuthenticationStart() {
        }

        @Override
        public void onAuthenticationSucceeded(String codeDec) {
        }

        @Override
        public void onAuthenticationError(int errorCode, CharSequence errString) {
            failure = String.valueOf(errString);
        }

        @Override
        public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        }
    }

    static final Map<String, SecretKey> KEYS = new ConcurrentHashMap<>();

    static final class KeyStoreProvider extends Provider {
        KeyStoreProvider() {
            super("AndroidKeyStore", "1.0", "in-memory Android key store of the tests");
            put("KeyStore.AndroidKeyStore", Store.class.getName());
            put("KeyGenerator.AES", Generator.class.getName());
        }
    }

    public static final class Generator extends KeyGeneratorSpi {
        private String alias;

        @Override
        protected void engineInit(SecureRandom random) {
            throw new IllegalStateException("a KeyGenParameterSpec is needed");
        }

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
            alias = ((KeyGenParameterSpec) params).getKeystoreAlias();
        }

        @Override
        protected void engineInit(int keysize, SecureRandom random) {
            throw new IllegalStateException("a KeyGenParameterSpec is needed");
        }

        @Override
        protected SecretKey engineGenerateKey() {
            byte[] key = new byte[16];
            new SecureRandom().nextBytes(key);
            SecretKey secretKey = new SecretKeySpec(key, "AES");
            KEYS.put(alias, secretKey);
            return secretKey;
        }
    }

    public static final class Store extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            return KEYS.get(alias);
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            return null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            KEYS.put(alias, (SecretKey) key);
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineDeleteEntry(String alias) {
            KEYS.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(KEYS.keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return KEYS.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return KEYS.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return KEYS.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }
    }

    private FingerDevice() {
    }
}
