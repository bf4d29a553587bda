package cn.com.talvevo.fido.msg;

/**
 * One authenticator description of a UAF policy.
 */
public class MatchCriteria {

	public String[] aaid;

	public String[] vendorID;

	public String[] keyIDs;

	public long userVerification;

	public int keyProtection;

	public int matcherProtection;

	public long attachmentHint;

	public int tcDisplay;

	public int[] authenticationAlgorithms;

	public String[] assertionSchemes;

	public int[] attestationTypes;

	public int authenticatorVersion;

	public Extension[] exts;

	public String[] getAaid() {
		return aaid;
	}

	public String[] getAssertionSchemes() {
		return assertionSchemes;
	}

	public int[] getAuthenticationAlgorithms() {
		return authenticationAlgorithms;
	}
}
