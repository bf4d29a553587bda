// Stand-in for the user and CA part of the host app's backend (not available), answered through
// HostBackend's server: accounts and sessions (login with the AES-encrypted name and password,
// tickets, to-dos, Alipay codes, confirming another device's QR login) and the three CA steps of a
// small CA of its own (1: the applicant's subject and codes; 2: signs the P10 and returns the
// certificate as a P7b; 3: checks a certificate's authentication credential and opens a session).
// Answers are JSON: {"success":true, ...} or {"success":false,"message":...}.
package com.eldero.backend;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.SignedData;
import org.bouncycastle.asn1.x509.X509CertificateStructure;
import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.bouncycastle.jce.X509Principal;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class UserBackend {
    /** The key the app encrypts the login name and password with. */
    private static final String LOGIN_KEY = "YOUR_AES_KEY_16B";

    /** An account. */
    public static final class User {
        public final String loginname;
        public final String password;
        public final String usertype;
        public String username;
        public String authlevel;
        public String mobile;
        public String cardid = "";
        public final List<String[]> todos = new ArrayList<>();

        User(String loginname, String password, String usertype, String username, String authlevel, String mobile) {
            this.loginname = loginname;
            this.password = password;
            this.usertype = usertype;
            this.username = username;
            this.authlevel = authlevel;
            this.mobile = mobile;
        }
    }

    public final List<User> users = new ArrayList<>();
    private final Map<String, User> sessions = new HashMap<>();
    private final Map<String, String> tickets = new HashMap<>();
    /** QR codes of logins waiting on another device: code -> uuid that confirmed it ("" none yet). */
    private final Map<String, String> qrLogins = new HashMap<>();
    /** CA applications by reqSN: {username, identitynumber, mobile, authcode, refcode, subject}. */
    private final Map<String, String[]> applications = new HashMap<>();
    /** Certificates issued, by serial: the application they were issued for. */
    private final Map<BigInteger, String[]> issued = new HashMap<>();
    private final Set<String> usedOriginals = new HashSet<>();
    private final Random random = new Random();
    private KeyPair caKeys;
    private X509Certificate caCert;
    private long serial = 1000;

    UserBackend(HostBackend host) {
        User person = new User("zhangsan", "123456", "1", "张三", "1", "13800001234");
        person.todos.add(new String[]{"营业执照申请 待补正材料", "我的办件", "2024-05-06 10:00"});
        person.todos.add(new String[]{"公积金提取咨询 已答复", "我的咨询", "2024-05-05 09:30"});
        users.add(person);
        users.add(new User("qiye", "123456", "2", "某某有限公司", "1", "13900005678"));
        HostBackend.Column interact = new HostBackend.Column("user_interact", "c_user", "我的互动", 1);
        interact.inventtype = "203";
        interact.resourcetype = "1";
        host.columns.add(interact);
        HostBackend.Column services = new HostBackend.Column("user_services", "c_user", "我的服务", 2);
        services.inventtype = "204";
        services.resourcetype = "1";
        host.columns.add(services);
        String[][] apps = {{"user_interact", "我的办件", "办件"}, {"user_interact", "我的咨询", "咨询"}, {"user_interact", "我的投诉", "投诉"},
                {"user_services", "我的收藏", "收藏"}, {"user_services", "我的预约", "预约"}};
        for (int i = 0; i < apps.length; i++) {
            HostBackend.Column app = new HostBackend.Column("user_app_" + i, apps[i][0], apps[i][1], i + 1);
            app.spec = apps[i][2];
            app.lightappurl = "page/user_app_" + i + ".html";
            host.columns.add(app);
        }
    }

    /** A new QR code of a login waiting on another device (shown by a web page as "jislogin:CODE"). */
    public synchronized String newQrLogin() {
        String code = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        qrLogins.put(code, "");
        return code;
    }

    /** True when a logged-in device confirmed the QR code. */
    public synchronized boolean qrConfirmed(String code) {
        return qrLogins.containsKey(code) && !qrLogins.get(code).isEmpty();
    }

    synchronized String answer(String path, Map<String, String> q) throws JSONException {
        switch (path) {
            case "user/login": {
                String name = decrypt(q.get("loginname"));
                String pwd = decrypt(q.get("password"));
                for (User u : users) {
                    if (u.loginname.equals(name) && u.password.equals(pwd) && u.usertype.equals(q.get("usertype"))) {
                        return session(u).toString();
                    }
                }
                return fail("用户名或密码错误");
            }
            case "user/ticket": {
                User u = sessions.get(q.get("uuid"));
                if (u == null) {
                    return fail("登录已失效，请重新登录");
                }
                String ticket = "TK" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
                tickets.put(ticket, q.get("uuid"));
                return ok().put("ticket", ticket).put("user", user(u)).toString();
            }
            case "user/todos": {
                User u = sessions.get(q.get("uuid"));
                if (u == null) {
                    return fail("登录已失效，请重新登录");
                }
                JSONArray todos = new JSONArray();
                for (String[] t : u.todos) {
                    todos.put(new JSONObject().put("donthingtitle", t[0]).put("dothingname", t[1]).put("dothingtime", t[2]));
                }
                return ok().put("todos", todos).toString();
            }
            case "user/alipay":
                // No Alipay code is ever valid here: the Alipay stand-in authorises nobody.
                return fail("支付宝授权无效");
            case "user/accredit": {
                if (!sessions.containsKey(q.get("uuid"))) {
                    return fail("请先登录");
                }
                String code = q.get("qrcode");
                if (!qrLogins.containsKey(code) || !qrLogins.get(code).isEmpty()) {
                    return fail("二维码已失效");
                }
                qrLogins.put(code, q.get("uuid"));
                return ok().toString();
            }
            case "ca/apply":
                return caApply(q);
            case "ca/cert":
                return caCert(q);
            case "ca/login":
                return caLogin(q.get("xml"));
            default:
                throw new IllegalArgumentException("no such path: " + path);
        }
    }

    private JSONObject session(User u) throws JSONException {
        String uuid = UUID.randomUUID().toString();
        sessions.put(uuid, u);
        return ok().put("uuid", uuid).put("user", user(u));
    }

    private static JSONObject user(User u) throws JSONException {
        return new JSONObject().put("username", u.username).put("loginname", u.loginname).put("usertype", u.usertype)
                .put("authlevel", u.authlevel).put("mobile", u.mobile).put("cardid", u.cardid);
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("success", true);
    }

    private static String fail(String message) throws JSONException {
        return new JSONObject().put("success", false).put("message", message).toString();
    }

    private static String decrypt(String base64) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(LOGIN_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(cipher.doFinal(Base64.decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private String code(int length) {
        String chars = "0123456789ABCDEFGHJKLMNPQRSTUVWXYZ";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    /** Step 1: the applicant; answers the subject of the certificate and the request's codes. */
    private String caApply(Map<String, String> q) throws JSONException {
        String name = q.getOrDefault("username", "");
        String id = q.getOrDefault("identitynumber", "");
        String mobile = q.getOrDefault("mobile", "");
        if (name.isEmpty() || !id.matches("\\d{17}[\\dXx]|\\d{15}") || !mobile.matches("1\\d{10}")) {
            return fail("申请信息有误");
        }
        String subject = "CN=" + name + ",T=" + id + ",L=" + q.getOrDefault("areaid", "") + ",L=" + q.getOrDefault("areaname", "")
                + ",ST=" + q.getOrDefault("accountid", "") + ",OU=01,O=HE,C=CN";
        String reqSN = code(20);
        String authCode = code(16);
        String refCode = code(16);
        applications.put(reqSN, new String[]{name, id, mobile, authCode, refCode, subject});
        JSONObject params = new JSONObject().put("reqSN", reqSN).put("authCode", authCode).put("refCode", refCode)
                .put("status", "success").put("subject", subject).put("msg", "证书申请成功!");
        return ok().put("params", params).toString();
    }

    /** Step 2: signs the P10 of an application whose codes match; answers the P7b. */
    private String caCert(Map<String, String> q) throws JSONException {
        String[] app = applications.get(q.get("reqsn"));
        if (app == null || !app[3].equals(q.get("authcode")) || !app[4].equals(q.get("refcode"))) {
            return fail("申请码无效");
        }
        try {
            String p10 = q.getOrDefault("p10", "").replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
            PKCS10CertificationRequest request = new PKCS10CertificationRequest(Base64.decode(p10));
            if (!request.verify("BC")) {
                return fail("P10签名无效");
            }
            ca();
            X509V3CertificateGenerator gen = new X509V3CertificateGenerator();
            BigInteger number = BigInteger.valueOf(++serial);
            gen.setSerialNumber(number);
            gen.setIssuerDN(new X509Principal(caCert.getSubjectX500Principal().getEncoded()));
            gen.setSubjectDN(new X509Principal(request.getCertificationRequestInfo().getSubject().getEncoded()));
            gen.setNotBefore(new Date(System.currentTimeMillis() - 60000));
            gen.setNotAfter(new Date(System.currentTimeMillis() + 365L * 24 * 3600 * 1000));
            gen.setPublicKey(request.getPublicKey("BC"));
            gen.setSignatureAlgorithm("SHA256withRSA");
            X509Certificate cert = gen.generate(caKeys.getPrivate(), "BC");
            issued.put(number, app);
            applications.remove(q.get("reqsn"));
            return ok().put("params", new JSONObject().put("p7b", p7b(cert))).toString();
        } catch (Exception e) {
            return fail("P10无效: " + e.getMessage());
        }
    }

    /**
     * Step 3: an authentication credential (its appId and original signed with the key of a
     * certificate this CA issued); answers a new session's uuid for the certificate's holder.
     */
    private String caLogin(String xml) throws JSONException {
        if (xml == null) {
            return fail("凭证为空");
        }
        String appId = tag(xml, "appId");
        String original = tag(xml, "original");
        String certText = tag(xml, "cert");
        String signData = tag(xml, "signData");
        try {
            X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509", "BC")
                    .generateCertificate(new ByteArrayInputStream(Base64.decode(certText)));
            ca();
            cert.verify(caCert.getPublicKey(), "BC");
            cert.checkValidity();
            String[] app = issued.get(cert.getSerialNumber());
            Signature sig = Signature.getInstance("SHA1withRSA", "BC");
            sig.initVerify(cert.getPublicKey());
            sig.update((appId.replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&") + original).getBytes(StandardCharsets.UTF_8));
            if (app == null || !sig.verify(Base64.decode(signData)) || !usedOriginals.add(original)) {
                return fail("证书校验失败");
            }
            User holder = null;
            for (User u : users) {
                if (app[1].equals(u.cardid)) {
                    holder = u;
                }
            }
            if (holder == null) {
                holder = new User(app[2], "", "1", app[0], "3", app[2]);
                holder.cardid = app[1];
                users.add(holder);
            }
            JSONObject session = session(holder);
            return ok().put("params", new JSONObject().put("uuid", session.getString("uuid"))).toString();
        } catch (Exception e) {
            return fail("证书校验失败");
        }
    }

    private static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1) : "";
    }

    /** Makes the CA's key and self-signed certificate on first use. */
    private void ca() throws Exception {
        if (caKeys != null) {
            return;
        }
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "BC");
        kpg.initialize(1024);
        caKeys = kpg.generateKeyPair();
        X509Principal name = new X509Principal("CN=Eldero Test CA,O=HE,C=CN");
        X509V3CertificateGenerator gen = new X509V3CertificateGenerator();
        gen.setSerialNumber(BigInteger.ONE);
        gen.setIssuerDN(name);
        gen.setSubjectDN(name);
        gen.setNotBefore(new Date(System.currentTimeMillis() - 60000));
        gen.setNotAfter(new Date(System.currentTimeMillis() + 10 * 365L * 24 * 3600 * 1000));
        gen.setPublicKey(caKeys.getPublic());
        gen.setSignatureAlgorithm("SHA256withRSA");
        caCert = gen.generate(caKeys.getPrivate(), "BC");
    }

    /** Base64 P7b (a certificates-only SignedData) of the certificates. */
    private static String p7b(X509Certificate... certs) throws Exception {
        ASN1EncodableVector v = new ASN1EncodableVector();
        for (X509Certificate cert : certs) {
            v.add(X509CertificateStructure.getInstance(ASN1Sequence.fromByteArray(cert.getEncoded())));
        }
        SignedData sd = new SignedData(new DERInteger(1), new DERSet(), new ContentInfo(PKCSObjectIdentifiers.data, null),
                new DERSet(v), null, new DERSet());
        return new String(Base64.encode(new ContentInfo(PKCSObjectIdentifiers.signedData, sd).getDEREncoded()));
    }

    static {
        if (java.security.Security.getProvider("BC") == null) {
            java.security.Security.addProvider(new BouncyCastleProvider());
        }
    }
}
