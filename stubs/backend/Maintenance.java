// Part of the backend replacement (stands in for the company's servers): maintenance forms, service orders, service vehicles, device places, part lookup.
package backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Commands of maintenance forms, service orders, service vehicles, device places and part lookup; tables in seed-maintenance.txt. */
public final class Maintenance {
    private Maintenance() {
    }

    /** Length of the checklist flags of each form type (500, 2000, 4000, 8000, 20000, 40000 h). */
    static final int[] FLAGS = {12, 15, 19, 19, 20, 20};
    /** Rating codes the app sends (1 star → 8 ... 5 stars → 1) and the texts the order then carries. */
    static final Map<String, String> RATING = new HashMap<>();

    static {
        RATING.put("8", "非常差");
        RATING.put("7", "差");
        RATING.put("4", "一般");
        RATING.put("2", "满意");
        RATING.put("1", "非常满意");
    }

    public static void register() {
        Backend.on(9002, "H", Maintenance::machine);
        Backend.on(9002, "J", Maintenance::forms);
        Backend.on(9002, "K", Maintenance::search);
        Backend.on(9002, "L", Maintenance::compressorsOf);
        Backend.on(9002, "O", Maintenance::staff);
        Backend.on(9002, "Wam", Maintenance::submit);
        Backend.on(9002, "j", Maintenance::companies);
        Backend.on(9002, "k", Maintenance::ordersOfCompany);
        Backend.on(9002, "m", Maintenance::ordersByCode);
        Backend.on(9002, "l", Maintenance::order);
        Backend.on(9002, "n", Maintenance::rate);
        Backend.on(9002, "T", Maintenance::vehicles);
        Backend.on(9002, "X", Maintenance::devicePlaces);
        Backend.on(9002, "Wad2@", Maintenance::part);
    }

    // ---- machines and who sees them ----

    /** Whether a right (passString or fatherRight) sees a company: staff rights (≤ 0199) see every
     *  customer company, an agent's right the companies assigned to an agent holding that role. */
    static boolean sees(State s, String right, State.Company c) {
        if (c == null || !c.kind.equals("customer")) return false;
        if (right.compareTo("0199") <= 0) return true;
        for (String a : c.staff) {
            State.User u = s.user(a);
            if (u != null && u.role.equals(right)) return true;
        }
        return false;
    }

    static String pressure(State.Compressor c) {
        if (c.gp()) return num(c.regs[0] / 100.0);
        return num(c.regs[105] / (c.regs[1] > 700 ? 1000.0 : 100.0));
    }

    static String temperature(State.Compressor c) {
        return c.gp() ? String.valueOf(c.regs[1] - 20) : num(c.regs[107] / 10.0);
    }

    static String status(State.Compressor c) {
        if (c.running()) return "运行";
        int w = c.gp() ? 0 : c.regs[113];
        return (w & 0x10) != 0 ? "故障" : (w & 0x40) != 0 ? "休眠" : "停机";
    }

    static String num(double d) {
        return String.format("%.2f", d);
    }

    /** H<pass>@<code>: the machine a new form is written for. */
    static Object machine(Request r) {
        State s = Backend.state();
        State.Compressor c = s.compressorByCode(r.r(1).trim());
        State.Company co = c == null ? null : s.company(c.companyID);
        if (!sees(s, r.r(0), co)) return "H0";
        return "H1" + String.join(",", co.name, c.type, pressure(c), temperature(c), String.valueOf(c.runHours()),
                co.phone, c.code, co.id, c.typeID);
    }

    /** J<fatherRight>@<code>: the forms of a machine, oldest first. */
    static Object forms(Request r) {
        State s = Backend.state();
        State.Compressor c = s.compressorByCode(r.r(1).trim());
        if (c == null || !sees(s, r.r(0), s.company(c.companyID))) return "J0";
        List<String> out = new ArrayList<>();
        for (String[] f : s.table("forms")) {
            if (!s.get("forms", f, "code").equalsIgnoreCase(c.code)) continue;
            List<String> rec = new ArrayList<>();
            for (String col : new String[]{"formType", "code", "company", "type", "phone", "totalTime",
                    "temperature", "pressure", "place", "fan", "near", "outTemp", "inTemp", "air", "flags",
                    "propose", "server", "date", "id"}) rec.add(s.get("forms", f, col));
            rec.add("http://" + r.host + ":9004/signature/" + s.get("forms", f, "signature"));
            out.add(String.join(",", rec));
        }
        return out.isEmpty() ? "J0" : "J1" + String.join("@", out);
    }

