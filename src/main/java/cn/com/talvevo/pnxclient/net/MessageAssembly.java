package cn.com.talvevo.pnxclient.net;

import java.util.Map;

/**
 * The XML bodies of the requests to the CA and the certificate service (the project's own
 * format): a root element named after the request, one child element per parameter (absent
 * parameters left out), and for the device attributes an &lt;attributes&gt; element holding
 * &lt;attribute name="..."&gt;value&lt;/attribute&gt;.
 */
public class MessageAssembly {

	private static final String HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

	/** CERTMAKEBYIDENTIFIER: make a certificate for the request (and the encryption request). */
	public static StringBuilder appendCABodyRequest(String credential, String p10, String envP10,
			Map<String, String> androidAttrMap) {
		StringBuilder sb = open("CertMakeRequest");
		element(sb, "credential", credential);
		element(sb, "p10", p10);
		element(sb, "envP10", envP10);
		if (androidAttrMap != null) {
			sb.append("<attributes>");
			for (Map.Entry<String, String> entry : androidAttrMap.entrySet()) {
				sb.append("<attribute name=\"").append(escape(entry.getKey())).append("\">")
						.append(escape(entry.getValue())).append("</attribute>");
			}
			sb.append("</attributes>");
		}
		return close(sb, "CertMakeRequest");
	}

	/** CERTDOWNLOADBYIDENTIFIER: download the certificate (PFX or SM2 file) of the identifier. */
	public static StringBuilder appendMCSBodyRequest(String credential) {
		StringBuilder sb = open("CertDownloadRequest");
		element(sb, "credential", credential);
		return close(sb, "CertDownloadRequest");
	}

	/** UNBINDINGBYIDENTIFIER: unbind the identifier's certificates from the device. */
	public static StringBuilder appendUnbindBodyRequest(String credential) {
		StringBuilder sb = open("UnbindRequest");
		element(sb, "credential", credential);
		return close(sb, "UnbindRequest");
	}

	/** GETRANDOM: a random to sign for the certificate's upgrade. */
	public static StringBuilder appendCertSnBodyRequest(String serialNumber) {
		StringBuilder sb = open("RandomRequest");
		element(sb, "serialNumber", serialNumber);
		return close(sb, "RandomRequest");
	}

	/** CERTUPDATE: the signed random and the new request; upgradeType "update" or "delay". */
	public static StringBuilder appendUdCertCABodyRequest(String signData, String p10, String envP10,
			String upgradeType) {
		StringBuilder sb = open("CertUpdateRequest");
		element(sb, "signData", signData);
		element(sb, "p10", p10);
		element(sb, "envP10", envP10);
		element(sb, "updateType", upgradeType);
		return close(sb, "CertUpdateRequest");
	}

	/** ACHIEVEIDENTIFIER: send the identify code by SMS. */
	public static StringBuilder appendgetIdentifyCodeRequest(String phoneNo, String uniqueSign, String certType) {
		StringBuilder sb = open("IdentifyCodeRequest");
		element(sb, "phoneNo", phoneNo);
		element(sb, "uniqueSign", uniqueSign);
		element(sb, "certType", certType);
		return close(sb, "IdentifyCodeRequest");
	}

	private static StringBuilder open(String root) {
		return new StringBuilder(HEAD).append('<').append(root).append('>');
	}

	private static StringBuilder close(StringBuilder sb, String root) {
		return sb.append("</").append(root).append('>');
	}

	private static void element(StringBuilder sb, String name, String value) {
		if (value != null) {
			sb.append('<').append(name).append('>').append(escape(value)).append("</").append(name).append('>');
		}
	}

	private static String escape(String value) {
		if (value == null) {
			return "";
		}
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
