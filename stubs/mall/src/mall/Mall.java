// Stand-in for the shop's server, which can't be had: one small HTTP(S) server inside the test JVM, on
// 127.0.0.1:80 and :443, answering every host. It routes on act/op under /mobile/index.php and on r under
// /index.php; each area's routes live in mall.routes.<Area>Routes (register(Mall)). Its data is kept in
// memory, seeded from the seed*.json files beside it (each a JSON object of named lists).
package mall;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import mall.routes.AddressRoutes;
import mall.routes.CartRoutes;
import mall.routes.GoodsRoutes;
import mall.routes.HomeRoutes;
import mall.routes.HydroRoutes;
import mall.routes.LoginRoutes;
import mall.routes.MemberRoutes;
import mall.routes.OrderRoutes;
import mall.routes.RechargeRoutes;

public class Mall {
    static final String ADDRESS = System.getProperty("mall.address", "127.0.0.1");

    public interface Route {
        /** Returns a JsonElement (sent as JSON), a String (sent as text/html) or a Raw. */
        Object handle(Req req);
    }

    public static class Raw {
        final String type;
        final byte[] bytes;

        public Raw(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    public static class Req {
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<String, String>();
        public final Map<String, byte[]> files = new HashMap<String, byte[]>();

        Req(String path) {
            this.path = path;
        }

        public String p(String name) {
            return params.get(name);
        }

        public String p(String name, String fallback) {
            String v = params.get(name);
            return v == null || v.isEmpty() ? fallback : v;
        }
    }

    /** Thrown by a route to answer with an HTTP error status and the message as datas.error. */
    public static class Refused extends RuntimeException {
        final int status;

        public Refused(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static Mall instance;
    private final Map<String, List<JsonObject>> data = new HashMap<String, List<JsonObject>>();
    private final Map<String, Route> routes = new HashMap<String, Route>();
    private final Map<String, Route> paths = new LinkedHashMap<String, Route>();
    private int ids = 1000;

    /** Starts the server once per JVM and returns it. */
    public static synchronized Mall start() {
        if (instance == null) {
            try {
                instance = new Mall();
                instance.load();
                instance.listen();
            } catch (Exception e) {
                throw new IllegalStateException("stand-in mall server did not start", e);
            }
        }
        return instance;
    }

    /** A route under /mobile/index.php: key "act/op" ("act/" when there is no op); under /index.php: the r value. */
    public void route(String key, Route route) {
        routes.put(key, route);
    }

    /** A route for every path that starts with prefix (images, pages, packages). */
    public void path(String prefix, Route route) {
        paths.put(prefix, route);
    }

    public synchronized List<JsonObject> list(String name) {
        List<JsonObject> l = data.get(name);
        if (l == null) {
            l = new ArrayList<JsonObject>();
            data.put(name, l);
        }
        return l;
    }

    /** The first item of list whose field equals value, or null. */
    public synchronized JsonObject find(String list, String field, String value) {
        for (JsonObject o : list(list)) {
            if (o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsString().equals(value)) {
                return o;
            }
        }
        return null;
    }

    /** The member's item of list whose field equals value, or null. */
    public synchronized JsonObject memberItem(String list, JsonObject member, String field, String value) {
        for (JsonObject o : findAll(list, "member_id", str(member, "member_id"))) {
            if (str(o, field).equals(value)) {
                return o;
            }
        }
        return null;
    }

    public synchronized List<JsonObject> findAll(String list, String field, String value) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject o : list(list)) {
            if (o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsString().equals(value)) {
                out.add(o);
            }
        }
        return out;
    }

    public synchronized String newId() {
        return String.valueOf(++ids);
    }

    public static String newKey() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** The member whose key the request carries (key or auth_token), or null. */
    public JsonObject member(Req req) {
        String key = req.p("key", req.p("auth_token"));
        return key == null ? null : find("members", "key", key);
    }

    /** The member of the request's key; a request without one is refused with datas.error 请登录. */
    public JsonObject loggedIn(Req req) {
        JsonObject member = member(req);
        if (member == null) {
            throw new Refused(200, "请登录");
        }
        return member;
    }

    public static JsonObject datas(JsonElement datas) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 200);
        o.add("datas", datas);
        return o;
    }

