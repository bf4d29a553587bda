package cn.com.talvevo.fido.msg;

/**
 * UAF registration request.
 */
public class RegistrationRequest {

	public OperationHeader header;

	public String challenge;

	public String username;

	public Policy policy;

	public OperationHeader getHeader() {
		return header;
	}

	public String getChallenge() {
		return challenge;
	}

	public String getUsername() {
		return username;
	}

	public Policy getPolicy() {
		return policy;
	}
}
