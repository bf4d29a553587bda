/*
 * Parses an X.509 CRL, given as DER, bare base64 or text wrapped in the header and footer markers
 * below, by walking its ASN.1 tags and lengths byte by byte from an in-memory stream. Each
 * constructor first normalises the input to DER with parseCrlData, then parseCRL runs init,
 * readTbsCertList, readSignatureAlgorithm and readSignatureValue in that fixed order, all sharing
 * the position of the one stream in ins. While reading, it collects the revoked serial numbers,
 * the issuer, the update times and the signature algorithm and value. It also rebuilds the
 * to-be-signed bytes in tbsCertData so that verify can check the signature afterwards.
 */
package cn.com.talvevo.ida.util.pki.crl;

import cn.com.talvevo.ida.util.pki.PKIConstant;
import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.Parser;
import org.bouncycastle.util.io.Streams;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERUTCTime;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.X509Name;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cipher.JCrypto;
import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.ida.util.pki.cipher.Session;
import org.bouncycastle.util.encoders.Base64;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Holds the parsed CRL fields; an instance is fully parsed by the time any constructor returns,
 * and the getters then only read stored state.
 */
public class X509CRLParser {
    /**
     * Revoked serial numbers as BigInteger values, filled while the revoked entries are read.
     */
    private Set revokedCerts = new HashSet();

    /**
     * Issuer distinguished name as rendered by X509Name.toString.
     */
    private String issuer;

    private Date thisUpdate;

    /**
     * Stays null when the CRL carries no UTCTime or GeneralizedTime after thisUpdate.
     */
    private Date nextUpdate;

    private DERObjectIdentifier signAlgOid;

    /**
     * Signature bits without the leading unused-bits byte of the BIT STRING.
     */
    private byte[] signData;

    /**
     * PEM-style marker compared byte for byte against the start of the input in parseCrlData.
     */
    private final String head = "-----BEGIN X509CRL-----";

    private final String end = "-----END X509CRL-----";
    
	/**
	 * DER stream consumed sequentially by every read helper, so the parse steps must run in order.
	 */
	private InputStream ins;
	
	/**
	 * Rebuilt tag, length and content of tbsCertList, the exact bytes the signature covers; verify
	 * sets it to null after use.
	 */
	private byte[] tbsCertData;
	
	/**
	 * Full size of the tbsCertList element: its tag byte, its length bytes and its content.
	 */
	private int tbsCertDataLen;
	
	private int tbsCertDataIndex;
	
	private int signDataLen;
	
	private int signDataIndex;
	
    /**
     * 构造方法用IS初始化。
     */
    public X509CRLParser(InputStream is) throws PKIException {
        // The whole stream is buffered and closed here, so the caller's stream is consumed and
        // closed even when parsing later fails.
        byte[] bIS;
        try {
            bIS = Streams.readAll(is);
            is.close();
            is = null;
        } catch (IOException ex) {
            throw new PKIException("8167",
                    "解析CRL时初始化CRL失败", ex);
        }

        // Turns base64 or marker-wrapped input into raw DER before any tag is read.
        byte[] crlData = parseCrlData(bIS);
        // init the stream parser
        this.ins = new ByteArrayInputStream(crlData);
        // Parsing happens eagerly, so a malformed CRL makes the constructor throw PKIException.
        parseCRL();
    }

    /**
     * 构造方法用der、base64编码的crl初始化。
     */
    public X509CRLParser(byte[] derCRL) throws PKIException {
        byte[] crlData = parseCrlData(derCRL);
        this.ins = new ByteArrayInputStream(crlData);
        parseCRL();
    }

    /**
     * 构造方法用der、base64编码的crl初始化，并用公钥验证签名。验签失败抛出异常。
     */
    public X509CRLParser(byte[] derCRL, JKey pubKey, Session session)
            throws PKIException {
        // Parsing must finish first, because verify needs signAlgOid, signData and tbsCertData.
        this(derCRL);
        if (!this.verify(pubKey, session))
            throw new PKIException("6","verify crl failed...");
    }