    public static JsonObject error(String message) {
        JsonObject e = new JsonObject();
        e.addProperty("error", message);
        JsonObject o = new JsonObject();
        o.addProperty("code", 400);
        o.add("datas", e);
        return o;
    }

    /** The field's text, or "" when o or the field is missing. */
    public static String str(JsonObject o, String field) {
        return o == null || !o.has(field) || o.get(field).isJsonNull() ? "" : o.get(field).getAsString();
    }

    public static JsonElement json(Object o) {
        return new Gson().toJsonTree(o);
    }

    /** Puts the data back as the seed files give it and the routes as their areas register them. */
    public synchronized void reset() {
        data.clear();
        paths.clear();
        try {
            load();
        } catch (Exception e) {
            throw new IllegalStateException("stand-in mall server could not load its seed", e);
        }
    }

    private void load() throws Exception {
        File dir = new File(System.getProperty("mall.seed", "stubs/mall"));
        File[] seeds = dir.listFiles();
        if (seeds != null) {
            java.util.Arrays.sort(seeds);
            for (File f : seeds) {
                if (!f.getName().startsWith("seed") || !f.getName().endsWith(".json")) {
                    continue;
                }
                JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
                    for (JsonElement item : e.getValue().getAsJsonArray()) {
                        list(e.getKey()).add(item.getAsJsonObject());
                    }
                }
            }
        }
        path("/images/", new Route() {
            public Object handle(Req req) {
                return new Raw("image/png", png(req.path));
            }
        });
        AddressRoutes.register(this);
        LoginRoutes.register(this);
        MemberRoutes.register(this);
        GoodsRoutes.register(this);
        CartRoutes.register(this);
        OrderRoutes.register(this);
        RechargeRoutes.register(this);
        HydroRoutes.register(this);
        HomeRoutes.register(this);
    }

    private void listen() throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress(ADDRESS, 80), 50);
        http.createContext("/", this::serve);
        http.start();
        String store = System.getProperty("mall.keystore");
        if (store != null) {
            char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                ks.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(ADDRESS, 443), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", this::serve);
            https.start();
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            Req req = new Req(ex.getRequestURI().getPath());
            parseForm(ex.getRequestURI().getRawQuery(), req);
            byte[] body = readAll(ex.getRequestBody());
            String ctype = ex.getRequestHeaders().getFirst("Content-Type");
            if (ctype != null && ctype.startsWith("multipart/form-data")) {
                parseMultipart(body, ctype.substring(ctype.indexOf("boundary=") + 9), req);
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8), req);
            }
            Route route = null;
            if (req.path.endsWith("/mobile/index.php")) {
                route = routes.get(req.p("act", "") + "/" + req.p("op", ""));
            } else if (req.path.endsWith("/index.php")) {
                route = routes.get(req.p("r", ""));
            } else {
                for (Map.Entry<String, Route> e : paths.entrySet()) {
                    if (req.path.startsWith(e.getKey())) {
                        route = e.getValue();
                        break;
                    }
                }
            }
            Object answer;
            if (route == null) {
                status = 404;
                answer = error("no such route: " + ex.getRequestURI());
            } else {
                synchronized (this) {
                    answer = route.handle(req);
                }
            }
            if (answer instanceof Raw) {
                type = ((Raw) answer).type;
                out = ((Raw) answer).bytes;
            } else if (answer instanceof String) {
                type = "text/html; charset=utf-8";
                out = ((String) answer).getBytes(StandardCharsets.UTF_8);
            } else {
                out = new Gson().toJson((JsonElement) answer).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Refused e) {
            status = e.status;
            out = new Gson().toJson(error(e.getMessage())).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** A small placeholder picture in a solid colour of its own for each image path. */
    static byte[] png(String path) {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(40, 40, java.awt.image.BufferedImage.TYPE_INT_RGB);
        int rgb = 0x404040 | (path.hashCode() & 0xbfbfbf);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 40; y++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static void parseForm(String raw, Req req) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            req.params.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Req req) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) {
                continue;
            }
            String head = part.substring(0, headEnd);
            String content = part.substring(headEnd + 4, Math.max(headEnd + 4, part.length() - 2));
            int n = head.indexOf("name=\"");
            if (n < 0) {
                continue;
            }
            String name = head.substring(n + 6, head.indexOf('"', n + 6));
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=")) {
                req.files.put(name, bytes);
            } else {
                req.params.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
