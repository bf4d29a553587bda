package cn.com.talvevo.pnxclient.net.ssl;

import java.io.IOException;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * The TLS socket factory of HttpConnect: its sockets accept the server certificates that chain to
 * the given trust store (gateways are reached by address and commonly hold a certificate of their
 * own CA, which the trust store is to carry).
 * It is written against the Apache HTTP API that Android itself carries (the constructor with a
 * trust store, and the sockets made by createSocket), which is the one it runs on there and
 * under Robolectric. The trust store argument is handed to the base class and also decides which
 * server certificates the sockets trust.
 */
public class HttpSSLSocketFactory extends SSLSocketFactory {

	private final SSLContext context;

	public HttpSSLSocketFactory(KeyStore truststore)
			throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
		super(truststore);
		try {
			context = SSLContext.getInstance("TLS");
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(truststore);
			context.init(null, tmf.getTrustManagers(), null);
		} catch (NoSuchAlgorithmException e) {
			throw e;
		} catch (GeneralSecurityException e) {
			throw new KeyManagementException(e);
		}
	}

	@Override
	public Socket createSocket() throws IOException {
		return context.getSocketFactory().createSocket();
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		Socket sslSocket = context.getSocketFactory().createSocket(socket, host, port, autoClose);
		getHostnameVerifier().verify(host, (SSLSocket) sslSocket);
		return sslSocket;
	}
}
