package cn.com.talvevo.pnxclient.auth;

import android.content.Context;

import cn.com.talvevo.pnxclient.PNXClientSupport;
import cn.com.talvevo.pnxclient.exception.PNXClientException;
import cn.com.talvevo.pnxclient.pojo.AppInfo;
import cn.com.talvevo.pnxclient.pojo.AuthResult;

/**
 * The gateway login service: certificate and QR code logins, OAuth codes, application
 * attributes, the local proxy of a protected application, and logout. Made by
 * PNXClientContext.createAuthAskSupport().
 */
public class AuthAskSupport extends PNXClientSupport<AuthAskManager> {

	/** The gateway's port when the address names none. */
	public static final int DEFAULT_GATEWAY_PORT = 443;

	public AuthAskSupport() {
		super(new AuthAskManager());
	}

	/** The original the gateway gives to sign. */
	public String authToken(String gatewayIp, int gatewayPort) throws PNXClientException {
		return pnxManager.authToken(gatewayIp, gatewayPort);
	}

	/** Logs in with a signature over the original made elsewhere, and its certificate. */
	public boolean authLogin(String gatewayIp, int gatewayPort, String original, byte[] cert, byte[] signedData)
			throws PNXClientException {
		return pnxManager.authLogin(gatewayIp, gatewayPort, original, cert, signedData);
	}

	/** Logs in at the gateway "host" or "host:port" (port 443 when none is named). */
	public boolean authLogin(String gatewayAddress, String certAlias, String certPwd) throws PNXClientException {
		String host = gatewayAddress;
		int port = DEFAULT_GATEWAY_PORT;
		int colon = gatewayAddress == null ? -1 : gatewayAddress.lastIndexOf(':');
		if (colon > 0) {
			host = gatewayAddress.substring(0, colon);
			port = Integer.parseInt(gatewayAddress.substring(colon + 1).trim());
		}
		return pnxManager.authLogin(host, port, certAlias, certPwd);
	}

	public boolean authLogin(String gatewayIp, int gatewayPort, String certAlias, String certPwd)
			throws PNXClientException {
		return pnxManager.authLogin(gatewayIp, gatewayPort, certAlias, certPwd);
	}

	/** Logs in with the first certificate and the password the store keeps. */
	public boolean authLogin(Context context, String gatewayIp, int gatewayPort) throws PNXClientException {
		return pnxManager.authLogin(context, gatewayIp, gatewayPort);
	}

	/** Logs in with the PFX given. */
	public boolean authLoginPfx(String gatewayIp, int gatewayPort, byte[] pfx, String pwd) throws PNXClientException {
		return pnxManager.authLoginPfx(gatewayIp, gatewayPort, pfx, pwd);
	}

	/** Logs in for the OAuth client appid with its redirect url; the result holds the token. */
	public AuthResult authLogin(String gatewayIp, int gatewayPort, String appid, String url, String certAlias,
			String certPwd) throws PNXClientException {
		return pnxManager.authLogin(gatewayIp, gatewayPort, appid, url, certAlias, certPwd);
	}

	public AuthResult authLoginForOAuth(String gatewayIp, int gatewayPort, String certAlias, String certPwd)
			throws PNXClientException {
		return pnxManager.authLoginForOAuth(gatewayIp, gatewayPort, certAlias, certPwd);
	}

	/** An OAuth authorization code for the client, asked with the login's token. */
	public String oauthForCode(String gatewayIp, int gatewayPort, String token, String clientId, String url)
			throws PNXClientException {
		return pnxManager.oauthForCode(gatewayIp, gatewayPort, token, clientId, url);
	}

	/** Sends an authentication credential of the first certificate to the app url; its answer. */
	public String messageLogin(Context context, String appId, String appUrl) throws PNXClientException {
		return pnxManager.messageLogin(context, appId, appUrl);
	}

	/** Logs in by the QR code "gateway,original[,appFlag,time]" (at ip and port when given). */
	public boolean QRAuth(String QRStr, String ip, int port, String certId, String certPwd, String customAttributes)
			throws PNXClientException {
		return pnxManager.QRAuth(QRStr, ip, port, certId, certPwd, customAttributes);
	}

	public boolean QRAuth(String QRStr, String ip, int port, byte[] pfx, String pwd, String customAttributes)
			throws PNXClientException {
		return pnxManager.QRAuth(QRStr, ip, port, pfx, pwd, customAttributes);
	}

	public boolean QRAuth(String QRStr, String certId, String certPwd, String customAttributes)
			throws PNXClientException {
		return pnxManager.QRAuth(QRStr, certId, certPwd, customAttributes);
	}

	/** Tells the gateway the QR code was scanned. */
	public boolean ScanedQRcode(String QRStr, int gatewayPort, String ip) throws PNXClientException {
		return pnxManager.ScanedQRcode(QRStr, gatewayPort, ip);
	}

	/** Authorizes the QR code's login for this session's user. */
	public boolean QRAuthorize(String QRStr, String customAttributes, String ip, int port)
			throws PNXClientException {
		return pnxManager.QRAuthorize(QRStr, customAttributes, ip, port);
	}

	public String GetAppNameFromQRStr(String QRStr) throws PNXClientException {
		return pnxManager.GetAppNameFromQRStr(QRStr);
	}

	public String GetQRTimeFromQRStr(String QRStr) throws PNXClientException {
		return pnxManager.GetQRTimeFromQRStr(QRStr);
	}

	public boolean logout() throws PNXClientException {
		return pnxManager.logout();
	}

	/** The attribute of the application at the address and port, as the login listed it. */
	public byte[] fetchAppAttribute(String appServerAddress, int appServerPort, String attributeKey)
			throws PNXClientException {
		return pnxManager.getAppAttribute(appServerAddress, appServerPort, attributeKey);
	}

	/** Opens the local proxy of the application; its address "host:port". */
	public String createProxyServer(String appServerAddress, int appServerPort) throws PNXClientException {
		return pnxManager.createLocalProxyServer(appServerAddress, appServerPort);
	}

	/** Closes the local proxy of the address; 0 when closed. */
	public int closeProxyServer(String proxyAddress) throws PNXClientException {
		return pnxManager.closeLocalProxyServer(proxyAddress);
	}

	public AuthResult getAuthResult() {
		return pnxManager.getAuthResult();
	}

	public AppInfo getSelectedAppInfo() {
		return pnxManager.getSelectedAppInfo();
	}
}
