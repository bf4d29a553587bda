/*
 * Performs certificate-based login against a gateway. It first fetches a challenge string from the
 * gateway, either by asking it or by reading it from a comma-separated QR string. It then signs
 * the Base64-decoded challenge with a key from the keystore, the default card, PKCS#12 bytes or a
 * caller-supplied signature, and sends the certificate, signature and mechanism ids to the gateway
 * in an AuthRequest. One AuthService instance and the success flag are shared by every call: most
 * entry points call reset first, and the attribute, proxy and result getters refuse to work until
 * a login has set success. Failures are logged, recorded with setErrorCode and rethrown as
 * PNXClientException: socket timeouts become C0000502, PNXClientException keeps its own code, and
 * anything else becomes C0000501.
 */
package cn.com.talvevo.pnxclient.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import cn.com.talvevo.android.ida.util.pki.cipher.lib.JExtCardLib;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.ida.util.pki.cipher.Session;
import cn.com.talvevo.ida.util.pki.keystore.KeyEntry;
import cn.com.talvevo.pnxclient.BaseManager;
import cn.com.talvevo.pnxclient.PNXClientContext;
import cn.com.talvevo.pnxclient.cert.CertSupport;
import cn.com.talvevo.pnxclient.exception.PNXClientException;
import cn.com.talvevo.pnxclient.log.Log;
import cn.com.talvevo.pnxclient.net.ConnectFactory;
import cn.com.talvevo.pnxclient.net.ConnectParam;
import cn.com.talvevo.pnxclient.net.GwReponseParse;
import cn.com.talvevo.pnxclient.pojo.AppInfo;
import cn.com.talvevo.pnxclient.pojo.AuthRequest;
import cn.com.talvevo.pnxclient.pojo.AuthResult;
import cn.com.talvevo.pnxclient.pojo.AuthorizeRequest;
import cn.com.talvevo.pnxclient.pojo.AuthorizeResult;
import cn.com.talvevo.pnxclient.pojo.CertEntry;
import cn.com.talvevo.pnxclient.service.AuthService;
import cn.com.talvevo.pnxclient.util.CommonUtil;
import cn.com.talvevo.pnxclient.util.DeviceUtil;
import cn.com.talvevo.pnxclient.util.FileUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Gateway address and port set on authService by one method stay in place for later calls. This is
 * why overloads that skip setting the port reuse whatever value an earlier call left.
 */
public class AuthAskManager extends BaseManager{
	/**
	 * Set to true only after isAuthPass, isOAuthPass or a successful qrAuthorize result. It gates
	 * getAppAttribute, createLocalProxyServer, getAuthResult and getSelectedAppInfo. reset clears
	 * it, and every catch block clears it.
	 */
	private boolean success = false;
	/**
	 * Holds the gateway endpoint and the last AuthResult between calls, so the getters below read
	 * state left by the most recent login.
	 */
	private AuthService authService = new AuthService();

