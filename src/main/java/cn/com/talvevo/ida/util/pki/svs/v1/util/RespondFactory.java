/*
 * Turns a numeric response type code into the IRespond object that reads a tagged ASN.1 response
 * body, passing the same DERTaggedObject to the chosen constructor. Codes 0 to 18 each select one
 * implementation: certificate export, parse and validation first, then data signing and
 * verification in single-shot, init, update and final forms, then the same pattern for messages.
 * Any other code throws SVSException, so callers never get null back.
 */
package cn.com.talvevo.ida.util.pki.svs.v1.util;

import org.bouncycastle.asn1.DERTaggedObject;
import cn.com.talvevo.ida.util.pki.svs.v1.SVSException;
import cn.com.talvevo.ida.util.pki.svs.v1.respond.IRespond;
import cn.com.talvevo.ida.util.pki.svs.v1.respond.impl.ExportCertRespond;
import cn.com.talvevo.ida.util.pki.svs.v1.respond.impl.ParseCertRespond;
import cn.com.talvevo.ida.util.pki.svs.v1.respond.impl.SignDataFinalRespond;
import cn.com.talvevo.ida.util.pki.svs.v1.respond.impl.SignDataInitRespond;
import cn.com.talvevo.ida.util.pki.svs.v1.respond.impl.SignDataRespond;
import cn.com.talvevo.ida.util.pki.svs.v1.respond.impl.SignDataUpdateRespond;
import cn.com.talvevo.ida.util.pki.svs.v1.respond.impl.SignMessageFinalRespond;
import cn.com.talvevo.ida.util.pki.svs.v1.respond.impl.SignMessageInitRespond;
import cn.com.talvevo.ida.util.pki.svs.v1.respond.impl.SignMessageRespond;
import cn.com.talvevo.ida.util.pki.svs.v1.respond.impl.SignMessageUpdateRespond;
import cn.com.talvevo.ida.util.pki.svs.v1.respond.impl.ValidateCertRespond;
import cn.com.talvevo.ida.util.pki.svs.v1.respond.impl.VerifySignedDataFinalRespond;
import cn.com.talvevo.ida.util.pki.svs.v1.respond.impl.VerifySignedDataInitRespond;
import cn.com.talvevo.ida.util.pki.svs.v1.respond.impl.VerifySignedDataRespond;
import cn.com.talvevo.ida.util.pki.svs.v1.respond.impl.VerifySignedDataUpdateRespond;
import cn.com.talvevo.ida.util.pki.svs.v1.respond.impl.VerifySignedMessageFinalRespond;
import cn.com.talvevo.ida.util.pki.svs.v1.respond.impl.VerifySignedMessageInitRespond;
import cn.com.talvevo.ida.util.pki.svs.v1.respond.impl.VerifySignedMessageRespond;
import cn.com.talvevo.ida.util.pki.svs.v1.respond.impl.VerifySignedMessageUpdateRespond;

public class RespondFactory {
	
	/**
	 * A new object is built on every call, so no respond instance is shared between calls. Any
	 * SVSException thrown by the chosen constructor propagates unchanged. For example, type 6
	 * gives a SignDataUpdateRespond built from dt, and type 14 gives a SignMessageUpdateRespond.
	 */
	public static IRespond getRespond(int type,DERTaggedObject dt) throws SVSException{
		// This null is never returned, because every code without a matching case reaches the
		// default branch and throws.
		IRespond iRespond = null;
		switch(type){
			case 0:
			    iRespond = new ExportCertRespond(dt);
			    break;
			case 1:
			    iRespond = new ParseCertRespond(dt);
			    break;
			case 2:
			    iRespond = new ValidateCertRespond(dt);
			    break;
			case 3:
			    iRespond = new SignDataRespond(dt);
			    break;
			case 4:
			    iRespond = new VerifySignedDataRespond(dt);
			    break;
			case 5:
			    iRespond = new SignDataInitRespond(dt);
			    break;
			case 6:
			    iRespond = new SignDataUpdateRespond(dt);
			    break;
			case 7:
			    iRespond = new SignDataFinalRespond(dt);
			    break;
			case 8:
			    iRespond = new VerifySignedDataInitRespond(dt);
			    break;
			case 9:
			    iRespond = new VerifySignedDataUpdateRespond(dt);
			    break;
			case 10:
			    iRespond = new VerifySignedDataFinalRespond(dt);
			    break;
			case 11:
			    iRespond = new SignMessageRespond(dt);
			    break;
			case 12:
			    iRespond = new VerifySignedMessageRespond(dt);
			    break;
			case 13:
			    iRespond = new SignMessageInitRespond(dt);
			    break;
			case 14:
	            iRespond = new SignMessageUpdateRespond(dt);
			    break;
			case 15:
				iRespond = new SignMessageFinalRespond(dt);
			    break;
			case 16:
			    iRespond = new VerifySignedMessageInitRespond(dt);
			    break;
			case 17:
	            iRespond = new VerifySignedMessageUpdateRespond(dt);
			    break;
			case 18:
			    iRespond = new VerifySignedMessageFinalRespond(dt);
			    break;
			// Negative codes and codes of 19 or above end here with error code 01FFFFFF.
			default: throw new SVSException("01FFFFFF", "SVS响应数据响应类型错误");
		}
		return iRespond;
	}
	
}
