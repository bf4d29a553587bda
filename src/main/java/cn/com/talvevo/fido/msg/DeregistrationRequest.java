package cn.com.talvevo.fido.msg;

/**
 * UAF deregistration request.
 */
public class DeregistrationRequest {

	public OperationHeader header;

	public DeregisterAuthenticator[] authenticators;

	public OperationHeader getHeader() {
		return header;
	}

	public DeregisterAuthenticator[] getAuthenticators() {
		return authenticators;
	}
}