    /**
     * 构造方法用IS初始化，并用公钥验证签名。验签失败抛出异常。
     */
    public X509CRLParser(InputStream is, JKey pubKey, Session session)
            throws PKIException {
        this(is);
        if (!this.verify(pubKey, session))
            throw new PKIException("6","verify crl failed...");
    }

    /**
     * @return：The revoked certs set.
     */
    public Set getRevokedCerts() {
        // Returns the internal set itself, so changes a caller makes to it affect later isRevoke
        // results.
        return this.revokedCerts;
    }

    /**
     * @return：The Issuer of the CRL.
     */
    public String getIssuer() {
        return issuer;
    }

    /**
     * @return：本次更新时间。
     */
    public Date getThisUpdate() {
        return thisUpdate;
    }

    /**
     * @return：下次更新时间，可能为null。
     */
    public Date getNextUpdate() {
        return nextUpdate;
    }

    /**
     * @return：The signature's data.
     */
    public byte[] getSignature() {
        return signData;
    }

    /**
     * @return：返回算法的字符串表示:1.3.6.1.5.5.7.48.1形式。
     */
    public String getSignatureAlgOID() {
        // Dotted OID text taken straight from the parsed algorithm identifier.
        return signAlgOid.getId();
    }
    /**
     * @return：返回算法名称
     */
    public String getSignatureAlgName(){
    	// Looks the OID up in the shared name table; an unknown OID falls back to its dotted form
    	// instead of returning null.
    	boolean isContain=PKIConstant.oid2SigAlgName.containsKey(signAlgOid);
    	if(isContain==false){
    		return getSignatureAlgOID();	    		
    	}
    	return PKIConstant.oid2SigAlgName.get(signAlgOid);
    }
    /**
     * @return：是否被吊销。
     */
    public boolean isRevoke(String certSerialNumber) {
        // The text is read as hexadecimal, so "1A" becomes 26 and is compared with the stored
        // values.
        BigInteger sn = new BigInteger(certSerialNumber, 16);
        return this.isRevoke(sn);
    }

   
    public boolean isRevoke(BigInteger certSerialNumber) {
        if (this.revokedCerts == null)
            return false;

        // HashSet lookup relies on BigInteger equality by value, so serials match regardless of
        // how they were encoded.
        return this.revokedCerts.contains(certSerialNumber);
    }

    public boolean isRevoke(X509Cert cert) {
        BigInteger sn = cert.getSerialNumber();
        return this.isRevoke(sn);
    }

    /**
     * Checks the signature over the rebuilt tbsCertData with the given key and session; it works
     * once per instance, because tbsCertData is cleared afterwards and a second call throws.
     */
    private boolean verify(JKey pubKey, Session session) throws PKIException {
        if (tbsCertData == null)
            throw new PKIException("TBS CRL转byte[]数组失败","crl has already verfied, tbsCertData is null.");

        Mechanism mechanism;
   
		// Maps the parsed signature OID to a Mechanism name; both SHA-1 with RSA OIDs map to the
		// same mechanism.
		if(signAlgOid.equals(PKCSObjectIdentifiers.md2WithRSAEncryption)) {
			mechanism = new Mechanism("MD2withRSAEncryption");
		} else if(signAlgOid.equals(PKCSObjectIdentifiers.md5WithRSAEncryption)) {
			mechanism = new Mechanism("MD5withRSAEncryption");
		} else if((signAlgOid.equals(PKCSObjectIdentifiers.sha1WithRSAEncryption)) || (signAlgOid.equals(PKCSObjectIdentifiers.sha1WithRSAEncryption_v1))) {
			mechanism = new Mechanism("SHA1withRSAEncryption");
		} else if(signAlgOid.equals(PKCSObjectIdentifiers.sha1WithECEncryption)) {
			mechanism = new Mechanism("SHA1withECDSA");
		} else if(signAlgOid.equals(PKCSObjectIdentifiers.sha1WithDSA)) {
			mechanism = new Mechanism("SHA1withDSA");
		} else if (signAlgOid.equals(PKCSObjectIdentifiers.sha224WithRSAEncryption)) {
			mechanism = new Mechanism("SHA224withRSAEncryption");
		} else if (signAlgOid.equals(PKCSObjectIdentifiers.sha256WithRSAEncryption)) {
			mechanism = new Mechanism("SHA256withRSAEncryption");
		} else if (signAlgOid.equals(PKCSObjectIdentifiers.sha384WithRSAEncryption)) {
			mechanism = new Mechanism("SHA384withRSAEncryption");
		} else if (signAlgOid.equals(PKCSObjectIdentifiers.sha512WithRSAEncryption)) {
			mechanism = new Mechanism("SHA512withRSAEncryption");
		} else if (signAlgOid.equals(PKCSObjectIdentifiers.sm2_with_sm3)){
			mechanism = new Mechanism("SM3withSM2Encryption");
		}else{
			// Any OID outside this chain stops verification with an exception instead of returning
			// false.
			throw new PKIException("8150", "不支持的签名算法:" + signAlgOid.getId());
		}
        
        boolean f = session.verifySign(mechanism, pubKey, tbsCertData, signData);
        // Clearing the buffer after the check frees the TBS copy and is what makes a repeated
        // verify throw.
        tbsCertData = null;
        return f;
    }

