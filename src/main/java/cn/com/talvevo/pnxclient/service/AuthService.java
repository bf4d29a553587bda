/*
 * Runs a client session against one security gateway: it fetches the login original, sends the
 * signed login, and then uses the returned session to look up applications, open local proxies,
 * authorize QR codes, download certificates and log out. The gateway address and port are shared
 * by every request and come from the constructor, the setters or askGWServer. authResult, set by
 * the two login methods, holds the token and application list that qrAuthorize, logout,
 * getAppAttribute and createAppProxyService need, so a login must come first. selectedAppInfo
 * caches the last matched application and is cleared on each login.
 */
package cn.com.talvevo.pnxclient.service;

import android.text.TextUtils;

import cn.com.talvevo.pnxclient.exception.PNXClientException;
import cn.com.talvevo.pnxclient.log.Log;
import cn.com.talvevo.pnxclient.net.ConnectFactory;
import cn.com.talvevo.pnxclient.net.ConnectParam;
import cn.com.talvevo.pnxclient.net.GwReponseParse;
import cn.com.talvevo.pnxclient.pojo.AppAddress;
import cn.com.talvevo.pnxclient.pojo.AppInfo;
import cn.com.talvevo.pnxclient.pojo.AskInfo;
import cn.com.talvevo.pnxclient.pojo.AuthRequest;
import cn.com.talvevo.pnxclient.pojo.AuthResult;
import cn.com.talvevo.pnxclient.pojo.AuthorizeRequest;
import cn.com.talvevo.pnxclient.pojo.AuthorizeResult;
import cn.com.talvevo.pnxclient.pojo.CertPlugin;
import cn.com.talvevo.pnxclient.pojo.GA.CertDownloadRequest;
import cn.com.talvevo.pnxclient.pojo.GA.CertDownloadResponse;
import cn.com.talvevo.pnxclient.pojo.IpAddress;
import cn.com.talvevo.pnxclient.pojo.PortScope;
import cn.com.talvevo.pnxclient.pojo.ProxyServerRequest;
import cn.com.talvevo.pnxclient.util.CommonUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Title: AuthService.java
 * @Description: 认证服务
 */
public class AuthService {
	/**
	 * Gateway host and port used by every request; askGWServer overwrites both, so later calls go
	 * to the gateway it was last given.
	 */
	private String strGWIP;
	private int gwPort = 443;
	/**
	 * Cache of the application last found by findApp, stamped with the address and port it was
	 * matched for.
	 */
	private AppInfo selectedAppInfo = null;
	private ForwardProxyService proxyService;
	/**
	 * Session from the last login, or null before one; its token and application list drive the
	 * later calls.
	 */
	private AuthResult authResult;
	private AuthorizeResult authorizeResult = null;
	public AuthService(){
	}
	public AuthService( String strGWIP, int intServerPort){
		this.strGWIP = strGWIP;
		gwPort = intServerPort;
	}
	/**
	 * @Description: 获取认证原文
	 * @param strGWIP 网关地址
	 * @param intServerPort 网关端口
	 * @return 原文
	 * @throws Exception
	 */
	public String askGWServer(String strGWIP, int intServerPort)
			throws Exception {
		long begintime = System.currentTimeMillis();
		this.strGWIP = strGWIP;
		gwPort = intServerPort;
		Log.d("AskGWServer INPARAM: ", new StringBuilder("gw_ip=").append(strGWIP)
				.append(", gw_port=").append(intServerPort).toString());
		// Path /clientAsk with a Service-Type header of clientAskService; among the requests in
		// this class, only this one calls setAbort(false).
		ConnectParam param = new ConnectParam(strGWIP, intServerPort,
				"/clientAsk", 1);
		Map<String,String> headerParams = new HashMap<String,String>();
		headerParams.put("Service-Type", "clientAskService");
		param.setHeaderParams(headerParams);
		param.setAbort(false);
		byte[] bytRet = ConnectFactory.getConnect("httpclient")
				.connServer(param);
		// No reply, an unparseable reply, a non-zero error code and a missing original all end in
		// C0000501.
		if (bytRet == null) {
			throw new PNXClientException("C0000501");
		}
		Log.d("AskGWServer OUTPARAM: ", new String(bytRet,"UTF-8"));

		AskInfo askInfo = GwReponseParse.getAskInfo(bytRet);
		if (askInfo == null) {
			throw new PNXClientException("C0000501");
		}
		// Any error code other than "0" becomes the exception text; for example, code 12 with
		// message busy gives "[12] busy".
		if (!"0".equals(askInfo.getErrorcode())) {
			StringBuilder g_msg = new StringBuilder().append("[")
					.append(askInfo.getErrorcode())
					.append("] ")
					.append(askInfo.getErrormsg());
			throw new PNXClientException("C0000501",
					g_msg.toString());
		}

		long endtime = System.currentTimeMillis() - begintime;
		Log.d("askGWServer END Time", new StringBuilder().append(endtime).toString());
		return fetchOriginal(askInfo);
	}

