/*
 * Stand-in for the update server the app asks for app-store and plug-in updates (no such server can
 * be had here): an HTTP server on this machine that answers
 * - POST api/app/store/token {"srcPkg", "downloadPkgs"} with {"code":"000000","data":{pkg:[privilege]}}
 *   for each asked package that has a published store token;
 * - POST api/app/store/checkUpdate {"clientMeta", "upgrades":[{"pkgName","verCode"}]} with
 *   {"code":"000000","data":[...]}: each published app version higher than the one asked for;
 * - POST api/tool/plugin/checkUpdate {"tool","clientVersion","deviceType",...} with
 *   {"code":"000000","data":[...]}: the published plug-ins, each with its download address here;
 * - GET files/NAME: a published plug-in zip.
 * The app reaches it when the system properties plugin_debug=true and plugin_update_url=http://HOST:PORT/.
 *
 * Run: java -cp target/classes:GSON-JAR updateserver.UpdateServer PORT PLUGIN-ID VERSION ZIP-FILE SIGNATURE
 */
package updateserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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

public class UpdateServer {
    private final HttpServer server;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> plugins = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> apps = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> tokens = new ConcurrentHashMap<>();
    /** The requests received, oldest first, as "PATH BODY". */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public UpdateServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/app/store/token", exchange -> answer(exchange, this::token));
        server.createContext("/api/app/store/checkUpdate", exchange -> answer(exchange, this::appUpdate));
        server.createContext("/api/tool/plugin/checkUpdate", exchange -> answer(exchange, this::pluginUpdate));
        server.createContext("/files/", this::file);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Offers a plug-in zip of this id and version, with the signature (fileDigest) that goes with it. */
    public void publishPlugin(String pluginId, String versionName, byte[] zip, String fileDigest) {
        String name = pluginId + "-" + versionName + ".zip";
        files.put(name, zip);
        JsonObject info = new JsonObject();
        info.addProperty("pluginId", pluginId);
        info.addProperty("versionName", versionName);
        info.addProperty("fileDigest", fileDigest);
        info.addProperty("fileHost", getUrl());
        info.addProperty("fileUrl", "files/" + name);
        info.addProperty("fileSize", zip.length);
        plugins.put(pluginId, info);
    }

    /** Offers a store version of the package. */
    public void publishApp(String pkgName, int verCode, String verName, long size) {
        JsonObject app = new JsonObject();
        app.addProperty("pkgName", pkgName);
        app.addProperty("verCode", verCode);
        app.addProperty("verName", verName);
        app.addProperty("size", size);
        apps.put(pkgName, app);
    }

    /** Grants the package a store token of this detail style, valid until expire (ms). */
    public void grantToken(String pkgName, String dynamicToken, int detailStyle, long expire) {
        JsonObject privilege = new JsonObject();
        privilege.addProperty("dynamicToken", dynamicToken);
        privilege.addProperty("detailStyle", detailStyle);
        privilege.addProperty("expire", expire);
        tokens.put(pkgName, privilege);
    }

    private JsonElement token(JsonObject request) {
        JsonObject data = new JsonObject();
        for (JsonElement pkg : request.getAsJsonArray("downloadPkgs")) {
            JsonObject privilege = tokens.get(pkg.getAsString());
            if (privilege != null) {
                JsonArray list = new JsonArray();
                list.add(privilege);
                data.add(pkg.getAsString(), list);
            }
        }
        return data;
    }

    private JsonElement appUpdate(JsonObject request) {
        JsonArray data = new JsonArray();
        for (JsonElement element : request.getAsJsonArray("upgrades")) {
            JsonObject asked = element.getAsJsonObject();
            JsonObject app = apps.get(asked.get("pkgName").getAsString());
            if (app != null && app.get("verCode").getAsInt() > asked.get("verCode").getAsInt()) {
                data.add(app);
            }
        }
        return data;
    }

    private JsonElement pluginUpdate(JsonObject request) {
        JsonArray data = new JsonArray();
        plugins.values().forEach(data::add);
        return data;
    }

    private interface Handler {
        JsonElement handle(JsonObject request);
    }

    private void answer(HttpExchange exchange, Handler handler) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(exchange.getRequestURI().getPath() + " " + body);
        JsonObject answer = new JsonObject();
        answer.addProperty("code", "000000");
        answer.addProperty("msg", "success");
        answer.add("data", handler.handle(JsonParser.parseString(body).getAsJsonObject()));
        send(exchange, "application/json", new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private void file(HttpExchange exchange) throws IOException {
        requests.add(exchange.getRequestURI().getPath());
        byte[] bytes = files.get(exchange.getRequestURI().getPath().substring("/files/".length()));
        if (bytes == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        send(exchange, "application/zip", bytes);
    }

    private static void send(HttpExchange exchange, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        UpdateServer updateServer = new UpdateServer(Integer.parseInt(args[0]));
        updateServer.publishPlugin(args[1], args[2], Files.readAllBytes(Paths.get(args[3])), args[4]);
        System.out.println("update server at " + updateServer.getUrl());
    }
}
