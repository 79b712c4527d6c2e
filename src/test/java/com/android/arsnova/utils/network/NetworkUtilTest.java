package com.android.arsnova.utils.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import com.android.arsnova.utils.model.PhpCallerParam;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Collections;

public class NetworkUtilTest {

    private HttpServer server;
    private String base;

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // answers the facade and method of a PHP caller body, as the backend wraps its JSON
        server.createContext("/index_xhr.php", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            JsonObject call = JsonParser.parseString(body.toString("UTF-8")).getAsJsonObject();
            answer(exchange, 200, "/*{\"ran\":\"" + call.get("phpClass").getAsString() + "." + call.get("phpMethod").getAsString()
                    + "\",\"id\":\"" + call.getAsJsonObject("params").get("id").getAsString()
                    + "\",\"value\":\"" + call.get("value").getAsString()
                    + "\",\"type\":\"" + exchange.getRequestHeaders().getFirst("Content-Type") + "\"}*/");
        });
        server.createContext("/filter", exchange -> answer(exchange, 200, "{\"query\":\"" + exchange.getRequestURI().getQuery() + "\"}"));
        server.createContext("/broken", exchange -> answer(exchange, 500, "server error"));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void postSendsTheCallerBodyAndReturnsTheAnswer() {
        String body = new PhpCallerParam("ConfigurationFacadeAndroid", "load_configuration",
                Collections.singletonMap("id", "c42"), null, "2.1").toJson();
        NetworkResult result = NetworkUtil.post(base + "index_xhr.php", body, null, null, null);
        assertEquals(1, result.getResultCode());
        assertEquals("/*{\"ran\":\"ConfigurationFacadeAndroid.load_configuration\",\"id\":\"c42\",\"value\":\"2.1\","
                + "\"type\":\"application/json; charset=utf-8\"}*/", result.getResultData());
    }

    @Test
    public void getAppendsTheQuery() {
        NetworkResult result = NetworkUtil.get(base + "filter?host_name=example.org", "&x=1");
        assertEquals(1, result.getResultCode());
        assertEquals("{\"query\":\"host_name=example.org&x=1\"}", result.getResultData());
    }

    @Test
    public void failuresGiveAResultThatIsNotSuccess() {
        NetworkResult serverError = NetworkUtil.post(base + "broken", "{}", null, null, null);
        assertNotEquals(1, serverError.getResultCode());
        assertEquals("server error", serverError.getResultData());
        assertNotEquals(1, NetworkUtil.get(base + "missing", "").getResultCode());

        server.stop(0);
        NetworkResult refused = NetworkUtil.get(base + "filter", "");
        assertNotNull(refused);
        assertNotEquals(1, refused.getResultCode());
        assertNotEquals(1, NetworkUtil.post("not a url", "{}", null, null, null).getResultCode());
    }
}
