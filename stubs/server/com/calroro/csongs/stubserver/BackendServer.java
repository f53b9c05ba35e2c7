// Stand-in for the app's own backend, which cannot be had here: one port on 127.0.0.1 that answers the
// app's HTTP calls and its WebSocket /realtime.
package com.calroro.csongs.stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

/**
 * HTTP is served by com.sun.net.httpserver and the WebSocket by Java-WebSocket's server. The two
 * servers listen on inner loopback ports; the public port reads each connection's request head and passes
 * the connection to the WebSocket server when it asks for an upgrade, to the HTTP server otherwise. So the
 * app's one setting (system property csongs.backend = the base that {@link #start()} returns) reaches both.
 * Replies come from {@link BackendState}, seeded from stubs/server/backend-data.json.
 */
public final class BackendServer {
    private static final InetAddress LOOPBACK = loopback();
    private static final Pattern UPGRADE = Pattern.compile("(?m)^upgrade:\\s*websocket");

    private final BackendState state;
    private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();
    private volatile boolean refusingWebSockets;
    private final java.util.Map<String, JsonObject> lastRequests = new ConcurrentHashMap<>();
    private ExecutorService pool;
    private HttpServer http;
    private Realtime realtime;
    private ServerSocket front;
    private String base;

    public BackendServer() throws IOException {
        this(BackendState.findDataFile());
    }

    public BackendServer(Path dataFile) throws IOException {
        state = new BackendState(dataFile);
    }

    /** Starts on a free port and returns the base URL, e.g. http://127.0.0.1:41234. */
    public String start() throws IOException {
        return start(0);
    }

