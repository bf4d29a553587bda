package cn.com.talvevo.fido.msg;

/**
 * UAF registration response.
 */
public class RegistrationResponse {

	public OperationHeader header;

	public String fcParams;

	public AuthenticatorRegistrationAssertion[] assertions;
}