	/**
	 * Package-private, so instances are created only by code in this package.
	 */
	AuthAskManager(){
	}
	/**
	 * Only fetches the challenge string from the gateway and signs nothing. Here a socket timeout
	 * is not told apart from other failures: every exception becomes C0000501.
	 */
	protected String authToken(String gateway_ip, int gateway_port) throws PNXClientException {
		reset();
		long beginTime = System.currentTimeMillis();
		String original = null;
		try {
			original = authService.askGWServer(gateway_ip, gateway_port);
		}catch (Exception e) {
			Log.e("authLogin exception", e.toString(), e);
			setErrorCode("C0000501");
			throw new PNXClientException("C0000501", e);
		}
		Log.d("authToken END Time", String.valueOf((System.currentTimeMillis() - beginTime)));
		return original;
	}
	/**
	 * Used when the caller has already signed the challenge elsewhere. genSignData only picks the
	 * mechanism ids from the certificate and Base64-encodes both byte arrays. askGWServer is not
	 * called, so the gateway address and port are set on authService explicitly before sending.
	 */
	protected boolean authLogin(String gateway_ip, int gateway_port, String original, byte[] cert, byte[] signedData) throws PNXClientException {
		reset();
		long beginTime = System.currentTimeMillis();
		try{
			authService.setStrGWIP(gateway_ip);
			authService.setGwPort(gateway_port);
			String[] result = genSignData(cert,signedData);
			// Certificate logins pass auth mode "2" and an empty custom attribute string, while
			// the QR flows pass "11" together with caller-supplied attributes.
			AuthRequest request = createAuthRequest(result, original, "2","");
			AuthResult authinfo = authService.authGWServer(request);
			success = isAuthPass(authinfo);
		}catch (SocketTimeoutException e) {
			success = false;
			Log.e("authLogin exception", e.toString(), e);
			setErrorCode("C0000502");
			throw new PNXClientException("C0000502", e);
		}catch (PNXClientException e) {
			success = false;
			Log.e("authLogin exception", e.toString(), e);
			setErrorCode(e.getErrorCode());
			throw e;
		}catch (Exception e) {
			success = false;
			Log.e("authLogin exception", e.toString(), e);
			setErrorCode("C0000501");
			throw new PNXClientException("C0000501", e);
		}
		Log.d("authLogin END Time", String.valueOf((System.currentTimeMillis() - beginTime)));
		return success;
	}
	/**
	 * Asks the gateway for a challenge, signs it with the keystore key found under cert_alias, and
	 * sends the result.
	 */
	protected boolean authLogin(String gateway_ip, int gateway_port, String cert_alias, String cert_pwd) throws PNXClientException {
		reset();
		long beginTime = System.currentTimeMillis();
		try{
			String original = authService.askGWServer(gateway_ip, gateway_port);
			String[] result = genCertSignData(cert_alias, original, cert_pwd);
			AuthRequest  request = createAuthRequest(result, original, "2", "");
			// Only this overload attaches the device information as the hardware fingerprint on
			// the request.
			request.setHardwarefinger(DeviceUtil.getInstance(context).getDeviceInfo());
			AuthResult authinfo = authService.authGWServer(request);
			success = isAuthPass(authinfo);
		}catch (SocketTimeoutException e) {
			success = false;
			Log.e("authLogin exception", e.toString(), e);
			setErrorCode("C0000502");
			throw new PNXClientException("C0000502", e);
		}catch (PNXClientException e) {
			success = false;
			Log.e("authLogin exception", e.toString(), e);
			setErrorCode(e.getErrorCode());
			throw e;
		}catch (Exception e) {
			success = false;
			Log.e("authLogin exception", e.toString(), e);
			setErrorCode("C0000501");
			throw new PNXClientException("C0000501", e);
		}
		Log.d("authLogin END Time", String.valueOf((System.currentTimeMillis() - beginTime)));
		return success;
	}
	/**
	 * Signs with the default card key via the two-argument genCertSignData, so no alias is needed
	 * and the SM2 mechanism ids are always sent.
	 */
	protected boolean authLoginDefault(String gateway_ip, int gateway_port, String cert_pwd) throws PNXClientException {
		reset();
		long beginTime = System.currentTimeMillis();
		try{
			String original = authService.askGWServer(gateway_ip, gateway_port);
			String[] result = genCertSignData(original, cert_pwd);
			AuthRequest  request = createAuthRequest(result, original, "2", "");
			AuthResult authinfo = authService.authGWServer(request);
			success = isAuthPass(authinfo);
		}catch (SocketTimeoutException e) {
			success = false;
			Log.e("authLoginDefault exception", e.toString(), e);
			setErrorCode("C0000502");
			throw new PNXClientException("C0000502", e);
		}catch (PNXClientException e) {
			success = false;
			Log.e("authLoginDefault exception", e.toString(), e);
			setErrorCode(e.getErrorCode());
			throw e;
		}catch (Exception e) {
			success = false;
			Log.e("authLoginDefault exception", e.toString(), e);
			setErrorCode("C0000501");
			throw new PNXClientException("C0000501", e);
		}
		Log.d("authLoginDefault END Time", String.valueOf((System.currentTimeMillis() - beginTime)));
		return success;
	}
	/**
	 * Same signing as the alias login, but it adds the OAuth client id and redirect URI and posts
	 * through authGWServerForOAuth. It returns the whole AuthResult instead of a flag. The finally
	 * block logs the elapsed time on failure too.
	 */
	protected AuthResult authLogin(String gateway_ip, int gateway_port, String appid, String url,
									 String cert_alias, String cert_pwd) throws PNXClientException {
		reset();
		long beginTime = System.currentTimeMillis();
		AuthResult authinfo = null;
		try{
			String original = authService.askGWServer(gateway_ip, gateway_port);
			String[] result = genCertSignData(cert_alias, original, cert_pwd);
			AuthRequest request = createAuthRequest(result, original, "2", "");
			request.setClient_id(appid);
			request.setRedirect_uri(url);
			authinfo = authService.authGWServerForOAuth(request);
			success = isAuthPass(authinfo);
		}catch (SocketTimeoutException e) {
			success = false;
			Log.e("authLogin exception", e.toString(), e);
			setErrorCode("C0000502");
			throw new PNXClientException("C0000502", e);
		}catch (PNXClientException e) {
			success = false;
			Log.e("authLogin exception", e.toString(), e);
			setErrorCode(e.getErrorCode());
			throw e;
		}catch (Exception e) {
			success = false;
			Log.e("authLogin exception", e.toString(), e);
			setErrorCode("C0000501");
			throw new PNXClientException("C0000501", e);
		}finally {
			Log.d("authLogin END Time", String.valueOf((System.currentTimeMillis() - beginTime)));
		}
		return authinfo;
	}
	/**
	 * Needs no signature: it exchanges a server token from an earlier login for an authorization
	 * code. ip and port only replace the stored gateway values when ip is non-empty and port is
	 * non-zero, so passing null and 0 reuses the previous endpoint.
	 */
	protected String oauthForCode(String ip, int gateway_port, String token,
								  String client_id, String url) throws PNXClientException{
		reset();
		long beginTime = System.currentTimeMillis();
		try {
			if(null != ip && !ip.isEmpty()){
				authService.setStrGWIP(ip);
			}
			if(0 != gateway_port){
				authService.setGwPort(gateway_port);
			}
			AuthRequest request =  new AuthRequest();
			request.setClient_id(client_id);
			request.setRedirect_uri(url);
			request.setServer_token(token);
			AuthResult authinfo = authService.oauthForCode(request);
			// isOAuthPass throws on a null result or a non-"0" error code, mapping the gateway
			// code A00F0D09 to C0000503 and all others to C0000501.
			success = isOAuthPass(authinfo);
			if(!success){
				return null;
			}
			return authinfo.getAuthorizationCode();
		}catch (SocketTimeoutException e) {
			success = false;
			Log.e("oauthForCode exception", e.toString(), e);
			setErrorCode("C0000502");
			throw new PNXClientException("C0000502", e);
		}catch (PNXClientException e) {
			success = false;
			Log.e("oauthForCode exception", e.toString(), e);
			setErrorCode(e.getErrorCode());
			throw e;
		}catch (Exception e) {
			success = false;
			Log.e("oauthForCode exception", e.toString(), e);
			setErrorCode("C0000501");
			throw new PNXClientException("C0000501", e);
		}finally {
			Log.d("oauthForCode END Time", String.valueOf((System.currentTimeMillis() - beginTime)));
		}
	}
	/**
	 * Signs like the alias login but uses the plain authGWServer endpoint without a device
	 * fingerprint, and returns the AuthResult instead of a boolean.
	 */
	protected AuthResult authLoginForOAuth(String gateway_ip, int gateway_port,
			String cert_alias, String cert_pwd) throws PNXClientException {
		reset();
		long beginTime = System.currentTimeMillis();
		AuthResult authinfo = null;
		try{
			String original = authService.askGWServer(gateway_ip, gateway_port);
			String[] result = genCertSignData(cert_alias, original, cert_pwd);
			AuthRequest  request = createAuthRequest(result, original, "2", "");
			authinfo = authService.authGWServer(request);
			success = isAuthPass(authinfo);
		}catch (SocketTimeoutException e) {
			success = false;
			Log.e("authLoginForOAuth exception", e.toString(), e);
			setErrorCode("C0000502");
			throw new PNXClientException("C0000502", e);
		}catch (PNXClientException e) {
			success = false;
			Log.e("authLoginForOAuth exception", e.toString(), e);
			setErrorCode(e.getErrorCode());
			throw e;
		}catch (Exception e) {
			success = false;
			Log.e("authLoginForOAuth exception", e.toString(), e);
			setErrorCode("C0000501");
			throw new PNXClientException("C0000501", e);
		}
		Log.d("authLoginForOAuth END Time", String.valueOf((System.currentTimeMillis() - beginTime)));
		return authinfo;
	}
	/**
	 * Takes its credentials from local state: the first entry of the certificate list and the
	 * password stored under "certpassword" in the private "SP" preferences, which falls back to ""
	 * when absent. An empty certificate list makes get(0) throw, which ends as C0000501.
	 */
	protected boolean authLogin(Context context,String gateway_ip, int gateway_port) throws PNXClientException {
		reset();
		long beginTime = System.currentTimeMillis();
		try{
			CertSupport certSupport = PNXClientContext.getInstance(context,"").createCertSupport();
			List<CertEntry> mycerts = null;
			String cert_alias ="";
			mycerts = certSupport.getCertList();
			CertEntry certentry = mycerts.get(0);
			cert_alias = certentry.getAilas();
			SharedPreferences sp = context.getSharedPreferences("SP", context.MODE_PRIVATE);
			String cert_pwd = sp.getString("certpassword","");
			String original = authService.askGWServer(gateway_ip, gateway_port);
			String[] result = genCertSignData(cert_alias, original, cert_pwd);
			AuthRequest  request = createAuthRequest(result, original, "2", "");
			AuthResult authinfo = authService.authGWServer(request);
			success = isAuthPass(authinfo);
		}catch (SocketTimeoutException e) {
			success = false;
			Log.e("authLogin exception", e.toString(), e);
			setErrorCode("C0000502");
			throw new PNXClientException("C0000502", e);
		}catch (PNXClientException e) {
			success = false;
			Log.e("authLogin exception", e.toString(), e);
			setErrorCode(e.getErrorCode());
			throw e;
		}catch (Exception e) {
			success = false;
			Log.e("authLogin exception", e.toString(), e);
			setErrorCode("C0000501");
			throw new PNXClientException("C0000501", e);
		}
		Log.d("authLogin END Time", String.valueOf((System.currentTimeMillis() - beginTime)));
		return success;
	}

