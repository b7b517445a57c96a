// Stand-in for the CheckLimit licence server that BleDialog posts to (no such server is reachable
// here): a loopback HTTP server that answers every request with a refusal, {"Code":"-1"}.
// start() sets the System property dsp.server=127.0.0.1:PORT, which com.ui.common.HttpUtils uses in
// place of the host:port of the URL it is given.
package dspstub;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

public class LicenceServer {
    private final HttpServer server;
    private final AtomicInteger count = new AtomicInteger();

    private LicenceServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", ex -> {
            count.incrementAndGet();
            ex.getRequestBody().readAllBytes();
            byte[] body = "{\"Code\":\"-1\"}".getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream o = ex.getResponseBody()) { o.write(body); }
        });
        server.start();
    }

    public static LicenceServer start() throws IOException {
        LicenceServer s = new LicenceServer();
        System.setProperty("dsp.server", "127.0.0.1:" + s.server.getAddress().getPort());
        return s;
    }

    public int requests() { return count.get(); }

    public void stop() {
        server.stop(0);
        System.clearProperty("dsp.server");
    }
}
