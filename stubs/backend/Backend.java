// Stands in for the company's servers (203.0.113.10 ports 9001/9002/9004/8087, 203.0.113.49 ports 9001/10000, the REST service): the backend replacement.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One in-process server for every port the app reaches. Requests are dispatched on (port, prefix):
 * the prefix is matched against the command (text after the first "command=" in the raw query), or,
 * for requests without a command, against the path ("/..."); the longest registered prefix wins.
 * Handlers return a String (sent as one UTF-8 line, always HTTP 200) or a byte[] (sent as a file).
 * State lives in {@link State}, loaded from stubs/backend/seed*.txt (or -Dmobo.seed.dir).
 */
public final class Backend {

    /** A command handler: returns the reply line (String) or file bytes (byte[]). */
    public interface Handler {
        Object handle(Request r) throws Exception;
    }

    public static final int REST = 9080, HEARTBEAT = 10000;
    static final int[] PORTS_10 = {9001, 9002, 9004, 8087, REST};

    /** Guards the state: every handler runs holding it; tests may hold it too. */
    public static final Object LOCK = new Object();

    /** Check codes "sent" by SMS, by phone number (last one wins). */
    public static final Map<String, String> sentCodes = new ConcurrentHashMap<>();

    private static final Map<Integer, Map<String, Handler>> routes = new HashMap<>();
    private static final List<HttpServer> servers = new ArrayList<>();
    private static ExecutorService pool;
    private static volatile State state;
    private static boolean registered, started;
    static final boolean LOG = Boolean.getBoolean("mobo.backend.log");

    private Backend() {
    }

    public static void on(int port, String prefix, Handler h) {
        synchronized (routes) {
            routes.computeIfAbsent(port, k -> new HashMap<>()).put(prefix, h);
        }
    }

    public static State state() {
        if (state == null) {
            synchronized (LOCK) {
                if (state == null) state = State.load(dir());
            }
        }
        return state;
    }

    /** Reloads the seed data (fresh state); servers keep running. */
    public static void reset() {
        synchronized (LOCK) {
            state = State.load(dir());
            sentCodes.clear();
        }
    }

    /** Folder of the seed files and files/ (relative to the working directory). */
    public static Path dir() {
        return Paths.get(System.getProperty("mobo.seed.dir", "stubs/backend"));
    }

    /** Binds host .10's ports on mobo.host and .49's on mobo.host2 (loopback only). Idempotent. */
    public static synchronized void start() {
        if (started) return;
        state();
        if (!registered) {
            registered = true;
            on(9004, "/", Backend::staticFile);
            on(8087, "/", Backend::staticFile);
            Accounts.register();
            Monitor.register();
            Alarms.register();
            Maintenance.register();
            Stock.register();
            Flow.register();
            Reports.register();
        }
        // Threads made by a daemon thread are daemons, so the servers' own threads don't keep the JVM alive.
        RuntimeException[] failure = new RuntimeException[1];
        Thread t = new Thread(() -> {
            try {
                bindAll();
            } catch (IOException e) {
                failure[0] = new IllegalStateException("backend: cannot bind: " + e, e);
            }
        });
        t.setDaemon(true);
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (failure[0] != null) {
            stop();
            throw failure[0];
        }
        started = true;
    }

    public static synchronized void stop() {
        for (HttpServer s : servers) s.stop(0);
        servers.clear();
        Heartbeat.stop();
        if (pool != null) pool.shutdownNow();
        pool = null;
        started = false;
    }

    private static void bindAll() throws IOException {
        pool = Executors.newCachedThreadPool(r -> {
            Thread th = new Thread(r, "backend");
            th.setDaemon(true);
            return th;
        });
        InetAddress host = loopback(System.getProperty("mobo.host"));
        InetAddress host2 = loopback(System.getProperty("mobo.host2"));
        for (int port : PORTS_10) bind(host, port);
        if (!host2.equals(host)) bind(host2, 9001);
        Heartbeat.start(new InetSocketAddress(host2, HEARTBEAT));
    }

    private static InetAddress loopback(String name) throws IOException {
        if (name != null) {
            try {
                InetAddress a = InetAddress.getByName(name);
                if (a.isLoopbackAddress()) return a;
            } catch (IOException e) {
                // fall through
            }
        }
        return InetAddress.getByName("127.0.0.1");
    }

