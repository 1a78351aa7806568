// Part of the backend replacement (stands in for the company's servers): machine stock, after-sales stock, parts and warehouses, shortages, finished records.
package backend;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Commands of machine stock, after-sales stock, parts and warehouses, shortages and finished records (tables in seed-stock.txt; `f` is in Accounts). */
public final class Stock {
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("y-M-d");

    private Stock() {
    }

    public static void register() {
        Backend.on(9002, "u", Stock::machineStock);
        Backend.on(9002, "v", Stock::modelDetail);
        Backend.on(9002, "w", Stock::afterSales);
        Backend.on(9002, "p", Stock::personal);
        Backend.on(9002, "b", Stock::part);
        Backend.on(9002, "c", Stock::stockOut);
        Backend.on(9002, "g", Stock::stockReturn);
        Backend.on(9002, "q", Stock::shortages);
        Backend.on(9002, "r", Stock::updateShortage);
        Backend.on(9002, "Wap", Stock::newRecord);
        Backend.on(9002, "Wao", Stock::findRecords);
        Backend.on(9002, "/", Stock::modelPicture);
    }

    // ---- finished machines ----

    /** u<user>: u1 + newest warehousing date @ rows model,count,reserve,place (of its units),powerKW,code. */
    static Object machineStock(Request r) {
        State s = Backend.state();
        if (s.user(r.r(0)) == null) return "u0";
        StringBuilder b = new StringBuilder();
        String newest = "";
        for (String[] m : s.table("models")) {
            String code = s.get("models", m, "code");
            int count = 0;
            String place = "";
            for (String[] u : s.table("units")) {
                if (!s.get("units", u, "code").equals(code)) continue;
                count++;
                place = s.get("units", u, "place");
                String d = s.get("units", u, "warehousingDate");
                if (d.compareTo(newest) > 0) newest = d;
            }
            b.append('@').append(String.join(",", Backend.clean(s.get("models", m, "model")), String.valueOf(count),
                    s.get("models", m, "reserve"), Backend.clean(place), s.get("models", m, "powerKW"), code));
        }
        if (b.length() == 0) return "u0";
        return "u1" + newest + b;
    }

    /** v<E code>@<user>: v1 + weight,length,width,height,FAD,outlet @ units date,model,place,machineCode,remark. */
    static Object modelDetail(Request r) {
        State s = Backend.state();
        String[] m = s.row("models", "code", r.e(0));
        if (m == null) return "v0";
        StringBuilder b = new StringBuilder("v1");
        b.append(String.join(",", s.get("models", m, "weight"), s.get("models", m, "length"), s.get("models", m, "width"),
                s.get("models", m, "height"), s.get("models", m, "FAD"), s.get("models", m, "outlet")));
        for (String[] u : s.table("units")) {
            if (!s.get("units", u, "code").equals(r.e(0))) continue;
            String remark = Backend.clean(s.get("units", u, "remark"));
            b.append('@').append(String.join(",", s.get("units", u, "warehousingDate"), Backend.clean(s.get("models", m, "model")),
                    s.get("units", u, "place"), s.get("units", u, "machineCode"), remark.isEmpty() ? "-" : remark));
        }
        return b.toString();
    }

    /** GET /?id=99999&<E model name> on 9002 (FinishedInfoActivity): the model's picture. */
    static Object modelPicture(Request r) throws Exception {
        State s = Backend.state();
        int amp = r.query.indexOf('&');
        String[] m = amp < 0 ? null : s.row("models", "model", Request.gb(r.query.substring(amp + 1)));
        if (m == null || s.get("models", m, "picture").isEmpty()) return "00";
        return Backend.file(s.get("models", m, "picture"));
    }

    // ---- after-sales stock ----

    /** w<mode>: "w1@" + rows name,company,type,count,booked (the app drops three characters). */
    static Object afterSales(Request r) {
        State s = Backend.state();
        StringBuilder b = new StringBuilder();
        for (String[] a : s.table("afterSales")) {
            if (!s.get("afterSales", a, "mode").equals(r.rest)) continue;
            b.append('@').append(String.join(",", Backend.clean(s.get("afterSales", a, "name")), Backend.clean(s.get("afterSales", a, "company")),
                    Backend.clean(s.get("afterSales", a, "type")), s.get("afterSales", a, "count"), s.get("afterSales", a, "booked")));
        }
        return b.length() == 0 ? "w0" : "w1" + b;
    }