    /** K<pass>@<query>: all digits → machines whose code holds them, else companies whose name does. */
    static Object search(Request r) {
        State s = Backend.state();
        String q = r.e(1).trim();
        List<String> out = new ArrayList<>();
        if (q.isEmpty()) return "K0";
        if (q.matches("[0-9]+")) {
            for (State.Compressor c : s.compressors) {
                if (c.code.contains(q) && sees(s, r.r(0), s.company(c.companyID))) out.add(c.code + "," + c.type);
            }
        } else {
            for (State.Company c : s.companies) {
                if (c.name.contains(q) && sees(s, r.r(0), c)) out.add(c.name + "," + c.id);
            }
        }
        return out.isEmpty() ? "K0" : "K1" + String.join("@", out);
    }

    /** L<right>@<company name>: the machines of a company. */
    static Object compressorsOf(Request r) {
        State s = Backend.state();
        State.Company co = s.companyByName(r.e(1).trim());
        List<String> out = new ArrayList<>();
        if (sees(s, r.r(0), co)) for (State.Compressor c : s.compressorsOf(co.id)) out.add(c.code + "," + c.type);
        return out.isEmpty() ? "L0" : "L1" + String.join("@", out);
    }

    /** O: the service staff (name, master, group, staff ID, department). */
    static Object staff(Request r) {
        State s = Backend.state();
        List<String> out = new ArrayList<>();
        for (String[] row : s.table("staff")) out.add(String.join(",", row));
        return out.isEmpty() ? "O0" : "O1" + String.join("@", out);
    }

    /**
     * Wam<type>@<pass>@<user>@<E payload>, multipart with the signature image: stores the form and
     * the image, takes the used parts from the submitter's own stock and restarts the machine's
     * maintenance interval. Refused without image, for an unknown machine or short checklist flags.
     */
    static Object submit(Request r) {
        State s = Backend.state();
        String type = r.r(0);
        String[] p = Request.gb(r.from(3)).split("@", -1);
        int t;
        try {
            t = Integer.parseInt(type);
        } catch (NumberFormatException e) {
            return "W0";
        }
        if (t < 0 || t > 5 || p.length < 28 || r.file == null || r.file.length == 0) return "W0";
        State.User u = s.user(r.r(2));
        State.Compressor c = s.compressorByCode(p[0]);
        if (u == null || c == null || !sees(s, r.r(1), s.company(c.companyID))) return "W0";
        if (p[13].length() < FLAGS[t] || !p[13].matches("[01]+")) return "W0";
        String id = String.valueOf(s.table("forms").size() + 1);
        String ext = r.fileName != null && r.fileName.toLowerCase().endsWith(".jpg") ? ".jpg" : ".png";
        String file = "sig-" + id + "-" + Backend.now("HHmmss") + ext;
        s.uploads.put("signature/" + file, r.file);
        String[] row = s.newRow("forms");
        s.set("forms", row, "id", id);
        s.set("forms", row, "formType", type);
        String[] cols = {"code", "company", "type", "phone", "totalTime", "temperature", "pressure", "place",
                "fan", "near", "outTemp", "inTemp", "air", "flags", "propose", "server"};
        for (int i = 0; i < cols.length; i++) s.set("forms", row, cols[i], Backend.clean(p[i]));
        s.set("forms", row, "code", c.code);
        s.set("forms", row, "date", Backend.now("yyyyMMddHHmmss"));
        s.set("forms", row, "helpers", Backend.clean(p[23]));
        s.set("forms", row, "technician", Backend.clean(p[21]));
        s.set("forms", row, "submitter", u.account);
        s.set("forms", row, "signature", file);
        // parts: N, then N x (typeID, unitID, batch, "", quantity)
        int n = 0;
        try {
            n = Integer.parseInt(p[27].trim());
        } catch (NumberFormatException e) {
            // no parts
        }
        for (int i = 0; i < n && 28 + i * 5 + 4 < p.length; i++) {
            takePart(s, u.account, p[28 + i * 5], p[28 + i * 5 + 2], p[28 + i * 5 + 4]);
        }
        String[] m = s.row("maintenance_intervals", "comID", c.comID);
        if (m != null) s.set("maintenance_intervals", m, "lastServiceHours", String.valueOf(c.runHours()));
        return "W1";
    }

