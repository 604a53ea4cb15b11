/*
 * Tests ApiClient against a local HTTP server on a free port. postRequest must send the encoded
 * query as the POST body and, for a 200 reply, return the body with its line breaks dropped. Any
 * other status must give a fixed message instead. parseFloatOrZero must turn text that does not
 * parse into 0.
 */
package com.velvirel.library;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    @Test
    public void postRequestReturnsTheBodyOnlyFor200() throws Exception {
        // A one-element array lets the handler, which runs on the server's thread, pass the
        // request body back to the test.
        String[] received = new String[1];
        // Port 0 lets the system choose a free port, which is read back below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            received[0] = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] body = "line1\nline2".getBytes(StandardCharsets.UTF_8);
            // Only /ok answers 200, and every other path gets 500 with the same body.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/ok") ? 200 : 500, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            Uri.Builder query = new Uri.Builder().appendQueryParameter("command", "b c");
            assertEquals("line1line2", ApiClient.postRequest(base + "/ok", query));
            // The space in the value reaches the server as %20.
            assertEquals("command=b%20c", received[0]);
            assertEquals("Did not work, no data!", ApiClient.postRequest(base + "/fail", query));
        } finally {
            // stop(0) shuts the server down without waiting, even when an assertion above failed.
            server.stop(0);
        }
    }

    @Test
    public void parseFloatOrZeroGivesZeroForABadNumber() {
        assertEquals(1.5f, ApiClient.parseFloatOrZero("1.5"), 0f);
        assertEquals(0f, ApiClient.parseFloatOrZero("nan?"), 0f);
    }
}
