/*
 * Stand-in for the content-check web filter that the child browser's FilterIO asks
 * (GET <filter url>?host_name=<host>&token=<token>&application_id=<id>). It holds a list of
 * forbidden hosts (set by a test or given on the command line) and answers each check from it with
 * {"host": ..., "forbidden": ..., "timestamp": ...}. A forbidden host also forbids its subdomains.
 * The app reaches it through the system property belmevel.filter.url.
 */
package stubs.filter;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class FilterServer {
    public static final String URL_PROPERTY = "belmevel.filter.url";

    private final HttpServer server;
    private final Set<String> forbiddenHosts = ConcurrentHashMap.newKeySet();

    private FilterServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/filter", this::handle);
    }

    /** Starts on 127.0.0.1; port 0 takes a free port. */
    public static FilterServer start(int port) throws IOException {
        final FilterServer filterServer = new FilterServer(port);
        filterServer.server.start();
        return filterServer;
    }

    public void stop() {
        server.stop(0);
    }

    /** The address to put in the belmevel.filter.url property. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/filter";
    }

    public void setForbiddenHosts(Collection<String> hosts) {
        forbiddenHosts.clear();
        for (String host : hosts) {
            forbiddenHosts.add(host.toLowerCase(Locale.ROOT));
        }
    }

    public boolean isForbidden(String host) {
        String name = host.toLowerCase(Locale.ROOT);
        while (true) {
            if (forbiddenHosts.contains(name)) {
                return true;
            }
            final int dot = name.indexOf('.');
            if (dot < 0) {
                return false;
            }
            name = name.substring(dot + 1);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        final Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        final String host = query.get("host_name");
        final String token = query.get("token");
        if (!"GET".equals(exchange.getRequestMethod()) || host == null || host.isEmpty()
                || token == null || token.isEmpty()) {
            reply(exchange, 400, "{\"error\":\"host_name and token are required\"}");
            return;
        }
        final JsonObject answer = new JsonObject();
        answer.addProperty("host", host);
        answer.addProperty("forbidden", isForbidden(host));
        answer.addProperty("timestamp", System.currentTimeMillis() / 1000);
        reply(exchange, 200, answer.toString());
    }

    private static Map<String, String> parseQuery(String rawQuery) throws UnsupportedEncodingException {
        final Map<String, String> params = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                final int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Usage: FilterServer <port> [forbidden host...] */
    public static void main(String[] args) throws IOException {
        final FilterServer filterServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        if (args.length > 1) {
            filterServer.setForbiddenHosts(Arrays.asList(args).subList(1, args.length));
        }
        System.out.println("content-check stand-in at " + filterServer.url());
    }
}
