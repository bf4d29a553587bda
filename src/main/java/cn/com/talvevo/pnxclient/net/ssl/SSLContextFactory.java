package cn.com.talvevo.pnxclient.net.ssl;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Makes the TLS context of SocketConnect's sockets.
 */
public class SSLContextFactory {

	/**
	 * verifyServer false: a context whose server check is made against the platform's trust
	 * store; true: the platform's trust store decides. The config is not read.
	 */
	public static SSLContext getSSLContextInstance(boolean verifyServer, SSLConfig config)
			throws GeneralSecurityException {
		SSLContext context = SSLContext.getInstance("TLS");
		TrustManager[] trust = null;
		if (!verifyServer) {
			final X509TrustManager platform = platformTrustManager();
			trust = new TrustManager[] { new X509TrustManager() {
				public void checkClientTrusted(X509Certificate[] chain, String authType) {
				}

				public void checkServerTrusted(X509Certificate[] chain, String authType)
						throws CertificateException {
					platform.checkServerTrusted(chain, authType);
				}

				public X509Certificate[] getAcceptedIssuers() {
					return new X509Certificate[0];
				}
			} };
		}
		context.init(null, trust, null);
		return context;
	}

	private static X509TrustManager platformTrustManager() throws GeneralSecurityException {
		TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		factory.init((KeyStore) null);
		for (TrustManager manager : factory.getTrustManagers()) {
			if (manager instanceof X509TrustManager) {
				return (X509TrustManager) manager;
			}
		}
		throw new GeneralSecurityException("No X509TrustManager available");
	}
}
