/*
 * Stand-in for the SDK maker's cloud, which cannot be had here: one small HTTP server on
 * 127.0.0.1 (a free port) with its data files in stubs/host/resources/standin. Tests and the
 * example start it and point ChromaMinerService.Session.BASE_URL at baseUrl().
 */
package com.welnemex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class CloudStandIn {
    public static final String API_KEY = "standin-api-key";
    public static final String SESSION_TOKEN = "standin-session";
    public static final long SUBSCRIPTION_ID = 3;
    public static final long PACKAGE_ID = 44;

    private final HttpServer server;
    private final Set<String> developerTokens = new HashSet<>();

    private CloudStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/signin", this::signIn);
        server.createContext("/devices/", exchange -> file(exchange, "devices/", ".json", API_KEY, "X-Api-Key"));
        server.createContext("/models/", exchange -> file(exchange, "models/", "", API_KEY, "X-Api-Key"));
        server.createContext("/packages/", exchange -> file(exchange, "products-", ".json", SESSION_TOKEN, "X-Session-Token"));
        server.createContext("/filters", this::filters);
    }

    public static CloudStandIn start() throws IOException {
        CloudStandIn cloud = new CloudStandIn();
        cloud.server.start();
        return cloud;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Lets the sign-in accept this developer token; without this call every sign-in is refused.
     */
    public void registerDeveloperToken(String developerToken) {
        developerTokens.add(developerToken);
    }

    private void signIn(HttpExchange exchange) throws IOException {
        JsonObject request = JsonParser.parseString(body(exchange)).getAsJsonObject();
        if (!request.has("developer_token") || !developerTokens.contains(request.get("developer_token").getAsString())) {
            send(exchange, 401, "{\"error\":\"unknown developer token\"}");
            return;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("b2_access_key", API_KEY);
        answer.addProperty("platform_id", "android");
        answer.addProperty("session_token", SESSION_TOKEN);
        answer.addProperty("package_id", PACKAGE_ID);
        answer.addProperty("subscription_id", SUBSCRIPTION_ID);
        send(exchange, 200, answer.toString());
    }

    /**
     * Serves data file prefix + the second path segment + suffix to a caller holding the key.
     */
    private void file(HttpExchange exchange, String prefix, String suffix, String key, String header) throws IOException {
        if (!key.equals(exchange.getRequestHeaders().getFirst(header))) {
            send(exchange, 401, "{\"error\":\"missing or wrong " + header + "\"}");
            return;
        }
        byte[] data = resource(prefix + exchange.getRequestURI().getPath().split("/")[2] + suffix);
        if (data == null) {
            send(exchange, 404, "{\"error\":\"not found\"}");
        } else {
            send(exchange, 200, data);
        }
    }

    /**
     * The attributes still present among the package's products that match the selection: a
     * product matches when, for every selected key, it has one of that key's selected values.
     */
    private void filters(HttpExchange exchange) throws IOException {
        if (!SESSION_TOKEN.equals(exchange.getRequestHeaders().getFirst("X-Session-Token"))) {
            send(exchange, 401, "{\"error\":\"missing or wrong session token\"}");
            return;
        }
        JsonObject request = JsonParser.parseString(body(exchange)).getAsJsonObject();
        if (request.get("subscription_id").getAsLong() != SUBSCRIPTION_ID) {
            send(exchange, 403, "{\"error\":\"no such subscription\"}");
            return;
        }
        byte[] data = resource("products-" + request.get("package_id").getAsLong() + ".json");
        if (data == null) {
            send(exchange, 404, "{\"error\":\"not found\"}");
            return;
        }
        JsonObject selected = request.has("selected") ? request.getAsJsonObject("selected") : new JsonObject();
        Map<String, JsonObject> present = new LinkedHashMap<>();
        for (JsonElement element : JsonParser.parseString(new String(data, StandardCharsets.UTF_8)).getAsJsonArray()) {
            JsonObject product = element.getAsJsonObject();
            if (product.get("inspiration").getAsBoolean() != request.get("inspirations").getAsBoolean()
                    || !matches(product.getAsJsonArray("attributes"), selected)) {
                continue;
            }
            for (JsonElement attribute : product.getAsJsonArray("attributes")) {
                JsonObject a = attribute.getAsJsonObject();
                JsonObject out = new JsonObject();
                out.add("k", a.get("key"));
                out.add("v", a.get("value"));
                out.add("kt", a.get("translatedKey"));
                out.add("vt", a.get("translatedValue"));
                present.put(a.get("key").getAsString() + "\n" + a.get("value").getAsString(), out);
            }
        }
        JsonArray answer = new JsonArray();
        present.values().forEach(answer::add);
        send(exchange, 200, answer.toString());
    }

    private static boolean matches(JsonArray attributes, JsonObject selected) {
        for (Map.Entry<String, JsonElement> selection : selected.entrySet()) {
            boolean found = false;
            for (JsonElement attribute : attributes) {
                JsonObject a = attribute.getAsJsonObject();
                found |= a.get("key").getAsString().equals(selection.getKey())
                        && selection.getValue().getAsJsonArray().contains(a.get("value"));
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = CloudStandIn.class.getResourceAsStream("/standin/" + name)) {
            return in == null ? null : in.readAllBytes();
        }
    }

    private static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        send(exchange, status, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
