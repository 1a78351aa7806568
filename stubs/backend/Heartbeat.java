// Part of the backend replacement: stands in for the alarm push server (TCP 10000 on 203.0.113.49) that HeartBeatService talks to.
package backend;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A client sends "XtB@<user>@<XTBCode>" (no terminator); the session is keyed on the XTB code (the
 * login's [3]). It then gets, each as its own write 300 ms apart, one "ERR@..." line for every
 * unhandled [faults] row of a compressor its user sees and that was not pushed to that code before.
 */
public final class Heartbeat {
    private static final Pattern HELLO = Pattern.compile("XtB@([^@]*)@([^@\\s]+)");
    private static ServerSocket server;
    private static final List<Session> sessions = new CopyOnWriteArrayList<>();

    private static final class Session {
        final Socket socket;
        volatile String xtb;
        final BlockingQueue<String> out = new LinkedBlockingQueue<>();

        Session(Socket s) {
            socket = s;
        }
    }

    private Heartbeat() {
    }

    static void start(InetSocketAddress at) throws IOException {
        ServerSocket s = new ServerSocket();
        s.setReuseAddress(true);
        s.bind(at);
        server = s;
        daemon(() -> {
            while (!s.isClosed()) {
                try {
                    Session se = new Session(s.accept());
                    sessions.add(se);
                    daemon(() -> read(se));
                    daemon(() -> write(se));
                } catch (IOException e) {
                    // closed
                }
            }
        });
    }

    static void stop() {
        try {
            if (server != null) server.close();
        } catch (IOException e) {
            // ignore
        }
        server = null;
        for (Session se : sessions) close(se);
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "backend-heartbeat");
        t.setDaemon(true);
        t.start();
    }

    private static void read(Session se) {
        StringBuilder got = new StringBuilder();
        byte[] buf = new byte[1024];
        try {
            InputStream in = se.socket.getInputStream();
            for (int n; (n = in.read(buf)) > 0; ) {
                got.append(new String(buf, 0, n, StandardCharsets.UTF_8));
                Thread.sleep(50); // no terminator: let the rest of a split hello arrive
                if (in.available() > 0) continue;
                Matcher m = HELLO.matcher(got);
                if (m.find()) {
                    se.xtb = m.group(2);
                    got.setLength(0);
                    synchronized (Backend.LOCK) {
                        State s = Backend.state();
                        for (String[] f : s.table("faults")) {
                            if (!"1".equals(s.get("faults", f, "handled"))) offer(s, se, f);
                        }
                    }
                }
            }
        } catch (IOException | InterruptedException e) {
            // client gone
        }
        close(se);
    }

    private static void write(Session se) {
        try {
            while (!se.socket.isClosed()) {
                String msg = se.out.take();
                se.socket.getOutputStream().write(msg.getBytes(StandardCharsets.UTF_8));
                se.socket.getOutputStream().flush();
                Thread.sleep(300); // the app reads whatever is available: keep messages apart
            }
        } catch (IOException | InterruptedException e) {
            close(se);
        }
    }

    private static void close(Session se) {
        sessions.remove(se);
        try {
            se.socket.close();
        } catch (IOException e) {
            // ignore
        }
    }

    private static void offer(State s, Session se, String[] f) {
        State.User u = s.userByXtb(se.xtb);
        State.Compressor c = s.compressor(s.get("faults", f, "comID"));
        State.Company co = c == null ? null : s.company(c.companyID);
        if (u == null || !s.sees(u, co)) return;
        if (!s.pushed.computeIfAbsent(se.xtb, k -> new HashSet<>()).add(s.get("faults", f, "id"))) return;
        long p100 = Math.round(Double.parseDouble(s.get("faults", f, "pressure")) * 100);
        se.out.add(String.join("@", "ERR", c.code, co.name, co.address, co.phone, co.contact,
                s.get("faults", f, "inverterType"), s.get("faults", f, "code"), s.get("faults", f, "current"),
                s.get("faults", f, "runHours"), s.get("faults", f, "temp"), s.get("faults", f, "busV"),
                s.get("faults", f, "freq"), Long.toString(p100), s.get("faults", f, "outV"),
                s.get("faults", f, "io")));
    }
}
