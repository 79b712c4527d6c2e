// Stand-in for the PHP backend of com.evberel.backend.client.android: POST <url>index_xhr.php with
// the JSON of a PhpCallerParam (facade class, method, the store object's attributes, the version
// or the record's JSON). It keeps configurations, installations and users by id, links tokens and
// GCM ids to users, keeps the security mails it was asked to send in an outbox and answers the
// compatibility warnings it holds. Answers are /*<flat json>*/, errors carry errorCode/errorMessage.
package stubs.pdlp;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class PdlpServer {

    private final HttpServer server;
    private final Map<String, JsonObject> configurations = new LinkedHashMap<>();
    private final Map<String, JsonObject> installations = new LinkedHashMap<>();
    /** by user_exe_id, which is also the user's id */
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    /** each mail: {"method": the facade method, "mail": the record sent} */
    private final List<JsonObject> outbox = new ArrayList<>();
    /** {device_manufacturer, device_model, android_version_start, android_version_end, warning_title, warning_content} */
    private final JsonArray warnings = new JsonArray();
    private int lastId = 0;

    private PdlpServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/index_xhr.php", this::handle);
        server.start();
    }

    /** Starts on 127.0.0.1, on a free port when port is 0. */
    public static PdlpServer start(int port) throws IOException {
        return new PdlpServer(port);
    }

    /** The base URL to give PdlpBackendCore.init. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized JsonObject configuration(String id) {
        return configurations.get(id);
    }

    public synchronized JsonObject installation(String id) {
        return installations.get(id);
    }

    public synchronized JsonObject user(String userExeId) {
        return users.get(userExeId);
    }

    public synchronized List<JsonObject> outbox() {
        return new ArrayList<>(outbox);
    }

    public synchronized void addWarning(JsonObject warning) {
        warnings.add(warning);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String answer;
        try (InputStream in = exchange.getRequestBody()) {
            JsonObject call = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            synchronized (this) {
                answer = "/*" + answer(string(call, "phpClass"), string(call, "phpMethod"), params(call)) + "*/";
            }
        } catch (RuntimeException e) {
            answer = "/*" + error("bad_request", String.valueOf(e)) + "*/";
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The store object's attributes as a flat record. */
    private static JsonObject params(JsonObject call) {
        JsonObject record = new JsonObject();
        JsonElement params = call.get("params");
        if (params != null && params.isJsonObject()) {
            for (Map.Entry<String, JsonElement> attribute : params.getAsJsonObject().getAsJsonObject("attributes").entrySet()) {
                JsonObject typed = attribute.getValue().getAsJsonObject();
                JsonElement value = typed.get("value");
                if (value == null || value.isJsonNull()) {
                    record.add(attribute.getKey(), null);
                } else if ("Boolean".equals(typed.get("type").getAsString())) {
                    record.addProperty(attribute.getKey(), Boolean.parseBoolean(value.getAsString()));
                } else {
                    record.addProperty(attribute.getKey(), value.getAsString());
                }
            }
        }
        return record;
    }

    private Object answer(String facade, String method, JsonObject params) {
        switch (facade + "." + method) {
            case "ConfigurationFacadeAndroid.load_configuration":
                return load(configurations, string(params, "id"));
            case "ConfigurationFacadeAndroid.save_configuration":
            case "ConfigurationFacadeAndroid.create_configuration":
                return save(configurations, method.startsWith("create") ? null : string(params, "id"), params);
            case "ConfigurationFacadeAndroid.delete_configuration":
                JsonObject deleted = configurations.remove(string(params, "id"));
                return deleted != null ? deleted : error("not_found", "No such configuration");
            case "InstallationFacadeAndroid.load_installation":
                return load(installations, string(params, "id"));
            case "InstallationFacadeAndroid.save_installation":
            case "InstallationFacadeAndroid.create_installation":
                return save(installations, method.startsWith("create") ? null : string(params, "id"), params);
            case "UserConfFacadeAndroid.load_user":
                return userAnswer(loadUser(params));
            case "UserConfFacadeAndroid.save_user":
                return users.containsKey(string(params, "id")) ? userAnswer(save(users, string(params, "id"), params))
                        : error("not_found", "No such user");
            case "UserConfFacadeAndroid.create_user":
                return userAnswer(createUser(params));
            case "UserConfFacadeAndroid.init_user_token":
                return userAnswer(initUserToken(string(params, "token"), string(params, "gcmid")));
            case "UserConfFacadeAndroid.pair_token":
                return userAnswer(pairToken(string(params, "user_exe_id"), string(params, "token")));
            case "UserConfFacadeAndroid.get_utc_time":
                return userAnswer(new JsonObject());
            case "SecurityMailFacadeAndroid.send_user_switch_email":
            case "SecurityMailFacadeAndroid.send_time_changed_mail":
            case "SecurityMailFacadeAndroid.send_admin_disabled_mail":
            case "SecurityMailFacadeAndroid.send_parent_connection_email":
                JsonObject mail = new JsonObject();
                mail.addProperty("method", method);
                mail.add("mail", params);
                outbox.add(mail);
                return params;
            case "CompatibilityFacadeAndroid.get_compatibility_warning":
                return compatibilityWarnings(params);
            default:
                return error("unknown_method", facade + "." + method);
        }
    }

    private static JsonObject load(Map<String, JsonObject> table, String id) {
        JsonObject record = id != null ? table.get(id) : null;
        return record != null ? record : error("not_found", "No record " + id);
    }

    /** Merges the attributes into the record of that id; a null or unknown id makes a new record. */
    private JsonObject save(Map<String, JsonObject> table, String id, JsonObject attributes) {
        JsonObject record = id != null ? table.get(id) : null;
        if (record == null) {
            record = new JsonObject();
            id = id != null ? id : String.valueOf(++lastId);
            table.put(id, record);
        }
        for (Map.Entry<String, JsonElement> attribute : attributes.entrySet()) {
            record.add(attribute.getKey(), attribute.getValue());
        }
        record.addProperty("id", id);
        return record;
    }

    /** By email and password, by user_exe_id or by id (which is the user_exe_id). */
    private JsonObject loadUser(JsonObject params) {
        if (params.has("email")) {
            for (JsonObject user : users.values()) {
                if (params.get("email").equals(user.get("mail")) && params.get("password").equals(user.get("password"))) {
                    return user;
                }
            }
            return error("wrong_credentials", "Wrong email or password");
        }
        return load(users, params.has("user_exe_id") ? string(params, "user_exe_id") : string(params, "id"));
    }

    /** A sign-up (mail and password) needs a mail no user has; every new user gets a new user_exe_id. */
    private JsonObject createUser(JsonObject params) {
        if (params.has("password")) {
            for (JsonObject user : users.values()) {
                if (params.get("mail").equals(user.get("mail"))) {
                    return error("mail_taken", "This email already has an account");
                }
            }
        }
        params.remove("id");
        JsonObject user = save(users, null, params);
        user.addProperty("user_exe_id", string(user, "id"));
        return user;
    }

    private JsonObject pairToken(String userExeId, String token) {
        JsonObject user = userExeId != null ? users.get(userExeId) : null;
        if (user == null || token == null) {
            return error("not_found", "No such user");
        }
        user.addProperty("token", token);
        return user;
    }

    private JsonObject initUserToken(String token, String gcmId) {
        for (JsonObject user : users.values()) {
            if (token != null && user.has("token") && token.equals(string(user, "token"))) {
                user.addProperty("gcmid", gcmId);
                return user;
            }
        }
        return error("unknown_token", "No user has this token");
    }

    private JsonArray compatibilityWarnings(JsonObject device) {
        JsonArray matching = new JsonArray();
        for (JsonElement element : warnings) {
            JsonObject warning = element.getAsJsonObject();
            String version = string(device, "sys_version");
            if (string(warning, "device_manufacturer").equalsIgnoreCase(string(device, "device_manufacturer"))
                    && string(warning, "device_model").equalsIgnoreCase(string(device, "device_model"))
                    && version != null
                    && compareVersions(version, string(warning, "android_version_start")) >= 0
                    && compareVersions(version, string(warning, "android_version_end")) <= 0) {
                matching.add(warning);
            }
        }
        return matching;
    }

    /** Compares dotted versions number by number: 7.1 < 10. */
    private static int compareVersions(String a, String b) {
        String[] as = a.split("\\."), bs = b.split("\\.");
        for (int i = 0; i < Math.max(as.length, bs.length); i++) {
            int difference = (i < as.length ? Integer.parseInt(as[i]) : 0) - (i < bs.length ? Integer.parseInt(bs[i]) : 0);
            if (difference != 0) {
                return difference;
            }
        }
        return 0;
    }

    /** A user's answer leaves the password out and tells the server's UTC time, as its dates are written. */
    private static JsonObject userAnswer(JsonObject answer) {
        if (!answer.has("errorCode")) {
            answer = answer.deepCopy();
            answer.remove("password");
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            answer.addProperty("now", format.format(new Date()));
        }
        return answer;
    }

    private static JsonObject error(String code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("errorCode", code);
        error.addProperty("errorMessage", message);
        return error;
    }

    private static String string(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
