/*
 * Builds the XML body of a QR-code authorization request from a token, a scanned QR code, an app
 * flag and custom attributes. The three-argument constructor leaves the token unset.
 * AuthService.qrAuthorize copies the session token in with setToken just before it calls
 * generateXML, so the fields are set first and the XML is generated last.
 */
package cn.com.talvevo.pnxclient.pojo;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * @Title: AuthorizeRequest.java
 * @Description: 二维码认证授权登录信息请求类
 */
public class AuthorizeRequest {
	
	/**
	 * Written here as the requestType element, and also used by AuthService as both the
	 * Service-Type header and the request path.
	 */
	public static final String SERVICE_TYPE = "qr_authorization";
	
	private String token;
	private String qrcode;
	
	
	private String appFlag;
	private String customAttr;
	
	public AuthorizeRequest() {
		
	}
	
	public AuthorizeRequest(String qrcode, String appFlag, String customAttr) {
		this.qrcode = qrcode;
		this.appFlag = appFlag;
		this.customAttr = customAttr;
	}
	
	/**
	 * @Description: 生成二维码认证授权登录信息请求xml格式
	 * @return 请求xml
	 */
	public String generateXML() {
		// Elements are written in a fixed order: head, token, qrcode, appFlag, customAttr. The
		// token goes in unescaped, while qrcode and customAttr pass through escapeXml.
		StringBuilder xml = new StringBuilder();
		xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		xml.append("<AuthorizationRequest>");
		xml.append("<head>");
		xml.append("<requestType>")
				.append(SERVICE_TYPE)
				.append("</requestType>");
		xml.append("</head>");
		xml.append("<token>")
				.append(token)
				.append("</token>");
		xml.append("<qrcode>")
		   		.append(escapeXml(qrcode))
		   		.append("</qrcode>");		
		// appFlag is sent as Base64 of its UTF-8 bytes rather than escaped; every Java platform
		// must support UTF-8, so this catch is not reached in practice.
		try {
			xml.append("<appFlag>")
			   .append(Base64.encodeToString(appFlag.getBytes("UTF-8"), Base64.DEFAULT))
			   .append("</appFlag>");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		xml.append("<customAttr>")
				.append(escapeXml(customAttr))
				.append("</customAttr>");
		xml.append("</AuthorizationRequest>");
		return xml.toString();
	}

	/**
	 * Replaces the five XML special characters, so a<b becomes a&lt;b. A null value comes back
	 * null, and StringBuilder.append writes that as the text null.
	 */
	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
	
	public String getAppFlag() {
		return appFlag;
	}

	public void setAppFlag(String appFlag) {
		this.appFlag = appFlag;
	}

	public String getCustomAttr() {
		return customAttr;
	}

	public void setCustomAttr(String customAttr) {
		this.customAttr = customAttr;
	}

	public String getQrcode() {
		return qrcode;
	}

	public void setQrcode(String qrcode) {
		this.qrcode = qrcode;
	}
	
}