    /**
     * 解析CRL（DER编码）
     */
    private void parseCRL() throws PKIException {
        // CertificateList ::= SEQUENCE {
        // tbsCertList TBSCertList,
        // signatureAlgorithm AlgorithmIdentifier,
        // signatureValue BIT STRING }
    	init();
    	// Any failure in the three read steps, including EOF and cast errors, is rethrown as
    	// PKIException 8168 with the cause kept.
    	try{
        // 读tbsCertList
    	
        this.readTbsCertList();

        // 读signatureAlgorithm
       
    	
        this.readSignatureAlgorithm();

        // 读signatureValue
       
        
        this.readSignatureValue();
    	}catch(Exception e){
    		throw new PKIException("8168","获得CRL编码失败",e);
    	}
    }
    /**
     * 读取CRL外层SEQUENCE的tag和长度
     */
    private void init()throws PKIException{
    	try{
    		// Consumes the outer CertificateList SEQUENCE header so that the next tag read is the
    		// tbsCertList SEQUENCE.
    		int globalTag = this.readTag();
    		Length globalLens = this.readLength();
    		// Records where tbsCertList starts in the DER: for an outer header 30 82 01 F4 the
    		// byte size is 3, giving offset 4.
    		this.tbsCertDataIndex+=1+globalLens.getByteSize();
    	}catch(Exception e){
    		throw new PKIException("8167","解析CRL时初始化CRL失败",e);
    	}
    	
    	
    }
    