    // ---- parts ----

    /** p<user>: p1 + rows serial,name,type,batch,count(.00),productCode,unitCode of the user's own stock. */
    static Object personal(Request r) {
        State s = Backend.state();
        List<String> rows = new ArrayList<>();
        for (String[] p : s.table("personalStock")) {
            if (!s.get("personalStock", p, "account").equals(r.r(0))) continue;
            double n = num(s.get("personalStock", p, "count"));
            String[] part = s.row("parts", "productCode", s.get("personalStock", p, "productCode"));
            if (n <= 0 || part == null) continue;
            rows.add(String.join(",", s.get("parts", part, "serial"), Backend.clean(s.get("parts", part, "name")),
                    Backend.clean(s.get("parts", part, "type")), s.get("personalStock", p, "batch"), String.format("%.2f", n),
                    s.get("parts", part, "productCode"), s.get("parts", part, "unitCode")));
        }
        return rows.isEmpty() ? "p0" : "p1" + String.join("@", rows);
    }

    /** b<serial>: b1 + serial,name,type,unitCode,productCode @ rows batch,warehouse,stock,price. */
    static Object part(Request r) {
        State s = Backend.state();
        String[] part = part(s, Request.decodeRaw(r.rest).trim());
        if (part == null) return "b0";
        String code = s.get("parts", part, "productCode");
        StringBuilder b = new StringBuilder("b1").append(String.join(",", s.get("parts", part, "serial"),
                Backend.clean(s.get("parts", part, "name")), Backend.clean(s.get("parts", part, "type")), s.get("parts", part, "unitCode"), code));
        int n = 0;
        for (String[] w : s.table("warehouseStock")) {
            if (!s.get("warehouseStock", w, "productCode").equals(code)) continue;
            b.append('@').append(String.join(",", s.get("warehouseStock", w, "batch"), s.get("warehouseStock", w, "warehouse"),
                    String.format("%.2f", num(s.get("warehouseStock", w, "stock"))), s.get("warehouseStock", w, "price")));
            n++;
        }
        return n == 0 ? "b0" : b.toString();
    }

    /** c<employee>@<n>@<E n x (productCode@unit@warehouse@batch@qty)>: warehouse stock → the employee's own stock. */
    static Object stockOut(Request r) {
        State s = Backend.state();
        State.User u = employee(s, r.r(0));
        List<String[]> parts = parts(r);
        if (u == null || parts == null) return "c0";
        for (String[] p : parts) {
            String[] w = stockRow(s, p[0], p[2], p[3]);
            if (w == null || num(s.get("warehouseStock", w, "stock")) < num(p[4])) return "c0";
        }
        for (String[] p : parts) {
            String[] w = stockRow(s, p[0], p[2], p[3]);
            s.set("warehouseStock", w, "stock", fmt(num(s.get("warehouseStock", w, "stock")) - num(p[4])));
            addPersonal(s, u.account, p[0], p[3], num(p[4]));
        }
        return "c1";
    }

    /** g<employee>@<n>@<E n x (productCode@unit@warehouse@batch@qty)>: the employee's own stock → warehouse. */
    static Object stockReturn(Request r) {
        State s = Backend.state();
        State.User u = employee(s, r.r(0));
        List<String[]> parts = parts(r);
        if (u == null || parts == null) return "g0";
        for (String[] p : parts) {
            String[] own = personalRow(s, u.account, p[0], p[3]);
            if (own == null || num(s.get("personalStock", own, "count")) < num(p[4]) || s.row("parts", "productCode", p[0]) == null) return "g0";
        }
        for (String[] p : parts) {
            addPersonal(s, u.account, p[0], p[3], -num(p[4]));
            String[] w = stockRow(s, p[0], p[2], p[3]);
            if (w == null) {
                String price = "0.00";
                String[] any = s.row("warehouseStock", "productCode", p[0]);
                if (any != null) price = s.get("warehouseStock", any, "price");
                s.table("warehouseStock").add(new String[]{p[0], p[2], p[3], fmt(num(p[4])), price});
            } else {
                s.set("warehouseStock", w, "stock", fmt(num(s.get("warehouseStock", w, "stock")) + num(p[4])));
            }
        }
        return "g1";
    }