	/**
	 * @Description: 用户认证
	 * @param authreq 用户认证数据
	 * @return 认证结果
	 * @throws Exception
	 */
	public AuthResult authGWServer(AuthRequest authreq) throws Exception {
		long begintime = System.currentTimeMillis();
		// Login fields go to the gateway as HTTP headers; HashMap accepts null values, so an unset
		// field is still put into the map as null.
		Map<String,String> headerParams = new HashMap<String,String>();
		headerParams.put("Service-Type", "clientLoginService");
		headerParams.put("authmode", authreq.getAuthmode());
		headerParams.put("ALGID", authreq.getALGID());
		headerParams.put("SIGNALGID", authreq.getSIGNALGID());
		headerParams.put("CERTB64", authreq.getCERTB64());
		headerParams.put("SIGNDATA", authreq.getSINGDATA());
		headerParams.put("ORIGINAL", authreq.getORIGINAL());
		headerParams.put("clientip", authreq.getClientip());
		headerParams.put("CustomAttributes", authreq.getCustomAttributes());
		// hardwarefinger is the one optional header, added only when it is non-empty.
		if (!TextUtils.isEmpty(authreq.getHardwarefinger())) {
			headerParams.put("hardwarefinger", authreq.getHardwarefinger());
		}
		ConnectParam param = new ConnectParam(strGWIP, gwPort, "/clientAuth",
				1);
		param.setHeaderParams(headerParams);

		byte[] retauth = ConnectFactory.getConnect("httpclient")
				.connServer(param);
		// A missing reply returns null and leaves the earlier authResult and selectedAppInfo
		// untouched.
		if (retauth == null) {
			return null;
		}
		Log.d("AuthGWServer OUTPARAM: ", new String(retauth,"UTF-8"));

		authResult = GwReponseParse.parseAuthXml(retauth);
		// Cleared because the cached application came from the previous session's application
		// list; the next lookup searches the new one.
		selectedAppInfo = null;
		long endtime = System.currentTimeMillis() - begintime;
		Log.d("authGWServer END Time", endtime + "");
		return authResult;
	}
	/**
	 * @Description: 用户认证
	 * @param authreq 用户认证数据
	 * @return响应认证结果
	 * @throws Exception
	 */
public AuthResult authGWServerForOAuth(AuthRequest authreq) throws Exception {
		// Sends the same request as authGWServer plus client_id and redirect_uri headers, without
		// hardwarefinger, and parses the reply with the OAuth parser.
		long begintime = System.currentTimeMillis();
		Map<String,String> headerParams = new HashMap<String,String>();
		headerParams.put("Service-Type", "clientLoginService");
		headerParams.put("authmode", authreq.getAuthmode());
		headerParams.put("ALGID", authreq.getALGID());
		headerParams.put("SIGNALGID", authreq.getSIGNALGID());
		headerParams.put("CERTB64", authreq.getCERTB64());
		headerParams.put("SIGNDATA", authreq.getSINGDATA());
		headerParams.put("ORIGINAL", authreq.getORIGINAL());
		headerParams.put("clientip", authreq.getClientip());
		headerParams.put("client_id", authreq.getClient_id());
		headerParams.put("redirect_uri", authreq.getRedirect_uri());
		headerParams.put("CustomAttributes", authreq.getCustomAttributes());
		ConnectParam param = new ConnectParam(strGWIP, gwPort, "/clientAuth",
				1);
		param.setHeaderParams(headerParams);

		byte[] retauth = ConnectFactory.getConnect("httpclient")
				.connServer(param);
		if (retauth == null) {
			return null;
		}
		Log.d("AuthGWServer OUTPARAM: ", new String(retauth,"UTF-8"));

		authResult = GwReponseParse.parseOAuthXml(retauth);
		selectedAppInfo = null;
		long endtime = System.currentTimeMillis() - begintime;
		Log.d("authGWServerForOAuth END Time", endtime + "");
		return authResult;
	}
	
