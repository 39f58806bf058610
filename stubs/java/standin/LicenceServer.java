package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the module maker's token platform (the server that checkAuth and getUserSig ask):
 * it refuses every request, so the module's licence check stays unpassed.
 */
public class LicenceServer {
    private final HttpServer mServer;

    public LicenceServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", exchange -> {
            byte[] body = "{\"status\": false, \"msg\": \"no licence: this stand-in refuses every request\"}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            // The request method, path and body are never read, so every call gets this same
            // refusal whatever it asks.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        mServer.start();
    }

    public int port() {
        return mServer.getAddress().getPort();
    }
}
