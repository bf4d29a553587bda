package cn.com.talvevo.fido.msg;

/**
 * A transaction text or image to confirm during authentication.
 */
public class Transaction {

	public String contentType;

	public String content;
}
