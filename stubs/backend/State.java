// Part of the backend replacement (stands in for the company's servers): its in-memory state.
package backend;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * State of the replacement, loaded from seed.txt and then every seed-*.txt of the seed folder.
 * Format: "[table]" starts a section; the first "#" line right after it names the columns; every
 * other line is a row, fields split by '|' and trimmed; other "#" lines and blank lines are skipped.
 * users, companies, compressors, registers and release become the typed objects below (which are
 * then the only copy); every other section stays in {@link #tables} as rows of strings.
 */
public final class State {

    public static final class User {
        public String account, password, role, companyID, xtbCode, nameCN, fatherRight, rights, employeeCode;
    }

    public static final class Company {
        public String id, name, account, address, contact, phone, secret, office, officePhone, kind;
        /** Accounts of the agents/staff this company is assigned to. */
        public final List<String> staff = new ArrayList<>();
    }

    public static final class Compressor {
        public String comID, code, companyID, type, oem, typeID, lon, lat;
        /** The 128 register words of the device poll. */
        public final int[] regs = new int[128];

        /** The poll reply: 128 words as 512 lowercase hex chars. */
        public String poll() {
            StringBuilder b = new StringBuilder(512);
            for (int w : regs) b.append(String.format("%04x", w & 0xffff));
            return b.toString();
        }

        /** Power-frequency unit (polled by JK_PowerFActivity). */
        public boolean gp() {
            return type.indexOf("(工频)") > 0 || type.indexOf("(GP)") > 0;
        }

        /** Run hours as the poll shows them. */
        public int runHours() {
            return gp() ? regs[2] : regs[125];
        }

        /** Running: status word 113 bit 0x80, or a power-frequency unit's word 7 bit 0x2. */
        public boolean running() {
            return gp() ? (regs[7] & 0x2) != 0 : (regs[113] & 0x80) != 0;
        }
    }

    public final Map<String, List<String[]>> tables = new LinkedHashMap<>();
    public final Map<String, List<String>> columns = new HashMap<>();
    public final List<User> users = new ArrayList<>();
    public final List<Company> companies = new ArrayList<>();
    public final List<Compressor> compressors = new ArrayList<>();
    /** Start values of the register words (the "*" row of [registers]), for compressors bound later. */
    public final int[] defaultRegs = new int[128];
    /** App release: the version update.xml and login [10] announce, and the prompt flags. */
    public String newVersion, updateCheck;
    public final List<String> descriptions = new ArrayList<>();
    /** REST tokens → userNameCN. */
    public final Map<String, String> tokens = new HashMap<>();
    /** Heartbeat: ids of the [faults] rows already pushed, by XTB code. */
    public final Map<String, Set<String>> pushed = new HashMap<>();
    /** Uploaded files (signatures, photos, report files) by their path in the URL, without the leading '/'. */
    public final Map<String, byte[]> uploads = new HashMap<>();

    static State load(Path dir) {
        State s = new State();
        s.read(dir.resolve("seed.txt"));
        Set<Path> more = new TreeSet<>();
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(dir, "seed-*.txt")) {
            for (Path p : ds) more.add(p);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (Path p : more) s.read(p);
        s.build();
        return s;
    }

    private void read(Path p) {
        List<String> lines;
        try {
            lines = Files.readAllLines(p, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException("seed file " + p.toAbsolutePath(), e);
        }
        String section = null;
        boolean header = false;
        for (String line : lines) {
            String t = line.trim();
            if (t.isEmpty()) continue;
            if (t.startsWith("[") && t.endsWith("]")) {
                section = t.substring(1, t.length() - 1).trim();
                table(section);
                header = true;
                continue;
            }
            if (t.startsWith("#")) {
                if (header && section != null && !columns.containsKey(section)) {
                    columns.put(section, Arrays.asList(split(t.substring(1))));
                }
                header = false;
                continue;
            }
            header = false;
            if (section != null) table(section).add(split(t));
        }
    }

    private static String[] split(String line) {
        String[] f = line.split("\\|", -1);
        for (int i = 0; i < f.length; i++) f[i] = f[i].trim();
        return f;
    }

    /** The rows of a table (created empty when absent). */
    public List<String[]> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** Index of a column named in the table's header line. */
    public int col(String table, String column) {
        List<String> c = columns.get(table);
        int i = c == null ? -1 : c.indexOf(column);
        if (i < 0) throw new IllegalArgumentException("no column " + column + " in [" + table + "]");
        return i;
    }

    /** A cell by column name ("" when the row is short). */
    public String get(String table, String[] row, String column) {
        int i = col(table, column);
        return i < row.length ? row[i] : "";
    }

    public void set(String table, String[] row, String column, String value) {
        row[col(table, column)] = value;
    }

    /** The first row whose column holds the value, or null. */
    public String[] row(String table, String column, String value) {
        for (String[] r : table(table)) if (get(table, r, column).equals(value)) return r;
        return null;
    }

    /** A new row of empty cells, one per column, added at the end of the table. */
    public String[] newRow(String table) {
        String[] r = new String[columns.get(table).size()];
        Arrays.fill(r, "");
        table(table).add(r);
        return r;
    }

    private void build() {
        for (String[] r : take("users")) {
            User u = new User();
            u.account = get("users", r, "account");
            u.password = get("users", r, "password");
            u.role = get("users", r, "role");
            u.companyID = get("users", r, "companyID");
            u.xtbCode = get("users", r, "xtbCode");
            u.nameCN = get("users", r, "nameCN");
            u.fatherRight = get("users", r, "fatherRight");
            u.rights = get("users", r, "rights");
            u.employeeCode = get("users", r, "employeeCode");
            users.add(u);
        }
        for (String[] r : take("companies")) {
            Company c = new Company();
            c.id = get("companies", r, "id");
            c.name = get("companies", r, "name");
            c.account = get("companies", r, "account");
            c.address = get("companies", r, "address");
            c.contact = get("companies", r, "contact");
            c.phone = get("companies", r, "phone");
            c.secret = get("companies", r, "secret");
            c.office = get("companies", r, "office");
            c.officePhone = get("companies", r, "officePhone");
            c.kind = get("companies", r, "kind");
            for (String a : get("companies", r, "staff").split(";")) if (!a.isEmpty()) c.staff.add(a);
            companies.add(c);
        }
        Map<String, String> regs = new HashMap<>();
        for (String[] r : take("registers")) regs.put(get("registers", r, "comID"), get("registers", r, "words"));
        words(defaultRegs, regs.get("*"));
        for (String[] r : take("compressors")) {
            Compressor c = new Compressor();
            c.comID = get("compressors", r, "comID");
            c.code = get("compressors", r, "code");
            c.companyID = get("compressors", r, "companyID");
            c.type = get("compressors", r, "type");
            c.oem = get("compressors", r, "oem");
            c.typeID = get("compressors", r, "typeID");
            c.lon = get("compressors", r, "lon");
            c.lat = get("compressors", r, "lat");
            words(c.regs, regs.get("*"));
            words(c.regs, regs.get(c.comID));
            compressors.add(c);
        }
        List<String[]> rel = take("release");
        String[] r = rel.isEmpty() ? new String[]{"auto", "0000", ""} : rel.get(0);
        newVersion = get("release", r, "newVersion");
        if (newVersion.equals("auto")) newVersion = appVersion() + ".1"; // a longer string with the same start compares greater
        updateCheck = get("release", r, "updateCheck");
        for (String d : get("release", r, "description").split(";")) if (!d.isEmpty()) descriptions.add(d);
    }

    private List<String[]> take(String table) {
        List<String[]> rows = tables.remove(table);
        return rows == null ? new ArrayList<>() : rows;
    }

    private static void words(int[] regs, String spec) {
        if (spec == null) return;
        for (String kv : spec.split(";")) {
            int eq = kv.indexOf('=');
            if (eq > 0) regs[Integer.parseInt(kv.substring(0, eq).trim())] = Integer.parseInt(kv.substring(eq + 1).trim());
        }
    }

    /** The app's versionName, read from the manifest (the string the app compares newVersion with). */
    static String appVersion() {
        try {
            String m = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), StandardCharsets.UTF_8);
            Matcher v = Pattern.compile("android:versionName=\"([^\"]*)\"").matcher(m);
            if (v.find()) return v.group(1);
        } catch (IOException e) {
            // no manifest here (backend run alone elsewhere)
        }
        return "1.0";
    }

    // ---- lookups ----

    public User user(String account) {
        for (User u : users) if (u.account.equals(account)) return u;
        return null;
    }

    public User userByXtb(String xtb) {
        for (User u : users) if (u.xtbCode.equals(xtb)) return u;
        return null;
    }

    public User userByName(String nameCN) {
        for (User u : users) if (u.nameCN.equals(nameCN)) return u;
        return null;
    }

    public Company company(String id) {
        for (Company c : companies) if (c.id.equals(id)) return c;
        return null;
    }

    public Company companyByName(String name) {
        for (Company c : companies) if (c.name.equals(name)) return c;
        return null;
    }

    public Company companyByAccount(String account) {
        for (Company c : companies) if (c.account.equals(account)) return c;
        return null;
    }

    public Compressor compressor(String comID) {
        for (Compressor c : compressors) if (c.comID.equals(comID)) return c;
        return null;
    }

    public Compressor compressorByCode(String code) {
        for (Compressor c : compressors) if (c.code.equalsIgnoreCase(code)) return c;
        return null;
    }

    public List<Compressor> compressorsOf(String companyID) {
        List<Compressor> l = new ArrayList<>();
        for (Compressor c : compressors) if (c.companyID.equals(companyID)) l.add(c);
        return l;
    }

    /** The compressors of the companies the user sees. */
    public List<Compressor> compressorsSeenBy(User u) {
        List<Compressor> l = new ArrayList<>();
        for (Compressor c : compressors) if (sees(u, company(c.companyID))) l.add(c);
        return l;
    }

    /** The companies the user sees whose name holds the text (any case); none for an empty text. */
    public List<Company> companiesNamed(User u, String text) {
        String t = text.trim().toLowerCase(Locale.ROOT);
        List<Company> l = new ArrayList<>();
        for (Company c : companies) if (!t.isEmpty() && c.name.toLowerCase(Locale.ROOT).contains(t) && sees(u, c)) l.add(c);
        return l;
    }

    /** Role filter: a customer sees its own company, an agent (> 0199) the companies assigned to it,
     *  factory staff (0002, 0003, 0199) every customer company. */
    public boolean sees(User u, Company c) {
        if (u == null || c == null) return false;
        if (u.role.equals("0001")) return c.id.equals(u.companyID);
        if (u.role.compareTo("0199") > 0) return c.staff.contains(u.account);
        return c.kind.equals("customer");
    }

    /** Gives an account a new name everywhere it is used as a key (users, companies, all tables). */
    public void rekey(String from, String to) {
        for (User u : users) if (u.account.equals(from)) u.account = to;
        for (Company c : companies) {
            if (c.account.equals(from)) c.account = to;
            if (c.phone.equals(from)) c.phone = to;
            c.staff.replaceAll(a -> a.equals(from) ? to : a);
        }
        for (List<String[]> rows : tables.values()) {
            for (String[] row : rows) for (int i = 0; i < row.length; i++) if (row[i].equals(from)) row[i] = to;
        }
    }

    /** A fresh token text. */
    static String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
