// Stand-in for the backend of com.belmevel.backend.client.android (the store objects of the app's
// installations, configurations and devices) and for the mail and time services the child app
// reaches through it. Every operation is POST <url><operation> with a JSON body
// {"table", "from", "state", "context", "object"}, answered 200 with a flat JSON object, 404 when
// there is no such record. It keeps tables of records and an outbox of the mails sent to it. It
// answers unpaid: a configuration is premium and a device has a trial only when a test says so.
package stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BackendServer {

    /** The port of BelmeVelBackendCore.URL_DEFAULT. */
    public static final int DEFAULT_PORT = 8180;

    private static final String ID_CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";

    private final HttpServer server;
    /** table name -> record id -> record */
    private final Map<String, Map<String, JsonObject>> tables = new HashMap<>();
    /** by configuration id, only what tests set */
    private final Map<String, Boolean> premium = new HashMap<>();
    /** by device id, in seconds, only what tests set */
    private final Map<String, Long> trialLengths = new HashMap<>();
    private final List<JsonObject> outbox = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on 127.0.0.1, on a free port when port is 0. */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    /** The base URL to put in BelmeVelBackendCore's setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized JsonObject record(String table, String id) {
        return table(table).get(id);
    }

    public synchronized List<JsonObject> outbox() {
        return new ArrayList<>(outbox);
    }

    public synchronized void setPremium(String configurationId, boolean isPremium) {
        premium.put(configurationId, isPremium);
    }

    public synchronized void setTrialLength(String deviceId, long seconds) {
        trialLengths.put(deviceId, seconds);
    }

    private Map<String, JsonObject> table(String name) {
        if (name == null) {
            throw new IllegalArgumentException("no table");
        }
        return tables.computeIfAbsent(name, k -> new LinkedHashMap<>());
    }

    private String newId() {
        StringBuilder id = new StringBuilder("#tl#_");
        for (int i = 0; i < 32; i++) {
            id.append(ID_CHARS.charAt(random.nextInt(ID_CHARS.length())));
        }
        return id.toString();
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        JsonObject reply;
        try {
            JsonObject request = JsonParser.parseReader(
                    new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
            reply = answer(exchange.getRequestURI().getPath().substring(1), request);
            if (reply == null) {
                code = 404;
                reply = error("no such record");
            }
        } catch (RuntimeException e) {
            code = 400;
            reply = error(String.valueOf(e));
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error;
    }

    private static String string(JsonObject json, String key) {
        return json != null && json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : null;
    }

    /** The reply to the operation, or null for 404. */
    private synchronized JsonObject answer(String operation, JsonObject request) {
        JsonObject object = request.has("object") ? request.getAsJsonObject("object") : new JsonObject();
        String id = string(object, "id");
        switch (operation) {
            case "save": {
                if (id == null) {
                    id = newId();
                }
                JsonObject record = table(string(request, "table")).computeIfAbsent(id, k -> new JsonObject());
                for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                    record.add(entry.getKey(), entry.getValue());
                }
                record.addProperty("id", id);
                return record.deepCopy();
            }
            case "load": {
                JsonObject record = table(string(request, "table")).get(id);
                return record == null ? null : record.deepCopy();
            }
            case "checkInApp": {
                JsonObject record = table("configuration").get(id);
                if (record == null) {
                    return null;
                }
                record.addProperty("is_premium", premium.getOrDefault(id, false));
                JsonObject state = new JsonObject();
                state.addProperty("configuration_id", id);
                state.add("is_premium", record.get("is_premium"));
                return state;
            }
            case "triggerHeartBeat": {
                JsonObject record = table("configuration").get(id);
                if (record == null) {
                    return null;
                }
                record.addProperty("last_heartbeat", System.currentTimeMillis() / 1000);
                return record.deepCopy();
            }
            case "checkTrialState": {
                JsonObject device = device(id);
                JsonObject state = new JsonObject();
                state.addProperty("device_id", id);
                state.add("device_install_timestamp", device.get("device_install_timestamp"));
                state.addProperty("trial_length_seconds", trialLengths.getOrDefault(id, 0L));
                return state;
            }
            case "usePromoCode": {
                // no code is valid: the trial stays as it is
                JsonObject device = device(id);
                String code = string(object, "code");
                JsonObject result = new JsonObject();
                result.addProperty("deviceId", id);
                result.add("install", device.get("device_install_timestamp"));
                result.addProperty("trial", trialLengths.getOrDefault(id, 0L));
                result.addProperty("success", false);
                result.addProperty("codeId", code == null ? "" : code);
                return result;
            }
            case "email": {
                outbox.add(object.deepCopy());
                return object;
            }
            case "time": {
                JsonObject time = new JsonObject();
                time.addProperty("utc_time", System.currentTimeMillis());
                return time;
            }
            default:
                throw new IllegalArgumentException("unknown operation " + operation);
        }
    }

    /** The device's record, made with its first-seen time (Unix seconds) when first seen. */
    private JsonObject device(String id) {
        if (id == null) {
            throw new IllegalArgumentException("no device id");
        }
        return table("device").computeIfAbsent(id, k -> {
            JsonObject device = new JsonObject();
            device.addProperty("id", id);
            device.addProperty("device_install_timestamp", System.currentTimeMillis() / 1000);
            return device;
        });
    }

    /** Runs the stand-in on the given port (default 8180) until the process ends. */
    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("Backend stand-in at " + server.url());
    }
}
