/*
 * Holds the status and error vocabulary for the UAF side of the client. It has numeric codes
 * stored as short, one test AAID string, and a long run of string error keys. The class has only
 * static fields and no methods, so callers read the constants directly. The short codes and the
 * string keys are two separate sets, and nothing here maps one to the other.
 */
package cn.com.talvevo.fido.util;

/**
 * Declared final so it cannot be subclassed; it still gets the implicit public constructor, but an
 * instance carries no state of its own.
 */
public final class UAFErrorCode {

	/**
	 * Zero, should be normal case.
	 */
	public static final short NO_ERROR = 0;

	/**
	 * undefined error.
	 */
	public static final short UNKNOWN = 255;

	/**
	 * Error not belonging to UAF.
	 */
	public static final short NON_UAF_ERROR = 256;

	/**
	 * String constant that represents the AAID that represents a test authenticator
	 */
	public static final String TEST_AAID = "4E4E#0001";

	/**
	 * the AAID is test for Generic-FIDO TEST mode
	 */
	public static final short TEST = 21;

	/**
	 * Waiting for an action taken by the user.
	 */
	public static final short WAIT_USER_ACTION = 1;

	/**
	 * The transport is not secure.
	 */
	public static final short INSECURE_TRANSPORT = 2;

	/**
	 * The operation has been aborted explicitly by the user.
	 */
	public static final short USER_CANCELLED = 3;

	/**
	 * The protocol version is not supported by this end (for example FIDO Client).
	 */		
	public static final short UNSUPPORTED_VERSION = 4;

	/**
	 * No suitable authenticator.
	 */
	public static final short NO_SUITABLE_AUTHENTICATOR = 5;

	/**
	 * Some sort of bug caused the server to produce invalid assertions, 
	 * or the server referenced an AAID that it is not registered with.
	 */
	public static final short PROTOCOL_ERROR = 6;

	/**
	 * The server referenced a facet not whitelisted by this authenticator.
	 */
	public static final short UNTRUSTED_FACET_ID = 7;