	/**
	 * Builds an auth credential for app_id from the first stored certificate and the saved
	 * password, sends it by HTTP GET to app_url and returns the response body as text. success is
	 * never set to true on this path, so the success-gated getters stay closed after it.
	 */
	protected String messageLogin(Context context,String app_id,String app_url) throws PNXClientException {
		reset();
		long beginTime = System.currentTimeMillis();
		String jsonstr="";
		try{
			CertSupport certSupport = PNXClientContext.getInstance(context,"").createCertSupport();
			List<CertEntry> mycerts = null;
			String cert_alias ="";
			mycerts = certSupport.getCertList();
			CertEntry certentry = mycerts.get(0);
			cert_alias = certentry.getAilas();
			SharedPreferences sp = context.getSharedPreferences("SP", context.MODE_PRIVATE);
			String cert_pwd = sp.getString("certpassword","");

			AuthenticationSupport authenticationSupport =  PNXClientContext.getInstance(context,"").createAuthenticationSupport();
			String message = authenticationSupport.createAuthCredential(cert_alias, cert_pwd, app_id);

			HttpParams httpParams = new BasicHttpParams();
			// The connection manager waits up to 10 s for a pooled connection, while connecting
			// and reading each allow 30 s.
			ConnManagerParams.setTimeout(httpParams, 10000);
			HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
			HttpConnectionParams.setSoTimeout(httpParams, 30000);

			SchemeRegistry schReg = new SchemeRegistry();
			schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			// A new connection manager is made per call and shut down in the finally block below,
			// so each call releases its connections whether the request succeeds or throws.
			ClientConnectionManager conMgr = new ThreadSafeClientConnManager(httpParams, schReg);

			DefaultHttpClient httpClient = new DefaultHttpClient(conMgr, httpParams);


			// Android's Base64.DEFAULT output may contain '+', '/', '=' and line breaks, so the
			// string is URL-encoded before it is appended as the value of the xml query parameter.
			String base64Str = Base64.encodeToString(message.getBytes(),Base64.DEFAULT);
			base64Str = URLEncoder.encode(base64Str, "UTF-8");
			String url = app_url + "?xml=" + base64Str;
			android.util.Log.i("url",app_url);

			try {
				HttpGet httpRequest = new HttpGet(url);
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				int httpStatusCode = httpResponse.getStatusLine().getStatusCode();
				// Any status other than 200 is thrown as HttpException and falls into the generic
				// catch as C0000501. No separate timeout catch exists here, so timeouts also end
				// as C0000501.
				if (httpStatusCode != HttpStatus.SC_OK) {
					throw new HttpException("Error Response:"
							+ httpResponse.getStatusLine().toString());
				}
				jsonstr =  EntityUtils.toString(httpResponse.getEntity());
			} finally {
				conMgr.shutdown();
			}

		}catch (PNXClientException e) {
			success = false;
			Log.e("authLogin exception", e.toString(), e);
			setErrorCode(e.getErrorCode());
			throw e;
		}catch (Exception e) {
			success = false;
			Log.e("authLogin exception", e.toString(), e);
			setErrorCode("C0000501");
			throw new PNXClientException("C0000501", e);
		}
		Log.d("authLogin END Time", String.valueOf((System.currentTimeMillis() - beginTime)));
		return jsonstr;
	}