    /**
     * 读tbsCertList
     */
    private void readTbsCertList() throws Exception {
        int tmp;

        // 读tag
        int tag = this.readTag();
        // 读length
        Length tbsCertListLength = this.readLength();
        int tbsCertListLen = tbsCertListLength.getValue();
        
         // Example: a header 30 82 01 2C gives a value of 300 and a byte size of 3, so the buffer
         // is 1+3+300 = 304 bytes.
         this.tbsCertDataLen=1 + tbsCertListLength.getByteSize()+tbsCertListLen;
         int tbsReaded=0;
         this.tbsCertData = new byte[this.tbsCertDataLen];
         this.tbsCertData[tbsReaded++] = (byte) tag;
         int index=1;
         // Copies all the length bytes that were read, including the 0x8N prefix in long form,
         // right after the tag.
         System.arraycopy(tbsCertListLength.getDataReaded(), 0, this.tbsCertData, index, tbsCertListLength.getDataReaded().length);
         index+=tbsCertListLength.getDataReaded().length;
         tbsReaded=index;
         
        // 读一个可能存在的Version字段
        tag = this.readTag();
        Length length = this.readLength();
        // Version is optional, so an INTEGER tag (2) means version is present; otherwise the
        // element already read is the signature AlgorithmIdentifier.
        if (2 == tag) {
        	tbsReaded=SetTbscertData(tag,length,tbsReaded);
            // 读Version之后的字段
            tag = this.readTag();
            length = this.readLength();
        }
        // Signature signature
        tbsReaded=SetTbscertData(tag,length,tbsReaded);
        // Name issuer
        tag = this.readTag();
        length = this.readLength();
        // The issuer is parsed into a DERSequence to build the name string, then re-encoded to
        // append it to tbsCertData.
        DERSequence sequence = (DERSequence) this.readDerData(tag, length);
        X509Name issuerName = new X509Name(sequence);
        issuer = issuerName.toString();
        // Re-encoding gives back the input bytes only when the input was valid DER, and the
        // signature check depends on that match.
        byte[] issuerder=Parser.writeDERObj2Bytes(sequence);
        System.arraycopy(issuerder, 0, this.tbsCertData, tbsReaded, issuerder.length);
        tbsReaded+=issuerder.length;
        // Date thisUpdate
        tag = this.readTag();
        length = this.readLength();
        Time thisUpdate = new Time(this.readDerData(tag, length));
        this.thisUpdate = thisUpdate.getDate();
        byte[] thisder=Parser.writeDERObj2Bytes(thisUpdate);
        System.arraycopy(thisder, 0, this.tbsCertData, tbsReaded, thisder.length);
        tbsReaded+=thisder.length;
        // OPTIONAL Date nextUpdate
        tmp = tbsCertListLen-(tbsReaded-1-tbsCertListLength.getDataReaded().length);
        if (0 == tmp)
            return;
        tag = this.readTag();
        length = this.readLength();
        // Only a UTCTime (0x17) or GeneralizedTime (0x18) is taken as nextUpdate; any other tag
        // falls through and is handled as the revoked list or what follows.
        if (0x17 == tag) {
            // 17=UTCTime(UTC Time)
            Time nextUpdate = new Time(this.readDerData(tag, length));
            this.nextUpdate = nextUpdate.getDate();
            byte[] nextder=Parser.writeDERObj2Bytes(nextUpdate);
            System.arraycopy(nextder, 0, this.tbsCertData, tbsReaded, nextder.length);
            tbsReaded+=nextder.length;
            // Stops once the buffer is full, before trying to read a tag past the end of
            // tbsCertList.
            if(tbsReaded >= this.tbsCertData.length)
            	return;

            tmp = tbsCertListLen-(tbsReaded-1-tbsCertListLength.getDataReaded().length);
            if (0 == tmp)
                return;
            tag = this.readTag();
            length = this.readLength();
        } else if (0x18 == tag) {
            // 18=GeneralizedTime(Generalized Time)
        	 Time nextUpdate = new Time(this.readDerData(tag, length));
             this.nextUpdate = nextUpdate.getDate();
             byte[] nextder=Parser.writeDERObj2Bytes(nextUpdate);
             System.arraycopy(nextder, 0, this.tbsCertData, tbsReaded, nextder.length);
             tbsReaded+=nextder.length;
             if(tbsReaded >= this.tbsCertData.length)
             	return;
            tmp = tbsCertListLen-(tbsReaded-1-tbsCertListLength.getDataReaded().length);
            if (0 == tmp)
                return;
            tag = this.readTag();
            length = this.readLength();
        }

        // OPTIONAL CRLEntries revokedCertificates

        // 设置tag
        
       
        this.tbsCertData[tbsReaded++] = (byte) tag;
        // 设置length
        System.arraycopy(length.dataReaded, 0, this.tbsCertData, tbsReaded, length.dataReaded.length);
        // The tag and length bytes of whatever element follows the times are copied here, whether
        // or not it is the revoked list.
        tbsReaded+=length.byteSize;
        // 只有序列才按crl列表处理
        if (0x30 == tag) {
        // revokedCertReaded counts the bytes of the list content consumed so far and ends the loop
        // at the list length.
        int revokedCertReaded = 0;
        int count = 0;

        // Each entry is a SEQUENCE whose first element should be the INTEGER serial number,
        // followed by the revocation date and optional extensions.
        while (revokedCertReaded < length.getValue()) {
            int entryTag = this.readTag();
            Length entryLength = this.readLength();
            // 设置tag
            
            this.tbsCertData[tbsReaded++] = (byte) entryTag;
            // 设置length
            System.arraycopy(entryLength.getDataReaded(), 0, this.tbsCertData, tbsReaded, entryLength.getDataReaded().length);
            tbsReaded+=entryLength.getDataReaded().length;
            int entryReaded = 0;
            int snTag = this.readTag();
            // When an entry does not start with an INTEGER, the tag is copied, a computed
            // remainder is read and copied, and parsing of the TBS part ends immediately.
            if (2 != snTag) { // 如果序列号tag不对，则读取剩余数据后结束
            	// 设置tag
                
            	this.tbsCertData[tbsReaded++] = (byte) snTag;
            	int left=length.getValue()-1-1-entryLength.getLenData().length;
            	byte[] tmpData=new byte[left];
            	this.readFully(tmpData);
            	// 设置data
            	System.arraycopy(tmpData, 0, this.tbsCertData, tbsReaded, tmpData.length);
            	tbsReaded+=tmpData.length;
                return;
            }
            // 读length
            Length snLength = this.readLength();
            // 读data
            byte[] snData = new byte[snLength.getValue()];
            this.readFully(snData);
            // 设置tag
            
            this.tbsCertData[tbsReaded++] = (byte) snTag;
            // 设置length
            System.arraycopy(snLength.getLenData(), 0, this.tbsCertData, tbsReaded, snLength.getLenData().length);
            tbsReaded+=snLength.getLenData().length;
            //设置data
            System.arraycopy(snData, 0, this.tbsCertData, tbsReaded, snData.length);
            tbsReaded+=snData.length;
            entryReaded += 1 + snLength.getByteSize() + snLength.getValue();
            // The serial content is read as two's complement, so bytes 00 FF give 255 and a
            // sign-padding zero does not change the value.
            BigInteger sn = new BigInteger(snData);
            // 把序列保存到序列列表中
            this.revokedCerts.add(sn);
            count++;

            // 读条目的剩余部分
            tmp = entryLength.getValue() - entryReaded;
            // The rest of the entry (revocation date and any entry extensions) is copied unparsed;
            // entryReaded covers only the serial TLV.
            if (tmp > 0) {
            	byte[] tmpData=new byte[tmp];
            	this.readFully(tmpData);
            	//设置data
            	System.arraycopy(tmpData, 0, this.tbsCertData, tbsReaded, tmpData.length);
            	tbsReaded+=tmpData.length;
               
            }

            // Advances by the whole entry TLV size, so a two-byte length header with a value of 20
            // adds 22.
            revokedCertReaded += 1 + entryLength.getByteSize()
                    + entryLength.getValue();
        }
        }
        // Whatever remains of tbsCertList, such as a non-sequence element or CRL extensions, is
        // copied unparsed so the TBS bytes stay complete.
        tmp = tbsCertListLen-(tbsReaded-1-tbsCertListLength.getDataReaded().length);
        if (tmp > 0) {
        	byte[] tmpData =new byte[tmp];
        	this.readFully(tmpData);
        	//设置data
        	System.arraycopy(tmpData, 0, this.tbsCertData, tbsReaded, tmpData.length);
        	tbsReaded+=tmpData.length;
           
        }
    }

