package support;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A small HTTP server on 127.0.0.1 for the tests: serves byte bodies by path, answers Range requests
 * with 206, and can be slowed down (a pause after each block) so that a download can be paused midway;
 * it can also ignore ranges or cut bodies short, as some servers do.
 */
public final class LocalServer implements AutoCloseable {

    private final HttpServer server;
    private final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
    private final Map<String, String> types = new ConcurrentHashMap<>();
    private volatile long pauseMillisPerBlock;
    private volatile boolean wholeBodies;
    private volatile int cut = -1;

    public LocalServer() throws IOException {
        // Port 0 lets the system pick a free port, and url() reads back the port that was bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        // The default executor runs every handler on the dispatcher thread, so one slowed download
        // would hold up all other requests; a pool keeps them apart.
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
    }

    public LocalServer put(String path, String contentType, byte[] body) {
        bodies.put(path, body);
        types.put(path, contentType);
        return this;
    }

    public LocalServer put(String path, String contentType, String body) {
        return put(path, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    /** Pause after each 16 KiB block written. */
    public LocalServer slow(long pauseMillisPerBlock) {
        this.pauseMillisPerBlock = pauseMillisPerBlock;
        return this;
    }

    /** Answers a Range request with 200 and the whole body, as a server without range support does. */
    public LocalServer ignoreRanges() {
        wholeBodies = true;
        return this;
    }

    /** Ends each body after this many bytes and closes the connection, though the full length was announced. */
    public LocalServer cut(int bytes) {
        cut = bytes;
        return this;
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = bodies.get(path);
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        int from = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=") && !wholeBodies) {
            // Only the start of "bytes=N-" is read, and the rest of the body is always sent;
            // "bytes=100-200" gives from 100 to the end. A suffix range such as "bytes=-500"
            // leaves an empty number and throws NumberFormatException.
            from = Integer.parseInt(range.substring(6, range.indexOf('-')));
        }
        exchange.getResponseHeaders().set("Content-Type", types.get(path));
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        // A range starting at 0 is answered as a plain 200 with no Content-Range.
        if (from > 0) {
            // For a 1000-byte body and from 400, this sends "bytes 400-999/1000" with 600 bytes.
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
        }
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        // -1 sends no body for HEAD. The announced length is the full rest of the body even when
        // cut() ends it earlier.
        exchange.sendResponseHeaders(from > 0 ? 206 : 200, head ? -1 : body.length - from);
        if (!head) {
            try (OutputStream out = exchange.getResponseBody()) {
                // The cut counts from the range start: with from 400 and cut 100, writing stops at
                // byte 500.
                int end = cut < 0 ? body.length : Math.min(body.length, from + cut);
                // The pause also follows the last block, so a slowed response ends late even when
                // it fits in one block.
                for (int i = from; i < end; i += 16384) {
                    out.write(body, i, Math.min(16384, end - i));
                    out.flush();
                    if (pauseMillisPerBlock > 0) Thread.sleep(pauseMillisPerBlock);
                }
            } catch (IOException | InterruptedException e) {
                // the client went away (a paused or cancelled download)
            }
            if (cut >= 0) {
                // thrown out of the handler, so the server drops the connection mid-body
                throw new IOException("body cut short");
            }
        }
        exchange.close();
    }

    @Override
    public void close() {
        // Stops at once without waiting for responses still being written.
        server.stop(0);
    }
}
