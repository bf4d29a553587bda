package cn.com.talvevo.ida.util.pki.pkcs;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.Parser;
import cn.com.talvevo.ida.util.pki.asn1.ASN1EncodableVector;
import cn.com.talvevo.ida.util.pki.asn1.ASN1Set;
import cn.com.talvevo.ida.util.pki.asn1.DERNull;
import cn.com.talvevo.ida.util.pki.asn1.DERObject;
import cn.com.talvevo.ida.util.pki.asn1.DERObjectIdentifier;
import cn.com.talvevo.ida.util.pki.asn1.DEROctetString;
import cn.com.talvevo.ida.util.pki.asn1.DERSet;
import cn.com.talvevo.ida.util.pki.asn1.DERTaggedObject;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.Attribute;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.PKCSObjectIdentifiers;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.pkcs7.EncryptedContentInfo;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.pkcs7.IssuerAndSerialNumber;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.pkcs7.RecipientInfo;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.pkcs7.SignerInfo;
import cn.com.talvevo.ida.util.pki.asn1.x509.AlgorithmIdentifier;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.ida.util.pki.cipher.param.CBCParam;
import cn.com.talvevo.ida.util.pki.cipher.param.P7Param;
import cn.com.talvevo.ida.util.pki.cipher.param.p7encInfo;
import cn.com.talvevo.ida.util.pki.cipher.param.p7recCertKey;
import cn.com.talvevo.ida.util.pki.cipher.param.p7recInfo;
import cn.com.talvevo.ida.util.pki.cipher.param.p7signInfo;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class PKCS7
{
   private byte[] data = null;

   private P7Param p7cnt = null;

   private boolean isSMP7 = false;

   /**
    * Holds a parsed TLV header: the tag byte, the decoded content length, and that length
    * re-encoded as DER length octets.
    */
   class Asn1Hder
   {

      private byte tag;

      private int hderLen;

      private byte[] lenData;

      /**
       * @return the tag
       */
      public byte getTag()
      {
         return tag;
      }

      /**
       * @param tag
       *           the tag to set
       */
      public void setTag(byte tag)
      {
         this.tag = tag;
      }

      /**
       * @return the hderLen
       */
      public int getHderLen()
      {
         return hderLen;
      }

      /**
       * @param hderLen
       *           the hderLen to set
       */
      public void setHderLen(int hderLen)
      {
         this.hderLen = hderLen;
      }

      /**
       * @return the lenData
       */
      public byte[] getLenData()
      {
         return lenData;
      }

      /**
       * @param lenData
       *           the lenData to set
       */
      public void setLenData(byte[] lenData)
      {
         this.lenData = lenData;
      }

   }

   private String GetDigMech(AlgorithmIdentifier dig) throws PKIException
   {
      if (dig == null)
         return null;
      String strDig = dig.getObjectId().getId();
      if (strDig.equals(PKCSObjectIdentifiers.sha1.getId()))
         return "SHA1";
      if (strDig.equals(PKCSObjectIdentifiers.sha224.getId()))
         return "SHA224";

      if (strDig.equals(PKCSObjectIdentifiers.sha256.getId()))
         return "SHA256";

      if (strDig.equals(PKCSObjectIdentifiers.sha384.getId()))
         return "SHA384";

      if (strDig.equals(PKCSObjectIdentifiers.sha512.getId()))
         return "SHA512";

      if (strDig.equals(PKCSObjectIdentifiers.SM3.getId()))
         return "SM3";

      if (strDig.equals(PKCSObjectIdentifiers.md2.getId()))
         return "MD2";

      if (strDig.equals(PKCSObjectIdentifiers.md5.getId()))
         return "MD5";

      // An OID outside this list is an error. Only a null identifier yields null.
      throw new PKIException("8212", "本操作不支持此种机制类型");
   }

   public p7signInfo[] parserSignInfos(ASN1Set derSet) throws PKIException
   {
      DERSet set = (DERSet) derSet;
      p7signInfo[] infos = new p7signInfo[set.size()];
      for (int i = 0; i < set.size(); i++)
      {
         SignerInfo info = SignerInfo.getInstance(set.getObjectAt(i));
         if (info == null)
            throw new PKIException("8212", "解析P7失败" + ",get signer infos error.");
         infos[i] = new p7signInfo();
         infos[i].setSignature(info.getEncryptedDigest().getOctets());

         AlgorithmIdentifier dig = info.getDigestAlgorithm();
         AlgorithmIdentifier enc = info.getDigestEncryptionAlgorithm();
         IssuerAndSerialNumber iSN = info.getIssuerAndSerialNumber();
         // Every signer must carry a known signature mechanism, an issuer name and a serial
         // number, or the whole parse fails.
         if (GetSignMech(dig, enc) == null || iSN.getName() == null || iSN.getCertificateSerialNumber() == null)
            throw new PKIException("8212", "解析P7失败" + ", signer infos error");
         infos[i].setSignMech(GetSignMech(dig, enc));
         infos[i].setIssuer(iSN.getName().toString());
         // The serial is stored as lowercase hex with no leading zeros. getRec compares recipients
         // in this same form.
         infos[i].setSn(iSN.getCertificateSerialNumber().getValue().toString(16));

         infos[i].setAuths(get_Set2DERObject(info.getAuthenticatedAttributes()));
         infos[i].setUnauths(get_Set2DERObject(info.getUnauthenticatedAttributes()));
      }
      return infos;
   }

   private DERObject[] get_Set2DERObject(ASN1Set setData) throws PKIException
   {

      // A missing attribute set yields null rather than an empty array.
      if (setData == null)
      {
         return null;
      }
      int lens = setData.size();
      DERObject[] data = new DERObject[lens];
      for (int i = 0; i < lens; i++)
      {
         data[i] = (DERObject) setData.getObjectAt(i);
      }
      return data;
   }

   private Mechanism GetEncMech(AlgorithmIdentifier enc) throws PKIException
   {
      if (enc == null)
         return null;
      String strEnc = enc.getObjectId().getId();
      CBCParam param = null;

      DERNull dernull = new DERNull();
      // Any parameter other than NULL is taken to be an OCTET STRING IV. Only the CBC mechanisms
      // below pass it on.
      if ((enc.getParameters() != null) && (!dernull.equals(enc.getParameters())))
      {
         DEROctetString obj = (DEROctetString) enc.getParameters();
         byte[] iv = obj.getOctets();
         param = new CBCParam();
         param.setIv(iv);
      }
      if (strEnc.equals(PKCSObjectIdentifiers.des3Encryption.getId()))
         return new Mechanism("DESede/ECB/PKCS7Padding");

      if (strEnc.equals(PKCSObjectIdentifiers.des3CBCEncryption.getId()))
         return new Mechanism("DESede/CBC/PKCS7Padding", param);

      if (strEnc.equals(PKCSObjectIdentifiers.desEncryption.getId()))
         return new Mechanism("DES/ECB/PKCS7Padding");

      if (strEnc.equals(PKCSObjectIdentifiers.desCBCEncryption.getId()))
         return new Mechanism("DESede/CBC/PKCS7Padding", param);
      if (strEnc.equals(PKCSObjectIdentifiers.scb2Encryption.getId()))
         return new Mechanism("SCB2_ECB");
      if (strEnc.equals(PKCSObjectIdentifiers.SM2_ENC.getId()))
         return new Mechanism("SM2_RAW");
      if (strEnc.equals(PKCSObjectIdentifiers.rsaEncryption.getId()))
         return new Mechanism("RSA/ECB/PKCS1PADDING");
      // The SM4 OID is mapped by the presence of an IV: without one it is ECB, with one it is CBC.
      if (strEnc.equals(PKCSObjectIdentifiers.gm_SM4_ECB.getId()))
      {
         if (param == null)
         {
            return new Mechanism("SM4_ECB");
         }
         return new Mechanism("SM4_CBC", param);
      }
      if (strEnc.equals(PKCSObjectIdentifiers.gm_SSF33_ECB.getId()))
         return new Mechanism("SF33_ECB");
      if (strEnc.equals(PKCSObjectIdentifiers.gm_SSF33_CBC.getId()))
      {
         return new Mechanism("SF33_CBC");
      }
      throw new PKIException("8212", "本操作不支持此种机制类型");
   }

   private p7encInfo parserEncedInfo(EncryptedContentInfo info) throws PKIException
   {
      ArrayList<p7recInfo> recinfos = new ArrayList<p7recInfo>();

      p7encInfo encInfo = new p7encInfo();

      encInfo.setEncData(info.getEncryptedContent().getOctets());
      encInfo.setEncMech(GetEncMech(info.getContentEncryptionAlgorithm()));
      return encInfo;
   }

   private p7recInfo[] parserRecInfos(ASN1Set derSet) throws PKIException
   {
      DERSet set = (DERSet) derSet;
      p7recInfo[] recs = new p7recInfo[set.size()];
      for (int i = 0; i < set.size(); i++)
      {
         RecipientInfo info = RecipientInfo.getInstance(set.getObjectAt(i));
         if (info == null)
            throw new PKIException("8212", "解析P7失败");
         recs[i] = new p7recInfo();
         recs[i].setKey(info.getEncryptedKey().getOctets());
         recs[i].setEncMech(GetEncMech(info.getKeyEncryptionAlgorithm()));
         IssuerAndSerialNumber iSN = info.getIssuerAndSerialNumber();
         if (iSN.getName() == null || iSN.getCertificateSerialNumber() == null)
            throw new PKIException("8212", "解析P7失败" + ",no recipients mached");
         recs[i].setIssuer(iSN.getName().toString());
         recs[i].setSn(iSN.getCertificateSerialNumber().getValue().toString(16));
      }
      return recs;
   }

   public p7recInfo getRec(p7recCertKey recs, p7recInfo[] infos) throws PKIException
   {
      String recIss = recs.getCert().getIssuer();
      // The certificate issuer and serial must render exactly like the strings stored from the
      // recipient infos. Otherwise no recipient matches and null is returned.
      String recSn = recs.getCert().getSerialNumber().toString(16);
      for (int i = 0; i < infos.length; i++)
      {
         String issuer = infos[i].getIssuer();
         String sn = infos[i].getSn();
         if ((recIss.equals(issuer)) && (recSn.equals(sn)))
            return infos[i];
      }
      return null;
   }

   // DER length octets: short form up to 127, long form above
   private byte[] getAsn1LenData(int len) throws PKIException
   {
      // Worked example: 300 gives a size of 3 and bytes 0x82 0x01 0x2C. 200 gives 0x81 0xC8.
      // Values up to 127 take the single-byte short form.
      byte[] rv = null;
      if (len > 127)
      {
         int size = 1;
         int val = len;
         do
         {
            val >>>= 8;
            size++;
         }
         while (val > 0);
         rv = new byte[size];
         rv[0] = (byte) (size - 1 | 0x80);
         int pos = 1;
         for (int i = (size - 2) * 8; i >= 0; i -= 8)
         {
            rv[pos++] = (byte) (len >> i);
         }
      }
      else
      {
         rv = new byte[1];
         rv[0] = (byte) len;
      }
      return rv;
   }

   private int readAsn1Len(InputStream ins) throws PKIException
   {

      byte tag[] = new byte[1];
      try
      {
         int readLen = ins.read(tag);
         if (1 != readLen)
         {

            throw new PKIException("8211", "载入P7对象错误" + "unkown p7 type");
         }
         // The byte is signed, so only 1..127 count as short form. 0x00 and every byte from 0x80
         // up go to the long-form branch. 0x00 and 0x80 both give a size of 0 and return 0, which
         // every header reader rejects with len < 1.
         int len = tag[0];
         if (len < 128 && len > 0)
         {
            return len;
         }

         // The low 7 bits give how many big-endian length octets follow. Example: 0x82 0x01 0x2C
         // decodes to 300.
         int size = tag[0] & 0x7F;
         byte[] bs = new byte[size];
         int lens = 0;
         for (int i = 0; i < size; i++)
         {
            int tmp = ins.read();
            lens = (lens << 8) + tmp;
         }
         return lens;
      }
      catch (Exception e)
      {

         throw new PKIException("8211", "载入P7对象错误" + "unkown p7 type");
      }
   }

   private int readAsn1Hder(InputStream ins, boolean isVerifyType, int ans1Type) throws PKIException
   {
      byte tag[] = new byte[1];
      try
      {
         // Any failure here, including the type check, is rethrown as a PKIException with a
         // generic stream message.
         int readLen = ins.read(tag);
         if (1 != readLen || (isVerifyType && (byte) ans1Type != tag[0]))
         {

            throw new PKIException("8211", "载入P7对象错误" + "unkown p7 type");
         }
         int len = readAsn1Len(ins);
         if (len < 1)
         {
            throw new PKIException("8211", "载入P7对象错误" + "unkown p7 type");
         }
         return len;
      }
      catch (Exception e)
      {
         throw new PKIException("8211", "载入P7对象错误" + " read p7 InputStream exception");
      }
   }

   /**
    * Unlike the overload above, this keeps the tag that was read, so the caller can rebuild an
    * object of any type.
    */
   private Asn1Hder readAsn1Hder(InputStream ins) throws PKIException
   {
      byte tag[] = new byte[1];
      int len;
      try
      {
         int readLen = ins.read(tag);
         if (1 != readLen)
         {
            throw new PKIException("8211", "载入P7对象错误" + "unkown p7 type");
         }
         len = readAsn1Len(ins);
         if (len < 1)
         {
            throw new PKIException("8211", "载入P7对象错误" + "unkown p7 type");
         }
      }
      catch (Exception e)
      {
         throw new PKIException("8211", "载入P7对象错误" + " read p7 InputStream exception");
      }
      Asn1Hder hder = new Asn1Hder();
      hder.setTag(tag[0]);
      hder.setHderLen(len);
      // The length octets are re-encoded in minimal form. A non-minimal long-form length in the
      // input is therefore not reproduced byte for byte.
      hder.setLenData(getAsn1LenData(len));
      return hder;
   }

   private DERObject readObj(InputStream ins, boolean isVerifyType, int ans1Type) throws PKIException
   {

      try
      {
         int readLen = readAsn1Hder(ins, isVerifyType, ans1Type);
         // Objects longer than 3145728 bytes (3 * 1024 * 1024) are not buffered. The null return
         // is turned into an error by the callers.
         if (readLen > 3145728)
         {
            return null;
         }
         // The header is rebuilt from ans1Type rather than from the byte read. It matches the
         // input only when isVerifyType is true.
         byte[] hder = getAsn1HeadData(ans1Type, readLen);
         byte[] data = new byte[readLen];
         readLen = ins.read(data);
         byte[] derdata = new byte[hder.length + readLen];
         System.arraycopy(hder, 0, derdata, 0, hder.length);
         System.arraycopy(data, 0, derdata, hder.length, data.length);

         return Parser.writeBytes2DERObj(derdata);
      }
      catch (Exception e)
      {

         throw new PKIException("8211", "载入P7对象错误" + "unkown p7 type");
      }
   }

   private DERObject readObj(InputStream ins) throws PKIException
   {

      try
      {
         Asn1Hder hder = readAsn1Hder(ins);
         if (hder.getHderLen() > 3145728)
         {
            return null;
         }
         byte[] data = new byte[hder.getHderLen()];
         int readLen = ins.read(data);
         byte[] derdata = new byte[hder.getHderLen() + 1 + readLen];
         derdata[0] = hder.getTag();
         System.arraycopy(hder.getLenData(), 0, derdata, 1, hder.getLenData().length);
         System.arraycopy(data, 0, derdata, hder.getLenData().length + 1, data.length);

         return Parser.writeBytes2DERObj(derdata);
      }
      catch (Exception e)
      {

         throw new PKIException("8211", "载入P7对象错误" + "unkown p7 type");
      }
   }


   private byte[] getAsn1HeadData(int tag, int len) throws PKIException
   {
      byte[] lens = getAsn1LenData(len);
      byte[] hd = new byte[lens.length + 1];
      hd[0] = (byte) tag;
      System.arraycopy(lens, 0, hd, 1, lens.length);
      return hd;
   }

   private int parse_Env_os(InputStream ins, OutputStream src, OutputStream enc) throws PKIException
   {
      DERSet infos = (DERSet) readObj(ins, true, 0x31);
      if (infos == null)
      {
         throw new PKIException("8211", "载入P7对象错误,get recipients error.");
      }
      p7recInfo[] recInfos = parserRecInfos(infos);
      p7cnt.SetRecInfos(recInfos);
      // Only the EncryptedContentInfo SEQUENCE header is consumed here. Its fields are read one by
      // one below, so the order of these reads must match the DER layout.
      readAsn1Hder(ins, true, 0x30);
      readObj(ins, true, 0x06);
      AlgorithmIdentifier algo = AlgorithmIdentifier.getInstance(readObj(ins, true, 0x30));
      p7cnt.SetEncMech(GetEncMech(algo));
      // The encrypted content is an implicit [0] primitive (0x80). Its declared length is checked
      // against the number of bytes actually copied.
      int tmplen = readAsn1Hder(ins, true, 0x80);
      int len = 0;
      byte[] buffer = new byte[1024];
      try
      {
         while (true)
         {
            int i = ins.read(buffer);
            if (i <= 0)
            {
               break;
            }
            if (i < 1024)
            {
               enc.write(buffer, 0, i);
            }
            else
            {
               enc.write(buffer);
            }
            len += i;
         }

         // Everything left in the stream is treated as ciphertext. Trailing bytes after the
         // content make the totals differ and fail the parse.
         if (tmplen != len)
         {
            throw new PKIException("8211", "载入P7对象错误" + " EncryptedContent len not equal");
         }
         return len;
      }
      catch (Exception e)
      {
         throw new PKIException("8211", "载入P7对象错误" + " read InputStream Exception");
      }
   }

   private int parse_Sign_os(InputStream ins, OutputStream src, OutputStream enc) throws PKIException
   {
      DERSet digAlgos = (DERSet) readObj(ins, true, 0x31);
      if (digAlgos == null)
      {
         throw new PKIException("8211", "载入P7对象错误,read digest algo error");
      }
      Asn1Hder hder = readAsn1Hder(ins);
      DERObjectIdentifier typeOid = (DERObjectIdentifier) readObj(ins, true, 0x06);
      int oidlen = Parser.writeDERObj2Bytes(typeOid).length;
      // The ContentInfo body always holds the type OID. Any length beyond the OID's own encoding
      // means an explicit [0] content is present. A detached signature has no such content and
      // skips straight to certificates, CRLs and signer infos.
      if (hder.getHderLen() > oidlen)
      {
         int tg = readAsn1Hder(ins, true, 0xA0);
         // The [0] wrapper must hold at least an OCTET STRING tag, a length byte and one content
         // byte, because zero-length content is rejected earlier.
         if (tg < 3)
         {
            throw new PKIException("8211", "载入P7对象错误" + "src len error");
         }
         int srcLen = readAsn1Hder(ins, true, 0x04);// octet string

         // The content is streamed to src in chunks of at most 1024 bytes, so it is never held
         // whole in memory.
         do
         {
            byte[] buf;
            try
            {
               if (srcLen > 1024)
               {
                  buf = new byte[1024];
               }
               else
               {
                  buf = new byte[srcLen];
               }
               ins.read(buf);
               src.write(buf);
               srcLen -= buf.length;
            }
            catch (Exception e)
            {
               throw new PKIException("8211", "载入P7对象错误" + "read src");
            }
         }
         while (srcLen > 0);

      }
      try
      {
         // After the content, the remaining top-level objects are [0] certificates, [1] CRLs and
         // the untagged signer-info SET. They may come in any order. Any other tag aborts.
         while (ins.available() > 0)
         {
            DERObject o = readObj(ins);
            if (o instanceof DERTaggedObject)
            {
               DERTaggedObject tagged = (DERTaggedObject) o;
               switch (tagged.getTagNo())
               {
                  case 1:
                     p7cnt.SetCrls(GetCrls(ASN1Set.getInstance(tagged, false)));
                     break;
                  case 0:
                     p7cnt.SetSignCerts(GetCerts(ASN1Set.getInstance(tagged, false)));
                     break;
                  default:
                     throw new PKIException("8211", "unknown tag value " + tagged.getTagNo());

               }

            }
            else
            {
               // The untagged SET is parsed as the signer infos.
               p7cnt.SetSignInfos(parserSignInfos((ASN1Set) o));
            }
         }
      }
      catch (Exception e)
      {
         throw new PKIException("8211", "read inputstream");
      }

      return 0;
   }

   public byte[] AuthData2bytes(DERObject[] authDatas) throws PKIException
   {

      // The attributes are re-encoded as a DER SET. A null array yields null.
      if (authDatas != null)
      {
         ASN1EncodableVector vData = new ASN1EncodableVector();
         for (int i = 0; i < authDatas.length; i++)
         {
            vData.add(authDatas[i]);
         }
         DERSet set = new DERSet(vData);
         return Parser.writeDERObj2Bytes(set);
      }
      return null;
   }

   private byte[] AuthData2Digbytes(DERObject[] authDatas) throws PKIException
   {
      if (authDatas != null)
      {
         byte[] bs = null;
         new ASN1EncodableVector();
         for (int i = 0; i < authDatas.length; i++)
         {
            Attribute att = Attribute.getInstance(authDatas[i]);
            if (att == null)
            {
               throw new PKIException("8211", "get auth data error.");
            }
            DERObjectIdentifier digoid = PKCSObjectIdentifiers.pkcs9_at_messageDigest;
            // The first messageDigest attribute wins. Null is returned when none is present. An
            // attribute that cannot be parsed fails even if a digest appears later.
            if (att.getAttrType().equals(digoid))
            {
               DEROctetString val = (DEROctetString) DEROctetString.getInstance(att.getAttrValues().getObjectAt(0));
               if (val == null)
               {
                  throw new PKIException("8211", "get att data error.");
               }
               return val.getOctets();

            }
         }
         return bs;
      }
      return null;
   }

   private void validGMMech(Mechanism mech)throws PKIException
   {
      // Only SM-family mechanisms are accepted when isSMP7 is set. Otherwise any mechanism passes.
      if(isSMP7)
      {
         String type = mech.getMechanismType();
         if (!(type.equals("SM2_RAW") || type.equals("SM3withSM2Encryption") || type.equals("SM4")
               || type.equals("SM4_CBC") || type.equals("SM4_ECB") || type.equals("SCB2_ECB")
               || type.equals("SCB2_CBC") || type.equals("SCB2") || type.equals("SM3")))
         {
            throw new PKIException("8216", mech.getMechanismType() + " is not gm mech.");
         }
      }
   }

}
