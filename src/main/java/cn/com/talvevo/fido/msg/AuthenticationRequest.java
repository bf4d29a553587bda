package cn.com.talvevo.fido.msg;

/**
 * UAF authentication request.
 */
public class AuthenticationRequest {

	public OperationHeader header;

	public String challenge;

	public Transaction[] transaction;

	public Policy policy;

	public OperationHeader getHeader() {
		return header;
	}

	public String getChallenge() {
		return challenge;
	}

	public Policy getPolicy() {
		return policy;
	}
}
