package cn.com.talvevo.ida.util.pki.svs.v1.util;

import cn.com.talvevo.ida.util.pki.svs.v1.SVSException;
import cn.com.talvevo.ida.util.pki.svs.v1.request.IRequest;
import cn.com.talvevo.ida.util.pki.svs.v1.request.impl.ExportCertRequest;
import cn.com.talvevo.ida.util.pki.svs.v1.request.impl.ParseCertRequest;
import cn.com.talvevo.ida.util.pki.svs.v1.request.impl.SignDataFinalRequest;
import cn.com.talvevo.ida.util.pki.svs.v1.request.impl.SignDataInitRequest;
import cn.com.talvevo.ida.util.pki.svs.v1.request.impl.SignDataRequest;
import cn.com.talvevo.ida.util.pki.svs.v1.request.impl.SignDataUpdateRequest;
import cn.com.talvevo.ida.util.pki.svs.v1.request.impl.SignMessageFinalRequest;
import cn.com.talvevo.ida.util.pki.svs.v1.request.impl.SignMessageInitRequest;
import cn.com.talvevo.ida.util.pki.svs.v1.request.impl.SignMessageRequest;
import cn.com.talvevo.ida.util.pki.svs.v1.request.impl.SignMessageUpdateRequest;
import cn.com.talvevo.ida.util.pki.svs.v1.request.impl.ValidateCertRequest;
import cn.com.talvevo.ida.util.pki.svs.v1.request.impl.VerifySignedDataFinalRequest;
import cn.com.talvevo.ida.util.pki.svs.v1.request.impl.VerifySignedDataInitRequest;
import cn.com.talvevo.ida.util.pki.svs.v1.request.impl.VerifySignedDataRequest;
import cn.com.talvevo.ida.util.pki.svs.v1.request.impl.VerifySignedDataUpdateRequest;
import cn.com.talvevo.ida.util.pki.svs.v1.request.impl.VerifySignedMessageFinalRequest;
import cn.com.talvevo.ida.util.pki.svs.v1.request.impl.VerifySignedMessageInitRequest;
import cn.com.talvevo.ida.util.pki.svs.v1.request.impl.VerifySignedMessageRequest;
import cn.com.talvevo.ida.util.pki.svs.v1.request.impl.VerifySignedMessageUpdateRequest;

import org.bouncycastle.asn1.DERTaggedObject;

/**
 * Builds the request object that matches an SVS request type code (the numbering of
 * RespondFactory).
 */
public class RequestFactory {

    public static IRequest getRequest(int type, DERTaggedObject dt) throws SVSException {
        switch (type) {
            case 0:
                return new ExportCertRequest(dt);
            case 1:
                return new ParseCertRequest(dt);
            case 2:
                return new ValidateCertRequest(dt);
            case 3:
                return new SignDataRequest(dt);
            case 4:
                return new VerifySignedDataRequest(dt);
            case 5:
                return new SignDataInitRequest(dt);
            case 6:
                return new SignDataUpdateRequest(dt);
            case 7:
                return new SignDataFinalRequest(dt);
            case 8:
                return new VerifySignedDataInitRequest(dt);
            case 9:
                return new VerifySignedDataUpdateRequest(dt);
            case 10:
                return new VerifySignedDataFinalRequest(dt);
            case 11:
                return new SignMessageRequest(dt);
            case 12:
                return new VerifySignedMessageRequest(dt);
            case 13:
                return new SignMessageInitRequest(dt);
            case 14:
                return new SignMessageUpdateRequest(dt);
            case 15:
                return new SignMessageFinalRequest(dt);
            case 16:
                return new VerifySignedMessageInitRequest(dt);
            case 17:
                return new VerifySignedMessageUpdateRequest(dt);
            case 18:
                return new VerifySignedMessageFinalRequest(dt);
            default:
                throw new SVSException("01FFFFFF", "SVS请求数据请求类型错误");
        }
    }
}
