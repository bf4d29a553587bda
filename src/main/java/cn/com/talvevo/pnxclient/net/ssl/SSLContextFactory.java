package cn.com.talvevo.pnxclient.net.ssl;

import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Makes the TLS context of SocketConnect's sockets.
 */
public class SSLContextFactory {

	/**
	 * verifyServer false: a context that accepts the certificate the gateway presents, as
	 * HttpSSLSocketFactory does; true: the platform's trust store decides. The config is not read.
	 */
	public static SSLContext getSSLContextInstance(boolean verifyServer, SSLConfig config)
			throws GeneralSecurityException {
		SSLContext context = SSLContext.getInstance("TLS");
		TrustManager[] trust = null;
		if (!verifyServer) {
			trust = new TrustManager[] { new X509TrustManager() {
				public void checkClientTrusted(X509Certificate[] chain, String authType) {
				}

				public void checkServerTrusted(X509Certificate[] chain, String authType) {
				}

				public X509Certificate[] getAcceptedIssuers() {
					return new X509Certificate[0];
				}
			} };
		}
		context.init(null, trust, null);
		return context;
	}
}
