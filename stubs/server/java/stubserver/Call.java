// Plain stand-in for the app's backend: one request, read (host, path, query, body) and answered as JSON.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

final class Call {

    final HttpExchange exchange;
    final String method;
    final String host;
    final String path;
    final Map<String, String> query = new LinkedHashMap<String, String>();
    private String body;
    private boolean replied;

    Call(HttpExchange exchange) {
        this.exchange = exchange;
        method = exchange.getRequestMethod();
        String hostHeader = exchange.getRequestHeaders().getFirst("Host");
        host = hostHeader == null ? "" : hostHeader.replaceFirst(":\\d+$", "").toLowerCase();
        path = exchange.getRequestURI().getRawPath();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
    }

    String param(String name) {
        return query.get(name);
    }

    String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /** The path after the given prefix, without its leading '/'; "" when nothing follows. */
    String rest(String prefix) {
        String rest = path.substring(Math.min(prefix.length(), path.length()));
        return rest.startsWith("/") ? rest.substring(1) : rest;
    }

    String body() throws IOException {
        if (body == null) {
            body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        }
        return body;
    }

    /** The body as a JSON object, or null when it is not one. */
    JsonObject jsonBody() throws IOException {
        try {
            JsonElement json = JsonParser.parseString(body());
            return json.isJsonObject() ? json.getAsJsonObject() : null;
        } catch (JsonParseException e) {
            return null;
        }
    }

    /** True when the method is the given one; otherwise answers 405 and gives false. */
    boolean is(String expected) throws IOException {
        if (expected.equalsIgnoreCase(method)) {
            return true;
        }
        fail(405, "Not allowed", method + " is not allowed on " + path);
        return false;
    }

    void reply(int status, JsonElement json) throws IOException {
        send(status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** An error reply in the shape the app reads: {"status":{"result":"failure","message":{"title","message"}}}. */
    void fail(int status, String title, String message) throws IOException {
        JsonObject result = new JsonObject();
        result.addProperty("result", "failure");
        result.add("message", alert(title, message));
        JsonObject reply = new JsonObject();
        reply.add("status", result);
        reply(status, reply);
    }

    /** The alert the app shows: {"title","message"}. */
    static JsonObject alert(String title, String message) {
        JsonObject alert = new JsonObject();
        alert.addProperty("title", title);
        alert.addProperty("message", message);
        return alert;
    }

    void send(int status, String contentType, byte[] bytes) throws IOException {
        if (replied) {
            return;
        }
        replied = true;
        System.out.println("stub-server: " + method + " " + host + exchange.getRequestURI() + " -> " + status);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
