/*
 * Builds UAF registration responses in the same way as the authentication processor: the request
 * header is copied, FinalChallengeParams become JSON encoded as Base64url, and the FidoEntry
 * overload adds one assertion from RegAssertionBuilder. The overload taking a facet ID and a
 * channel binding fills in only the header and fcParams, relying on getFcPrams for the encoding,
 * and leaves assertions unset.
 */
package cn.com.talvevo.fido.client;

import cn.com.talvevo.fido.msg.AuthenticatorRegistrationAssertion;
import cn.com.talvevo.fido.msg.ChannelBinding;
import cn.com.talvevo.fido.msg.FinalChallengeParams;
import cn.com.talvevo.fido.msg.OperationHeader;
import cn.com.talvevo.fido.msg.RegistrationRequest;
import cn.com.talvevo.fido.msg.RegistrationResponse;
import cn.com.talvevo.fido.util.FidoEntry;

import com.google.gson.Gson;

public class RegistrationRequestProcessor {
	
	/**
	 * The facet ID comes from fidoEntry; exts are not copied and the channel binding is always an
	 * empty object.
	 */
	public RegistrationResponse processRequest(RegistrationRequest request, FidoEntry fidoEntry) throws Exception {
		RegistrationResponse response = new RegistrationResponse();

		RegAssertionBuilder builder = new RegAssertionBuilder(fidoEntry);

		Gson gson = new Gson();
		
		response.header = new OperationHeader();
		response.header.serverData = request.header.serverData;
		response.header.appID = request.header.appID;
		response.header.op = request.header.op;
		response.header.upv = request.header.upv;
		
		FinalChallengeParams fcParams = new FinalChallengeParams();
		// A null or empty appID falls back to
		// the facet ID.
		fcParams.appID = (request.header.appID == null || request.header.appID.equals(""))?fidoEntry.getFaceId():request.header.appID;
		fcParams.facetID = fidoEntry.getFaceId();
		fcParams.challenge = request.challenge;
		fcParams.channelBinding = new ChannelBinding();
		
		

		// URL_SAFE (flag 8) output still contains line breaks, which the following replace
		// removes.
		response.fcParams = android.util.Base64.encodeToString(gson.toJson(fcParams).getBytes(), 8);
		response.fcParams = response.fcParams.replace("\n", "");

		// Must follow the fcParams assignment, since the builder is given this partly filled
		// response.
		setAssertions(response, builder);
		
		return response;
	}

	/**
	 * A failure while building the single UAFV1TLV assertion is rethrown as is, without logging.
	 */
	private void setAssertions(RegistrationResponse response, RegAssertionBuilder builder) throws Exception {
		response.assertions = new AuthenticatorRegistrationAssertion[1];

		try{
			response.assertions[0] = new AuthenticatorRegistrationAssertion();
			response.assertions[0].assertion = builder.getAssertions(response);
			response.assertions[0].assertionScheme ="UAFV1TLV"; 
		} catch (Exception e) {
			throw e;
		}
		
	}
	/**
	 * Builds no assertion; a null cb is allowed and handled in getFcPrams.
	 */
	public RegistrationResponse processRequest(RegistrationRequest regRequest, String sfaceId, ChannelBinding cb){
		RegistrationResponse regResponse = new  RegistrationResponse();
		regResponse.header = new OperationHeader();
		regResponse.header.serverData = regRequest.header.serverData;
		
		
		if(regRequest.header.appID != null){
			regResponse.header.appID = regRequest.header.appID;
		}

		regResponse.header.op = regRequest.header.op;
		regResponse.header.upv = regRequest.header.upv;
		if (regRequest.header.exts != null){
			regResponse.header.exts = regRequest.header.exts;			
		}

		regResponse.fcParams = this.getFcPrams(regRequest, sfaceId, cb);
		
		return regResponse;
	}
	public String getFcPrams(RegistrationRequest regRequest, String sfaceId, ChannelBinding cb){
		Gson gson = new Gson();
		FinalChallengeParams fcParams = new FinalChallengeParams();
		// Example: with appID "" and sfaceId "F" both appID and facetID become "F"; a non-empty
		// appID is kept.
		fcParams.appID = regRequest.header.appID !=null && !regRequest.header.appID.equals("")
				? regRequest.header.appID : sfaceId;
		fcParams.facetID = sfaceId;
		fcParams.challenge = regRequest.challenge;
		// An empty ChannelBinding stands in for null so Gson, which omits nulls by default, still
		// writes the field.
		if(cb == null){
			fcParams.channelBinding = new ChannelBinding();
		}else{
			fcParams.channelBinding = cb;
		}
		String sfcParams = android.util.Base64.encodeToString(gson.toJson(fcParams).getBytes(), 8);
		sfcParams = sfcParams.replace("\n", "");
		return sfcParams;

	}
}
