package cn.com.talvevo.ida.util.pki.pkcs;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.Parser;
import cn.com.talvevo.ida.util.pki.asn1.ASN1Set;
import cn.com.talvevo.ida.util.pki.asn1.DERObject;
import cn.com.talvevo.ida.util.pki.asn1.DERObjectIdentifier;
import cn.com.talvevo.ida.util.pki.asn1.DEROctetString;
import cn.com.talvevo.ida.util.pki.asn1.DERSequence;
import cn.com.talvevo.ida.util.pki.asn1.DERSet;
import cn.com.talvevo.ida.util.pki.asn1.DERTaggedObject;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.PKCSObjectIdentifiers;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cipher.JHandle;
import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.ida.util.pki.cipher.Session;
import cn.com.talvevo.ida.util.pki.cipher.param.P7Param;
import cn.com.talvevo.ida.util.pki.cipher.param.p7CertInfo;
import cn.com.talvevo.ida.util.pki.cipher.param.p7digInfo;
import cn.com.talvevo.ida.util.pki.cipher.param.p7recCertKey;
import cn.com.talvevo.ida.util.pki.cipher.param.p7recInfo;
import cn.com.talvevo.ida.util.pki.cipher.param.p7signInfo;
import cn.com.talvevo.ida.util.pki.crl.X509CRL;
import cn.com.talvevo.ida.util.pki.tsp.TSTInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PKCS7
{
    private byte[] signData;
    
    private VerifySignContext verifySignContext;
    
    private Session session = null;
    
    private byte[] data = null;
    
    private P7Param p7cnt = null;
	
    /**
     * Starts streamed verification of a detached signature.
     * 
     * @param signData
     *            the encoded PKCS#7 signature
     * @param x509Cert
     *            signer certificates; if empty, the certificates carried in
     *            the P7 object are used
     * @throws PKIException
     */
    public void verifyP7SignDetachInit(byte[] signData, X509Cert[] x509Cert)
        throws PKIException
    {
        this.verifySignContext = new VerifySignContext();
        this.verifySignContext.attach = false;
        this.load(signData);
        if (x509Cert != null && x509Cert.length > 0)
        {
            this.verifySignContext.x509Certs = x509Cert;
        }
        else
        {
            this.verifySignContext.x509Certs = this.p7cnt.GetSignCerts();
        }
        p7signInfo[] infos = this.p7cnt.GetSignInfos();
        this.verifySignContext.handle = new JHandle[infos.length];
        for (int i = 0; i < infos.length; i++)
        {
            String sn = infos[i].getSn();
            boolean b = false;
            for (int j = 0; j < verifySignContext.x509Certs.length; j++)
            {
                if (sn.equals(verifySignContext.x509Certs[j].getSerialNumber()
                    .toString(16)))
                {
                    Mechanism mechanism = new Mechanism(
                        infos[i].getSignMech());
                    JHandle handle = session.VerifyInit(mechanism,
                        verifySignContext.x509Certs[j].getPublicKey());
                    this.verifySignContext.handle[i] = handle;
                    b = true;
                    break;
                }
            }
            if (!b)
            {
                throw new PKIException("8216", "\u53c2\u6570\u4e0d\u5b8c\u6574");
                    
            }
        }
        
    }
    
    /**
     * Starts streamed verification of an attached signature using the
     * certificates carried in the P7 object.
     * 
     * @throws PKIException
     */
    public void verifyP7SignAttachInit()
        throws PKIException
    {
        verifyP7SignAttachInit(null);
    }
    
    /**
     * Starts streamed verification of an attached signature.
     * 
     * @param x509Cert
     *            the signer certificate, or null
     * @throws PKIException
     */
    public void verifyP7SignAttachInit(X509Cert x509Cert)
        throws PKIException
    {
        this.verifySignContext = new VerifySignContext();
        if (x509Cert != null)
        {
            this.verifySignContext.x509Certs = new X509Cert[1];
            this.verifySignContext.x509Certs[0] = x509Cert;
        }
        else
        {
            this.verifySignContext.digestType = true;
        }
        this.verifySignContext.buffer = new ByteArrayOutputStream();
        this.verifySignContext.attach = true;
    }
    
    /**
     * Feeds data into the streamed verification.
     * 
     * @param data
     *            for attached signatures the next chunk of the P7 object,
     *            otherwise the next chunk of the signed source
     * @return for attached signatures the source data extracted so far, or
     *         null if none; otherwise the given data
     * @throws PKIException
     */
    public byte[] verifyP7SignUpdate(byte[] data)
        throws PKIException, IOException
    {
        if (this.verifySignContext.attach)
        {
            this.verifyP7SignUpdateAttach(data);
            data = this.verifySignContext.getData();
        }
        else
        {
            this.verifyP7SignUpdateDetach(data);
        }
        return data;
    }
    
    private void verifyP7SignUpdateDetach(byte[] data)
        throws PKIException, IOException
    {
        for (int i = 0; i < this.verifySignContext.handle.length; i++)
        {
            this.session.VerifyUpdate(this.verifySignContext.handle[i], data);
        }
        
    }
    
    private void verifyP7SignUpdateAttach(byte[] data)
        throws PKIException, IOException
    {
        if (this.verifySignContext.status < 2)
        {
            // collect enough bytes to parse the signed-data header
            this.verifySignContext.buffer.write(data);
            if (this.verifySignContext.buffer.size() >= 1024)
            {
                ByteArrayInputStream input = new ByteArrayInputStream(
                    this.verifySignContext.buffer.toByteArray());
                this.readAsn1SignHder(input);
                this.verifySignContext.status = 2;
                // the bytes after the header belong to the content
                int available = input.available();
                if (available > 0)
                {
                    byte[] temp = new byte[available];
                    input.read(temp);
                    this.verifySignContext.buffer = null;
                    this.verifyP7SignUpdateAttach(temp);
                }
            }
        }
        else if (this.verifySignContext.status == 2)
        {
            // reading the signed content
            int num = this.verifySignContext.srcLen
                - this.verifySignContext.scrPos;
            if (data.length <= num)
            {
                if (this.verifySignContext.digestType)
                {
                    this.session.DigestUpdate(this.verifySignContext.handle[0],
                        data);
                }
                else
                {
                    this.session.VerifyUpdate(this.verifySignContext.handle[0],
                        data);
                }
                this.verifySignContext.addSourceData(data);
                this.verifySignContext.scrPos += data.length;
            }
            else
            {
                // split off the end of the content; the rest is the trailer
                byte[] temp = new byte[num];
                System.arraycopy(data, 0, temp, 0, num);
                this.verifyP7SignUpdateAttach(temp);
                this.verifySignContext.status = 3;
                this.verifySignContext.buffer = new ByteArrayOutputStream();
                this.verifySignContext.status = 4;
                temp = new byte[data.length - num];
                System.arraycopy(data, num, temp, 0, temp.length);
                this.verifyP7SignUpdateAttach(temp);
            }
        }
        else if (this.verifySignContext.status == 4)
        {
            // collect certificates, CRLs and signer infos after the content
            this.verifySignContext.buffer.write(data);
        }
        else
        {
            throw new PKIException("verifySignStatus",
                "\u65e0\u6548\u7684verifySignContext.status\u503c"
                    + this.verifySignContext.status);
        }
    }
    
    /**
     * Finishes the streamed verification.
     * 
     * @return true if the signature is valid
     * @throws PKIException
     */
    public boolean verifyP7SignFinal()
        throws PKIException
    {
        return verifySignContext.attach ? verifyP7SignAttachFinal()
            : verifyP7SignDetachFinal();
    }
    
    private boolean verifyP7SignDetachFinal()
        throws PKIException
    {
        p7signInfo[] infos = this.p7cnt.GetSignInfos();
        boolean verify;
        for (int i = 0; i < infos.length; i++)
        {
            verify = this.session.VerifyFinal(this.verifySignContext.handle[i],
                infos[i].getSignature());
            if (!verify)
            {
                return verify;
            }
        }
        return true;
    }
    
    private boolean verifyP7SignAttachFinal()
        throws PKIException
    {
        if (this.verifySignContext.status >= 2)
        {
            if (this.verifySignContext.status != 4)
            {
                throw new PKIException("8211", "\u8f7d\u5165P7\u5bf9\u8c61\u9519\u8bef");
            }
            
            ByteArrayInputStream ins = new ByteArrayInputStream(
                this.verifySignContext.buffer.toByteArray());
            
            this.p7cnt = new P7Param();
            DERObject o;
            p7signInfo[] info = null;
            while (ins.available() > 0)
            {
                o = this.readObj(ins);
                if (o instanceof DERTaggedObject)
                {
                    DERTaggedObject tagged = (DERTaggedObject)o;
                    switch (tagged.getTagNo())
                    {
                        case 0:
                            this.p7cnt.SetSignCerts(this.GetCerts(
                                ASN1Set.getInstance(tagged, false)));
                            this.verifySignContext.x509Certs = this.p7cnt
                                .GetSignCerts();
                            break;
                        case 1:
                            this.p7cnt
                                .SetCrls(this.GetCrls(ASN1Set.getInstance(
                                    tagged, false)));
                            break;
                        default:
                            throw new PKIException("8211",
                                "unknown tag value " + tagged.getTagNo());
                    }
                }
                else
                {
                    info = this.parserSignInfos((ASN1Set)o);
                    this.p7cnt.SetSignInfos(info);
                }
            }
            this.verifySignContext.status = 6;
            if (this.verifySignContext.digestType)
            {
                if ("SM3withSM2Encryption".equals(this.verifySignContext.mechanism.getMechanismType()))
                {
                    throw new PKIException("6","\u672c\u64cd\u4f5c\u4e0d\u652f\u6301SM2\u9a8c\u7b7e,\u5728\u8c03\u7528verifyP7SignInit(X509Cert x509Cert)\u65b9\u6cd5\u65f6,\u5fc5\u987b\u6307\u5b9a\u7528\u6237\u8bc1\u4e66.");
                }
                return verifyP7SignAttachByDigest(info);
            }
            return this.session.VerifyFinal(
                this.verifySignContext.handle[0], info[0].getSignature());
        }
        // the whole P7 object was small enough to stay in the buffer
        this.load(this.verifySignContext.buffer.toByteArray());
        this.verifySignContext.status = 6;
        return this.verifyP7Sign(this.p7cnt.GetSource(),
            this.verifySignContext.x509Certs);
    }
    
    private boolean verifyP7SignAttachByDigest(p7signInfo[] info)
        throws PKIException
    {
        boolean z = false;
        byte[] digestBytes = session
            .DigestFinal(this.verifySignContext.handle[0]);
            
        Mechanism mech = new Mechanism("RSA/ECB/PKCS1PADDING");
        byte[] srcBytes = session.decrypt(mech,
            this.verifySignContext.x509Certs[0].getPublicKey(),
            info[0].getSignature());
        // the decrypted block must be exactly the DigestInfo for the digest
        // algorithm of the signed data, with or without NULL parameters
        if (srcBytes == null || this.verifySignContext.digestOid == null)
        {
            return false;
        }
        byte[] oidBytes = Parser
            .writeDERObj2Bytes(this.verifySignContext.digestOid);
        z = Arrays.equals(srcBytes,
            encodeDigestInfo(oidBytes, digestBytes, true))
            || Arrays.equals(srcBytes,
                encodeDigestInfo(oidBytes, digestBytes, false));
        return z;
    }
    
    private static byte[] encodeDigestInfo(byte[] oidBytes, byte[] digest,
        boolean withNull)
    {
        int algLen = oidBytes.length + (withNull ? 2 : 0);
        int seqLen = 2 + algLen + 2 + digest.length;
        if (seqLen > 127 || digest.length > 127)
        {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x30);
        out.write(seqLen);
        out.write(0x30);
        out.write(algLen);
        out.write(oidBytes, 0, oidBytes.length);
        if (withNull)
        {
            out.write(0x05);
            out.write(0x00);
        }
        out.write(0x04);
        out.write(digest.length);
        out.write(digest, 0, digest.length);
        return out.toByteArray();
    }
    
    private DERObjectIdentifier getDERObjectIdentifier(DERSet digAlgos)
    {
        DERSequence sequence = (DERSequence)digAlgos.getObjectAt(0);
        DERObjectIdentifier oid = (DERObjectIdentifier)sequence.getObjectAt(0);
        return oid;
    }
    
    /**
     * Reads the signed-data header up to the start of the content and
     * initialises the verification handle.
     * 
     * @throws PKIException
     *             if the header is malformed or not of type signed-data
     */
    private void readAsn1SignHder(InputStream input)
        throws PKIException
    {
        this.readAsn1Hder(input, true, 16 | 32);
        DERObjectIdentifier typeOidType = (DERObjectIdentifier)readObj(input,
            true, 6);
        int nType = this.GetType(typeOidType);
        this.readAsn1Hder(input, true, 32 | 128);
        this.readAsn1Hder(input, true, 16 | 32);
        DERObject obj = readObj(input, true, 2);
        if (null == obj)
        {
            throw new PKIException("8211", "\u8f7d\u5165P7\u5bf9\u8c61\u9519\u8bef" + "unkown p7 type");
        }
        if (2 != nType)
        {
            throw new PKIException("8211", "\u65e0\u6548\u7684p7\u7c7b\u578b " + nType);
        }
        DERSet digAlgos = (DERSet)readObj(input, true, 49);
        if (digAlgos == null)
        {
            throw new PKIException("8211", "\u8f7d\u5165P7\u5bf9\u8c61\u9519\u8bef");
        }
        DERObjectIdentifier digestOid = this.getDERObjectIdentifier(digAlgos);
        Mechanism mechanism = this.DigOid2SignMechanism(digestOid);
        this.verifySignContext.mechanism = mechanism;
        this.verifySignContext.digestOid = digestOid;
        Asn1Hder hder = this.readAsn1Hder(input);
        DERObjectIdentifier typeOid = (DERObjectIdentifier)readObj(input, true,
            6);
        int oidlen = Parser.writeDERObj2Bytes(typeOid).length;
        if (hder.getHderLen() > oidlen)
        {
            // the content info holds more than the type OID, so content follows
            if (this.readAsn1Hder(input, true, 32 | 128) < 3)
            {
                throw new PKIException("8211", "\u8f7d\u5165P7\u5bf9\u8c61\u9519\u8bef" + "src len error");
            }
        }
        else
        {
            throw new PKIException("8211",
                "\u8f7d\u5165P7\u5bf9\u8c61\u9519\u8bef hder.getHderLen() < oidLen");
        }
        int srcLen = this.readAsn1Hder(input, true, 4);
        this.verifySignContext.srcLen = srcLen;
        this.verifySignContext.status = 1;
        this.verifySignContext.handle = new JHandle[1];
        if (this.verifySignContext.digestType)
        {
            this.verifySignContext.handle[0] = this.session
                .DigestInit(this.SignMechToDigMech(
                    this.verifySignContext.mechanism));
                    
        }
        else
        {
            this.verifySignContext.handle[0] = session.VerifyInit(
                this.verifySignContext.mechanism,
                this.verifySignContext.x509Certs[0].getPublicKey());
        }
    }
    
    private Mechanism SignMechToDigMech(Mechanism mechanism)
        throws PKIException
    {
        Mechanism mechanism1;
        if (mechanism == null)
        {
            mechanism1 = null;
        }
        else if ("SHA1withRSAEncryption".equals(mechanism.getMechanismType()))
        {
            mechanism1 = new Mechanism("SHA1");
        }
        else if ("SHA224withRSAEncryption".equals(
            mechanism.getMechanismType()))
        {
            mechanism1 = new Mechanism("SHA224");
        }
        else if ("SHA256withRSAEncryption".equals(
            mechanism.getMechanismType()))
        {
            mechanism1 = new Mechanism("SHA256");
        }
        else if ("SHA384withRSAEncryption".equals(
            mechanism.getMechanismType()))
        {
            mechanism1 = new Mechanism("SHA384");
        }
        else if ("SHA512withRSAEncryption".equals(
            mechanism.getMechanismType()))
        {
            mechanism1 = new Mechanism("SHA512");
        }
        else if ("MD2withRSAEncryption".equals(mechanism.getMechanismType()))
        {
            mechanism1 = new Mechanism("MD2");
        }
        else if ("MD5withRSAEncryption".equals(mechanism.getMechanismType()))
        {
            mechanism1 = new Mechanism("MD5");
        }
        else
        {
            throw new PKIException("6","\u672c\u64cd\u4f5c\u4e0d\u652f\u6301SM2\u9a8c\u7b7e,\u5728\u8c03\u7528verifyP7SignInit(X509Cert x509Cert)\u65b9\u6cd5\u65f6,\u5fc5\u987b\u6307\u5b9a\u7528\u6237\u8bc1\u4e66.");
        }
        return mechanism1;
    }
    
    private Mechanism DigOid2SignMechanism(DERObjectIdentifier oid)
        throws PKIException
    {
        Mechanism mechanism;
        if (PKCSObjectIdentifiers.sha1.equals(oid))
        {
            mechanism = new Mechanism("SHA1withRSAEncryption");
        }
        else if (PKCSObjectIdentifiers.sha224.equals(oid))
        {
            mechanism = new Mechanism("SHA224withRSAEncryption");
        }
        else if (PKCSObjectIdentifiers.sha256.equals(oid))
        {
            mechanism = new Mechanism("SHA256withRSAEncryption");
        }
        else if (PKCSObjectIdentifiers.sha384.equals(oid))
        {
            mechanism = new Mechanism("SHA384withRSAEncryption");
        }
        else if (PKCSObjectIdentifiers.sha512.equals(oid))
        {
            mechanism = new Mechanism("SHA512withRSAEncryption");
        }
        else if (PKCSObjectIdentifiers.md2.equals(oid))
        {
            mechanism = new Mechanism("MD2withRSAEncryption");
        }
        else if (PKCSObjectIdentifiers.md5.equals(oid))
        {
            mechanism = new Mechanism("MD5withRSAEncryption");
        }
        else if (PKCSObjectIdentifiers.SM3.equals(oid))
        {
            mechanism = new Mechanism("SM3withSM2Encryption");
        }
        else
        {
            throw new PKIException("8215",
                "\u672c\u64cd\u4f5c\u4e0d\u652f\u6301\u6b64\u79cd\u673a\u5236\u7c7b\u578b " + oid.toString());
        }
        return mechanism;
    }
    
    private class EnvContext
    {
        private Buffer buffer;
        
        private JHandle handle;
        
        private p7recCertKey[] rec;
        
        private Object iv;
        
        private boolean status = false;
    }
    
    private class SignContext
    {
        private P7Param[] params;
        
        private JHandle[] handle;
    }
    
    private class VerifySignContext
    {
        /**
         * true if the signed content is carried in the P7 object
         */
        private boolean attach;
        
        private Mechanism mechanism;
        
        private DERObjectIdentifier digestOid;
        
        private X509Cert[] x509Certs;
        
        private ByteArrayOutputStream buffer;
        
        private int srcLen;
        
        private int scrPos;
        
        private JHandle[] handle;
        
        private int status;
        
        /**
         * true if the content is digested and checked against the decrypted
         * signature instead of using a verify handle
         */
        private boolean digestType;
        
        private List<byte[]> srcData = new ArrayList<byte[]>(3);
        
        public void addSourceData(byte[] data)
        {
            if ( data != null && data.length > 0)
            {
                this.srcData.add(data);
            }
        }
        
        public byte[] getData()
        {
            if ( this.srcData.size() == 0)
            {
                return null;
            }
            if ( this.srcData.size() == 1)
            {
                byte[] result = this.srcData.get(0);
                this.srcData.clear();
                return result;
            }
            
            int len = 0;
            for ( byte[] v : this.srcData)
            {
                len += v.length;
            }
           
            byte[] result = new byte[len];
            int post = 0;
            for ( byte[] v : this.srcData)
            {
                System.arraycopy(v, 0, result, post, v.length);
                post += v.length;
            }
            this.srcData.clear();
            return result;
            
        }
    }
    
    private class Buffer
    {
        private byte[] buf;
        
        public int size()
        {
            return buf == null? 0: buf.length;
        }
        
        public int put(byte[] data)
        {
            if ( data != null && data.length !=0)
            {
                if ( buf == null)
                {
                    buf = new byte[data.length];
                    System.arraycopy(data, 0, buf, 0, data.length);
                }
                else
                {
                    byte[] tmp = new byte[buf.length + data.length];
                    System.arraycopy(buf, 0, tmp, 0, buf.length);
                    System.arraycopy(data, 0, tmp, buf.length, data.length);
                    buf = tmp;
                }
            }
            return size();
        }
        
        public int put(byte[] data, int pos, int len)
        {
            byte[] tmp = new byte[len];
            System.arraycopy(data, pos, tmp, 0, len);
            return this.put(tmp);
        }
        
        public byte[] getBlock()
        {
            int size = (size()>>4)<<4;
            if ( size > 16)
            {
                size -= 16;
            }
            return get(size);
        }
        
        public byte[] get(int len)
        {
            byte[] tmp = null;
            if ( buf != null && len != 0)
            {
                if ( buf.length<= len)
                {
                    tmp = buf;
                    buf =null;
                }
                else
                {
                    tmp = new byte[len];
                    byte[] left = new byte[buf.length -len];
                    System.arraycopy(buf, 0, tmp, 0, len);
                    System.arraycopy(buf, len, left, 0,  left.length);
                    buf = left;
                }
            }
            return tmp;
        }
        
        public byte[] getAll()
        {
            byte[] tmp =null;
            if ( buf == null)
            {
                tmp = new byte[0];
            }
            else
            {
                tmp = buf;
                buf = null;
            }
            return tmp;
        }
        
        public ByteArrayInputStream getStream()
        {
            return new ByteArrayInputStream(buf);
        }
        
        public void clear()
        {
            buf = null;
        }
        
    }
    
    class Asn1Hder
    {
        private byte tag;
        
        private int hderLen;
        
        private byte[] lenData;
        
        public byte getTag()
        {
            return tag;
        }
        
        public void setTag(byte tag)
        {
            this.tag = tag;
        }
        
        public int getHderLen()
        {
            return hderLen;
        }
        
        public void setHderLen(int hderLen)
        {
            this.hderLen = hderLen;
        }
        
        public byte[] getLenData()
        {
            return lenData;
        }
        
        public void setLenData(byte[] lenData)
        {
            this.lenData = lenData;
        }
        
    }
    
    public static void main(String[] args)
    {
        System.out.println(15);
    }
    
    private static class SM2ProxyP7Param extends P7Param
    {
        private P7Param proxy;
        
        private int signLen;
        
        private static DERObject[] UN_AUTH_PADDING_DATA = new DERObject[] {
            new DEROctetString(new byte[] {1}),
            new DEROctetString(new byte[] {2, 2}),
            new DEROctetString(new byte[] {3, 3, 3}), };
            
        public SM2ProxyP7Param(P7Param proxy, int signLen)
        {
            this.proxy = proxy;
            this.signLen = signLen;
        }
        
        public byte[] GetSource()
        {
            return this.proxy.GetSource();
        }
        
        public X509Cert[] GetCerts()
        {
            return this.proxy.GetCerts();
        }
        
        public X509Cert[] GetSignCerts()
        {
            return this.proxy.GetSignCerts();
        }
        
        public X509Cert[] GetEncCerts()
        {
            return this.proxy.GetEncCerts();
        }
        
        public X509CRL[] GetCrls()
        {
            return this.proxy.GetCrls();
        }
        
        public p7signInfo[] GetSignInfos()
        {
            return this.proxy.GetSignInfos();
        }
        
        public p7digInfo GetdigInfo()
        {
            return this.proxy.GetdigInfo();
        }
        
        public byte[] GetEncedData()
        {
            return this.proxy.GetEncedData();
        }
        
        public Mechanism GetEncMech()
        {
            return this.proxy.GetEncMech();
        }
        
        public p7recInfo[] GetRecInfos()
        {
            return this.proxy.GetRecInfos();
        }
        
        public Mechanism[] GetEnvMech()
        {
            return this.proxy.GetEnvMech();
        }
        
        public JKey GetPrvKey()
        {
            return this.proxy.GetPrvKey();
        }
        
        public Mechanism GetSignMech()
        {
            return this.proxy.GetSignMech();
        }
        
        public DERObject[] GetAuthData()
        {
            return this.proxy.GetAuthData();
        }
        
        public DERObject[] GetunAuthData()
        {
            DERObject[] unAuthData = this.proxy.GetunAuthData();
            DERObject p = UN_AUTH_PADDING_DATA[72 - signLen];
            DERObject[] data;
            if (unAuthData == null || unAuthData.length == 0)
            {
                data = new DERObject[] {p};
            }
            else
            {
                data = new DERObject[unAuthData.length + 1];
                System.arraycopy(unAuthData, 0, data, 0, unAuthData.length);
                data[unAuthData.length] = p;
            }
            return data;
        }
        
        public JKey GetEncKey()
        {
            return this.proxy.GetEncKey();
        }
        
        /**
         * @return the tstInfo
         */
        public TSTInfo getTstInfo()
        {
            return proxy.getTstInfo();
        }

        /**
         * @see cn.com.talvevo.ida.util.pki.cipher.param.P7Param#getSignCertInfos()
         */
        public p7CertInfo[] getSignCertInfos()
        {
            return proxy.getSignCertInfos();
        }

        /**
         * @see cn.com.talvevo.ida.util.pki.cipher.param.P7Param#getEncCertInfos()
         */
        public p7CertInfo[] getEncCertInfos()
        {
            return proxy.getEncCertInfos();
        }

    }
}
