package pritanor.multipodcastplayer;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/**
 * Serves stubs/feed on the port of the shipped channel URL, once for all tests; a missing file
 * closes the connection. Under /slow/ the second half of a file waits for the latch.
 */
public class FeedServer {

    public static final CountDownLatch release = new CountDownLatch(1);
    private static HttpServer server;

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8642), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = Files.readAllBytes(Paths.get("stubs/feed", path.replace("/slow/", "/")));
            exchange.sendResponseHeaders(200, body.length);
            int half = path.startsWith("/slow/") ? body.length / 2 : 0;
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body, 0, half);
                out.flush();
                if (half > 0) {
                    release.await();
                }
                out.write(body, half, body.length - half);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** Waits, for 10 s at most, until a worker thread has made the condition true. */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
    }
}
