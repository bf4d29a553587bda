/*
 * Runs PKCS#12 round trips. Each test generates an SM2 or RSA key pair through a session and
 * builds an X.509 certificate for the public key, signed with the pair's own private key. It packs
 * the private key and certificate into PFX bytes under a password, then loads and decrypts those
 * bytes again. A test passes only if both a private key and a certificate come back. Other tests
 * feed the embedded text fields to load in the same way. init must run first, because every test
 * uses the jcrypto, session and pKCS12 fields that it fills in.
 */
package cn.com.talvevo.android.test;

import cn.com.talvevo.android.ida.util.pki.pkcs.PKCS12;
import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cert.X509CertGenerator;
import cn.com.talvevo.ida.util.pki.cipher.JCrypto;
import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.cipher.JKeyPair;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.ida.util.pki.cipher.Session;
import org.bouncycastle.util.encoders.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.util.Date;

public class TestPKCS12 {
	
	/**
	 * Text of a ready-made PFX that testParseP12 loads and decrypts with the password 111111.
	 * These characters are ASCII, so getBytes gives one byte per character.
	 */
	private static final byte[] P12FILE =  "MIIGEQIBAzCCBdcGCSqGSIb3DQEHAaCCBcgEggXEMIIFwDCCAr8GCSqGSIb3DQEHBqCCArAwggKsAgEAMIICpQYJKoZIhvcNAQcBMBwGCiqGSIb3DQEMAQYwDgQIDkT4wwzSdRcCAggAgIICeAii7HewX+xw7+vR7AcWSWmXfEzphfyfFl9tVKzK2Bm58IhUJZ9ob9sVIiUw46DAJJFwUWNYCgkiu/EavprJxnoZHCKNcBYL20ooHFIKwk1vw79j9LzTvEjNy0cnxINfDSC/sVpiw1JT1DjeOM2rMGVEMTEI7T4Y+3ZlD1NHyputhWPVsqFSF3RBIhCNX2P914GV6WAS1KQ8YM7bvZftzmODUDw1kH6wi24mLF9ehWMk9IOl1nfevugTZI3XQJdq9d45pBPpaX7ylxOBe6UOsw5sjo2HMDlLq5Kti7rbnAoDEWVCOLo/2ne5QZ1UAyIBrewIbvpPaFxSppWMoMQZCwgvz2PdP+u1FQum829NZs4ORoFXMEz99WYeLcMZH1c7e3msTZ8MNidwU3nJa1PxvahkZEtN3AJud2Bga5RdOx3XPO88QcwPTe76kr/oQtG2XFruKbvRBO1vjQow0C6sdRX+d0hNuGayMWrlUHJDnBUJdemaQEHlg8lN8DowlD2kGsMyWiTcdzYu2sz9KOILtCbeCFeBMMtW7hmCEhw/6E3rovhq0P6meIoq5VuCvxC0d2WIBCOJxmOPiI+xyQNnsbisoSQVYFl58je9a57dUT1HN1yYLiWuqzIQivP8PleQ4VgBAPblgfZRuS5FpvLhr29RB1L0LQ0lNhX4evg0rjY61kehOzIaeHLSL7ombEpC5VWFPGYqpHUKSuh/DO7A1j0K2zgHAKgk1oiYCf2uZjOJrisRwG3LZcRXOTVWzzBWHwLETBkwafsrDd9gC1thHU0s2Cfo/AZc61oA0rJUdK3Q+qvilZluhiZusWQXHnY8GfPaoCErgaG9MIIC+QYJKoZIhvcNAQcBoIIC6gSCAuYwggLiMIIC3gYLKoZIhvcNAQwKAQKgggKmMIICojAcBgoqhkiG9w0BDAEDMA4ECIkQdcHaXdroAgIIAASCAoC0x+UlE191JLxjxQnCzFi1Yb42ICvcgPvyoo1YZGSB1PwnuzCLN7Jc6ZvfaXldnx/yBKCtw06u9lS/wYeI9XhvKay/eeTAPnfiquRToEVxM9uo7sn9LAzlDCjQKTtIFtgf01FDrRS/E69WRuhuAzboX86rqtP380Nj+7/SQmOphSqzBvQUTfYZ7RR87i6VC1JpgcZQkbib/VutjiUCfw450TMB7url9/bxp7NRW/8AjZD8MKUJvb9gVvZACqmBf0eu659PGtku8zM4/NbMD6Mr58bWZAqowBmi7gHK9x1wuQLNlYyfAmaiq/UsvTVxfgCCTE6mazGb/TnS2mo0avoe37lyMRU5RDhypJdzKi6InkkbnSAtIHrZEw7gaLwIt4WgMkgpq+9rf6Z6Wyn9aBYpHEF/hWLAPk8C+wp0PSIUl0HbAc2qFxG2FxIZJQRRypIQZer3GwXGTpsugeGF5heW1MlmEYttjDJqvr3zjrZlAo4+bpOj6+S6z60yktcuVUTd9efWUmuT+OaNke/p7frlA2PwA77gfKFZnr7M0ySNZi/wXkOTBuBS+ba4TSf3Dr0q5XrDlDJAv1VUcwzxHoAY4mBfroJ+tsJWZqyuwtkhozPOqPKEA1WV7KbNvpgM10lkSyCQ3qxT7TyFRnTArILtcEWZDoNWZTwyrATFCxyNt1MsD/ARqVen66QN7NyBdRkZfXuE08l8YPkwUM/A8JkH1N9rw0n2/kMNUrIgP+EEUkQlqccUtIiP1oJNbOUPXKgn9DbR1JBHU0Hos0W6FHd6um+N+i40D3Iodjw0VIq1J7QITUPKqjNPLisV/7Ztxyf2ACDxVPtlHJw+Lihb3mVsMSUwIwYJKoZIhvcNAQkVMRYEFFJA/7ehTekrHlu4PThVR8D+gBfEMDEwITAJBgUrDgMCGgUABBSZTQiWDgDWvo8EbxMeRI4igahFwAQIAQ8gfYvdHKMCAggA".getBytes();
	private static final byte[] P12FILE1 = "MIIHdQIBAzCABgkqhkiG9w0BBwGggASCBygwggckMIAGCSqGSIb3DQEHAaCABIIC4jCCAt4wggLaBgsqhkiG9w0BDAoBAqCCAqYwggKiMBwGCiqGSIb3DQEMAQMwDgQIlRdyyqoMvjYCAgfQBIICgCrLeh6psFCoEAuHRgieKWAfVQj2UtqdZ6iECmL+LNDWEgHIykLdSUU4JONnVO7YXEBgcYd9aM9k2IBv+4TbxC0MBh4+yOSXlNO0kecATtUW1menYfS2IKAt+jRk/SF7peA6slt5r2mBq3uVXOMYr3tmuEwHmtovX0KLLvDhQphGeLu11wwHyy0dZXdZoGpnW2wv20dl4GjI3JpZZqHqOqYch0jiDL4Z2gFVW6hgO/x4nc4tTXAmd20q2iR76EwlRca0r1MhNd0hNX5CqXe7WNoLRNZs221QKSWq2oRQstZJaBr6Cr9Ujg8vUYqCer4sNtynZyrYjfo7gOgDy49NOoLVH5DD5CajgSxT0ZflAH8dDom1SnX9OuByBksYBPizfpSxzQa3pasRcs4/OjNMA/jjyiFIFkqjhFb8396lBILzL7PbZpJRENHCk/9pFyF136frNqnBvLTS9J/aNpxcsc5tflHi9d8ogae/WdDVdmf2KQ6wwctqqLhNeCX9AKdd3stULMzvbPJT4h+MapIoJaaFQUu6Rk6uupv5mrEeBxm+pQ93Wj+nWlliEDBLiXDVa2p6zzBEgblLPic/nu/TYQp6LyxpoaHJ7V75VKEuzYPVMKELeFaC+alCA7UmB6x5YpJCx+J3PfGu+qoJtiVm5eUyUeWnzJGUkLUdOaGkVw+bu7QwYxwkO+PX1RhBlrbZOQ0rW6OENbpv9aU4xa7133Lizwv38n4IBhnV5rCCn+nnqXK7no1mHaQktQ7v39MmNdNpAkHa/KFORIgqGNdb2U1rVkys7aUnb9UxfFFgJM9tSXM8Az+yZgEYnRv/t75YG0bW8iN1aIXP737xrNXlqooxITAfBgkqhkiG9w0BCRUxEgQQTOr4fB/iPP6CTFJNb0zZ5gAAAAAwgAYJKoZIhvcNAQcGoIAwggQUAgEAMIIEDQYJKoZIhvcNAQcBMBwGCiqGSIb3DQEMAQYwDgQI/hw3q2WUkecCAgfQgIID4EIWCWuVGy7K1E1E0/+JNz43rXwdQLbcFSOrisqoC+xElInAbnuPz0uJVt+4+tQvZICWyrPquZGvi4tituYxLUiHlqm2RHSVHtkG5u1HfzX+N10V+Vb1DY+kFjr4dtWWW6x9h1uKIWko+9/sILc9wdJgmnrKxecOqNPa7xzIEXWLNK45nd3Ul0quSoCFw7azHzekn6jZoBtUBZMOCy5mAmkq4AlAS+2nHGsHNorOR3KDPPMeSMbrJcuvhnTVdJRb0MIvlLhujWAeQ2YRMyYgmxG/5n+alj4xD9tSalgDxpUfrEBz5Pq5P0li+yyt4J98StCfOCmOMYTXh0PjfUmtDGROoI0rjqkpeBZ4FjRuLV8RkZYO9+0Lcb9YM5B9+BYAvoOQtzqAcg95ksYzdNzwk0Ssp6Hk7i9Zz7AtrUgnJbFRnkNwY6dWlyssqll38fMDUMs2PVoUMD9hSlu6IvKVf6C3eZOKIEFj7g/xELNm9lbAysx1IvIV3nx2XZjWg7Y3tt+oupYn+jZIX8P4Fn4OalrBZgEW9gYk3rV8M3UddNZ4zuTXL+jse2oJpazkxSXQqoxBjjUyym3UInwL0T++A9l4XaUBGfWoiSySO5nRKdql1fDkn38t27208P56Whpky91/L38YGWFLSe5hgrrkAAkyVQ07NObOegidMIkXPLAiJC/SWjup2DOX7npKQhhQrZaqgUACKnLFgMro64+RdtB62hh3twrdeNAjBR5SbU7UFTddnaZWpHmgL/uIeDKsgf8kwK0a3h7JiBkTO4QAieiSUkUCrjoT4MH0Pwj7RsgdLXPZYrkgU5nRKUE4Fjc1CuttO5cqgClbW8EY4lhVnH5DdeAt7sMNvRl0EY6hF/G/8IFwJaz185qPP7aevoWbfh2HK3kqrKn1pNeBP6P2uUqJE75KUKrtjcw508WD98dDjKOqQXk8drsNES0MZaVSL/Zb7rWl0kf4P9HswDE9KqTCGF8pvfLFQyb85egMh5SNVSpUjitZ0CcTkMNY1eCSnZXw0Rzo9kZC8ndFM4FUg9vQzFd8JkTK+pQhvnTWFH0u+F8kjzC04YxZjZQwpoouAxGogsFAvQTudajxxbjAS3MhZX0BLW9mRgTHNwc5JYdewYX/aOefFiRfsmFsh9Y3ZdiwopLHneGXLTwCk5Nnb1u3T3QJQZSQ3FQToAMQuPvNPFhT7swUuAVz5nttFUaw7w+XxtAoUvNItxZ1UctheTj02p8MhUkWCJ4ntc5h9H4Lm1upDhrqxC2vkpaYqjRUw7oilbN4kPGCkA8umrmVNTSAxJKVjYxPAHspKY0z1DQRAAAAAAAAAAAwMTAhMAkGBSsOAwIaBQAEFDsNTDfbQ3oGXIzErv/3xGj3OPrVBAjQ1DzOxrYe9AICB9A=".getBytes();