	/**
	 * 移动APP获取code
	 * @param authreq 用户认证数据
	 * @return 认证结果
	 * @throws Exception
	 */
	public AuthResult oauthForCode(AuthRequest authreq) throws Exception {
		long begintime = System.currentTimeMillis();
		
		// All parameters travel in the query string of jit_oauth_authorization, with
		// response_type=code and display=mobile fixed; no headers are set.
		ConnectParam param = new ConnectParam(strGWIP, gwPort, "", 1);
		// Values are URL encoded, so a redirect_uri with its own query stays one value.
		param.setPath("jit_oauth_authorization?service_token="+URLEncoder.encode(authreq.getServer_token(),"UTF-8")+"&response_type=code"+"&display=mobile"
				+"&client_id="+URLEncoder.encode(authreq.getClient_id(),"UTF-8")
				+"&redirect_uri="+URLEncoder.encode(authreq.getRedirect_uri(),"UTF-8"));
		byte[] retxml = ConnectFactory.getConnect("httpclient").connServer(param);
		if(retxml == null){
			return null;
		}
		else{
			Log.d("oauthForCode OUTPARAM: ", new String(retxml,"UTF-8"));
			// Held in a local, so this method does not replace the session stored in the
			// authResult field.
			AuthResult authResult = GwReponseParse.parseOAuthXml(retxml);
			long endtime = System.currentTimeMillis()-begintime;
			Log.e("oauthForCode END Time", endtime+"");
			return authResult;
		}
	}
	

	
	public AuthorizeResult qrAuthorize(AuthorizeRequest request) throws Exception{
		// Needs a prior login with a token; otherwise it raises C0000503, the same code logout
		// raises when no session exists.
		if(authResult == null || authResult.getToken() == null) {
			throw new PNXClientException("C0000503");
		}
		
		AuthorizeResult result = null;
		
		Map<String,String> mpHeader = new HashMap<String,String>();
		mpHeader.put("Service-Type", AuthorizeRequest.SERVICE_TYPE);
		
		ConnectParam param = new ConnectParam(strGWIP, gwPort, AuthorizeRequest.SERVICE_TYPE, 1);
		param.setHeaderParams(mpHeader);
		
		// The token must be copied in before generateXML, since the XML is built from the
		// request's fields at that moment.
		request.setToken(authResult.getToken());

		param.setBodyParams(request.generateXML());
		
		byte[] retauth = ConnectFactory.getConnect("httpclient").connServer(param);
		
		result = AuthorizeResult.fromXML(retauth); 
		
		return result;
	}
	
	/**
	 * @Description: 终止会话
	 * @return 是否成功
	 * @throws PNXClientException
	 */
	public boolean logout () throws PNXClientException {
		// Sends the session token as a header to the logout path. The reply is not read, so true
		// means only that no exception was thrown.
		if(authResult != null && authResult.getToken() != null) {
			Map<String,String> headerParams = new HashMap<String,String>();
			headerParams.put("token", authResult.getToken());
			ConnectParam param = new ConnectParam(strGWIP, gwPort, "/jit_client/logoutService", 1);
			param.setHeaderParams(headerParams);
			
			try {
				ConnectFactory.getConnect("httpclient").connServer(param);
				return true;
			} catch (Throwable t) {
				Log.e("logout exception: ", t.getMessage());
				throw new PNXClientException("C0000501");
			}
		} else {
			Log.e("logout", "authResult:" + authResult);
			throw new PNXClientException("C0000503");
		}
	}

	/**
	 * @Description: 获取用户登录消息源
	 * @param askInfo 安全网关策略内容
	 * @return 原文
	 * @throws PNXClientException
	 */
	private String fetchOriginal(AskInfo askInfo) throws PNXClientException {
		// Returns the original from the policy's cert plugin; a missing plugin or an empty
		// original both raise C0000501.
		CertPlugin cpigplugin = askInfo.getCertplugin();			
		String origilnal = null;
		if (cpigplugin != null) {
			origilnal = cpigplugin.getOriginal();
		}
		if (CommonUtil.isEmpty(origilnal)) {
			throw new PNXClientException("C0000501");
		}
		return origilnal;
	}
	
