package cn.com.talvevo.fido.msg;

/**
 * TLS channel binding data of the final challenge; fields the client does not know stay out of
 * the JSON.
 */
public class ChannelBinding {

	public String serverEndPoint;

	public String tlsServerCertificate;

	public String tlsUnique;

	public String cid_pubkey;

	public ChannelBinding() {
	}
}
