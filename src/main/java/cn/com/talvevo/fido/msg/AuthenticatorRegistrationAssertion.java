package cn.com.talvevo.fido.msg;

/**
 * One registration assertion; assertion is the base64url TLV in scheme assertionScheme.
 */
public class AuthenticatorRegistrationAssertion {

	public String assertionScheme;

	public String assertion;

	public Extension[] exts;
}