	/**
	 * Like the alias login, except the signing key and certificate are loaded from the given
	 * PKCS#12 bytes with cert_pwd.
	 */
	protected boolean authLoginPfx(String gateway_ip, int gateway_port, byte[] cert, String cert_pwd) throws PNXClientException {
		reset();
		long beginTime = System.currentTimeMillis();
		try{
			String original = authService.askGWServer(gateway_ip, gateway_port);
			String[] result = genCertSignDataPfx(cert, original, cert_pwd);
			AuthRequest  request = createAuthRequest(result, original, "2", "");
			AuthResult authinfo = authService.authGWServer(request);
			success = isAuthPass(authinfo);
		}catch (SocketTimeoutException e) {
			success = false;
			Log.e("authLogin exception", e.toString(), e);
			setErrorCode("C0000502");
			throw new PNXClientException("C0000502", e);
		}catch (PNXClientException e) {
			success = false;
			Log.e("authLogin exception", e.toString(), e);
			setErrorCode(e.getErrorCode());
			throw e;
		}catch (Exception e) {
			success = false;
			Log.e("authLogin exception", e.toString(), e);
			setErrorCode("C0000501");
			throw new PNXClientException("C0000501", e);
		}
		Log.d("authLogin END Time", String.valueOf((System.currentTimeMillis() - beginTime)));
		return success;
	}
	/**
	 * The QR string carries the gateway in field 0 and the challenge in field 1. For example
	 * "gw,xyz" gives gateway_ip "gw" and original "xyz". String.split drops trailing empty fields,
	 * so "gw," yields one element and is rejected with C1000000. A null QRStr fails in split and
	 * ends as C0000501.
	 */
	protected boolean QRAuth(String QRStr, String ip, int port, String CertId, String CertPwd, String customAttributes) throws PNXClientException {
		reset();
		long beginTime = System.currentTimeMillis();
		try{
			String gateway_ip;
			String original;
			String[] qrcode = QRStr.split(",");
			if (qrcode.length > 1) {
				gateway_ip = qrcode[0];
				original = qrcode[1];
			} else {
				throw new PNXClientException(
						"C1000000", new Exception("二维码格式有误"));
			}
			// A non-empty ip argument overrides the gateway taken from the QR string; the port is
			// always taken from the argument.
			if (!(null == ip || "".equals(ip))) {
				gateway_ip = ip;
			}
			authService.setStrGWIP(gateway_ip);
			authService.setGwPort(port);
			String[] result = genCertSignData(CertId, original, CertPwd);
			AuthRequest  request = createAuthRequest(result, original, "11", customAttributes);
			AuthResult authinfo = authService.authGWServer(request);
			success = isAuthPass(authinfo);
		}catch (SocketTimeoutException e) {
			success = false;
			Log.e("authLogin exception", e.toString(), e);
			setErrorCode("C0000502");
			throw new PNXClientException("C0000502", e);
		}catch (PNXClientException e) {
			success = false;
			Log.e("authLogin exception", e.toString(), e);
			setErrorCode(e.getErrorCode());
			throw e;
		}catch (Exception e) {
			success = false;
			Log.e("authLogin exception", e.toString(), e);
			setErrorCode("C0000501");
			throw new PNXClientException("C0000501", e);
		}
		Log.d("authLogin END Time", String.valueOf((System.currentTimeMillis() - beginTime)));
		return success;
	}
	/**
	 * PFX counterpart of the QR login above: same parsing and override, but the key comes from the
	 * PKCS#12 bytes.
	 */
	protected boolean QRAuth(String QRStr, String ip, int port, byte[] pfx, String password, String customAttributes) throws PNXClientException {
		reset();
		long beginTime = System.currentTimeMillis();
		try{
			String gateway_ip;
			String original;
			String[] qrcode = QRStr.split(",");
			if(qrcode.length > 1){
				gateway_ip = qrcode[0];
				original = qrcode[1];
			}else{
				throw new PNXClientException("C1000000", new Exception("二维码格式有误"));
			}
			if(!(null == ip || "".equals(ip))){
				gateway_ip = ip;
			}
			authService.setStrGWIP(gateway_ip);
			authService.setGwPort(port);
			String[] result = genCertSignDataPfx(pfx, original, password);
			AuthRequest  request = createAuthRequest(result, original, "11", customAttributes);
			AuthResult authinfo = authService.authGWServer(request);
			success = isAuthPass(authinfo);
		}catch (SocketTimeoutException e) {
			success = false;
			Log.e("authLogin exception", e.toString(), e);
			setErrorCode("C0000502");
			throw new PNXClientException("C0000502", e);
		}catch (PNXClientException e) {
			success = false;
			Log.e("authLogin exception", e.toString(), e);
			setErrorCode(e.getErrorCode());
			throw e;
		}catch (Exception e) {
			success = false;
			Log.e("authLogin exception", e.toString(), e);
			setErrorCode("C0000501");
			throw new PNXClientException("C0000501", e);
		}
		Log.d("authLogin END Time", String.valueOf((System.currentTimeMillis() - beginTime)));
		return success;
	}
	/**
	 * Uses the gateway from the QR string with no override. The port is not set here, so
	 * authService keeps the port from its last configuration.
	 */
	protected boolean QRAuth(String QRStr, String CertId, String CertPwd, String customAttributes ) throws PNXClientException {
		reset();
		long beginTime = System.currentTimeMillis();
		try{
			String gateway_ip;
			String original;
			String[] qrcode = QRStr.split(",");
			if(qrcode.length > 1){
				gateway_ip = qrcode[0];
				original = qrcode[1];
			}else{
				throw new PNXClientException("C1000000", new Exception("二维码格式有误"));
			}
			authService.setStrGWIP(gateway_ip);
			String[] result = genCertSignData(CertId, original, CertPwd);
			AuthRequest  request = createAuthRequest(result, original, "11", customAttributes);
			AuthResult authinfo = authService.authGWServer(request);
			success = isAuthPass(authinfo);
		}catch (SocketTimeoutException e) {
			success = false;
			Log.e("authLogin exception", e.toString(), e);
			setErrorCode("C0000502");
			throw new PNXClientException("C0000502", e);
		}catch (PNXClientException e) {
			success = false;
			Log.e("authLogin exception", e.toString(), e);
			setErrorCode(e.getErrorCode());
			throw e;
		}catch (Exception e) {
			success = false;
			Log.e("authLogin exception", e.toString(), e);
			setErrorCode("C0000501");
			throw new PNXClientException("C0000501", e);
		}
		Log.d("authLogin END Time", String.valueOf((System.currentTimeMillis() - beginTime)));
		return success;
	}
	/**
	 * Delegates with a null ip, so the gateway from the QR string is used.
	 */
	protected boolean ScanedQRcode(String QRStr, int gateway_port) throws PNXClientException {
		return ScanedQRcode(QRStr,gateway_port,null);
	}
	/**
	 * Tells the gateway that the QR code was scanned by sending the challenge to the
	 * jit_qrcode_scanning path. It returns true only when the parsed reply has error code "0". A
	 * null reply or any other code returns false. success is not set on any returning path.
	 */
	protected boolean ScanedQRcode(String QRStr, int gateway_port, String ip) throws PNXClientException {
		reset();
		long beginTime = System.currentTimeMillis();
		try{
			String gateway_ip;
			String original;
			String[] qrcode = QRStr.split(",");
			if(qrcode.length > 1){
				gateway_ip = qrcode[0];
				original = qrcode[1];
			}else{
				throw new PNXClientException(
						"C1000000", new Exception("二维码格式有误"));
			}
			if(null != ip && !ip.isEmpty()){
				gateway_ip = ip;
			}
			ConnectParam param = new ConnectParam(gateway_ip, gateway_port, "",1);
			// The challenge is appended to the query exactly as it appears in the QR string.
			param.setPath("jit_qrcode_scanning?jit_qrcode=" + original);
			byte[] retxml = ConnectFactory.getConnect("httpclient").connServer(param);
			// Both early returns skip the elapsed-time log at the end of the method.
			if(null == retxml){
				return false;
			}
			AuthResult authinfo = GwReponseParse.parseAuthXml(retxml);
			if(authinfo.getErrorcode().equals("0")){
				return true;
			}
		}catch (SocketTimeoutException e) {
			success = false;
			Log.e("authLogin exception", e.toString(), e);
			setErrorCode("C0000502");
			throw new PNXClientException("C0000502", e);
		}catch (PNXClientException e) {
			success = false;
			Log.e("authLogin exception", e.toString(), e);
			setErrorCode(e.getErrorCode());
			throw e;
		}catch (Exception e) {
			success = false;
			Log.e("authLogin exception", e.toString(), e);
			setErrorCode("C0000501");
			throw new PNXClientException("C0000501", e);
		}
		Log.d("authLogin END Time", String.valueOf((System.currentTimeMillis() - beginTime)));
		return false;
	}
	/**
	 * Passes null and 0, meaning keep the gateway from the QR string and keep the port already on
	 * authService.
	 */
	protected boolean QRAuthorize(String QRStr, String customAttributes ) throws PNXClientException {
		return QRAuthorize(QRStr,customAttributes,null,0);
	}
	/**
	 * Needs at least three QR fields: gateway, random value and app flag. For example "gw,r1,appA"
	 * gives random "r1" and appFlag "appA". This method does not call reset, but success is still
	 * written on every path.
	 */
	protected boolean QRAuthorize(String QRStr, String customAttributes,
								  String ip, int port) throws PNXClientException {
		long beginTime = System.currentTimeMillis();
		try{
			String gateway_ip;
			String random;
			String appFlag;
			final String[] qrcode = QRStr.split(",");
			if(qrcode.length > 2){
				gateway_ip = qrcode[0];
				random = qrcode[1];
				appFlag = qrcode[2];
			}else{
				throw new PNXClientException("C1000000", new Exception("二维码格式有误"));
			}
			if(null != ip && !ip.isEmpty()){
				gateway_ip = ip;
			}
			authService.setStrGWIP(gateway_ip);
			if(0 != port){
				authService.setGwPort(port);
			}
			AuthorizeRequest request = new AuthorizeRequest(random,appFlag,customAttributes);
			AuthorizeResult result = authService.qrAuthorize(request);
			success = result.isSuccess();
			if(!success){
				// A rejected authorization is turned into an exception carrying the gateway's own
				// code and message. The PNXClientException catch then records that code through
				// setErrorCode.
				throw new PNXClientException(result.getCode(), result.getMessage());
			}
		}catch (SocketTimeoutException e) {
			success = false;
			Log.e("authLogin exception", e.toString(), e);
			setErrorCode("C0000502");
			throw new PNXClientException("C0000502", e);
		}catch (PNXClientException e) {
			success = false;
			Log.e("authLogin exception", e.toString(), e);
			setErrorCode(e.getErrorCode());
			throw e;
		}catch (Exception e) {
			success = false;
			Log.e("authLogin exception", e.toString(), e);
			setErrorCode("C0000501");
			throw new PNXClientException("C0000501", e);
		}
		Log.d("authLogin END Time", String.valueOf((System.currentTimeMillis() - beginTime)));
		return success;
	}