    /** Takes qty of a part (productCode and batch) from a user's own stock (backend.Stock's [personalStock]). */
    static void takePart(State s, String user, String code, String batch, String qty) {
        String[] row = Stock.personalRow(s, user, code, batch);
        if (row != null) {
            s.set("personalStock", row, "count", Stock.fmt(Math.max(0, Stock.num(s.get("personalStock", row, "count")) - Stock.num(qty))));
        }
    }

    // ---- service orders ----

    /** j<name> (companies whose name holds it) or j<phone>@2 (the company of that phone). */
    static Object companies(Request r) {
        State s = Backend.state();
        String q = r.e(0).trim();
        boolean phone = r.n() > 1 && r.r(1).equals("2");
        List<String> out = new ArrayList<>();
        if (!q.isEmpty()) {
            for (State.Company c : s.companies) {
                if (!c.kind.equals("customer")) continue;
                if (phone ? c.phone.equals(q) || c.account.equals(q) : c.name.contains(q)) out.add(c.name + "," + c.id);
            }
        }
        return out.isEmpty() ? "j0" : "j1" + String.join("@", out);
    }

    /** One row of k/m: orderCode, time, content, customer, rating text (empty = unrated), pad. */
    static String orderRow(State s, String[] o) {
        return String.join(",", g(s, o, "orderCode"), g(s, o, "acceptDate"), g(s, o, "services"),
                g(s, o, "customer"), RATING.getOrDefault(g(s, o, "rating"), ""), "-");
    }

    private static String g(State s, String[] o, String col) {
        return s.get("orders", o, col);
    }

    /** k<companyID>: the orders of a company, newest first. */
    static Object ordersOfCompany(Request r) {
        State s = Backend.state();
        String id = r.e(0).trim();
        List<String> out = new ArrayList<>();
        for (String[] o : s.table("orders")) if (g(s, o, "companyID").equals(id)) out.add(0, orderRow(s, o));
        return out.isEmpty() ? "k0" : "k1" + String.join("@", out);
    }

    /** m<code>: orders whose order code or machine code holds the code. */
    static Object ordersByCode(Request r) {
        State s = Backend.state();
        String q = r.e(0).trim().toUpperCase();
        List<String> out = new ArrayList<>();
        if (!q.isEmpty()) {
            for (String[] o : s.table("orders")) {
                if (g(s, o, "orderCode").toUpperCase().contains(q) || g(s, o, "machineCode").toUpperCase().contains(q)) {
                    out.add(0, orderRow(s, o));
                }
            }
        }
        return out.isEmpty() ? "m0" : "m1" + String.join("@", out);
    }

    /** l<orderCode>: the order (12 fields and a pad, as [10]/[11] may be empty) then its replaced parts (or "-" when none). */
    static Object order(Request r) {
        State s = Backend.state();
        String[] o = s.row("orders", "orderCode", r.e(0).trim());
        if (o == null) return "l0";
        String rating = RATING.getOrDefault(g(s, o, "rating"), "");
        String eval = g(s, o, "evaluation");
        StringBuilder b = new StringBuilder("l1").append(String.join(",", g(s, o, "acceptDate"),
                g(s, o, "orderCode"), g(s, o, "orderType"), g(s, o, "recordTime"), g(s, o, "customer"),
                g(s, o, "address"), g(s, o, "note"), g(s, o, "services"), g(s, o, "total"), g(s, o, "salePrice"),
                rating, eval, "-"));
        int parts = 0;
        for (String[] p : s.table("order_parts")) {
            if (!p[0].equals(g(s, o, "orderCode"))) continue;
            b.append('@').append(String.join(",", Arrays.copyOfRange(p, 1, p.length)));
            parts++;
        }
        if (parts == 0) b.append("@-");
        return b.toString();
    }

