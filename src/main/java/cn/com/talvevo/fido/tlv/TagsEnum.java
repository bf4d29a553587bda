package cn.com.talvevo.fido.tlv;

import java.io.ByteArrayOutputStream;

/**
 * The tags of UAF authenticator assertions (scheme "UAFV1TLV"), as the FIDO UAF registry numbers
 * them.
 */
public enum TagsEnum {
	TAG_UAFV1_REG_ASSERTION(0x3E01),
	TAG_UAFV1_AUTH_ASSERTION(0x3E02),
	TAG_UAFV1_KRD(0x3E03),
	TAG_UAFV1_SIGNED_DATA(0x3E04),
	TAG_ATTESTATION_CERT(0x2E05),
	TAG_SIGNATURE(0x2E06),
	TAG_ATTESTATION_BASIC_FULL(0x3E07),
	TAG_KEYID(0x2E09),
	TAG_FINAL_CHALLENGE(0x2E0A),
	TAG_AAID(0x2E0B),
	TAG_PUB_KEY(0x2E0C),
	TAG_COUNTERS(0x2E0D),
	TAG_ASSERTION_INFO(0x2E0E),
	TAG_AUTHENTICATOR_NONCE(0x2E0F),
	TAG_TRANSACTION_CONTENT_HASH(0x2E10);

	public final int id;

	TagsEnum(int id) {
		this.id = id;
	}

	/**
	 * The tag with this id, or null when it is not one of these.
	 */
	public static TagsEnum get(int id) {
		for (TagsEnum tag : values()) {
			if (tag.id == id) {
				return tag;
			}
		}
		return null;
	}

	/**
	 * This tag over the given values, joined: tag and length as little-endian UINT16, then the
	 * value bytes.
	 */
	public byte[] encode(byte[]... values) {
		ByteArrayOutputStream value = new ByteArrayOutputStream();
		for (byte[] v : values) {
			value.write(v, 0, v.length);
		}
		int length = value.size();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(id & 0xFF);
		out.write(id >> 8);
		out.write(length & 0xFF);
		out.write(length >> 8);
		out.write(value.toByteArray(), 0, length);
		return out.toByteArray();
	}
}
