package cn.com.talvevo.fido.client;

import cn.com.talvevo.fido.msg.AuthenticationResponse;
import cn.com.talvevo.fido.tlv.TagsEnum;
import cn.com.talvevo.fido.util.FidoEntry;
import cn.com.talvevo.ida.util.pki.PKIException;

import java.security.SecureRandom;

/**
 * The authentication assertion (UAFV1TLV): AUTH_ASSERTION { SIGNED_DATA { AAID, ASSERTION_INFO,
 * AUTHENTICATOR_NONCE, FINAL_CHALLENGE, TRANSACTION_CONTENT_HASH (empty: no transaction), KEYID,
 * COUNTERS }, SIGNATURE over SIGNED_DATA }, signed with the user's certificate key.
 */
public class AuthAssertionBuilder extends AssertionBuilder {

	public AuthAssertionBuilder(FidoEntry fidoEntry) throws PKIException {
		super(fidoEntry);
	}

	/**
	 * The base64url assertion for the response, whose fcParams must be set.
	 */
	public String getAssertions(AuthenticationResponse response) throws Exception {
		byte[] nonce = new byte[16];
		new SecureRandom().nextBytes(nonce);
		byte[] signedData = TagsEnum.TAG_UAFV1_SIGNED_DATA.encode(
				TagsEnum.TAG_AAID.encode(aaid()),
				TagsEnum.TAG_ASSERTION_INFO.encode(uint16(AUTHENTICATOR_VERSION), new byte[] { USER_VERIFIED },
						signAlg()),
				TagsEnum.TAG_AUTHENTICATOR_NONCE.encode(nonce),
				TagsEnum.TAG_FINAL_CHALLENGE.encode(finalChallenge(response.fcParams)),
				TagsEnum.TAG_TRANSACTION_CONTENT_HASH.encode(),
				TagsEnum.TAG_KEYID.encode(keyId()),
				TagsEnum.TAG_COUNTERS.encode(uint32(0)));
		return encode(TagsEnum.TAG_UAFV1_AUTH_ASSERTION.encode(signedData,
				TagsEnum.TAG_SIGNATURE.encode(sign(signedData))));
	}
}