	/**
	 * @Description: 客户请求应用属性
	 * @param strServerAddress 应用地址
	 * @param serverPort 应用端口
	 * @param strAttributeKey 应用属性键
	 * @return 字节数据
	 * @throws PNXClientException
	 */
	public byte[] getAppAttribute (String strServerAddress, int serverPort, String strAttributeKey) throws PNXClientException {
		// The matched application is stored in selectedAppInfo, so getSelectedAppInfo returns it
		// afterwards.
		selectedAppInfo = findApp(strServerAddress, serverPort);
		if (selectedAppInfo == null) {
			throw new PNXClientException("C0000602");
		}
		Map<?, ?> attrs = selectedAppInfo.getAttributeMap();
		String attribute = (String) attrs.get(strAttributeKey);
		// A missing key gives null; otherwise the result is the value's bytes in the platform
		// default charset.
		return attribute == null ? null : attribute.getBytes();
	}
	
	/**
	 * @Description: 客户请求应用信息
	 * @return应用信息， 请求前必确保初始化认证是成功的
	 */
	public AppInfo getSelectedAppInfo () {
		return selectedAppInfo;
	}
	
	/**
	 * @Description: 客户请求服务端认证数据
	 * @return 服务端认证数据
	 */
	public AuthResult getAuthResult () {
		return authResult;
	}
	
	/**
	 * @Description: 客户请求应用信息
	 * @param strServerAddress应用地址
	 * @param serverPort应用端口
	 * @return应用信息
	 */
	private AppInfo findApp (String strServerAddress, int serverPort) {
		AppInfo appInfo = null;
		boolean found = false;
		
		// Reuses the cached application when its stamped address and port (the port compared as a
		// string) equal the request. Otherwise it scans authResult's application list in order and
		// takes the first match.
		if (selectedAppInfo == null || !selectedAppInfo.getAppServerAddress().equals(strServerAddress) || !selectedAppInfo.getAppServerPort().equals(String.valueOf(serverPort))) {
			AppInfo[] apps = authResult.getAppinfos();
			for (int i = 0; i < apps.length; i ++) {
				AppInfo app = apps[i];
				boolean able = selectApp(app, strServerAddress, serverPort);
				if (able){
					// Stamps the requested address and port on the match so the cache check above
					// recognises the same pair next time; port 8080 is stored as the string
					// "8080".
					app.setAppServerAddress(strServerAddress);
					app.setAppServerPort(new StringBuilder().append(serverPort).toString());
					appInfo = app;
					found = true;
					break;
				}
			}
			
			if (!found) {
				// No match gives null, which both callers turn into C0000602.
				return null;
			}
		} else {
			appInfo = selectedAppInfo;
		}
		
		return appInfo;
	}
	
	/**
	 * @Description: 根据配置方式选择应用信息
	 * @param app 应用信息
	 * @param ipAddr应用地址
	 * @param port应用端口
	 * @return选择正确
	 */
	//access_type为1时，在appaddress的ip列表和端口范围中匹配应用地址与端口
	private boolean selectApp (AppInfo app, String ipAddr, int port) {
		boolean isMatching_ip = false;
		boolean isMatching_port = false;
		//app:access_type
		String str_access_type = app.getAccess_type();
		// Both an address range and a port range must match. Port ranges include their ends, so
		// with 8000-8100 the ports 8000 and 8100 match and 8101 does not. Any access_type other
		// than "1" leaves both flags false, so that app is never chosen.
		if("1".equals(str_access_type)){
			AppAddress appAddress = app.getAppAddress();
			
			List<IpAddress> ipList = appAddress.getIpList();
			for(IpAddress ipadd :ipList){
				isMatching_ip = this.matchIpAddress(ipadd, ipAddr);
				if(isMatching_ip){
					break;
				}
			}
			List<PortScope> tcpPorts =appAddress.getTcpPorts();
			for(PortScope portscope :tcpPorts){
				int startport = Integer.valueOf(portscope.getStartPort());
				int endport = Integer.valueOf(portscope.getEndPort());
				if(port >= startport && port <= endport){
					isMatching_port = true;
					break;
				}
			}
		}
		
		if("2".equals(str_access_type)){
		}
		return isMatching_ip && isMatching_port;
	}

