/*
 * Runs a throwaway local HTTP server to check that NetworkUtil's post and get report failures
 * through the result code, and not by throwing or returning null. The test treats a code of 1 as
 * success.
 */
package com.android.arsnova.utils.network;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.IOException;
import java.net.InetSocketAddress;

public class NetworkUtilTest {

    @Test
    public void failuresGiveAResultThatIsNotSuccess() throws IOException {
        // Port 0 lets the system pick a free port, which is read back below to build the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/broken", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        try {
            assertNotEquals(1, NetworkUtil.post(base + "broken", "{}", null, null, null).getResultCode());
        } finally {
            server.stop(0);
        }

        // Runs after the server has stopped, so the connection is refused and get goes down its
        // failure path.
        NetworkResult refused = NetworkUtil.get(base + "broken", "");
        assertNotNull(refused);
        assertNotEquals(1, refused.getResultCode());
    }
}
