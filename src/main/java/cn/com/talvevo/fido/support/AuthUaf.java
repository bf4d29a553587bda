/*
 * Runs an authentication step using the fidoEntry held by the parent class, so setFidoEntry must
 * come first. verifyUaf screens the message text, and excute parses it, hands the first request to
 * the processor and wraps the single response in a protocol message string.
 */
package cn.com.talvevo.fido.support;

import android.text.TextUtils;

import cn.com.talvevo.fido.client.AuthenticationRequestProcessor;
import cn.com.talvevo.fido.msg.AuthenticationRequest;
import cn.com.talvevo.fido.msg.AuthenticationResponse;
import cn.com.talvevo.fido.util.ErrorCode;
import cn.com.talvevo.fido.util.MessageValidUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * 本类主要是处理fido的认证操作
 * 
 *
 */
public class AuthUaf extends FidoUafParent {

	/**
	 * gson实例对象
	 */
	private Gson gson;

	/**
	 * 默认构建本类
	 */
	public AuthUaf() {

		// With HTML escaping disabled, characters such as < > & = ' stay literal in the JSON that
		// toJson produces.
		this.gson = new GsonBuilder().disableHtmlEscaping().create();

	}
	
	/**
	 * fido的认证操作
	 * 
	 * @return
	 */
	public String auth() throws Exception {

		try{
			
			
			AuthenticationRequestProcessor auth = new AuthenticationRequestProcessor();
			
			// The single response goes into a one-element array so the JSON output is an array,
			// matching the array form that getAuthRequest parses.
			AuthenticationResponse[] responses = new AuthenticationResponse[1];
			
			responses[0] = auth.processRequest(getAuthRequest(fidoEntry.getUafMsg()),fidoEntry);
			
			return getUafProtocolMsg(gson.toJson(responses));
		}
		catch(Exception e){
			e.printStackTrace();
			
			throw e;
		}
		
		
		
	}
	
	/**
	 * 根据认证的消息获取AuthenticationRequest对象
	 * 
	 * @param uafMsg
	 * @return
	 */
	public AuthenticationRequest getAuthRequest(String uafMsg){
		
		// The message must be a JSON array and only its first element is used; an empty array
		// throws.
		return gson.fromJson(uafMsg, AuthenticationRequest[].class)[0];
	}
	
	
	/**
	 * 在最终的注册或认证结果中拼装UafProtocolMessage参数
	 * 
	 * @param uafMsg
	 * @return
	 */
	public String getUafProtocolMsg(String uafMsg){
		
		// Example: [{"a":1}] becomes {"uafProtocolMessage":"[{\"a\":1}]"}. Backslashes and double
		// quotes are escaped, and a null uafMsg throws.
		String msg = "{\"uafProtocolMessage\":";
		
		msg += "\"";
	
		msg += uafMsg.replace("\\", "\\\\").replace("\"", "\\\"");
		
		msg += "\"";
		
		msg += "}";
		
		return msg;
	}

	@Override
	public String excute() throws Exception {
		
		return auth();
	}

	@Override
	public FidoRetInfo verifyUaf() {

		FidoRetInfo retInfo = null;

		// A message lacking the quoted token "Auth" gets an operation error tagged with the result
		// intent type. A message that fails the format check gets a protocol error tagged with the
		// request intent type. A null return means both checks passed.
		if (!fidoEntry.getUafMsg().contains("\"Auth\"")) {

			retInfo = setFidoRetMsg(fidoEntry.getuAFIntentTypeResult(), fidoEntry.getClientPkgName(), ErrorCode.FIDO_OP_ERROR.getID(), ErrorCode.FIDO_OP_ERROR.getDESCRIPTION());

		}
		else {
			String err = MessageValidUtil.authformat(fidoEntry.getUafMsg());
			if (!TextUtils.isEmpty(err)) {

				retInfo = setFidoRetMsg(fidoEntry.getuAFIntentType(), fidoEntry.getClientPkgName(), ErrorCode.PROTOCOL_ERROR.getID(), err);

			}
		}
		return retInfo;

	}

}