	/**
	 * Text of the SM2 PFX that testParseP12_SM2 loads and decrypts with the password 111111.
	 */
	private static final byte[] SM2P12FILE =  "MIIDAQIBAzCCAscGCSqGSIb3DQEHAaCCArgEggK0MIICsDCCAe8GCSqGSIb3DQEHBqCCAeAwggHcAgEAMIIB1QYJKoZIhvcNAQcBMBwGCiqGSIb3DQEMAQYwDgQI5Yqh+kou3Z0CAggAgIIBqMVKpPp/bAnA6OGnb8R/8AMS24wep9GCw+NhQLbmXb7/lzf1muQRee3rCdfXD7Y01O2P2wT28W2IMvBkKCjz+d22cy63eW0/WXfjDyBseFH5LDuxKPZcXcW/HHvy/VVGml90/GrgIfKu4N0BYN4OJ1bGnsn79PisKtktcfAk3nFz69sD465E+uUVocvnTpqHr+CXL3DIsXze1N6Gz9e8uqs4H+fwERJTxJnKj0q0ibN3ih1D9eswPIoJYAiRS20dDli4haKTdFRKfkJC5Pk9oGIMXmzzcwQScRR9H2pyEirM+pAmn4GqO49Qtfh60VaBT9oHB5f0/MVoweLC8AKPhzTBN0hK1HXzomQvVJN6nmHkJRxyzQ99Yd8Q6CrC7+6iKjVYi8rlQLjBTOl1Zud8NfdWRxlG/jbnyT9YURYQzWw36zTiI/wizmaJ9a7pLBlxwVyBwn8ngn0VIxt5L0lew56ZmEA0a5igY9NtBp/q2E9z8t8og3Z5PS3PLkCYeS495X2IzQfQJFuGIjcV6aC5oydKZZRB3v627dpq3tBMDA+TSZyeWOGkyDEwgboGCSqGSIb3DQEHAaCBrASBqTCBpjCBowYLKoZIhvcNAQwKAQKggZMwgZAwHAYKKoZIhvcNAQwBAzAOBAiNcZ6MtigIvQICCAAEcGYronh+8h1494Cmcad/nn9n+OpvI5bAxM9ZMHq1jpFQ6ybo4nEA7DKI4lNUZZxGi5Gzm3jneCfFvA8oWen5d+FkjePlkAxSFKevMKXopn1pJtYtYQDh4gPeb1RLKmcapiII9J9NnbMBAvqP4i9aDwswMTAhMAkGBSsOAwIaBQAEFCVdfnNHjvNKhWXACbpg/lCtLH3ZBAjT/UJIRdHlbwICCAA=".getBytes();
	
