// Part of the backend replacement (stands in for the company's servers): faults, maintenance reminders, operating-anomaly lists.
package backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Fault and reminder commands: {@code t} fault list, {@code N} fault handled, {@code s} maintenance reminders,
 * {@code Waf}..{@code Wal} anomaly lists (9002) and {@code M} pre-fault samples (9001). Every list holds
 * only the compressors of companies the requesting user sees ({@link State#sees}).
 */
public final class Alarms {
    /** A machine is listed by {@code s} when it is due within this many days (or overdue). */
    static final int DUE_DAYS = 30;
    /** {@code Waj} lists ratios at or below this, {@code Wal} at or above the other. */
    static final double BLOCKED = 0.95, OVERLOAD = 1.05;

    private Alarms() {
    }

    public static void register() {
        Backend.on(9002, "t", Alarms::faults);
        Backend.on(9002, "N", Alarms::handled);
        Backend.on(9002, "s", Alarms::maintenance);
        for (String k : new String[]{"Waf", "Wag", "Wah", "Wai", "Wak", "Waj", "Wal"}) {
            Backend.on(9002, k, Alarms::anomalies);
        }
        Backend.on(9001, "M", Alarms::samples);
    }

    /** t<user>: the unhandled faults of the machines the user sees, newest first. */
    static Object faults(Request r) {
        State s = Backend.state();
        List<State.Compressor> seen = s.compressorsSeenBy(s.user(r.e(0)));
        List<String[]> rows = new ArrayList<>();
        for (String[] f : s.table("faults")) {
            State.Compressor c = s.compressor(s.get("faults", f, "comID"));
            if (!"1".equals(s.get("faults", f, "handled")) && seen.contains(c)) rows.add(f);
        }
        if (rows.isEmpty()) return "t0";
        rows.sort(Comparator.comparing((String[] f) -> s.get("faults", f, "time")).reversed());
        List<String> out = new ArrayList<>();
        for (String[] f : rows) {
            State.Compressor c = s.compressor(s.get("faults", f, "comID"));
            State.Company co = s.company(c.companyID);
            List<String> rec = new ArrayList<>(List.of(c.code, c.type, co.name, co.address, co.contact, co.phone));
            for (String col : new String[]{"time", "inverterType", "code", "current", "runHours", "temp", "busV",
                    "freq", "pressure", "outV", "io"}) rec.add(s.get("faults", f, col));
            rec.add(c.comID);
            out.add(String.join(",", rec));
        }
        return "t1" + String.join("@", out);
    }

    /** N<machineCode>@<company>@<faultCode>@<reason>@<solution>@<user>: marks that machine's unhandled faults of that code handled. */
    static Object handled(Request r) {
        State s = Backend.state();
        State.Compressor c = s.compressorByCode(r.r(0));
        String user = r.r(5);
        if (r.n() < 6 || c == null || !s.compressorsSeenBy(s.user(user)).contains(c) || !s.company(c.companyID).name.equals(r.e(1))
                || r.e(3).isEmpty() || r.e(4).isEmpty()) return "N0";
        String now = Backend.now("yyyy/MM/dd HH:mm:ss");
        int n = 0;
        for (String[] f : s.table("faults")) {
            if (s.get("faults", f, "comID").equals(c.comID) && s.get("faults", f, "code").equals(r.r(2))
                    && !"1".equals(s.get("faults", f, "handled"))) {
                s.set("faults", f, "handled", "1");
                s.table("fault_handling").add(new String[]{s.get("faults", f, "id"), r.e(3), r.e(4), user, now});
                n++;
            }
        }
        return n > 0 ? "N1" : "N0";
    }

    /** s<user>: machines due for maintenance within DUE_DAYS, soonest first; days left = hours to the next service / hours run a day. */
    static Object maintenance(Request r) {
        State s = Backend.state();
        List<String[]> due = new ArrayList<>();
        List<Integer> days = new ArrayList<>();
        for (State.Compressor c : s.compressorsSeenBy(s.user(r.e(0)))) {
            String[] m = s.row("maintenance_intervals", "comID", c.comID);
            if (m == null) continue;
            int next = num(s, "maintenance_intervals", m, "lastServiceHours") + num(s, "maintenance_intervals", m, "intervalHours");
            int left = Math.floorDiv(next - c.runHours(), num(s, "maintenance_intervals", m, "hoursPerDay"));
            if (left > DUE_DAYS) continue;
            State.Company co = s.company(c.companyID);
            int at = 0;
            while (at < days.size() && days.get(at) <= left) at++;
            days.add(at, left);
            due.add(at, new String[]{c.code, c.type, co.name, co.address, co.contact, co.phone,
                    Integer.toString(c.runHours()), Integer.toString(next), Integer.toString(left)});
        }
        if (due.isEmpty()) return "s0";
        List<String> out = new ArrayList<>();
        for (String[] d : due) out.add(String.join(",", d));
        return "s1" + String.join("@", out);
    }

    /** Wa?<passString>@<user>@<company>: the machines whose stored averages trip that alarm, with its rate. */
    static Object anomalies(Request r) {
        State s = Backend.state();
        List<String> out = new ArrayList<>();
        for (State.Compressor c : s.compressorsSeenBy(s.user(r.r(1)))) {
            String[] o = s.row("operation", "comID", c.comID);
            if (o == null) continue;
            String rec = anomaly(r.prefix, s, o);
            if (rec != null) out.add(String.join(",", c.code, c.type, s.company(c.companyID).name, rec));
        }
        return out.isEmpty() ? "W0" : "W1" + String.join("@", out);
    }

    /** The fields after code,type,company of one alarm record, or null when the machine is not in that alarm. */
    static String anomaly(String kind, State s, String[] o) {
        double p = d(s, o, "avgPressure"), setP = d(s, o, "setPressure"), f = d(s, o, "avgFreq"),
                up = d(s, o, "upperFreq"), low = d(s, o, "lowerFreq"), i = d(s, o, "avgCurrent"),
                ratedI = d(s, o, "ratedCurrent"), t = d(s, o, "avgTemp"), limitT = d(s, o, "limitTemp"),
                fanT = d(s, o, "fanStartTemp"), invT = d(s, o, "inverterTemp"), invWarn = d(s, o, "inverterWarn"),
                invLimit = d(s, o, "inverterLimit"), ratedP = d(s, o, "ratedPower"), power = d(s, o, "convertedPower");
        String c = ",";
        switch (kind) {
            case "Waf": // gas shortage: flat out and still below the set pressure
                if (p >= setP || f < 0.95 * up) return null;
                return v(s, o, "avgPressure") + c + v(s, o, "setPressure") + c + v(s, o, "avgFreq") + c
                        + v(s, o, "upperFreq") + c + rate((setP - p) / setP);
            case "Wag": // high temperature: above the fan-start temperature, 1 at the limit
                if (t <= fanT || limitT <= fanT) return null;
                return v(s, o, "avgCurrent") + c + v(s, o, "avgTemp") + c + v(s, o, "limitTemp") + c
                        + v(s, o, "fanStartTemp") + c + rate((t - fanT) / (limitT - fanT));
            case "Wah": // over-current: share above the rated current
                if (i <= ratedI) return null;
                return v(s, o, "avgCurrent") + c + v(s, o, "ratedCurrent") + c + v(s, o, "avgPressure") + c
                        + rate((i - ratedI) / ratedI);
            case "Wai": // low frequency: below the middle of the band, 1 at the lower frequency
                double mid = (up + low) / 2;
                if (up <= low || f >= mid) return null;
                return v(s, o, "avgPressure") + c + v(s, o, "avgFreq") + c + v(s, o, "setPressure") + c
                        + rate((mid - f) / (mid - low)) + c + v(s, o, "avgTemp") + c + v(s, o, "upperFreq") + c
                        + v(s, o, "lowerFreq");
            case "Wak": // inverter overheat: above the warning temperature, 1 at the limit
                if (invLimit <= invWarn || invT <= invWarn) return null;
                return v(s, o, "avgFreq") + c + v(s, o, "inverterTemp") + c + v(s, o, "avgCurrent") + c
                        + rate((invT - invWarn) / (invLimit - invWarn)) + c + v(s, o, "upperFreq") + c
                        + v(s, o, "lowerFreq");
            case "Waj": // blocked air filter: converted power well under the rated power
            case "Wal": // overload: well over it
                double ratio = power / ratedP;
                if (kind.equals("Waj") ? ratio > BLOCKED : ratio < OVERLOAD) return null;
                return v(s, o, "convertedPower") + c + v(s, o, "ratedPower") + c + String.format(Locale.ROOT, "%.3f", ratio);
            default:
                return null;
        }
    }

    /** M<comID>@<machineCode>@<yyyyMMddHHmm>: the 30 samples, 2 s apart, that end at that fault. */
    static Object samples(Request r) {
        State s = Backend.state();
        State.Compressor c = s.compressor(r.r(0));
        if (c == null || !c.code.equalsIgnoreCase(r.r(1))) return "M0";
        for (String[] f : s.table("faults")) {
            String time = s.get("faults", f, "time").replaceAll("[^0-9]", "");
            if (s.get("faults", f, "comID").equals(c.comID) && time.startsWith(r.r(2)) && r.r(2).length() == 12) {
                return "M1" + samples(s, c, f, time);
            }
        }
        return "M0";
    }

    /** Each channel moves from the machine's running value (its poll words) to the value stored with the fault. */
    private static String samples(State s, State.Compressor c, String[] f, String time) {
        int[] w = c.regs;
        boolean newSoft = w[1] > 700;
        double[] base = new double[16], end = new double[16];
        base[0] = w[102] / 10.0;
        base[1] = w[107] / 10.0;
        base[2] = w[97];
        base[3] = w[101] / (newSoft ? 10.0 : 100.0);
        base[4] = w[105] / (newSoft ? 1000.0 : 100.0);
        base[5] = w[104];
        base[6] = Double.parseDouble(s.get("faults", f, "io"));
        String[] o = s.row("operation", "comID", c.comID);
        base[8] = o == null ? 40 : d(s, o, "inverterTemp");
        base[9] = w[103] / 10.0;
        base[12] = w[115];
        String[] cols = {"current", "temp", "busV", "freq", "pressure", "outV", "io"};
        for (int k = 0; k < 16; k++) end[k] = k < cols.length ? Double.parseDouble(s.get("faults", f, cols[k])) : base[k];
        base[7] = base[1] - 6;
        end[7] = end[1] - 6;
        end[9] = base[0] == 0 ? base[9] : base[9] * end[0] / base[0];
        base[10] = base[4] + 0.05;
        end[10] = end[4] + 0.05;
        base[11] = base[1] - 15;
        end[11] = end[1] - 15;
        StringBuilder b = new StringBuilder(time);
        for (int j = 0; j < 30; j++) {
            double share = (j / 29.0) * (j / 29.0);
            for (int k = 0; k < 16; k++) {
                b.append(',').append(String.format(Locale.ROOT, "%.2f", base[k] + (end[k] - base[k]) * share));
            }
        }
        return b.toString();
    }

    private static int num(State s, String table, String[] row, String col) {
        return Integer.parseInt(s.get(table, row, col));
    }

    private static double d(State s, String[] o, String col) {
        return Double.parseDouble(s.get("operation", o, col));
    }

    private static String v(State s, String[] o, String col) {
        return s.get("operation", o, col);
    }

    /** A fraction 0..1 with three decimals (the app shows it ×100). */
    private static String rate(double x) {
        return String.format(Locale.ROOT, "%.3f", Math.max(0, Math.min(1, x)));
    }
}