    private Date getDate(DERUTCTime utcTime) {
        SimpleDateFormat dateF = new SimpleDateFormat("yyyyMMddHHmmssz");
        return dateF.parse(utcTime.getAdjustedTime(), new ParsePosition(0));
    }

    /**
     * 读DER编码（返回解析后的）。
     */
  private DERObject readDerData(int tag, Length length) throws Exception {
	  // Rebuilds the full TLV (tag, length bytes, content) and parses it into a DER object; the
	  // caller casts the result to the type it expects.
	  byte[] data=new byte[1 + length.getByteSize() + length.getValue()];
	  byte[] tmp=new byte[length.getValue()];
	  this.ins.read(tmp);
	  data[0] = (byte) tag;
      System.arraycopy(length.dataReaded, 0, data, 1, length.dataReaded.length);
      System.arraycopy(tmp, 0, data, length.getByteSize() + 1, tmp.length);
      // Parsing goes through the shared Parser helper, so a content read that comes up short
      // yields a parse error instead of silent data.
      DERObject object=Parser.writeBytes2DERObj(data);
      return object;
      
    }

    /**
     * 读signatureAlgorithm
     */
    private void readSignatureAlgorithm() throws Exception {
        // Consumes the AlgorithmIdentifier SEQUENCE header so the next read is the OID tag (6).
        int globalTag = this.readTag();
        Length globalLens = this.readLength();

        // 读tag 6
        int tag = this.readTag();
        Length length1 = this.readLength();

        int i=this.tbsCertDataIndex+this.tbsCertDataLen+1+length1.getByteSize();
        
        // 读data算法的OID,是6的数据
        this.signAlgOid = (DERObjectIdentifier)this.readDerData(tag, length1);
        // Offset sum built from the TBS start, the TBS size and the OID TLV.
        this.signDataIndex+=this.tbsCertDataIndex+this.tbsCertDataLen+1+length1.getByteSize()+length1.getValue();
    }

