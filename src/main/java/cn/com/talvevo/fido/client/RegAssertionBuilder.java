package cn.com.talvevo.fido.client;

import cn.com.talvevo.fido.msg.RegistrationResponse;
import cn.com.talvevo.fido.tlv.TagsEnum;
import cn.com.talvevo.fido.util.FidoEntry;
import cn.com.talvevo.ida.util.pki.PKIException;

/**
 * The registration assertion (UAFV1TLV): REG_ASSERTION { KRD { AAID, ASSERTION_INFO,
 * FINAL_CHALLENGE, KEYID, COUNTERS, PUB_KEY }, ATTESTATION_BASIC_FULL { SIGNATURE over KRD,
 * ATTESTATION_CERT } }, signed with the user's certificate key, the certificate as attestation.
 */
public class RegAssertionBuilder extends AssertionBuilder {

	public RegAssertionBuilder(FidoEntry fidoEntry) throws PKIException {
		super(fidoEntry);
	}

	/**
	 * The base64url assertion for the response, whose fcParams must be set.
	 */
	public String getAssertions(RegistrationResponse response) throws Exception {
		byte[] krd = TagsEnum.TAG_UAFV1_KRD.encode(
				TagsEnum.TAG_AAID.encode(aaid()),
				TagsEnum.TAG_ASSERTION_INFO.encode(uint16(AUTHENTICATOR_VERSION), new byte[] { USER_VERIFIED },
						signAlg(), pubKeyAlg()),
				TagsEnum.TAG_FINAL_CHALLENGE.encode(finalChallenge(response.fcParams)),
				TagsEnum.TAG_KEYID.encode(keyId()),
				// sign counter, registration counter
				TagsEnum.TAG_COUNTERS.encode(uint32(0), uint32(0)),
				TagsEnum.TAG_PUB_KEY.encode(publicKey()));
		byte[] attestation = TagsEnum.TAG_ATTESTATION_BASIC_FULL.encode(
				TagsEnum.TAG_SIGNATURE.encode(sign(krd)),
				TagsEnum.TAG_ATTESTATION_CERT.encode(cert.getEncoded()));
		return encode(TagsEnum.TAG_UAFV1_REG_ASSERTION.encode(krd, attestation));
	}
}
