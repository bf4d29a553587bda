/*
 * Converts a signature-verification response between its object form and a DER sequence of
 * version, status, request type, tagged response body and response time. Decoding reads elements
 * by position and relies on the casts themselves to reject wrong types. It maps cast failures,
 * parse failures and time errors to separate SVSException codes. The body is built by
 * RespondFactory using the request type. Encoding writes the same order but takes the type from
 * the response body.
 */
package cn.com.talvevo.ida.util.pki.svs.v1;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.Parser;
import cn.com.talvevo.ida.util.pki.asn1.DEREncodableVector;
import org.bouncycastle.asn1.DERGeneralizedTime;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import cn.com.talvevo.ida.util.pki.svs.v1.respond.IRespond;
import cn.com.talvevo.ida.util.pki.svs.v1.util.RespondFactory;
import cn.com.talvevo.ida.util.pki.svs.v1.util.SVSUtil;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;

/**
 * 响应报文
 * <pre>
 * SVSResponse ::= SEQUENCE {
 *     version           INTEGER,
 *     respStatus        INTEGER,
 *     reqType           INTEGER,
 *     respond           RespondChoice,
 *     responseTime      GeneralizedTime
 * }
 * </pre>
 */
public class SVSRespond {
    
    /** 版本号 */
    private int version;
    
    /** 响应状态 */
    private int respStatus;
    
    /** 响应数据 */
    private IRespond respond;
    
    /** 请求类型 */
    private int reqType;
    
    /** 报文响应时间 */
    private Date time;
    
    /**
     * 初始化响应报文
     * @param respStatus 响应状态
     * @param respond 响应数据
     */
    public SVSRespond(int respStatus, IRespond respond) {
        // Built this way, reqType stays 0 and time stays null. getReqType returns 0 for such an
        // instance, while encode takes the type from respond.getRespondType().
        this.version = 0;
        this.respStatus = respStatus;
        this.respond = respond;
    }
    
    /**
     * 初始化响应报文
     * @param data 解码数据
     * @throws SVSException 封装错误信息
     */
    public SVSRespond(byte[] data) throws SVSException {
        // No instanceof checks are made, so a wrong element type fails its cast and ends in the
        // ClassCastException handler as code 02990001, with no version or type attached.
        try {
            // 将编码数据解码成DERSequence
            DERSequence derSequence = (DERSequence) Parser.writeBytes2DERObj(data);
            // At least five elements are required, and any trailing extras are accepted and
            // ignored; SVSRequest instead requires exactly four. The null check guards the parser
            // result.
            if (derSequence == null || derSequence.size() < 5) {
                throw new SVSException("02990002",
                        "SVS\u8bf7\u6c42\u6570\u636e\u5c5e\u6027\u6570\u91cf\u9519\u8bef");
            }
            // 获取响应版本号
            DERInteger version = (DERInteger) derSequence.getObjectAt(0);
            this.version = version.getValue().intValue();
            // 获取响应状态码
            DERInteger respStatus = (DERInteger) derSequence.getObjectAt(1);
            this.respStatus = respStatus.getValue().intValue();
            // 获取响应报文的请求类型
            DERInteger reqType = (DERInteger) derSequence.getObjectAt(2);
            this.reqType = reqType.getValue().intValue();
            // 获取响应报文
            DERTaggedObject tag = (DERTaggedObject) derSequence.getObjectAt(3);
            // The body is parsed using the request type decoded from element 2 just above.
            this.respond = RespondFactory.getRespond(this.reqType, tag);
            // 获取报文响应时间
            DERGeneralizedTime time = (DERGeneralizedTime) derSequence.getObjectAt(4);
            // getDate throws ParseException for a time it cannot convert, which is reported as
            // 02990003.
            this.time = time.getDate();
        } catch (ClassCastException e) {
            throw new SVSException("02990001", "SVS\u8bf7\u6c42\u6570\u636e\u683c\u5f0f\u9519\u8bef", e);
        } catch (PKIException e) {
            // A PKIException, such as one from Parser.writeBytes2DERObj, becomes the shared decode
            // code 00010001.
            throw new SVSException("00010001", "SVS\u89e3\u7801\u9519\u8bef", e);
        } catch (ParseException e) {
            throw new SVSException("02990003", "SVS\u8bf7\u6c42\u65f6\u95f4\u8f6c\u6362\u9519\u8bef", e);
        }
    }
    
    /**
     * 编码
     * @return 返回编码后的响应报文
     * @throws SVSException 封装错误信息
     */
    public byte[] encode() throws SVSException {
        // 准备编码,先放入DEREncodableVector中
        DEREncodableVector v = new DEREncodableVector();
        // 报文中的版本号
        v.add(Version.getDefault());
        // 响应状态码
        DERInteger respStatus = new DERInteger(this.respStatus);
        // The status is written as given, with no range check.
        v.add(respStatus);
        // 报文响应类型
        v.add(respond.getRespondType());
        // 响应数据
        v.add(respond.getTag());
        // 响应数据封装时间
        v.add(SVSUtil.getDERGeneralizedTime(time));
        // Element order matches the decoder: version, status, type, body, time. Element 2 comes
        // from respond.getRespondType(), not from the reqType field.
        DERSequence sequence = new DERSequence(v);
        
        // 返回编码后的数据
        try {
            // Encoding failures use code 00000001, the same code SVSRequest.encode uses.
            return SVSUtil.derObject2Byte(sequence);
        } catch (IOException e) {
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
     * @see #respStatus
     * @return 返回响应状态
     */
    public int getRespStatus() {
        return respStatus;
    }
    
    /**
     * @see #reqType
     * @return 返回请求类型
     */
    public int getReqType() {
        return reqType;
    }
    
    /**
     * @see #respond
     * @return 返回响应数据
     */
    public IRespond getRespond() {
        return respond;
    }
    
    /**
     * @see #time
     * @return 返回响应时间
     */
    public Date getTime() {
        return time;
    }

    /**
     * 设置响应时间
     * @param time
     */
    public void setTime(Date time) {
        this.time = time;
    }
    
    /** {@inheritDoc} */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("[version=").append(version);
        sb.append(",respStatus=").append(respStatus);
        sb.append(",reqType=").append(reqType);
        sb.append(",respond=").append(respond);
        // Unlike SVSRequest.toString, the time is appended even when it is null, in which case the
        // text shows null.
        sb.append(",time=").append(time);
        sb.append("]");
        return sb.toString();
    }
}
