// Part of the backend replacement (stands in for the company's servers and the controllers behind them): monitoring.
package backend;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Monitoring commands: {@code h4@} (9002), {@code a1@} {@code a2@} {@code 8} {@code N} {@code 5}
 * (9001, both hosts), the device poll {@code 000000000} and register write {@code 1<reg><val>} (9001,
 * id=comID), and {@code E} history samples (9002). Each compressor runs as a machine would: while it
 * runs its pressure, temperature, frequency and current move around their set points and its run
 * hours count up; stopped, they fall to rest. Its history is stored samples (see seed-monitor.txt).
 */
public final class Monitor {
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy/MM/dd");
    private static final long HOUR = 3600_000L;

    /** Live part of a compressor: nominal values, run time not yet a whole hour, stored samples. */
    static final class Machine {
        long last, runMs, step;
        double nomCurrent, nomPower, nomPressure, nomTemp;
        /** Oldest first: the time (ms) of each sample and its 8 fields of an E record. */
        final List<Long> times = new ArrayList<>();
        final List<String> samples = new ArrayList<>();
    }

    /** Machines by compressor object (a reset makes new compressors, so new machines). */
    private static final Map<State.Compressor, Machine> machines = new WeakHashMap<>();

    private Monitor() {
    }

    public static void register() {
        Backend.on(9002, "h4@", Monitor::myCompanies);
        Backend.on(9001, "a1@", Monitor::companiesByName);
        Backend.on(9001, "a2@", Monitor::companyByAccount);
        Backend.on(9001, "8", Monitor::byCode);
        Backend.on(9001, "N", Monitor::byModel);
        Backend.on(9001, "5", Monitor::ofCompany);
        Backend.on(9001, "000000000", Monitor::poll);
        Backend.on(9001, "1", Monitor::write);
        Backend.on(9002, "E", Monitor::history);
    }

    // ---- companies and compressors ----

    /** h4@<user>: the customer companies the user sees, as account,name. */
    static Object myCompanies(Request r) {
        State s = Backend.state();
        State.User u = s.user(r.r(0));
        List<String> out = new ArrayList<>();
        for (State.Company c : s.companies) {
            if (c.kind.equals("customer") && s.sees(u, c)) out.add(c.account + "," + c.name);
        }
        return out.isEmpty() ? "h0" : "h1" + String.join("@", out);
    }

    /** a1@<name>@<pass>@<user>: companies the user sees whose name holds the text. */
    static Object companiesByName(Request r) {
        State s = Backend.state();
        List<String> out = new ArrayList<>();
        for (State.Company c : s.companiesNamed(s.user(r.r(2)), r.e(0))) out.add(record(c));
        return out.isEmpty() ? "a0" : "a1" + String.join("@", out);
    }

    /** a2@<account>@<pass>: the customer company of that account (the reply starts "a1"). */
    static Object companyByAccount(Request r) {
        State.Company c = Backend.state().companyByAccount(r.r(0));
        if (c == null || !c.kind.equals("customer")) return "a0";
        return "a1" + record(c);
    }

    /** account,name,address,contact,secret,office,officePhone (secret "-" = none, sent as ""). */
    private static String record(State.Company c) {
        return String.join(",", c.account, c.name, c.address, c.contact, c.secret.equals("-") ? "" : c.secret,
                c.office, c.officePhone);
    }

    /** 8<code>@<pass>@<user>: one compressor by machine code: code@comID@type@contact@company@address. */
    static Object byCode(Request r) {
        State s = Backend.state();
        State.Compressor c = s.compressorByCode(r.r(0).replace("-", "").replace(" ", ""));
        State.Company co = c == null ? null : s.company(c.companyID);
        if (co == null || !s.sees(s.user(r.r(2)), co)) return "80";
        return "81" + String.join("@", c.code, c.comID, c.type, co.contact, co.name, co.address);
    }