	/**
	 * Returns field 2 of the QR string. Fewer than three fields, or a null string, both end as
	 * C1000000.
	 */
	public String GetAppNameFromQRStr(String QRStr) throws PNXClientException{
		String str="";
		try {
			String [] qrcode = QRStr.split(",");
			str = qrcode[2];
		} catch (Exception e) {
			setErrorCode("C1000000");
			throw new PNXClientException("C1000000", e);
		}
		return str;
	}

	public boolean logout() throws PNXClientException {
		return authService.logout();
	}

	/**
	 * Reads field 3 as a millisecond timestamp and formats it with the default pattern. A missing
	 * field or a non-numeric value ends as C1000000.
	 */
	public String GetQRTimeFromQRStr(String QRStr) throws PNXClientException{
		String str ="";
		try {
			String[] qrcode = QRStr.split(",");
			str = qrcode[3];
			str = timeStamp2Date(str,null);
		} catch (Exception e) {
			setErrorCode("C1000000");
			throw new PNXClientException("C1000000", e);
		}
		return str;
	}

	/**
	 * Despite the parameter name, the value is passed to Date(long) and so is read as milliseconds
	 * since the epoch. For example "1000" is one second after the epoch and is formatted in the
	 * device's default time zone. null, "" and the literal "null" return ""; a non-numeric value
	 * throws NumberFormatException to the caller.
	 */
	public static String timeStamp2Date(String seconds,String format) {
		String returnString = "";
		if(seconds == null || seconds.isEmpty() || seconds.equals("null")){
			return "";	
		}
		if(format == null || format.isEmpty()){
			format = "yyyy-MM-dd HH:mm:ss";
		}
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		returnString = sdf.format(new Date(Long.valueOf(seconds)));
		return returnString;
	}