    /**
     * 读signatureValue
     */
    private void readSignatureValue() throws Exception {
        // 读tag
        int tag = this.readTag();
        // 读length
        Length length = this.readLength();
        
        // The algorithm parameters, if any, were not consumed in readSignatureAlgorithm, so the
        // next element may be them instead of the BIT STRING.
        this.signDataLen=length.getValue();
       // A non-BIT STRING element here is taken as the algorithm parameters, for example NULL 05
       // 00; its content is read and dropped, then the real signature header is read.
       if(3!=tag){
    	   // 跳过算法参数字段
    	   byte[] tmp=new byte[this.signDataLen];
    	   int l=this.ins.read(tmp);
    	   tag = this.readTag();
           // 读length
           length = this.readLength();
           this.signDataLen = length.getValue();
       }
       // A BIT STRING needs at least its unused-bits byte; a zero length would leave nothing to
       // copy.
       if(this.signDataLen<1){
    	   throw new PKIException("8168","获得CRL编码失败:get crl signData");
       }
        // 读data
        byte[] tmp=new byte[this.signDataLen];
        // The first content byte counts unused bits and is not part of the signature, so a length
        // of 257 yields 256 signature bytes.
        this.signData = new byte[this.signDataLen - 1];
        this.ins.read(tmp);
        System.arraycopy(tmp, 1, this.signData, 0, this.signDataLen-1);
        this.signDataLen=this.signData.length;
        
        
        // The DER stream is closed once the last element is read; no further reads from it are
        // expected.
        this.ins.close();
    }

    private int readTag() throws Exception {
        // Reads one tag byte; end of stream becomes EOFException, which the callers above wrap as
        // PKIException.
        int tag = this.ins.read();
        if (tag == -1)
            throw new EOFException();

        return tag;
    }