    /** N<model>@<user>: compressors the user sees whose type holds the text: code,comID,type,oem,company. */
    static Object byModel(Request r) {
        State s = Backend.state();
        String text = r.e(0).trim().toUpperCase(Locale.ROOT);
        List<String> out = new ArrayList<>();
        for (State.Compressor c : s.compressorsSeenBy(s.user(r.r(1)))) {
            if (!text.isEmpty() && c.type.toUpperCase(Locale.ROOT).contains(text)) {
                out.add(String.join(",", c.code, c.comID, c.type, c.oem, s.company(c.companyID).name));
            }
        }
        return out.isEmpty() ? "N0" : "N1" + String.join("@", out);
    }

    /** 5<account>: the compressors of the company of that account: oem,comID,type,code,status. */
    static Object ofCompany(Request r) {
        State s = Backend.state();
        State.Company co = s.companyByAccount(r.r(0));
        if (co == null) return "50";
        List<String> out = new ArrayList<>();
        for (State.Compressor c : s.compressorsOf(co.id)) {
            advance(c, System.currentTimeMillis());
            out.add(String.join(",", c.oem, c.comID, c.type, c.code, c.running() ? "运行" : "停机"));
        }
        return out.isEmpty() ? "50" : "51" + String.join("@", out);
    }

    // ---- the device ----

    /** 000000000 with id=comID: the 128 register words as 512 lowercase hex chars. */
    static Object poll(Request r) {
        State s = Backend.state();
        State.Compressor c = s.compressor(String.valueOf(r.id));
        if (c == null) return "00";
        advance(c, System.currentTimeMillis());
        if (!c.gp()) {
            c.regs[115] = (c.regs[115] + 1) & 0xffff;
            faultWords(s, c);
        }
        return c.poll();
    }

    /** 1<reg4><val4>@<user> with id=comID: sets the register; reply 0106+reg+stored value+0000. */
    static Object write(Request r) {
        State s = Backend.state();
        State.Compressor c = s.compressor(String.valueOf(r.id));
        String rv = r.r(0);
        if (c == null || s.user(r.r(1)) == null || rv.length() != 8) return "00";
        int reg, val;
        try {
            reg = Integer.parseInt(rv.substring(0, 4), 16);
            val = Integer.parseInt(rv.substring(4), 16);
        } catch (NumberFormatException e) {
            return "00";
        }
        long now = System.currentTimeMillis();
        advance(c, now);
        if (c.gp() && reg == 0x0009) {
            // power-frequency unit: 1 start (running, loaded), 2 stop
            if (val == 1) c.regs[7] |= 0x3;
            else if (val == 2) c.regs[7] &= ~0x3;
            else return "00";
        } else if (reg == 0x2000) {
            // 1 run, 0 stop: status word 113 bit 0x80
            if (val == 1) c.regs[113] = (c.regs[113] | 0x80) & ~0x40;
            else if (val == 0) c.regs[113] &= ~0x80;
            else return "00";
        } else if (reg == 0x0003) {
            c.regs[126] = val; // maintenance counter
        } else if (reg > 0 && reg < 44) {
            c.regs[reg] = val;
            if (!c.gp() && (reg == 4 || reg == 7)) setPoints(c, machine(c, now));
        } else {
            return "00";
        }
        advance(c, now); // the live words follow the new set points / state at once
        return String.format("0106%04x%04x0000", reg, val);
    }

