package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import server.area.AccountArea;
import server.area.AdArea;
import server.area.BookArea;
import server.area.PageArea;
import server.area.ParserArea;
import server.area.ReaderArea;
import server.area.ShelfArea;
import server.area.StoreArea;
import server.area.SystemArea;
import server.area.UpdateArea;
import server.area.WelfareArea;

/**
 * Stand-in for the app's own backend (which can't be had): a plain HTTP server on 127.0.0.1 that
 * answers the app's endpoints from the small data set in {@link Catalog} and keeps its users'
 * state in {@link Users}. The app reaches it through its one setting, the system property
 * fishreader.server (UrlConfig).
 */
public final class StubServer {

    /** The one list of areas; each area registers its own endpoints. */
    private static final List<Area> AREAS = Arrays.asList(
            new BookArea(),
            new StoreArea(),
            new AccountArea(),
            new ShelfArea(),
            new WelfareArea(),
            new AdArea(),
            new SystemArea(),
            new UpdateArea(),
            new ParserArea(),
            new PageArea(),
            new ReaderArea());

    private final Map<String, Area.Endpoint> routes = new HashMap<>();
    private final Users users = new Users();
    private HttpServer http;
    private ExecutorService executor;

    public StubServer() {
        Map<String, Area.Endpoint> table = new HashMap<>();
        for (Area area : AREAS) {
            area.register(table);
        }
        for (Map.Entry<String, Area.Endpoint> route : table.entrySet()) {
            routes.put(route.getKey().toLowerCase(Locale.ROOT), route.getValue());
        }
    }

    /** Starts listening on 127.0.0.1 (port 0 picks a free one) and returns the port. */
    public synchronized int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.createContext("/", this::dispatch);
        http.start();
        return http.getAddress().getPort();
    }

    /** The server's state, e.g. for a test to read the SMS code a phone would have received. */
    public Users users() {
        return users;
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
        }
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            Call call = new Call(exchange, users);
            String path = call.path().toLowerCase(Locale.ROOT);
            Area.Endpoint endpoint = routes.get(path);
            if (endpoint == null) {
                int slash = path.indexOf('/', 1);
                endpoint = slash > 0 ? routes.get(path.substring(0, slash) + "/*") : null;
            }
            if (endpoint == null) {
                call.send(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else if (!signatureValid(call)) {
                call.fail(403, "签名错误");
            } else {
                endpoint.handle(call);
            }
        } catch (Exception e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    /**
     * A request may carry the headers ts and sign, sign being the MD5 of ts followed by the body
     * (the raw query for a request without a body); a signed request whose sign does not match is
     * refused.
     */
    private static boolean signatureValid(Call call) throws Exception {
        String sign = call.header("sign");
        if (sign == null) {
            return true;
        }
        String query = call.exchange.getRequestURI().getRawQuery();
        byte[] payload = call.body.length > 0 ? call.body : (query == null ? "" : query).getBytes(StandardCharsets.UTF_8);
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.update(String.valueOf(call.header("ts")).getBytes(StandardCharsets.UTF_8));
        byte[] digest = md5.digest(payload);
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString().equals(sign);
    }

    /** Runs the server on the given port (default 8642, the app's default setting) until killed. */
    public static void main(String[] args) throws IOException {
        int port = new StubServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8642);
        System.out.println("stand-in server on http://127.0.0.1:" + port + "/");
    }
}
