package server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One request to the stand-in server: its parameters (query, url-encoded form and multipart text
 * parts together), cookies and host, and the ways to answer it. JSON answers use the app's
 * envelope: {"code":0,"data":...} on success, {"code":n,"msg":...} on failure.
 */
public final class Call {
    private static final Gson GSON = new Gson();
    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");

    final HttpExchange exchange;
    final Users users;
    final byte[] body;
    private final Map<String, String> params = new HashMap<>();

    /**
     * The body is read in full before any parsing, and the query is parsed before the form. A form
     * field with the same name as a query parameter therefore overwrites it in the shared map.
     */
    Call(HttpExchange exchange, Users users) throws IOException {
        this.exchange = exchange;
        this.users = users;
        this.body = readAll(exchange.getRequestBody());
        parseEncoded(exchange.getRequestURI().getRawQuery());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseEncoded(new String(body, StandardCharsets.UTF_8));
        } else if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(type.substring(type.indexOf("boundary=") + 9));
        }
    }

    public Users users() {
        return users;
    }

    public String path() {
        return exchange.getRequestURI().getPath();
    }

    /** The last path segment, e.g. "42" for /chapters/7/42. */
    public String lastSegment() {
        String path = path();
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public String param(String name) {
        String value = params.get(name);
        // An empty value counts as absent, so "page=" reads as null. intParam then passes that
        // null to parseInt, which throws NumberFormatException and yields the default.
        return value == null || value.isEmpty() ? null : value;
    }

    public int intParam(String name, int def) {
        try {
            return Integer.parseInt(param(name));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /** Absolute URL on this server for a path without a leading slash, as the client reached it. */
    public String url(String path) {
        return "http://" + host() + "/" + path;
    }

    /** The host the client used, e.g. "127.0.0.1:8642". */
    public String host() {
        String host = header("Host");
        return host != null ? host : "127.0.0.1:" + exchange.getLocalAddress().getPort();
    }

    public String cookie(String name) {
        List<String> headers = exchange.getRequestHeaders().get("Cookie");
        if (headers == null) {
            return null;
        }
        for (String header : headers) {
            for (String pair : header.split(";")) {
                String[] kv = pair.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(name)) {
                    return kv[1];
                }
            }
        }
        return null;
    }

    public void setCookie(String name, String value) {
        exchange.getResponseHeaders().add("Set-Cookie", name + "=" + value + "; Path=/");
    }

    /** Answers {"code":0,"data":data}. */
    public void ok(Object data) throws IOException {
        Map<String, Object> envelope = new LinkedHashMap<>();
        envelope.put("code", 0);
        envelope.put("data", data);
        json(envelope);
    }

    /** Answers the server's error envelope. */
    public void fail(int code, String msg) throws IOException {
        json(obj("code", code, "msg", msg));
    }

    public void json(Object whole) throws IOException {
        send(200, "application/json; charset=utf-8", GSON.toJson(whole).getBytes(StandardCharsets.UTF_8));
    }

    public void html(String title, String bodyHtml) throws IOException {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1>" + bodyHtml + "</body></html>";
        send(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    public void send(int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // For HttpExchange, a length of -1 means no body follows, while 0 would announce a chunked
        // body of unknown length. This is why an empty answer is mapped to -1.
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A JSON object from key/value pairs, keys in the given order; null values are left out. */
    public static Map<String, Object> obj(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    public static List<Object> list(Object... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    public static Gson gson() {
        return GSON;
    }

    private void parseEncoded(String encoded) throws UnsupportedEncodingException {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
    }

    private void parseMultipart(String boundary) {
        String text = new String(body, StandardCharsets.UTF_8);
        for (String part : text.split("--" + Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = PART_NAME.matcher(part);
            // A piece counts only if it has a blank line ending its headers and its name="…" lies
            // inside those headers. The empty preamble and the closing "--" piece fail this test
            // and are skipped. The CRLF that comes before the next boundary is cut from the value.
            if (split > 0 && name.find() && name.start() < split) {
                String value = part.substring(split + 4);
                params.put(name.group(1), value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
