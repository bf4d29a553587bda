package cn.com.talvevo.pnxclient.net;

import cn.com.talvevo.pnxclient.pojo.CertResponse;
import cn.com.talvevo.pnxclient.pojo.GetIdentifyCodeResponse;
import cn.com.talvevo.pnxclient.pojo.GetRandomResponse;
import cn.com.talvevo.pnxclient.pojo.SimpleElement;
import cn.com.talvevo.pnxclient.util.SimpleDOMParser;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the XML replies of the CA and the certificate service (the project's own format): one
 * child element of the root per field, named as the field (errorcode, errormsg, p7b, ...).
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
