/*
 * Stand-in for the config server the app asks for its region's service configuration (no such
 * server can be had here): an HTTP server on this machine that answers
 * POST api/core/service/regionMark {"regionMark": R} with {"code":"000000","msg":"success",
 * "data": <the config of region R>}, or code "100404" when it holds no config for R.
 * The app reaches it when the system properties ftm_debug=true and ftm_update_url=http://HOST:PORT/.
 *
 * Run: java -cp target/classes configserver.RemoteConfigServer PORT REGION CONFIG-JSON-FILE
 */
package configserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RemoteConfigServer {
    private static final Pattern REGION = Pattern.compile("\"regionMark\"\\s*:\\s*\"([^\"]*)\"");

    private final HttpServer server;
    private final Map<String, String> configByRegion = new ConcurrentHashMap<>();
    /** The request bodies received, oldest first. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public RemoteConfigServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/core/service/regionMark", this::answer);
        server.start();
    }

    /** The config (a JSON object) handed to phones of the region. */
    public void putConfig(String regionMark, String configJson) {
        configByRegion.put(regionMark, configJson);
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void answer(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(body);
        Matcher matcher = REGION.matcher(body);
        String config = matcher.find() ? configByRegion.get(matcher.group(1)) : null;
        String answer = config == null
                ? "{\"code\":\"100404\",\"msg\":\"no config for this region\"}"
                : "{\"code\":\"000000\",\"msg\":\"success\",\"data\":" + config + "}";
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        RemoteConfigServer configServer = new RemoteConfigServer(Integer.parseInt(args[0]));
        configServer.putConfig(args[1], new String(Files.readAllBytes(Paths.get(args[2])),
                StandardCharsets.UTF_8));
        System.out.println("config server at " + configServer.getUrl());
    }
}
