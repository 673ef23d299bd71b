/*
 * Stand-in for the Jalvato server, for the tests and the example, on the JDK's
 * com.sun.net.httpserver and no other library. It records and prints every request and answers
 * 200 {} to event posts. GET /click?app=ID&deeplink=URL (or &trackingLink=URL) stands for a user's
 * tap on a tracking link: the next deferred-deeplink request of that app takes it back as
 * {"data":{"deeplink":URL}}, else {"data":{}}; the attribution request of that app answers the
 * click that its install took, else {"data":{}}.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class JalvatoServerStub implements HttpHandler {

    public static class Request {
        public final String method;
        public final String path;
        public final String body;

        Request(String method, String path, String body) {
            this.method = method;
            this.path = path;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + " " + body;
        }
    }

    private final HttpServer server;
    private final List<Request> requests = new ArrayList<>();
    /** Per app: the click that waits for an install, as JSON. */
    private final Map<String, String> clicks = new HashMap<>();
    /** Per app: the click that its install took, as JSON. */
    private final Map<String, String> installClicks = new HashMap<>();
    /** Path endings answered with 500. */
    private final Set<String> failing = new HashSet<>();

    /** Starts on a free loopback port. */
    public JalvatoServerStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.start();
    }

    public String url() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void fail(String pathEnd) {
        failing.add(pathEnd);
    }

    public synchronized List<Request> requests() {
        return new ArrayList<>(requests);
    }

    /** The first request whose path ends so, waiting up to ms for it; null if none came. */
    public Request await(String pathEnd, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            for (Request request : requests()) {
                if (request.path.endsWith(pathEnd)) {
                    return request;
                }
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        Request request = new Request(exchange.getRequestMethod(), path + (query == null ? "" : "?" + query),
                new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        System.out.println("server got: " + request);
        int status = 200;
        String answer = "{}";
        synchronized (this) {
            requests.add(request);
            String app = path.startsWith("/api/v3/apps/") ? path.split("/")[4] : null;
            if (failing.stream().anyMatch(path::endsWith)) {
                status = 500;
            } else if (path.equals("/click")) {
                Map<String, String> params = new HashMap<>();
                for (String pair : query.split("&")) {
                    String[] keyValue = pair.split("=", 2);
                    params.put(keyValue[0], URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
                }
                String kind = params.containsKey("deeplink") ? "deeplink" : "trackingLink";
                clicks.put(params.get("app"), "{\"" + kind + "\":\"" + escape(params.get(kind)) + "\"}");
            } else if (path.endsWith("/deferred-deeplink")) {
                String click = clicks.remove(app);
                if (click != null) {
                    installClicks.put(app, click);
                }
                answer = "{\"data\":" + (click == null ? "{}" : click) + "}";
            } else if (path.endsWith("/attribution")) {
                answer = "{\"data\":" + installClicks.getOrDefault(app, "{}") + "}";
            }
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String escape(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
