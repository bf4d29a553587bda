/*
 * Sends an HTTP or HTTPS request described by a ConnectParam and returns the body of a 200
 * response as bytes. All calls share one static pooled Apache client, built on first use with
 * timeouts taken from the instance fields and a custom retry policy. connServer builds the URL and
 * a GET or POST with headers, then runs it through the shared response handler. When the parameter
 * asks for abort, the request is aborted and idle pooled connections are closed after the call,
 * whether it succeeded or failed.
 */
package cn.com.talvevo.pnxclient.net;

import cn.com.talvevo.android.ida.util.ini.InIReader;
import cn.com.talvevo.android.ida.util.ini.PKIConstant;
import cn.com.talvevo.pnxclient.log.Log;
import cn.com.talvevo.pnxclient.net.ssl.HttpSSLSocketFactory;
import cn.com.talvevo.pnxclient.util.FileUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

public class HttpConnect implements IConnect {

	private static final String HTTPS = "https";
	private static final String HTTP = "http";
	
	/**
	 * Created eagerly when the class is initialised, so the constructor's config read, and its
	 * need for an Android context from PKIConstant, happen at that moment.
	 */
	private static IConnect instance = new HttpConnect();
	
	/**
	 * Shared by every call and built only once in createHttpClient; abortConnection reaches it
	 * too.
	 */
	private static DefaultHttpClient httpClient = null;
	private static final String USER_AGENT = "Example Institute Http Client/Android";
	/**
	 * Allows at most three executions in total: failures with execution counts 1 and 2 may be
	 * retried, and the third failure ends the request.
	 */
	private static HttpRequestRetryHandler requestRetryHandler = new HttpRequestRetryHandler() {
		public boolean retryRequest(IOException exception, int executionCount,
				HttpContext context) {
			boolean retryRequest = false;
			if (executionCount < 3) { // retry the request
				// A server that sent no response is retried whatever the request type.
				if (exception instanceof NoHttpResponseException){
					retryRequest = true;
				} else if (!(exception instanceof SSLHandshakeException)) { // Do not retry if SSL handshake exception
					HttpRequest requset = (HttpRequest) context
							.getAttribute(ExecutionContext.HTTP_REQUEST);
					// Entity-enclosing requests, which are the POSTs from createHttpRequest, set
					// this flag to true and are not retried after other I/O errors, while GETs
					// are.
					boolean idempotent = (requset instanceof HttpEntityEnclosingRequest);
					if (!idempotent) {
						// Retry if the request is considered idempotent
						retryRequest = true;
					}
				}
			}
			return retryRequest;
		}
	};
	
		/**
		 * Any status other than 200 is logged and gives null, and so does a 200 response without
		 * an entity, so callers must check for null.
		 */
		private static ResponseHandler<byte[]> responseHandler = new ResponseHandler<byte[]> () {
			
			public byte[] handleResponse(HttpResponse response)
					throws ClientProtocolException, IOException {
				
				byte[] results = null;
				HttpEntity entity = response.getEntity();
				if (response.getStatusLine().getStatusCode() != 200) {
					Log.e("HttpConnect.connServer Error Response",
							response.getStatusLine().toString());
				} else {
					if (entity != null) {
						InputStream is = entity.getContent();
						results = readResponse(is);
					}
				}
				return results;
			}
		};
	
		/**
		 * Both values are in seconds and are multiplied by 1000 in newParams; the 300-second
		 * socket timeout can be replaced from the config file.
		 */
		private int conection_time = 300;  //timeout
		private int connectionServTimeout = 40;
		
		private HttpConnect() {
			InIReader config = new InIReader(PKIConstant.getAndroidContext()
					.getResources(), "httpconfig.ini");
			// Reads the "timeout" value under "httptimeout" from httpconfig.ini in the app
			// resources; a missing or empty value keeps 300.
			String timeOut = config.get("httptimeout", "timeout");
			if (timeOut != null && !timeOut.isEmpty()) {
				// A non-numeric value throws NumberFormatException here, during class
				// initialisation.
				conection_time = Integer.parseInt(timeOut);
			}
			Log.d("HttpConnect.conection_time", conection_time + "");
		}
		
		public static IConnect getInstance() {
			return instance;
		}
		
		/**
		 * Each exception is logged and rethrown unchanged, so callers see the original type, and
		 * the end time is logged only on success.
		 */
		public byte[] connServer(ConnectParam param) throws Exception {
			Log.d("HttpConnect.connServer INPARAM: ", param.toString());
			HttpRequestBase requset = null;
			final long beginTime = System.currentTimeMillis();
			byte[] result;
			try {
				// The port is used only if this call is the one that builds the shared client.
				DefaultHttpClient client = createHttpClient(param.getPort());
				requset = createHttpRequest(param);
				result = client.execute(requset, responseHandler);
			} catch (ClientProtocolException e) {
				Log.e("connServer", e.getMessage(), e);
				throw e;
			} catch (IOException e) {
				Log.e("connServer", e.getMessage(), e);
				throw e;
			} catch (Exception e) {
				Log.e("connServer", e.getMessage(), e);
				throw e;
			} finally {
				// Runs after success and after failure alike; requset may still be null if
				// building the client or the request threw.
				if (param.isAbort()) {
					abortConnection(requset);
				}
			}
			Log.d("HttpConnect.connServer END Time", new StringBuilder(
					String.valueOf(System.currentTimeMillis() - beginTime))
					.toString());
			return result;
		}
		
