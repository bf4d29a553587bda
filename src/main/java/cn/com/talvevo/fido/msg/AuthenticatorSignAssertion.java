package cn.com.talvevo.fido.msg;

/**
 * One authentication assertion; assertion is the base64url TLV in scheme assertionScheme.
 */
public class AuthenticatorSignAssertion {

	public String assertionScheme;

	public String assertion;

	public Extension[] exts;
}