    /** Words 44-88: the unit's last five [faults] rows, newest first (zero when fewer). */
    private static void faultWords(State s, State.Compressor c) {
        List<String[]> rows = new ArrayList<>();
        for (String[] f : s.table("faults")) if (s.get("faults", f, "comID").equals(c.comID)) rows.add(f);
        rows.sort((a, b) -> s.get("faults", b, "time").compareTo(s.get("faults", a, "time")));
        for (int k = 0; k < 5; k++) {
            String[] f = k < rows.size() ? rows.get(k) : null;
            int b = 44 + 7 * k;
            c.regs[b] = f == null ? 0 : (int) num(s, f, "code", 1);
            c.regs[b + 1] = f == null ? 0 : (int) num(s, f, "current", 10);
            c.regs[b + 2] = f == null ? 0 : (int) num(s, f, "runHours", 1);
            c.regs[b + 3] = f == null ? 0 : (int) num(s, f, "temp", 1);
            c.regs[b + 4] = f == null ? 0 : (int) num(s, f, "busV", 1);
            c.regs[b + 5] = f == null ? 0 : (int) num(s, f, "freq", 100);
            c.regs[b + 6] = f == null ? 0 : (int) num(s, f, "pressure", 100);
            c.regs[79 + 2 * k] = f == null ? 0 : (int) num(s, f, "outV", 1);
            c.regs[80 + 2 * k] = f == null ? 0 : (int) num(s, f, "io", 1);
        }
    }

