package cn.com.talvevo.pnxclient.net;

import cn.com.talvevo.pnxclient.pojo.AppAddress;
import cn.com.talvevo.pnxclient.pojo.AppInfo;
import cn.com.talvevo.pnxclient.pojo.AskInfo;
import cn.com.talvevo.pnxclient.pojo.AuthResult;
import cn.com.talvevo.pnxclient.pojo.CertPlugin;
import cn.com.talvevo.pnxclient.pojo.CertResponse;
import cn.com.talvevo.pnxclient.pojo.GetIdentifyCodeResponse;
import cn.com.talvevo.pnxclient.pojo.GetRandomResponse;
import cn.com.talvevo.pnxclient.pojo.IpAddress;
import cn.com.talvevo.pnxclient.pojo.PortScope;
import cn.com.talvevo.pnxclient.pojo.GA.CertDownloadResponse;
import cn.com.talvevo.pnxclient.pojo.SimpleElement;
import cn.com.talvevo.pnxclient.util.SimpleDOMParser;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the XML replies of the CA and the certificate service (the project's own format): one
 * child element of the root per field, named as the field (errorcode, errormsg, p7b, ...).
 * The security gateway answers in the same form; its login reply holds the applications as
 * appinfos/appinfo elements (fields as child elements, the address ranges as
 * appAddress/ipAddress and appAddress/portScope, the attributes as
 * attributes/attribute name="...").
 */
public class GwReponseParse {

	/** CERTMAKEBYIDENTIFIER and CERTUPDATE replies. */
	public static CertResponse parserCertResponse(byte[] xml) throws IOException {
		Map<String, String> f = fields(xml);
		CertResponse response = new CertResponse();
		response.setErrorcode(f.get("errorcode"));
		response.setErrormsg(f.get("errormsg"));
		response.setP7b(f.get("p7b"));
		response.setDoubleP7b(f.get("doubleP7b"));
		response.setDoubleEncryptedSessionKey(f.get("doubleEncryptedSessionKey"));
		response.setSessionKeyAlg(f.get("sessionKeyAlg"));
		response.setDoubleEncryptedPrivateKey(f.get("doubleEncryptedPrivateKey"));
		response.setCertPasswd(f.get("certPasswd"));
		response.setAlgo(f.get("algo"));
		return response;
	}

	/** CERTDOWNLOADBYIDENTIFIER and UNBINDINGBYIDENTIFIER replies. */
	public static CertResponse parserMCSCertResponse(byte[] xml) throws IOException {
		return parserCertResponse(xml);
	}

	/** GETRANDOM reply. */
	public static GetRandomResponse parserMCSUpdatedCertResponse(byte[] xml) throws IOException {
		Map<String, String> f = fields(xml);
		GetRandomResponse response = new GetRandomResponse();
		response.setErrorcode(f.get("errorcode"));
		response.setErrormsg(f.get("errormsg"));
		response.setRandom(f.get("random"));
		return response;
	}

	/** ACHIEVEIDENTIFIER reply. */
	public static GetIdentifyCodeResponse parserMCSIdentifyCodeResponse(byte[] xml) throws IOException {
		Map<String, String> f = fields(xml);
		GetIdentifyCodeResponse response = new GetIdentifyCodeResponse();
		response.setErrorcode(f.get("errorcode"));
		response.setErrormsg(f.get("errormsg"));
		return response;
	}

	/** The gateway's answer to clientAsk: the original to sign; null when there is no answer. */
	public static AskInfo getAskInfo(byte[] xml) throws IOException {
		SimpleElement root = root(xml);
		if (root == null) {
			return null;
		}
		AskInfo askInfo = new AskInfo();
		askInfo.setErrorcode(text(root, "errorcode"));
		askInfo.setErrormsg(text(root, "errormsg"));
		SimpleElement plugin = child(root, "certplugin");
		if (plugin != null) {
			CertPlugin certPlugin = new CertPlugin();
			certPlugin.setOriginal(text(plugin, "original"));
			askInfo.setCertplugin(certPlugin);
		}
		return askInfo;
	}

	/** The gateway's answer to a login (clientAuth) or a QR code scan. */
	public static AuthResult parseAuthXml(byte[] xml) throws IOException {
		SimpleElement root = root(xml);
		AuthResult result = new AuthResult();
		if (root == null) {
			return result;
		}
		result.setErrorcode(text(root, "errorcode"));
		result.setErrormsg(text(root, "errormsg"));
		result.setToken(text(root, "token"));
		result.setProxyPort(text(root, "proxyPort"));
		result.setAuthorizationCode(text(root, "authorizationCode"));
		List<AppInfo> apps = new ArrayList<AppInfo>();
		SimpleElement appinfos = child(root, "appinfos");
		for (SimpleElement app : children(appinfos, "appinfo")) {
			apps.add(appInfo(app));
		}
		result.setAppinfos(apps.toArray(new AppInfo[apps.size()]));
		return result;
	}

	/** The gateway's answer to an OAuth login or code request (jit_oauth_authorization). */
	public static AuthResult parseOAuthXml(byte[] xml) throws IOException {
		return parseAuthXml(xml);
	}

	/** The gateway's answer to a GA certificate download; null when there is no answer. */
	public static CertDownloadResponse parseCertDwonloadMsg(byte[] xml) throws IOException {
		return root(xml) == null ? null : new CertDownloadResponse();
	}

	private static AppInfo appInfo(SimpleElement app) {
		AppInfo info = new AppInfo();
		info.setAppServerAddress(text(app, "appServerAddress"));
		info.setAppServerPort(text(app, "appServerPort"));
		info.setUrl(text(app, "url"));
		info.setAccess_type(text(app, "access_type"));
		AppAddress address = new AppAddress();
		List<IpAddress> ips = new ArrayList<IpAddress>();
		List<PortScope> ports = new ArrayList<PortScope>();
		SimpleElement appAddress = child(app, "appAddress");
		for (SimpleElement ip : children(appAddress, "ipAddress")) {
			IpAddress ipAddress = new IpAddress();
			ipAddress.setStartAddre(text(ip, "startAddre"));
			ipAddress.setEndAddre(text(ip, "endAddre"));
			ipAddress.setIsdomain(text(ip, "isdomain"));
			ips.add(ipAddress);
		}
		for (SimpleElement port : children(appAddress, "portScope")) {
			PortScope scope = new PortScope();
			scope.setStartPort(text(port, "startPort"));
			scope.setEndPort(text(port, "endPort"));
			ports.add(scope);
		}
		address.setIpList(ips);
		address.setTcpPorts(ports);
		info.setAppAddress(address);
		Map<String, String> attributes = new HashMap<String, String>();
		for (SimpleElement attribute : children(child(app, "attributes"), "attribute")) {
			attributes.put(attribute.getAttribute("name"), attribute.getText());
		}
		info.setAttributeMap(attributes);
		return info;
	}

	private static SimpleElement root(byte[] xml) throws IOException {
		if (xml == null || xml.length == 0) {
			return null;
		}
		return new SimpleDOMParser().parse(new StringReader(new String(xml, "UTF-8")));
	}

	private static List<SimpleElement> children(SimpleElement parent, String name) {
		List<SimpleElement> found = new ArrayList<SimpleElement>();
		if (parent != null) {
			for (Object child : parent.getChildElements()) {
				if (name.equals(((SimpleElement) child).getTagName())) {
					found.add((SimpleElement) child);
				}
			}
		}
		return found;
	}

	private static SimpleElement child(SimpleElement parent, String name) {
		List<SimpleElement> found = children(parent, name);
		return found.isEmpty() ? null : found.get(0);
	}

	private static String text(SimpleElement parent, String name) {
		SimpleElement element = child(parent, name);
		return element == null ? null : element.getText();
	}

	private static Map<String, String> fields(byte[] xml) throws IOException {
		Map<String, String> fields = new HashMap<String, String>();
		SimpleElement root = new SimpleDOMParser().parse(new StringReader(new String(xml, "UTF-8")));
		if (root != null) {
			for (Object child : root.getChildElements()) {
				SimpleElement element = (SimpleElement) child;
				fields.put(element.getTagName(), element.getText());
			}
		}
		return fields;
	}
}