	/**
	 * Shared by all tests and set only by init. They stay null if initialize or openSession
	 * throws, because init catches PKIException and returns without rethrowing.
	 */
	private JCrypto       jcrypto       = null;
	private Session       session       = null;
	private PKCS12        pKCS12        = null;
	
	/**
	 * initialize runs before openSession, and both use the same JSOFT_LIB name. PKCS12 is created
	 * last, so a failure in either earlier step leaves pKCS12 null as well.
	 */
	private void init() {
		jcrypto = JCrypto.getInstance();
		try {
			jcrypto.initialize("JSOFT_LIB", null);
			session = jcrypto.openSession("JSOFT_LIB");
			pKCS12  = new PKCS12();
		} catch (PKIException e) {
		}
	}


	/**
	 * Runs init, then the SM2 generate-and-reload test, then the SM2 file parse. Any exception
	 * turns into false. A failed init also ends here as false, because the later calls on the null
	 * fields throw.
	 */
	public boolean Test(){
		init();
		try {
			testGeneratePfxData_SM2_256();
			testParseP12_SM2();
			return true;
		}
		catch (Exception e){
		}
		return false;

	}

	/**
	     * 生成SM2和RSA证书，导出P12，并保存到本地
	      */
	public void testP12toJKS() throws Exception {
		// Fixed paths on external storage. The PNXClient directory must already exist, since
		// FileOutputStream does not create parent directories.
		String sm_p12file = "/sdcard/PNXClient/sm_p12.pfx";
		String RSA_p12file = "/sdcard/PNXClient/RSA_p12.pfx";
		//sm2
		Mechanism keyGenM = new Mechanism("SM2");
		JKeyPair keyPair = session.generateKeyPair(keyGenM, 256);
		
		 X509Cert cert = generateSM2Cert(keyPair);
		
		 // The SM2 file is protected by the one-character password '1'. The RSA file below uses
		 // 1234.
		 char []passward = new char[1];
		 passward[0]='1';
		 byte[]p12Data = pKCS12.generatePfxData(keyPair.getPrivateKey(),cert,passward);
		File file = new File(sm_p12file);
		// Removes a file left by an earlier run before the new PFX bytes are written to the same
		// path.
		if (file.exists()){
			file.delete();
		}
		FileOutputStream fous = new FileOutputStream(sm_p12file);
		fous.write(p12Data);
		fous.flush();
		fous.close();

		//rsa
		Mechanism keyGenMRSA = new Mechanism("RSA");
		// A 1024-bit RSA pair, certified by generateCert with SHA1withRSAEncryption rather than
		// the SM2 helper.
		JKeyPair keyPair_RSA = session.generateKeyPair(keyGenMRSA,1024);

		X509Cert cert_RSA = generateCert(keyPair_RSA);

		byte[]p12Data_RSA = pKCS12.generatePfxData(keyPair_RSA.getPrivateKey(),cert_RSA,"1234".toCharArray());
		File file1 = new File(RSA_p12file);
		if (file1.exists()){
			file1.delete();
		}

		FileOutputStream fous1 = new FileOutputStream(RSA_p12file);
		fous1.write(p12Data_RSA);
		fous1.flush();
		fous1.close();

	}
	
