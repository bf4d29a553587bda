/*
 * Parses a gateway reply to a QR authorization into an error code and a message, where a code of
 * "0" counts as success.
 */
package cn.com.talvevo.pnxclient.pojo;

import cn.com.talvevo.pnxclient.util.SimpleDOMParser;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

/**
 * @Title: AuthorizeResult.java
 * @Description: 二维码认证授权结果信息类
 */
public class AuthorizeResult {
	private String code;
	
	private String message;
	
	public static AuthorizeResult fromXML(byte[] xml) throws IOException{
		// Null or empty input gives null, and AuthService.qrAuthorize passes that null on when no
		// reply came back.
		if(xml == null || xml.length < 1)
			return null;
		AuthorizeResult msg = new AuthorizeResult();
		SimpleDOMParser sdom = new SimpleDOMParser();
		String stmp = new String(xml, "UTF-8");		
		Reader reader = new StringReader(stmp);
		SimpleElement root = sdom.parse(reader); 
		// 无法解析出根节点时返回空结果对象
		if(root == null)
			return msg;
		Object[] nodes = root.getChildElements();
		// A missing child list gives null, while a root that cannot be parsed, handled above,
		// gives an empty result whose isSuccess is false.
		if(nodes == null)
			return null;
		for(int i = 0;i < nodes.length;i++){
			SimpleElement node = (SimpleElement)nodes[i];			
			// For each result element, the errorcode attribute becomes the code and the text of
			// its first child becomes the message; a later result element overwrites an earlier
			// one.
			if(node.getTagName().equalsIgnoreCase("result")){
				msg.setCode(node.getAttribute("errorcode"));
				SimpleElement ndMsg = (SimpleElement)node.getChildElements()[0];
				msg.setMessage(ndMsg.getText());
			}
		}
		
		return msg;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
	
	public boolean isSuccess() {
		return "0".equals(code);
	}
	
	
}
