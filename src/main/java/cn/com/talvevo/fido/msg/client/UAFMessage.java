/*
 * Wraps one protocol message string in the single public field uafProtocolMessage.
 */
package cn.com.talvevo.fido.msg.client;

/**
 * uafProtocolMessage消息
 * 
 */
public class UAFMessage {

	public String uafProtocolMessage;

}