    public synchronized String start(int port) throws IOException {
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stub");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress(LOOPBACK, 0), 50);
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        http.start();
        realtime = new Realtime();
        realtime.setDaemon(true);
        realtime.start();
        try {
            if (!realtime.started.await(10, TimeUnit.SECONDS)) {
                throw new IOException("WebSocket server did not start");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
        front = new ServerSocket(port, 50, LOOPBACK);
        base = "http://127.0.0.1:" + front.getLocalPort();
        pool.execute(this::accept);
        return base;
    }

    public synchronized void stop() {
        try {
            if (front != null) {
                front.close();
            }
        } catch (IOException ignored) {
            // closing anyway
        }
        new java.util.ArrayList<>(sockets).forEach(this::close);
        if (http != null) {
            http.stop(0);
        }
        if (realtime != null) {
            try {
                realtime.stop(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (pool != null) {
            pool.shutdownNow();
        }
    }

    public String baseUrl() {
        return base;
    }

    /** For tests only: the analytics events ("log" command tags) received so far, oldest first. */
    public java.util.List<JsonObject> loggedEvents() {
        return state.loggedEvents();
    }

    /** For tests only: while on, a WebSocket upgrade is refused (503), as a proxy without WebSocket support does. */
    public void refuseWebSockets(boolean refuse) {
        refusingWebSockets = refuse;
    }

    /** For tests only: makes the user a subscriber. No request to the server can do this. */
    public void setPaid(String userId) {
        state.setPaid(userId);
    }

    /** For tests only: guests issued from now on count as signed up this long ago (zero: now). */
    public void setGuestAge(java.time.Duration age) {
        state.setGuestAge(age);
    }

    /** For tests only: the fields of the last HTTP request to this path, as the app sent them, or null. */
    public JsonObject lastRequest(String path) {
        return lastRequests.get(path);
    }

    public static void main(String[] args) throws Exception {
        BackendServer server = new BackendServer();
        String url = server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Stand-in backend on " + url + "  (run the app with -Dcsongs.backend=" + url + ")");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------------------------------------
    // HTTP

    private void serve(HttpExchange ex) throws IOException {
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject in = BackendState.params(ex.getRequestURI().getRawQuery(), body,
                    ex.getRequestHeaders().getFirst("Content-Type"));
            lastRequests.put(ex.getRequestURI().getPath(), in);
            String host = ex.getRequestHeaders().getFirst("Host");
            BackendState.Reply reply;
            try {
                reply = state.handle(ex.getRequestURI().getPath(), in, host == null ? base : "http://" + host);
            } catch (RuntimeException e) {
                reply = BackendState.fail(500, "Server error: " + e);
            }
            byte[] out = reply.body;
            int status = reply.status;
            String range = ex.getRequestHeaders().getFirst("Range");
            if (range != null && status == 200 && range.startsWith("bytes=") && !reply.type.equals(BackendState.JSON)) {
                String[] ends = range.substring(6).split("-", -1);
                int from = ends[0].isEmpty() ? Math.max(0, out.length - Integer.parseInt(ends[1])) : Integer.parseInt(ends[0]);
                int to = ends[0].isEmpty() || ends[1].isEmpty() ? out.length - 1 : Math.min(out.length - 1, Integer.parseInt(ends[1]));
                if (from < out.length && from <= to) {
                    ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + out.length);
                    out = Arrays.copyOfRange(out, from, to + 1);
                    status = 206;
                }
            }
            ex.getResponseHeaders().set("Content-Type", reply.type);
            ex.getResponseHeaders().set("Accept-Ranges", "bytes");
            boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
            ex.sendResponseHeaders(status, head || out.length == 0 ? -1 : out.length);
            if (!head && out.length > 0) {
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(out);
                }
            }
        } finally {
            ex.close();
        }
    }

    // ---------------------------------------------------------------------------------------------
    // WebSocket /realtime: every text frame is a {"command": ...} object, answered with one frame.

    private final class Realtime extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);

        Realtime() {
            super(new InetSocketAddress(LOOPBACK, 0));
            setReuseAddr(true);
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            String host = handshake.getFieldValue("Host");
            conn.setAttachment(host == null || host.isEmpty() ? base : "http://" + host);
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            BackendState.Reply reply;
            try {
                reply = state.command(BackendState.parseObject(message), conn.getAttachment());
            } catch (RuntimeException e) {
                reply = BackendState.fail(500, "Server error: " + e);
            }
            conn.send(reply.text());
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            // nothing is kept per connection
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            // a failed connection only ends itself
        }

        @Override
        public void onStart() {
            started.countDown();
        }
    }

    // ---------------------------------------------------------------------------------------------
    // The public port: hand each connection to the WebSocket or the HTTP server by its request head.

    private void accept() {
        while (!front.isClosed()) {
            try {
                Socket client = front.accept();
                sockets.add(client);
                pool.execute(() -> route(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void route(Socket client) {
        try {
            InputStream in = client.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            while (!head.toString(StandardCharsets.ISO_8859_1).contains("\r\n\r\n") && head.size() < 65536) {
                int n = in.read(buf);
                if (n < 0) {
                    break;
                }
                head.write(buf, 0, n);
            }
            boolean upgrade = UPGRADE.matcher(head.toString(StandardCharsets.ISO_8859_1).toLowerCase(Locale.ROOT)).find();
            if (upgrade && refusingWebSockets) {
                client.getOutputStream().write("HTTP/1.1 503 Service Unavailable\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
                        .getBytes(StandardCharsets.ISO_8859_1));
                close(client);
                return;
            }
            Socket inner = new Socket(LOOPBACK, upgrade ? realtime.getPort() : http.getAddress().getPort());
            sockets.add(inner);
            inner.getOutputStream().write(head.toByteArray());
            AtomicInteger open = new AtomicInteger(2);
            pool.execute(() -> pump(inner, client, open));
            pump(client, inner, open);
        } catch (IOException e) {
            close(client);
        }
    }

    private void pump(Socket from, Socket to, AtomicInteger open) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException e) {
            open.set(1);
        }
        if (open.decrementAndGet() <= 0) {
            close(from);
            close(to);
        }
    }

    private static InetAddress loopback() {
        try {
            return InetAddress.getByAddress(new byte[]{127, 0, 0, 1});
        } catch (java.net.UnknownHostException e) {
            throw new IllegalStateException(e);
        }
    }

    private void close(Socket socket) {
        sockets.remove(socket);
        try {
            socket.close();
        } catch (IOException ignored) {
            // already closed
        }
    }
}
