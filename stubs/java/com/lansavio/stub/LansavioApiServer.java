/*
 * Stand-in for the Lansavio API, which can't be had here: a small in-memory server with the routes
 * the SDK calls, for runs and tests on this machine. It is not the real service. It stores devices
 * per app, serves the in-app messages of stubs/api/inapp.json (and their images from stubs/api),
 * records opens and poll answers, and prints each request it handles.
 *
 * Start: mvn -q compile exec:java -Dexec.args=8080
 * then run the SDK with -Dlansavio.api.url=http://localhost:8080/
 */
package com.lansavio.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LansavioApiServer {
    private static final File DATA = new File("stubs/api");
    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    /** Devices by id; each keeps its app id under "appId". */
    private final Map<String, JSONObject> devices = new ConcurrentHashMap<>();
    /** Each open and answer received, with its path under "path". */
    private final List<JSONObject> reports = new ArrayList<>();

    public LansavioApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        LansavioApiServer server = new LansavioApiServer(Integer.parseInt(args[0]));
        System.out.println("Lansavio API stand-in on " + server.url());
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public JSONObject device(String id) {
        return devices.get(id);
    }

    public synchronized List<JSONObject> reports(String path) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject report : reports) {
            if (report.getString("path").equals(path)) found.add(report);
        }
        return found;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath().substring(1);
        String body = read(exchange.getRequestBody());
        System.out.println("[api stand-in] " + method + " /" + path + " " + body);
        try {
            String[] parts = path.split("/");
            if (method.equals("POST") && path.equals("2/subscriptions")) {
                JSONObject device = new JSONObject(body);
                device.put("appId", exchange.getRequestHeaders().getFirst("X-LANSAVIO-APPID"));
                String id = newId();
                devices.put(id, device);
                System.out.println("[api stand-in] stored device " + id + " " + device);
                send(exchange, 201, "application/json", new JSONObject().put("_id", id).toString().getBytes(StandardCharsets.UTF_8));
            } else if (method.equals("PUT") && parts.length == 3 && path.startsWith("2/subscriptions/")) {
                JSONObject device = devices.get(parts[2]);
                if (device == null) {
                    send(exchange, 202, "application/json", "{\"message\":\"device not found\"}".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                JSONObject fields = new JSONObject(body);
                for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    device.put(key, fields.get(key));
                }
                System.out.println("[api stand-in] updated device " + parts[2] + " " + device);
                send(exchange, 200, "application/json", device.toString().getBytes(StandardCharsets.UTF_8));
            } else if (method.equals("GET") && parts.length == 3 && path.startsWith("2/inapp/")) {
                send(exchange, 200, "application/json", inApp(parts[2]).toString().getBytes(StandardCharsets.UTF_8));
            } else if (method.equals("POST") && (path.equals("2/inapp/opened") || path.equals("2/pushOpened") || path.startsWith("answered/"))) {
                synchronized (this) {
                    reports.add(new JSONObject(body).put("path", path));
                }
                send(exchange, 200, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
            } else if (method.equals("GET") && path.startsWith("images/") && new File(DATA, parts[1]).isFile()) {
                send(exchange, 200, "image/png", Files.readAllBytes(new File(DATA, parts[1]).toPath()));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException e) {
            send(exchange, 400, "text/plain", e.getMessage().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The messages of the device's app, less those the device reported opened. */
    private JSONArray inApp(String deviceId) throws IOException, JSONException {
        JSONArray messages = new JSONArray();
        JSONObject device = devices.get(deviceId);
        if (device == null) return messages;
        JSONObject all = new JSONObject(new String(Files.readAllBytes(new File(DATA, "inapp.json").toPath()), StandardCharsets.UTF_8));
        JSONArray ofApp = all.optJSONArray(device.optString("appId"));
        for (int i = 0; ofApp != null && i < ofApp.length(); i++) {
            JSONObject message = new JSONObject(ofApp.getJSONObject(i).toString());
            if (opened(deviceId, message.getString("_id"))) continue;
            if (message.has("image")) message.put("image", url() + "images/" + message.getString("image"));
            messages.put(message);
        }
        return messages;
    }

    private boolean opened(String deviceId, String inAppId) throws JSONException {
        for (JSONObject report : reports("2/inapp/opened")) {
            if (deviceId.equals(report.optString("device_id")) && inAppId.equals(report.optString("inapp_id"))) return true;
        }
        return false;
    }

    private String newId() {
        byte[] bytes = new byte[12];
        random.nextBytes(bytes);
        StringBuilder id = new StringBuilder();
        for (byte b : bytes) id.append(String.format("%02x", b));
        return id.toString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
