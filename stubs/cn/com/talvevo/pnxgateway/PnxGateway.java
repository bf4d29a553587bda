/*
 * Stand-in for the PNX security gateway with its CA/RA and certificate service, a server this
 * project's certificate client (cn.com.talvevo.pnxclient) talks to and that cannot be had: an
 * HTTPS server on loopback, on a port chosen at start, doing the work each request asks for, a
 * proxy port that carries the traffic of logged-in users to their application, and that
 * application (DemoAppServer). Started by the start's --server or by tests.
 */
package cn.com.talvevo.pnxgateway;

import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.Certificate;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.security.auth.x500.X500Principal;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The gateway. Each request names its service in the Service-Type header, else by its path:
 * <ul>
 * <li>clientAskService (/clientAsk): a fresh random original (Base64), good for one login within
 * five minutes.</li>
 * <li>clientLoginService (/clientAuth): authmode 2 signs an asked original, authmode 11 the
 * original of a QR code (qrCode(appFlag)); the certificate sent (CERTB64) must come from this
 * gateway's CA, unrevoked and in its period, and the signature (SIGNDATA over the decoded
 * ORIGINAL, SIGNALGID/ALGID RSA/SHA1, RSA/SHA256 or SM2/SM3) must verify with it. The reply holds
 * a session token, the proxy port and the one application (DemoAppServer) with attributes of
 * the certificate (userName: its CN, subject, serialNumber); with client_id (OAuth) also an
 * authorization code for that client.</li>
 * <li>/jit_oauth_authorization?service_token=..&amp;response_type=code&amp;client_id=..&amp;redirect_uri=..:
 * an authorization code for a live session's token (else errorcode A00F0D09).</li>
 * <li>/jit_qrcode_scanning?jit_qrcode=ORIGINAL: marks a QR code scanned.</li>
 * <li>qr_authorization (POST AuthorizationRequest): a live session authorizes the QR code's
 * login; the reply is &lt;AuthorizationResponse&gt;&lt;result errorcode=".."&gt;&lt;msg/&gt;&lt;/result&gt;.</li>
 * <li>/jit_client/logoutService (header token): ends the session.</li>
 * <li>the CA and certificate services, see PnxCa.</li>
 * </ul>
 * Replies are XML: a root with one child element per field (errorcode "0" on success, else a
 * code and errormsg), the project's own format that GwReponseParse reads. The proxy port takes
 * "CONNECT host:port" with the session's token in a "token" header over TLS, and then carries
 * the bytes to the application when the session lists it (else 403).
 */
public final class PnxGateway {

    private static final long ORIGINAL_LIFE = 5 * 60 * 1000;

