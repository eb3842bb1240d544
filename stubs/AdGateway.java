// Stand-in for the TelmeLia SDK's ad gateway, for local runs and tests.
// It is NOT the real ad service: it answers the SDK's requests with fixed,
// generated ads so the SDK can be exercised end to end without the network.
//
// Run (Java 17 single-file launch):
//   java stubs/AdGateway.java <port> <placement> [<placement>...]
// Port 0 picks any free port. Every line printed goes to stdout and is flushed.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public class AdGateway {
    static final Set<String> EVENTS = Set.of("impression", "click", "start", "firstQuartile",
            "midpoint", "thirdQuartile", "complete", "skip", "error");
    static final Set<String> placements = new HashSet<>();
    static final Map<String, Video> videos = new ConcurrentHashMap<>();
    static String base;

    record Video(boolean rewarded, int w, int h) {}

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        placements.addAll(Arrays.asList(args).subList(1, args.length));
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getByName("127.0.0.1"), Integer.parseInt(args[0])), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", AdGateway::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        log("gateway listening on " + base);
    }

    static synchronized void log(String line) { System.out.println(line); System.out.flush(); }

    static void handle(HttpExchange ex) {
        String m = ex.getRequestMethod(), p = ex.getRequestURI().getPath();
        String[] seg = p.split("/");
        try {
            if (m.equals("GET") && p.equals("/api/meta/user/id")) {
                String id = UUID.randomUUID().toString();
                log("user-id " + id);
                send(ex, 200, "application/json", "{\"id\":\"" + id + "\"}");
            } else if (m.equals("POST") && p.matches("/api/bid/(banner|native|video)")) {
                bid(ex, p);
            } else if (m.equals("GET") && seg.length == 3 && seg[1].equals("vast") && seg[2].endsWith(".xml")
                    && videos.containsKey(seg[2].replace(".xml", ""))) {
                String bidId = seg[2].replace(".xml", "");
                send(ex, 200, "application/xml", vast(bidId, videos.get(bidId)));
            } else if (m.equals("GET") && p.equals("/creative/image.png")) {
                String q = ex.getRequestURI().getRawQuery();
                send(ex, 200, "image/png", png(param(q, "w", 320), param(q, "h", 480)));
            } else if (m.equals("GET") && p.equals("/creative/video.mp4")) {
                send(ex, 200, "video/mp4", mp4());
            } else if (m.equals("GET") && seg.length == 4 && seg[1].equals("event") && EVENTS.contains(seg[3])) {
                log("event " + seg[3] + " " + seg[2]);
                send(ex, 200, null, null);
            } else {
                log("not-found " + m + " " + p);
                send(ex, 404, null, null);
            }
        } catch (Exception e) {
            log("error " + m + " " + p + " " + e);
            try { if (ex.getResponseCode() == -1) send(ex, 500, null, null); } catch (IOException ignored) { }
        } finally {
            ex.close();
        }
    }

    static void bid(HttpExchange ex, String path) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        log("bid " + path + " " + body.replaceAll("\\s*[\\r\\n]+\\s*", " ").trim());
        Object req = Json.parse(body);
        String id = at(req, "id") instanceof String s ? s : "";
        String placement = id.contains("@") ? id.substring(0, id.indexOf('@')) : id;
        if (!placements.contains(placement)) {
            log("no-bid " + placement);
            send(ex, 204, null, null);
            return;
        }
        String bidId = UUID.randomUUID().toString();
        String impUrl = base + "/event/" + bidId + "/impression", clickUrl = base + "/event/" + bidId + "/click";
        String adm;
        if (path.endsWith("/banner")) {
            int w = num(at(req, "imp", 0, "banner", "w"), 320), h = num(at(req, "imp", 0, "banner", "h"), 480);
            adm = "<a href=\"" + clickUrl + "\"><img src=\"" + base + "/creative/image.png?w=" + w + "&h=" + h + "\"/></a>";
        } else if (path.endsWith("/native")) {
            adm = "{\"link\":\"" + clickUrl + "\",\"imptrackers\":[\"" + impUrl + "\"],\"assets\":["
                    + "{\"data\":{\"value\":\"Install\"}},"
                    + "{\"title\":{\"text\":\"Stand-in native ad\"}},"
                    + "{\"image\":{\"url\":\"" + base + "/creative/image.png?w=1200&h=627\"}},"
                    + "{\"image\":{\"url\":\"" + base + "/creative/image.png?w=128&h=128\"}},"
                    + "{\"data\":{\"value\":\"A native ad from the stand-in gateway\"}}]}";
        } else {
            boolean rewarded = "rewarded".equals(at(req, "imp", 0, "video", "ext", "videotype"));
            videos.put(bidId, new Video(rewarded,
                    num(at(req, "imp", 0, "video", "w"), 320), num(at(req, "imp", 0, "video", "h"), 480)));
            adm = base + "/vast/" + bidId + ".xml";
        }
        send(ex, 200, "application/json", "{\"id\":\"" + esc(id) + "\",\"seatbid\":[{\"bid\":[{\"id\":\"" + bidId
                + "\",\"adm\":\"" + esc(adm) + "\",\"ext\":{\"eventsUrls\":{\"impression\":\"" + impUrl
                + "\",\"click\":\"" + clickUrl + "\"}}}]}]}");
    }

    static String vast(String bidId, Video v) {
        String ev = base + "/event/" + bidId + "/";
        StringBuilder tracking = new StringBuilder();
        for (String e : List.of("start", "firstQuartile", "midpoint", "thirdQuartile", "complete", "skip"))
            tracking.append("<Tracking event=\"").append(e).append("\"><![CDATA[").append(ev).append(e).append("]]></Tracking>");
        return "<VAST version=\"3.0\"><Ad id=\"" + bidId + "\"><InLine><AdSystem>stand-in gateway</AdSystem>"
                + "<AdTitle>Stand-in video ad</AdTitle>\n"
                + "<Error><![CDATA[" + ev + "error]]></Error>\n"
                + "<Impression><![CDATA[" + ev + "impression]]></Impression>\n"
                + "<Creatives><Creative><Linear" + (v.rewarded() ? "" : " skipoffset=\"00:00:05\"")
                + "><Duration>00:00:10</Duration>\n"
                + "<TrackingEvents>" + tracking + "</TrackingEvents>\n"
                + "<MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"" + v.w() + "\" height=\""
                + v.h() + "\"><![CDATA[" + base + "/creative/video.mp4]]></MediaFile></MediaFiles>\n"
                + "</Linear></Creative>\n"
                + "<Creative><CompanionAds><Companion width=\"320\" height=\"480\"><StaticResource creativeType=\"image/png\">"
                + "<![CDATA[" + base + "/creative/image.png?w=320&h=480]]></StaticResource></Companion></CompanionAds></Creative>\n"
                + "</Creatives></InLine></Ad></VAST>\n";
    }

    static byte[] png(int w, int h) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x3A7BD5));
        g.fillRect(0, 0, w, h);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // Placeholder media file: an ISO-BMFF 'ftyp' box followed by a 4 KB 'free' box.
    // It has no 'moov'/'mdat', so it is not playable video; nothing decodes it here.
    static byte[] mp4() {
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(28 + 4096);
        b.putInt(28).put("ftyp".getBytes()).put("isom".getBytes()).putInt(0x200)
                .put("isomiso2mp41".getBytes()).putInt(4096).put("free".getBytes());
        return b.array();
    }

    // Reads ?name=N from a query string; def if absent.
    static int param(String query, String name, int def) {
        for (String kv : query == null ? new String[0] : query.split("&"))
            if (kv.startsWith(name + "=")) return Integer.parseInt(kv.substring(name.length() + 1));
        return def;
    }

    static int num(Object o, int def) {
        return o instanceof Double d && d >= 1 ? d.intValue() : def;
    }

    // body is a String (sent as UTF-8), a byte[] or null (no body); -1 tells HttpServer "no body".
    static void send(HttpExchange ex, int code, String type, Object body) throws IOException {
        byte[] b = body instanceof String s ? s.getBytes(StandardCharsets.UTF_8) : (byte[]) body;
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b == null || b.length == 0 ? -1 : b.length);
        if (b != null && b.length > 0) ex.getResponseBody().write(b);
    }

    static String esc(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.toString();
    }

    // Follows a path of map keys (String) and list indexes (Integer); null if absent.
    static Object at(Object o, Object... path) {
        for (Object k : path) {
            if (k instanceof String s && o instanceof Map<?, ?> m) o = m.get(s);
            else if (k instanceof Integer i && o instanceof List<?> l && i < l.size()) o = l.get(i);
            else return null;
        }
        return o;
    }

    // Minimal JSON reader: objects -> Map, arrays -> List, numbers -> Double, plus String/Boolean/null.
    static final class Json {
        final String s;
        int i;
        Json(String s) { this.s = s; }
        static Object parse(String s) {
            Json p = new Json(s);
            Object v = p.value();
            p.ws();
            if (p.i != s.length()) throw p.err();
            return v;
        }
        Object value() {
            ws();
            char c = i < s.length() ? s.charAt(i) : 0;
            if (c == '"') return string();
            if (c == '{') {
                i++;
                Map<String, Object> m = new HashMap<>();
                if (eat('}')) return m;
                do { String k = string(); if (!eat(':')) throw err(); m.put(k, value()); } while (eat(','));
                if (!eat('}')) throw err();
                return m;
            }
            if (c == '[') {
                i++;
                List<Object> l = new ArrayList<>();
                if (eat(']')) return l;
                do l.add(value()); while (eat(','));
                if (!eat(']')) throw err();
                return l;
            }
            int start = i;
            while (i < s.length() && "+-.eE0123456789truefalsn".indexOf(s.charAt(i)) >= 0) i++;
            String t = s.substring(start, i);
            if (t.equals("true") || t.equals("false")) return Boolean.valueOf(t);
            if (t.equals("null")) return null;
            try { return Double.parseDouble(t); } catch (NumberFormatException e) { throw err(); }
        }
        String string() {
            if (!eat('"')) throw err();
            StringBuilder b = new StringBuilder();
            while (i < s.length()) {
                char c = s.charAt(i++);
                if (c == '"') return b.toString();
                if (c != '\\') { b.append(c); continue; }
                if (i >= s.length()) break;
                char e = s.charAt(i++);
                int k = "ntrbf".indexOf(e);
                if (k >= 0) b.append("\n\t\r\b\f".charAt(k));
                else if (e != 'u') b.append(e);
                else if (i + 4 <= s.length()) { b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; }
                else break;
            }
            throw err();
        }
        boolean eat(char c) {
            ws();
            if (i < s.length() && s.charAt(i) == c) { i++; return true; }
            return false;
        }
        void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }
        IllegalArgumentException err() { return new IllegalArgumentException("bad JSON at offset " + i); }
    }
}