    /** n<orderCode>@<rateCode>@<E suggestion>: rates an order once. */
    static Object rate(Request r) {
        State s = Backend.state();
        String[] o = s.row("orders", "orderCode", r.r(0).trim());
        if (o == null || !RATING.containsKey(r.r(1)) || RATING.containsKey(g(s, o, "rating"))) return "n0";
        s.set("orders", o, "rating", r.r(1));
        s.set("orders", o, "evaluation", Backend.clean(r.e(2).trim()));
        return "n1";
    }

    // ---- vehicles, device places, parts ----

    /** T<user>: the service vehicles of the user's office (factory staff: all); each poll moves the
     *  moving ones one 10 s step along their heading. */
    static Object vehicles(Request r) {
        State s = Backend.state();
        State.User u = s.user(r.r(0));
        if (u == null) return "T0";
        State.Company home = s.company(u.companyID);
        boolean all = !u.role.equals("0001") && u.role.compareTo("0199") <= 0;
        List<String> out = new ArrayList<>();
        String t = Backend.now("yyyy-MM-dd HH:mm:ss");
        for (String[] v : s.table("vehicles")) {
            if (!all && (home == null || !s.get("vehicles", v, "office").equals(home.office))) continue;
            double speed = Double.parseDouble(s.get("vehicles", v, "speed"));
            if (speed > 0) {
                double km = speed * 10 / 3600.0, dir = Math.toRadians(Double.parseDouble(s.get("vehicles", v, "direction")));
                double lat = Double.parseDouble(s.get("vehicles", v, "lat"));
                double lon = Double.parseDouble(s.get("vehicles", v, "lon"));
                s.set("vehicles", v, "lat", String.format("%.6f", lat + km * Math.cos(dir) / 111.0));
                s.set("vehicles", v, "lon", String.format("%.6f", lon + km * Math.sin(dir) / (111.0 * Math.cos(Math.toRadians(lat)))));
                s.set("vehicles", v, "statusTime", t);
            }
            out.add(String.join(",", s.get("vehicles", v, "status"), s.get("vehicles", v, "lon"),
                    s.get("vehicles", v, "lat"), s.get("vehicles", v, "speed"), s.get("vehicles", v, "carNumber"),
                    s.get("vehicles", v, "statusTime"), s.get("vehicles", v, "direction"),
                    s.get("vehicles", v, "office"), s.get("vehicles", v, "phone")));
        }
        return out.isEmpty() ? "T0" : "T1" + String.join("@", out);
    }

    /** X<pass>@<user> (MapActivity): the places of the devices the user sees (DevicePlace's 11 fields). */
    static Object devicePlaces(Request r) {
        State s = Backend.state();
        State.User u = s.user(r.r(1));
        if (u == null || !u.role.equals(r.r(0))) return "X0";
        List<String> out = new ArrayList<>();
        String t = Backend.now("yyyy-MM-dd HH:mm");
        for (State.Compressor c : s.compressorsSeenBy(u)) {
            State.Company co = s.company(c.companyID);
            if (c.lon.isEmpty() || c.lat.isEmpty()) continue;
            out.add(String.join(",", c.code, c.type, c.typeID, c.lon, c.lat, t, co.phone, co.name, co.address,
                    co.contact, status(c)));
        }
        return out.isEmpty() ? "X0" : "X1" + String.join("@", out);
    }

    /** Wad2@<code>: a part by product code or serial: one record per batch (code, name, type, batch, serial, stock). */
    static Object part(Request r) {
        State s = Backend.state();
        String[] p = Stock.part(s, Request.decodeRaw(r.rest).trim());
        if (p == null) return "W0未找到该配件";
        String code = s.get("parts", p, "productCode");
        Map<String, Double> batches = new LinkedHashMap<>();
        for (String[] w : s.table("warehouseStock")) {
            if (s.get("warehouseStock", w, "productCode").equals(code)) {
                batches.merge(s.get("warehouseStock", w, "batch"), Double.parseDouble(s.get("warehouseStock", w, "stock")), Double::sum);
            }
        }
        if (batches.isEmpty()) batches.put("-", 0.0);
        List<String> out = new ArrayList<>();
        for (Map.Entry<String, Double> b : batches.entrySet()) {
            out.add(String.join(",", code, s.get("parts", p, "name"), s.get("parts", p, "type"), b.getKey(),
                    s.get("parts", p, "serial"), String.valueOf(b.getValue().longValue())));
        }
        return "W1" + String.join("@", out);
    }
}
