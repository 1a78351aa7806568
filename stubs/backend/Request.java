// Part of the backend replacement (stands in for the company's servers): one parsed request.
package backend;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A request as handlers see it. For the command protocol: {@link #command} is the raw text after the
 * first "command=" of the raw query; {@link #fields} is the text after the matched prefix split on
 * '@' before any decoding; {@link #e(int)} decodes a field sent as URLEncoder.encode(x, "gb2312"),
 * {@link #r(int)} a field sent raw ('+' kept). Multipart POSTs fill {@link #files} (the first also
 * {@link #file}/{@link #fileName}); REST requests read {@link #param(String)}.
 */
public final class Request {
    private static final Charset GB = Charset.forName("GB18030");

    public final String method, path, query, host;
    /** Raw command, or null when the query has no "command=". */
    public final String command;
    /** The "id" query value (99999, or a compressor's comID). */
    public final String id;
    public final byte[] body;
    public String prefix = "";
    /** Raw text after the prefix, and the same split on '@' (never empty: at least {""}). */
    public String rest = "";
    public String[] fields = {""};
    /** The uploaded files of a multipart POST (the first one also as file/fileName). */
    public final List<byte[]> files = new ArrayList<>();
    public byte[] file;
    public String fileName;
    private Map<String, String> params;

    Request(String method, String path, String query, byte[] body, String contentType, String host) {
        this.method = method;
        this.path = path == null ? "/" : path;
        this.query = query == null ? "" : query;
        this.body = body;
        this.host = host;
        int c = this.query.indexOf("command=");
        command = c < 0 ? null : this.query.substring(c + 8);
        String i = null;
        for (String kv : this.query.split("&")) {
            if (kv.startsWith("id=")) {
                i = kv.substring(3);
                break;
            }
        }
        id = i;
        if (contentType != null && contentType.toLowerCase().startsWith("multipart/form-data")) {
            multipart(contentType);
        }
    }

    /** What the dispatcher matches prefixes against. */
    String key() {
        return command != null ? command : path;
    }

    void setPrefix(String p) {
        prefix = p;
        if (command != null) {
            rest = command.substring(p.length());
            fields = rest.split("@", -1);
        }
    }

    public int n() {
        return fields.length;
    }

    /** Raw field i, or "" when absent. */
    public String raw(int i) {
        return i < fields.length ? fields[i] : "";
    }

    /** Raw fields i.. joined again by '@' (a last field that may hold '@'). */
    public String from(int i) {
        return String.join("@", Arrays.copyOfRange(fields, Math.min(i, fields.length), fields.length));
    }

    /** Field i as a date in that format, or null when it is not one. */
    public LocalDate day(int i, DateTimeFormatter format) {
        try {
            return LocalDate.parse(r(i), format);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Field i sent URL-encoded as GB2312 ('+' is a space). */
    public String e(int i) {
        return decode(raw(i), true, GB);
    }

    /** Field i sent raw: '+' stays, any %XX (or raw high bytes) is read as UTF-8. */
    public String r(int i) {
        return decode(raw(i), false, StandardCharsets.UTF_8);
    }

    /** Decodes a whole text (e.g. {@link #rest}) the way {@link #r(int)} does. */
    public static String decodeRaw(String s) {
        return decode(s, false, StandardCharsets.UTF_8);
    }

    /** Decodes text the way {@link #e(int)} does (for nested lists inside an E field). */
    public static String gb(String s) {
        return decode(s, true, GB);
    }

    static String decode(String s, boolean plusIsSpace, Charset cs) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == '%' && i + 2 < s.length() && hex(s.charAt(i + 1)) >= 0 && hex(s.charAt(i + 2)) >= 0) {
                b.write(hex(s.charAt(i + 1)) * 16 + hex(s.charAt(i + 2)));
                i += 2;
            } else if (ch == '+' && plusIsSpace) {
                b.write(' ');
            } else if (ch < 256) {
                b.write(ch);
            } else {
                byte[] u = String.valueOf(ch).getBytes(StandardCharsets.UTF_8);
                b.write(u, 0, u.length);
            }
        }
        return new String(b.toByteArray(), cs);
    }

    private static int hex(char c) {
        return Character.digit(c, 16);
    }

    /** REST/form parameter from the query (or a url-encoded body), UTF-8. */
    public String param(String name) {
        if (params == null) {
            params = new HashMap<>();
            String all = query;
            if (body != null && body.length > 0 && file == null) {
                all = all + "&" + new String(body, StandardCharsets.UTF_8);
            }
            for (String kv : all.split("&")) {
                int eq = kv.indexOf('=');
                if (eq <= 0) continue;
                try {
                    params.putIfAbsent(URLDecoder.decode(kv.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
                } catch (Exception e) {
                    params.putIfAbsent(kv.substring(0, eq), kv.substring(eq + 1));
                }
            }
        }
        return params.get(name);
    }

    private void multipart(String contentType) {
        int bi = contentType.indexOf("boundary=");
        if (bi < 0 || body == null) return;
        String boundary = contentType.substring(bi + 9).split(";")[0].trim().replace("\"", "");
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, sep, 0);
        while (pos >= 0) {
            int start = pos + sep.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int next = indexOf(body, sep, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataEnd = next - 2 >= headEnd + 4 ? next - 2 : next; // drop the CRLF before the boundary
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, dataEnd);
            String fn = attr(head, "filename");
            if (fn != null) {
                if (file == null) {
                    file = data;
                    fileName = fn;
                }
                files.add(data);
            }
            pos = next;
        }
    }

    private static String attr(String head, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern
                .compile("(?i)[; ]" + name + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }
}