	/**
	 * The string keys start here. Unlike the short codes above, these fields are not final, and
	 * each value is the same text as its field name, so a received key can be matched against the
	 * field name without a lookup table.
	 */
	public static String ERROR_REQ_NULL= "ERROR_REQ_NULL";
	public static String ERROR_MSG_MORETHAN= "ERROR_MSG_MORETHAN";
	/**
	 * Header checks come in four levels (NULL, EMPTY, MISSING, INVALID). The same four-suffix
	 * pattern repeats below for challenge, username, policy, UPV and the header operation, so a
	 * new checked field would fit the same set.
	 */
	public static String ERROR_HEADER_NULL= "ERROR_HEADER_NULL";
	public static String ERROR_HEADER_EMPTY= "ERROR_HEADER_EMPTY";
	public static String ERROR_HEADER_MISSING= "ERROR_HEADER_MISSING";
	public static String ERROR_HEADER_INVALID= "ERROR_HEADER_INVALID";
	public static String ERROR_CHALLENGE_NULL= "ERROR_CHALLENGE_NULL";
	public static String ERROR_CHALLENGE_EMPTY= "ERROR_CHALLENGE_EMPTY";
	public static String ERROR_CHALLENGE_MISSING= "ERROR_CHALLENGE_MISSING";
	public static String ERROR_CHALLENGE_INVALID= "ERROR_CHALLENGE_INVALID";
	/**
	 * Challenge length bounds come as a MORETHAN and a LESSTHAN pair, next to NO_BASE64.
	 */
	public static String ERROR_CHALLENGE_MORETHAN= "ERROR_CHALLENGE_MORETHAN";
	public static String ERROR_CHALLENGE_LESSTHAN= "ERROR_CHALLENGE_LESSTHAN";
	/**
	 * NO_BASE64 here and NOT_BASE64_ENCODED further down are distinct strings, so code comparing
	 * keys must pick the exact one the sender used.
	 */
	public static String ERROR_CHALLENGE_NO_BASE64= "ERROR_CHALLENGE_NO_BASE64";
	public static String ERROR_USERNAME_NULL= "ERROR_USERNAME_NULL";
	public static String ERROR_USERNAME_EMPTY= "ERROR_USERNAME_EMPTY";
	public static String ERROR_USERNAME_MISSING= "ERROR_USERNAME_MISSING";
	public static String ERROR_USERNAME_INVALID= "ERROR_USERNAME_INVALID";
	public static String ERROR_POLICY_NULL= "ERROR_POLICY_NULL";
	public static String ERROR_POLICY_EMPTY= "ERROR_POLICY_EMPTY";
	public static String ERROR_POLICY_MISSING= "ERROR_POLICY_MISSING";
	public static String ERROR_POLICY_INVALID= "ERROR_POLICY_INVALID";
	/**
	 * OP_WRONG stands apart from the other header operation keys, which sit together with the UPV
	 * keys.
	 */
	public static String ERROR_HEADER_OP_WRONG= "ERROR_HEADER_OP_WRONG";
	public static String ERROR_USERNAME_LENTH_THAN= "ERROR_USERNAME_LENTH_THAN";
	public static String ERROR_UPV_NULL= "ERROR_UPV_NULL";
	public static String ERROR_UPV_EMPTY= "ERROR_UPV_EMPTY";
	public static String ERROR_UPV_MISSING= "ERROR_UPV_MISSING";
	public static String ERROR_HEADER_OP_NULL= "ERROR_HEADER_OP_NULL";
	public static String ERROR_HEADER_OP_EMPTY= "ERROR_HEADER_OP_EMPTY";
	public static String ERROR_HEADER_OP_MISSING= "ERROR_HEADER_OP_MISSING";
	public static String ERROR_UPV_INVALID= "ERROR_UPV_INVALID";
	public static String ERROR_HEADER_OP_INVALID= "ERROR_HEADER_OP_INVALID";
	/**
	 * Version keys cover the minor part, the major part and both together, each with wrong, null,
	 * empty and missing variants.
	 */
	public static String ERROR_MINOR_WRONG= "ERROR_MINOR_WRONG";
	public static String ERROR_MAJOR_WRONG= "ERROR_MAJOR_WRONG";
	public static String ERROR_MINOR_NULL= "ERROR_MINOR_NULL";
	public static String ERROR_MINOR_EMPTY= "ERROR_MINOR_EMPTY";
	public static String ERROR_MINOR_MISSING= "ERROR_MINOR_MISSING";
	public static String ERROR_MAJOR_NULL= "ERROR_MAJOR_NULL";
	public static String ERROR_MARJOR_EMPTY= "ERROR_MARJOR_EMPTY";
	public static String ERROR_MARJOR_MISSING= "ERROR_MARJOR_MISSING";
	public static String ERROR_MAJOR_MINOR_NULL= "ERROR_MAJOR_MINOR_NULL";
	public static String ERROR_MAJOR_MINOR_EMPTY= "ERROR_MAJOR_MINOR_EMPTY";
	public static String ERROR_MARJOR_MINOR_MISSING= "ERROR_MARJOR_MINOR_MISSING";
	/**
	 * These appId keys cover length, null and an HTTP-scheme URL, and the server data keys cover
	 * null, empty and length.
	 */
	public static String ERROR_APPID_LENGTH_GREATER_THAN_LENTH= "ERROR_APPID_LENGTH_GREATER_THAN_LENTH";
	public static String ERROR_APPID_NULL= "ERROR_APPID_NULL";
	public static String ERROR_APPID_URL_WITH_HTTP_PROTOCOL= "ERROR_APPID_URL_WITH_HTTP_PROTOCOL";
	public static String ERROR_LENGTH_SERVERDATA_NULL= "ERROR_LENGTH_SERVERDATA_NULL";
	public static String ERROR_LENGTH_SERVERDATA_EMPTY= "ERROR_LENGTH_SERVERDATA_EMPTY";
	public static String ERROR_LENGTH_SERVERDATA_THRAN_LENGTH= "ERROR_LENGTH_SERVERDATA_THRAN_LENGTH";
	public static String ERROR_CHALLENGE_NOT_BASE64_ENCODED= "ERROR_CHALLENGE_NOT_BASE64_ENCODED";
	public static String ERROR_LENGTH_LESS_THAN_LENGTH= "ERROR_LENGTH_LESS_THAN_LENGTH";
	/**
	 * The accepted-policy keys repeat the four-level pattern, with NOT_DOUBLE as an extra policy
	 * case.
	 */
	public static String ERROR_POLICY_ACCEPTED_NULL= "ERROR_POLICY_ACCEPTED_NULL";
	public static String ERROR_POLICY_ACCEPTED_EMPTY= "ERROR_POLICY_ACCEPTED_EMPTY";
	public static String ERROR_POLICY_ACCEPTED_MISSING= "ERROR_POLICY_ACCEPTED_MISSING";
	public static String ERROR_POLICY_ACCEPTED_INVALID= "ERROR_POLICY_ACCEPTED_INVALID";
	public static String ERROR_POLICY_NOT_DOUBLE= "ERROR_POLICY_NOT_DOUBLE";
	/**
	 * These two keys pair a missing AAID with a missing authentication or assertion-scheme value.
	 */
	public static String ERROR_NOAAID_AND_NO_AUTHENTICATION= "ERROR_NOAAID_AND_NO_AUTHENTICATION";
	public static String ERROR_NOAAID_AND_NO_ASSERTIONSCHEM= "ERROR_NOAAID_AND_NO_ASSERTIONSCHEM";
	public static String ERROR_FORMAT_INFO= "ERROR_FORMAT_INFO";
	/**
	 * The deregistration keys check the authenticator list, then each entry's AAID (empty, format)
	 * and key ID (empty, length, base64, base64 padding).
	 */
	public static String ERROR_DEREG_AUTHENTICATORS_EMPTY= "ERROR_DEREG_AUTHENTICATORS_EMPTY";
	public static String ERROR_DEREG_AUTHENTICATORS_AAID_EMPTY= "ERROR_DEREG_AUTHENTICATORS_AAID_EMPTY";
	public static String ERROR_DEREG_AUTHENTICATORS_AAID_FORMAT= "ERROR_DEREG_AUTHENTICATORS_AAID_FORMAT";
	public static String ERROR_DEREG_AUTHENTICATORS_KEYID_EMPTY= "ERROR_DEREG_AUTHENTICATORS_KEYID_EMPTY";
	public static String ERROR_DEREG_AUTHENTICATORS_KEYID_LENGTH= "ERROR_DEREG_AUTHENTICATORS_KEYID_LENGTH";
	public static String ERROR_DEREG_AUTHENTICATORS_KEYID_BASE64= "ERROR_DEREG_AUTHENTICATORS_KEYID_BASE64";
	public static String ERROR_DEREG_AUTHENTICATORS_KEYID_BASE64_PADDING= "ERROR_DEREG_AUTHENTICATORS_KEYID_BASE64_PADDING";
	public static String ERROR_NOT_Reg_Auth_Dereg= "ERROR_NOT_Reg_Auth_Dereg";

}