    private final PnxCa ca;
    private final HttpsServer https;
    private Certificate certificate;
    private final ServerSocket proxy;
    private final DemoAppServer app;
    private final ExecutorService threads = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "PnxGateway");
        t.setDaemon(true);
        return t;
    });
    private final Map<String, Long> originals = new HashMap<>();
    private final Map<String, String[]> qrCodes = new HashMap<>();
    private final Map<String, X509Cert> sessions = new HashMap<>();
    private final Map<String, String[]> codes = new HashMap<>();

    /** The start's hook: opens a gateway and names its addresses and two fresh credentials. */
    public static Map<String, String> start(String[] settings) throws Exception {
        PnxGateway gw = open();
        gw.trustOnThisDevice();
        Map<String, String> named = new LinkedHashMap<>();
        named.put("gateway", gw.host() + ":" + gw.port());
        named.put("gateway_ip", gw.host());
        named.put("gateway_port", String.valueOf(gw.port()));
        named.put("app_ip", gw.host());
        named.put("app_port", String.valueOf(gw.appPort()));
        named.put("credential", gw.credential(false));
        named.put("dual_credential", gw.credential(true));
        return named;
    }

    /** A new gateway on loopback ports chosen now. */
    public static PnxGateway open() throws Exception {
        return new PnxGateway();
    }

    private PnxGateway() throws Exception {
        ca = new PnxCa();
        SSLContext tls = tls();
        InetAddress loopback = InetAddress.getLoopbackAddress();
        https = HttpsServer.create(new InetSocketAddress(loopback, 0), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", this::handle);
        https.setExecutor(threads);
        https.start();
        proxy = tls.getServerSocketFactory().createServerSocket(0, 50, loopback);
        app = new DemoAppServer(ca);
        threads.execute(this::acceptProxied);
    }

    public String host() {
        return https.getAddress().getAddress().getHostAddress();
    }

    public int port() {
        return https.getAddress().getPort();
    }

    public int proxyPort() {
        return proxy.getLocalPort();
    }

    public int appPort() {
        return app.port();
    }

    /** A one-use credential the RA hands out, for a double certificate when dual. */
    public String credential(boolean dual) {
        return ca.credential(dual);
    }

    /** The last SMS sent to the phone (a download identifier), or null. */
    public String sms(String phone) {
        return ca.sms(phone);
    }

    /** A QR login code as the gateway's login page shows it: "gateway,original,appFlag,millis". */
    public synchronized String qrCode(String appFlag) {
        String original = ca.hex(16);
        long now = System.currentTimeMillis();
        qrCodes.put(original, new String[] { appFlag, String.valueOf(now), null, null, null });
        return host() + "," + original + "," + appFlag + "," + now;
    }

    /** The QR code's state: {appFlag, time, scanned, logged-in subject, authorizing subject}. */
    public synchronized String[] qrState(String original) {
        String[] state = qrCodes.get(original);
        return state == null ? null : state.clone();
    }

    /** The redirect_uri an authorization code was given for, or null. */
    public synchronized String codeRedirect(String code) {
        String[] c = codes.get(code);
        return c == null ? null : c[2];
    }

    public void close() {
        https.stop(0);
        app.close();
        try {
            proxy.close();
        } catch (IOException e) {
            // closed
        }
        threads.shutdownNow();
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        String reply;
        int status = 200;
        try {
            byte[] body = read(ex.getRequestBody());
            Headers h = ex.getRequestHeaders();
            String path = ex.getRequestURI().getRawPath();
            String service = h.getFirst("Service-Type");
            if (service == null) {
                service = path;
            }
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            switch (service) {
                case "clientAskService":
                    reply = ask();
                    break;
                case "clientLoginService":
                    reply = login(h);
                    break;
                case "/jit_oauth_authorization":
                    reply = oauth(query);
                    break;
                case "/jit_qrcode_scanning":
                    reply = scanned(query.get("jit_qrcode"));
                    break;
                case "qr_authorization":
                    reply = authorize(xml(body));
                    break;
                case "/jit_client/logoutService":
                    reply = logout(h.getFirst("token"));
                    break;
                case "CERTMAKEBYIDENTIFIER":
                    reply = ca.make(xml(body));
                    break;
                case "CERTDOWNLOADBYIDENTIFIER":
                    reply = ca.download(xml(body));
                    break;
                case "UNBINDINGBYIDENTIFIER":
                    reply = ca.unbind(xml(body));
                    break;
                case "GETRANDOM":
                    reply = ca.random(xml(body));
                    break;
                case "CERTUPDATE":
                    reply = ca.update(xml(body));
                    break;
                case "ACHIEVEIDENTIFIER":
                    reply = ca.identifier(xml(body));
                    break;
                default:
                    status = 404;
                    reply = "no service at " + path;
            }
        } catch (Exception e) {
            status = 500;
            reply = e.toString();
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", status == 200 ? "text/xml; charset=UTF-8" : "text/plain");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private synchronized String ask() {
        long now = System.currentTimeMillis();
        for (Iterator<Long> it = originals.values().iterator(); it.hasNext();) {
            if (now - it.next() > ORIGINAL_LIFE) {
                it.remove();
            }
        }
        byte[] random = new byte[32];
        new java.security.SecureRandom().nextBytes(random);
        String original = new String(Base64.encode(random));
        originals.put(original, now);
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><message><errorcode>0</errorcode><certplugin><original>"
                + original + "</original></certplugin></message>";
    }

    private synchronized String login(Headers h) throws Exception {
        String original = h.getFirst("ORIGINAL");
        boolean qr = "11".equals(h.getFirst("authmode"));
        String[] qrCode = original == null ? null : qrCodes.get(original);
        Long asked = original == null || qr ? null : originals.remove(original);
        if (qr ? qrCode == null || expired(Long.parseLong(qrCode[1]))
                : asked == null || expired(asked)) {
            return fail("A0010001", "original unknown, used or expired");
        }
        X509Cert cert;
        try {
            cert = ca.check(new X509Cert(Base64.decode(h.getFirst("CERTB64"))));
        } catch (Exception e) {
            cert = null;
        }
        if (cert == null) {
            return fail("A0010002", "certificate not issued by this gateway's CA, revoked or expired");
        }
        String mech = mechanism(h.getFirst("SIGNALGID"), h.getFirst("ALGID"));
        boolean verified;
        try {
            verified = mech != null && ca.session().verifySign(new Mechanism(mech), cert.getPublicKey(),
                    Base64.decode(original), Base64.decode(h.getFirst("SIGNDATA")));
        } catch (Exception e) {
            verified = false;
        }
        if (!verified) {
            return fail("A0010003", "signature not verified");
        }
        String token = ca.hex(16);
        sessions.put(token, cert);
        if (qr) {
            qrCode[3] = cert.getSubject();
        }
        String clientId = h.getFirst("client_id");
        String code = clientId == null || clientId.isEmpty() ? null : code(token, clientId, h.getFirst("redirect_uri"));
        return authReply(token, cert, code);
    }

    private synchronized String oauth(Map<String, String> q) {
        String token = q.get("service_token");
        if (token == null || !sessions.containsKey(token)) {
            return fail("A00F0D09", "service token invalid or expired");
        }
        if (!"code".equals(q.get("response_type")) || q.get("client_id") == null || q.get("client_id").isEmpty()) {
            return fail("A00F0D01", "response_type code and client_id wanted");
        }
        return reply("message", "errorcode", "0", "authorizationCode",
                code(token, q.get("client_id"), q.get("redirect_uri")));
    }

    private synchronized String scanned(String original) {
        String[] state = original == null ? null : qrCodes.get(original);
        if (state == null || expired(Long.parseLong(state[1]))) {
            return fail("A0020001", "QR code unknown or expired");
        }
        state[2] = "scanned";
        return reply("message", "errorcode", "0");
    }

    private synchronized String authorize(Element request) {
        X509Cert user = sessions.get(field(request, "token"));
        String[] state = qrCodes.get(field(request, "qrcode"));
        String flag = field(request, "appFlag");
        String code = "0";
        String msg = "authorized";
        if (user == null) {
            code = "A0020003";
            msg = "not logged in";
        } else if (state == null || expired(Long.parseLong(state[1]))) {
            code = "A0020001";
            msg = "QR code unknown or expired";
        } else if (flag == null || !state[0].equals(new String(Base64.decode(flag.trim()), StandardCharsets.UTF_8))) {
            code = "A0020002";
            msg = "application flag does not match the QR code";
        } else {
            state[4] = user.getSubject();
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><AuthorizationResponse><result errorcode=\"" + code
                + "\"><msg>" + escape(msg) + "</msg></result></AuthorizationResponse>";
    }

    private synchronized String logout(String token) {
        if (token == null || sessions.remove(token) == null) {
            return fail("A0030001", "no such session");
        }
        codes.values().removeIf(c -> c[0].equals(token));
        return reply("message", "errorcode", "0");
    }

    private String code(String token, String clientId, String redirect) {
        String code = ca.hex(12);
        codes.put(code, new String[] { token, clientId, redirect });
        return code;
    }

    private String authReply(String token, X509Cert cert, String code) {
        String subject = cert.getSubject();
        String cn = subject;
        for (String part : subject.split(",")) {
            if (part.trim().startsWith("CN=")) {
                cn = part.trim().substring(3);
            }
        }
        String ip = host();
        String port = String.valueOf(app.port());
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><message>");
        element(sb, "errorcode", "0");
        element(sb, "token", token);
        element(sb, "proxyPort", String.valueOf(proxyPort()));
        element(sb, "authorizationCode", code);
        sb.append("<appinfos><appinfo>");
        element(sb, "appServerAddress", ip);
        element(sb, "appServerPort", port);
        element(sb, "url", "http://" + ip + ":" + port + DemoAppServer.PATH);
        element(sb, "access_type", "1");
        sb.append("<appAddress><ipAddress>");
        element(sb, "startAddre", ip);
        element(sb, "endAddre", ip);
        element(sb, "isdomain", "0");
        sb.append("</ipAddress><portScope>");
        element(sb, "startPort", port);
        element(sb, "endPort", port);
        sb.append("</portScope></appAddress><attributes>");
        attribute(sb, "userName", cn);
        attribute(sb, "subject", subject);
        attribute(sb, "serialNumber", cert.getStringSerialNumber());
        sb.append("</attributes></appinfo></appinfos></message>");
        return sb.toString();
    }

    private static boolean expired(long issued) {
        return System.currentTimeMillis() - issued > ORIGINAL_LIFE;
    }

    /** The signature mechanism the login's SIGNALGID and ALGID name, or null. */
    static String mechanism(String signAlg, String digestAlg) {
        if ("SM2".equals(signAlg) && "SM3".equals(digestAlg)) {
            return "SM3withSM2Encryption";
        }
        if ("RSA".equals(signAlg) && ("SHA1".equals(digestAlg) || "SHA256".equals(digestAlg))) {
            return digestAlg + "withRSAEncryption";
        }
        return null;
    }

    // ---- proxy port ----

    private void acceptProxied() {
        while (!proxy.isClosed()) {
            try {
                Socket s = proxy.accept();
                threads.execute(() -> proxied(s));
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void proxied(Socket client) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            String head = readHead(in);
            String[] lines = head.split("\r\n");
            String[] request = lines[0].split(" ");
            String token = null;
            for (String line : lines) {
                if (line.toLowerCase().startsWith("token:")) {
                    token = line.substring(6).trim();
                }
            }
            String target = host() + ":" + app.port();
            boolean allowed;
            synchronized (this) {
                allowed = request.length == 3 && "CONNECT".equals(request[0]) && target.equals(request[1])
                        && sessions.containsKey(token);
            }
            OutputStream out = c.getOutputStream();
            if (!allowed) {
                out.write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.UTF_8));
                return;
            }
            try (Socket appSocket = new Socket(host(), app.port())) {
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.UTF_8));
                out.flush();
                threads.execute(() -> copy(appSocket, c));
                copy(c, appSocket);
            }
        } catch (IOException e) {
            // the peer went away
        }
    }

    private static void copy(Socket from, Socket to) {
        byte[] buf = new byte[8192];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                out.flush();
            }
            to.close();
        } catch (IOException e) {
            // one side closed
        }
    }

    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            head.write(c);
            String s = head.toString("UTF-8");
            if (s.endsWith("\r\n\r\n")) {
                break;
            }
        }
        return head.toString("UTF-8");
    }

    // ---- messages ----

    /** "<?xml?><root><k>v</k>...</root>" of the pairs (null values left out). */
    static String reply(String root, String... pairs) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><").append(root).append('>');
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            element(sb, pairs[i], pairs[i + 1]);
        }
        return sb.append("</").append(root).append('>').toString();
    }

    private static String fail(String code, String msg) {
        return reply("message", "errorcode", code, "errormsg", msg);
    }

    private static void element(StringBuilder sb, String name, String value) {
        if (value != null) {
            sb.append('<').append(name).append('>').append(escape(value)).append("</").append(name).append('>');
        }
    }

    private static void attribute(StringBuilder sb, String name, String value) {
        sb.append("<attribute name=\"").append(escape(name)).append("\">").append(escape(value)).append("</attribute>");
    }

    static String escape(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static Element xml(byte[] body) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(new String(body, StandardCharsets.UTF_8)))).getDocumentElement();
    }

    /** The text of the root's child element of that name, or null. */
    static String field(Element root, String name) {
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name.equals(n.getNodeName())) {
                return n.getTextContent();
            }
        }
        return null;
    }

    static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return q;
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    /**
     * Puts the gateway's certificate in the platform's trust store (javax.net.ssl.trustStore), as a
     * device that has the gateway's CA installed, so the client's TLS checks accept it.
     */
    public void trustOnThisDevice() throws Exception {
        KeyStore trusted = KeyStore.getInstance("JKS");
        trusted.load(null, null);
        trusted.setCertificateEntry("gateway", certificate);
        File file = File.createTempFile("gateway-trust", ".jks");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            trusted.store(out, "gateway".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", file.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "gateway");
    }

    /** A TLS context with a self-signed certificate for 127.0.0.1 and localhost. */
    private SSLContext tls() throws Exception {
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(2048);
        KeyPair kp = kpg.generateKeyPair();
        X500Principal dn = new X500Principal("CN=127.0.0.1, O=PNX Stand-in Gateway");
        X509V3CertificateGenerator gen = new X509V3CertificateGenerator();
        gen.setSerialNumber(BigInteger.valueOf(System.currentTimeMillis()));
        gen.setIssuerDN(dn);
        gen.setSubjectDN(dn);
        gen.setNotBefore(new Date(System.currentTimeMillis() - 60000));
        gen.setNotAfter(new Date(System.currentTimeMillis() + 24L * 3600 * 1000));
        gen.setPublicKey(kp.getPublic());
        gen.setSignatureAlgorithm("SHA256WithRSAEncryption");
        ASN1EncodableVector names = new ASN1EncodableVector();
        names.add(new GeneralName(GeneralName.iPAddress, "127.0.0.1"));
        names.add(new GeneralName(GeneralName.dNSName, "localhost"));
        gen.addExtension(X509Extensions.SubjectAlternativeName, false, new GeneralNames(new DERSequence(names)));
        Certificate cert = gen.generate(kp.getPrivate(), "BC");
        certificate = cert;
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(null, null);
        char[] pwd = "gateway".toCharArray();
        ks.setKeyEntry("gateway", kp.getPrivate(), pwd, new Certificate[] { cert });
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pwd);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        return tls;
    }
}