	/**
	 * Returns {certificate Base64, signature Base64, encryption mechanism id, digest mechanism
	 * id}, the index order createAuthRequest reads. The RSA ids are the default, and both switch
	 * to the SM2 ids when the certificate is SM2. Any failure, including an unparsable
	 * certificate, becomes C0000703.
	 */
	private String[] genSignData(byte[] cert, byte[] signedData) throws PNXClientException {
		long beginTime = System.currentTimeMillis();
		String signalGid = rsaSignType.getEncrptyMechanism();
		String algid = rsaSignType.getDigestMechanism();
		try {
			X509Cert x509 = new X509Cert(cert);
			if (CommonUtil.isSM2Cert(x509)) {
				signalGid = sm2SignType.getEncrptyMechanism();
				algid = sm2SignType.getDigestMechanism();
			}
			String[] result = {new String(org.bouncycastle.util.encoders.Base64.encode(cert)),
					new String(org.bouncycastle.util.encoders.Base64.encode(signedData)), signalGid, algid};
			Log.d("getCertSingData END Time", String.valueOf((System.currentTimeMillis() - beginTime)));
			return result;
		} catch (Exception e) {
			String s ="C0000703";
			throw new PNXClientException(s, e);
		}
	}
	/**
	 * The challenge is Base64-decoded so that the raw bytes are signed, while createAuthRequest
	 * still sends the original encoded string alongside the signature. The key and certificate
	 * come from queryKeyEntry, and the mechanism ids follow the certificate type as in
	 * genSignData.
	 */
	private String[] genCertSignData(String alias, String original, String pwd) throws PNXClientException{
		long beginTime = System.currentTimeMillis();
		String mechanismType = rsaSignType.getSignMechanism();
		String signalGid = rsaSignType.getEncrptyMechanism();
		String algid = rsaSignType.getDigestMechanism();
		try {
			KeyEntry keyEntry = queryKeyEntry(alias, pwd);
			if(CommonUtil.isSM2Cert(keyEntry.getCert())){
				mechanismType = sm2SignType.getSignMechanism();
				signalGid = sm2SignType.getEncrptyMechanism();
				algid = sm2SignType.getDigestMechanism();
			}
			byte[] srcByte = org.bouncycastle.util.encoders.Base64.decode(original);
			Session session = keyStoreHandler.getSession();
			byte[] signedData = session.sign(new Mechanism(mechanismType),keyEntry.getKey(), srcByte);
			String[] result = { new String(org.bouncycastle.util.encoders.Base64.encode(keyEntry.getCert().getEncoded())),new String(org.bouncycastle.util.encoders.Base64.encode(signedData)),signalGid,algid};
			Log.d("getCertSingData END Time", String.valueOf((System.currentTimeMillis() - beginTime)));
			return result; 
		} catch (PNXClientException e) {
			throw e;
		} catch (Exception e) {
			String s =  (isHardCard() ? "C0000701" :
					"C0000202");
			throw new PNXClientException(s, e);
		} 
	}
	/**
	 * Default-card signing always reports the SM2 mechanism ids. The password is set on
	 * keyStoreHandler before signing because defaultSign takes no password argument.
	 */
	private String[] genCertSignData(String original, String pwd) throws PNXClientException{
		long beginTime = System.currentTimeMillis();
		String signalGid = sm2SignType.getEncrptyMechanism();
		String algid = sm2SignType.getDigestMechanism();
		try {
			byte[] srcByte = org.bouncycastle.util.encoders.Base64.decode(original);
			keyStoreHandler.setPrivateKeyPassWord(pwd);
			// The session must be a JExtCardLib; any other type throws ClassCastException, mapped
			// below. defaultSign returns the signature at index 0 and the certificate at index 1,
			// which is the reverse of the result array's order.
			List<byte[]> signList = ((JExtCardLib) keyStoreHandler.getSession()).defaultSign(null, null, srcByte);
			byte[] signedData = signList.get(0);
			byte[] certedData = signList.get(1);
			String[] result = { new String(org.bouncycastle.util.encoders.Base64.encode(certedData)),new String(org.bouncycastle.util.encoders.Base64.encode(signedData)),signalGid,algid};
			Log.d("genCertSignData END Time", String.valueOf((System.currentTimeMillis() - beginTime)));
			return result; 
		} catch (PNXClientException e) {
			throw e;
		} catch (Exception e) {
			String s =  (isHardCard() ? "C0000701" :
					"C0000202");
			throw new PNXClientException(s, e);
		}

	}