    private static long num(State s, String[] f, String col, int scale) {
        try {
            return Math.round(Double.parseDouble(s.get("faults", f, col)) * scale) & 0xffff;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- the running machine ----

    private static Machine machine(State.Compressor c, long now) {
        Machine m = machines.get(c);
        if (m != null) return m;
        m = new Machine();
        machines.put(c, m);
        m.last = now;
        if (c.gp()) {
            m.nomPressure = c.regs[0] / 100.0;
            m.nomTemp = c.regs[1] - 20;
            m.nomCurrent = c.regs[4] / 10.0;
        } else {
            setPoints(c, m);
            m.nomCurrent = c.regs[102] > 0 ? c.regs[102] / 10.0 : 60;
            m.nomPower = c.regs[103] > 0 ? c.regs[103] / 10.0 : 30;
        }
        if (m.nomPressure <= 0) m.nomPressure = 0.7;
        if (m.nomCurrent <= 0) m.nomCurrent = 40;
        // stored history before the start, recorded by the unit's daily schedule
        String[] h = historyRow(c);
        int days = Integer.parseInt(h[1]), runFrom = Integer.parseInt(h[3]), runTo = Integer.parseInt(h[4]);
        m.step = Long.parseLong(h[2]) * 60_000L;
        long t = (now - days * 24 * HOUR) / m.step * m.step;
        for (; t <= now; t += m.step) {
            int hour = Backend.time(t).getHour();
            record(c, m, t, hour >= runFrom && hour < runTo);
        }
        live(c, m, now);
        return m;
    }

    /** Nominal pressure and temperature from the constant-pressure (4) and constant-temperature (7) set points. */
    private static void setPoints(State.Compressor c, Machine m) {
        m.nomPressure = c.regs[4] / (soft(c) > 600 && soft(c) < 700 ? 1000.0 : 100.0);
        m.nomTemp = c.regs[7] / 10.0 - 3;
    }

    private static String[] historyRow(State.Compressor c) {
        State s = Backend.state();
        String[] h = s.row("history", "comID", c.comID);
        if (h == null) h = s.row("history", "comID", "*");
        return h != null ? h : new String[]{"*", "0", "60", "0", "0"};
    }

    /** Moves the machine to the time now: run hours, stored samples, live words. */
    static void advance(State.Compressor c, long now) {
        Machine m = machine(c, now);
        if (now <= m.last) {
            live(c, m, now);
            return;
        }
        boolean run = c.running();
        long next = (m.last / m.step + 1) * m.step;
        for (; next <= now; next += m.step) record(c, m, next, run);
        if (run) {
            m.runMs += now - m.last;
            for (; m.runMs >= HOUR; m.runMs -= HOUR) {
                if (c.gp()) {
                    c.regs[2]++;
                    if (c.regs[13] > 0) c.regs[13]--;
                } else {
                    c.regs[125]++;
                    c.regs[126]++;
                }
            }
        }
        m.last = now;
        live(c, m, now);
    }

    private static int soft(State.Compressor c) {
        return c.regs[1];
    }

    /** Pressure MPa, temp, freq Hz, current A, power kW, bus V at time t (running or at rest). */
    private static double[] values(State.Compressor c, Machine m, long t, boolean run) {
        double upper = c.gp() ? 50 : Math.max(1, c.regs[10]), lower = c.gp() ? 50 : c.regs[11];
        double bus = 540 + 4 * Backend.wave(t, 47_000);
        if (!run) return new double[]{0, 30, 0, 0, 0, bus};
        // periods that don't divide an hour, so hourly samples differ too
        double freq = c.gp() ? 50 : lower + (upper - lower) * (0.75 + 0.1 * Backend.wave(t, 121_000) + 0.05 * Backend.wave(t, 17_777_000));
        double p = m.nomPressure + 0.02 * Backend.wave(t, 93_000);
        double temp = m.nomTemp + 1.5 * Backend.wave(t, 307_000) + 2 * Backend.wave(t, 29_999_000);
        double cur = m.nomCurrent * (c.gp() ? 1 + 0.02 * Backend.wave(t, 61_000) : freq / (0.75 * upper + 0.25 * lower));
        double pw = m.nomPower * freq / upper;
        return new double[]{p, temp, freq, cur, pw, bus};
    }

    private static void live(State.Compressor c, Machine m, long now) {
        boolean run = c.running();
        double[] v = values(c, m, now, run);
        if (c.gp()) {
            c.regs[0] = (int) Math.round(v[0] * 100);
            c.regs[1] = (int) Math.round(v[1]) + 20;
            c.regs[4] = (int) Math.round(v[3] * 10);
            return;
        }
        int soft = soft(c);
        c.regs[97] = (int) Math.round(v[5]);
        c.regs[99] = (int) Math.round((v[0] * 10000 / 1.25 + 400) / 200 * 100); // AI2 ×100 (pressure source 601-700)
        c.regs[101] = (int) Math.round(v[2] * (soft > 700 ? 10 : 100));
        c.regs[102] = (int) Math.round(v[3] * 10);
        c.regs[103] = (int) Math.round(v[4] * 10);
        c.regs[104] = run ? (int) Math.round(Math.min(380, 380 * v[2] / 50)) : 0;
        c.regs[105] = (int) Math.round(v[0] * (soft > 700 ? 1000 : 100));
        c.regs[107] = (int) Math.round(v[1] * 10);
    }

    private static void record(State.Compressor c, Machine m, long t, boolean run) {
        double[] v = values(c, m, t, run);
        double upper = c.gp() ? 50 : Math.max(1, c.regs[10]);
        m.times.add(t);
        m.samples.add(String.format(Locale.ROOT, "%.0f,%.1f,%.1f,%.3f,%.2f,%.1f,%s,%.0f", v[5], v[3], v[1], v[0], v[2],
                v[4], Backend.time(t).format(STAMP), upper));
    }

    /** E<code>@<yyyy/MM/dd>@<yyyy/MM/dd>: stored samples of those days, newest first, trailing '@'. */
    static Object history(Request r) {
        State s = Backend.state();
        State.Compressor c = s.compressorByCode(r.r(0));
        LocalDate from = r.day(1, DAY), to = r.day(2, DAY);
        if (c == null || from == null || to == null) return "E0";
        advance(c, System.currentTimeMillis());
        Machine m = machines.get(c);
        StringBuilder b = new StringBuilder("E1");
        int n = 0;
        for (int i = m.samples.size() - 1; i >= 0; i--) {
            LocalDate d = Backend.time(m.times.get(i)).toLocalDate();
            if (d.isBefore(from)) break;
            if (d.isAfter(to)) continue;
            b.append(m.samples.get(i)).append('@');
            n++;
        }
        return n == 0 ? "E0" : b.toString();
    }
}
