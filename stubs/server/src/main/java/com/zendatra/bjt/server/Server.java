// Stand-in for the app's backend: HTTP and HTTPS front (any path is the API; /img/*, uploads, HTML pages).
package com.zendatra.bjt.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Server {
    public interface Handler { JsonObject handle(Req r) throws Exception; }
    public interface Page { String handle(Req r) throws Exception; }

    static final Map<String, Handler> routes = new HashMap<>();
    static final Map<String, Page> pages = new HashMap<>();
    static final Map<String, byte[]> images = new ConcurrentHashMap<>();
    static Store store;

    static void on(String ca, Handler h) { routes.put(key(ca), h); }
    static void page(String ca, Page p) { pages.put(key(ca), p); }
    static String key(String ca) { int i = ca.indexOf('/'); return ca.substring(0, i).toLowerCase() + ca.substring(i); }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        int httpsPort = Integer.getInteger("bjt.https.port", 443), httpPort = Integer.getInteger("bjt.http.port", 80);
        String ks = System.getProperty("bjt.keystore", "stubs/server/target/tls/server.p12");
        store = Store.load();
        ApiUser.register();
        ApiShop.register();
        ApiOrder.register();
        ApiMisc.register();
        ApiEw.register();
        ApiQjb.register();
        KeyStore k = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(ks)) { k.load(in, "changeit".toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(k, "changeit".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        HttpServer h = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 50);
        h.createContext("/", Server::serve);
        h.setExecutor(Executors.newCachedThreadPool());
        h.start();
        front(ctx.getServerSocketFactory().createServerSocket(httpsPort, 50), h.getAddress().getPort());
        front(new ServerSocket(httpPort, 50), h.getAddress().getPort());
        ChatServer chat = new ChatServer(Integer.getInteger("bjt.chat.port", 7272));
        chat.start();
        chat.started.await();
        System.out.println("bjt-server ready");
    }

    /**
     * The front on a port: it takes each request as the app sends it (a WebView leaves [ ] { } of a query unescaped,
     * which the JDK server refuses with 400), escapes what a URI may not hold and hands it to the server behind, one
     * request a connection.
     */
    static void front(ServerSocket ss, int back) {
        java.util.concurrent.ExecutorService pool = Executors.newCachedThreadPool();
        new Thread(() -> {
            while (true) {
                try {
                    Socket c = ss.accept();
                    pool.execute(() -> relay(c, back, pool));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    static void relay(Socket c, int back, java.util.concurrent.ExecutorService pool) {
        try (c; Socket b = new Socket(InetAddress.getLoopbackAddress(), back)) {
            InputStream in = c.getInputStream();
            String head = head(in);
            if (head == null) return;
            int eol = head.indexOf("\r\n"), a = head.indexOf(' '), z = head.lastIndexOf(' ', eol);
            StringBuilder out = new StringBuilder(head.substring(0, a + 1));
            for (char ch : head.substring(a + 1, z).toCharArray()) {
                if (ch <= ' ' || ch >= 0x7f || "\"<>\\^`{|}[]".indexOf(ch) >= 0) out.append(String.format("%%%02X", (int) ch));
                else out.append(ch);
            }
            OutputStream bo = b.getOutputStream();
            bo.write((out + close(head.substring(z))).getBytes(StandardCharsets.ISO_8859_1));
            pool.execute(() -> { try { in.transferTo(bo); } catch (Exception ignored) { } });
            InputStream bi = b.getInputStream();
            OutputStream co = c.getOutputStream();
            String reply = head(bi);
            if (reply == null) return;
            co.write(close(reply).getBytes(StandardCharsets.ISO_8859_1));
            bi.transferTo(co);
        } catch (Exception ignored) {
        }
    }

    /** A message head up to its blank line, bytes as ISO-8859-1 characters; null when the stream ends first. */
    static String head(InputStream in) throws java.io.IOException {
        StringBuilder b = new StringBuilder();
        while (b.length() < 4 || b.lastIndexOf("\r\n\r\n") != b.length() - 4) {
            int ch = in.read();
            if (ch < 0) return null;
            b.append((char) ch);
        }
        return b.substring(0, b.length() - 2);
    }

    /** The head with "Connection: close" in place of any Connection header, and its blank line. */
    static String close(String head) {
        return head.replaceAll("(?im)^Connection:.*\r\n", "") + "Connection: close\r\n\r\n";
    }

    static void serve(HttpExchange x) {
        try {
            String path = x.getRequestURI().getRawPath().replaceAll("/+", "/");
            String low = path.toLowerCase();
            byte[] up = store.uploads.get(path);
            if (low.equals("/standin/reset")) {
                // Not part of the backend: a test or a run starts again from the seed data.
                synchronized (store) { store.reset(); }
                send(x, "application/json; charset=utf-8", reply(0, "", null).getBytes(StandardCharsets.UTF_8));
            } else if (low.equals("/standin/wxpaid")) {
                // Not part of the backend: WeChat reports the newest WeChat payment paid (a test's own call; nothing else pays it).
                boolean paid;
                synchronized (store) { paid = ApiOrder.wxPaid(); }
                send(x, "application/json; charset=utf-8", (paid ? reply(0, "", null) : reply(1, "没有待支付的微信支付", null)).getBytes(StandardCharsets.UTF_8));
            } else if (low.startsWith("/sns/")) {
                // WeChat's sign-in server (WxSignIn), reached like the backend.
                Map<String, String> p = new HashMap<>();
                parseForm(p, x.getRequestURI().getRawQuery());
                send(x, "application/json; charset=utf-8", WxSignIn.handle(path, p).toString().getBytes(StandardCharsets.UTF_8));
            } else if (low.equals("/standin/estate/approve")) {
                // Not part of the backend: the estate office approves the house binding of the user named by UserId.
                Req r = new Req();
                parseForm(r.p, x.getRequestURI().getRawQuery());
                synchronized (store) { ApiMisc.approveEstateUser(r.uid()); }
                send(x, "application/json; charset=utf-8", reply(0, "", null).getBytes(StandardCharsets.UTF_8));
            } else if (up != null) {
                send(x, "image/jpeg", up);
            } else if (low.matches(".*\\.(png|jpg|jpeg|gif|webp)$")) {
                send(x, "image/png", placeholder(path));
            } else if (low.endsWith(".html") || low.endsWith(".htm")) {
                send(x, "text/html; charset=utf-8", html("常见问题", ApiMisc.faq()).getBytes(StandardCharsets.UTF_8));
            } else {
                api(x);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            try { send(x, "application/json; charset=utf-8", reply(1, "服务器错误", null).getBytes(StandardCharsets.UTF_8)); } catch (Exception ignored) { }
        } finally {
            x.close();
        }
    }

    static void api(HttpExchange x) throws Exception {
        Req r = new Req();
        String host = x.getRequestHeaders().getFirst("Host");
        r.host = host == null ? "img.example" : host.replaceAll(":.*", "");
        parseForm(r.p, x.getRequestURI().getRawQuery());
        byte[] body = x.getRequestBody().readAllBytes();
        String ct = x.getRequestHeaders().getFirst("Content-Type");
        if (ct != null && body.length > 0) {
            if (ct.startsWith("application/x-www-form-urlencoded")) parseForm(r.p, new String(body, StandardCharsets.UTF_8));
            else if (ct.startsWith("multipart/form-data")) parseMultipart(r, body, ct);
        }
        String c = r.s("c"), a = r.s("a"), k = c.toLowerCase() + "/" + a;
        if (r.d("Lat") != 0) synchronized (store) { store.located(r.uid(), r.d("Lat"), r.d("Lng")); }
        Page pg = pages.get(k);
        if (pg != null) {
            String t;
            try { synchronized (store) { t = pg.handle(r); } } catch (Err e) { t = html("提示", "<p>" + e.getMessage() + "</p>"); }
            send(x, "text/html; charset=utf-8", t.getBytes(StandardCharsets.UTF_8));
            return;
        }
        Handler h = routes.get(k);
        String out;
        if (h == null) {
            out = reply(1, "未知接口 " + c + "/" + a, null);
        } else {
            try {
                JsonObject o;
                synchronized (store) { o = h.handle(r); }
                out = reply(0, "", o);
            } catch (Err e) {
                out = reply(e.code, e.getMessage(), e.payload);
            }
        }
        send(x, "application/json; charset=utf-8", out.getBytes(StandardCharsets.UTF_8));
    }

    static String reply(int error, String errorname, JsonObject payload) {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        String n = errorname;
        if (payload != null && payload.has("errorname")) n = payload.get("errorname").getAsString();
        o.addProperty("errorname", n);
        if (payload != null) for (Map.Entry<String, JsonElement> e : payload.entrySet()) if (!e.getKey().equals("errorname")) o.add(e.getKey(), e.getValue());
        return o.toString();
    }

    static void send(HttpExchange x, String type, byte[] b) throws Exception {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(200, b.length);
        x.getResponseBody().write(b);
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
    }

    static byte[] placeholder(String path) throws Exception {
        byte[] b = images.get(path);
        if (b != null) return b;
        BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        Color col = Color.getHSBColor((path.hashCode() & 0xffff) / 65536f, 0.45f, 0.9f);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(col);
        g.fillRect(0, 0, 200, 200);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        images.put(path, out.toByteArray());
        return out.toByteArray();
    }

    static void parseForm(Map<String, String> p, String q) {
        if (q == null || q.isEmpty()) return;
        for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            String k = dec(i < 0 ? kv : kv.substring(0, i)), v = dec(i < 0 ? "" : kv.substring(i + 1));
            p.put(k, v);
            // z names the subject of a page as [Key={{value}}] pairs: each is a parameter of its own.
            if (k.equals("z")) for (java.util.regex.Matcher m = Z.matcher(v); m.find(); ) p.put(m.group(1), m.group(2));
        }
    }

    static final java.util.regex.Pattern Z = java.util.regex.Pattern.compile("\\[(\\w+)=\\{\\{(.*?)}}]");

    static String dec(String s) {
        try { return URLDecoder.decode(s, "UTF-8"); } catch (Exception e) { return s; }
    }

    static void parseMultipart(Req r, byte[] body, String ct) {
        String bd = "--" + ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        byte[] sep = bd.getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, sep, 0);
        while (pos >= 0) {
            int start = pos + sep.length;
            if (start + 2 > body.length || (body[start] == '-' && body[start + 1] == '-')) break;
            start += 2;
            int next = indexOf(body, sep, start);
            if (next < 0) break;
            int hEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (hEnd < 0 || hEnd > next) break;
            String head = new String(body, start, hEnd - start, StandardCharsets.UTF_8);
            byte[] data = java.util.Arrays.copyOfRange(body, hEnd + 4, Math.max(hEnd + 4, next - 2));
            String name = head.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
            if (head.contains("filename=")) r.files.add(data);
            else r.p.put(name, new String(data, StandardCharsets.UTF_8));
            pos = next;
        }
    }

    static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** One request: parameters merged from query, form body and multipart fields, plus uploaded files. */
    public static class Req {
        public final Map<String, String> p = new HashMap<>();
        public final List<byte[]> files = new ArrayList<>();
        public String host;

        public String s(String k) { String v = p.get(k); return v == null ? "" : v; }
        public boolean has(String k) { return p.containsKey(k); }
        public int i(String k) {
            try { return (int) Double.parseDouble(s(k).trim()); } catch (Exception e) { return 0; }
        }
        public double d(String k) {
            try { return Double.parseDouble(s(k).trim()); } catch (Exception e) { return 0; }
        }
        public int uid() { return i("UserId"); }
        /** The logged-in user named by UserId; error "请先登录" without one. */
        public JsonObject user() {
            JsonObject u = store.row("users", "UserId", uid());
            if (u == null || Store.i(u, "Deleted") == 1) throw new Err(10001, "请先登录");
            return u;
        }
    }

    public static class Err extends RuntimeException {
        final int code;
        JsonObject payload;
        public Err(int code, String msg) { super(msg); this.code = code; }
        public Err(String msg) { this(1, msg); }
        public Err with(JsonObject p) { payload = p; return this; }
    }
}