	/**
	 * Loads the key entry from PKCS#12 bytes but still signs through keyStoreHandler's session. A
	 * null pwd fails at toCharArray and is mapped like any other error.
	 */
	private String[] genCertSignDataPfx(byte[] input, String original, String pwd) throws PNXClientException{
		long beginTime = System.currentTimeMillis();
		String mechanismType = rsaSignType.getSignMechanism();
		String signalGid = rsaSignType.getEncrptyMechanism();
		String algid = rsaSignType.getDigestMechanism();
		try {
			KeyEntry keyEntry = FileUtil.loadP12File(input,pwd.toCharArray());
			if(CommonUtil.isSM2Cert(keyEntry.getCert())){
				mechanismType = sm2SignType.getSignMechanism();
				signalGid = sm2SignType.getEncrptyMechanism();
				algid = sm2SignType.getDigestMechanism();
			}
			byte[] srcByte = org.bouncycastle.util.encoders.Base64.decode(original);
			Session session = keyStoreHandler.getSession();
			byte[] signedData = session.sign(new Mechanism(mechanismType),keyEntry.getKey(), srcByte);
			String[] result = { new String(org.bouncycastle.util.encoders.Base64.encode(keyEntry.getCert().getEncoded())),new String(org.bouncycastle.util.encoders.Base64.encode(signedData)),signalGid,algid};
			Log.d("getCertSingData END Time", String.valueOf((System.currentTimeMillis() - beginTime)));
			return result; 
		} catch (PNXClientException e) {
			throw e;
		} catch (Exception e) {
			String s = (isHardCard() ? "C0000701" :
				"C0000202");
			throw new PNXClientException(s, e);
		}
	}

