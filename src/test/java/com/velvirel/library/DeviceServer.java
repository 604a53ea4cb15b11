/*
 * Acts as the fake sensor device over HTTP on a free local port for the tests. One handler for
 * every path queues the decoded body of each POST /command, so test threads can take commands in
 * the order the server's own thread received them. address gives the host and port that code under
 * test is pointed at. Each instance must be closed so its port and thread are released.
 */
package com.velvirel.library;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The sensor device of the tests: on 127.0.0.1, records each POST /command body, answers every page (/connect, /sc). */
public final class DeviceServer implements AutoCloseable {
    private final HttpServer server;
    /**
     * The blocking queue is shared between the server's handler thread and the test thread.
     */
    private final BlockingQueue<String> commands = new LinkedBlockingQueue<>();

    public DeviceServer() throws IOException {
        // Port 0 lets the system choose a free port, and address reads it back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            if (exchange.getRequestMethod().equals("POST") && exchange.getRequestURI().getPath().equals("/command")) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                // Decoding lets tests compare plain text, with encoded spaces and line breaks
                // restored.
                commands.add(URLDecoder.decode(body, StandardCharsets.UTF_8));
            }
            // The content length of 2 matches the ok body written next, and every method and path
            // gets this same reply.
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("ok".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        server.start();
    }

    public String address() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    /** The next command body received, decoded, or null after ten seconds. */
    public String nextCommand() throws InterruptedException {
        return commands.poll(10, TimeUnit.SECONDS);
    }

    /** Pushes a reading as the device's page does: through the StateChangerPlugin bridge of the activity's page. */
    public static void push(Activity activity, String reading) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        // The page is expected as the first child of the content view's last child, which must be
        // a FrameLayout, or the casts fail.
        WebView page = (WebView) ((FrameLayout) content.getChildAt(content.getChildCount() - 1)).getChildAt(0);
        ((WifiController.JsInterface) shadowOf(page).getJavascriptInterface("StateChangerPlugin")).message(reading);
    }

    @Override
    public void close() {
        // stop(0) returns without waiting for exchanges that are still open.
        server.stop(0);
    }
}
