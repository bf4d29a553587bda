package com.almerix.next.platform;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the payment platform the pay screen (com.almerix.next.JiaofeiActivity) talks to,
 * and for the bank gateways and web pay page it sends the user to: a small HTTP server on
 * loopback, on a port chosen at start. It holds trades and the orders made to pay them, and
 * answers from that state:
 * <ul>
 * <li>GET {PTurl}/api/v1/trade/{no}/ the trade, its time left and its pay channels;</li>
 * <li>POST {PTurl}/api/v1/pay/ {preTradeNo, channelCode, ...} a new order: WeChat's call-app data
 * (102), Alipay's order string (101), a gateway URL with its signed form ("yinl" 103, "gs"
 * 104/107), or a web pay URL (any other channel);</li>
 * <li>GET {PTurl}/api/v1/order/state?tradeNo= the order's state ("01" to pay, "03" paid);</li>
 * <li>POST {PTurl}/api/v1/notify the gateway's call back (signed): marks the order and its trade
 * paid.</li>
 * </ul>
 * The gateway pages: POST /gateway/gs and /gateway/yinl check the posted form's signature and
 * show the order with a pay link; GET /gateway/web?tradeNo= shows the web pay page; GET
 * /gateway/pay?tradeNo= pays: it calls the platform back, then sends the browser to the order's
 * return URL (the platform's callback.action for "yinl" and web pay, the merchant URL of tranData
 * for "gs"). Errors answer {"errCode":..., "errMsg":...}.
 */
public class PayPlatform {
    /** Trade and order state: to be paid, paid. */
    public static final String UNPAID = "01", PAID = "03";
    /** The page the "gs" gateway returns to: the pay screen's own form page. */
    static final String GS_RETURN = "file:///android_asset/js/new_file.html";

    private final Gson gson = new Gson();
    private final byte[] key = new byte[32];
    private final Map<String, Trade> trades = new ConcurrentHashMap<>();
    private final Map<String, Order> orders = new ConcurrentHashMap<>();
    private final Map<String, String> values = new ConcurrentHashMap<>();
    private HttpServer server;
    private int next = 1;

    static final class Trade {
        String no, subject, bizNo, amount, timeStart, state = UNPAID;
        long expiresAt;
    }

    static final class Order {
        String tradeNo, preTradeNo, channelCode, state = UNPAID, timeRequest, timeEnd, channelTradeNo;
        String returnUrl;
    }

    /**
     * The start's --server hook: starts a platform holding three trades, and answers the names
     * the start's arguments may use: url (PTurl), gateway (the gateway's base URL), trade (to be paid, 10 minutes left), paid,
     * expired, and order (the latest order, once there is one).
     */
    public static Map<String, String> start(String[] settings) throws IOException {
        PayPlatform platform = new PayPlatform();
        platform.start();
        platform.addTrade("T1001", "水费缴纳", "12.50", 600, false);
        platform.addTrade("T1002", "燃气费缴纳", "30.00", 600, true);
        platform.addTrade("T1003", "物业费缴纳", "88.00", 0, false);
        platform.values.put("trade", "T1001");
        platform.values.put("paid", "T1002");
        platform.values.put("expired", "T1003");
        return platform.values;
    }

