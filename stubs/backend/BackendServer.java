/*
 * Routes are kept as parallel lists of patterns and handlers in registration order, and exchange
 * tries each full-path match in that order until a handler returns non-null. A "{}" route that
 * also matches a fixed path must therefore come after it, as /user/sign comes before /user/{}.
 * Handlers run under a lock on store, and save follows each one. parse strips a leading /api,
 * merges the query, form, multipart and JSON fields into params, and keeps file parts as bytes.
 * Results go out as JSON unless they are Raw; no match gives 404 and an exception gives 500.
 * Construct the server, then call start(port) before stop.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the vendor's HTTP backend (which can't be had): a small server on 127.0.0.1 that
 * serves the routes the app calls, keeps what is posted (in memory, and in target/backend-store.json
 * when started from main) and answers from it. Routes are served under /api and without it; GET
 * and POST are treated alike. Start: java -cp target/classes:gson.jar backend.BackendServer 8090
 */
public class BackendServer {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** One request: path segments captured by the route, merged parameters and uploaded files. */
    static class Req {
        String path;
        String origin;
        String[] seg;
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();

        String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }
    }

    /** An HTML page (web pages and charts) or raw bytes (uploaded files). */
    static class Raw {
        final String type;
        final byte[] body;

        Raw(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }

        static Raw html(String title, String body) {
            String s = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                    + "content=\"width=device-width\"><title>" + esc(title) + "</title></head><body><h3>"
                    + esc(title) + "</h3>" + body + "</body></html>";
            return new Raw("text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }
    }

    interface Route {
        Object handle(Req r) throws Exception;
    }

    private final List<Pattern> patterns = new ArrayList<>();
    private final List<Route> routes = new ArrayList<>();
    final Store store;
    final Health health;
    final File fileDir = new File("target/backend-files");
    private HttpServer server;

    public BackendServer(File storeFile) {
        store = Store.open(storeFile);
        new Accounts(this);
        health = new Health(this);
        new Community(this);
        new Pages(this);
        new SleepAnalysis(this);
    }

    /** Adds a route; "{}" in the pattern stands for one path segment. */
    void on(String pattern, Route route) {
        patterns.add(Pattern.compile(pattern.replace("{}", "([^/]+)")));
        routes.add(route);
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::exchange);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        new BackendServer(new File("target/backend-store.json")).start(port);
        System.out.println("backend: http://127.0.0.1:" + port + " (API under /api)");
    }

    private void exchange(HttpExchange ex) throws IOException {
        int status = 200;
        Object out;
        try {
            Req r = parse(ex);
            out = null;
            for (int i = 0; i < patterns.size() && out == null; i++) {
                Matcher m = patterns.get(i).matcher(r.path);
                if (m.matches()) {
                    r.seg = new String[m.groupCount()];
                    for (int g = 0; g < r.seg.length; g++) {
                        r.seg[g] = m.group(g + 1);
                    }
                    synchronized (store) {
                        out = routes.get(i).handle(r);
                        store.save();
                    }
                }
            }
            if (out == null) {
                status = 404;
                out = fail("404", "接口不存在");
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = fail("500", "服务器内部错误");
        }
        Raw raw = out instanceof Raw ? (Raw) out
                : new Raw("application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
        ex.getResponseHeaders().set("Content-Type", raw.type);
        ex.sendResponseHeaders(status, raw.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(raw.body);
        }
    }

    private Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        String path = ex.getRequestURI().getPath();
        r.path = path.startsWith("/api/") ? path.substring(4) : path;
        String host = ex.getRequestHeaders().getFirst("Host");
        r.origin = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
        parseForm(ex.getRequestURI().getRawQuery(), r.params);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || body.length == 0) {
            return r;
        }
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), r.params);
        } else if (type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), r);
        } else if (type.startsWith("application/json")) {
            // A JSON object's members become parameters (text members as their text).
            for (Map.Entry<String, JsonElement> e : new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) {
                r.params.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            }
        }
        return r;
    }

    private static void parseForm(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    /** Splits a multipart body; parts with a filename go to files, the others to params. */
    private static void parseMultipart(byte[] body, String boundary, Req r) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) {
                continue;
            }
            String headers = part.substring(0, head);
            String content = part.substring(head + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) {
                continue;
            }
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (headers.contains("filename=")) {
                r.files.put(name.group(1), bytes);
            } else {
                r.params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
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

    /** Keeps an uploaded file under target/backend-files and returns its URL on this origin. */
    String saveFile(Req r, byte[] bytes, String name) throws IOException {
        fileDir.mkdirs();
        String fileName = store.newId() + "_" + name;
        Files.write(new File(fileDir, fileName).toPath(), bytes);
        return r.origin + "/files/" + fileName;
    }

    // Envelope A: {code, description, detail}; "200" with description "success" is success.
    static Map<String, Object> ok(Object detail) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", "200");
        m.put("description", "success");
        m.put("detail", detail);
        return m;
    }

    static Map<String, Object> fail(String code, String description) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("description", description);
        m.put("detail", null);
        return m;
    }

    static Map<String, Object> fail(String description) {
        return fail("201", description);
    }

    // Envelope B for /rest: {status, errorMsg, data}.
    static Map<String, Object> restOk(Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", "success");
        m.put("errorMsg", "");
        m.put("data", data);
        return m;
    }

    static Map<String, Object> restFail(String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", "fail");
        m.put("errorMsg", msg);
        m.put("data", null);
        return m;
    }

    /** Builds a JSON object from key, value pairs. */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
