/*
 * Stand-in for the remote diagnosis servers, which command the phone (no such server is served):
 * a plain HTTP and web socket server on 127.0.0.1 that speaks the protocol the app's callers show.
 *  - POST /stage-api/api/asdt/verify/v2 and /stage-api/api/authorize: bodies and answers are
 *    encrypted as the app's crypto SDK does it. The header protectedKey holds, per scene, the AES
 *    key encrypted with this server's RSA public key; the body is {"cipherText", "iv"} (AES/CBC).
 *    verify answers {"code": 200, "data": ConnectInfo} for a code from newVerifyCode() (once),
 *    202 for a used code, 201 for an unknown one.
 *  - POST /dfs-diag-app/api/diag/detectInfo: the plain JSON detect results; answers code 200.
 *  - PUT /proof/<name>: the pre-signed upload URLs that proofUploadUrl(name) hands out.
 *  - GET /socket/<id>: the remote diagnosis web socket; send() writes to the phone, received()
 *    holds what the phone sent, drop() cuts it off. hello() runs the key exchange the phone's server_hello handler
 *    expects (an RSA public key out; client_hello back with nonce + AES key, RSA-OAEP encrypted);
 *    receive() then returns the phone's AES-GCM encrypted replies decrypted.
 * The app reads the server URL, its public key and version from the remote config keys
 * dfx_remotediagnosis_server_url, dfx_remotediagnosis_server_url_public_key,
 * dfx_remotediagnosis_server_url_version and dfx_diag_tts_url (config() gives them).
 *
 * Run on its own: java -cp <classpath> remoteserver.RemoteDiagnosisServer
 * (prints its URL, public key and a verify code, then serves until killed).
 */
package remoteserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ServerSocketFactory;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class RemoteDiagnosisServer implements Closeable {
    public static final String KEY_VERSION = "1";

    private final MockWebServer server = new MockWebServer();
    private final KeyPair keyPair;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Boolean> verifyCodes = new ConcurrentHashMap<>();
    private final Map<String, byte[]> proofs = new ConcurrentHashMap<>();
    private final BlockingQueue<String> verifyRequests = new LinkedBlockingQueue<>();
    private final BlockingQueue<String> authorizations = new LinkedBlockingQueue<>();
    private final BlockingQueue<String> detectInfos = new LinkedBlockingQueue<>();
    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    private final BlockingQueue<WebSocket> opened = new LinkedBlockingQueue<>();
    private volatile WebSocket socket;
    private volatile boolean refuseSockets;
    private final Queue<Socket> connections = new ConcurrentLinkedQueue<>();
    private SecretKeySpec sessionKey;
    private byte[] sessionNonce;

    public RemoteDiagnosisServer() throws IOException {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            keyPair = generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return RemoteDiagnosisServer.this.dispatch(request);
            }
        });
        server.setServerSocketFactory(new ServerSocketFactory() { // keeps the connections, for drop()
            @Override
            public ServerSocket createServerSocket() throws IOException {
                return new ServerSocket() {
                    @Override
                    public Socket accept() throws IOException {
                        Socket connection = super.accept();
                        connections.add(connection);
                        return connection;
                    }
                };
            }

            @Override
            public ServerSocket createServerSocket(int port) throws IOException {
                throw new IOException("unbound sockets only");
            }

            @Override
            public ServerSocket createServerSocket(int port, int backlog) throws IOException {
                throw new IOException("unbound sockets only");
            }

            @Override
            public ServerSocket createServerSocket(int port, int backlog, InetAddress address) throws IOException {
                throw new IOException("unbound sockets only");
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    /** The base URL, ending in "/". */
    public String url() {
        return server.url("/").toString();
    }

    public String publicKey() {
        return Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded());
    }

    /** The remote config that points the app at this server. */
    public Map<String, String> config() {
        Map<String, String> config = new HashMap<>();
        config.put("dfx_remotediagnosis_server_url", url().substring(0, url().length() - 1));
        config.put("dfx_remotediagnosis_server_url_public_key", publicKey());
        config.put("dfx_remotediagnosis_server_url_version", KEY_VERSION);
        config.put("dfx_diag_tts_url", url());
        return config;
    }

    /** A new six-digit code that verify accepts once. */
    public String newVerifyCode() {
        String code = String.format("%06d", random.nextInt(1_000_000));
        verifyCodes.put(code, Boolean.FALSE);
        return code;
    }

    public String proofUploadUrl(String name) {
        return url() + "proof/" + name;
    }

    public byte[] proof(String name) {
        return proofs.get(name);
    }

    /** The decrypted verify requests (JSON), oldest first. */
    public BlockingQueue<String> verifyRequests() {
        return verifyRequests;
    }

    /** The decrypted authorize requests (JSON), oldest first. */
    public BlockingQueue<String> authorizations() {
        return authorizations;
    }

    public BlockingQueue<String> detectInfos() {
        return detectInfos;
    }

    /** What the phone sent over the web socket. */
    public BlockingQueue<String> received() {
        return received;
    }

    /** Waits for the phone to open a web socket that no earlier call has seen. */
    public boolean awaitSocket(long seconds) throws InterruptedException {
        return opened.poll(seconds, TimeUnit.SECONDS) != null;
    }

    /** Waits until no web socket is open (the phone closed it); false when one still is. */
    public boolean awaitClosed(long seconds) throws InterruptedException {
        for (long i = 0; i < seconds * 20 && socket != null; i++) { // counted: tests run this class on a fake clock
            Thread.sleep(50);
        }
        return socket == null;
    }

    /**
     * Cuts the open web socket off as a lost network does (no close handshake); with refuse, the
     * socket requests that follow are refused until drop(false).
     */
    public void drop(boolean refuse) {
        refuseSockets = refuse;
        WebSocket current = socket;
        socket = null;
        if (current != null) { // a served web socket can't be cut off: its connection is closed
            for (Socket connection = connections.poll(); connection != null; connection = connections.poll()) {
                try {
                    connection.close();
                } catch (IOException ignored) {
                    // closed already
                }
            }
        }
    }

    /** Sends a command to the phone over the web socket; false when none is open. */
    public boolean send(String text) {
        WebSocket current = socket;
        return current != null && current.send(text);
    }

    /** Sends server_hello with a fresh RSA key and takes the session key from client_hello. */
    public String hello(long seconds) throws InterruptedException, GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        JsonObject serverHello = new JsonObject();
        serverHello.addProperty("command", "server_hello");
        serverHello.addProperty("protocol_version", "1.0");
        serverHello.addProperty("data", "-----BEGIN PUBLIC KEY-----\n"
                + Base64.getEncoder().encodeToString(pair.getPublic().getEncoded()) + "\n-----END PUBLIC KEY-----\n");
        send(serverHello.toString());
        String clientHello = received.poll(seconds, TimeUnit.SECONDS);
        if (clientHello == null) {
            return null;
        }
        String data = JsonParser.parseString(clientHello).getAsJsonObject().get("data").getAsString();
        if (!data.isEmpty()) {
            Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
            rsa.init(Cipher.DECRYPT_MODE, pair.getPrivate());
            byte[] nonceAndKey = rsa.doFinal(Base64.getDecoder().decode(data));
            sessionNonce = Arrays.copyOfRange(nonceAndKey, 0, 12);
            sessionKey = new SecretKeySpec(nonceAndKey, 12, nonceAndKey.length - 12, "AES");
        }
        return clientHello;
    }

    /** The phone's next message, decrypted when it came encrypted; null after the timeout. */
    public String receive(long seconds) throws InterruptedException, GeneralSecurityException {
        String text = received.poll(seconds, TimeUnit.SECONDS);
        if (text == null || text.trim().startsWith("{") || sessionKey == null) {
            return text;
        }
        Cipher gcm = Cipher.getInstance("AES/GCM/NoPadding");
        gcm.init(Cipher.DECRYPT_MODE, sessionKey, new GCMParameterSpec(128, sessionNonce));
        return new String(gcm.doFinal(Base64.getMimeDecoder().decode(text.trim())), StandardCharsets.UTF_8);
    }

    /** The phone's next message whose command is the given one, skipping others (e.g. heart beats). */
    public String receiveCommand(String command, long seconds) throws InterruptedException, GeneralSecurityException {
        long end = System.currentTimeMillis() + seconds * 1000;
        while (System.currentTimeMillis() < end) {
            String text = receive(Math.max(1, (end - System.currentTimeMillis()) / 1000));
            if (text != null && command.equals(JsonParser.parseString(text).getAsJsonObject().get("command").getAsString())) {
                return text;
            }
        }
        return null;
    }

    private MockResponse dispatch(RecordedRequest request) {
        String path = request.getPath() == null ? "" : request.getPath();
        try {
            if (path.startsWith("/socket/")) {
                return refuseSockets ? new MockResponse().setResponseCode(503)
                        : new MockResponse().withWebSocketUpgrade(new SocketListener());
            }
            if (path.startsWith("/proof/") && "PUT".equals(request.getMethod())) {
                proofs.put(path.substring("/proof/".length()), request.getBody().readByteArray());
                return new MockResponse().setResponseCode(200);
            }
            if (path.equals("/dfs-diag-app/api/diag/detectInfo")) {
                detectInfos.add(request.getBody().readUtf8());
                return json(result(200, "success", new Gson().toJsonTree(1)).toString());
            }
            if (path.equals("/stage-api/api/asdt/verify/v2")) {
                byte[] key = sessionKey(request);
                String body = decrypt(request.getBody().readUtf8(), key);
                verifyRequests.add(body);
                return json(encrypt(verify(body).toString(), key));
            }
            if (path.equals("/stage-api/api/authorize")) {
                byte[] key = sessionKey(request);
                authorizations.add(decrypt(request.getBody().readUtf8(), key));
                return json(encrypt(result(200, "success", new Gson().toJsonTree("success")).toString(), key));
            }
            return new MockResponse().setResponseCode(404);
        } catch (GeneralSecurityException | RuntimeException e) {
            return new MockResponse().setResponseCode(400).setBody(String.valueOf(e));
        }
    }

    private JsonObject verify(String body) {
        String code = JsonParser.parseString(body).getAsJsonObject().get("verifyCode").getAsString();
        Boolean used = verifyCodes.get(code);
        if (used == null) {
            return result(201, "invalid verify code", null);
        }
        if (used) {
            return result(202, "verify code used", null);
        }
        verifyCodes.put(code, Boolean.TRUE);
        String id = String.valueOf(Math.abs(random.nextLong()));
        JsonObject info = new JsonObject();
        info.addProperty("id", id);
        info.addProperty("address", "ws://127.0.0.1:" + server.getPort() + "/socket/" + id);
        info.addProperty("port", server.getPort());
        return result(200, "success", info);
    }

    private static JsonObject result(int code, String message, com.google.gson.JsonElement data) {
        JsonObject result = new JsonObject();
        result.addProperty("code", code);
        result.addProperty("message", message);
        if (data != null) {
            result.add("data", data);
        }
        return result;
    }

    private static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
    }

    /** The AES key of the request's first scene, decrypted with this server's private key. */
    private byte[] sessionKey(RecordedRequest request) throws GeneralSecurityException {
        String protectedKey = request.getHeader("protectedKey");
        if (protectedKey == null) {
            throw new GeneralSecurityException("no protectedKey header");
        }
        JsonObject scenes = JsonParser.parseString(protectedKey).getAsJsonObject();
        String secretKey = scenes.entrySet().iterator().next().getValue()
                .getAsJsonObject().get("secretKey").getAsString();
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
        return rsa.doFinal(Base64.getDecoder().decode(secretKey));
    }

    private static String decrypt(String container, byte[] key) throws GeneralSecurityException {
        JsonObject json = JsonParser.parseString(container).getAsJsonObject();
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
                new IvParameterSpec(Base64.getDecoder().decode(json.get("iv").getAsString())));
        return new String(aes.doFinal(Base64.getDecoder().decode(json.get("cipherText").getAsString())),
                StandardCharsets.UTF_8);
    }

    private String encrypt(String text, byte[] key) throws GeneralSecurityException {
        byte[] iv = new byte[16];
        random.nextBytes(iv);
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        JsonObject container = new JsonObject();
        container.addProperty("cipherText",
                Base64.getEncoder().encodeToString(aes.doFinal(text.getBytes(StandardCharsets.UTF_8))));
        container.addProperty("iv", Base64.getEncoder().encodeToString(iv));
        return container.toString();
    }

    private class SocketListener extends WebSocketListener {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            socket = webSocket;
            opened.add(webSocket);
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            received.add(text);
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(code, reason);
            if (socket == webSocket) {
                socket = null;
            }
        }
    }

    @Override
    public void close() throws IOException {
        WebSocket current = socket;
        if (current != null) {
            current.close(1000, "server close");
        }
        server.shutdown();
    }

    public static void main(String[] args) throws Exception {
        RemoteDiagnosisServer server = new RemoteDiagnosisServer();
        System.out.println("remote diagnosis server: " + server.url());
        System.out.println("config: " + server.config());
        System.out.println("verify code: " + server.newVerifyCode());
        Thread.currentThread().join();
    }
}