		/**
		 * Same as the method above, except that the socket timeout is set on this request alone.
		 */
		public byte[] connServer(ConnectParam param,int conection_time) throws Exception {
			Log.d("HttpConnect.connServer INPARAM: ", param.toString());
			HttpRequestBase requset = null;
			final long beginTime = System.currentTimeMillis();
			byte[] result;
			try {
				DefaultHttpClient client = createHttpClient(param.getPort());
				requset = createHttpRequest(param);
				// The argument is in seconds, so 30 becomes 30000 ms and overrides the client's
				// default for this request only.
				HttpConnectionParams.setSoTimeout(requset.getParams(), conection_time * 1000);
				result = client.execute(requset, responseHandler);
			} catch (ClientProtocolException e) {
				Log.e("connServer", e.getMessage(), e);
				throw e;
			} catch (IOException e) {
				Log.e("connServer", e.getMessage(), e);
				throw e;
			} catch (Exception e) {
				Log.e("connServer", e.getMessage(), e);
				throw e;
			} finally {
				if (param.isAbort()) {
					abortConnection(requset);
				}
			}
			Log.d("HttpConnect.connServer END Time", new StringBuilder(
					String.valueOf(System.currentTimeMillis() - beginTime))
					.toString());
			return result;
		}
		
		private HttpRequestBase createHttpRequest(ConnectParam param)
				throws UnsupportedEncodingException {
			String url = getUrl(param);
			Log.d("HttpConnect Request URL", url);
			HttpRequestBase request = null;
			// A null body selects GET; any body, even an empty string, selects a POST with a UTF-8
			// entity.
			if (param.getBodyParams() == null) {
				request = new HttpGet(url);
			} else {
				request = new HttpPost(url);
				((HttpPost) request).setEntity(new StringEntity(param
						.getBodyParams(), "UTF-8"));
			}

			Map<String, String> headerParams = param.getHeaderParams();
			if (headerParams != null) {
				Set<String> keySet = headerParams.keySet();
				Iterator<String> iterator = keySet.iterator();
				while (iterator.hasNext()) {
					String key = iterator.next();
					String value = headerParams.get(key);
					// addHeader appends rather than replaces, so headers the client adds itself
					// are kept alongside these.
					request.addHeader(key, value);
				}
			}
			return request;
		}

		private String getUrl(ConnectParam param) {
			String protocol;
			if (param.getMode() == 1) {
				protocol = HTTPS;
			} else {
				protocol = HTTP;
			}
			StringBuffer url = new StringBuffer();
			url.append(protocol).append("://");
			url.append(param.getIp()).append(":").append(param.getPort());
			// Adds the separating slash only when the path lacks one, so "/api" and "api" build
			// the same URL.
			if (!param.getPath().startsWith("/")) {
				url.append("/");
			}
			url.append(param.getPath());
			return url.toString();
		}

		/**
		 * Synchronized so that concurrent first calls build only one client; once built, the port
		 * argument is no longer used.
		 */
		private synchronized DefaultHttpClient createHttpClient(int port)
				throws NoSuchAlgorithmException, KeyManagementException,
				KeyStoreException, UnrecoverableKeyException {
			if (httpClient == null) {
				HttpParams httparams = newParams();

				SchemeRegistry schReg = new SchemeRegistry();
				// The given port becomes the default port for both schemes, while the URL still
				// carries its own explicit port.
				schReg.register(new Scheme(HTTP, 
						PlainSocketFactory.getSocketFactory(), port));

				SSLSocketFactory sslf = new HttpSSLSocketFactory(null);
				sslf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
				schReg.register(new Scheme(HTTPS, sslf, port));
				
				// The thread-safe manager lets the single static client serve several threads
				// through one pool.
				ClientConnectionManager conMgr = new ThreadSafeClientConnManager(
						httparams, schReg);
				httpClient = new DefaultHttpClient(conMgr, httparams);
				httpClient.setHttpRequestRetryHandler(requestRetryHandler);
				Log.d("CREATE A NEW HTTPCLIENT", httpClient.toString());
			}
			return httpClient;
		}
		
		private HttpParams newParams() {
			HttpParams httparams = new BasicHttpParams();
			HttpProtocolParams.setVersion(httparams, HttpVersion.HTTP_1_1);

			// Disables Expect: 100-continue, so a POST body is sent without first waiting for an
			// interim reply.
			HttpProtocolParams.setUseExpectContinue(httparams, false);

			HttpProtocolParams.setUserAgent(httparams, USER_AGENT);

			/* 连接超时 */
			HttpConnectionParams.setConnectionTimeout(httparams,
					connectionServTimeout * 1000);

			/* 请求超时 */
			HttpConnectionParams.setSoTimeout(httparams, conection_time * 1000);
			/* 从连接池中取得连接的超时时间 */
			ConnManagerParams.setTimeout(httparams, 5 * 1000);
			return httparams;
		}

		/**
		 * Synchronized with createHttpClient, so closing connections never overlaps the building
		 * of the client.
		 */
		private synchronized void abortConnection(HttpRequestBase request) {
			if (request != null) {
				request.abort();
			}
			if (httpClient != null) {
				// An idle time of zero closes every connection that is idle in the pool right now;
				// connections in use are left open.
				httpClient.getConnectionManager().closeIdleConnections(0, TimeUnit.MILLISECONDS);
			}
		}

		private static byte[] readResponse(InputStream input) throws IOException {
			return FileUtil.toByteArray(input);
		}
		

}
