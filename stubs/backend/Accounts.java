// Part of the backend replacement (stands in for the company's servers): login, accounts, check codes, REST sign-in, app update.
package backend;

import java.nio.charset.StandardCharsets;

/** Commands of start-up, login and accounts (the heartbeat is in Heartbeat). */
public final class Accounts {
    private Accounts() {
    }

    public static void register() {
        Backend.on(9001, "3", Accounts::login);
        Backend.on(9001, "91@", Accounts::setPassword);
        Backend.on(9001, "92@", Accounts::changeAccount);
        Backend.on(9002, "f", Accounts::sendCode);
        Backend.on(9002, "Y", Accounts::passwordByCode);
        Backend.on(Backend.REST, "/reporter/exist", Accounts::reporterExists);
        Backend.on(Backend.REST, "/access_token", Accounts::accessToken);
        Backend.on(8087, "/update.xml", Accounts::updateXml);
    }

    /** 3<phone>@<password>: split at the first '@' (the password may hold one). */
    static Object login(Request r) {
        State s = Backend.state();
        int at = r.rest.indexOf('@');
        if (at < 0) return "30";
        State.User u = s.user(Request.decodeRaw(r.rest.substring(0, at)));
        if (u == null || !u.password.equals(Request.decodeRaw(r.rest.substring(at + 1)))) return "30";
        State.Company c = s.company(u.companyID);
        return "31" + String.join("@", u.role, u.employeeCode.isEmpty() ? "0" : u.employeeCode, c.name,
                u.xtbCode, c.id, c.office, c.officePhone, u.nameCN, u.fatherRight, u.rights,
                s.newVersion + "," + s.updateCheck);
    }

    /** 91@<account>@<account>@<old>@<new>: sets the password when the old one matches. */
    static Object setPassword(Request r) {
        State.User u = Backend.state().user(r.r(0));
        String fresh = Request.decodeRaw(r.from(3));
        if (r.n() < 4 || u == null || !u.password.equals(r.r(2)) || fresh.isEmpty()) return "90";
        u.password = fresh;
        return "91";
    }

    /** 92@<account>@<newAccount>@<old>@<new>: renames the account (everywhere) and sets the password. */
    static Object changeAccount(Request r) {
        State s = Backend.state();
        State.User u = s.user(r.r(0));
        String to = r.r(1);
        String fresh = Request.decodeRaw(r.from(3));
        if (r.n() < 4 || u == null || !u.password.equals(r.r(2)) || fresh.isEmpty()
                || to.length() != 11 || (!to.equals(u.account) && s.user(to) != null)) return "90";
        u.password = fresh;
        s.rekey(u.account, to);
        return "91";
    }

    /** f<key>@<phone>: key = code XOR 1234; the code is "sent" to the phone (recorded in Backend.sentCodes). */
    static Object sendCode(Request r) {
        int key;
        try {
            key = Integer.parseInt(r.r(0));
        } catch (NumberFormatException e) {
            return "f0";
        }
        if (r.r(1).isEmpty()) return "f0";
        Backend.sentCodes.put(r.r(1), String.format("%04d", key ^ 1234));
        return "f1";
    }

    /** Y<phone>@<key> (CodeCheckActivity, forgotten password): the password when key XOR 1234 is the code sent to that phone. */
    static Object passwordByCode(Request r) {
        State.User u = Backend.state().user(r.r(0));
        String sent = Backend.sentCodes.get(r.r(0));
        try {
            if (u == null || sent == null || (Integer.parseInt(r.r(1)) ^ 1234) != Integer.parseInt(sent)) return "Y0";
        } catch (NumberFormatException e) {
            return "Y0";
        }
        Backend.sentCodes.remove(r.r(0));
        return "Y1" + u.password;
    }

    /** REST /reporter/exist?username=&timestamp=&signature= : is there a user of that Chinese name. */
    static Object reporterExists(Request r) {
        String name = r.param("username");
        if (name == null || Backend.state().userByName(name) == null) return Backend.json(1000, null, "no such user");
        return Backend.json(200, true, "ok");
    }

    /** REST /access_token?username=&timestamp=&signature= : a token for the report pages. */
    static Object accessToken(Request r) {
        State s = Backend.state();
        String name = r.param("username");
        if (name == null || s.userByName(name) == null || r.param("timestamp") == null
                || r.param("signature") == null) return Backend.json(1000, null, "no such user");
        String token = State.token();
        s.tokens.put(token, name);
        return Backend.json(200, token, "ok");
    }

    /** update.xml: the release's version, descriptions and the APK on this same host. */
    static Object updateXml(Request r) {
        State s = Backend.state();
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<info>\n");
        b.append("  <version>").append(xml(s.newVersion)).append("</version>\n");
        for (String d : s.descriptions) b.append("  <description>").append(xml(d)).append("</description>\n");
        b.append("  <apkurl>http://").append(r.host).append(":8087/mobo.apk</apkurl>\n</info>\n");
        return b.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String xml(String t) {
        return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
