/*
 * Stand-in for the protected application server of the certificate client demo (its
 * /serverDemo/demoServer), part of the PnxGateway stand-in: a plain HTTP server on loopback
 * that checks the authentication credentials the client's AuthenticationSupport makes.
 */
package cn.com.talvevo.pnxgateway;

import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.pnxclient.util.CommonUtil;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.bouncycastle.util.encoders.Base64;
import org.w3c.dom.Element;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

/**
 * GET /serverDemo/demoServer?xml=URLEncoded(Base64(credential)) answers 200 with
 * {"errorcode":"0","appId":..,"subject":..} when the credential holds a fresh original (the
 * CommonUtil.genOriginal form, made within five minutes, not seen before), a certificate of the
 * gateway's CA and a signature over appId + original that verifies with it; else 403 with the
 * errorcode and errormsg. Without xml it answers the application's page.
 */
final class DemoAppServer {

    static final String PATH = "/serverDemo/demoServer";
    private static final long LIFE = 5 * 60 * 1000;

    private final PnxCa ca;
    private final HttpServer server;
    private final Set<String> seen = new HashSet<>();

    DemoAppServer(PnxCa ca) throws IOException {
        this.ca = ca;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 50);
        server.createContext("/serverDemo/", this::handle);
        server.start();
    }

    int port() {
        return server.getAddress().getPort();
    }

    void close() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String body;
        String type = "application/json; charset=UTF-8";
        String credential = PnxGateway.query(ex.getRequestURI().getRawQuery()).get("xml");
        if (!PATH.equals(ex.getRequestURI().getPath())) {
            status = 404;
            body = "{\"errorcode\":\"3000\",\"errormsg\":\"no page here\"}";
        } else if (credential == null) {
            type = "text/html; charset=UTF-8";
            body = "<html><body><h1>serverDemo</h1><p>The protected application of the certificate client demo."
                    + "</p></body></html>";
        } else {
            String[] result = check(credential);
            if (result[0].equals("0")) {
                body = "{\"errorcode\":\"0\",\"appId\":\"" + json(result[1]) + "\",\"subject\":\"" + json(result[2]) + "\"}";
            } else {
                status = 403;
                body = "{\"errorcode\":\"" + result[0] + "\",\"errormsg\":\"" + json(result[1]) + "\"}";
            }
        }
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** {"0", appId, subject} or {code, message}. */
    private synchronized String[] check(String b64) {
        Element xml;
        try {
            xml = PnxGateway.xml(Base64.decode(b64.replace(' ', '+').trim()));
        } catch (Exception e) {
            return new String[] { "3001", "not a credential" };
        }
        String appId = PnxGateway.field(xml, "appId");
        String original = PnxGateway.field(xml, "original");
        if (appId == null || original == null || !CommonUtil.verifyOriginal(original)
                || Math.abs(System.currentTimeMillis() - Long.parseLong(original.substring(1, 14))) > LIFE
                || seen.contains(original)) {
            return new String[] { "3002", "original not fresh" };
        }
        try {
            X509Cert cert = ca.check(new X509Cert(Base64.decode(PnxGateway.field(xml, "cert"))));
            String mech = PnxGateway.mechanism(PnxGateway.field(xml, "signAlg"), PnxGateway.field(xml, "digestAlg"));
            if (cert == null || mech == null || !ca.session().verifySign(new Mechanism(mech), cert.getPublicKey(),
                    (appId + original).getBytes(StandardCharsets.UTF_8), Base64.decode(PnxGateway.field(xml, "signData")))) {
                return new String[] { "3003", "credential not verified" };
            }
            seen.add(original);
            return new String[] { "0", appId, cert.getSubject() };
        } catch (Exception e) {
            return new String[] { "3003", "credential not verified: " + e.getMessage() };
        }
    }

    private static String json(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