	public void testParseP12_SM2() throws Exception{
		// Resets the shared PKCS12 object before loading, because the same instance serves every
		// test in this class.
		pKCS12.reset();
		pKCS12.load(SM2P12FILE);
		// decrypt follows load and comes before any read of the key or certificate.
		pKCS12.decrypt("111111".toCharArray());
		JKey prvKey  = pKCS12.getPrivateKey ();
		X509Cert cert = pKCS12.getCertificate();
		// A null key or certificate fails the test with an exception, which Test reports as false.
		if(prvKey == null)
			throw new Exception("testGeneratePfxData_RSA1024 error");		
		if(cert == null)
			throw new Exception("testGeneratePfxData_RSA1024 error");
	}

	public void testGeneratePfxData_SM2_256() throws Exception{
		Mechanism keyGenM = new Mechanism("SM2");
		JKeyPair keyPair = session.generateKeyPair(keyGenM, 256);
		JKey key = keyPair.getPrivateKey();
		// The Base64 strings are built and then discarded. They only exercise getKey and
		// getEncoded, and any failure in them still throws out of the test.
		new String(Base64.encode(key.getKey()));
		key = keyPair.getPublicKey();
		new String(Base64.encode(key.getKey()));
		
		 X509Cert cert = generateSM2Cert(keyPair);
		 new String(Base64.encode(cert.getEncoded()));
		 
		 char []passward = new char[1];
		 passward[0]='1';
		 // Packs the SM2 private key and certificate under password '1'. The same bytes are then
		 // reloaded and decrypted with that same array to check the round trip.
		 byte[]p12Data = pKCS12.generatePfxData(keyPair.getPrivateKey(),cert,passward);
		 new String(Base64.encode(p12Data));
		 
		pKCS12.reset();
		pKCS12.load(p12Data);
		pKCS12.decrypt(passward);
		JKey myPrvKey  = pKCS12.getPrivateKey ();
		X509Cert myCert = pKCS12.getCertificate();

		if(myPrvKey == null)
			throw new Exception("testGeneratePfxData_RSA512 error");		
		if(myCert == null)
			throw new Exception("testGeneratePfxData_RSA512 error");
	}
	