    private static void bind(InetAddress host, int port) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress(host, port), 50);
        s.createContext("/", ex -> serve(port, ex));
        s.setExecutor(pool);
        s.start();
        servers.add(s);
    }

    private static void serve(int port, HttpExchange ex) throws IOException {
        if (port == REST) { // CORS: the report pages call from file:///android_asset/
            ex.getResponseHeaders().set("Access-Control-Allow-Origin", "*");
            if (ex.getRequestMethod().equals("OPTIONS")) {
                ex.getResponseHeaders().set("Access-Control-Allow-Methods", "GET, POST, OPTIONS");
                ex.getResponseHeaders().set("Access-Control-Allow-Headers", "*");
                ex.sendResponseHeaders(204, -1);
                ex.close();
                return;
            }
        }
        Object reply;
        String contentType = port == REST ? "application/json; charset=utf-8" : "text/plain; charset=utf-8";
        Request r = null;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null) host = ex.getLocalAddress().getHostString();
            else if (host.lastIndexOf(':') > host.lastIndexOf(']')) host = host.substring(0, host.lastIndexOf(':'));
            r = new Request(ex.getRequestMethod(), ex.getRequestURI().getPath(),
                    ex.getRequestURI().getRawQuery(), body, ex.getRequestHeaders().getFirst("Content-Type"), host);
            Handler h = find(port, r);
            if (h == null) {
                System.err.println("backend: no handler on " + port + " for " + r.key());
                reply = port == REST ? json(1000, null, "unknown path") : "00";
            } else {
                synchronized (LOCK) {
                    reply = h.handle(r);
                }
                if (reply == null) reply = port == REST ? json(1000, null, "none") : "00";
            }
        } catch (Exception e) {
            System.err.println("backend: error on " + port + " for " + (r == null ? "?" : r.key()) + ": " + e);
            e.printStackTrace();
            reply = port == REST ? json(1000, null, String.valueOf(e)) : "00";
        }
        byte[] out;
        if (reply instanceof byte[]) {
            out = (byte[]) reply;
            contentType = contentType(r == null ? "" : r.path);
        } else {
            out = (reply + "\n").getBytes(StandardCharsets.UTF_8);
        }
        if (LOG) System.err.println("backend " + port + " " + (r == null ? "?" : r.key()) + " -> "
                + (reply instanceof byte[] ? out.length + " bytes" : reply));
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static Handler find(int port, Request r) {
        Map<String, Handler> m;
        synchronized (routes) {
            m = routes.get(port);
            if (m == null) return null;
            String key = r.key();
            String best = null;
            for (String p : m.keySet()) {
                if (key.startsWith(p) && (best == null || p.length() > best.length())) best = p;
            }
            if (best == null) return null;
            r.setPrefix(best);
            return m.get(best);
        }
    }

    /** Serves an uploaded file or stubs/backend/files/<path> ("00" when absent). */
    static Object staticFile(Request r) throws IOException {
        byte[] b = file(r.path.replaceFirst("^/+", ""));
        return b == null ? "00" : b;
    }

    /** An uploaded file (State.uploads), else stubs/backend/files/<path>; null when neither. */
    static byte[] file(String path) throws IOException {
        byte[] b = state().uploads.get(path);
        if (b != null) return b;
        Path root = dir().resolve("files").toAbsolutePath().normalize();
        Path p = root.resolve(path).normalize();
        return p.startsWith(root) && Files.isRegularFile(p) ? Files.readAllBytes(p) : null;
    }

    /** The time now in that SimpleDateFormat pattern. */
    static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /** A time in ms as local date-time. */
    static LocalDateTime time(long t) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(t), ZoneId.systemDefault());
    }

    /** A sine wave of that period (ms) at time t, -1..1: values that move as a machine's would. */
    static double wave(long t, long period) {
        return Math.sin(2 * Math.PI * (t % period) / period);
    }

    /** Text for a reply field: no separators of any level. */
    static String clean(String t) {
        return t.replace("@", ";").replace(",", ".").replace("<", "(").replace("\n", " ").replace("\r", " ");
    }

    static String contentType(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".pdf")) return "application/pdf";
        if (p.endsWith(".xml")) return "text/xml; charset=utf-8";
        if (p.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    /** {"code":code,"data":data,"msg":msg}; data may be a String, Number, Boolean, Map, Collection or null. */
    public static String json(int code, Object data, String msg) {
        StringBuilder b = new StringBuilder("{\"code\":").append(code).append(",\"data\":");
        jsonValue(b, data);
        b.append(",\"msg\":");
        jsonValue(b, msg);
        return b.append('}').toString();
    }

    private static void jsonValue(StringBuilder b, Object v) {
        if (v == null || v instanceof Number || v instanceof Boolean) {
            b.append(v);
        } else if (v instanceof Map) {
            b.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                b.append(sep);
                jsonValue(b, String.valueOf(e.getKey()));
                b.append(':');
                jsonValue(b, e.getValue());
                sep = ",";
            }
            b.append('}');
        } else if (v instanceof Collection) {
            b.append('[');
            String sep = "";
            for (Object o : (Collection<?>) v) {
                b.append(sep);
                jsonValue(b, o);
                sep = ",";
            }
            b.append(']');
        } else {
            b.append('"');
            for (char c : v.toString().toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("backend running on " + System.getProperty("mobo.host", "127.0.0.1")
                + " (9001 9002 9004 8087 " + REST + ") and " + System.getProperty("mobo.host2", "127.0.0.1")
                + " (9001 " + HEARTBEAT + "); seed " + dir().toAbsolutePath());
        Thread.currentThread().join();
    }
}