    private static State.User employee(State s, String code) {
        for (State.User u : s.users) if (!code.isEmpty() && u.employeeCode.equals(code)) return u;
        return null;
    }

    /** The n×5 nested list of c/g, or null when malformed. */
    private static List<String[]> parts(Request r) {
        int n;
        try {
            n = Integer.parseInt(r.r(1));
        } catch (NumberFormatException e) {
            return null;
        }
        String[] f = Request.gb(r.raw(2)).split("@", -1);
        if (n <= 0 || f.length != n * 5) return null;
        List<String[]> l = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            String[] p = Arrays.copyOfRange(f, i * 5, i * 5 + 5);
            if (num(p[4]) <= 0) return null;
            l.add(p);
        }
        return l;
    }

    private static String[] stockRow(State s, String code, String warehouse, String batch) {
        for (String[] w : s.table("warehouseStock")) {
            if (s.get("warehouseStock", w, "productCode").equals(code) && s.get("warehouseStock", w, "warehouse").equals(warehouse)
                    && s.get("warehouseStock", w, "batch").equals(batch)) return w;
        }
        return null;
    }

    /** A user's own stock of a part (productCode and batch), or null. */
    static String[] personalRow(State s, String account, String code, String batch) {
        for (String[] p : s.table("personalStock")) {
            if (s.get("personalStock", p, "account").equals(account) && s.get("personalStock", p, "productCode").equals(code)
                    && s.get("personalStock", p, "batch").equals(batch)) return p;
        }
        return null;
    }

    private static void addPersonal(State s, String account, String code, String batch, double qty) {
        String[] p = personalRow(s, account, code, batch);
        if (p == null) s.table("personalStock").add(new String[]{account, code, batch, fmt(qty)});
        else s.set("personalStock", p, "count", fmt(num(s.get("personalStock", p, "count")) + qty));
    }

    /** A part by product code or serial (any case), or null. */
    static String[] part(State s, String key) {
        for (String[] p : s.table("parts")) {
            if (s.get("parts", p, "serial").equalsIgnoreCase(key) || s.get("parts", p, "productCode").equalsIgnoreCase(key)) return p;
        }
        return null;
    }

    // ---- shortages ----

    /** q<start>@<end>@<user>: q1 + the user's (buyer's) shortage records dated in [start, end]. */
    static Object shortages(Request r) {
        State s = Backend.state();
        State.User u = s.user(r.r(2));
        LocalDate from = r.day(0, DAY), to = r.day(1, DAY);
        if (from == null || to == null) return "q0";
        List<String> rows = new ArrayList<>();
        for (String[] q : s.table("shortages")) {
            LocalDate d = LocalDate.parse(s.get("shortages", q, "date"), DAY);
            if (u == null || !s.get("shortages", q, "buyer").equals(u.nameCN) || d.isBefore(from) || d.isAfter(to)) continue;
            String[] f = Arrays.copyOf(q, 15);
            for (int i = 0; i < 15; i++) f[i] = Backend.clean(f[i] == null ? "" : f[i]);
            rows.add(String.join(",", f));
        }
        return rows.isEmpty() ? "q0" : "q1" + String.join("@", rows);
    }

    /** r<listID>@<partID>@<E arrive>@<E delay>@<E buyer>@<True|False>@<E remark>@<listNewID>. */
    static Object updateShortage(Request r) {
        State s = Backend.state();
        if (r.n() < 8) return "r0";
        for (String[] q : s.table("shortages")) {
            if (s.get("shortages", q, "listID").equals(r.r(0)) && s.get("shortages", q, "partID").equals(r.r(1))
                    && s.get("shortages", q, "listNewID").equals(r.r(7))) {
                s.set("shortages", q, "arriveDate", Backend.clean(r.e(2)));
                s.set("shortages", q, "delayDate", Backend.clean(r.e(3)));
                s.set("shortages", q, "buyer", Backend.clean(r.e(4)));
                s.set("shortages", q, "finish", r.r(5).equals("True") ? "True" : "False");
                s.set("shortages", q, "remark", Backend.clean(r.e(6)));
                return "r1";
            }
        }
        return "r0";
    }

    // ---- finished records ----

    /** Wap<user>@<E type>@<E machine>@<E DTU>@<E remark>@<n>@<E n x (typeCode@SN@name@company)>, multipart "photo" files. */
    static Object newRecord(Request r) {
        State s = Backend.state();
        String type = r.e(1), machine = Backend.clean(r.e(2)).trim();
        int n;
        try {
            n = Integer.parseInt(r.r(5));
        } catch (NumberFormatException e) {
            return "W0";
        }
        String[] f = n == 0 ? new String[0] : Request.gb(r.raw(6)).split("@", -1);
        if (s.user(r.r(0)) == null || machine.isEmpty() || f.length != n * 4
                || !(type.equals("入库记录") || type.equals("出货记录"))) return "W0";
        List<String> parts = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            parts.add(String.join(";", Backend.clean(f[i * 4]).replace(";", " "), Backend.clean(f[i * 4 + 1]).replace(";", " "),
                    Backend.clean(f[i * 4 + 2]).replace(";", " "), Backend.clean(f[i * 4 + 3]).replace(";", " ")).replace("/", " "));
        }
        int id = 0;
        for (String[] rec : s.table("finishedRecords")) id = Math.max(id, Integer.parseInt(s.get("finishedRecords", rec, "id")));
        id++;
        List<String> paths = new ArrayList<>();
        for (byte[] photo : r.files) {
            String path = "finished/" + id + "_" + (paths.size() + 1) + ".jpg";
            s.uploads.put(path, photo);
            paths.add(path);
        }
        s.table("finishedRecords").add(new String[]{String.valueOf(id), machine, type, Backend.clean(r.e(3)).trim(),
                String.join("/", parts), String.join(" ", paths), Backend.clean(r.e(4)),
                Backend.now("yyyyMMddHHmm"), r.r(0)});
        return "W1";
    }

    /** Wao<E text, upper-cased>: W1 + records (machine or DTU code containing the text) in "<0<"/"<1<" form. */
    static Object findRecords(Request r) {
        State s = Backend.state();
        String text = Request.gb(r.rest).trim().toUpperCase();
        if (text.isEmpty()) return "W0";
        List<String> recs = new ArrayList<>();
        for (String[] rec : s.table("finishedRecords")) {
            String machine = s.get("finishedRecords", rec, "machineCode"), dtu = s.get("finishedRecords", rec, "DTUCode");
            if (!machine.toUpperCase().contains(text) && !dtu.toUpperCase().contains(text)) continue;
            List<String> parts = new ArrayList<>();
            for (String p : s.get("finishedRecords", rec, "parts").split("/")) {
                if (!p.isEmpty()) parts.add(String.join("<3<", p.split(";", -1)));
            }
            List<String> urls = new ArrayList<>();
            for (String p : s.get("finishedRecords", rec, "photos").split(" ")) {
                if (!p.isEmpty()) urls.add("http://" + r.host + ":9004/" + p);
            }
            recs.add(String.join("<1<", machine, s.get("finishedRecords", rec, "listType"), dtu, String.join("<2<", parts),
                    String.join("<2<", urls), "", "", "", s.get("finishedRecords", rec, "remark"),
                    s.get("finishedRecords", rec, "time"), s.get("finishedRecords", rec, "account")));
        }
        return recs.isEmpty() ? "W0" : "W1" + String.join("<0<", recs);
    }

    // ---- helpers ----

    static double num(String t) {
        try {
            return Double.parseDouble(t.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static String fmt(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
    }
}
