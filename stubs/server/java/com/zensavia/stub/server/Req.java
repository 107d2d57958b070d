// Stand-in for the app's back end: one parsed request (query, form or multipart body, path segments, token).
package com.zensavia.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/** A request as the handlers see it; {@link Fail} carries the result code of an error reply. */
final class Req {

    /** An error reply: HTTP 200 with this result code and message. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** An uploaded file. */
    static final class Part {
        final String filename, contentType;
        final byte[] bytes;

        Part(String filename, String contentType, byte[] bytes) {
            this.filename = filename;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    String method, path, token;
    boolean https;
    final Map<String, String> params = new HashMap<>(), vars = new HashMap<>(), headers = new HashMap<>();
    final Map<String, Part> files = new HashMap<>();
    /** The caller's account, when a known token came with the request. */
    JSONObject account;

    static Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getPath();
        r.https = ex instanceof HttpsExchange;
        for (String h : new String[] {"SOLMUS-TOKEN", "If-None-Match", "Content-Type"}) {
            String v = ex.getRequestHeaders().getFirst(h);
            if (v != null) {
                r.headers.put(h, v);
            }
        }
        form(ex.getRequestURI().getRawQuery(), r.params);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = r.headers.getOrDefault("Content-Type", "");
        if (type.startsWith("multipart/form-data")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (m.find()) {
                r.multipart(body, m.group(1));
            }
        } else if (body.length > 0) {
            form(new String(body, StandardCharsets.UTF_8), r.params);
        }
        String t = r.headers.get("SOLMUS-TOKEN");
        r.token = t != null && !t.isEmpty() ? t : r.params.get("token");
        return r;
    }

    private static void form(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private void multipart(byte[] b, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(b, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 >= b.length || (b[start] == '-' && b[start + 1] == '-')) {
                return;
            }
            int next = indexOf(b, delim, start), headEnd = indexOf(b, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                return;
            }
            String head = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] value = Arrays.copyOfRange(b, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = attr(head, "(?<![a-zA-Z])name=\"([^\"]*)\""), file = attr(head, "filename=\"([^\"]*)\"");
            if (name != null && file != null) {
                files.put(name, new Part(file, attr(head, "(?i)content-type:\\s*([^\\r\\n]+)"), value));
            } else if (name != null) {
                params.put(name, new String(value, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String head, String regex) {
        Matcher m = Pattern.compile(regex).matcher(head);
        return m.find() ? m.group(1).trim() : null;
    }

    private static int indexOf(byte[] b, byte[] what, int from) {
        outer:
        for (int i = from; i <= b.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (b[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---- what handlers ask for ----

    String p(String key) {
        String v = params.get(key);
        return v == null ? "" : v.trim();
    }

    /** A required parameter: 400 when missing or empty. */
    String need(String key) {
        String v = p(key);
        if (v.isEmpty()) {
            throw new Fail(400, "Missing " + key);
        }
        return v;
    }

    int num(String key, int fallback) {
        try {
            return Integer.parseInt(p(key));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    String var(String name) {
        return vars.get(name);
    }

    /** The caller's member id, or null before login. */
    String viewer() {
        return account == null ? null : account.optString("_memberId");
    }

    /** The caller's member id on user-scoped calls: 401 without a valid SOLMUS-TOKEN. */
    String me() {
        if (account == null) {
            throw new Fail(401, token == null ? "Please log in" : "Your session has expired, please log in again");
        }
        return account.optString("_memberId");
    }
}
