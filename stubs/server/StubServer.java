/*
 * A small replacement for the company's servers, for runs and tests (JDK only).
 * It serves files from stubs/www/<host>/<path> (or -Dstub.root=...) with Range support, and
 * answers the app's API at http://api.example/xskjmi/api? with "key: value" lines: it keeps
 * accounts (a wrong password or a taken name is refused), sessions and values stored per user
 * (func=6 stores one, func=5 reads it back).
 * The sign-in and billing parts are plain stand-ins: signatures are not real, vs is not checked,
 * and every order stays unpaid unless a test calls /_test/pay?od=<trade no>; tests read the last
 * order with /_test/last.
 * Listens on 127.0.0.1:80; point the example host names at it with stubs/hosts.
 * Run alone: java stubs/server/StubServer.java
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    private static HttpServer server;

    /** user name -> {password hash, user id} */
    static final Map<String, String[]> accounts = new ConcurrentHashMap<>();
    /** session -> user name */
    static final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** user name -> stored values */
    static final Map<String, Map<String, String>> values = new ConcurrentHashMap<>();
    /** trade number -> paid */
    static final Map<String, Boolean> orders = new ConcurrentHashMap<>();
    static volatile String lastOrder = "";
    static final AtomicInteger nextUid = new AtomicInteger(10001);
    static final AtomicInteger openAppLogs = new AtomicInteger();

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("StubServer on 127.0.0.1:80, files from " + root().getAbsolutePath());
    }

    /** Starts the server once per JVM; if port 80 is taken, a StubServer is assumed to run there. */
    public static synchronized void ensureRunning() {
        if (server != null) {
            return;
        }
        try {
            start();
        } catch (BindException e) {
            server = null;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static void start() throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        s.createContext("/", StubServer::handle);
        s.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        s.start();
        server = s;
    }

    static File root() {
        return new File(System.getProperty("stub.root", "stubs/www"));
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "");
            String path = ex.getRequestURI().getPath();
            if (host.equals("api.example") && path.equals("/xskjmi/api")) {
                Map<String, String> p = params(ex.getRequestURI().getRawQuery());
                if ("POST".equals(ex.getRequestMethod())) {
                    p.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                }
                send(ex, 200, api(p));
            } else if (host.equals("api.example") && path.equals("/_test/pay")) {
                String od = params(ex.getRequestURI().getRawQuery()).get("od");
                boolean known = od != null && orders.containsKey(od);
                if (known) {
                    orders.put(od, true);
                }
                send(ex, known ? 200 : 404, known ? "rst: 0" : "rst: 1");
            } else if (host.equals("api.example") && path.equals("/_test/last")) {
                send(ex, 200, lastOrder);
            } else {
                serveFile(ex, new File(new File(root(), host), path));
            }
        } catch (IOException e) {
            // the client went away (e.g. CDownloader reads only the length)
        } finally {
            ex.close();
        }
    }

    static String api(Map<String, String> p) {
        String func = p.getOrDefault("func", "");
        String un = p.getOrDefault("un", "");
        String pw = p.getOrDefault("pw", "");
        switch (func) {
            case "1": // register
                if (un.isEmpty() || pw.isEmpty()) {
                    return "rst: 3";
                }
                String uid = String.valueOf(nextUid.get());
                if (accounts.putIfAbsent(un, new String[] {pw, uid}) != null) {
                    return "rst: 2";
                }
                nextUid.incrementAndGet();
                return "rst: 0\nse: " + newSession(un) + "\nuid: " + uid;
            case "2": // log in
                String[] acc = accounts.get(un);
                if (acc == null || !acc[0].equals(pw)) {
                    return "rst: 1";
                }
                return "rst: 0\nse: " + newSession(un) + "\nuid: " + acc[1];
            case "3": // open-app log
                openAppLogs.incrementAndGet();
                return "rst: 0";
            case "4": // activity of the user center
                return activity(p.getOrDefault("app", ""));
            case "5": // read a value stored for the session's user ("" when none is)
                String reader = sessions.get(p.getOrDefault("se", ""));
                if (reader == null) {
                    return "rst: 1";
                }
                return "rst: 0\nvv: " + values.getOrDefault(reader, Map.of()).getOrDefault(p.getOrDefault("vn", ""), "");
            case "6": // store a value for the session's user
                String user = sessions.get(p.getOrDefault("se", ""));
                if (user == null) {
                    return "rst: 1";
                }
                values.computeIfAbsent(user, k -> new ConcurrentHashMap<>()).put(p.getOrDefault("vn", ""), p.getOrDefault("vv", ""));
                return "rst: 0";
            case "13": // sign an order (stand-in signature); the order is unpaid
                String st = p.getOrDefault("st", "");
                Matcher m = Pattern.compile("out_trade_no=\"?([^\"&]+)").matcher(st);
                if (m.find()) {
                    newOrder(m.group(1));
                }
                return "rst: 0\nsign: " + md5("stub-sign_" + st);
            case "14": // order state
                return Boolean.TRUE.equals(orders.get(p.getOrDefault("od", ""))) ? "done: 1" : "done: 0";
            case "15": // order paid by a scanned code (stand-in)
                String od = "QR" + System.currentTimeMillis() + nextUid.get();
                newOrder(od);
                return "rst: 0\nod: " + od + "\nqr: http://www.shop.example/pay?od=" + od;
            default:
                return "rst: 1";
        }
    }

    private static String newSession(String user) {
        String se = UUID.randomUUID().toString().replace("-", "");
        sessions.put(se, user);
        return se;
    }

    private static void newOrder(String od) {
        orders.putIfAbsent(od, false);
        lastOrder = od;
    }

    /** stubs/www/api.example/hd.txt: <app>=<type>|<image> lines */
    private static String activity(String app) {
        File f = new File(new File(root(), "api.example"), "hd.txt");
        try {
            for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
                int eq = line.indexOf('=');
                if (eq > 0 && line.substring(0, eq).trim().equals(app)) {
                    return "rst: 0\nhd: " + line.substring(eq + 1).trim();
                }
            }
        } catch (IOException e) {
            // no activity file
        }
        return "rst: 1";
    }

    private static void serveFile(HttpExchange ex, File f) throws IOException {
        if (!f.isFile()) {
            send(ex, 404, "not found");
            return;
        }
        long len = f.length();
        long start = 0;
        long end = len - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range);
        boolean partial = m != null && m.matches();
        if (partial) {
            // An empty first number leaves start at 0, so "bytes=-500" sends bytes 0 to 500. The
            // HTTP range standard reads that header as the last 500 bytes.
            if (!m.group(1).isEmpty()) {
                start = Long.parseLong(m.group(1));
            }
            if (!m.group(2).isEmpty()) {
                end = Math.min(Long.parseLong(m.group(2)), len - 1);
            }
            if (start > end) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
                send(ex, 416, "");
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + len);
        }
        long count = end - start + 1;
        ex.sendResponseHeaders(partial ? 206 : 200, count == 0 ? -1 : count);
        try (RandomAccessFile in = new RandomAccessFile(f, "r"); OutputStream out = ex.getResponseBody()) {
            in.seek(start);
            byte[] buf = new byte[8192];
            while (count > 0) {
                int n = in.read(buf, 0, (int) Math.min(buf.length, count));
                if (n < 0) {
                    break;
                }
                out.write(buf, 0, n);
                count -= n;
            }
        }
    }

    private static void send(HttpExchange ex, int code, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    private static Map<String, String> params(String s) {
        Map<String, String> p = new HashMap<>();
        if (s == null) {
            return p;
        }
        for (String kv : s.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return p;
    }

    private static String md5(String s) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
