/*
 * Converts a signature-verification request between its object form and a four-element DER
 * sequence of version, request type, tagged request body and request time. The byte constructor
 * checks each element's type in order and raises a distinct SVSException code for each failure. It
 * attaches the version, and later the request type, once they are decoded. The body itself is
 * parsed by RequestFactory using the request type. The IRequest constructor leaves the time null
 * until setTime is called.
 */
package cn.com.talvevo.ida.util.pki.svs.v1;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.DEREncodable;
import cn.com.talvevo.ida.util.pki.asn1.DEREncodableVector;
import org.bouncycastle.asn1.DERGeneralizedTime;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import cn.com.talvevo.ida.util.pki.svs.v1.request.IRequest;
import cn.com.talvevo.ida.util.pki.svs.v1.util.RequestFactory;
import cn.com.talvevo.ida.util.pki.svs.v1.util.SVSUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.Date;

/**
 * 请求报文
 * <pre>
 * SVSRequest ::= SEQUENCE {
 *     version           INTEGER,
 *     reqType           INTEGER,
 *     request           RequestChoice,
 *     requestTime       GeneralizedTime
 * }
 * </pre>
 */
public class SVSRequest {
    
    /** 版本号 */
    private int version;
    
    /** 请求类型 */
    private int reqType;
    
    /** 请求数据  */
    private IRequest request;
    
    /** 请求时间 */
    private Date time;
    
    /**
     * 初始化请求报文
     * @param request 请求数据
     */
    public SVSRequest(IRequest request) {
        this.version = 0;
        // reqType is copied from the request so that getReqType matches the body before any
        // encoding.
        this.reqType = request.getReqType();
        this.request = request;
    }
    
    /**
     * 初始化请求报文
     * @param data 待解码数据
     * @throws SVSException 封装错误信息
     */
    public SVSRequest(byte[] data) throws SVSException {
        
        // Declared outside the try so the finally block can close it however decoding ends.
        ASN1InputStream ais = null;
        try {
            // 解码
            ais = new ASN1InputStream(new ByteArrayInputStream(data));
            
            // 获取请求报文
            DERSequence derSequence = (DERSequence) ais.readObject();
            // Exactly four elements are required, so a trailing fifth element is rejected here;
            // the response decoder only requires at least five.
            if (derSequence == null || derSequence.size() != 4) {
                throw new SVSException("01990007",
                        "SVS\u8bf7\u6c42\u6570\u636e\u5c5e\u6027\u6570\u91cf\u9519\u8bef");
            }
            
            // 获取报文版本
            DEREncodable derEncodable = derSequence.getObjectAt(0);
            if (!(derEncodable instanceof DERInteger)) {
                throw new SVSException("01990003",
                        "SVS\u8bf7\u6c42\u6570\u636e\u7248\u672c\u683c\u5f0f\u9519\u8bef");
            }
            DERInteger version = (DERInteger) derEncodable;
            this.version = version.getValue().intValue();
            
            // 获取请求类型
            derEncodable = derSequence.getObjectAt(1);
            if (!(derEncodable instanceof DERInteger)) {
                SVSException svsException = new SVSException("01990004",
                        "SVS\u8bf7\u6c42\u6570\u636e\u8bf7\u6c42\u7c7b\u578b\u683c\u5f0f\u9519\u8bef");
                // From here on, exceptions carry the version already decoded. Errors after the
                // request type also carry the type, as the checks below show.
                svsException.setVersion(getVersion());
                throw svsException;
            }
            DERInteger reqType = (DERInteger) derEncodable;
            this.reqType = reqType.getValue().intValue();
            
            // 获取请求报文中的请求数据
            derEncodable = derSequence.getObjectAt(2);
            if (!(derEncodable instanceof DERTaggedObject)) {
                SVSException svsException = new SVSException("01990005",
                        "SVS\u8bf7\u6c42\u6570\u636e\u8bf7\u6c42\u5305\u683c\u5f0f\u9519\u8bef");
                svsException.setVersion(getVersion());
                svsException.setType(getReqType());
                throw svsException;
            }
            try {
                DERTaggedObject tag = (DERTaggedObject) derEncodable;
                // RequestFactory receives both the numeric type and the tagged body. Any
                // SVSException it raises gets the version and type added before it is rethrown.
                this.request = RequestFactory.getRequest(this.reqType, tag);
            } catch (SVSException e) {
                e.setVersion(getVersion());
                e.setType(getReqType());
                throw e;
            }
            
            // 获取请求时间
            derEncodable = derSequence.getObjectAt(3);
            if (!(derEncodable instanceof DERGeneralizedTime)) {
                SVSException svsException = new SVSException("01990006",
                        "SVS\u8bf7\u6c42\u6570\u636e\u65f6\u95f4\u683c\u5f0f\u9519\u8bef");
                svsException.setVersion(getVersion());
                svsException.setType(getReqType());
                throw svsException;
            }
            DERGeneralizedTime time = (DERGeneralizedTime) derEncodable;
            // getDate throws ParseException for a time it cannot convert, which maps to code
            // 01990002.
            this.time = time.getDate();
        } catch (ClassCastException e) {
            throw new SVSException("01990001", "SVS\u8bf7\u6c42\u6570\u636e\u683c\u5f0f\u9519\u8bef", e);
        } catch (IOException e) {
            // IOException comes from reading the DER stream and maps to the general decode code
            // 00010001.
            throw new SVSException("00010001", "SVS\u89e3\u7801\u9519\u8bef", e);
        } catch (ParseException e) {
            throw new SVSException("01990002", "SVS\u8bf7\u6c42\u65f6\u95f4\u8f6c\u6362\u9519\u8bef", e);
        } finally {
            // 关闭流
            if (ais != null) {
                // A failure to close is ignored, so it cannot replace the result or an exception
                // already being thrown.
                try {
                    ais.close();
                } catch (IOException e1) {
                    
                }
            }
        }
    }
    