	/**
	 * The same round trip as the SM2 test, but with a 512-bit RSA pair and a certificate from
	 * generateCert.
	 */
	public void testGeneratePfxData_RSA512() throws Exception{
		Mechanism keyGenM = new Mechanism("RSA");
		JKeyPair keyPair = session.generateKeyPair(keyGenM, 512);
		
		 X509Cert cert = generateCert(keyPair);
		 
		 char []passward = new char[1];
		 passward[0]='1';
		 byte[]p12Data = pKCS12.generatePfxData(keyPair.getPrivateKey(),cert,passward);
		pKCS12.reset();
		pKCS12.load(p12Data);
		pKCS12.decrypt(passward);
		JKey myPrvKey  = pKCS12.getPrivateKey ();
		X509Cert myCert = pKCS12.getCertificate();

		if(myPrvKey == null)
			throw new Exception("testGeneratePfxData_RSA512 error");		
		if(myCert == null)
			throw new Exception("testGeneratePfxData_RSA512 error");
	}
	
	/**
	 * A 1024-bit RSA round trip. The same password, 1234, is used to build the PFX and to decrypt
	 * it.
	 */
	public void testGeneratePfxData_RSA1024() throws Exception{
		Mechanism keyGenM = new Mechanism("RSA");
		JKeyPair keyPair = session.generateKeyPair(keyGenM, 1024);
		
		X509Cert cert = generateCert(keyPair);		
		byte[]p12Data = pKCS12.generatePfxData(keyPair.getPrivateKey(),cert,"1234".toCharArray());

		pKCS12.reset();
		pKCS12.load(p12Data);
		pKCS12.decrypt("1234".toCharArray());
		JKey myPrvKey  = pKCS12.getPrivateKey ();
		X509Cert myCert = pKCS12.getCertificate();
		
		if(myPrvKey == null)
			throw new Exception("testGeneratePfxData_RSA1024 error");		
		if(myCert == null)
			throw new Exception("testGeneratePfxData_RSA1024 error");
	}
	

	
	/**
	 * Builds a certificate for keyPair's public key and signs it through the session with the
	 * pair's private key. notAfter is now plus 24*3600*1000 = 86,400,000 ms, which is one day and
	 * fits in an int. notBefore is taken a moment later, so the window is slightly shorter than a
	 * day.
	 */
	private X509Cert generateCert(JKeyPair keyPair) throws PKIException{
        X509CertGenerator x509CertGenerator=new X509CertGenerator();
        String issuer="CN=JIT IDA,C=CN";
        x509CertGenerator.setIssuer(issuer);
        Date notAfter=new Date(System.currentTimeMillis()+24*3600*1000);
        x509CertGenerator.setNotAfter(notAfter);
        Date notBefore=new Date();
        x509CertGenerator.setNotBefore(notBefore);
        x509CertGenerator.setPublicKey(keyPair.getPublicKey());
        String signatureAlgorithm="SHA1withRSAEncryption";
        x509CertGenerator.setSignatureAlg(signatureAlgorithm);
        String subject="CN=PfxCertTest,C=CN";
        x509CertGenerator.setSubject(subject);
        // The hex string of zeros ending in 1 parses to 1. Every certificate made here therefore
        // has serial 1 and the same issuer and subject names.
        BigInteger sn=new BigInteger("000000000000000000000001",16);
        x509CertGenerator.setSerialNumber(sn);
        // The issuer and subject unique IDs are the same ASCII bytes, a run of sevens.
        byte[] issuerUniqueID="777777777777777777777777777".getBytes();
        x509CertGenerator.setIssuerUniqueID(issuerUniqueID);
        byte[] subjectUniqueID="777777777777777777777777777".getBytes();
        x509CertGenerator.setSubjectUniqueID(subjectUniqueID);
        // generateX509Cert signs through session, so it relies on init having opened the session.
        byte[] certData=x509CertGenerator.generateX509Cert(keyPair.getPrivateKey(),session);
        return new X509Cert(certData);
	}
	