    public void start() throws IOException {
        new SecureRandom().nextBytes(key);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/pay/", this::platform);
        server.createContext("/gateway/", this::gateway);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "pay-platform");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        values.put("url", url());
        values.put("gateway", gatewayUrl());
    }

    public void stop() {
        server.stop(0);
    }

    /** The platform's base URL, PTurl. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/pay";
    }

    /** The gateway's base URL. */
    public String gatewayUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/gateway";
    }

    /** Adds a trade of amount (yuan) that can be paid for the next expiresIn seconds. */
    public void addTrade(String no, String subject, String amount, int expiresIn, boolean paid) {
        Trade t = new Trade();
        t.no = no;
        t.subject = subject;
        t.amount = amount;
        t.bizNo = "B" + no;
        t.timeStart = new SimpleDateFormat("yyyyMMddHHmm").format(new Date());
        t.expiresAt = System.currentTimeMillis() + expiresIn * 1000L;
        t.state = paid ? PAID : UNPAID;
        trades.put(no, t);
    }

    /** The state of a trade ("01", "03"), or null. */
    public String tradeState(String no) {
        Trade t = trades.get(no);
        return t == null ? null : t.state;
    }

    /** The numbers of the orders made so far, oldest first. */
    public synchronized List<String> orders() {
        List<String> list = new ArrayList<>(orders.keySet());
        list.sort(null);
        return list;
    }

    // ---- the platform ----

    private void platform(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/pay".length());
        Map<String, String> query = form(ex.getRequestURI().getRawQuery());
        try {
            if (path.startsWith("/api/v1/trade/") && "GET".equals(ex.getRequestMethod())) {
                trade(ex, path.substring("/api/v1/trade/".length()).replace("/", ""));
            } else if (path.equals("/api/v1/pay/") && "POST".equals(ex.getRequestMethod())) {
                pay(ex, gson.fromJson(new String(body(ex), StandardCharsets.UTF_8), JsonObject.class));
            } else if (path.equals("/api/v1/order/state")) {
                Order o = query.get("tradeNo") == null ? null : orders.get(query.get("tradeNo"));
                if (o == null) {
                    error(ex, 404, 2201, "订单不存在");
                    return;
                }
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("tradeNo", o.tradeNo);
                m.put("timeRequest", o.timeRequest);
                m.put("timeEnd", o.timeEnd);
                m.put("tradeState", o.state);
                m.put("bizNo", trades.get(o.preTradeNo).bizNo);
                m.put("channelCode", o.channelCode);
                m.put("channelTradeNo", o.channelTradeNo);
                m.put("sucRedirect", PAID.equals(o.state));
                send(ex, 200, "application/json", gson.toJson(m));
            } else if (path.equals("/api/v1/notify") && "POST".equals(ex.getRequestMethod())) {
                Map<String, String> f = form(new String(body(ex), StandardCharsets.UTF_8));
                Order o = orders.get(String.valueOf(f.get("tradeNo")));
                if (o == null || !sign(f).equals(f.get("sign"))) {
                    error(ex, 400, 2301, "回调验签失败");
                    return;
                }
                paid(o, f.get("channelTradeNo"));
                send(ex, 200, "text/plain", "success");
            } else if (path.equals("/callback.action")) {
                Order o = orders.get(String.valueOf(query.get("tradeNo")));
                page(ex, "支付结果", o != null && PAID.equals(o.state) ? "支付成功" : "订单未支付");
            } else {
                error(ex, 404, 2001, "接口不存在");
            }
        } catch (RuntimeException e) {
            error(ex, 400, 2002, "请求有误");
        }
    }

    private void trade(HttpExchange ex, String no) throws IOException {
        Trade t = trades.get(no);
        if (t == null) {
            error(ex, 404, 2101, "交易不存在");
            return;
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("subject", t.subject);
        m.put("preTradeNo", t.no);
        m.put("tradeState", t.state);
        m.put("bizNo", t.bizNo);
        m.put("billAmount", t.amount);
        m.put("timeStart", t.timeStart);
        m.put("expires_in", Math.max(0, (t.expiresAt - System.currentTimeMillis()) / 1000));
        List<Map<String, String>> channels = new ArrayList<>();
        channels.add(channel("102", "微信支付", "推荐", "微信安全支付", ""));
        channels.add(channel("101", "支付宝", "", "支付宝安全支付", ""));
        channels.add(channel("103", "银联在线支付", "银联#免手续费", "", ""));
        channels.add(channel("104", "网银支付", "网银", "", "01"));
        channels.add(channel("105", "社保卡支付", "社保卡#一卡通#便民", "", ""));
        m.put("channels", channels);
        send(ex, 200, "application/json", gson.toJson(m));
    }

    private Map<String, String> channel(String code, String name, String tags, String label, String payer) {
        Map<String, String> c = new LinkedHashMap<>();
        c.put("channelCode", code);
        c.put("channelName", name);
        c.put("channelTags", tags);
        c.put("channelLabel", label);
        c.put("showNo", code);
        c.put("payer", payer);
        c.put("iconUrl", null);
        return c;
    }

    private void pay(HttpExchange ex, JsonObject req) throws IOException {
        String no = req.has("preTradeNo") ? req.get("preTradeNo").getAsString() : null;
        String channel = req.has("channelCode") ? req.get("channelCode").getAsString() : null;
        Trade t = no == null ? null : trades.get(no);
        if (t == null) {
            error(ex, 406, 2101, "交易不存在");
            return;
        }
        if (PAID.equals(t.state)) {
            error(ex, 406, 2103, "该交易已支付");
            return;
        }
        if (t.expiresAt <= System.currentTimeMillis()) {
            error(ex, 406, 2102, "交易已超时");
            return;
        }
        if (channel == null || !channel.matches("\\d{3}")) {
            error(ex, 406, 2104, "不支持的支付渠道");
            return;
        }
        Order o = new Order();
        synchronized (this) {
            o.tradeNo = String.format("P%s%04d", no, next++);
        }
        o.preTradeNo = no;
        o.channelCode = channel;
        o.timeRequest = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        String fen = String.valueOf(new java.math.BigDecimal(t.amount).movePointRight(2).intValueExact());
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("tradeNo", o.tradeNo);
        switch (channel) {
            case "102": {
                Map<String, String> app = new TreeMap<>();
                app.put("appid", "wx0000000000000000");
                app.put("partnerid", "1000000001");
                app.put("prepayid", "wx" + o.tradeNo);
                app.put("noncestr", Long.toHexString(new SecureRandom().nextLong()));
                app.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                app.put("package", "Sign=WXPay");
                app.put("sign", sign(app));
                m.put("callApp", app);
                break;
            }
            case "101": {
                Map<String, String> order = new TreeMap<>();
                order.put("app_id", "2021000000000001");
                order.put("method", "alipay.trade.app.pay");
                order.put("charset", "utf-8");
                order.put("timestamp", o.timeRequest);
                order.put("biz_content", "{\"out_trade_no\":\"" + o.tradeNo + "\",\"total_amount\":\""
                        + t.amount + "\",\"subject\":\"" + t.subject + "\"}");
                order.put("sign", sign(order));
                StringBuilder s = new StringBuilder();
                for (Map.Entry<String, String> e : order.entrySet()) {
                    s.append(s.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(enc(e.getValue()));
                }
                m.put("callApp", s.toString());
                break;
            }
            case "103": {
                o.returnUrl = url() + "/callback.action?tradeNo=" + o.tradeNo;
                Map<String, String> f = new TreeMap<>();
                f.put("bizType", "000201");
                f.put("txnSubType", "01");
                f.put("orderId", o.tradeNo);
                f.put("backUrl", url() + "/api/v1/notify");
                f.put("txnType", "01");
                f.put("channelType", "08");
                f.put("frontUrl", o.returnUrl);
                f.put("certId", "1");
                f.put("encoding", "UTF-8");
                f.put("version", "5.1.0");
                f.put("accessType", "0");
                f.put("txnTime", o.timeRequest);
                f.put("merId", "898000000000001");
                f.put("payTimeout", String.valueOf(t.expiresAt / 1000));
                f.put("currencyCode", "156");
                f.put("signMethod", "11");
                f.put("txnAmt", fen);
                f.put("signature", sign(f));
                m.put("payUrl", gatewayUrl() + "/yinl");
                m.put("callForm", f);
                break;
            }
            case "104":
            case "107": {
                o.returnUrl = GS_RETURN;
                Map<String, String> f = new TreeMap<>();
                f.put("interfaceName", "B2C_PAY");
                f.put("interfaceVersion", "1.0.0.11");
                f.put("tranData", Base64.getEncoder().encodeToString(("orderid=" + o.tradeNo + "&amount=" + fen
                        + "&merURL=" + enc(GS_RETURN) + "&notifyURL=" + enc(url() + "/api/v1/notify"))
                        .getBytes(StandardCharsets.UTF_8)));
                f.put("merCert", Base64.getEncoder().encodeToString("CN=pay-platform stand-in".getBytes(StandardCharsets.UTF_8)));
                f.put("clientType", "0");
                f.put("merSignMsg", sign(f));
                m.put("payUrl", gatewayUrl() + "/gs");
                m.put("callForm", f);
                break;
            }
            default:
                o.returnUrl = url() + "/callback.action?tradeNo=" + o.tradeNo;
                m.put("payUrl", gatewayUrl() + "/web?tradeNo=" + o.tradeNo);
                break;
        }
        orders.put(o.tradeNo, o);
        values.put("order", o.tradeNo);
        send(ex, 200, "application/json", gson.toJson(m));
    }

    private void paid(Order o, String channelTradeNo) {
        o.state = PAID;
        o.channelTradeNo = channelTradeNo;
        o.timeEnd = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        trades.get(o.preTradeNo).state = PAID;
    }

    // ---- the gateway ----

    private void gateway(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/gateway".length());
        Map<String, String> query = form(ex.getRequestURI().getRawQuery());
        if ("POST".equals(ex.getRequestMethod()) && (path.equals("/gs") || path.equals("/yinl"))) {
            Map<String, String> f = new TreeMap<>(form(new String(body(ex), StandardCharsets.UTF_8)));
            String signField = path.equals("/gs") ? "merSignMsg" : "signature";
            String signature = f.remove(signField);
            String no = path.equals("/gs") ? form(new String(Base64.getDecoder().decode(
                    f.getOrDefault("tranData", "")), StandardCharsets.UTF_8)).get("orderid") : f.get("orderId");
            if (signature == null || !sign(f).equals(signature) || !orders.containsKey(String.valueOf(no))) {
                page(ex, "支付网关", "订单信息验签失败");
                return;
            }
            payPage(ex, orders.get(no));
        } else if (path.equals("/web") && orders.containsKey(String.valueOf(query.get("tradeNo")))) {
            payPage(ex, orders.get(query.get("tradeNo")));
        } else if (path.equals("/pay") && orders.containsKey(String.valueOf(query.get("tradeNo")))) {
            Order o = orders.get(query.get("tradeNo"));
            if (!PAID.equals(o.state)) {
                Map<String, String> f = new TreeMap<>();
                f.put("tradeNo", o.tradeNo);
                f.put("channelTradeNo", "G" + o.tradeNo);
                f.put("sign", sign(f));
                notifyPlatform(f);
            }
            ex.getResponseHeaders().set("Location", o.returnUrl);
            send(ex, 302, "text/plain", "");
        } else {
            page(ex, "支付网关", "订单不存在");
        }
    }

    private void payPage(HttpExchange ex, Order o) throws IOException {
        Trade t = trades.get(o.preTradeNo);
        page(ex, "支付网关", t.subject + " " + t.amount + "元，订单 " + o.tradeNo
                + "</p><p><a href=\"" + gatewayUrl() + "/pay?tradeNo=" + o.tradeNo + "\">确认付款</a>");
    }

    /** The gateway's call back to the platform, as a separate HTTP request. */
    private void notifyPlatform(Map<String, String> f) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url() + "/api/v1/notify").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, String> e : f.entrySet()) {
            s.append(s.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(enc(e.getValue()));
        }
        try (OutputStream os = c.getOutputStream()) {
            os.write(s.toString().getBytes(StandardCharsets.UTF_8));
        }
        if (c.getResponseCode() != 200) {
            throw new IOException("the platform refused the call back: " + c.getResponseCode());
        }
        c.getInputStream().close();
    }

    // ---- helpers ----

    /** HMAC-SHA256 (hex) of the fields but "sign", sorted by name, as k=v&k=v. */
    private String sign(Map<String, String> fields) {
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(fields).entrySet()) {
            if (!e.getKey().equals("sign")) {
                s.append(s.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
            }
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(s.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                m.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8),
                        i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    private static byte[] body(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    private void error(HttpExchange ex, int code, int errCode, String errMsg) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("errCode", errCode);
        o.addProperty("errMsg", errMsg);
        send(ex, code, "application/json", gson.toJson(o));
    }

    private static void page(HttpExchange ex, String title, String html) throws IOException {
        send(ex, 200, "text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h3>" + title + "</h3><p>" + html + "</p></body></html>");
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