	/**
	 * 判断应用ip是否在ipadd的地址范围中
	 * @param ipadd 地址范围
	 * @param ip 应用ip
	 * @return 是否匹配
	 */
	private boolean matchIpAddress(IpAddress ipadd, String ip){
		boolean isMatching_ip =false;
		String startAddr = ipadd.getStartAddre();
		String endAddre = ipadd.getEndAddre();
		// An empty start address never matches. An ip equal to either bound does match, which
		// makes the bounds inclusive even though the numeric test below is strict.
		if(CommonUtil.isEmpty(startAddr)){
			return isMatching_ip;
		}else if(startAddr.equals(ip)||endAddre.equals(ip)){
			isMatching_ip = true;
			return isMatching_ip;
		}else if("0".equals(ipadd.getIsdomain())){
			int index = startAddr.lastIndexOf(".");
			String strAddress = startAddr.substring(0, index);
			
			if(ip.startsWith(strAddress + ".")){
				// The start address's index also fits ip, because startsWith has just shown ip has
				// the same prefix, so its last part also begins at index + 1.
				int ipint = Integer.valueOf(ip.substring(index+1));
				int startint = Integer.valueOf(startAddr.substring(index+1));
				int endint = Integer.valueOf(endAddre.substring(index+1));
				if(ipint >startint && ipint < endint){
					isMatching_ip = true;
				}
			}
		}
		return isMatching_ip;
	}
	
	/**
	 * @Description: 客户应用代理服务请求地址
	 * @param strServerAddress 应用地址
	 * @param serverPort 应用端口
	 * @return 本地代理地址
	 * @throws PNXClientException
	 */
	public String createAppProxyService (String strServerAddress, int serverPort) throws PNXClientException {
		// One ForwardProxyService is created lazily and kept, so closeAppProxyService can reach
		// the proxies it opened.
		if (proxyService == null) {
			proxyService = new ForwardProxyService();
		}
		
		selectedAppInfo = findApp(strServerAddress, serverPort);
		if (selectedAppInfo == null) {
			throw new PNXClientException("C0000602");
		}
		
		// The proxy request combines the gateway host, the session's proxy port and token, and the
		// matched application.
		ProxyServerRequest request = new ProxyServerRequest();
		request.setGwAddress(strGWIP);
		request.setGwProxyPort(authResult.getProxyPort());
		request.setToken(authResult.getToken());
		request.setAppInfo(selectedAppInfo);
		String address = proxyService.createProxyServer(request);
		// An empty address raises C0000603 carrying the proxy service's own error message.
		if (CommonUtil.isEmpty(address)) {
			throw new PNXClientException("C0000603", proxyService.errorMsg());
		}
		 return address;
	}
	//GA证书下载
	CertDownloadResponse cdResponse;
	/**
	 * Sends the token and public certificate as headers to /GACertDownload and parses the reply;
	 * the parsed result is also kept in cdResponse.
	 */
	public CertDownloadResponse downloadCert(CertDownloadRequest cdRequest)
			throws Exception {
			
		Map<String,String> headerParams = new HashMap<String,String>();
		headerParams.put("Service-Type", "GACertDownload");
		headerParams.put("Token", cdRequest.getToken());
		headerParams.put("Public_Cert", cdRequest.getPublicCert());
		ConnectParam param = new ConnectParam(strGWIP, gwPort, "/GACertDownload", 1);
		param.setHeaderParams(headerParams);
		byte[] certDownloadMsg = ConnectFactory.getConnect("httpclient").connServer(param);

		
		if (certDownloadMsg == null) {
			cdResponse = null;
		}
		cdResponse = GwReponseParse.parseCertDwonloadMsg(certDownloadMsg);		
		return cdResponse;
	}

	
	/**
	 * @Description: 关闭本地代理服务
	 * @param address 代理服务地址
	 * @return代理服务编号
	 * @throws PNXClientException
	 */
	public int closeAppProxyService(String address) throws PNXClientException {
		// Closing works only after createAppProxyService has created the proxy service; before
		// that, C0000601 is raised.
		if (proxyService == null) {
			throw new PNXClientException("C0000601");
		}
		return proxyService.closeProxyServer(address);
	}
	public String getStrGWIP() {
		return strGWIP;
	}
	public void setStrGWIP(String strGWIP) {
		this.strGWIP = strGWIP;
	}
	public int getGwPort() {
		return gwPort;
	}
	public void setGwPort(int gwPort) {
		this.gwPort = gwPort;
	}
	
}