    private Length readLength() throws IOException {
        // Decodes a DER length: short form is one byte under 128, long form is 0x8N followed by N
        // big-endian bytes.
        int length = this.ins.read();

        if (length < 0)
            throw new IOException("EOF found when length expected");

        // Indefinite form yields a value of -1 and leaves both byte arrays unset.
        if (length == 0x80)
            return new Length(-1, 1); // indefinite-length

        Length ret;
        byte[] lenData;
        int byteSize=1;
        // Example: 82 01 2C has size 2, giving (1<<8)+0x2C = 300 and a byte size of 3; more than 4
        // length bytes is rejected.
        if (length > 127) {
            int size = length & 0x7f;
            int tag=length;
            if (size > 4)
                throw new IOException("DER length more than 4 bytes: " + size);
            
            length = 0;
            lenData=new byte[size];
            for (int i = 0; i < size; i++) {
                int next = this.ins.read();
                lenData[i]=(byte)next;
                byteSize++;
                if (next < 0)
                    throw new IOException("EOF found reading length");
                length = (length << 8) + next;
            }
            // A negative value from int overflow, or one larger than the bytes still buffered, is
            // rejected before any content is read.
            if (length < 0 || length > this.ins.available())
                throw new IOException("corrupted stream - out of bounds length found");
            
            ret = new Length(length, byteSize);
            ret.setLenData(lenData);
            byte[] dataReaded=new byte[byteSize];
            dataReaded[0]=(byte)(tag);
            System.arraycopy(lenData, 0, dataReaded, 1, lenData.length);
            ret.setDataReaded(dataReaded);
        } else{
        	// In short form the one byte is both lenData and dataReaded, so either can be copied
        	// into the TBS buffer.
        	ret=new Length(length, byteSize);
        	lenData=new byte[1];
        	lenData[0]=(byte)(length);
        	byte[] dataReaded=new byte[1];
        	dataReaded[0]=(byte)(length);
        	ret.setLenData(lenData);
        	ret.setDataReaded(lenData);
        	}

        return ret;
    }

    /**
     * Loops because a single read may return fewer bytes than asked for; hitting the end of the
     * stream before the array is full raises EOFException.
     */
    private void readFully(byte[] bytes) throws IOException {
        int left = bytes.length;

        if (left == 0)
            return;

        while (left > 0) {
            int l = this.ins.read(bytes, bytes.length - left, left);
            if (l < 0)
                throw new EOFException("unexpected end of stream");
            left -= l;
        }
    }

    private void skip(int length) throws Exception {
        this.ins.skip(length);
    }

    /**
     * Result of readLength: the decoded length value plus the raw length bytes, so the encoding
     * can be copied back into tbsCertData unchanged.
     */
    class Length {
        /**
         * Every length byte as read, including the 0x8N first byte in long form.
         */
        private byte[] dataReaded;

        private int value;

        private int byteSize;
        
        /**
         * In long form only the bytes after the 0x8N byte; in short form the single length byte.
         */
        private byte[] lenData;

        public Length(int value, int byteSize) {
            this.value = value;
            this.byteSize = byteSize;
        }

        public byte[] getDataReaded() {
            return dataReaded;
        }

        public void setDataReaded(byte[] dataReaded) {
            this.dataReaded = dataReaded;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }

        public int getByteSize() {
            return byteSize;
        }

        public void setByteSize(int byteSize) {
            this.byteSize = byteSize;
        }
        public void setLenData(byte[] data){
        	this.lenData=data;
        }
        public byte[] getLenData(){
        	return this.lenData;
        }
    }
   
