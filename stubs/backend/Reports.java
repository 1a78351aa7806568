// Part of the backend replacement (stands in for the company's servers): the REST report service of the report web pages.
package backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the pages assets/dist (defect reports) and assets/sr (sales report) post and list.
 * The defect pages send the token the app handed them (setToken, from /access_token); the sales page
 * has no token in its contract and names its reporter (android.getUsername()), who must be a user.
 */
public final class Reports {
    static final String T = "reports";
    static final List<String> KINDS = Arrays.asList("incoming_material", "process", "test", "after_sale", "sale");

    private Reports() {
    }

    public static void register() {
        Backend.on(Backend.REST, "/report/file", Reports::file);
        Backend.on(Backend.REST, "/report/list", Reports::list);
        Backend.on(Backend.REST, "/report", Reports::submit);
    }

    /** The user a request acts for: the token's user, or (sales page) a known reporter name. */
    static String who(Request r, boolean byName) {
        State s = Backend.state();
        String t = r.param("token");
        if (t != null && s.tokens.containsKey(t)) return s.tokens.get(t);
        String name = r.param("reporter");
        return byName && name != null && s.userByName(name) != null ? name : null;
    }

    /** POST /report/file?token=|reporter= (multipart, one file) → its URL; GET /report/file/<name> → the file. */
    static Object file(Request r) {
        State s = Backend.state();
        if (r.method.equals("GET")) {
            byte[] b = s.uploads.get(r.path.substring(1));
            return b == null ? Backend.json(1000, null, "no such file") : b;
        }
        if (who(r, true) == null) return Backend.json(1000, null, "not signed in");
        if (r.file == null) return Backend.json(1000, null, "no file");
        String ext = r.fileName == null || r.fileName.lastIndexOf('.') < 0 ? ""
                : r.fileName.substring(r.fileName.lastIndexOf('.')).toLowerCase().replaceAll("[^.a-z0-9]", "");
        String path = "report/file/" + (s.uploads.size() + 1) + ext;
        s.uploads.put(path, r.file);
        return Backend.json(200, "http://" + r.host + ":" + Backend.REST + "/" + path, "ok");
    }

    /** POST /report: kind, code, title, quantity, detail, phone, dept, images (URLs joined by ","), video. */
    static Object submit(Request r) {
        State s = Backend.state();
        String kind = r.param("kind");
        String name = who(r, "sale".equals(kind));
        if (name == null) return Backend.json(1000, null, "not signed in");
        if (!KINDS.contains(kind)) return Backend.json(1000, null, "unknown kind");
        if (p(r, "detail").isEmpty()) return Backend.json(1000, null, "detail is empty");
        String id = String.valueOf(s.table(T).size() + 1);
        String dept = p(r, "dept");
        if (dept.isEmpty()) {
            State.User u = s.userByName(name);
            State.Company c = u == null ? null : s.company(u.companyID);
            dept = c == null ? "" : c.name;
        }
        String time = Backend.now("yyyy-MM-dd HH:mm");
        String[] row = s.newRow(T);
        String[][] v = {{"id", id}, {"kind", kind}, {"reporter", name}, {"dept", dept}, {"phone", p(r, "phone")},
                {"time", time}, {"code", p(r, "code")}, {"title", p(r, "title")}, {"quantity", p(r, "quantity")},
                {"detail", p(r, "detail")}, {"images", p(r, "images")}, {"video", p(r, "video")}};
        for (String[] kv : v) s.set(T, row, kv[0], kv[1]);
        return Backend.json(200, id, "ok");
    }

    /** GET /report/list?token=[&kind=] → every stored report, newest first. */
    static Object list(Request r) {
        State s = Backend.state();
        if (who(r, false) == null) return Backend.json(1000, null, "not signed in");
        String kind = r.param("kind");
        List<Object> out = new ArrayList<>();
        for (String[] row : s.table(T)) {
            if (kind != null && !kind.isEmpty() && !kind.equals(s.get(T, row, "kind"))) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            for (String c : s.columns.get(T)) m.put(c, s.get(T, row, c));
            out.add(0, m);
        }
        return Backend.json(200, out, "ok");
    }

    private static String p(Request r, String name) {
        String v = r.param(name);
        return v == null ? "" : v.trim();
    }
}
