package cn.com.talvevo.fido.msg;

/**
 * What the client binds the server's challenge to; its JSON, base64url encoded, is the
 * response's fcParams.
 */
public class FinalChallengeParams {

	public String appID;

	public String challenge;

	public String facetID;

	public ChannelBinding channelBinding;
}