    /**
     * Appends tag, the lenData bytes and the element content to tbsCertData at index, reading the
     * content from the stream; returns the next free index.
     */
    private int SetTbscertData(int tag,Length lens,int index) throws Exception{
    	this.tbsCertData[index++]=(byte) tag;
    	byte[] data=new byte[lens.getValue()];
    	System.arraycopy(lens.getLenData(), 0, this.tbsCertData, index, lens.getLenData().length);
    	index+=lens.getLenData().length;
    	// A single read is used and only as many bytes as it returns are copied and counted.
    	int tmplen=this.ins.read(data);
        System.arraycopy(data, 0, this.tbsCertData, index, tmplen);
        index+=tmplen;
        return index;
    }
    /**
     * Normalises the input to DER: bare base64 is decoded, marker-wrapped text is stripped and
     * decoded, and anything else is taken as DER as it is.
     */
    private byte[] parseCrlData(byte[] crlData) throws PKIException {
        byte[] bs = null;
       
        byte[] tempHead = new byte[head.length()];
        try {
            // Input shorter than the header marker makes this copy throw, which is turned into
            // PKIException 8167.
            System.arraycopy(crlData, 0, tempHead, 0, tempHead.length);
            // Base64 detection is tried before the marker test, so input recognised as base64
            // never reaches the marker branch.
            if (Parser.isBase64Encode(crlData)) {
                bs = Base64.decode(Parser.convertBase64(crlData));
            } else if (java.util.Arrays.equals(tempHead, head.getBytes())) {
                // Drops the leading marker bytes, then trims the tail before base64 decoding.
                int length = crlData.length;
                byte[] withoutHead = new byte[length - head.length()];
                System.arraycopy(crlData, head.length(), withoutHead, 0,
                        withoutHead.length);

                // remove END SPLIT(-----END .... )
                byte[] withoutEnd = new byte[withoutHead.length
                        - (end.length() + 2)];
                // Removes the last end.length()+2 bytes, that is the end marker plus two more
                // bytes, and does not check what those bytes are.
                System
                        .arraycopy(withoutHead, 0, withoutEnd, 0,
                                withoutEnd.length);

                byte[] withoutEnter = Parser.convertBase64(withoutEnd);

                bs = Base64.decode(withoutEnter);
            } else {
                // Input that is neither base64 nor marker-wrapped is returned as the same array
                // and parsed as DER.
                bs = crlData;
            }
        } catch (Exception ex) {
            throw new PKIException("8167",
                    "解析CRL时初始化CRL失败", ex);
        } catch (Throwable e) {
            // Errors that are not Exceptions are also turned into PKIException 8167, but without
            // the cause attached.
            throw new PKIException("8167",
                    "解析CRL时初始化CRL失败");
        }

        return bs;
    }

     /**
      * Command-line demo: parses a CRL file, opens crypto sessions and prints the serials, issuer,
      * algorithm, update times and one revocation check.
      */
     public static void main(String[] args)
     {
         try{
        	 FileInputStream fin=new FileInputStream("d:/CRLCerti.CRL");
        	 X509CRLParser crl=new X509CRLParser(fin);
        	 
        	 
        	 System.out.println("read crl success...");
        	 JCrypto jcrypto = JCrypto.getInstance();
 			// Library initialisation and session opening do not affect parsing, which already
 			// finished in the constructor above.
 			jcrypto.initialize("JSOFT_LIB", null);
 			jcrypto.initialize("JSJY05B_LIB", "PKITOOL");
 			jcrypto.openSession("JSOFT_LIB", "PKITOOL");

        	 Iterator it=crl.getRevokedCerts().iterator();
        	 crl.getNextUpdate();
        	int i=0;
        	BigInteger sn;
        	while(it.hasNext()){
        		
        		sn=(BigInteger)it.next();
        		System.out.println("crl sn "+i++ +":"+sn.toString(16));
        	}
        	
        	System.out.println("crl Issuer:"+crl.getIssuer());
        	System.out.println("crl SignatureAlgName:"+crl.getSignatureAlgName());
        	System.out.println("crl SignatureAlgOID:"+crl.getSignatureAlgOID());
        	if(crl.getNextUpdate()!=null)
        		System.out.println("crl NextUpdate:"+crl.getNextUpdate().toGMTString());
        	
        	System.out.println("crl ThisUpdate:"+crl.getThisUpdate().toGMTString());
        	
        	// The serial is given as hex text, so it goes through the String overload of isRevoke.
        	boolean isRevoke=crl.isRevoke("236ebed8ebb7d2ce");
        	if(isRevoke==true){
        		System.out.println("sn 236ebed8ebb7d2ceis revoked...");
        	}else
        		System.out.println("sn 236ebed8ebb7d2ceis not revoked...");       	
        	
        	System.out.println("X509CRLParser test is over...");
         }catch(Exception e){
        	 e.printStackTrace();
        	 System.out.println("to test error..."+e.getMessage());
        	 
         }
     }
}
