// Part of the backend replacement (stands in for the company's servers): flow meters (DTU), manuals, customer and device set-up.
package backend;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Commands of the flow meters ({@code I} {@code G} {@code K} {@code J} on 9001), the manuals (on 9004),
 * customer sign-up ({@code 2}), device binding ({@code 4}), machine location ({@code Waa} on 9002) and
 * flow-card binding ({@code Wad1@} {@code Wab} on 9002).
 * Each meter keeps its readings (stored ones from seed-flow.txt, then one every few minutes while the
 * replacement runs); totals and the day's readings are read off them.
 */
public final class Flow {
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy/MM/dd");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");
    private static final long MINUTE = 60_000L, DAY_MS = 24 * 60 * MINUTE;
    /** The manuals by file id (FILE_ID_1..7 with shareKey SHARE_KEY_1..7), in files/manuals/. */
    static final String[] MANUALS = {"G1000_G1500_MD500.pdf", "G1000_G1500_MD500简易.pdf", "CP650系列一体机.pdf",
            "CP700系列一体机.pdf", "G3500_GK800.pdf", "G2000_V5H.pdf", "普乐特MAM100.pdf"};

    /** One reading: time (ms), cumulative kWh and m3, power kW and flow m3/min at that time. */
    static final class Reading {
        final long t, energy, flow;
        final double power, rate;

        Reading(long t, long energy, long flow, double power, double rate) {
            this.t = t;
            this.energy = energy;
            this.flow = flow;
            this.power = power;
            this.rate = rate;
        }
    }

    static final class Meter {
        String code, name, account;
        double rate, power, energy, flow;
        int runFrom, runTo;
        long step, last;
        final List<Reading> readings = new ArrayList<>();
    }

    /** The meters of each loaded state (a reset loads a new state, so new meters). */
    private static final Map<State, Map<String, Meter>> meters = new WeakHashMap<>();

    private Flow() {
    }

    public static void register() {
        Backend.on(9001, "I", Flow::customers);
        Backend.on(9001, "G", Flow::metersOf);
        Backend.on(9001, "K", Flow::totals);
        Backend.on(9001, "J", Flow::readings);
        Backend.on(9001, "2", Flow::registerCustomer);
        Backend.on(9001, "4", Flow::bindDevice);
        Backend.on(9002, "Waa", Flow::location);
        Backend.on(9002, "Wad1@", Flow::flowCard);
        Backend.on(9002, "Wab", Flow::bindModel);
        Backend.on(9004, "/yws/api/personal/file/", Flow::manual);
    }

    // ---- flow meters ----

    /** I<user>@<name>@<pass>: customers the user sees, with meters, whose name holds the text: account,name. */
    static Object customers(Request r) {
        State s = Backend.state();
        List<String> out = new ArrayList<>();
        for (State.Company c : s.companiesNamed(s.user(r.r(0)), r.e(1))) {
            for (Meter m : meters(s).values()) {
                if (m.account.equals(c.account)) {
                    out.add(c.account + "," + c.name);
                    break;
                }
            }
        }
        return out.isEmpty() ? "I0" : "I1" + String.join("@", out);
    }

    /** G<account>: the meters of that customer, each as its name followed by its 5-char code. */
    static Object metersOf(Request r) {
        List<String> out = new ArrayList<>();
        for (Meter m : meters(Backend.state()).values()) if (m.account.equals(r.r(0))) out.add(m.name + m.code);
        return out.isEmpty() ? "G0" : "G1" + String.join("@", out);
    }

    /** K<code>@<from>@<to>: energy@flow@power over those days: last minus first reading, the last power. */
    static Object totals(Request r) {
        List<Reading> in = range(r);
        if (in == null) return "K0";
        if (in.isEmpty()) return "K1@@0"; // no readings those days: no totals
        Reading first = in.get(0), last = in.get(in.size() - 1);
        return "K1" + (last.energy - first.energy) + "@" + (last.flow - first.flow) + "@"
                + String.format(Locale.ROOT, "%.1f", last.power);
    }

    /** J<code>@<from>@<to>: the readings of those days, oldest first: energy,flow,power,rate,time. */
    static Object readings(Request r) {
        List<Reading> in = range(r);
        if (in == null || in.isEmpty()) return "J0";
        List<String> out = new ArrayList<>();
        for (Reading x : in) {
            out.add(String.format(Locale.ROOT, "%d,%d,%.1f,%.2f,%s", x.energy, x.flow, x.power, x.rate,
                    Backend.time(x.t).format(TIME)));
        }
        return "J1" + String.join("@", out);
    }

    /** The readings of meter field 0 dated from field 1 to field 2 (yyyy/MM/dd); null for no such meter or dates. */
    private static List<Reading> range(Request r) {
        Meter m = meters(Backend.state()).get(r.r(0));
        LocalDate from = r.day(1, DAY), to = r.day(2, DAY);
        if (m == null || from == null || to == null) return null;
        advance(m, System.currentTimeMillis());
        List<Reading> out = new ArrayList<>();
        for (Reading x : m.readings) {
            LocalDate d = Backend.time(x.t).toLocalDate();
            if (!d.isBefore(from) && !d.isAfter(to)) out.add(x);
        }
        return out;
    }

    /** The meters of a state: their stored readings, then the readings recorded since <days> days ago. */
    static Map<String, Meter> meters(State s) {
        Map<String, Meter> all = meters.get(s);
        if (all != null) return all;
        all = new LinkedHashMap<>();
        long now = System.currentTimeMillis();
        for (String[] row : s.table("flow_meters")) {
            Meter m = new Meter();
            m.code = s.get("flow_meters", row, "code");
            m.name = s.get("flow_meters", row, "name");
            m.account = s.get("flow_meters", row, "account");
            m.rate = Double.parseDouble(s.get("flow_meters", row, "rate"));
            m.power = Double.parseDouble(s.get("flow_meters", row, "power"));
            m.runFrom = Integer.parseInt(s.get("flow_meters", row, "runFrom"));
            m.runTo = Integer.parseInt(s.get("flow_meters", row, "runTo"));
            m.step = Long.parseLong(s.get("flow_meters", row, "stepMinutes")) * MINUTE;
            m.energy = Double.parseDouble(s.get("flow_meters", row, "startEnergy"));
            m.flow = Double.parseDouble(s.get("flow_meters", row, "startFlow"));
            for (String[] x : s.table("flow_readings")) {
                if (!s.get("flow_readings", x, "code").equals(m.code)) continue;
                long t = LocalDateTime.parse(s.get("flow_readings", x, "time"), TIME)
                        .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
                Reading k = new Reading(t, Long.parseLong(s.get("flow_readings", x, "cumEnergy")),
                        Long.parseLong(s.get("flow_readings", x, "cumFlow")),
                        Double.parseDouble(s.get("flow_readings", x, "power")),
                        Double.parseDouble(s.get("flow_readings", x, "flow")));
                m.readings.add(k);
                m.energy = k.energy;
                m.flow = k.flow;
            }
            long days = Long.parseLong(s.get("flow_meters", row, "days"));
            m.last = (now - days * DAY_MS) / m.step * m.step - m.step;
            advance(m, now);
            all.put(m.code, m);
        }
        meters.put(s, all);
        return all;
    }

    /** Records a reading at every step up to now; each adds the flow and energy of the step before it. */
    static void advance(Meter m, long now) {
        for (long t = m.last + m.step; t <= now; t += m.step) {
            int hour = Backend.time(t).getHour();
            boolean run = hour >= m.runFrom && hour < m.runTo;
            // load wanders with periods that don't divide an hour, so hours differ
            double load = run ? 0.8 + 0.12 * Backend.wave(t, 317 * MINUTE) + 0.05 * Backend.wave(t, 41 * MINUTE) : 0;
            double rate = m.rate * load, power = run ? m.power * (0.35 + 0.65 * load) : 0;
            m.flow += rate * m.step / MINUTE;
            m.energy += power * m.step / (60 * MINUTE);
            m.readings.add(new Reading(t, (long) m.energy, (long) m.flow, power, rate));
            m.last = t;
        }
    }

    // ---- manuals ----

    /** /yws/api/personal/file/FILE_ID_<n>?method=download&shareKey=SHARE_KEY_<n>: the n-th manual. */
    static Object manual(Request r) throws Exception {
        String id = r.path.substring(r.path.lastIndexOf('/') + 1);
        for (int n = 1; n <= MANUALS.length; n++) {
            if (id.equals("FILE_ID_" + n) && ("SHARE_KEY_" + n).equals(r.param("shareKey"))
                    && "download".equals(r.param("method"))) {
                byte[] b = Backend.file("manuals/" + MANUALS[n - 1]);
                return b == null ? "00" : b;
            }
        }
        return "00";
    }

    // ---- customers and devices ----

    /** 2<phone>@<password>@<company>@<address>@<contact>@<modelcode>@<creator>: a new customer account. */
    static Object registerCustomer(Request r) {
        State s = Backend.state();
        int n = r.n();
        if (n < 7) return "20";
        String phone = r.r(0);
        String password = Request.decodeRaw(String.join("@", Arrays.copyOfRange(r.fields, 1, n - 5)));
        String company = r.e(n - 5).trim(), address = r.e(n - 4).trim(), contact = r.e(n - 3).trim();
        State.User creator = s.user(r.r(n - 1));
        if (creator == null || phone.length() != 11 || password.isEmpty() || company.isEmpty()
                || s.user(phone) != null || s.companyByAccount(phone) != null) return "20";
        State.Company home = s.company(creator.companyID);
        State.Company c = new State.Company();
        int k = s.companies.size();
        do c.id = String.format("C%03d", ++k); while (s.company(c.id) != null);
        c.name = company;
        c.account = phone;
        c.address = address;
        c.contact = contact;
        c.phone = phone;
        c.secret = "-";
        c.office = home == null ? "" : home.office;
        c.officePhone = home == null ? "" : home.officePhone;
        c.kind = "customer";
        c.staff.add(creator.account);
        s.companies.add(c);
        State.User u = new State.User();
        u.account = phone;
        u.password = password;
        u.role = "0001";
        u.companyID = c.id;
        u.xtbCode = "XTB" + phone;
        u.nameCN = contact;
        u.fatherRight = "0001";
        u.rights = "1001";
        u.employeeCode = "";
        s.users.add(u);
        return "21";
    }

    /** 4<customer>@<deviceID>@<code>@<model>@<name>: binds a new compressor (comID = deviceID) to the customer. */
    static Object bindDevice(Request r) {
        State s = Backend.state();
        State.Company co = s.companyByAccount(r.r(0));
        String id = r.r(1), code = r.r(2).trim().toUpperCase(Locale.ROOT);
        if (co == null || !co.kind.equals("customer") || r.n() < 5 || !id.matches("\\d{1,5}") || code.isEmpty()
                || s.compressor(id) != null || s.compressorByCode(code) != null) return "40";
        State.Compressor c = new State.Compressor();
        c.comID = id;
        c.code = code;
        c.companyID = co.id;
        c.type = r.r(3).trim();
        c.oem = r.e(4).trim();
        c.typeID = "0";
        c.lon = "";
        c.lat = "";
        System.arraycopy(s.defaultRegs, 0, c.regs, 0, c.regs.length);
        s.compressors.add(c);
        return "41";
    }

    /** Waa<user>@<machineCode>@<lon>@<lat>: the machine's location, for a user who sees its company. */
    static Object location(Request r) {
        State s = Backend.state();
        State.Compressor c = s.compressorByCode(r.r(1));
        double lon, lat;
        try {
            lon = Double.parseDouble(r.r(2));
            lat = Double.parseDouble(r.r(3));
        } catch (NumberFormatException e) {
            return "W0";
        }
        if (c == null || Math.abs(lon) > 180 || Math.abs(lat) > 90 || !s.sees(s.user(r.r(0)), s.company(c.companyID))) {
            return "W0";
        }
        c.lon = String.format(Locale.ROOT, "%.6f", lon);
        c.lat = String.format(Locale.ROOT, "%.6f", lat);
        return "W1";
    }

    /** Wad1@<card>: the machine (equipment) code of a flow card. */
    static Object flowCard(Request r) {
        String[] row = card(r.r(0).trim(), "card");
        return row == null ? "W0" : "W1" + Backend.state().get("flow_cards", row, "equipmentCode");
    }

    /** Wab<user>@<equipmentCode>@<modelCode>: binds the model code to the machine of a flow card. */
    static Object bindModel(Request r) {
        State s = Backend.state();
        String equipment = r.r(1).trim(), model = r.r(2).trim();
        String[] row = card(equipment, "equipmentCode");
        if (s.user(r.r(0)) == null || row == null || model.isEmpty()) return "W0";
        String[] other = card(model, "modelCode");
        if (other != null && other != row) return "W0型号码已绑定" + s.get("flow_cards", other, "equipmentCode");
        s.set("flow_cards", row, "modelCode", model);
        return "W1" + equipment + "/" + model;
    }

    private static String[] card(String value, String column) {
        State s = Backend.state();
        for (String[] row : s.table("flow_cards")) {
            if (!value.isEmpty() && s.get("flow_cards", row, column).equalsIgnoreCase(value)) return row;
        }
        return null;
    }
}
