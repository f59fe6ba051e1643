// API stand-in for the app's backend (https://app.mall.example/api), which cannot be had: a plain
// JDK HTTP server on 127.0.0.1 that answers every path the app calls, keeps its state in memory
// (Store, seeded from /apistub/seed.json) and serves the images it names (/img/, /uploads/).
// Run alone: java -cp <classes>:<resources>:<gson.jar> com.beldemex.qiaohl.apistub.ApiServer [port]
package com.beldemex.qiaohl.apistub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class ApiServer {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final Map<String, String> LAST_SMS = new ConcurrentHashMap<>();
    private final HttpServer http;
    private final Store store;
    private final Api api;

    private ApiServer(HttpServer http) {
        this.http = http;
        store = Store.load("http://127.0.0.1:" + http.getAddress().getPort());
        api = new Api(store);
    }

    /** Starts a server with a fresh state on 127.0.0.1:port (0 = a free port). */
    public static ApiServer start(int port) {
        try {
            HttpServer h = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            ApiServer s = new ApiServer(h);
            h.createContext("/", s::serve);
            h.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() { return http.getAddress().getPort(); }
    /** e.g. http://127.0.0.1:8086/api; the app calls baseUrl() + "/Login/login". */
    public String baseUrl() { return store.root + "/api"; }
    public void stop() { http.stop(0); }
    /** The in-memory state, for tests to check (users, cart, orders, addresses, favourites...). */
    public Store store() { return store; }
    /** The last SMS code made for a mobile number (by any server in this JVM), or null. */
    public static String lastSmsCode(String mobile) { return LAST_SMS.get(mobile); }

    public static void main(String[] args) throws InterruptedException {
        ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8086);
        System.out.println("API stand-in running at " + s.baseUrl());
        Thread.currentThread().join();
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/api/")) {
                Api.Req r = parse(ex);
                Map<String, Object> reply;
                synchronized (store) { reply = api.call(path.substring(4), r); }
                if (reply == null) send(ex, 404, "application/json; charset=utf-8", "{\"code\":404,\"msg\":\"接口不存在\"}".getBytes(UTF_8));
                else send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(UTF_8));
            } else if (path.startsWith("/img/") && !path.contains("..")) {
                InputStream in = ApiServer.class.getResourceAsStream("/apistub" + path);
                if (in == null) send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
                else try (InputStream i = in) { send(ex, 200, URLConnection.guessContentTypeFromName(path), readAll(i)); }
            } else if (path.startsWith("/uploads/")) {
                Store.Upload u;
                synchronized (store) { u = store.uploads.get(path.substring(9)); }
                if (u == null) send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
                else send(ex, 200, u.type, u.bytes);
            } else send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    /** Query parameters, plus a form-urlencoded or multipart/form-data body. */
    private static Api.Req parse(HttpExchange ex) throws IOException {
        Api.Req r = new Api.Req();
        form(ex.getRequestURI().getRawQuery(), r.params);
        byte[] body = readAll(ex.getRequestBody());
        String type = Optional.ofNullable(ex.getRequestHeaders().getFirst("Content-Type")).orElse("").toLowerCase(Locale.ROOT);
        if (type.startsWith("multipart/")) multipart(body, ex.getRequestHeaders().getFirst("Content-Type"), r);
        else if (type.startsWith("application/x-www-form-urlencoded")) form(new String(body, UTF_8), r.params);
        return r;
    }

    private static void form(String s, Map<String, String> out) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            try {
                String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
                if (!k.isEmpty()) out.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            } catch (IOException | IllegalArgumentException ignored) {
                // a malformed pair is skipped
            }
        }
    }

    private static void multipart(byte[] body, String contentType, Api.Req r) {
        String b = contentType.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
        byte[] delim = ("--" + b).getBytes(ISO_8859_1), sep = "\r\n\r\n".getBytes(ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2;
            int next = indexOf(body, delim, start);
            if (start > body.length || next < 0) break;
            int h = indexOf(body, sep, start);
            if (h < 0 || h > next) break;
            String head = new String(body, start, h - start, UTF_8);
            byte[] data = Arrays.copyOfRange(body, h + 4, Math.max(h + 4, next - 2));
            String name = attr(head, "name"), file = attr(head, "filename");
            if (name != null) {
                if (file == null) r.params.put(name, new String(data, UTF_8));
                else {
                    String t = head.replaceAll("(?is).*content-type:\\s*([^\\r\\n;]+).*", "$1");
                    if (t.equals(head)) t = URLConnection.guessContentTypeFromName(file);
                    r.files.computeIfAbsent(name, k -> new ArrayList<>()).add(new Store.Upload(file, t == null ? "image/jpeg" : t, data));
                }
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static int indexOf(byte[] a, byte[] p, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - p.length; i++) {
            for (int j = 0; j < p.length; j++) if (a[i + j] != p[j]) continue outer;
            return i;
        }
        return -1;
    }
}