	/**
	 * Copies the four-element array from the gen* methods into the request in fixed index order,
	 * so all four methods must keep that order.
	 */
	private AuthRequest createAuthRequest(String[] certSingData, String original, String authmode, String customAttributes){
		AuthRequest authreq = new AuthRequest();
		authreq.setAuthmode(authmode);
		authreq.setCERTB64(certSingData[0]);
		authreq.setSINGDATA(certSingData[1]);
		authreq.setSIGNALGID(certSingData[2]);
		authreq.setALGID(certSingData[3]);
		authreq.setORIGINAL(original);
		try {
			// customAttributes is form-encoded; for example "a b&c" becomes "a+b%26c" and "" stays
			// "". A null value makes URLEncoder throw NullPointerException, which this catch does
			// not handle, so it reaches the caller's generic catch as C0000501.
			authreq.setCustomAttributes(URLEncoder.encode(customAttributes, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		authreq.setClientip("10.0.2.2");
		return authreq;
	}

	/**
	 * Never returns false: a null result, or any error code other than "0", throws C0000501. The
	 * gateway's code and message are kept as text; for example code "12" with message "bad" gives
	 * "[12] bad".
	 */
	private boolean isAuthPass(AuthResult authinfo) throws PNXClientException{
		boolean isPass = true;
		if (null == authinfo) {
			throw new PNXClientException("C0000501");
		} else if (!"0".equals(authinfo.getErrorcode())) {
			String g_msg = CommonUtil.buildString("[", authinfo.getErrorcode(), "] ", authinfo.getErrormsg());
			throw new PNXClientException("C0000501", g_msg);
		}
		return isPass;
	}

	/**
	 * Like isAuthPass, but the gateway code A00F0D09 is checked before the generic non-zero case
	 * so it gets C0000503 instead of C0000501.
	 */
	private boolean isOAuthPass(AuthResult authinfo) throws PNXClientException{
		boolean isPass = true;
		if (null == authinfo) {
			throw new PNXClientException("C0000501");
		}else if("A00F0D09".equals(authinfo.getErrorcode())){
			String g_msg = CommonUtil.buildString("[", authinfo.getErrorcode(), "] ", authinfo.getErrormsg());
			throw new PNXClientException("C0000503", g_msg);
		}else if (!"0".equals(authinfo.getErrorcode())) {
			String g_msg = CommonUtil.buildString("[", authinfo.getErrorcode(), "] ", authinfo.getErrormsg());
			throw new PNXClientException("C0000501", g_msg);
		}
		return isPass;
	}

	/**
	 * Refuses with C0000503 unless the latest login on this instance succeeded.
	 */
	protected byte[] getAppAttribute(String strServerAddress, int serverPort, String strAttributeKey) throws PNXClientException {
		if(!success) throw new PNXClientException("C0000503");
		return authService.getAppAttribute(strServerAddress,serverPort,strAttributeKey);
	}

	/**
	 * Needs a successful login first, like getAppAttribute; otherwise it throws C0000503.
	 */
	protected String createLocalProxyServer(String appServerAddress,int appServerPort)
			throws PNXClientException {
		if(!success) throw new PNXClientException("C0000503");
		return authService.createAppProxyService(appServerAddress,appServerPort);
	}

	/**
	 * Returns null rather than a stale result whenever the latest login failed or reset was called
	 * since.
	 */
	protected AuthResult getAuthResult(){
		return (!success) ? null : authService.getAuthResult();
	}

	/**
	 * Gated on success in the same way as getAuthResult.
	 */
	protected AppInfo getSelectedAppInfo(){
		return (!success) ? null : authService.getSelectedAppInfo();
	}

	/**
	 * Not gated on success, so a proxy can be closed after a failed or reset login.
	 */
	protected int closeLocalProxyServer(String strLocalServer) throws PNXClientException{
		return authService.closeAppProxyService(strLocalServer);
	}

	/**
	 * Runs the base reset and then clears success, so a new attempt never inherits a previous
	 * pass. Every method that starts a login calls it first, except QRAuthorize.
	 */
	@Override
	protected void reset(){
		super.reset();
		success = false;
	}
}
