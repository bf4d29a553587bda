// Stand-in for the host app's backend server (not available): a small HTTP server on loopback,
// on a port chosen at run time, answering the URLs that config.BaseRequestUrl builds from the data
// it holds: splash pictures and link, channels, column resources (the tree under a column), info
// lists paged by orderid, one info item, the version check, pictures (plain coloured PNGs) and
// plain pages; the user API and the CA steps through UserBackend.
// Start: --server com.eldero.backend.HostBackend (points the app's "base_url" setting at it);
// --server com.eldero.backend.HostBackend,newVersion=1.5.0 offers that version as the newest.
package com.eldero.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class HostBackend {
    private static final String PATH = "/app/";

    /** A column: a channel's card, a site, a class of services or an app. */
    public static final class Column {
        public final String id;
        public final String parid;
        public final String name;
        public String inventtype = "";
        public String resourcetype = "2";
        public String spec = "";
        public String lightappurl = "";
        public String cateimgurl = "";
        public int orderid;

        Column(String id, String parid, String name, int orderid) {
            this.id = id;
            this.parid = parid;
            this.name = name;
            this.orderid = orderid;
        }
    }

    /** An info item of a list. */
    public static final class Info {
        public final String titleid;
        public final String resourceid;
        public final String title;
        public final int orderid;
        public final int topid;
        public String imageurl = "";
        public long time;

        Info(String titleid, String resourceid, String title, int orderid, int topid) {
            this.titleid = titleid;
            this.resourceid = resourceid;
            this.title = title;
            this.orderid = orderid;
            this.topid = topid;
        }
    }

    public final List<String[]> channels = new ArrayList<>();
    public final List<Column> columns = new ArrayList<>();
    public final List<Info> infos = new ArrayList<>();
    public String splashFlag = "2";
    /** Accounts, sessions and the CA steps (paths user/... and ca/...). */
    public final UserBackend users = new UserBackend(this);
    /** The newest version of the app (null: the installed one is the newest). */
    public String newVersion;
    private final Map<String, String> answers = Collections.synchronizedMap(new HashMap<>());
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;
    private String base = "";

    /** For the start command: starts a backend and returns the settings that point the app at it. */
    public static Map<String, String> start(String[] settings) throws IOException {
        Map<String, String> out = new LinkedHashMap<>();
        HostBackend backend = new HostBackend();
        for (String setting : settings) {
            if (setting.startsWith("newVersion=")) {
                backend.newVersion = setting.substring("newVersion=".length());
            }
        }
        out.put("base_url", backend.open());
        out.put("qrcode", backend.users.newQrLogin());
        return out;
    }

    public HostBackend() {
        channels.add(new String[]{"c_home", "首页"});
        channels.add(new String[]{"c_scan", "扫一扫"});
        channels.add(new String[]{"c_user", "我的"});
        Column banner = column("home_banner", "c_home", "焦点图", 1);
        banner.spec = "banner";
        Column tool = column("home_tool", "c_home", "便民工具", 2);
        tool.spec = "tool";
        String[] tools = {"社保查询", "公积金查询", "违章查询", "天气预报", "快递查询"};
        for (int i = 0; i < tools.length; i++) {
            app("tool_" + (i + 1), "home_tool", tools[i], i + 1);
        }
        Column notice = column("home_notice", "c_home", "通知公告", 3);
        notice.spec = "notice";
        Column index = column("home_sites", "c_home", "站点", 4);
        index.spec = "index";
        String[][] cities = {
                {"河北省", "130000", "河北省本级"},
                {"石家庄市", "130100", "石家庄市本级", "长安区:130102", "桥西区:130104"},
                {"唐山市", "130200", "唐山市本级", "路南区:130202", "路北区:130203"}};
        int web = 1;
        for (int c = 0; c < cities.length; c++) {
            String[] city = cities[c];
            Column cityColumn = column("city_" + city[1], "home_sites", city[0], c + 1);
            site(cityColumn, web++, city[1]);
            for (int k = 2; k < city.length; k++) {
                String[] county = city[k].split(":");
                String code = county.length > 1 ? county[1] : city[1];
                Column countyColumn = column("county_" + code + "_" + k, cityColumn.id, county[0], k);
                site(countyColumn, web++, code);
            }
        }
        Column township = column("township_130102", "county_130102_3", "长安区乡镇街道", 1);
        township.inventtype = "205";
        for (int i = 1; i <= 3; i++) {
            Info info = new Info("b" + i, "home_banner", "焦点新闻 " + i, i, 0);
            info.imageurl = "img/banner" + i + "_middle.png";
            infos.add(info);
        }
        for (int i = 1; i <= 25; i++) {
            infos.add(new Info("n" + i, "home_notice", "通知公告 第" + i + "条", i, i <= 2 ? 1 : 0));
        }
        long day = 24L * 3600 * 1000;
        for (Info info : infos) {
            info.time = 1700000000000L - info.orderid * day;
        }
    }

    private Column column(String id, String parid, String name, int orderid) {
        Column column = new Column(id, parid, name, orderid);
        column.resourcetype = "1";
        columns.add(column);
        return column;
    }

    private Column app(String id, String parid, String name, int orderid) {
        Column column = new Column(id, parid, name, orderid);
        column.lightappurl = "page/" + id + ".html";
        column.cateimgurl = "img/" + id + ".png";
        columns.add(column);
        return column;
    }

    /** Makes column a site: spec webid_siteid_citycode, and the site's services under siteid. */
    private void site(Column column, int webid, String code) {
        String siteid = "s" + code;
        column.spec = webid + "_" + siteid + "_" + code;
        for (Column c : columns) {
            if (c.parid.equals(siteid)) {
                return;
            }
        }
        Column hot = new Column(siteid + "_hot", siteid, "热门服务", 1);
        hot.inventtype = "201";
        hot.resourcetype = "1";
        columns.add(hot);
        String[] names = {"办事指南", "预约办理", "进度查询", "证照办理", "更多"};
        for (int i = 0; i < names.length; i++) {
            app(siteid + "_hot_" + i, hot.id, names[i], i + 1);
        }
        Column scroll = new Column(siteid + "_scroll", siteid, "特色应用", 2);
        scroll.inventtype = "202";
        scroll.resourcetype = "1";
        columns.add(scroll);
        app(siteid + "_scroll_0", scroll.id, "政务地图", 1);
        app(siteid + "_scroll_1", scroll.id, "在线咨询", 2);
        Column life = new Column(siteid + "_life", siteid, "生活服务", 3);
        life.inventtype = "203";
        life.resourcetype = "1";
        columns.add(life);
        app(siteid + "_life_0", life.id, "水电缴费", 1);
        app(siteid + "_life_1", life.id, "医院挂号", 2);
    }

    /** Starts serving; returns the base URL (http://127.0.0.1:PORT/app/). */
    public String open() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(PATH, this::handle);
        server.start();
        base = "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + PATH;
        return base;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** Fixes the body answered for a path under /app/ (for example "cates"), whatever the query. */
    public void answer(String path, String body) {
        answers.put(path, body);
    }

    /** The paths and queries asked so far, in order. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath().substring(PATH.length());
        requests.add(path + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : ""));
        Map<String, String> q = query(uri.getRawQuery());
        if ("POST".equals(exchange.getRequestMethod())) {
            q.putAll(query(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        }
        byte[] body;
        String type = "application/json; charset=utf-8";
        int status = 200;
        try {
            String fixed = answers.get(path);
            if (fixed != null) {
                body = fixed.getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("img/")) {
                body = png(path);
                type = "image/png";
            } else if (path.startsWith("page/")) {
                body = ("<html><head><title>" + path + "</title></head><body><h1>" + path + "</h1></body></html>")
                        .getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else {
                body = json(path, q).getBytes(StandardCharsets.UTF_8);
            }
        } catch (IllegalArgumentException | JSONException e) {
            status = 404;
            body = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return q;
    }

    private synchronized String json(String path, Map<String, String> q) throws JSONException {
        if (path.startsWith("user/") || path.startsWith("ca/")) {
            return users.answer(path, q);
        }
        switch (path) {
            case "splash": {
                JSONObject pic = new JSONObject().put("pic", base + "img/splash.png")
                        .put("text", "欢迎使用").put("link", base + "page/splash.html");
                return new JSONObject().put("flag", splashFlag).put("logintype", "1").put("overall", "0")
                        .put("pics", new JSONArray().put(pic)).toString();
            }
            case "channels": {
                JSONArray array = new JSONArray();
                for (String[] c : channels) {
                    array.put(new JSONObject().put("id", c[0]).put("name", c[1]).put("firstpic", base + "img/" + c[0] + ".png"));
                }
                return new JSONObject().put("channels", array).toString();
            }
            case "cates":
            case "allcol": {
                String id = path.equals("cates") ? q.get("cateid") : q.get("channelid");
                JSONArray array = new JSONArray();
                for (Column c : subtree(id)) {
                    array.put(new JSONObject().put("resourceid", c.id).put("parid", c.parid).put("resourcename", c.name)
                            .put("inventtype", c.inventtype).put("resourcetype", c.resourcetype).put("spec", c.spec)
                            .put("lightappurl", c.lightappurl.isEmpty() ? "" : base + c.lightappurl)
                            .put("cateimgurl", c.cateimgurl.isEmpty() ? "" : base + c.cateimgurl)
                            .put("orderid", c.orderid));
                }
                return new JSONObject().put("flag", "1").put("resource", array).toString();
            }
            case "infolist": {
                List<Info> list = list(q.get("resourceid"));
                int count = Integer.parseInt(q.getOrDefault("count", "10"));
                int from = 0;
                if ("2".equals(q.get("requesttype"))) {
                    from = list.size();
                    for (int i = 0; i < list.size(); i++) {
                        if (String.valueOf(list.get(i).orderid).equals(q.get("minid"))) {
                            from = i + 1;
                        }
                    }
                }
                JSONArray array = new JSONArray();
                for (int i = from; i < Math.min(list.size(), from + count); i++) {
                    array.put(item(list.get(i)));
                }
                return new JSONArray().put(new JSONObject().put("flag", "1").put("info", array)).toString();
            }
            case "version":
                if (newVersion == null || newVersion.equals(q.get("version"))) {
                    return new JSONObject().put("hasnew", "0").toString();
                }
                return new JSONObject().put("hasnew", "1").put("downloadurl", base + "page/update.apk")
                        .put("updatemsg", new JSONObject().put("newversion", newVersion).put("prompt", "新版本 " + newVersion)).toString();
            case "info":
                for (Info info : infos) {
                    if (info.titleid.equals(q.get("titleid"))) {
                        return item(info).toString();
                    }
                }
                throw new IllegalArgumentException("no info " + q.get("titleid"));
            default:
                throw new IllegalArgumentException("no such path: " + path);
        }
    }

    private List<Column> subtree(String id) {
        List<Column> out = new ArrayList<>();
        List<String> parents = new ArrayList<>();
        parents.add(id);
        for (int i = 0; i < parents.size(); i++) {
            for (Column c : columns) {
                if (c.parid.equals(parents.get(i))) {
                    out.add(c);
                    parents.add(c.id);
                }
            }
        }
        return out;
    }

    /** The items of a list: pinned first (topid descending), then by orderid. */
    private List<Info> list(String resourceid) {
        List<Info> list = new ArrayList<>();
        for (Info info : infos) {
            if (info.resourceid.equals(resourceid)) {
                list.add(info);
            }
        }
        list.sort((a, b) -> a.topid != b.topid ? b.topid - a.topid : a.orderid - b.orderid);
        return list;
    }

    private JSONObject item(Info info) throws JSONException {
        return new JSONObject().put("titleid", info.titleid).put("resourceid", info.resourceid)
                .put("infotitle", info.title).put("source", "政务服务中心").put("time", String.valueOf(info.time))
                .put("imageurl", info.imageurl.isEmpty() ? "" : base + info.imageurl).put("url", base + "page/info_" + info.titleid + ".html")
                .put("orderid", info.orderid).put("topid", info.topid);
    }

    /** A 16x16 PNG of one colour, taken from the name. */
    private static byte[] png(String name) throws IOException {
        int rgb = name.hashCode() & 0xFFFFFF;
        int w = 16;
        byte[] raw = new byte[w * (1 + 3 * w)];
        for (int y = 0; y < w; y++) {
            int row = y * (1 + 3 * w);
            for (int x = 0; x < w; x++) {
                raw[row + 1 + 3 * x] = (byte) (rgb >> 16);
                raw[row + 2 + 3 * x] = (byte) (rgb >> 8);
                raw[row + 3 + 3 * x] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        byte[] buf = new byte[raw.length + 64];
        int n = deflater.deflate(buf);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        byte[] ihdr = {0, 0, 0, (byte) w, 0, 0, 0, (byte) w, 8, 2, 0, 0, 0};
        chunk(out, "IHDR", ihdr, ihdr.length);
        chunk(out, "IDAT", buf, n);
        chunk(out, "IEND", new byte[0], 0);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data, int len) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(new byte[]{(byte) (len >> 24), (byte) (len >> 16), (byte) (len >> 8), (byte) len});
        out.write(t);
        out.write(data, 0, len);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data, 0, len);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }
}