    /**
     * 编码
     * @return 返回编码后的数据
     * @throws SVSException 封装错误信息
     */
    public byte[] encode() throws SVSException {
        
        // 组成sequence序列
        DEREncodableVector derEncodableVector = new DEREncodableVector();
        // 报文中的版本号
        derEncodableVector.add(Version.getDefault());
        // 报文请求类型
        derEncodableVector.add(request.getRequestType());
        // 请求数据
        derEncodableVector.add(request.getTag());
        // 请求时间
        derEncodableVector.add(SVSUtil.getDERGeneralizedTime(time));
        // 请求报文
        DERSequence derSequence = new DERSequence(derEncodableVector);
        
        // 返回编码后的数据
        try {
            // The type written is request.getRequestType(), not the reqType field. The time is
            // whatever the decoder or setTime stored, so an instance built from an IRequest has a
            // null time unless setTime was called.
            return SVSUtil.derObject2Byte(derSequence);
        } catch (IOException e) {
            // Serialisation failures map to code 00000001, which is separate from the decode code
            // 00010001.
            throw new SVSException("00000001", "SVS\u7f16\u7801\u9519\u8bef", e);
        }
    }
    
    /**
     * @see #version
     */
    public int getVersion() {
        return version;
    }
    
    /**
     * @see #reqType
     */
    public int getReqType() {
        return reqType;
    }
    
    /**
     * @return 返回{@link #request}
     */
    public IRequest getRequest() {
        return request;
    }
    
    /**
     * @see #time
     */
    public Date getTime() {
        return time;
    }

    /**
     * 设置请求时间
     * @param time
     */
    public void setTime(Date time) {
        this.time = time;
    }

    /** {@inheritDoc} */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("[version=").append(version);
        sb.append(",reqType=").append(reqType);
        sb.append(",request=").append(request);
        // The time is left out of the text when it is null, as it is for a request built from an
        // IRequest before setTime.
        if (time != null) {
            sb.append(",time=").append(time);
        }
        sb.append("]");
        return sb.toString();
    }
}
