/*
 * Handles UAF registration. verifyUaf requires a "Reg" operation and a well-formed message. excute
 * parses the first request from the JSON array and processes it with the entry. It then wraps a
 * one-element response array as an escaped uafProtocolMessage string.
 */
package cn.com.talvevo.fido.support;

import android.text.TextUtils;

import cn.com.talvevo.fido.client.RegistrationRequestProcessor;
import cn.com.talvevo.fido.msg.RegistrationRequest;
import cn.com.talvevo.fido.msg.RegistrationResponse;
import cn.com.talvevo.fido.util.ErrorCode;
import cn.com.talvevo.fido.util.MessageValidUtil;

import com.google.gson.Gson;

public class RegUaf extends FidoUafParent {
    private Gson gson = new Gson();

    public String register() throws Exception {
        RegistrationRequestProcessor p = new RegistrationRequestProcessor();
        // The response goes into a one-element array, so the output JSON is an array like the
        // incoming request list.
        RegistrationResponse[] ret = new RegistrationResponse[1];
        RegistrationResponse regResponse = p.processRequest(getRegistrationRequest(fidoEntry.getUafMsg()), fidoEntry);
        ret[0] = regResponse;
        return getUafProtocolMsg(gson.toJson(ret));
    }

    public RegistrationRequest getRegistrationRequest(String uafMsg) {
        // Only the first element is used; an empty array throws ArrayIndexOutOfBoundsException,
        // which register passes to its caller.
        return gson.fromJson(uafMsg, RegistrationRequest[].class)[0];
    }

    /**
     * Backslashes and double quotes are escaped. For example, [{"a":1}] becomes
     * {"uafProtocolMessage":"[{\"a\":1}]"}.
     */
    public String getUafProtocolMsg(String uafMsg) {
        String msg = "{\"uafProtocolMessage\":";
        msg += "\"";
        // Backslashes are escaped first; reversing the order would double the backslashes just
        // added before the quotes.
        msg = msg + uafMsg.replace("\\", "\\\\").replace("\"", "\\\"");
        msg += "\"";
        msg += "}";
        return msg;
    }

    @Override
    public String excute() throws Exception {
        return register();
    }

    @Override
    public FidoRetInfo verifyUaf() {
        FidoRetInfo fidoRet = null;
        // A quick substring check for the quoted op name runs before full format validation;
        // without it the result is FIDO_OP_ERROR.
        if (!fidoEntry.getUafMsg().contains("\"Reg\"")) {
            return setFidoRetMsg(fidoEntry.getuAFIntentTypeResult(), fidoEntry.getClientPkgName(),
                    ErrorCode.FIDO_OP_ERROR.getID(), ErrorCode.FIDO_OP_ERROR.getDESCRIPTION());
        }

        // Regformat returns error text, which is reported as PROTOCOL_ERROR; empty text means the
        // message is valid and null is returned.
        String errMsg = MessageValidUtil.Regformat(fidoEntry.getUafMsg());
        if (!TextUtils.isEmpty(errMsg)) {
            fidoRet = setFidoRetMsg(fidoEntry.getuAFIntentTypeResult(), fidoEntry.getClientPkgName(),
                    ErrorCode.PROTOCOL_ERROR.getID(), errMsg);
        }
        return fidoRet;
    }
}
