package cn.com.talvevo.fido.msg;

/**
 * UAF authentication response.
 */
public class AuthenticationResponse {

	public OperationHeader header;

	public String fcParams;

	public AuthenticatorSignAssertion[] assertions;
}