	/**
	 * Sets the same fields as generateCert, but the signature algorithm is SM3withSM2Encryption,
	 * matching the SM2 pairs passed in by the SM2 tests.
	 */
	private X509Cert generateSM2Cert(JKeyPair keyPair) throws PKIException{
        X509CertGenerator x509CertGenerator=new X509CertGenerator();
        String issuer="CN=JIT IDA,C=CN";
        x509CertGenerator.setIssuer(issuer);
        Date notAfter=new Date(System.currentTimeMillis()+24*3600*1000);
        x509CertGenerator.setNotAfter(notAfter);
        Date notBefore=new Date();
        x509CertGenerator.setNotBefore(notBefore);
        x509CertGenerator.setPublicKey(keyPair.getPublicKey());
        String signatureAlgorithm="SM3withSM2Encryption";
        x509CertGenerator.setSignatureAlg(signatureAlgorithm);
        String subject="CN=PfxCertTest,C=CN";
        x509CertGenerator.setSubject(subject);
        BigInteger sn=new BigInteger("000000000000000000000001",16);
        x509CertGenerator.setSerialNumber(sn);
        byte[] issuerUniqueID="777777777777777777777777777".getBytes();
        x509CertGenerator.setIssuerUniqueID(issuerUniqueID);
        byte[] subjectUniqueID="777777777777777777777777777".getBytes();
        x509CertGenerator.setSubjectUniqueID(subjectUniqueID);
        byte[] certData=x509CertGenerator.generateX509Cert(keyPair.getPrivateKey(),session);
        return new X509Cert(certData);
	}
	
	/**
	 * Parses the embedded P12FILE with the password 111111. The test passes only if both a private
	 * key and a certificate come out of it.
	 */
	public void testParseP12() throws Exception{
		pKCS12.reset();
		pKCS12.load(P12FILE);
		pKCS12.decrypt("111111".toCharArray());
		JKey prvKey  = pKCS12.getPrivateKey ();
		X509Cert cert = pKCS12.getCertificate();
		if(prvKey == null)
			throw new Exception("testGeneratePfxData_RSA1024 error");		
		if(cert == null)
			throw new Exception("testGeneratePfxData_RSA1024 error");
	}



}
